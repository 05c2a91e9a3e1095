/*
 * Holds the frame, card and title text of a section title row, found once by id in the inflated
 * view so rebinding needs no further lookups.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

public class TitleViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout frame;
    public CardView card;
    public TextView title;

    public TitleViewHolder(View v) {
        super(v);

        frame = v.findViewById(R.id.frame);
        card = v.findViewById(R.id.card);
        title = v.findViewById(R.id.tv_title);
    }
}
