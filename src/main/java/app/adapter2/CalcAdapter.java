/*
 * Shows calculation results as a vertical list of cards. Each ResultItem's viewType picks either a
 * result card with parameter and value text (type 0) or a disclaimer card that shows only the
 * value (type 1). Layout sizes are read from dimension resources once, in the constructor. The
 * card color and text sizes are loaded from preferences and AppUtils, and refresh reloads them and
 * rebinds every row. Both bind methods pad the frame by row position, so the list gets a top
 * margin, even gaps and a bottom margin.
 */
package app.adapter2;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.MainActivity;

import java.util.List;

import app.model.ResultItem;
import app.viewholders.ParameterValueViewHolder;
import app.viewholders.ParameterViewHolder;

public class CalcAdapter extends RecyclerView.Adapter {

    private MainActivity activity;
    /**
     * Public and not copied: the caller's list is used directly, so changes to it need a notify
     * call before they show.
     */
    public List items;
    private int topPadding;
    private int sidePadding;
    private int bottomPadding;
    private int spacePadding;
    private int averageColor;
    private float textSize;
    private float subtextSize;

    public CalcAdapter(MainActivity activity, List items) {
        this.activity = activity;
        this.items = items;
        // getDimension returns pixels as a float, and the cast truncates it.
        topPadding = (int) activity.getResources().getDimension(R.dimen.top_paddings);
        sidePadding = (int) activity.getResources().getDimension(R.dimen.side_padding);
        bottomPadding = (int) activity.getResources().getDimension(R.dimen.bottom_paddings);
        spacePadding = (int) activity.getResources().getDimension(R.dimen.space_padding);

        loadColor();
        loadTextSizes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            // Matches the viewType field of ResultItem, which getItemViewType returns.
            case 0:
                View parameterValueView = inflater.inflate(R.layout.view_holder_calc_result, parent, false);
                viewHolder = new ParameterValueViewHolder(parameterValueView);
                break;

            case 1:
                View parameterView = inflater.inflate(R.layout.view_holder_calc_disclaimer, parent, false);
                viewHolder = new ParameterViewHolder(parameterView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the holder's own type, so the cast below matches the holder class built in
        // onCreateViewHolder.
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 0:
                bindResult((ParameterValueViewHolder) holder, position);
                break;

            case 1:
                bindDisclaimer((ParameterViewHolder) holder, position);
                break;
        }
    }

    private void bindResult(ParameterValueViewHolder holder, int position) {
        // The first row gets the top padding and no bottom padding. The last row gets the gap
        // above and the bottom padding. The rest get only the gap above. With one item, position 0
        // is also the last, but the first branch wins, so no bottom padding is set.
        if (position == 0) {
            holder.frame.setPadding(sidePadding, topPadding, sidePadding, 0);
        } else if (position == items.size() - 1) {
            holder.frame.setPadding(sidePadding, spacePadding, sidePadding, bottomPadding);
        } else {
            holder.frame.setPadding(sidePadding, spacePadding, sidePadding, 0);
        }

        ResultItem item = (ResultItem) items.get(position);

        holder.parameter.setText(item.parameter);
        holder.value.setText(item.value);

        holder.card.setCardBackgroundColor(averageColor);

        // Sizes are applied as raw pixels.
        holder.parameter.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.value.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtextSize);
    }

    private void bindDisclaimer(ParameterViewHolder holder, int position) {
        if (position == 0) {
            holder.frame.setPadding(sidePadding, topPadding, sidePadding, 0);
        } else if (position == items.size() - 1) {
            holder.frame.setPadding(sidePadding, spacePadding, sidePadding, bottomPadding);
        } else {
            holder.frame.setPadding(sidePadding, spacePadding, sidePadding, 0);
        }

        holder.card.setCardBackgroundColor(averageColor);

        // A disclaimer row is also a ResultItem: its text comes from the value field, and
        // parameter is not shown.
        holder.parameter.setText(((ResultItem) items.get(position)).value);
        holder.parameter.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void loadTextSizes() {
        textSize = AppUtils.getBigTextSize(activity);
        subtextSize = AppUtils.getMiddleTextSizeB(activity);
    }

    private void loadColor() {
        // The stored color preference goes through getTileColor before use, and the given default
        // applies when the preference is unset.
        averageColor = AppUtils.getTileColor(App.preferences.getInt("color_averrage_bg", -16445406));
    }

    /**
     * Call after the color or text size settings change. notifyDataSetChanged rebinds each row
     * with the new values.
     */
    public void refresh() {
        loadColor();
        loadTextSizes();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when rows move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return ((ResultItem) items.get(position)).viewType;
    }

}
