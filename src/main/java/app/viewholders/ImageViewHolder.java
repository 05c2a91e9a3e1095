/*
 * Keeps references to a frame, a card and an image view found by id in the row layout, resolved
 * once in the constructor for later binding.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

public class ImageViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout frame;
    public CardView card;
    public ImageView image;

    public ImageViewHolder(View v) {
        super(v);

        frame = v.findViewById(R.id.frame);
        card = v.findViewById(R.id.card);
        image = v.findViewById(R.id.iv_image);
    }
}
