/*
 * Static hook with a private constructor; apply makes no change to the view, so calling it has no
 * visible effect.
 */
package app.text;

import android.widget.TextView;

/**
 * Styling hook for views showing user-written text (nicknames, messages, statuses). The callers
 * give no sign of a style beyond the layout's own, so the view is left as laid out.
 */
public final class TextStyler {
    private TextStyler() {
    }

    public static void apply(TextView view) {
    }
}
