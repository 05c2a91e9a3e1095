/*
 * Holds four int constants, each assigned once in the static block, with no other members.
 */
package me.ixverio.bottomsheet;

public abstract class BottomSheetResIdsG {

    public static final int firstId;

    public static final int secondId;

    public static final int thirdId;

    public static final int fourthId;

    static {
        firstId = 2131362254;
        secondId = 2131362269;
        thirdId = 2131362415;
        fourthId = 2131362829;
    }
}
