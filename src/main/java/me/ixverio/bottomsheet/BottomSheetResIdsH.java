/*
 * Holds two int constants, each assigned once in the static block.
 */
package me.ixverio.bottomsheet;

public abstract class BottomSheetResIdsH {

    public static final int firstId;

    public static final int secondId;

    static {
        firstId = 2131558505;
        secondId = 2131558632;
    }
}
