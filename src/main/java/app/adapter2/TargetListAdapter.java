/*
 * Shows each UsageEntry's Consumption as a target card whose icon and colors reflect its progress,
 * or a single placeholder card while the list has no entries. A CounterSet built from the
 * activity's quit data gives each target a percent, and at 100 or more the card shows its
 * completion layout. User actions never change the list here: a tap, the long-press popup's edit
 * and remove choices, and a vibration request all go to TargetActionListener as QuitData.Action
 * values. The owner then calls updateTarget, removeTarget or setItems, and setItems and
 * removeTarget add the placeholder whenever the list would otherwise be empty.
 */
package app.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.QuitData;
import app.model.CounterSet;
import app.model.Consumption;
import app.model.UsageEntry;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.MainActivity;

import java.util.ArrayList;

public class TargetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private MainActivity activity;
    /**
     * Rebuilt from the activity's current data in the constructor, setItems and updateTarget;
     * refresh leaves it as is.
     */
    private CounterSet progressCalculator;
    private ArrayList items;
    private TargetActionListener listener;
    private float titleSize;
    private float descriptionSize;
    private float emptyTextSize;
    private int bgColor;
    private int topPadding;
    private int sidePadding;
    private int bottomPadding;
    private int iconPadding;
    private int spacePadding;
    private int unreachedTextColor;

    /**
     * Single callback for every user action; view is the icon for OPEN_TARGET and null for menu
     * and vibration actions, and consumption is null only for VIBRATE.
     */
    public interface TargetActionListener{
        void onTargetAction(View view, QuitData.Action action, Consumption consumption);
    }

    /**
     * Rebuilds the progress calculator first so rebound rows show percents from current activity
     * data, then updates and rebinds every entry whose consumption count equals id, not just the
     * first.
     */
    public void updateTarget(int id, String title, String description, boolean nonSmoking) {
        createProgressCalculator();
        for (UsageEntry origin : (ArrayList<UsageEntry>) items) {
            if (origin.getConsumption().getCount() == id) {
                origin.getConsumption().update(title, description, nonSmoking);
                notifyItemChanged(items.indexOf(origin));
            }
        }
    }

    public TargetListAdapter(MainActivity activity, TargetActionListener listener, ArrayList items) {
        this.activity = activity;
        this.listener = listener;
        this.items = items;
        // Works on the passed list itself, so an empty caller list gains the placeholder entry
        // too.
        ensureEmptyItem();
        topPadding = (int) (activity.getResources().getDimension(R.dimen.top_paddings));
        bottomPadding = (int) (activity.getResources().getDimension(R.dimen.bottom_paddings));
        sidePadding = (int) (activity.getResources().getDimension(R.dimen.side_padding));
        spacePadding = (int) (activity.getResources().getDimension(R.dimen.space_padding));
        // Icon padding is 10dp converted to pixels; completed targets use all of it and unfinished
        // ones half.
        iconPadding = AppUtils.dpToPx(activity, 10.0f);
        // Light grey for the text of targets below 100 percent.
        unreachedTextColor = Color.rgb(170, 170, 170);
        createProgressCalculator();
        loadBgColor();
        loadTextSizes();
    }

    // an empty list gets a placeholder row (view type 181)
    private boolean ensureEmptyItem() {
        // ArrayList.add returns true, so this returns true exactly when a placeholder was added;
        // removeTarget relies on that to announce the insert.
        if (items.isEmpty() && items.add(new UsageEntry(181, null))) {
            return true;
        }
        return false;
    }

    private void createProgressCalculator() {
        // Every argument except the last two comes from the activity's current values, so calling
        // this again picks up changed data.
        progressCalculator = AppUtils.buildCounterSet(activity, activity.getLastSmokeDate(), activity.getCigarettesPerDay(),
                activity.getPackPrice(), activity.getCurrency(), activity.getNicotine(), activity.getTar(), false, 0);
    }

    private void loadTextSizes() {
        titleSize = AppUtils.getBigTextSize(activity);
        descriptionSize = AppUtils.getMiddle1TextSizeB(activity);
        emptyTextSize = AppUtils.getMiddleTextSizeA(activity);
    }

    private void loadBgColor() {
        // Cards use the tile color derived from the preference background color, falling back to a
        // built-in default.
        bgColor = AppUtils.getTileColor(App.preferences.getInt("color_averrage_bg", -16445406));
    }

    /**
     * Reapplies colors and text sizes to all rows; progress percents keep using the existing
     * calculator.
     */
    public void refresh() {
        loadBgColor();
        loadTextSizes();
        notifyDataSetChanged();
    }

    private class TargetViewHolder extends BaseViewHolder {
        Context context;
        LinearLayout completionLayout;
        FrameLayout frame;
        CardView card;
        ImageView icon;
        TextView title, description;
        View menuAnchor;
        int textColor;

        private TargetViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            frame = view.findViewById(R.id.frame);
            card = view.findViewById(R.id.card);
            icon = view.findViewById(R.id.iv_icon);
            completionLayout = view.findViewById(R.id.ll_target_completion);
            title = view.findViewById(R.id.tv_title);
            description = view.findViewById(R.id.tv_description);
            menuAnchor = view.findViewById(R.id.menu_anchor);
        }

        private void onOpenClick(Consumption item, View view) {
            // Passes the icon rather than the clicked card as the view.
            listener.onTargetAction(icon, QuitData.Action.OPEN_TARGET, item);
        }

        private boolean onLongClick(Consumption item, View view) {
            // Returning true consumes the long press, so the click does not open the target too.
            showPopupMenu(menuAnchor, item);
            return true;
        }

        @Override
        void bind() {

            int pos = getAdapterPosition();
            // Same padding scheme as the resource list: the first row gets top space, the last row
            // bottom space, and the others the gap.
            if (pos == 0) {
                frame.setPadding(sidePadding, topPadding, sidePadding, 0);
            } else if (pos == (items.size() - 1)) {
                frame.setPadding(sidePadding, spacePadding, sidePadding, bottomPadding);
            } else {
                frame.setPadding(sidePadding, spacePadding, sidePadding, 0);
            }

            Consumption item = ((UsageEntry) items.get(pos)).getConsumption();
            // The percent comes from the counter for the consumption's kind, and the same kind
            // indexes benefitIcons for the icon.
            float percent = progressCalculator.getCounter(item.getKind()).calcPercent(item);

            card.setCardBackgroundColor(bgColor);

            card.setOnClickListener((view) -> onOpenClick(item, view));
            card.setOnLongClickListener((view) -> onLongClick(item, view));

            icon.setImageBitmap(AppUtils.buildPercentIcon(activity, QuitData.benefitIcons[item.getKind()], percent));

            int padding = 0;

            // At 100 or more, for example exactly 100, the completion layout shows, the icon gets
            // full padding and the text turns white; at 99.5 the layout hides, the padding is
            // iconPadding / 2 by integer division, and the text is grey.
            if (percent >= 100) {
                completionLayout.setVisibility(View.VISIBLE);
                padding = iconPadding;
                textColor = Color.WHITE;
            } else {
                completionLayout.setVisibility(View.GONE);
                padding = iconPadding / 2;
                textColor = unreachedTextColor;
            }

            icon.setPadding(padding, padding, padding, padding);
            // textColor is kept on the holder and reused for the description below.
            title.setTextColor(textColor);
            title.setText(item.format(activity, false));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            String note = item.getNote();
            // An empty note hides the description; otherwise it shows in the same color as the
            // title.
            if (note.isEmpty()) {
                description.setVisibility(View.GONE);
            } else {
                description.setTextColor(textColor);
                description.setText(note);
                description.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionSize);
                description.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean onMenuItemClick(Consumption item, MenuItem menuItem) {
        // Returns true only for edit and remove, each reported with a null view; other menu ids
        // are left unhandled.
        switch (menuItem.getItemId()) {
            case R.id.item_target_edit:
                listener.onTargetAction(null, QuitData.Action.EDIT_TARGET, item);
                break;
            case R.id.item_target_remove:
                listener.onTargetAction(null, QuitData.Action.REMOVE_TARGET, item);
                break;
            default:
                return false;
        }
        return true;
    }

    private static void onPopupDismiss(PopupMenu menu) {

    }

    private void showPopupMenu(View view, Consumption item) {
        // Asks the listener to vibrate before the menu appears; the menu is anchored to the passed
        // view, which is the row's menuAnchor, and aligned to its end.
        listener.onTargetAction(null, QuitData.Action.VIBRATE, null);
        PopupMenu popup = new PopupMenu(activity, view, Gravity.END);
        popup.inflate(R.menu.popup_menu_target);
        popup.setOnMenuItemClickListener((menuItem) -> onMenuItemClick(item, menuItem));
        popup.setOnDismissListener((menu) -> onPopupDismiss(menu));
        popup.show();
    }

    /**
     * Replaces the list reference, adds a placeholder if the new list is empty, rebuilds the
     * calculator and rebinds everything.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        ensureEmptyItem();
        createProgressCalculator();
        notifyDataSetChanged();
    }

    public void removeTarget(int id) {
        int pos = -1;
        // Only the first entry with a matching count is removed.
        for (int i = 0; i < items.size(); i++) {
            UsageEntry origin = (UsageEntry) items.get(i);
            if (origin.getConsumption().getCount() == id) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            items.remove(pos);
            notifyItemRemoved(pos);
            // Removing the last real target leaves the list empty, so the placeholder is added and
            // announced after the removal; with one target, that gives a removal at 0 followed by
            // an insert at 0.
            if (ensureEmptyItem()) {
                notifyItemInserted(0);
            }
        }
    }

    /**
     * The entry's view type. 181 selects the placeholder layout in
     * onCreateViewHolder, and any other value selects the target layout.
     */
    @Override
    public int getItemViewType(int position) {
        return ((UsageEntry) items.get(position)).getViewType();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change when rows are removed or inserted.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every holder from onCreateViewHolder is a BaseViewHolder, and each bind reads its own
     * adapter position rather than the position argument.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bind();
    }

    /**
     * Common base so onBindViewHolder can call bind without switching on the view type.
     */
    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind();
    }

    /**
     * Placeholder row: it only applies the card color and text size, and its text comes from the
     * layout.
     */
    private class EmptyViewHolder extends BaseViewHolder {
        CardView card;
        TextView emptyText;

        EmptyViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.card);
            emptyText = view.findViewById(R.id.tv_empty);
        }

        @Override
        void bind() {
            card.setCardBackgroundColor(bgColor);
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, emptyTextSize);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        // 181 picks the placeholder layout; every other type gets a target row, which receives the
        // activity as its context.
        switch (viewType) {
            case 181:
                view = inflater.inflate(R.layout.view_holder_target_empty, parent, false);
                viewHolder = new EmptyViewHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.view_holder_target_item, parent, false);
                viewHolder = new TargetViewHolder(activity, view);
        }
        return viewHolder;
    }
}
