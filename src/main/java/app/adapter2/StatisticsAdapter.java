/*
 * Shows statistics cards from a caller-supplied list of ResultItem2, each with an icon, title,
 * value and description. The share button on each card joins the three texts with newlines and
 * passes them to the activity's shareText. setItems swaps in a new list and rebinds everything.
 * refresh re-reads the background color and text sizes. Padding follows the same first, middle and
 * last scheme as the other list adapters.
 */
package app.adapter2;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ResultItem2;
import app.util.AppUtils;
import app.viewholders.ShareViewHolder;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.MainActivity;

import java.util.List;

public class StatisticsAdapter extends RecyclerView.Adapter {

    private MainActivity activity;

    /**
     * The caller's list is held by reference, so changes to it show only after a notify call such
     * as setItems or refresh.
     */
    private List items;

    private int backgroundColor;
    private float titleSize;
    private float subtitleSize;
    private float descriptionSize;

    private int topPadding;
    private int bottomPadding;
    private int sidePadding;
    private int spacePadding;

    public StatisticsAdapter(MainActivity activity, List items) {
        super();
        this.activity = activity;
        this.items = items;

        topPadding = (int) activity.getResources().getDimension(R.dimen.top_paddings);
        sidePadding = (int) this.activity.getResources().getDimension(R.dimen.side_padding);
        bottomPadding = (int) this.activity.getResources().getDimension(R.dimen.bottom_paddings);
        spacePadding = (int) this.activity.getResources().getDimension(R.dimen.space_padding);

        loadBackgroundColor();
        loadTextSizes();
    }

    private void onItemClick(ResultItem2 item, View view) {
        // For title "Days", subtitle "12" and description "smoke-free", the text shared is
        // "Days\n12\nsmoke-free".
        String text = item.title + "\n" + item.subtitle + "\n" + item.description;
        activity.shareText(text);
    }

    private void loadTextSizes() {
        // Three separate sizes are used, so the value line can stand out from the title and the
        // description.
        titleSize = AppUtils.getMiddle1TextSize(activity);
        subtitleSize = AppUtils.getMiddleTextSizeB(activity);
        descriptionSize = AppUtils.getMiddle1TextSizeB(activity);
    }

    private void loadBackgroundColor() {
        backgroundColor = AppUtils.getTileColor(App.preferences.getInt("color_averrage_bg", 0xff051022));
    }

    public void bindItem(ShareViewHolder holder, int position) {

        // The first card gets the top padding, the last gets the bottom padding and the others get
        // spacing above. A single card takes the first branch and gets no bottom padding.
        if (position == 0) {
            holder.frame.setPadding(sidePadding, topPadding, sidePadding, 0);
        } else if (position == items.size() - 1) {
            holder.frame.setPadding(sidePadding, spacePadding, sidePadding, bottomPadding);
        } else {
            holder.frame.setPadding(sidePadding, spacePadding, sidePadding, 0);
        }

        // Every element must be a ResultItem2, or this cast fails during binding.
        ResultItem2 item = (ResultItem2) items.get(position);
        holder.card.setCardBackgroundColor(backgroundColor);
        holder.icon.setImageResource(item.icon);
        holder.title.setText(item.title);
        holder.value.setText(item.subtitle);
        holder.text.setText(item.description);

        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        holder.value.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize);
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionSize);

        // The tint is reapplied on every bind because recycled holders may come from any position.
        holder.share.setColorFilter(Color.WHITE);
        // The lambda captures the item from bind time; a new list reaches the listeners through
        // the full rebind in setItems.
        holder.share.setOnClickListener(view -> onItemClick(item, view));
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_statistics_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids follow positions rather than contents.
        return position;
    }

    public void setItems(List items) {
        // The reference is replaced, not copied, and the full rebind resets every card, including
        // padding for the new last position.
        this.items = items;
        notifyDataSetChanged();
    }

    public void refresh() {
        // Only color and sizes are re-read; the padding values stay as measured in the
        // constructor.
        loadBackgroundColor();
        loadTextSizes();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ShareViewHolder) holder, position);
    }
}
