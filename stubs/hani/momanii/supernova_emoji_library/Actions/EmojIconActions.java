// Stand-in for hani.momanii.supernova_emoji_library.Actions.EmojIconActions (switches between the keyboard and an emoji panel).
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {

    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private int keyboardIcon, smileIcon;
    private int keyboardHeight;
    private boolean keyboardOpen;
    private PopupWindow popup;
    private KeyboardListener keyboardListener;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.context = context;
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
    }

    public void setIconsIds(int keyboardIcon, int smileIcon) {
        this.keyboardIcon = keyboardIcon;
        this.smileIcon = smileIcon;
        emojiButton.setImageResource(smileIcon);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(v -> {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
                editText.requestFocus();
                imm().showSoftInput(editText, 0);
            } else {
                showPanel();
            }
        });
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int total = rootView.getRootView().getHeight();
            int height = total - r.bottom;
            boolean open = height > total / 5;
            if (open == keyboardOpen) return;
            keyboardOpen = open;
            if (open) {
                keyboardHeight = height;
                if (popup != null) popup.dismiss();
            }
            if (keyboardListener != null) {
                if (open) keyboardListener.onKeyboardOpen(); else keyboardListener.onKeyboardClose();
            }
        });
    }

    private void showPanel() {
        List<String> emojis = new ArrayList<>();
        // Offers one fixed range of code points in a single grid, without the categories, recents
        // or backspace key of the real panel.
        for (int cp = 0x1F600; cp <= 0x1F64F; cp++) {
            emojis.add(new String(Character.toChars(cp)));
        }
        GridView grid = new GridView(context);
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, emojis));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            int start = Math.max(editText.getSelectionStart(), 0);
            int end = Math.max(editText.getSelectionEnd(), 0);
            editText.getText().replace(Math.min(start, end), Math.max(start, end), emojis.get(position));
        });
        int height = keyboardHeight > 0 ? keyboardHeight
                : (int) (250 * context.getResources().getDisplayMetrics().density);
        popup = new PopupWindow(grid, -1, height);
        popup.setBackgroundDrawable(new ColorDrawable(0xFFEEEEEE));
        popup.setOnDismissListener(() -> emojiButton.setImageResource(smileIcon));
        imm().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        emojiButton.setImageResource(keyboardIcon);
    }

    private InputMethodManager imm() {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public interface KeyboardListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }
}
