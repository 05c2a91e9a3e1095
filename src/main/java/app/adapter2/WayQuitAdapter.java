/*
 * Shows Choice entries as expandable cards in MainActivity: tapping a card toggles its detail
 * section and collapses the card tapped before it. Every row is a WayQuitDetailHolder, which
 * extends the abstract WayQuitHolder by adding a detail layout inside the content frame and
 * filling it with the item's hint. Whether a card is open is stored in each Choice's checked flag,
 * so rebinding restores it. expandedPosition remembers the last tapped row so the next tap can
 * collapse it. collapseView reaches another row's on-screen view through the RecyclerView captured
 * in onAttachedToRecyclerView.
 */
package app.adapter2;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.MainActivity;

import com.kyo.expandablelayout.ExpandableLayout;

import java.util.List;

import app.model.Choice;

public class WayQuitAdapter extends RecyclerView.Adapter {

    private MainActivity activity;
    private int topPadding;
    private int sidePadding;
    private int bottomPadding;
    private int spacePadding;
    private float titleSize;
    private float descSize;
    private List<Choice> items;
    private int cardColor;
    private RecyclerView recyclerView;
    /**
     * Holds -1 until the first tap, then the adapter position of the last tapped card, whether
     * that tap opened or closed it.
     */
    private int expandedPosition = -1;

    public WayQuitAdapter(MainActivity activity, List<Choice> items) {
        this.activity = activity;
        this.items = items;
        this.topPadding = (int) activity.getResources().getDimension(R.dimen.top_paddings);
        this.sidePadding = (int) activity.getResources().getDimension(R.dimen.side_padding);
        this.bottomPadding = (int) activity.getResources().getDimension(R.dimen.bottom_paddings);
        this.spacePadding = (int) activity.getResources().getDimension(R.dimen.space_padding);
        loadColors();
        loadTextSizes();
    }

    /**
     * The flag is cleared before the view lookup, so even when the row is off screen and the catch
     * is reached, its next bind shows it collapsed.
     */
    private void collapseView(int position) {
        items.get(position).setChecked(false);
        try
        {
            View view = recyclerView.getLayoutManager().findViewByPosition(position);
            ExpandableLayout layout = view.findViewById(R.id.expandlayout);
            layout.setExpanded(false, true);
            ImageView arrow = view.findViewById(R.id.iv_arrow);
            arrow.setImageResource(R.drawable.ic_arrow_expand);
        }
        catch (Exception e)
        {
            // the item may currently not be laid out
        }
    }

    private void loadTextSizes() {
        titleSize = AppUtils.getHeaderTextSize(activity);
        descSize = AppUtils.getDescriptionTextSize(activity);
    }

    private void loadColors() {
        cardColor = AppUtils.getCardColor(App.preferences.getInt("color_averrage_bg", -16445406));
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
        // Each item supplies a view type, but onCreateViewHolder always builds the same detail
        // holder from one layout.
        return items.get(position).getViewType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored for collapseView, which needs the layout manager to find another row's view.
        this.recyclerView = recyclerView;
    }

    @Override
    public WayQuitHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_way_quit, parent, false);
        return new WayQuitDetailHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindHolder((WayQuitHolder) holder, position);
    }

    public void bindHolder(WayQuitHolder holder, int position)
    {
        holder.bind(position);
    }

    public void refresh() {
        loadColors();
        loadTextSizes();
        notifyDataSetChanged();
    }

    class WayQuitDetailHolder extends WayQuitHolder {

        TextView infoText;

        WayQuitDetailHolder(View view) {
            super(view);

            // the detail layout is attached to the expandable content frame
            LayoutInflater inflater = activity.getLayoutInflater();
            // With a non-null root, inflate attaches the layout and returns contentFrame itself,
            // so the search below runs over the frame that now holds the detail views.
            View detailContent = inflater.inflate(R.layout.view_way_quit, contentFrame);
            infoText = detailContent.findViewById(R.id.tv_info);

        }

        @Override
        void bind(int position) {
            // The base bind receives the adapter position, so padding, texts and hint all read the
            // same item.
            int pos = getAdapterPosition();

            super.bind(pos);

            Choice item = items.get(pos);

            infoText.setText(item.getHint());

            infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);

        }

    }

    abstract class WayQuitHolder extends RecyclerView.ViewHolder {

        FrameLayout frameLayout;
        CardView cardView;
        FrameLayout contentFrame;
        ExpandableLayout expandLayout;
        ImageView iconView;
        ImageView arrowView;
        TextView titleView;
        TextView descriptionView;

        WayQuitHolder(View view) {
            super(view);

            frameLayout = view.findViewById(R.id.frame);
            cardView = view.findViewById(R.id.card);
            contentFrame = view.findViewById(R.id.frame_content);
            expandLayout = view.findViewById(R.id.expandlayout);
            iconView = view.findViewById(R.id.iv_icon);
            arrowView = view.findViewById(R.id.iv_arrow);
            titleView = view.findViewById(R.id.tv_title);
            descriptionView = view.findViewById(R.id.tv_description);

        }

        /**
         * Order matters: the flag is toggled and animated first, then the previous card is
         * collapsed only if it is a different row, and the position is recorded last. Example:
         * with card 2 open, tapping card 5 opens 5, collapseView(2) clears 2's flag, and
         * expandedPosition becomes 5. Tapping 5 again closes it without calling collapseView. A
         * later tap on card 3 then calls collapseView(5), which only clears an already false flag.
         */
        private void onCardClick(Choice item, View v) {

            item.setChecked(!item.isChecked());

            expandLayout.setExpanded(item.isChecked(), true);

            if (expandedPosition != -1 && expandedPosition != getAdapterPosition()) {
                collapseView(expandedPosition);
            }
            if (item.isChecked()) {
                arrowView.setImageResource(R.drawable.ic_arrow_collapse);
            } else {
                arrowView.setImageResource(R.drawable.ic_arrow_expand);
            }

            expandedPosition = getAdapterPosition();
        }

        void bind(int position) {

            // Same padding rule as the motivation list: a single row takes the first branch and
            // gets no bottom padding.
            if (position == 0) {
                frameLayout.setPadding(sidePadding, topPadding, sidePadding, 0);
            } else {
                if (position == items.size() - 1) {
                    frameLayout.setPadding(sidePadding, spacePadding, sidePadding, bottomPadding);
                } else {
                    frameLayout.setPadding(sidePadding, spacePadding, sidePadding, 0);
                }
            }

            Choice item = items.get(position);

            titleView.setText(item.getTitle());
            descriptionView.setText(item.getSubtitle());

            // Passes false where the click paths pass true, so a recycled view takes the stored
            // state as it is bound.
            expandLayout.setExpanded(item.isChecked(), false);

            // An icon id of -1 marks an item without an icon, and the icon view is hidden.
            if (item.getIcon() != -1) {
                iconView.setImageResource(item.getIcon());
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }

            if (item.isChecked()) {
                arrowView.setImageResource(R.drawable.ic_arrow_collapse);
            } else {
                arrowView.setImageResource(R.drawable.ic_arrow_expand);
            }

            // The listener is replaced on each bind, so the toggled Choice is always the one
            // currently shown in this holder.
            cardView.setOnClickListener(v -> onCardClick(item, v));

            cardView.setCardBackgroundColor(cardColor);

            // Text sizes are applied as raw pixels, and refresh picks up new values on the next
            // bind.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);

        }

    }
}
