/*
 * Holds the card, title and link text views of a link row, resolved once by id from the inflated
 * item view so later binds need no further lookups.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

public class LinkViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout frame;
    public CardView card;
    public TextView title;
    public TextView link;

    public LinkViewHolder(View v) {
        super(v);

        frame = v.findViewById(R.id.frame);
        card = v.findViewById(R.id.card);
        title = v.findViewById(R.id.tv_title);
        link = v.findViewById(R.id.tv_link);
    }
}
