/*
 * Holds the R.styleable array for one custom view, so views can read its attributes through a
 * single constant.
 */
package app.resources;

import drarono.nekuru.R;

/**
 * Attribute sets read by custom views; aapt sorts a styleable: 0 aspectHeight, 1 aspectWidth.
 */
public final class StyleableIds {
    private StyleableIds() {
    }

    public static final int[] stableAspectAttrs = R.styleable.StableAspectFrameLayout;
}
