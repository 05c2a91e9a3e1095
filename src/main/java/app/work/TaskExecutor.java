package app.work;

/**
 * Runs tasks either now or after a delay in milliseconds.
 */
public interface TaskExecutor {
    /**
     * @param runnable The task to execute
     */
    void execute(Runnable runnable);

    void postDelayed(long millis, Runnable runnable);
}
