/*
 * Caches the views of a card row with an icon, a title, a value, a text and a share icon, each
 * resolved by id once in the constructor. Nothing is styled or wired here, so click listeners and
 * text must be set by whoever binds the row.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

public class ShareViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout frame;
    public CardView card;
    public ImageView icon;
    public TextView title;
    public TextView value;
    public TextView text;
    public ImageView share;

    public ShareViewHolder(View v) {
        super(v);

        frame = v.findViewById(R.id.frame);
        card = v.findViewById(R.id.card);
        icon = v.findViewById(R.id.iv_icon);
        title = v.findViewById(R.id.tv_title);
        value = v.findViewById(R.id.tv_value);
        text = v.findViewById(R.id.tv_text);
        share = v.findViewById(R.id.iv_share);
    }
}
