/*
 * A frame layout that keeps its measured width and sets its height from an aspect ratio read from
 * XML attributes.
 */
package drarono.nekuru.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.resources.StyleableIds;

public class StableAspectFrameLayout extends FrameLayout {
    private int aspectWidth = 1;
    private int aspectHeight = 1;

    public StableAspectFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StableAspectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAspectAttributes(context, attrs);
    }

    private void readAspectAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // Index 0 of stableAspectAttrs is the width part and index 1 the height part; each
        // defaults to 1, which gives a square.
        TypedArray a = context.getResources().obtainAttributes(attrs, StyleableIds.stableAspectAttrs);
        try {
            aspectHeight = a.getInteger(1, 1);
            aspectWidth = a.getInteger(0, 1);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass only finds the width. The second re-measures with that exact width and a
        // height of width*aspectHeight/aspectWidth, rounded: width 1080 at 16:9 gives 607.5, so
        // 608.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        Math.round((float) getMeasuredWidth() * aspectHeight / aspectWidth),
                        MeasureSpec.EXACTLY));
    }
}
