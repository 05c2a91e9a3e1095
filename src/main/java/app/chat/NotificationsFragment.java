/*
 * Shows the signed-in user's notification feed, loads it from a server page by page, and lets the
 * user reply to a message or clear every notification. Taps in FeedAdapter come back through
 * dispatchAction, which either navigates or calls sendRequest. sendRequest posts a multipart form
 * with the stored username and password, tags the call with its action and cancels any earlier
 * call with the same tag. Its callback rebuilds the shared items list and then tells the adapter.
 * After a load, index 0 of items is a ProgressItem holding the total count, followed by
 * NotificationItems and an optional trailing ScoreItem that marks more pages to fetch.
 */
package app.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.FeedAdapter;
import app.model.Item;
import app.model.ListItem;
import app.model.NotificationItem;
import app.model.ProgressItem;
import app.model.ScoreItem;
import app.util.AppUtils;
import app.util.QuitData;
import drarono.nekuru.R;
import drarono.nekuru.app.App;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.MaterialDialog;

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

public class NotificationsFragment extends BaseListFragment implements View.OnClickListener {

    /**
     * Holds the input of the most recently built answer dialog: showAnswerDialog replaces it each
     * time, and onAnswerSubmit reads it when Send is pressed.
     */
    private EditText messageInput;

    /**
     * Routes the badge reset through the activity's UI-thread queue, because it is called from
     * inside the network callback.
     */
    private void postClearNewNotifCount() {
        activity.runOnUiThread(this::clearNewNotifCount);
    }

    /**
     * The username and the replied-to message are captured in the positive-button lambda, so a
     * retry can rebuild the same dialog. With cancelable(false), only the Send and Cancel buttons
     * close it.
     */
    private void showAnswerDialog(final String username, final String replyMessage) {
        MaterialDialog dlgSend = new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .title(R.string.message_answer)
                .customView(R.layout.dialog_send_notif, false)
                .positiveText(R.string.send)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> onAnswerSubmit(username, replyMessage, dialog, which))
                .cancelable(false)
                .build();

        // These views exist only after build() has inflated dialog_send_notif, so they are looked
        // up here rather than before.
        TextView tvContent = (TextView) dlgSend.findViewById(R.id.tv_content);
        messageInput = (EditText) dlgSend.findViewById(R.id.et_input);

        tvContent.setText(getString(R.string.enter_message));
        messageInput.setHint(getString(R.string.message));

        dlgSend.show();
    }

    /**
     * Asks for confirmation before REMOVE_NOTIF, which wipes every notification on the server.
     */
    private void showClearDialog() {
        new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .title(R.string.attention)
                .content(R.string.clear_notif)
                .negativeText(R.string.no)
                .positiveText(R.string.yes)
                .onPositive((dialog, which) -> onClearConfirmed(dialog, which))
                .show();
    }

    private void setupToolbar() {
        // Does nothing while the fragment is not resumed, so a late network response cannot
        // replace another screen's toolbar. onResume calls this again once the fragment is
        // visible.
        if (!resumed) return;
        // Old views are removed first, because inflate() attaches to appBar and toolbars would
        // otherwise pile up.
        activity.appBar.removeAllViews();
        activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
        View view = activity.getLayoutInflater().inflate(R.layout.toolbar_notifs, activity.appBar);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        activity.setToolbar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(this::onBackClick);

        TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.notifications));

        // The remove button is handled in onClick, which opens the clear confirmation.
        view.findViewById(R.id.btn_remove).setOnClickListener(this);

        applyTheme(false);
    }

    private void postSetupToolbar() {
        activity.runOnUiThread(this::setupToolbar);
    }

    private void clearNewNotifCount() {
        // commit() writes the zeroed counter synchronously, before the tab badge is cleared.
        App.prefsEditor.putInt("new_notif_count", 0).commit();
        activity.clearTabBadgeDelayed(6);
    }

    /**
     * An empty message is not sent. The user is told to enter text and a new dialog with the same
     * target opens, so they can try again.
     */
    private void onAnswerSubmit(String username, String replyMessage, MaterialDialog dialog, DialogAction which) {
        String message = messageInput.getText().toString();
        if (message.isEmpty()) {
            activity.showMessage(getString(R.string.enter_text));
            showAnswerDialog(username, replyMessage);
        } else {
            sendRequest(QuitData.Action.MSG_ANSWER, username, replyMessage, message);
        }
    }

    private void onClearConfirmed(MaterialDialog dialog, DialogAction which) {
        // Empty strings are passed because the remove request carries only the credentials.
        sendRequest(QuitData.Action.REMOVE_NOTIF, "", "", "");
    }

    private void onBackClick(View v) {
        activity.onBackPressed();
    }

    /**
     * Action callback handed to FeedAdapter. param2 to param4 are positional, and each case reads
     * only what it needs. Actions without a case are ignored.
     */
    private void dispatchAction(QuitData.Action action, String param2, String param3, String param4) {
        switch (action) {
            case OPEN_PROFILE:
                openProfile(param2); break;
            case OPEN_LIKES_POST:
                openLikesFragmentNoStatus(param2, param3); break;
            case OPEN_COMMENTS_POST:
                openCommentsFragmentNoStatus(param2, param3); break;
            case OPEN_LIKES_AVATAR:
                openLikesFragment(param2, param3); break;
            case OPEN_COMMENTS_AVATAR:
                openCommentsFragment(param2, param3); break;
            case OPEN_CHAT:
                activity.selectChatTab(); break;
            case LOAD_NEXT_NOTIF:
                // For a next-page request, param2 from the adapter becomes the last_pid form
                // field.
                sendRequest(action, param2, "", ""); break;
            case MSG_ANSWER:
                showAnswerDialog(param2, param3); break;
            case SNACKBAR:
                activity.showMessage(param2); break;
            case VIBRATE:
                activity.vibrate(); break;
        }
    }

    /**
     * The direction is ignored because initViews allows only TOP, so every pull reloads the first
     * page.
     */
    private void onRefresh(SwipyRefreshLayoutDirection direction) {
        loadNotifications();
    }

    /**
     * Runs after the delay set in onViewCreated. The first page is requested only when there is no
     * saved state.
     */
    private void onFirstLoad(Bundle savedInstanceState) {
        setupToolbar(getString(R.string.notifications));
        applyTheme(false);
        if (savedInstanceState == null) {
            sendRequest(QuitData.Action.LOAD_NOTIF, "", "", "");
        }
    }

    /**
     * Index of the footer row. Callers only reach this after checking that the last item is a
     * ScoreItem.
     */
    private void notifyLastItemChanged() {
        adapter.notifyItemChanged(items.size() - 1);
    }

    public static NotificationsFragment newInstance(Item data) {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        args.putParcelable("arguments", data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Linear scan for a NotificationItem with this id. LOAD_NEXT_NOTIF uses it to drop a page
     * whose first pid is already listed, such as a repeated response.
     */
    private boolean containsPid(int pid) {
        for (ListItem item : items) {
            if (item instanceof NotificationItem) {
                if (((NotificationItem) item).id == pid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Changes a trailing ScoreItem's score from 0 to 1 and redraws that row. get(size-1) requires
     * a non-empty list.
     */
    private void finishLoadingMore() {
        ListItem item = items.get(items.size() - 1);
        if (item instanceof ScoreItem) {
            ((ScoreItem) item).score = 1;
            activity.runOnUiThread(this::notifyLastItemChanged);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is rebuilt on resume only when data is already loaded. On a first load, the
        // LOAD_NOTIF response posts setupToolbar instead.
        if (items.size() != 0) {
            setupToolbar();
        }
    }

    @Override
    protected void updateViews() {

    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initViews(v);

        // An empty list means nothing has been loaded yet, so the first load is scheduled: 600 ms
        // later when args.favorite is set, otherwise at once. If items survived view recreation,
        // only the title is restored.
        if (items.size() == 0) {
            handler.postDelayed(() -> onFirstLoad(savedInstanceState), args.favorite ? 600L : 0L);
        } else {
            setupToolbar(getString(R.string.notifications));
        }
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        // The adapter shares the same items list that the response callback edits, so every change
        // must be followed by an adapter notification.
        adapter = new FeedAdapter(activity, items, avatarLoader, placeholderLoader,
                this::dispatchAction, username, role);
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // The tab bar is enabled only when some row is off screen. For example, with 10
                // items and positions 0 to 9 all visible, it is disabled.
                activity.setTabBarEnabled(items.size() > 0 &&
                        (firstVisibleItemPosition != 0 || lastVisibleItemPosition != items.size() - 1));

                // Pull-to-refresh works only at the very top and never while the account is
                // blocked. Tab badges are refreshed on each scroll event at the top.
                if (!blocked && firstVisibleItemPosition == 0) {
                    activity.refreshTabBadges();
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
                // Past position 3 the scroll-to-top button shows, and at positions 1 to 3 it
                // hides. At position 0 its state is left unchanged.
                if (firstVisibleItemPosition > 0) {
                    if (firstVisibleItemPosition > 3) {
                        activity.showFab();
                    } else {
                        activity.hideFab();
                    }
                }
            }
        });

        swipeRefresh.setDirection(SwipyRefreshLayoutDirection.TOP);
        swipeRefresh.setOnRefreshListener(this::onRefresh);
    }

    /**
     * Credentials are checked before the network: missing ones give error code 24, and no
     * connection gives 23. In both cases nothing is sent.
     */
    void sendRequest(QuitData.Action action, String param2, String param3, String param4) {
        final String password = App.preferences.getString("password", "");
        if (username.isEmpty() || password.isEmpty()) {
            activity.showError(24);
            return;
        }
        if (!AppUtils.isNetworkAvailable(activity)) {
            activity.showError(23);
            return;
        }

        MultipartBody.Builder formBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", username)
                .addFormDataPart("password", password);

        // Only the four listed actions choose an endpoint. LOAD_NEXT_NOTIF and MSG_ANSWER add
        // their extra form fields here.
        String url = "";
        switch (action) {
            case LOAD_NOTIF:
                url = "https://server.example/notsmoke/community/notifications/get_notifications.php"; break;
            case LOAD_NEXT_NOTIF:
                formBuilder.addFormDataPart("last_pid", param2);
                url = "https://server.example/notsmoke/community/notifications/get_notifications_next.php";
                break;
            case REMOVE_NOTIF:
                url = "https://server.example/notsmoke/community/notifications/remove_notifications.php"; break;
            case MSG_ANSWER:
                formBuilder.addFormDataPart("profile", param2);
                formBuilder.addFormDataPart("replymessage", param3);
                formBuilder.addFormDataPart("message", param4);
                url = "https://server.example/notsmoke/community/account/send_message_answer.php";
                break;
        }
        final Request request = new Request.Builder()
                .url(url)
                .tag(action)
                .post(formBuilder.build())
                .build();
        // Cancelling by the action tag means, for example, that two quick pulls leave only the
        // newer LOAD_NOTIF running. onActionState marks the action busy until a callback resets it
        // to ACTION_DEFAULT.
        AppUtils.cancelCallsByTag(httpClient, action);
        onActionState(action, true);
        httpClient.newCall(request).enqueue(AppUtils.onMainThread(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onActionState(QuitData.Action.ACTION_DEFAULT, false);
                activity.showError(22);
                // A failed next-page load resets the footer via finishLoadingMore, so the list
                // does not stay in its loading state.
                if (action == QuitData.Action.LOAD_NEXT_NOTIF) {
                    finishLoadingMore();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                onActionState(QuitData.Action.ACTION_DEFAULT, false);
                if (response.isSuccessful()) {
                    String responseData = null;
                    try {
                        responseData = response.body().string();
                        JSONObject jsonResponse = new JSONObject(responseData);
                        int success = jsonResponse.getInt("success");
                        // Any code not handled below shows that code as an error.
                        switch (success) {

                            // 1..3: request accepted
                            case 1:
                            case 2:
                            case 3:
                                switch (action) {
                                    case LOAD_NOTIF:
                                        items.clear();
                                        // Only code 2 carries results. Other accepted codes leave
                                        // just the empty-state ListItem(6).
                                        if (success == 2) {
                                            int allCount = jsonResponse.getInt("all_count");
                                            // The total goes into the header at index 0, and
                                            // LOAD_NEXT_NOTIF later reads it back as progress.
                                            items.add(new ProgressItem(7, allCount));
                                            JSONArray results = jsonResponse.getJSONArray("results");
                                            for (int i = 0; i < results.length(); i++) {
                                                JSONObject entry = results.getJSONObject(i);
                                                items.add(new NotificationItem(activity,
                                                        entry.getInt("action"), entry.getInt("pid"),
                                                        entry.getString("username"), entry.getString("nickname"),
                                                        entry.getString("avatar"), entry.getInt("gender"),
                                                        entry.getLong("last_visit"), entry.getInt("role"),
                                                        entry.getString("folder"), entry.getString("document"),
                                                        entry.getString("replymessage"), entry.getString("replyimage"),
                                                        entry.getString("message"), entry.getLong("time")));
                                            }
                                            // The header is not counted. With all_count 45 and 20
                                            // results, size-1 is 20, which is less than 45, so a
                                            // ScoreItem(8, 0) footer is added.
                                            if (allCount != 0 && items.size() - 1 < allCount) {
                                                items.add(new ScoreItem(8, 0));
                                            }
                                            // The custom toolbar is set up only when there are
                                            // results; an empty feed keeps the title set in
                                            // onFirstLoad.
                                            postSetupToolbar();
                                        } else {
                                            items.add(new ListItem(6));
                                        }
                                        // The unread counter is cleared for every accepted
                                        // first-page response, including an empty one.
                                        postClearNewNotifCount();
                                        break;
                                    case LOAD_NEXT_NOTIF:
                                        if (success == 2) {
                                            JSONArray results = jsonResponse.getJSONArray("results");
                                            // An empty results array makes getJSONObject(0) throw,
                                            // and the catch then resets the footer. A page that is
                                            // already listed is skipped without changing the list.
                                            if (!containsPid(results.getJSONObject(0).getInt("pid"))) {
                                                // The old footer is removed before appending, so the
                                                // footer always stays the last row.
                                                if (items.get(items.size() - 1) instanceof ScoreItem) {
                                                    items.remove(items.size() - 1);
                                                }
                                                for (int i = 0; i < results.length(); i++) {
                                                    JSONObject entry = results.getJSONObject(i);
                                                    items.add(new NotificationItem(activity,
                                                            entry.getInt("action"), entry.getInt("pid"),
                                                            entry.getString("username"), entry.getString("nickname"),
                                                            entry.getString("avatar"), entry.getInt("gender"),
                                                            entry.getLong("last_visit"), entry.getInt("role"),
                                                            entry.getString("folder"), entry.getString("document"),
                                                            entry.getString("replymessage"), entry.getString("replyimage"),
                                                            entry.getString("message"), entry.getLong("time")));
                                                }
                                                // The cast relies on index 0 being the ProgressItem
                                                // written by LOAD_NOTIF.
                                                if (items.size() - 1 < ((ProgressItem) items.get(0)).progress) {
                                                    items.add(new ScoreItem(8, 0));
                                                }
                                                // This break is the only route from LOAD_NEXT_NOTIF
                                                // to the shared adapter notification below.
                                                break;
                                            }
                                        }
                                        // Reached for a code other than 2 or for a duplicate page.
                                        // The list and its footer stay as they were.
                                        return;
                                    case REMOVE_NOTIF:
                                        // The list becomes the single empty-state row, matching a
                                        // first load with no results.
                                        items.clear();
                                        items.add(new ListItem(6));
                                        notifyAdapterChangedOnUiThread();
                                        activity.runOnUiThread(() -> {
                                            adapter.notifyDataSetChanged();
                                            showToolbarTitle(getString(R.string.notifications));
                                            activity.hideFab();
                                        });
                                        return;
                                    case MSG_ANSWER:
                                        activity.showMessageOnUi(getString(R.string.answer_sended));
                                        return;
                                    default:
                                        return;
                                }
                                // Reached only after LOAD_NOTIF, or after LOAD_NEXT_NOTIF has
                                // appended a page.
                                notifyAdapterChangedOnUiThread();
                                return;

                            // 13: account is blocked until "timeunlock"
                            case 13:
                                // blocked stops the scroll listener from enabling pull-to-refresh.
                                // The list shows only the blocked row built from timeunlock.
                                blocked = true;
                                items.clear();
                                items.add(createBlockedItem(jsonResponse.getString("timeunlock")));
                                notifyAdapterChangedOnUiThread();
                                return;

                            default:
                                activity.showError(success);
                                // For a next-page request, the footer is reset for every code
                                // except 5, 6, 11 and 12, which leave it as it is.
                                if (action == QuitData.Action.LOAD_NEXT_NOTIF &&
                                        success != 5 && success != 6 && success != 11 && success != 12) {
                                    finishLoadingMore();
                                }
                                return;
                        }
                    } catch (JSONException je) {
                        // A parse error ends most actions here. Only LOAD_NEXT_NOTIF falls through
                        // to reset its footer.
                        activity.showError(21);
                        if (action != QuitData.Action.LOAD_NEXT_NOTIF) {
                            return;
                        }
                    }
                } else {
                    activity.showError(20);
                    if (action != QuitData.Action.LOAD_NEXT_NOTIF) {
                        return;
                    }
                }
                // Reached only by LOAD_NEXT_NOTIF, after an HTTP failure status or a JSON error.
                finishLoadingMore();
            }
        }));
    }

    /**
     * Public reload of the first page, also used by pull-to-refresh.
     */
    public void loadNotifications() {
        sendRequest(QuitData.Action.LOAD_NOTIF, "", "", "");
    }

    @Override
    public void onClick(View v) {
        // btn_remove opens the clear confirmation, and fab_scroll scrolls smoothly back to the
        // first row.
        int id = v.getId();
        if (id == R.id.btn_remove) {
            showClearDialog();
        } else if (id == R.id.fab_scroll) {
            recycler.smoothScrollToPosition(0);
        }
    }
}
