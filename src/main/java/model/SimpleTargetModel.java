/*
 * TargetModel for a plain count, stored as the decimal text of its first value.
 */
package model;

/**
 * A count target: only the first value is used, and it stays at least 1.
 */
public class SimpleTargetModel extends TargetModel {

    public SimpleTargetModel(TargetCallback callback, int[] values) {
        super(callback, values);
    }


    @Override
    public String getValue() {
        return String.valueOf(values[0]);
    }


    @Override
    protected void step(int direction) {
        // Clamps after stepping. For example, 1 stepped down gives 0, which is raised back to 1.
        values[0] = Math.max(1, values[0] + direction);
    }

}
