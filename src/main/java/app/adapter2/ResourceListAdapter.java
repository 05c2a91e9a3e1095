/*
 * Lists ResourceItem entries in two layouts chosen by each item's type: type 0 is an expandable
 * license card and any other type is a link card. Card colors are mixes of the preference
 * background color with white, and text sizes come from AppUtils, both read once in the
 * constructor. Tapping a license card flips the expanded flag stored on the item, animates the
 * change, and collapses the row remembered in expandedPosition. Because the flag lives on the
 * item, rebinding restores each row's state, and the RecyclerView captured on attach lets
 * collapseItem reach a row's view.
 */
package app.adapter2;

import android.content.Context;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.viewholders.LinkViewHolder;
import app.viewholders.LicenseViewHolder;

import app.util.AppUtils;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import com.kyo.expandablelayout.ExpandableLayout;

import java.util.List;

import app.model.ResourceItem;

public class ResourceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Raw list of ResourceItem; each item's expanded flag persists across rebinds.
     */
    private List items;
    private RecyclerView recyclerView;
    private int cardColor;
    private int headerColor;
    private int expandedColor;
    private float titleSize;
    private float textSize;
    private float smallTextSize;
    /**
     * Position of the last license row toggled, or -1 before any toggle; it is kept even when that
     * tap closed the row again.
     */
    private int expandedPosition = -1;
    private int topPadding;
    private int sidePadding;
    private int bottomPadding;
    private int spacePadding;

    public ResourceListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        // The cast truncates each dimension to whole pixels.
        topPadding = (int) (context.getResources().getDimension(R.dimen.top_paddings));
        sidePadding = (int) (context.getResources().getDimension(R.dimen.side_padding));
        bottomPadding = (int) (context.getResources().getDimension(R.dimen.bottom_paddings));
        spacePadding = (int) (context.getResources().getDimension(R.dimen.space_padding));
        loadColors();
        loadTextSizes();
    }

    private void loadTextSizes() {
        titleSize = AppUtils.getMiddleTextSize(context);
        textSize = AppUtils.getMiddle1TextSizeB(context);
        smallTextSize = AppUtils.getExtraSmallTextSizeForList(context);
    }

    private void loadColors() {
        int bgColor = App.preferences.getInt("color_averrage_bg", -16445406);
        // Card and header share the same 0.3 mix, while the expanded body uses 0.9.
        cardColor = AppUtils.mixWithWhite(bgColor, 0.3f);
        expandedColor = AppUtils.mixWithWhite(bgColor, 0.9f);
        headerColor = AppUtils.mixWithWhite(bgColor, 0.3f);
    }

    // the row may be off screen; then only its state is reset
    private void collapseItem(int pos) {
        // The flag is cleared inside the try only after the view lookups, so when
        // findViewByPosition returns null the lookup throws first and the catch clears the flag
        // instead; the animated collapse runs only for a visible row.
        ExpandableLayout expandableLayout = null;
        ImageView arrow = null;
        try {
            View item = recyclerView.getLayoutManager().findViewByPosition(pos);
            expandableLayout = item.findViewById(R.id.expandlayout);
            arrow = item.findViewById(R.id.iv_arrow);
            ((ResourceItem) items.get(pos)).setExpanded(false);
            expandableLayout.setExpanded(false, true);
            arrow.setImageResource(R.drawable.ic_arrow_expand);
        } catch (Exception e) {
            ((ResourceItem) items.get(pos)).setExpanded(false);
        }
    }

    private void onItemToggle(ResourceItem item, LicenseViewHolder holder, int position, View view) {
        // Flips and animates this row before collapsing the previous one, so tapping row 2 while
        // row 0 is open closes row 0 and opens row 2; tapping the open row again just closes it.
        item.setExpanded(!item.isExpanded());
        holder.expandLayout.setExpanded(item.isExpanded(), true);
        if (expandedPosition != -1 && expandedPosition != position) {
            collapseItem(expandedPosition);
        }
        holder.arrow.setImageResource(item.isExpanded() ? R.drawable.ic_arrow_collapse : R.drawable.ic_arrow_expand);
        // Recorded even when this tap closed the row, so a later tap elsewhere calls collapseItem
        // on an already collapsed row, which only clears its flag again.
        expandedPosition = position;
    }

    private void bindLibraryItem(LicenseViewHolder holder, int position) {
        applyItemPadding(holder.frame, position);
        ResourceItem item = (ResourceItem) items.get(position);
        holder.title.setText(item.title);
        holder.copyright.setText("Copyright (c) " + item.year + " " + item.author);
        holder.licenseText.setText(item.license);
        holder.link.setText(item.link);
        // Turns web addresses in the link text into clickable spans.
        Linkify.addLinks(holder.link, Linkify.WEB_URLS);
        holder.link.setLinksClickable(true);
        // Restores the stored state without animation, so recycled rows do not animate while
        // scrolling.
        holder.expandLayout.setExpanded(item.isExpanded(), false);
        holder.arrow.setImageResource(item.isExpanded() ? R.drawable.ic_arrow_collapse : R.drawable.ic_arrow_expand);
        // The click lambda captures the bound position, which onItemToggle records as
        // expandedPosition.
        holder.card.setOnClickListener((view) -> onItemToggle(item, holder, position, view));

        holder.card.setCardBackgroundColor(cardColor);
        holder.expandLayout.setBackgroundColor(expandedColor);
        holder.link.setBackgroundColor(headerColor);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        holder.copyright.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        holder.licenseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        holder.link.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void bindGraphItem(LinkViewHolder holder, int position) {
        applyItemPadding(holder.frame, position);
        ResourceItem item = (ResourceItem) items.get(position);
        holder.title.setText(item.title);
        holder.link.setText(item.link);
        Linkify.addLinks(holder.link, Linkify.WEB_URLS);
        holder.link.setLinksClickable(true);
        holder.card.setCardBackgroundColor(cardColor);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        holder.link.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    void applyItemPadding(FrameLayout frame, int pos) {
        // First row gets top space, last row bottom space, others the smaller gap; with three
        // rows, 0 gets topPadding, 1 gets spacePadding, and 2 gets spacePadding plus
        // bottomPadding. A single row takes the first branch and gets no bottom space.
        if (pos == 0) {
            frame.setPadding(sidePadding, topPadding, sidePadding, 0);
        } else if (pos == (items.size() - 1)) {
            frame.setPadding(sidePadding, spacePadding, sidePadding, bottomPadding);
        } else {
            frame.setPadding(sidePadding, spacePadding, sidePadding, 0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type field selects the layout: 0 for license cards, anything else for
        // link cards.
        return ((ResourceItem) items.get(position)).type;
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
        // Keeps the RecyclerView so collapseItem can find a row's view through its layout manager.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's view type so each holder is cast to the class
        // onCreateViewHolder created for it.
        switch (holder.getItemViewType()) {
            case 0:
                bindLibraryItem((LicenseViewHolder) holder, position);
                break;
            case 1:
                bindGraphItem((LinkViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.view_holder_res_lib, parent, false);
                viewHolder = new LicenseViewHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.view_holder_res_graph, parent, false);
                viewHolder = new LinkViewHolder(view);
        }
        return viewHolder;
    }
}
