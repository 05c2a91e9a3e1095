/*
 * Holds a single int resource id constant under the name ID.
 */
package app.work;

public abstract class LayoutIds {
    public static final int ID = 2131034119;

}
