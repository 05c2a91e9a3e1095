package app.future;

/**
 * Pending result of a work task, as returned by TaskCreator/JobCreator.
 */
public interface ResultFuture {
}
