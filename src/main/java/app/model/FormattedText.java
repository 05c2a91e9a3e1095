/*
 * List entry pairing a plain string with its styled Spanned form under a caller-chosen view type.
 */
package app.model;

import android.text.Spanned;

public class FormattedText extends ListItem {
    public String plainText;
    public Spanned spanned;


    public FormattedText(int type, String plainText, Spanned spanned) {
        super(type);

        this.plainText = plainText;
        this.spanned = spanned;
    }

}
