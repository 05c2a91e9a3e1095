/*
 * Shows QuitData.achievements as health-progress cards, either as a single-column list or as a
 * grid of 2 or 3 columns. reload picks the layout, wraps each achievement in a HealthItem carrying
 * that view type and keeps the scroll state across the layout-manager swap. It uses the
 * RecyclerView captured in onAttachedToRecyclerView, so it must run after the adapter is attached.
 * Binding goes through BaseViewHolder.bind, which computes progress from the activity's last smoke
 * date and leaves icon drawing and padding to the subclass. refresh re-reads color and text sizes
 * and rebinds.
 */
package app.adapter2;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Achievement;
import app.model.HealthItem;
import app.util.AppUtils;
import app.util.QuitData;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class HealthAdapter extends RecyclerView.Adapter {

    private MainActivity activity;

    /**
     * Holds HealthItem objects; reload empties it and refills it in place rather than replacing
     * the list.
     */
    private ArrayList items;

    /**
     * Null until onAttachedToRecyclerView runs, so reload depends on the adapter already being
     * attached.
     */
    private RecyclerView recyclerView;

    private int backgroundColor;
    private float titleTextSize, infoTextSize;

    private int topPadding;
    private int bottomPadding;
    private int sidePadding;
    private int spacePadding;
    private int basePadding;

    /**
     * Grid cells put half the spacing on each inner side, so two neighbours together make one full
     * gap; a spacePadding of 16 px gives 8 + 8.
     */
    private int halfSpacePadding;

    public HealthAdapter(MainActivity activity) {
        super();
        this.activity = activity;
        items = new ArrayList();

        topPadding = (int) activity.getResources().getDimension(R.dimen.top_paddings);
        bottomPadding = (int) activity.getResources().getDimension(R.dimen.bottom_paddings);
        sidePadding = (int) activity.getResources().getDimension(R.dimen.side_padding);
        spacePadding = (int) activity.getResources().getDimension(R.dimen.space_padding);
        basePadding = (int) activity.getResources().getDimension(R.dimen.base_padding);
        halfSpacePadding = spacePadding / 2;

        loadBackgroundColor();
        loadTextSizes();
    }

    private void loadTextSizes() {
        titleTextSize = AppUtils.getBigTextSize(activity);
        infoTextSize = AppUtils.getMiddle1TextSizeB(activity);
    }

    private void loadBackgroundColor() {
        backgroundColor = AppUtils.getTileColor(App.preferences.getInt("color_averrage_bg", 0xff051022));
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
        HealthItem item = (HealthItem) items.get(position);
        // reload gives every item the same typeView, so all items in one load share one view type.
        return item.getViewType();
    }

    public void reload(int typeView) {
        // The old manager's state is saved before it is replaced, so the scroll position can be
        // handed to the new manager.
        Parcelable savedState = null;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager != null) {
            savedState = manager.onSaveInstanceState();
        }

        // typeView 0 gives a plain list; any other value gives a grid with 2 columns in portrait
        // and 3 otherwise. This must agree with the column count in SquareViewHolder.applyPadding.
        recyclerView.setLayoutManager(typeView == 0 ? new LinearLayoutManager(activity) : new GridLayoutManager(activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3));

        List<HealthItem> newItems = new ArrayList<>();
        for (Achievement achievement : QuitData.achievements) {
            newItems.add(new HealthItem(typeView, achievement));
        }
        // The new list is built first, and then the shared list's contents are swapped before the
        // single full rebind.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();

        // Restoration runs after the new manager is installed and the data is reset, so it applies
        // to the new layout.
        if (savedState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(savedState);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bind();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only view type 1 yields square grid cells; every other value inflates the linear layout.
        if (viewType == 1) {
            return new SquareViewHolder(inflater.inflate(R.layout.view_holder_health_square_item, parent, false));
        } else {
            return new LinearViewHolder(inflater.inflate(R.layout.view_holder_health_linear_item, parent, false));
        }
    }



    /**
     * Applies changed color and text-size settings without rebuilding the items.
     */
    public void refresh() {
        loadBackgroundColor();
        loadTextSizes();
        notifyDataSetChanged();
    }

    class LinearViewHolder extends BaseViewHolder {
        TextView infoText;

        private LinearViewHolder(View itemView) {
            super(itemView);
            infoText = itemView.findViewById(R.id.tv_info);
        }

        @Override
        void bind() {
            // The base bind must run first because it sets item and color, which are read below.
            super.bind();

            infoText.setTextColor(color);
            infoText.setText(activity.getString(item.descriptionResId));
            infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
        }

        @Override
        void bindIcon(int iconId, float percent) {
            icon.setImageBitmap(AppUtils.buildPercentIcon(activity, iconId, percent));
        }

        @Override
        void applyPadding() {
            // The first row gets the top padding, the last gets the bottom padding and the others
            // get spacing above. A lone item takes the first branch, so it gets no bottom padding.
            if (position == 0) {
                frame.setPadding(sidePadding, topPadding, sidePadding, 0);
            } else if (position == items.size() - 1) {
                frame.setPadding(sidePadding, spacePadding, sidePadding, bottomPadding);
            } else {
                frame.setPadding(sidePadding, spacePadding, sidePadding, 0);
            }
        }
    }

    class SquareViewHolder extends BaseViewHolder {

        private SquareViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bindIcon(int iconId, float percent) {
            icon.setImageBitmap(AppUtils.buildPercentIcon(activity, iconId, percent));
        }

        @Override
        void applyPadding() {
            // Cells on the outer edges of the grid get the larger edge paddings, inner gaps get half the spacing
            int columns = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
            // rest is the number of cells in an incomplete last row; 0 means the last row is full.
            int count = items.size();
            int rest = count % columns;
            // Example with 3 columns and 8 items: rest is 2, so positions 0 to 2 get topPadding
            // and 6 and 7 get bottomPadding. Columns 0 and 2 get basePadding on their outer side.
            // With 2 columns and 5 items, rest is 1 and only position 4 gets bottomPadding. In the
            // last argument, & binds tighter than ||, so the count-3 case applies only with 3
            // columns.
            frame.setPadding(
                    position % columns == 0 ? basePadding : halfSpacePadding,
                    position == 0 || position == 1 ? topPadding : (position == 2) & (columns == 3) ? topPadding : halfSpacePadding,
                    (position + 1) % columns == 0 ? basePadding : halfSpacePadding,
                    rest == 0 ? (position == count - 1) || (position == count - 2) || (position == count - 3) & (columns == 3) ? bottomPadding : halfSpacePadding : rest == 1 ? (position == count - 1) ? bottomPadding : halfSpacePadding : (position == count - 1) || (position == count - 2) ? bottomPadding : halfSpacePadding
            );
        }
    }

    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Both are set in bind and then read by the subclass's bind and applyPadding.
         */
        int position, color;
        HealthItem item;
        FrameLayout frame;
        CardView card;
        ImageView icon;
        TextView title;

        private BaseViewHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(R.id.frame);
            card = itemView.findViewById(R.id.card);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
        }

        private void onCardClicked(View view) {

            // The position is read at click time, not taken from the field set during bind.
            activity.openAchievement(icon, "achievment", this.getAdapterPosition());

        }

        /**
         * Steps run in order: position, item and color are set before applyPadding and bindIcon,
         * which rely on them.
         */
        void bind() {
            position = getAdapterPosition();
            item = (HealthItem) items.get(position);
            float progress = AppUtils.getProgressPercent(activity.getLastSmokeDate(), item);
            // Completed achievements (progress of 100 or more) are shown in white; unfinished ones
            // are shown in gray.
            color = progress >= 100f ? Color.WHITE : Color.rgb(0xAA, 0xAA, 0xAA);
            card.setCardBackgroundColor(backgroundColor);
            card.setOnClickListener(this::onCardClicked);
            title.setTextColor(color);
            title.setText(AppUtils.formatPeriod(activity, item));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            applyPadding();
            bindIcon(item.iconRes, progress);
        }

        abstract void bindIcon(int iconId, float percent);

        abstract void applyPadding();
    }

}
