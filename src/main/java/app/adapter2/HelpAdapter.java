/*
 * Shows an expandable question-and-answer list backed by ToggleOption items, whose checked flag
 * stores whether each answer is open. Tapping a card flips its flag, animates it and collapses the
 * card opened before it, tracked by expandedPosition. collapseItem animates the row when it is on
 * screen; otherwise it only clears the flag, so the row binds collapsed later. Card and header
 * colors are mixed from the stored background color once, at construction.
 */
package app.adapter2;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ToggleOption;
import app.util.AppUtils;
import app.viewholders.QuestionViewHolder;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import com.kyo.expandablelayout.ExpandableLayout;

import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter {

    private Context context;
    private List items;

    private RecyclerView recyclerView;

    /**
     * -1 means no card has been tapped yet. Otherwise it holds the last tapped position, even if
     * that card was tapped closed again.
     */
    private int expandedPosition = -1;

    private int cardColor, headerColor;
    private float titleTextSize, bodyTextSize;

    private int topPadding;
    private int bottomPadding;
    private int sidePadding;
    private int spacePadding;

    public HelpAdapter(Context context, List items) {
        super();
        this.context = context;
        this.items = items;

        topPadding = (int) context.getResources().getDimension(R.dimen.top_paddings);
        sidePadding = (int) context.getResources().getDimension(R.dimen.side_padding);
        bottomPadding = (int) context.getResources().getDimension(R.dimen.bottom_paddings);
        spacePadding = (int) context.getResources().getDimension(R.dimen.space_padding);

        loadColors();
        loadTextSizes();
    }

    /**
     * findViewByPosition returns null for rows that are not laid out, so the lookup below then
     * throws. The catch still clears the model flag, so the row binds collapsed when it scrolls
     * back into view.
     */
    private void collapseItem(int position) {
        try {

            View itemView = recyclerView.getLayoutManager().findViewByPosition(position);
            ExpandableLayout expandableLayout = itemView.findViewById(R.id.expandlayout);
            ImageView arrow = itemView.findViewById(R.id.iv_arrow);
            ToggleOption toggleOption = (ToggleOption) items.get(position);
            toggleOption.setChecked(false);
            expandableLayout.setExpanded(false, true);
            arrow.setImageResource(R.drawable.ic_arrow_expand);

        } catch (Exception ignore) {
            ToggleOption toggleOption = (ToggleOption) items.get(position);
            toggleOption.setChecked(false);
        }
    }

    private void onItemToggled(ToggleOption toggleOption, QuestionViewHolder holder, View view) {
        // The flag flips before the animation, so the expand call and the arrow icon both use the
        // new state.
        toggleOption.setChecked(!toggleOption.isChecked());
        holder.expandable.setExpanded(toggleOption.isChecked(), true);
        // The current card is skipped, so tapping an open card only closes it instead of being
        // collapsed a second time.
        if (expandedPosition != -1 && expandedPosition != holder.getAdapterPosition()) {
            collapseItem(expandedPosition);
        }
        holder.arrow.setImageResource(toggleOption.isChecked() ? R.drawable.ic_arrow_collapse : R.drawable.ic_arrow_expand);
        // Recorded even when this tap closed the card; a later tap elsewhere then just clears a
        // flag that is already false.
        expandedPosition = holder.getAdapterPosition();
    }

    private void loadTextSizes() {
        titleTextSize = AppUtils.getMiddleTextSize(context);
        bodyTextSize = AppUtils.getMiddle1TextSizeB(context);
    }

    private void loadColors() {
        int bgColor = App.preferences.getInt("color_averrage_bg", 0xff051022);
        // Both colors come from the same stored background color, mixed with white at two
        // different strengths for the card and the expanded body.
        cardColor = AppUtils.mixWithWhite(bgColor, 0.3f);
        headerColor = AppUtils.mixWithWhite(bgColor, 0.9f);
    }

    public void bindViewHolder(QuestionViewHolder holder, int position) {

        // The first item gets the top padding, the last gets the bottom padding and the rest get
        // spacing above. A single-item list takes the first branch.
        if (position == 0) {
            holder.frame.setPadding(sidePadding, topPadding, sidePadding, 0);
        } else if (position == items.size() - 1) {
            holder.frame.setPadding(sidePadding, spacePadding, sidePadding, bottomPadding);
        } else {
            holder.frame.setPadding(sidePadding, spacePadding, sidePadding, 0);
        }

        ToggleOption toggleOption = (ToggleOption) items.get(position);
        holder.question.setText(toggleOption.title);
        holder.answer.setText(toggleOption.subtitle);

        // No animation here, so recycled rows snap to the stored state instead of animating while
        // scrolling.
        holder.expandable.setExpanded(toggleOption.isChecked(), false);
        holder.arrow.setImageResource(toggleOption.isChecked() ? R.drawable.ic_arrow_collapse : R.drawable.ic_arrow_expand);

        // The lambda captures the holder, so onItemToggled reads the adapter position at click
        // time.
        holder.card.setOnClickListener(view -> onItemToggled(toggleOption, holder, view));
        holder.card.setCardBackgroundColor(cardColor);
        holder.expandable.setBackgroundColor(headerColor);

        holder.question.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        holder.answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The declared return type is narrowed; onBindViewHolder casts back to it.
        return new QuestionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_help, parent, false));
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((QuestionViewHolder) holder, position);
    }
}
