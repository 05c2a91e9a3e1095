/*
 * Holds one int constant, assigned once in the static block.
 */
package me.ixverio.bottomsheet;

public abstract class BottomSheetResIdsE {

    public static final int resourceId;

    static {
        resourceId = 2131099790;
    }
}
