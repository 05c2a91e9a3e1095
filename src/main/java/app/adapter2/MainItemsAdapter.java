/*
 * Presents Goal entries as reorderable cards in a RecyclerView, and a tap on a card opens that
 * entry's screen through MainActivity. Colors and text sizes are cached in fields at construction
 * and reloaded by refresh, and bindItem applies them along with the entry's title, info text, icon
 * and listeners. Pressing a card's drag handle records draggingPosition and passes the holder to
 * the DragStartListener. moveItem then swaps entries, and saveOrder stores the resulting order in
 * preferences. The community entry also shows the saved avatar and a badge summed from preference
 * counters, and the RecyclerView reference that clearDragIfLast needs is set only on attach.
 */
package app.adapter2;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.QuitData;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.MainActivity;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import listener.DragStartListener;

import app.transform.AvatarTransform;
import app.model.Goal;
import app.model.Item;

public class MainItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list of Goal entries, cast at every read; moveItem reorders this same list in place, so
     * the list passed to the constructor sees the new order.
     */
    private List items;
    private MainActivity activity;
    private RecyclerView recyclerView;
    private final DragStartListener dragStarter;
    /**
     * Position of the row whose drag handle was last pressed, or -1 when none is pending;
     * clearDragIfLast resets it only when it points at the last row.
     */
    private int draggingPosition = -1;
    /**
     * backgroundColor holds the raw preference color; cardColor is derived from it by
     * AppUtils.getTileColor and is what bind applies, while resetCardColor puts the raw color
     * back.
     */
    private int backgroundColor;
    private int cardColor;
    private float titleSize;
    private float infoSize;
    private int topPadding;
    private int sidePadding;
    private int bottomPadding;
    private int infoTopMargin = 0;

    public MainItemsAdapter(MainActivity activity, List items, DragStartListener dragStarter) {
        this.activity = activity;
        this.items = items;
        this.dragStarter = dragStarter;
        // Top and bottom spacing come from the same dimension; bottomPadding is applied only to
        // the last row.
        topPadding = activity.getResources().getDimensionPixelSize(R.dimen.space_padding);
        sidePadding = activity.getResources().getDimensionPixelSize(R.dimen.side_padding);
        bottomPadding = activity.getResources().getDimensionPixelSize(R.dimen.space_padding);
        loadBgColor();
        loadTextSizes();
    }

    /**
     * Holds one card's views; its padding depends on the adapter position, so it is recomputed on
     * every bind and after a drag that ended on the last row.
     */
    public class MainItemViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        CardView card;
        ImageView icon, dragHandle;
        TextView title;
        TextView info;
        TextView badge;

        MainItemViewHolder(View view) {
            super(view);
            frame = view.findViewById(R.id.frame);
            card = view.findViewById(R.id.card);
            icon = view.findViewById(R.id.iv_icon);
            dragHandle = view.findViewById(R.id.iv_drag);
            badge = view.findViewById(R.id.tv_notif);
            title = view.findViewById(R.id.tv_title);
            info = view.findViewById(R.id.tv_info);

        }

        public void bind() {
            applyPadding();
            card.setCardBackgroundColor(cardColor);
            // Runs on every bind, so a drag that ended on the last row gets that row's bottom
            // padding restored the next time any row is bound.
            clearDragIfLast();
        }

        public void resetCardColor() {
            card.setCardBackgroundColor(backgroundColor);
        }

        void applyPadding() {
            int pos = getAdapterPosition();
            int bottom = 0;
            // Only the last row gets bottom space; with five items, position 4 gets bottomPadding
            // and positions 0 to 3 get 0.
            if (pos == (items.size() - 1)) {
                bottom = bottomPadding;
            }
            frame.setPadding(sidePadding, topPadding, sidePadding, bottom);
        }
    }

    private void onItemClick(Goal item, View view) {
        QuitData.Screen mode = item.mode;
        // The community entry switches to the current tab instead of opening a fragment; any other
        // mode opens its fragment with a new Item built from an empty string and true.
        if (mode == QuitData.Screen.FRAGMENT_COMMUNITY) {
            activity.openCurrentTab();
        } else {
            activity.openFragment(mode, true, new Item("", true));
        }
    }

    private boolean onItemTouch(MainItemViewHolder holder, View v, MotionEvent event) {
        // A drag starts as soon as the handle is pressed down; returning false leaves the event
        // unconsumed.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            draggingPosition = holder.getAdapterPosition();
            dragStarter.startDrag(holder);
        }
        return false;
    }

    private void loadTextSizes() {
        titleSize = AppUtils.getBigTextSize(activity);
        infoSize = AppUtils.getMiddle1TextSizeB(activity);
        infoTopMargin = AppUtils.getTextScaleOffset(activity, 15);
    }

    private void loadBgColor() {
        // Falls back to a built-in default color when the preference is absent.
        backgroundColor = App.preferences.getInt("color_averrage_bg", -16445406);
        cardColor = AppUtils.getTileColor(backgroundColor);
    }

    /**
     * Reloads colors and text sizes and rebinds every row, because those values are cached in
     * fields and applied only during binding.
     */
    public void refresh() {
        loadBgColor();
        loadTextSizes();
        notifyDataSetChanged();
    }

    private void clearDragIfLast() {
        if (draggingPosition != -1 && draggingPosition == (items.size() - 1)) {
            // The holder is null when the row is not laid out; instanceof is then false, so the
            // padding step is skipped while the drag state is still cleared.
            RecyclerView.ViewHolder dragItem = recyclerView.findViewHolderForAdapterPosition(draggingPosition);
            if(dragItem instanceof MainItemViewHolder){
                ((MainItemViewHolder) dragItem).applyPadding();
            }
            draggingPosition = -1;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void bindItem(MainItemViewHolder holder, int position) {
        holder.applyPadding();
        // Reads the entry at the holder's current adapter position, the same position applyPadding
        // uses for its last-row check.
        Goal item = (Goal) items.get(holder.getAdapterPosition());
        holder.bind();
        // Only the community entry of a user with credentials gets the avatar and badge; every
        // other case shows the entry's own icon with the badge hidden.
        if (item.mode.name().equals(QuitData.Screen.FRAGMENT_COMMUNITY.name()) && AppUtils.hasCredentials()) {
            String avatar = App.preferences.getString("avatar", "");
            // An empty avatar name or either of the two default file names keeps the bundled icon;
            // any other name is loaded through Picasso with a gender-based placeholder (preference
            // value 1 or absent gives the male one) and shaped by AvatarTransform.
            if (avatar.isEmpty() || avatar.equals("avatar_male.jpg") || avatar.equals("avatar_female.jpg")) {
                holder.icon.setImageResource(item.iconRes);
            } else {
                Picasso.get()
                        .load("http://community.example/img/avatars/" + App.preferences.getString("avatar", ""))
                        .placeholder(App.preferences.getInt("gender", 1) == 1 ? R.drawable.ic_avatar_male : R.drawable.ic_avatar_female)
                        .transform(new AvatarTransform())
                        .into(holder.icon);
            }
            // The badge count is the sum of four preference counters, each 0 when absent.
            int notif = App.preferences.getInt("subscribers_count", 0) +
                    App.preferences.getInt("new_post_count", 0) +
                    App.preferences.getInt("new_notif_count", 0) +
                    App.preferences.getInt("new_complain_count", 0);
            if (notif > 0) {
                holder.badge.setVisibility(View.VISIBLE);
                // Counts up to 99 show as digits, so 42 shows "42", while 100 or more shows "99+".
                holder.badge.setText(notif < 100 ? String.valueOf(notif) : "99+");
            } else {
                holder.badge.setVisibility(View.GONE);
            }
        } else {
            holder.icon.setImageResource(item.iconRes);
            holder.badge.setVisibility(View.GONE);
        }
        holder.title.setText(activity.getString(item.titleRes));
        holder.info.setText(activity.getString(item.infoRes));
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        holder.info.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoSize);
        // Listeners are set again on each bind so the lambdas capture the entry this recycled
        // holder now shows.
        holder.card.setOnClickListener((view) -> onItemClick(item, view));
        holder.dragHandle.setOnTouchListener((view, event) -> onItemTouch(holder, view, event));
        // Assumes the info view sits in a LinearLayout; the cast fails otherwise.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.info.getLayoutParams();
        lp.setMargins(0, infoTopMargin, 0, 0);
        holder.info.setLayoutParams(lp);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MainItemViewHolder) holder, position);
    }

    @Override
    public MainItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_holder_main_item, parent, false);
        return new MainItemViewHolder(view);
    }

    /**
     * Stores the current order as mode names joined by "::" with no trailing separator, so three
     * entries give "A::B::C"; commit writes synchronously.
     */
    public void saveOrder() {
        StringBuilder order = new StringBuilder();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            order.append(((Goal) items.get(i)).mode.name());
            if (i != size - 1) {
                order.append("::");
            }
        }
        App.prefsEditor.putString("order_main_items", order.toString()).commit();
    }

    // the last item keeps its place
    public void moveItem(int fromPosition, int toPosition) {
        // With five items, a move to position 4 becomes a swap with position 3, so the last entry
        // is never displaced; Collections.swap exchanges only the two entries.
        if (toPosition == (items.size() - 1)) {
            toPosition = toPosition - 1;
        }
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Rebinds only the first community entry; nothing is notified when no such entry exists.
     */
    public void markCommunityChanged() {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (((Goal) items.get(i)).mode.name().equals(QuitData.Screen.FRAGMENT_COMMUNITY.name())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            notifyItemChanged(index);
        }
    }
}
