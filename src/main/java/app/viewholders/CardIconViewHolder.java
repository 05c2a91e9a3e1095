/*
 * Caches a card, an icon and a title found by id in a list row, so an adapter can bind them
 * without repeated lookups; an id missing from the layout leaves its field null.
 */
package app.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

public class CardIconViewHolder extends RecyclerView.ViewHolder {

    public CardView card;
    public ImageView icon;
    public TextView title;

    public CardIconViewHolder(View v) {
        super(v);
        card = v.findViewById(R.id.card);
        icon = v.findViewById(R.id.iv_icon);
        title = v.findViewById(R.id.tv_title);
    }
}
