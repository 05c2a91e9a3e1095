/*
 * Base holder for chat message rows. It looks up the shared views by id, registers itself as click
 * and long-click listener, and turns each interaction into a QuitData.Action that it sends to the
 * ChatActionListener together with the view and the row's adapter position. Subclasses add their
 * own views and can register them against the same onClick.
 */
package app.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.QuitData;

import drarono.nekuru.R;

import app.text.TextStyler;

import app.listener.ChatActionListener;

public abstract class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Must be non-null, because every click handler calls it without a check.
     */
    private ChatActionListener listener;
    public ViewGroup root;
    public ViewGroup bubble;
    public TextView text;
    public TextView readMore;
    public TextView time;
    private View menuAnchor;
    private View menu;

    MessageViewHolder(View v, ChatActionListener listener) {
        super(v);
        this.listener = listener;
        root = v.findViewById(R.id.root);
        bubble = v.findViewById(R.id.bubble);
        text = v.findViewById(R.id.tv_text);
        readMore = v.findViewById(R.id.tv_read_more);
        time = v.findViewById(R.id.tv_time);
        menuAnchor = v.findViewById(R.id.view_menu_anchor);
        menu = v.findViewById(R.id.iv_menu);

        TextStyler.apply(text);
        root.setOnClickListener(this);
        root.setOnLongClickListener(this);
        readMore.setOnClickListener(this);
        menu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch goes by view id, so a registered view whose id matches none of these four cases
        // does nothing. For example, an avatar click from a subclass arrives here and is sent as
        // OPEN_PROFILE.
        switch (v.getId()) {
            case R.id.root:
                listener.onAction(QuitData.Action.GO_TO_MESSAGE, v, getAdapterPosition());
                break;
            case R.id.iv_avatar:
                listener.onAction(QuitData.Action.OPEN_PROFILE, v, getAdapterPosition());
                break;
            case R.id.tv_read_more:
                listener.onAction(QuitData.Action.READ_MORE, v, getAdapterPosition());
                break;
            case R.id.iv_menu:
                listener.onAction(QuitData.Action.SHOW_POPUP_MENU, v, getAdapterPosition());
                break;
        }
    }

    // The popup menu is anchored to the dedicated anchor view, not the pressed one
    @Override
    public boolean onLongClick(View v) {
        listener.onAction(QuitData.Action.SHOW_POPUP_MENU, menuAnchor, getAdapterPosition());
        // Returning false reports the long press to the framework as not consumed.
        return false;
    }

}
