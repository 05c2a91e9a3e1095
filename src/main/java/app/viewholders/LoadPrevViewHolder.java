/*
 * Reuses the loading row and makes its text a button that asks the chat listener to load earlier
 * messages.
 */
package app.viewholders;

import android.content.Context;
import android.view.View;

import app.listener.ChatActionListener;
import app.util.QuitData;

public class LoadPrevViewHolder extends LoadingViewHolder implements View.OnClickListener {
    private ChatActionListener listener;

    public LoadPrevViewHolder(Context context, View v, ChatActionListener listener, int position) {
        super(context, v, position);

        this.listener = listener;

        nextText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Position is read at click time, so it follows item shifts; the listener must be
        // non-null.
        listener.onAction(QuitData.Action.LOAD_PREV_MESSAGES, v, getAdapterPosition());
    }
}
