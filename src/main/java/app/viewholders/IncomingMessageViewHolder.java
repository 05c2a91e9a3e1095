/*
 * Adds nothing to the shared message row; it reuses all the views and click handling it inherits.
 */
package app.viewholders;

import android.view.View;

import app.listener.ChatActionListener;

public class IncomingMessageViewHolder extends MessageViewHolder {

    public IncomingMessageViewHolder(View v, ChatActionListener listener) {
        super(v, listener);
    }
}
