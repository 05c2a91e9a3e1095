/*
 * Shows the signed-in user's blacklist and lets them remove one user or clear the whole list, all
 * through form POST requests to the community server. Every network action goes through
 * sendBlackListRequest, which picks the endpoint by action and rebuilds the shared items list from
 * the JSON reply before the adapter is notified. Row taps come in through onItemAction, and the
 * toolbar button comes in through onClick. Both destructive paths first pass through
 * showConfirmDialog, and only the positive button reaches onConfirmed. Pull-to-refresh and the
 * first view creation both issue LOAD_BLACK_LIST, which empties the list before it asks for new
 * data.
 */
package app.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.QuitData;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.IgnoredUserItem;
import app.model.Item;
import app.model.ListItem;
import app.model.ProgressItem;

import app.adapter2.FeedAdapter;

import app.util.AppUtils;

public class BlackListFragment extends BaseUserListFragment implements View.OnClickListener {
    /**
     * Runs only from the dialog's positive button, so a request is sent only after the user
     * confirms; the dialog arguments are ignored.
     */
    private void onConfirmed(QuitData.Action action, String value, MaterialDialog dialog, DialogAction dialogAction) {
        sendBlackListRequest(action, value);
    }

    /**
     * Replaces whatever the activity's app bar holds with the toolbar_notifs layout, which carries
     * the back arrow and the btn_remove clear button. Clicks on that button are routed to this
     * fragment's onClick.
     */
    private void setupToolbar() {
        this.activity.appBar.removeAllViews();
        this.activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
        View toolbarView = this.activity.getLayoutInflater().inflate(R.layout.toolbar_notifs, this.activity.appBar);
        this.toolbar = (Toolbar) toolbarView.findViewById(R.id.toolbar);
        this.activity.setSupportActionBar(this.toolbar);
        this.toolbar.setTitleTextColor(ContextCompat.getColor(this.activity, R.color.white));
        this.toolbar.setNavigationIcon(ContextCompat.getDrawable(this.activity, R.drawable.ic_arrow_back));
        this.toolbar.setNavigationOnClickListener(view -> onNavigateBack(view));
        ((TextView) toolbarView.findViewById(R.id.tv_title)).setText(getString(R.string.black_list));
        toolbarView.findViewById(R.id.btn_remove).setOnClickListener(this);
        applyTheme(false);
    }

    /**
     * Network replies can call this, so inflating and setting the support action bar are posted to
     * the UI thread.
     */
    private void setupToolbarOnUiThread() {
        this.activity.runOnUiThread(() -> setupToolbar());
    }

    private void onNavigateBack(View view) {
        this.activity.onBackPressed();
    }

    /**
     * Only the first value is used. For REMOVE it is the pid, which is later parsed as an int and
     * matched against item ids, so it must be a numeric string.
     */
    private void onItemAction(QuitData.Action action, String value, String value2, String value3) {
        switch (action) {
            case OPEN_PROFILE:
                openProfile(value);
                return;
            case REMOVE:
                showConfirmDialog(QuitData.Action.REMOVE_FROM_BLACK_LIST, value);
                return;
            case VIBRATE:
                this.activity.vibrate();
                return;
            case SNACKBAR:
                this.activity.showMessage(value);
                return;
            default:
                return;
        }
    }

    /**
     * The swipe direction is ignored, and any pull does a full reload.
     */
    private void onRefresh(SwipyRefreshLayoutDirection direction) {
        sendBlackListRequest(QuitData.Action.LOAD_BLACK_LIST, "");
    }

    /**
     * The item is stored under the "arguments" key, which is the key the sibling fragments read
     * back in onCreate.
     */
    public static BlackListFragment newInstance(Item item) {
        BlackListFragment blackListFragment = new BlackListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arguments", item);
        blackListFragment.setArguments(bundle);
        return blackListFragment;
    }

    @Override
    protected void updateViews() {
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initViews(view);
        setupToolbar(getString(R.string.black_list));
        applyTheme(false);
        // Loads only when the list is empty, so a view rebuilt while the items survive does not
        // fetch again or drop rows.
        if (this.items.size() == 0) {
            sendBlackListRequest(QuitData.Action.LOAD_BLACK_LIST, "");
        }
    }

    /**
     * Sends one form POST for LOAD_BLACK_LIST, CLEAR_BLACK_LIST or REMOVE_FROM_BLACK_LIST. The
     * reply mutates items and refreshes the adapter. The value is only used for removal, where it
     * is the pid to drop.
     */
    void sendBlackListRequest(final QuitData.Action action, final String value) {
        String url = "";
        final String password = App.preferences.getString("password", "");
        // Both the username and the stored password must be non-empty, or error 24 is shown. With
        // no network, error 23 is shown and nothing is sent.
        if (!this.username.isEmpty() && !password.isEmpty()) {
            if (AppUtils.isNetworkAvailable(this.activity)) {
                // Every action sends the same credentials and profile fields. Only removal adds a
                // pid part.
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("username", this.username).addFormDataPart("password", password).addFormDataPart("profile", this.username);
                switch (action) {
                    case LOAD_BLACK_LIST:
                        // A load clears the rows before the request goes out, so the list shows
                        // empty until the reply rebuilds it.
                        this.items.clear();
                        notifyAdapterChanged();
                        url = "https://community.example/notsmoke/community/account/get_black_list.php";
                        break;
                    case CLEAR_BLACK_LIST:
                        url = "https://community.example/notsmoke/community/account/clear_black_list.php";
                        break;
                    case REMOVE_FROM_BLACK_LIST:
                        builder.addFormDataPart("pid", value);
                        url = "https://community.example/notsmoke/community/account/remove_from_black_list.php";
                        break;
                    default:
                        break;
                }
                // The request is tagged with its action, and that same action is passed to
                // cancelCallsByTag before enqueueing, so an earlier call of the same kind is not
                // left to race the new one.
                Request request = new Request.Builder().url(url).tag(action).post(builder.build()).build();
                AppUtils.cancelCallsByTag(this.httpClient, action);
                // The busy state set here is reset to ACTION_DEFAULT first thing in both the
                // failure and the response callback.
                onActionState(action, true);
                this.httpClient.newCall(request).enqueue(AppUtils.onMainThread(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        BlackListFragment.this.onActionState(QuitData.Action.ACTION_DEFAULT, false);
                        BlackListFragment.this.activity.showError(22);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        BlackListFragment.this.onActionState(QuitData.Action.ACTION_DEFAULT, false);
                        if (response.isSuccessful()) {
                            String body = response.body().string();
                            try {
                                JSONObject json = new JSONObject(body);
                                int success = json.getInt("success");
                                // Codes 1, 2 and 3 count as success. Code 13 is handled below, and
                                // any other code is passed to showError as is.
                                if (success == 1 || success == 2 || success == 3) {
                                    switch (action) {
                                        case LOAD_BLACK_LIST:
                                            // Only code 2 carries a results array. For three users
                                            // the list becomes a ProgressItem(112, 3) header
                                            // followed by three IgnoredUserItem rows, four rows in
                                            // total. Codes 1 and 3 leave the single ListItem(111)
                                            // row instead.
                                            if (success != 2) {
                                                BlackListFragment.this.items.add(new ListItem(111));
                                            } else {
                                                JSONArray results = json.getJSONArray("results");
                                                int length = results.length();
                                                BlackListFragment.this.items.add(new ProgressItem(112, length));
                                                for (int i = 0; i < length; i++) {
                                                    JSONObject user = results.getJSONObject(i);
                                                    BlackListFragment.this.items.add(new IgnoredUserItem(110, user.getInt("pid"), user.getString("username"), user.getString("nickname"), user.getString("avatar"), user.getInt("gender"), user.getLong("last_visit")));
                                                }
                                                // The toolbar with the clear button is rebuilt only
                                                // after a load that returned results.
                                                BlackListFragment.this.setupToolbarOnUiThread();
                                            }
                                            break;
                                        case CLEAR_BLACK_LIST:
                                            // After clearing, the list again holds only the
                                            // ListItem(111) row, and the toolbar title is reset.
                                            BlackListFragment.this.items.clear();
                                            BlackListFragment.this.items.add(new ListItem(111));
                                            BlackListFragment.this.notifyAdapterChangedOnUiThread();
                                            BlackListFragment.this.showToolbarTitle(BlackListFragment.this.getString(R.string.black_list));
                                            return;
                                        case REMOVE_FROM_BLACK_LIST:
                                            // Removes the row whose id equals the pid. Example:
                                            // with a header and two users (three rows), removing
                                            // one leaves two rows and lowers the header's progress
                                            // from 2 to 1.
                                            for (int i = 0; i < BlackListFragment.this.items.size(); i++) {
                                                if (BlackListFragment.this.items.get(i).id == Integer.parseInt(value)) {
                                                    BlackListFragment.this.items.remove(i);
                                                    // A size of one means only the header is left, so
                                                    // the whole list is swapped for the ListItem(111)
                                                    // row, the same as after a clear.
                                                    if (BlackListFragment.this.items.size() == 1) {
                                                        BlackListFragment.this.items.clear();
                                                        BlackListFragment.this.items.add(new ListItem(111));
                                                        BlackListFragment.this.showToolbarTitle(BlackListFragment.this.getString(R.string.black_list));
                                                    } else {
                                                        ListItem listItem = BlackListFragment.this.items.get(0);
                                                        if (listItem instanceof ProgressItem) {
                                                            ((ProgressItem) listItem).progress--;
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        default:
                                            return;
                                    }
                                    BlackListFragment.this.notifyAdapterChangedOnUiThread();
                                    return;
                                }
                                // 13: the account is blocked until the time sent by the server
                                if (success == 13) {
                                    BlackListFragment.this.blocked = true;
                                    BlackListFragment.this.items.clear();
                                    // The rows are replaced by one blocked item built from the
                                    // server's timeunlock string, and blocked stays true on the
                                    // fragment.
                                    BlackListFragment.this.items.add(BlackListFragment.this.createBlockedItem(json.getString("timeunlock")));
                                    BlackListFragment.this.notifyAdapterChangedOnUiThread();
                                    return;
                                }
                                // Any code other than 1, 2, 3 or 13 is forwarded to showError
                                // unchanged.
                                BlackListFragment.this.activity.showError(success);
                            } catch (JSONException e) {
                                // A reply that is not valid JSON, or lacks an expected field,
                                // shows error 21. A non-2xx HTTP status shows error 20, and an I/O
                                // failure shows error 22.
                                BlackListFragment.this.activity.showError(21);
                            }
                        } else {
                            BlackListFragment.this.activity.showError(20);
                        }
                    }
                }));
                return;
            }
            this.activity.showError(23);
            return;
        }
        this.activity.showError(24);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        this.adapter = new FeedAdapter(this.activity, this.items, this.avatarLoader, this.placeholderLoader, (action, value, value2, value3) -> onItemAction(action, value, value2, value3), this.username, this.role);
        this.recycler.setAdapter(this.adapter);
        this.activity.setScrollFabListener(this);
        this.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh works only while row 0 is fully visible. The FAB shows when the
                // first fully visible row is above 5 and hides for rows 1 to 5. At 0, or at -1
                // when no row is fully visible, the FAB is left unchanged.
                int firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                BlackListFragment.this.swipeRefresh.setEnabled(firstVisible == 0);
                if (firstVisible > 0) {
                    if (firstVisible > 5) {
                        BlackListFragment.this.activity.showFab();
                    } else {
                        BlackListFragment.this.activity.hideFab();
                    }
                }
            }
        });
        // Refresh is only possible by pulling down from the top.
        this.swipeRefresh.setDirection(SwipyRefreshLayoutDirection.TOP);
        this.swipeRefresh.setOnRefreshListener(direction -> onRefresh(direction));
    }

    @Override
    public void onClick(View view) {
        // btn_remove clears the whole list after confirmation. fab_scroll smoothly scrolls back to
        // the first row.
        int id = view.getId();
        if (id == R.id.btn_remove) {
            showConfirmDialog(QuitData.Action.CLEAR_BLACK_LIST, "");
        } else if (id == R.id.fab_scroll) {
            this.recycler.smoothScrollToPosition(0);
        }
    }

    private void showConfirmDialog(final QuitData.Action action, final String value) {
        // CLEAR_BLACK_LIST gets the clear-list text, and any other action gets the delete text.
        // The dark theme and yes/no buttons are the same for both.
        new MaterialDialog.Builder(this.activity).theme(Theme.DARK).title(R.string.attention).content(action == QuitData.Action.CLEAR_BLACK_LIST ? R.string.clear_black_list : R.string.delete_from_black_list).positiveText(R.string.yes).negativeText(R.string.no).onPositive((dialog, dialogAction) -> onConfirmed(action, value, dialog, dialogAction)).show();
    }
}
