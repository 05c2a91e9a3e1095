/*
 * One method turns a slide offset and sheet positions into an offset value, and the other applies
 * a computed offset to the sheet layout and content view.
 */
package me.ixverio.bottomsheet;

import android.view.View;

public interface BottomSheetTransformer {

    float computeOffset(float slideOffset, float anchorSheetState, float bottomPosition, BottomSheetLayout bottomSheetLayout, View activityContentView);

    void applyOffset(float computedOffset, float anchorSheetState, float bottomPosition, BottomSheetLayout bottomSheetLayout, View activityContentView);
}
