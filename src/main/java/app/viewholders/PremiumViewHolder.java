/*
 * Shows a premium offer row and reports taps on its action text to the chat listener as a
 * BUY_PREMIUM action with the row's adapter position at tap time.
 */
package app.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ChatActionListener;
import app.util.QuitData;
import drarono.nekuru.R;

public class PremiumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ChatActionListener listener;

    public ImageView image;
    public TextView title;
    public TextView text;
    public TextView actionView;

    public PremiumViewHolder(View v, ChatActionListener listener) {
        super(v);

        this.listener = listener;

        image = v.findViewById(R.id.iv_image);
        title = v.findViewById(R.id.tv_title);
        text = v.findViewById(R.id.tv_text);
        actionView = v.findViewById(R.id.tv_action);
        actionView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A null listener is allowed and makes taps do nothing.
        if (v.getId() == R.id.tv_action) {
            if (listener != null) listener.onAction(QuitData.Action.BUY_PREMIUM, v, getAdapterPosition());
        }
    }
}
