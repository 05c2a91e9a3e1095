/*
 * Pairs a string value with a time in milliseconds.
 */
package app.model;

public class TimedValue {
    public String value;
    public long timeMillis;


    public TimedValue(String value, long timeMillis) {
        this.value = value;
        this.timeMillis = timeMillis;
    }

}
