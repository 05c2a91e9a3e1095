/*
 * Runs a moderation screen whose single recycler shows either profiles with complaints or the ban
 * list, chosen by mode. Every server call goes through requestData, which posts a multipart form
 * carrying the stored credentials to an endpoint picked by the action. The OkHttp callback parses
 * the JSON reply and posts its changes to the UI thread through the OnUi helpers. Rows in the
 * FeedAdapter call back into onAction, which either loads data directly or asks for confirmation
 * first. The complaints about one profile go into the complains list, which backs a dialog with
 * its own adapter. The sort choice is kept in preferences and is sent with every LOAD_TROLLS
 * request.
 */
package app.chat;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.transform.AvatarTransform;

import app.adapter2.FeedAdapter;
import app.model.BanListItem;
import app.model.Friend;
import app.model.Item;
import app.model.ListItem;
import app.model.ProgressItem;
import app.model.TrollItem;
import app.util.AppUtils;
import app.util.QuitData;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.MaterialDialog;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one of two lists in the same recycler, chosen by mode: complaint targets (LOAD_TROLLS) or
 * the ban list. The complaints about a single profile go to a separate list, complains, and appear
 * in complainsDialog.
 */
public class ComplainsFragment extends BaseListFragment implements View.OnClickListener, FeedAdapter.ActionListener {

    /**
     * The mode decides the toolbar title and buttons, and which load action setMode and reloadData
     * send: LOAD_TROLLS for MODE_COMPLAINS, LOAD_BAN_LIST for anything else.
     */
    private final int MODE_COMPLAINS = 0, MODE_BAN_LIST = 1;
    private int mode = MODE_COMPLAINS;
    /**
     * A new dialog is built on every LOAD_COMPLAINS reply and replaces this reference. Opening a
     * profile dismisses it, and notifyComplainsAdapterChanged only acts while it is showing.
     */
    private MaterialDialog complainsDialog;
    private FeedAdapter complainsAdapter;
    /**
     * The complaints for one profile, shared with complainsAdapter. A LOAD_COMPLAINS reply clears
     * and refills it, and REMOVE_COMPLAIN edits it in place.
     */
    private List<ListItem> complains = new ArrayList<>();
    /**
     * Set on each setupToolbar call and used as the anchor of the mode menu, so it stays null
     * until a toolbar has been built.
     */
    private View anchorView;

    /**
     * The Item is stored as a parcelable under the "arguments" key of the fragment's argument
     * bundle.
     */
    public static ComplainsFragment newInstance(Item args) {
        ComplainsFragment fragment = new ComplainsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("arguments", args);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void updateViews() { }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is rebuilt only when rows are already present. An empty list gets its
        // toolbar from loadInitialData instead.
        if(items.size() != 0) setupToolbar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Data loads only when the list is empty. When args.favorite is set,
        // the load waits 600 ms, otherwise 0. A retained list just gets its toolbar back.
        if(items.size() == 0) handler.postDelayed(() -> loadInitialData(savedInstanceState), args.favorite ? 600 : 0);
        else setupToolbar();
    }

    /**
     * Both adapters pass this fragment as their listener, so rows from the main list and from the
     * complaints dialog arrive here. The three destructive actions go through a yes/no dialog, and
     * any action not listed is ignored.
     */
    @Override
    public void onAction(QuitData.Action action, String param1, String param2, String param3) {
        switch (action) {
            case OPEN_PROFILE:
                // Closes the complaints dialog so the profile does not open underneath it.
                if(complainsDialog != null && complainsDialog.isShowing()) complainsDialog.dismiss();
                openProfile(param1);
                break;
            case LOAD_COMPLAINS:
                requestData(action, param1, param2, param3);
                break;
            case REMOVE_TROLL:
            case REMOVE_COMPLAIN:
            case UNLOCK_ACCOUNT:
                confirmAction(action, param1);
                break;
            case SNACKBAR:
                activity.showMessage(param1);
                break;
            case VIBRATE:
                activity.vibrate();
                break;
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        adapter = new FeedAdapter(activity, items, avatarLoader, placeholderLoader, this, username, role);
        recycler.setAdapter(adapter);
        // The scroll FAB's clicks arrive in onClick as fab_scroll, which scrolls back to the top.
        activity.setScrollFabListener(this);
        // No item being fully visible gives position -1, which counts as not at the top. The tab
        // bar is enabled only when the list does not fit on screen; with 10 rows where rows 0 and
        // 9 are both fully visible, it is disabled. Swipe refresh works only at the top and never
        // while blocked. The FAB shows past position 3, hides at positions 1 to 3, and is left
        // unchanged at 0 or -1.
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int pos1 = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                int pos2 = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                activity.setTabBarEnabled(items.size() > 0 && (pos1 != 0 || pos2 != items.size() - 1));
                if(blocked || pos1 != 0) {
                    swipeRefresh.setEnabled(false);
                } else {
                    activity.refreshTabBadges();
                    swipeRefresh.setEnabled(true);
                }
                if(pos1 > 0) {
                    if (pos1 > 3) activity.showFab();
                    else activity.hideFab();
                }
            }
        });
        // Pulls are accepted only from the top. A pull reloads whichever list the current mode
        // shows.
        swipeRefresh.setDirection(SwipyRefreshLayoutDirection.TOP);
        swipeRefresh.setOnRefreshListener(this::onRefresh);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frame_mode:
                showModeMenu();
                break;
            case R.id.btn_sort:
                showSortMenu(v);
                break;
            case R.id.btn_remove:
                // Clearing sends an empty param; the confirmation text is chosen from the
                // CLEAR_TROLLS action alone.
                confirmAction(QuitData.Action.CLEAR_TROLLS, "");
                break;
            case R.id.fab_scroll:
                recycler.smoothScrollToPosition(0);
                break;
        }
    }

    private void onRefresh(SwipyRefreshLayoutDirection direction) {
        reloadData();
    }

    /**
     * The app bar is emptied and inflated anew on each call. Calls made while the fragment is not
     * resumed do nothing, including those posted from the network callback. In complaints mode the
     * remove button appears only when there are more than one item, meaning a header plus at least
     * one row; a list holding only a placeholder has size 1.
     */
    private void setupToolbar() {
        if(!resumed) return;
        activity.appBar.removeAllViews();
        activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
        View view = activity.getLayoutInflater().inflate(R.layout.toolbar_trolls, activity.appBar);
        toolbar = view.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        ImageView btnSort = view.findViewById(R.id.btn_sort);
        ImageView btnRemove = view.findViewById(R.id.btn_remove);
        anchorView = view.findViewById(R.id.view_menu_anchor);
        if(mode == MODE_COMPLAINS){
            tvTitle.setText(getString(R.string.complains));
            btnRemove.setVisibility(items != null && items.size() > 1 ? View.VISIBLE : View.GONE);
        } else {
            tvTitle.setText(getString(R.string.ban_list));
            btnSort.setVisibility(View.GONE);
            btnRemove.setVisibility(View.GONE);
        }

        view.findViewById(R.id.frame_mode).setOnClickListener(this);
        btnSort.setOnClickListener(this);
        btnRemove.setOnClickListener(this);
        applyTheme(false);
    }

    private void onNavigationClick(View v) {
        activity.onBackPressed();
    }

    /**
     * After a restore (savedInstanceState not null) no request is sent here; only the toolbar and
     * theme are set up.
     */
    private void loadInitialData(Bundle savedInstanceState) {
        setupToolbar();
        applyTheme(false);
        if(savedInstanceState == null) requestData(QuitData.Action.LOAD_TROLLS, "", "", "");
    }

    /**
     * The message is chosen by action. Any action other than the first three shows unlock_user.
     * The callback given to onPositive sends the request with param.
     */
    private void confirmAction(QuitData.Action action, final String param) {
        new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .title(R.string.attention)
                .content(action == QuitData.Action.CLEAR_TROLLS ? R.string.clear_troll_list :
                        action == QuitData.Action.REMOVE_TROLL ? R.string.remove_troll :
                                action == QuitData.Action.REMOVE_COMPLAIN ? R.string.remove_complain :
                                R.string.unlock_user)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive((materialDialog, dialogAction) -> onActionConfirmed(action, param, materialDialog, dialogAction))
                .show();
    }

    /**
     * Runs only for the positive button. The dialog arguments are not used, and param2 and param3
     * are sent empty.
     */
    private void onActionConfirmed(QuitData.Action action, String param, MaterialDialog materialDialog, DialogAction dialogAction) {
        requestData(action, param,"", "");
    }

    /**
     * The stored "new_complain_count" is reset to 0 before the activity is asked to clear the tab
     * badge.
     */
    private void clearNewComplainBadge(){
        App.prefsEditor.putInt("new_complain_count", 0).commit();
        activity.clearTabBadgeDelayed(7);
    }

    /**
     * The menu is anchored to the view that setupToolbar stored, so it needs a toolbar that has
     * already been built.
     */
    private void showModeMenu() {
        PopupMenu menu = new PopupMenu(activity, anchorView, Gravity.START);
        menu.inflate(R.menu.popup_menu_complains_mode);
        menu.setOnMenuItemClickListener(this::onModeMenuItem);
        menu.setOnDismissListener(ComplainsFragment::onModeMenuDismiss);
        menu.show();
    }

    /**
     * Returns true only for the two mode items, which marks the click as handled.
     */
    private boolean onModeMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_complains:
                setMode(MODE_COMPLAINS);
                return true;
            case R.id.item_ban_list:
                setMode(MODE_BAN_LIST);
                return true;
        }
        return false;
    }

    /**
     * The toolbar is rebuilt before the request, so the title and buttons switch at once while the
     * old rows stay until the reply replaces them.
     */
    private void setMode(int mode) {
        this.mode = mode;
        setupToolbar();
        requestData(mode == MODE_COMPLAINS ? QuitData.Action.LOAD_TROLLS : QuitData.Action.LOAD_BAN_LIST, "", "", "");
    }

    private static void onModeMenuDismiss(PopupMenu menu) { }

    private void showSortMenu(View v) {
        PopupMenu menu = new PopupMenu(activity, v, Gravity.END);
        menu.inflate(R.menu.popup_menu_complains_sort);
        menu.setOnMenuItemClickListener(this::onSortMenuItem);
        menu.setOnDismissListener(ComplainsFragment::onSortMenuDismiss);
        menu.show();
    }

    /**
     * The codes 0 to 3 are stored under "sort". requestData reads that key, with 0 as the default,
     * only for LOAD_TROLLS.
     */
    private boolean onSortMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_sort_by_time:
                saveSortOrder(0);
                return true;
            case R.id.item_sort_by_all_count:
                saveSortOrder(1);
                return true;
            case R.id.item_sort_by_new_count:
                saveSortOrder(2);
                return true;
            case R.id.item_sort_only_new:
                saveSortOrder(3);
                return true;
        }
        return false;
    }

    private static void onSortMenuDismiss(PopupMenu menu) { }

    /**
     * The reload picks up the new value because requestData reads the "sort" key from
     * App.preferences.
     */
    private void saveSortOrder(int sort){
        App.prefsEditor.putInt("sort", sort).commit();
        reloadData();
    }

    // For LOAD_COMPLAINS, param2 is the avatar url and param3 the title of the complaints dialog.
    void requestData(QuitData.Action action, String param1, String param2, final String param3) {
        // Without a username or a stored password, and also without a network, an error is shown
        // and nothing is sent.
        String password = App.preferences.getString("password", "");
        if(username.isEmpty() || password.isEmpty()) {
            activity.showError(24);
            return;
        }
        if(!AppUtils.isNetworkAvailable(activity)) {
            activity.showError(23);
            return;
        }
        // Every request carries username and password. Some actions add one more field: profile,
        // pid or sort.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("username", username)
                .addFormDataPart("password", password);
        String url = "";
        switch (action) {
            case LOAD_COMPLAINS:
                builder.addFormDataPart("profile", param1);
                url = "https://backend.example/notsmoke/community/complains/get_complains.php";
                break;
            case LOAD_TROLLS:
                builder.addFormDataPart("sort", String.valueOf(App.preferences.getInt("sort", 0)));
                url = "https://backend.example/notsmoke/community/complains/get_trolls.php";
                break;
            case LOAD_BAN_LIST:
                url = "https://backend.example/notsmoke/community/complains/get_ban_list.php";
                break;
            case REMOVE_TROLL:
                builder.addFormDataPart("profile", param1);
                url = "https://backend.example/notsmoke/community/complains/remove_troll.php";
                break;
            case REMOVE_COMPLAIN:
                builder.addFormDataPart("pid", param1);
                url = "https://backend.example/notsmoke/community/complains/remove_complain.php";
                break;
            case CLEAR_TROLLS:
                url = "https://backend.example/notsmoke/community/complains/clear_trolls.php";
                break;
            case UNLOCK_ACCOUNT:
                builder.addFormDataPart("profile", param1);
                url = "https://backend.example/notsmoke/community/account/unlock_account.php";
                break;
        }
        // The request is tagged with its action, so a second request of the same action cancels
        // one still pending. For example, two quick reloads cancel the first call, whose onFailure
        // then returns at isCanceled. The busy state is set before enqueueing and reset when a
        // reply or a failure arrives.
        Request request = new Request.Builder().url(url).tag(action).post(builder.build()).build();
        AppUtils.cancelCallsByTag(httpClient, action);
        onActionState(action, true);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A call cancelled by a newer one with the same action changes nothing.
                if (call.isCanceled()) return;
                onActionState(QuitData.Action.ACTION_DEFAULT, false);
                activity.showError(22);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The busy state is reset first, so it is also cleared when the reply turns out to
                // be an error.
                onActionState(QuitData.Action.ACTION_DEFAULT, false);
                if(response.isSuccessful()) {
                    String string = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        int success = jsonObject.getInt("success");
                        // Only success values 1, 2 and 3 go on. In the load branches only 2 reads
                        // "results"; any other value that gets through builds the empty-state
                        // placeholder.
                        if(success != 1 && success != 2 && success != 3){
                            // 13: the account is locked until "timeunlock"
                            if(success == 13){
                                // With blocked set, the scroll listener keeps swipe refresh
                                // disabled.
                                blocked = true;
                                replaceItemsOnUiThread(Collections.singletonList(createBlockedItem(jsonObject.getString("timeunlock"))));
                            } else activity.showError(success);
                            return;
                        }
                        JSONArray jsonArray;
                        int i;
                        switch (action) {
                            case LOAD_COMPLAINS:
                                // Complaints for one profile go into complains, not items. Slot 0
                                // of each list is always a header (ProgressItem with the
                                // count) or a single placeholder, so the removal loops start
                                // at index 1.
                                complains.clear();
                                if(success == 2){
                                    jsonArray = jsonObject.getJSONArray("results");
                                    complains.add(new ProgressItem(162, jsonArray.length()));
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        jsonObject = jsonArray.getJSONObject(j);
                                        complains.add(new Friend(activity, jsonObject.getInt("pid"), param1, jsonObject.getString("username"), jsonObject.getString("nickname"), jsonObject.getString("avatar"), jsonObject.getInt("gender"), jsonObject.getLong("last_visit"), jsonObject.getString("message"), jsonObject.getString("comment"), jsonObject.getLong("time")));
                                    }
                                } else complains.add(new ListItem(161));
                                // Picasso's get() loads the image synchronously, which this
                                // callback thread allows. If the load fails, the launcher icon is
                                // used instead.
                                Bitmap image;
                                try {
                                    image = Picasso.get().load(param2).placeholder(R.mipmap.ic_launcher).transform(new AvatarTransform()).get();
                                } catch (IOException ignore) {
                                    image = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                                }
                                // Returns before the main-list notification, because items did not
                                // change.
                                showImageDialogOnUi(image, param3);
                                return;
                            case LOAD_TROLLS:
                                // The rows are parsed into list here; items changes on the UI thread.
                                ArrayList<ListItem> list = new ArrayList<>();
                                if(success == 2) {
                                    jsonArray = jsonObject.getJSONArray("results");
                                    list.add(new ProgressItem(152, jsonArray.length()));
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        jsonObject = jsonArray.getJSONObject(j);
                                        list.add(new TrollItem(activity, jsonObject.getString("username"), jsonObject.getString("nickname"), jsonObject.getString("avatar"), jsonObject.getInt("gender"), jsonObject.getLong("last_visit"), jsonObject.getInt("all_complain_count"), jsonObject.getInt("new_complain_count")));
                                    }
                                } else list.add(new ListItem(151));
                                // The three posts run in order on the UI thread. The toolbar is
                                // therefore built from the new items, and the remove button's
                                // visibility follows the new count.
                                replaceItemsOnUiThread(list);
                                setupToolbarOnUi();
                                clearNewComplainBadgeOnUi();
                                break;
                            case LOAD_BAN_LIST:
                                ArrayList<ListItem> banned = new ArrayList<>();
                                if(success == 2){
                                    jsonArray = jsonObject.getJSONArray("results");
                                    banned.add(new ProgressItem(172, jsonArray.length()));
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        jsonObject = jsonArray.getJSONObject(j);
                                        banned.add(new BanListItem(activity, jsonObject.getString("username"), jsonObject.getString("nickname"), jsonObject.getString("avatar"), jsonObject.getInt("gender"), jsonObject.getLong("last_visit"), jsonObject.getString("time")));
                                    }
                                } else banned.add(new ListItem(171));
                                // Unlike LOAD_TROLLS, the ban list leaves the toolbar and the
                                // complaint badge alone.
                                replaceItemsOnUiThread(banned);
                                break;
                            // The list is reset to the troll placeholder alone, giving size 1, and
                            // the toolbar is rebuilt so the remove button is hidden.
                            case CLEAR_TROLLS:
                                items.clear();
                                items.add(new ListItem(151));
                                notifyAdapterChangedOnUiThread();
                                setupToolbarOnUi();
                                return;
                            // Rows are matched by userId against param1, and the header's count
                            // drops by one for each removal. For example, a header with 3 plus
                            // three rows becomes a header with 2 plus two rows. Removing the last
                            // row leaves only the header, so the list becomes the single
                            // placeholder.
                            case REMOVE_TROLL:
                                for (i = 1; i < items.size(); i++)
                                    if (items.get(i).userId.equals(param1)) {
                                        items.remove(i);
                                        if (items.size() == 1) {
                                            items.clear();
                                            items.add(new ListItem(151));
                                            setupToolbarOnUi();
                                        } else {
                                            ListItem item = items.get(0);
                                            if (item instanceof ProgressItem) ((ProgressItem) item).progress--;
                                        }
                                    }
                                break;
                            // param1 holds the complaint's pid as text and is parsed to compare it
                            // with each row's id.
                            case REMOVE_COMPLAIN:
                                for (i = 1; i < complains.size(); i++)
                                    if (complains.get(i).id == Integer.parseInt(param1)) {
                                        complains.remove(i);
                                        if (complains.size() == 1) {
                                            complains.clear();
                                            complains.add(new ListItem(161));
                                        } else {
                                            ListItem item = complains.get(0);
                                            if (item instanceof ProgressItem) ((ProgressItem) item).progress--;
                                        }
                                    }
                                // This refreshes only the dialog's adapter and returns before the
                                // main list is notified, because only complains changed.
                                refreshAdapterOnUi();
                                return;
                            // Works like REMOVE_TROLL but on the ban list, so an emptied list gets
                            // the ban-list placeholder, 171.
                            case UNLOCK_ACCOUNT:
                                for (i = 1; i < items.size(); i++)
                                    if (items.get(i).userId.equals(param1)) {
                                        items.remove(i);
                                        if (items.size() == 1) {
                                            items.clear();
                                            items.add(new ListItem(171));
                                            setupToolbarOnUi();
                                        } else {
                                            ListItem item = items.get(0);
                                            if (item instanceof ProgressItem) ((ProgressItem) item).progress--;
                                        }
                                    }
                                break;
                            // Any other action has nothing to update here.
                            default:
                                return;
                        }
                        // Reached only from the branches that break: the main list's adapter is
                        // refreshed on the UI thread.
                        notifyAdapterChangedOnUiThread();
                        return;
                    } catch (JSONException e) {
                        activity.showError(21);
                    }
                } else {
                    // For a non-2xx reply the body is closed without being read.
                    response.close();
                    activity.showError(20);
                }
            }
        });
    }

    /**
     * The dialog's recycler is bound to complains through its own adapter, complainsAdapter. The
     * bitmap becomes the dialog icon.
     */
    private void showImageDialog(Bitmap image, String name) {
        // The dialog is titled with param3 from the LOAD_COMPLAINS request.
        complainsDialog = new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .customView(R.layout.dialog_recyclerview, false)
                .title(name)
                .negativeText(R.string.close)
                .build();
        // Cancelling the dialog reloads the current mode's list.
        complainsDialog.setOnCancelListener(this::onImageDialogCancel);
        complainsDialog.setIcon(new BitmapDrawable(getResources(), image));
        View view = complainsDialog.findViewById(R.id.rcv);
        RecyclerView rcv = (RecyclerView) view;
        rcv.setLayoutManager(new LinearLayoutManager(activity));
        complainsAdapter = new FeedAdapter(activity, complains, avatarLoader, placeholderLoader, this, username, role);
        rcv.setAdapter(complainsAdapter);
        complainsDialog.show();
    }

    private void onImageDialogCancel(DialogInterface dialog) {
        reloadData();
    }

    /**
     * Sends LOAD_TROLLS in complaints mode and LOAD_BAN_LIST otherwise; the sort and the scroll
     * refresh also come through here.
     */
    public void reloadData() {
        requestData(mode == MODE_COMPLAINS ? QuitData.Action.LOAD_TROLLS : QuitData.Action.LOAD_BAN_LIST, "", "", "");
    }

    /**
     * If the dialog is closed, nothing is refreshed; the next LOAD_COMPLAINS clears and refills
     * complains anyway.
     */
    private void notifyComplainsAdapterChanged() {
        if(complainsDialog != null && complainsDialog.isShowing() && complainsAdapter != null) complainsAdapter.notifyDataSetChanged();
    }

    /**
     * These helpers are called from the OkHttp callback thread and post their work to the UI
     * thread with runOnUiThread.
     */
    private void clearNewComplainBadgeOnUi() {
        activity.runOnUiThread(this::clearNewComplainBadge);
    }

    private void setupToolbarOnUi() {
        activity.runOnUiThread(this::setupToolbar);
    }

    private void showImageDialogOnUi(Bitmap image, String name) {
        activity.runOnUiThread(() -> showImageDialog(image, name));
    }

    private void refreshAdapterOnUi() {
        activity.runOnUiThread(this::notifyComplainsAdapterChanged);
    }

    /** The reply's rows replace the list's on the UI thread, together with the notification. */
    private void replaceItemsOnUiThread(List<ListItem> rows) {
        // The rows are built off the UI thread and swapped into items only inside this runnable,
        // so the adapter sees the full change at once.
        activity.runOnUiThread(() -> {
            items.clear();
            items.addAll(rows);
            notifyAdapterChanged();
        });
    }
}
