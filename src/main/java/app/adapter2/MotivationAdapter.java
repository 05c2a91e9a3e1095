/*
 * Shows MotivationItem entries as numbered cards in a RecyclerView owned by MainActivity, each
 * with its own share button. The constructor reads the padding dimensions once, then loads colours
 * and text sizes; refresh reloads only colours and text sizes before rebinding every row. Rows
 * come only from setItems, so it has to run before the list is laid out, because getItemCount
 * reads the list directly. onBindViewHolder passes each row to bindItem, which sets padding by
 * position, fills the texts, loads an optional image and wires sharing through
 * MainActivity.shareText.
 */
package app.adapter2;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.viewholders.ArticleViewHolder;

import app.util.AppUtils;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.MainActivity;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.model.MotivationItem;

public class MotivationAdapter extends RecyclerView.Adapter {
    private List<MotivationItem> items;

    private MainActivity activity;
    private float titleSize;
    private float descSize;
    private float authorSize;
    /**
     * Background colour for the title view, derived from the same stored base colour as cardColor.
     */
    private int averageColor;
    private int cardColor;
    private int topPadding;
    private int sidePadding;
    private int bottomPadding;
    private int spacePadding;

    public MotivationAdapter(MainActivity activity) {
        this.activity = activity;
        this.topPadding = (int) activity.getResources().getDimension(R.dimen.top_paddings);
        this.sidePadding = (int) activity.getResources().getDimension(R.dimen.side_padding);
        this.bottomPadding = (int) activity.getResources().getDimension(R.dimen.bottom_paddings);
        this.spacePadding = (int) activity.getResources().getDimension(R.dimen.space_padding);
        loadColors();
        loadTextSizes();
    }

    private void onShareClick(MotivationItem item, ArticleViewHolder holder, View v) {
        // An empty title drops the whole heading, number included. For example, the title "Hope"
        // at adapter position 2 gives the fable string, then " #3. Hope", a blank line, the text,
        // and then a blank line and the author only when the author is non-empty.
        String shareThis = (item.title.equals("") ? "" : activity.getString(R.string.fable)+" #"+(holder.getAdapterPosition()+1)+". "+item.title+"\n\n")+item.text+(item.author.equals("") ? "" : "\n\n"+item.author);
        activity.shareText(shareThis);
    }

    private void loadTextSizes() {
        titleSize = AppUtils.getTitleTextSize(activity);
        descSize = AppUtils.getBodyTextSize(activity);
        authorSize = AppUtils.getDescriptionTextSize(activity);
    }

    private void loadColors()
    {
        // The literal is only the fallback used when the preference key is absent; both derived
        // colours start from this one value.
        int bgColor = App.preferences.getInt("color_averrage_bg", -16445406);
        averageColor = AppUtils.getHeaderColor(bgColor);
        cardColor = AppUtils.getCardColor(bgColor);
    }

    public void bindItem(ArticleViewHolder holder, int position)
    {
        // The lookup uses the holder's current adapter position, not the parameter, so the item,
        // the number and the padding all come from the same index.
        position = holder.getAdapterPosition();
        MotivationItem item = items.get(position);

        // The first row gets the top padding and the last row gets the bottom padding. In a
        // one-item list, position 0 is also the last index, but the first branch wins, so that row
        // gets no bottom padding.
        if (position == 0) {
            holder.frame.setPadding(sidePadding, topPadding, sidePadding, 0);
        } else {
            if (position == items.size() - 1) {
                holder.frame.setPadding(sidePadding, spacePadding, sidePadding, bottomPadding);
            } else {
                holder.frame.setPadding(sidePadding, spacePadding, sidePadding, 0);
            }
        }

        holder.text.setBackgroundColor(averageColor);

        holder.card.setCardBackgroundColor(cardColor);

        // An empty image name hides the whole image area. Otherwise the name is appended to a
        // fixed base path, and Picasso shows a placeholder while loading and an error drawable on
        // failure.
        if (item.imageName.isEmpty()) {
            holder.imageLayout.setVisibility(View.GONE);
        } else {
            holder.imageLayout.setVisibility(View.VISIBLE);

            Picasso.get()
                    .load("http://app.example/notsmoke/history/images/" + item.imageName)
                    .placeholder(R.drawable.ic_sand_clock_small_white).error(R.drawable.ic_error_small_white)
                    .into(holder.image);
        }

        // item.title goes into the view named text and item.text into the view named title; the
        // visibility and size calls below keep that pairing.
        holder.text.setText(item.title);

        holder.title.setText(item.text);

        holder.author.setText(item.author);

        // The shown number is 1-based, matching the number used in the shared text.
        holder.num.setText("#"+(position+1));

        holder.text.setVisibility(item.title.equals("") ? View.GONE : View.VISIBLE);

        holder.author.setVisibility(item.author.equals("") ? View.GONE : View.VISIBLE);

        holder.share.setColorFilter(Color.WHITE);
        // The listener is set again on every bind, so a recycled holder always shares its current
        // item.
        holder.share.setOnClickListener(view -> onShareClick(item, holder, view));

        // Sizes are applied as raw pixels; the number view reuses the body text size.
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
        holder.author.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorSize);
        holder.num.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_holder_motivation_item, parent, false);
        return new ArticleViewHolder(view);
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
    public int getItemViewType(int position)
    {
        // The type is taken from the item, but onCreateViewHolder ignores it and inflates one
        // layout for all types.
        return items.get(position).type;
    }

    public void refresh() {
        loadColors();
        loadTextSizes();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ArticleViewHolder) holder, position);
    }

    /**
     * Keeps the given list reference; later changes to it show up only after another notify call.
     */
    public void setItems(List<MotivationItem> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

}
