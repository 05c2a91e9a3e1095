/*
 * Input filter for a numeric field that keeps an edit only if the text it would produce parses as
 * a long within min..max, inclusive.
 */
package filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects an edit whose resulting number falls outside min..max (an empty field is allowed).
 */
public class MinMaxFilter implements InputFilter {
    private final int min;
    private final int max;

    public MinMaxFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Rebuilds the text as it would be after the edit: the kept prefix, the inserted span,
        // then the kept suffix. For example, dest "12" with "5" inserted at 1 gives "152".
        String text = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
        if (text.isEmpty()) return null;
        try {
            long value = Long.parseLong(text);
            if (value >= min && value <= max) return null;
        } catch (NumberFormatException ignored) {
        }
        // Returning an empty string discards the edit. This also covers text that does not parse,
        // such as a lone "-" or a number too long for a long.
        return "";
    }
}
