/*
 * Holds three int attribute id constants that other code reads by name.
 */
package app.resources2;

public abstract class AttrIds {
    public static final int FIRST_ATTR = 2130968626;

    public static final int SECOND_ATTR = 2130969269;

    public static final int THIRD_ATTR = 2130969597;

}
