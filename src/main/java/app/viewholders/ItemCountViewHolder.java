/*
 * Caches a count row's layout (ll_count) and its text view (tv_item_count), each looked up once by
 * id when the holder is built.
 */
package app.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

public class ItemCountViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout rootLayout;
    public TextView itemCount;

    public ItemCountViewHolder(View v) {
        super(v);
        rootLayout = v.findViewById(R.id.ll_count);
        itemCount = v.findViewById(R.id.tv_item_count);
    }
}
