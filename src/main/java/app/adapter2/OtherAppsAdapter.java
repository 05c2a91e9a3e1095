/*
 * Lists other applications in OtherAppsActivity as cards, each showing a name, description, icon,
 * screenshot and an open button. The list and the card colour are fixed at construction. The
 * colour comes from the same preference key and fallback used by the other adapters, but goes
 * through getAppCardColor. Pressing a card's open button passes that item's package name to
 * AppUtils.openApp.
 */
package app.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.viewholders.AppViewHolder;

import app.util.AppUtils;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.OtherAppsActivity;

import java.util.List;

import app.model.OtherAppItem;

public class OtherAppsAdapter extends RecyclerView.Adapter {
    private List<OtherAppItem> items;

    private OtherAppsActivity activity;
    private int cardColor;

    public OtherAppsAdapter(OtherAppsActivity activity, List<OtherAppItem> items)
    {
        this.activity = activity;
        this.items = items;
        // The colour is read only here, so a change to the stored preference needs a new adapter
        // to take effect.
        cardColor = AppUtils.getAppCardColor(App.preferences.getInt("color_averrage_bg", -16445406));
    }

    private void onItemClick(OtherAppItem item, View v)
    {
        AppUtils.openApp(activity, item.packageName);
    }

    public void bindItem(AppViewHolder holder, int position)
    {
        OtherAppItem item = items.get(position);

        holder.card.setCardBackgroundColor(cardColor);

        holder.name.setText(item.name);

        holder.description.setText(item.description);

        // Icon and screenshot are resource ids held by each item, so no loading or placeholder is
        // involved.
        holder.icon.setImageResource(item.iconRes);

        holder.screenshot.setImageResource(item.screenshotRes);

        // Only the open button is clickable; the rest of the card has no listener.
        holder.openButton.setOnClickListener(view -> onItemClick(item, view));
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_holder_other_app_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AppViewHolder) holder, position);
    }
}
