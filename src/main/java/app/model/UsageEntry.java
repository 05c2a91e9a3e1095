package app.model;

/**
 * Pairs a day number with its consumption record.
 */
public class UsageEntry {
    private int day;
    private Consumption consumption;


    public UsageEntry(int day, Consumption consumption) {
        this.day = day;
        this.consumption = consumption;
    }


    public Consumption getConsumption() {
        return consumption;
    }


    public int getDay() {
        return day;
    }
}
