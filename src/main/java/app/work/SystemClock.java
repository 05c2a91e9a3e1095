/*
 * Clock that reports wall-clock time from System.currentTimeMillis, in milliseconds.
 */
package app.work;

public class SystemClock implements Clock {
    @Override
    public long currentTimeMillis() {
        return java.lang.System.currentTimeMillis();
    }
}
