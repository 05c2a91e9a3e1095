/*
 * Caches a card holding a skin image plus add and check icons, each found by id once when the
 * holder is constructed, so an adapter can set them without further lookups.
 */
package app.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

public class ImageCardViewHolder extends RecyclerView.ViewHolder {

    public CardView card;
    public ImageView skin;
    public ImageView add;
    public ImageView check;

    public ImageCardViewHolder(View v) {
        super(v);
        card = v.findViewById(R.id.card);
        skin = v.findViewById(R.id.iv_skin);
        add = v.findViewById(R.id.iv_add);
        check = v.findViewById(R.id.iv_check);
    }
}
