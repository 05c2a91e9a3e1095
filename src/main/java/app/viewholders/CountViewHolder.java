/*
 * Keeps the count row's layout, item-count label and post visibility button, found once from the
 * given item view for the adapter to fill and wire up.
 */
package app.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

public class CountViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout countLayout;
    public TextView countText;
    public Button postVisButton;

    public CountViewHolder(View v) {
        super(v);

        countLayout = v.findViewById(R.id.ll_count);
        countText = v.findViewById(R.id.tv_item_count);
        postVisButton = v.findViewById(R.id.btn_post_vis);
    }
}
