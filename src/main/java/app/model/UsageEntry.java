package app.model;

/**
 * Pairs a list view type with its consumption record.
 */
public class UsageEntry {
    private int viewType;
    private Consumption consumption;


    public UsageEntry(int viewType, Consumption consumption) {
        this.viewType = viewType;
        this.consumption = consumption;
    }


    public Consumption getConsumption() {
        return consumption;
    }


    public int getViewType() {
        return viewType;
    }
}
