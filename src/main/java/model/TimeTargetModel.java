/*
 * Stepping target for a span of years, months and days held in values[0], values[1] and values[2].
 */
package model;

/**
 * A time target of years, months and days. A step moves one day, carrying at 31 days and 12
 * months, and never goes below one day.
 */
public class TimeTargetModel extends TargetModel {

    public TimeTargetModel(TargetCallback callback, int[] values) {
        super(callback, values);
    }


    /**
     * "years:months:days", the form AppUtils.parseTime reads.
     */
    @Override
    public String getValue() {
        return values[0] + ":" + values[1] + ":" + values[2];
    }


    @Override
    protected void step(int direction) {
        // The day changes first and the carry ripples up. For example, 0:11:30 plus one day gives
        // day 31, which becomes day 0 and month 12. Month 12 then becomes month 0 and year 1,
        // giving 1:0:0.
        values[2] += direction;
        if (values[2] > 30) {
            values[2] = 0;
            values[1]++;
        } else if (values[2] < 0) {
            values[2] = 30;
            values[1]--;
        }
        if (values[1] > 11) {
            values[1] = 0;
            values[0]++;
        } else if (values[1] < 0) {
            values[1] = 11;
            values[0]--;
        }
        // `&&` binds tighter than `||`, so this resets on a negative year or an exact zero span.
        // For example, 0:0:1 minus one day gives 0:0:0, which becomes 0:0:1 again. Likewise, 0:0:0
        // minus one day borrows down to year -1 and is reset the same way.
        if (values[0] < 0 || values[0] == 0 && values[1] == 0 && values[2] == 0) {
            values[0] = 0;
            values[1] = 0;
            values[2] = 1;
        }
    }

}
