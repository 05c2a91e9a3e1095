// Stand-in for hani.momanii.supernova_emoji_library.Helper.EmojiconEditText (EditText drawing emoji at a set size).
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    private int emojiconSize;

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        onTextChanged(getText(), 0, 0, length());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        Editable editable = getText();
        if (emojiconSize <= 0 || editable == null) return;
        int end = Math.min(start + lengthAfter, editable.length());
        for (int i = start; i < end; ) {
            int cp = Character.codePointAt(editable, i);
            int n = Character.charCount(cp);
            if (n > 1 || Character.getType(cp) == Character.OTHER_SYMBOL) {
                // Only enlarges the system's glyphs, while the real view swaps emoji for the
                // library's own images unless told to use system ones.
                editable.setSpan(new AbsoluteSizeSpan(emojiconSize), i, i + n, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += n;
        }
    }
}
