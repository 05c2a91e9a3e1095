/*
 * Holds the single text view of a placeholder row, found by id tv_empty when the holder is built.
 */
package app.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public TextView empty;

    public EmptyViewHolder(View v) {
        super(v);
        empty = v.findViewById(R.id.tv_empty);
    }
}
