/*
 * Holds an amount, an optional limit, a title, a unit and an optional key for one statistic, and
 * measures it against a Consumption target as a percentage. The copy constructor takes everything
 * but the key from another instance and sets a new key. The three-argument constructor leaves
 * limit at 0 and key null.
 */
package app.model;

import app.util.AppUtils;

import java.util.Calendar;

public class SmokingStats {
    private String unit;
    private float amount;
    private float limit;
    private String title;
    private String key;

    /**
     * stats must not be null; its key is not copied.
     */
    public SmokingStats(String key, SmokingStats stats) {
        this.key = key;
        this.amount = stats.amount;
        this.limit = stats.limit;
        this.title = stats.title;
        this.unit = stats.unit;
    }

    public SmokingStats(float amount, float limit, String title, String unit) {
        this.amount = amount;
        this.limit = limit;
        this.title = title;
        this.unit = unit;
    }

    public SmokingStats(float amount, String title, String unit) {
        this.amount = amount;
        this.title = title;
        this.unit = unit;
    }

    /**
     * For time targets the result is limit as a percentage of the days from now to the target; for
     * other kinds it is amount as a percentage of the integer target value.
     */
    public float calcPercent(Consumption consumption) {

        if (AppUtils.isTimeTarget(consumption.getKind())) {
            int[] value = AppUtils.parseTriplet(consumption.getValue());
            // Adds the years, months and days to the current date, so month lengths and leap years
            // affect the count.
            Calendar date = Calendar.getInstance();
            date.add(Calendar.YEAR, value[0]);
            date.add(Calendar.MONTH, value[1]);
            date.add(Calendar.DAY_OF_MONTH, value[2]);

            // Dividing by 1000 first drops leftover milliseconds, and the result is then divided
            // by 86400 seconds per day. For example 10 days ahead with limit 5 gives about 5 / 10
            // * 100 = 50.
            float days = ((date.getTimeInMillis() - System.currentTimeMillis()) / 1000) / 86400f;
            return limit / days * 100;
        } else {
            // A target of "0" returns 0. Otherwise amount 5 against "20" gives 5 / 20 * 100 = 25,
            // in float arithmetic because amount is a float.
            return Integer.parseInt(consumption.getValue()) == 0 ? 0 :
                    amount / Integer.parseInt(consumption.getValue()) * 100;
        }
    }

    public String getUnit() {
        return unit;
    }

    public String getLabel() {
        // Title and unit joined by one space.
        return title + " " + unit;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public float getAmount() {
        return amount;
    }

    public float getLimit() {
        return limit;
    }
}
