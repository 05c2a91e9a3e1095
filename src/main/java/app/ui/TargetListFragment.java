/*
 * Lists the user's targets from the activity's targetStore and routes the adapter's item actions
 * to the activity: opening, vibrating, editing, or removing after confirmation. The toolbar is
 * built and themed only 800 ms after the view exists, through a handler message that onPause
 * cancels. The add menu item opens the activity's new-target dialog. The public updateTarget and
 * refreshTargets let changes made elsewhere reach the adapter.
 */
package app.ui;

import static androidx.core.content.ContextCompat.getColor;
import static androidx.core.content.ContextCompat.getDrawable;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import app.adapter2.TargetListAdapter;
import app.model.Consumption;
import app.util.AppUtils;
import app.util.QuitData;

public class TargetListFragment extends ThemedFragment {

    private Toolbar toolbar;
    private TargetListAdapter targetAdapter;

    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enabling the options menu makes the host call onCreateOptionsMenu, which adds the
        // add-target item.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar and theme are set up 800 ms after view creation. Until then toolbar is null,
        // which applyTheme tolerates through its null check. onPause removes this callback so reload
        // cannot run later.
        handler.postDelayed(this::reload, 800);

        RecyclerView recyclerView = view.findViewById(R.id.rcv);
        // The adapter starts with the store's current targets, and each item callback reports the
        // view, the action and its Consumption.
        targetAdapter = new TargetListAdapter(activity, (v, action, consumption) -> onItemAction(v, action, consumption), activity.targetStore.getTargets());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(targetAdapter);
    }

    @Override
    protected void applyTheme(boolean refresh) {
        super.applyTheme(refresh);

        if (toolbar != null) {
            toolbar.setBackgroundColor(backgroundColor);
        }
        // Only a refreshing call touches the adapter; reload passes false.
        if (refresh) targetAdapter.refresh();
    }

    private void onItemAction(View v, QuitData.Action action, Consumption consumption) {
        switch (action) {
            case OPEN_TARGET:
                // The consumption's count serves as the target's identifier for the achievement
                // screen, for removal and for editing.
                activity.openAchievement(v, "target", consumption.getCount());
                break;
            case VIBRATE:
                activity.vibrate();
                break;
            case REMOVE_TARGET:
                confirmRemove(consumption.getCount());
                break;
            case EDIT_TARGET:
                // Passes the action along with the kind and count; any action not handled above
                // does nothing.
                activity.openTargetDialog(action, consumption.getKind(), consumption.getCount());
            default:
        }
    }

    public void updateTarget(int targetId, String name, String bio, boolean remove) {
        // Lets the host push a change to a single target into the adapter without reloading the
        // whole list.
        targetAdapter.updateTarget(targetId, name, bio, remove);
    }

    public static TargetListFragment newInstance() {
        return new TargetListFragment();
    }

    private void setupToolbar() {
        // Clearing the shared app bar removes any header a previous screen inflated before the
        // base toolbar is added.
        activity.appBar.removeAllViews();
        activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();

        toolbar = (Toolbar) activity.getLayoutInflater().inflate(R.layout.toolbar_base, activity.appBar)
                .findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(getColor(activity, R.color.white));
        toolbar.setNavigationIcon(getDrawable(activity, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));

        activity.setTitle(getString(R.string.my_target));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_target_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item opens the dialog, and the click is still passed to super, whose result is
        // returned.
        if (item.getItemId() == R.id.target_add) {
            activity.showNewTargetDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    private void onBackClick(View v) {
        activity.onBackPressed();
    }

    private void reload() {
        setupToolbar();
        applyTheme(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the delayed reload if it has not fired yet.
        handler.removeCallbacksAndMessages(null);
    }

    private void confirmRemove(int id) {
        // removeTarget runs from the dialog callback set with onPositive, not directly on the item action.
        new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .title(R.string.attention)
                .content(R.string.target_remove)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive((dialog, which) -> removeTarget(id, dialog, which)).show();
    }

    private void removeTarget(int id, MaterialDialog dialog, DialogAction which) {
        // The adapter and the activity's other target views change only when the store reports
        // that the removal succeeded.
        if(activity.targetStore.remove(id)) {
            targetAdapter.removeTarget(id);
            activity.refreshTargetsAll();
        }
    }

    @Override
    protected void updateViews() {

    }

    public void refreshTargets() {
        // Replaces the adapter's items with a fresh read from the store.
        targetAdapter.setItems(activity.targetStore.getTargets());
    }
}
