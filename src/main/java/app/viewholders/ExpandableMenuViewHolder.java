/*
 * Caches the views of a menu row that has an arrow beside its icon and title, each looked up by id
 * at construction.
 */
package app.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

import app.model.MenuItem2;

public class ExpandableMenuViewHolder extends RecyclerView.ViewHolder {

    /**
     * Never set by the constructor; it stays null until code outside this class assigns a
     * MenuItem2.
     */
    public MenuItem2 menuItem;
    public FrameLayout frame;
    public CardView card;
    public ImageView icon;
    public ImageView arrow;
    public TextView title;

    public ExpandableMenuViewHolder(View v) {
        super(v);
        frame = v.findViewById(R.id.frame);
        card = v.findViewById(R.id.card);
        icon = v.findViewById(R.id.iv_icon);
        arrow = v.findViewById(R.id.iv_arrow);
        title = v.findViewById(R.id.tv_title);
    }
}
