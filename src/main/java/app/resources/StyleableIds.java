package app.resources;

import drarono.nekuru.R;

/**
 * Attribute sets read by custom views; order matters (index 0 width, 1 height).
 */
public final class StyleableIds {
    private StyleableIds() {
    }

    public static final int[] stableAspectAttrs = R.styleable.StableAspectFrameLayout;
}
