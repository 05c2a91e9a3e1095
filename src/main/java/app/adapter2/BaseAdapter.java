/*
 * Base for RecyclerView adapters that keep their rows in a list the adapter owns, take each row's
 * view type from the item itself, and remember the RecyclerView they are attached to. Subclasses
 * supply onCreateViewHolder and onBindViewHolder, and the nested holders give them a bind() hook.
 */
package app.adapter2;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.ListItem;

public abstract class BaseAdapter extends RecyclerView.Adapter {

    protected Context context;
    protected RecyclerView recyclerView;
    protected ArrayList items;

    BaseAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * don't show until the next call. Null leaves the list empty. notifyDataSetChanged then
     * rebinds every row.
     */
    public void setItems(ArrayList items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every element must be a ListItem, or this cast throws ClassCastException.
        ListItem item = (ListItem) items.get(position);
        return item.getViewType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stays null until the adapter is attached.
        this.recyclerView = recyclerView;
    }

    // =============================================================================================
    // ViewHolders
    // =============================================================================================

    protected abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void bind();
    }

    protected class DefaultViewHolder extends BaseViewHolder {

        DefaultViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Empty bind, for rows that need no data.
         */
        @Override
        protected void bind() {

        }
    }
}
