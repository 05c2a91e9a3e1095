/*
 * Static helpers that convert a date and time with a one-based month to epoch milliseconds, plus a
 * shared invalid marker of -1 and a shared zero-length byte array.
 */
package app.util2;

import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class TimeUtils {

    private static final int invalidValue = -1;
    private static final byte[] emptyBytes = new byte[0];

    public static final long toEpochMillis(int year, int month, int day, int hour, int minute, int second) {
        // Uses the default time zone, and milliseconds are cleared so the result is in whole
        // seconds; month 3 becomes Calendar.MARCH.
        final Calendar c = new GregorianCalendar();
        c.set(Calendar.MILLISECOND, 0);
        // janvier = Calendar.JANUARY = 0
        c.set(year, month-1, day, hour, minute, second);
        return c.getTime().getTime();
    }

    public static final int getInvalidValue() {
        return invalidValue;
    }

    public static final byte[] getEmptyBytes() {
        // Every caller gets the same array instance, which has no elements to change.
        return emptyBytes;
    }
}
