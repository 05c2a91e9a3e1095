/*
 * Fills a grid of image cards from a list of GalleryItem paths in one folder. Each bind works out
 * the column count from the current orientation, pads the cell by its place in the grid, and loads
 * the image with Picasso from the folder string joined to the item path. Tapping a card opens the
 * image viewer screen through MainActivity, passing the folder, the whole list and the tapped
 * position. refresh reloads the card color from preferences.
 */
package app.adapter2;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.QuitData;
import app.viewholders.ImageViewHolder;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.MainActivity;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.model.GalleryItem;
import app.model.Item;

public class GalleryAdapter extends RecyclerView.Adapter {

    private MainActivity activity;

    private String folder;

    /**
     * Not copied: the caller's list is read directly and is also handed to the viewer.
     */
    private ArrayList images;
    private int topPadding;
    private int bottomPadding;
    private int sidePadding;
    private int spacePadding;
    private int color;

    public GalleryAdapter(MainActivity activity, String folderName, ArrayList images) {
        this.activity = activity;
        this.folder = folderName;
        this.images = images;
        topPadding = (int) activity.getResources().getDimension(R.dimen.top_paddings);
        bottomPadding = (int) activity.getResources().getDimension(R.dimen.bottom_paddings);
        sidePadding = (int) activity.getResources().getDimension(R.dimen.base_padding);
        spacePadding = (int) activity.getResources().getDimension(R.dimen.space_padding_small);
        loadColor();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View mainView = inflater.inflate(R.layout.view_holder_gallery_image, parent, false);
        return new ImageViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);
    }

    public void bindImage(ImageViewHolder holder, int position) {
        int orientation = activity.getResources().getConfiguration().orientation;
        // The padding math below assumes this many cells per row: 2 in portrait, 3 otherwise.
        int columns = orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;

        int size = images.size();
        // rem is how many cells the last, partial row holds, and 0 when that row is full. Cells in
        // the first and last columns get side padding on their outer edge and a small gap
        // elsewhere. The top row gets top padding, and the cells of the last row get bottom
        // padding. Example in portrait with 5 images: rem is 1, so only position 4 gets bottom
        // padding, while positions 0 and 1 get top padding.
        int rem = size % columns;

        // отступы ячейки зависят от её положения в сетке
        holder.frame.setPadding(
                (position % columns) == 0 ? sidePadding : spacePadding,
                (position == 0 || position == 1 | (position == 2 & columns == 3)) ? topPadding : spacePadding,
                ((position + 1) % columns) == 0 ? sidePadding : spacePadding,
                rem == 0 ? (position == size - 1 || position == size - 2 || position == size - 3 & columns == 3) ? bottomPadding : spacePadding :
                        rem == 1 ? (position == size - 1) ? bottomPadding : spacePadding :
                                rem == 2 ? (position == size - 1 || position == size - 2) ? bottomPadding : spacePadding :
                                        bottomPadding);


        holder.card.setCardBackgroundColor(color);

        // Shows the placeholder drawable while loading and the error drawable if the load fails.
        Picasso.get().load(folder + ((GalleryItem) images.get(position)).getPath())
                .placeholder(R.drawable.ic_sand_clock_small_white)
                .error(R.drawable.ic_error_small_white)
                .into(holder.image);

        // Each bind sets a new listener over the old one, since holders are reused.
        holder.card.setOnClickListener(view -> openImage(holder, view));
    }

    private void openImage(ImageViewHolder holder, View view) {
        // Reads the holder's position at tap time, not the position from bind time.
        activity.openFragment(QuitData.Screen.FRAGMENT_IMAGE_VIEWER, true, new Item(folder, images, holder.getAdapterPosition(), "0"));
    }

    private void loadColor() {
        color = AppUtils.getTileColor(App.preferences.getInt("color_averrage_bg", -16445406));
    }

    public void refresh() {
        loadColor();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
