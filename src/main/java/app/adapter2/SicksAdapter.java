/*
 * Shows an expandable two-level menu in one flat list: header rows (type 0) with an arrow, and
 * child rows (type 1) that sit right after their header. Tapping a header either moves its
 * children out of the list into the header's children field or puts them back after the header,
 * and sends the matching remove or insert notifications. Tapping a child opens the sick screen for
 * that child's id. The collapsed state lives on the MenuItem2 objects themselves, and the list
 * passed in is changed in place.
 */
package app.adapter2;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.QuitData;
import app.viewholders.ExpandableMenuViewHolder;
import app.viewholders.TitleViewHolder;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.model.Item;
import app.model.MenuItem2;

public class SicksAdapter extends RecyclerView.Adapter {

    private MainActivity activity;
    /**
     * Set in onAttachedToRecyclerView. scrollTo needs it.
     */
    private RecyclerView recyclerView;
    private List items;
    private int topPadding;
    private int sidePadding;
    private int spacePadding;
    private int bottomPadding;
    private int headerColor;
    private float headerTextSize;
    private int childColor;
    private float childTextSize;
    private int basePadding;
    private int childSidePadding;
    private int extraSmallPadding;

    public SicksAdapter(MainActivity activity, List items) {
        this.activity = activity;
        this.items = items;

        topPadding = (int) activity.getResources().getDimension(R.dimen.top_paddings);
        sidePadding = (int) activity.getResources().getDimension(R.dimen.side_padding);
        spacePadding = (int) activity.getResources().getDimension(R.dimen.space_padding_small);
        bottomPadding = (int) activity.getResources().getDimension(R.dimen.bottom_paddings);
        basePadding = (int) activity.getResources().getDimension(R.dimen.base_padding);

        // Children are indented base_padding further than headers on each side.
        childSidePadding = (int) activity.getResources().getDimension(R.dimen.side_padding) + basePadding;

        extraSmallPadding = (int) activity.getResources().getDimension(R.dimen.space_padding_extra_small);

        loadColors();
        loadTextSizes();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                View headerView = inflater.inflate(R.layout.view_holder_sicks_header, parent, false);
                viewHolder = new ExpandableMenuViewHolder(headerView);
                break;

            // Any view type other than 0 gets a child holder.
            default:
                View childView = inflater.inflate(R.layout.view_holder_sicks_children, parent, false);
                viewHolder = new TitleViewHolder(childView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 0:
                bindHeader((ExpandableMenuViewHolder) holder, position);
                break;

            case 1:
                bindChild((TitleViewHolder) holder, position);
                break;
        }
    }

    private void bindHeader(ExpandableMenuViewHolder holder, int position) {

        // Headers get a small gap both above and below. The first row gets the list's top padding
        // instead of the gap above, and the last row gets the bottom padding instead of the gap
        // below. A single header falls into the first-row case.
        if (position == 0) {
            holder.frame.setPadding(sidePadding, topPadding, sidePadding, spacePadding);
        } else if (position == items.size() - 1) { // последний
            holder.frame.setPadding(sidePadding, spacePadding, sidePadding, bottomPadding);
        } else {
            holder.frame.setPadding(sidePadding, spacePadding, sidePadding, spacePadding);
        }

        MenuItem2 item = (MenuItem2) items.get(position);
        // Kept on the holder so toggleChildren can find the header's current index with indexOf.
        holder.menuItem = item;
        holder.title.setText(item.title);
        holder.icon.setImageResource(item.icon);
        // children is null while the header is expanded, because its children are then in the
        // list. A non-null list means collapsed.
        holder.arrow.setImageResource(item.children == null ? R.drawable.ic_arrow_collapse : R.drawable.ic_arrow_expand);
        // The captured position goes stale after earlier toggles, so toggleChildren finds the
        // header again with indexOf.
        holder.card.setOnClickListener(view -> toggleChildren(item, holder, position, view));
        holder.card.setCardBackgroundColor(headerColor);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
    }

    private void bindChild(TitleViewHolder holder, int position) {

        // отступы зависят от того, стоит ли рядом заголовок
        if (((MenuItem2) items.get(position - 1)).type == 0) {
            holder.frame.setPadding(childSidePadding, 0, childSidePadding, extraSmallPadding);
        } else {
            if (position != items.size() - 1 && ((MenuItem2) items.get(position + 1)).type == 0) {
                holder.frame.setPadding(childSidePadding, extraSmallPadding, childSidePadding, extraSmallPadding * 2);
            } else {
                if (items.size() - 1 != position) {
                    holder.frame.setPadding(childSidePadding, extraSmallPadding, childSidePadding, extraSmallPadding);
                } else {
                    holder.frame.setPadding(childSidePadding, extraSmallPadding, childSidePadding, basePadding);

                }
            }
        }

        MenuItem2 item = (MenuItem2) items.get(position);
        holder.title.setText(item.title);
        // Rebinding replaces the listener, so it captures the item now at this position.
        holder.card.setOnClickListener(view -> onSickClick(item, view));
        holder.card.setCardBackgroundColor(childColor);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, childTextSize);

    }

    private void onSickClick(MenuItem2 item, View view) {
        // The child's numeric id is passed as a string inside Item.
        activity.openFragment(QuitData.Screen.FRAGMENT_SICK, true, new Item(String.valueOf(item.id)));
    }


    private void toggleChildren(MenuItem2 item, ExpandableMenuViewHolder holder, int position, View view) {

        // Each click flips the header between the two states, and the arrow is updated at the end
        // to match.
        if (item.children == null) {
            // Collapsing: take children from position+1 while the item is a child, remove them from list, notify removed
            item.children = new ArrayList<>();
            int pos = items.indexOf(holder.menuItem);
            int pos1 = pos + 1;
            int j = 0;
            // Stops at the next header or at the end of the list. Example: a header at 2 has
            // children at 3, 4 and 5 and another header at 6. Three items move into children, j
            // becomes 3, and rows 3 to 5 are reported removed.
            while (items.size() > pos1 && ((MenuItem2) items.get(pos1)).type == 1) {
                item.children.add((MenuItem2) items.remove(pos1));
                j++;
            }
            notifyItemChanged(pos); // обновляем view, пока заголовок, со свёрнутыми подпунктами
            notifyItemRangeRemoved(pos + 1, j); // удаляем подпункты из view (из списка items их уже удалили)
        } else {
            // Expanding: get all children and add them after position
            // add children to position + 1
            int pos = items.indexOf(holder.menuItem);
            int pos1 = pos + 1;
            int i = pos1;
            // Puts the stored children back, in their saved order, right after the header.
            // Example: a header at 3 has 4 stored children. They land at 4 to 7, i ends at 8, and
            // 8 - 3 - 1 = 4 rows are reported inserted from position 4.
            for (Iterator<MenuItem2> iterator = item.children.iterator(); iterator.hasNext(); i++) {
                items.add(i, iterator.next());
            }

            notifyItemChanged(pos);
            notifyItemRangeInserted(pos1, i - pos - 1);
            // Clearing it marks the header as expanded again.
            item.children = null;
            // Scrolls to the header's current position, not the one captured at bind time.
            scrollTo(pos);
        }

        holder.arrow.setImageResource(item.children == null ? R.drawable.ic_arrow_collapse : R.drawable.ic_arrow_expand);
    }


    private void loadTextSizes() {
        headerTextSize = AppUtils.getBigTextSize(activity);
        childTextSize = AppUtils.getMiddleTextSize(activity);
    }

    private void loadColors() {
        int color = App.preferences.getInt("color_averrage_bg", -16445406);
        headerColor = AppUtils.getTileColor(color);
        // Headers and children share one preference color, used as a tile color for headers and as
        // a muted variant for children.
        childColor = AppUtils.getMutedColor(color);
    }

    /**
     * Needs the adapter attached to a RecyclerView whose layout manager is a LinearLayoutManager,
     * or the cast fails. The header lands a small offset below the top.
     */
    private void scrollTo(int position) {
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, activity.getResources().getDimensionPixelOffset(R.dimen.space_padding_small));
    }

    /**
     * Rereads colors and text sizes and rebinds all rows.
     */
    public void refresh() {
        loadColors();
        loadTextSizes();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change as groups expand and collapse.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // type doubles as the view type: 0 for a header, 1 for a child.
        return ((MenuItem2) items.get(position)).type;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

}
