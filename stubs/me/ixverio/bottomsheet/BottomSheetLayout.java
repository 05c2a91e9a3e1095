// Stand-in for BottomSheetLayout of the bottomsheet library: a FrameLayout that shows a sheet view at its bottom.
package me.ixverio.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    private View dim, sheet;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * In this stub the sheet always slides fully open and cannot be dragged, unlike the library's
     * sheet, which peeks and can be dragged.
     */
    public void showWithSheetView(View sheetView) {
        if (sheet != null) {
            removeView(sheet);
            removeView(dim);
        }
        dim = new View(getContext());
        dim.setBackgroundColor(0x80000000);
        dim.setOnClickListener(v -> dismissSheet());
        addView(dim, new LayoutParams(-1, -1));
        sheet = sheetView;
        addView(sheet, new LayoutParams(-1, -2, Gravity.BOTTOM));
        sheet.setTranslationY(getHeight());
        sheet.animate().translationY(0).setDuration(200).start();
    }

    public void dismissSheet() {
        if (sheet == null) return;
        View s = sheet, d = dim;
        sheet = null;
        dim = null;
        s.animate().translationY(getHeight()).setDuration(200).withEndAction(() -> {
            removeView(s);
            removeView(d);
        }).start();
    }
}
