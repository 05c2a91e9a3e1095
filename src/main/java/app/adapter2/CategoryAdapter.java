/*
 * Shows a fixed set of category tiles, one for each entry of QuitData.sortOrder. Each entry is an
 * index into the parallel arrays QuitData.benefitIcons and QuitData.targetTitles. Tapping a tile
 * hands that index, not the tile's list position, to the listener given at construction. The tile
 * color is read from preferences once, in the constructor.
 */
package app.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.QuitData;
import app.viewholders.CardIconViewHolder;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

public class CategoryAdapter extends RecyclerView.Adapter {

    private OnItemClickListener listener;

    private int backgroundColor;

    public CategoryAdapter(OnItemClickListener listener) {
        super();
        this.listener = listener;
        // Computed only here and never reloaded, so a later change to the stored background color
        // reaches this adapter only when a new instance is made.
        backgroundColor = AppUtils.getTileColor(App.preferences.getInt("color_averrage_bg", 0xff051022));
    }

    private void onItemClick(int item, View view) {
        listener.onCategorySelected(item);
    }

    public void bindItem(CardIconViewHolder holder, int position) {

        // sortOrder maps the display slot to a data index; for example, if sortOrder[0] is 3, the
        // first tile shows icon and title 3 and reports 3 when tapped.
        int item = QuitData.sortOrder[holder.getAdapterPosition()];

        holder.card.setCardBackgroundColor(backgroundColor);
        holder.icon.setImageResource(QuitData.benefitIcons[item]);
        holder.title.setText(QuitData.targetTitles[item]);
        // The lambda captures the data index from bind time; the clicked view is passed along but
        // not used.
        holder.card.setOnClickListener(view -> onItemClick(item, view));
    }

    @Override
    public CardIconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardIconViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_target_category_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // The count comes from sortOrder alone, so every value in it must be a valid index into
        // benefitIcons and targetTitles.
        return QuitData.sortOrder.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CardIconViewHolder) holder, position);
    }

    public interface OnItemClickListener {
        void onCategorySelected(int category);
    }
}
