/*
 * Shows one community member's profile: a collapsing header with avatar, name, status, subscribe
 * controls and a live quit counter, above a feed of that member's wall posts. Every server call
 * goes through sendRequest. It posts a multipart form tagged with its action, and its callback
 * either rebuilds the shared items list or updates the header. Taps on feed rows arrive through
 * dispatchAction, and popup-menu choices go through showActionDialog and confirmActionDialog; both
 * paths end in sendRequest. bindHeader reinflates the header after each profile load, and an app
 * bar offset listener animates it while it collapses. A one-second timer, started in onResume and
 * stopped in onPause, keeps the counter current.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.adapter2.FeedAdapter;
import app.device.DeviceIdHelper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.MaterialDialog;
import app.transform.AvatarTransform;
import app.model.Attachment;
import app.model.Caption;
import app.model.Comment;
import app.model.GalleryItem;
import app.model.HeaderItem;
import app.model.Item;
import app.model.ListItem;
import app.model.Member;
import app.model.ScoreItem;
import app.model.SmokingStats;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import app.text.TextStyler;
import androidx.core.util.Pair;
import app.util.AppUtils;
import app.util.QuitData;

import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.PremiumActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several preference writes below use commit() rather than apply(), so the lint check that flags
 * commit() is silenced for the whole class.
 */
@SuppressLint("ApplySharedPref")
public abstract class ProfileFragment extends BaseUserListFragment implements View.OnClickListener {

    /**
     * profileTitle is shown in the toolbar before any data arrives and again when the server
     * reports a blocked account; profileLogin is sent as the "profile" form field and becomes the
     * owner login of every post in the first page.
     */
    protected String profileTitle, profileLogin;

    private CollapsingToolbarLayout collapsingLayout;
    private FrameLayout parallaxFrame;
    private ImageView avatarView;
    private ImageView achievImage;
    private FrameLayout counterFrame;
    private TextView counterTopView;
    private TextView counterBottomView;
    private TextView titleView;
    private TextView titleInvView;
    private TextView lastVisitView;
    private FrameLayout statusFrame;
    private TextView statusView;
    private TextView subscribeButton;
    private LinearLayout subscribersLayout;
    private TextView subscribersCountView;

    /**
     * Stays null until the first LOAD_PROFILE response or a restore from saved state; most header
     * and click code dereferences it directly, so those paths only make sense after a load.
     */
    private Member profile;
    /**
     * Non-null only between startRefreshTimer and stopRefreshTimer; the null check in
     * startRefreshTimer keeps a repeated onResume from starting a second timer.
     */
    private Timer refreshTimer;
    /**
     * Set by the SHOW_PROFILE row action and never cleared in this class; together with a viewer
     * role of 1 or 2 it lets the profile page open even when the member's ban field is not
     * "not_ban".
     */
    private boolean reloadRequested = false;

    /**
     * Used only to delay re-adding the offset listener after a header rebind; onPause drops
     * anything still pending on it.
     */
    private Handler offsetHandler = new Handler();
    /**
     * Refers to the input of the most recently built action dialog, so opening a new dialog
     * replaces it; confirmActionDialog and fillTimeFromTag read whatever dialog is current.
     */
    private EditText inputField;
    /**
     * Collapse fraction from onHeaderOffsetChanged: 0 when fully expanded, 1 when fully collapsed;
     * bindHeader reads it to restore the expanded or collapsed state after reinflating.
     */
    private float headerOffset = 0f;
    /**
     * Package-private so subclasses in this package can set it; it switches preference caching,
     * menu choice, wall access and subscribe controls.
     */
    boolean isOwnProfile;

    /**
     * Kept after onPause removes it from the app bar, so attachOffsetListener can add the same
     * instance back in onResume.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters: views, adapter and refresh listener must exist before any load fills items or
     * rebinds the header.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupAdapter();
        setupRefresh();
        if (savedInstanceState == null) {
            if (profile == null) {
                // A fresh screen with no profile loads from the network, waiting 600 ms when
                // args.favorite is set and posting with no delay otherwise.
                handler.postDelayed(this::loadOwnProfile, args.favorite ? 600 : 0);
            } else {
                // A profile already present in the field (the fragment instance kept its state) is
                // redrawn without a new request.
                bindHeader();
                applyTheme(false);
            }
        } else {
            // These keys must match onSaveInstanceState; restoring args as well as profile keeps
            // the favorite flag and other arguments across recreation.
            profile = savedInstanceState.getParcelable("profile");
            args = savedInstanceState.getParcelable("args");
            bindHeader();
            // Puts the action state back to default so no request is shown as still running after
            // a restore.
            onActionState(QuitData.Action.ACTION_DEFAULT, false);
        }
    }

    @Override
    protected void updateViews() {
    }

    /**
     * Before bindHeader has created a collapsing layout, the toolbar gets the solid background
     * color. Afterwards the toolbar is made transparent and the collapsing layout carries the
     * color instead, with the accent color for the expanded state.
     */
    @Override
    public void applyTheme(boolean notifyChanged) {
        loadColors();
        if (collapsingLayout == null) {
            if (toolbar != null)
                toolbar.setBackgroundColor(backgroundColor);
        } else {
            if (toolbar != null)
                toolbar.setBackgroundColor(0x00000000);
            setToolbarBackground(false);
        }
    }

    /**
     * Pull-to-refresh works only from the top and always reloads the whole profile; it is disabled
     * in onHeaderOffsetChanged unless the header is fully expanded.
     */
    private void setupRefresh() {
        swipeRefresh.setDirection(SwipyRefreshLayoutDirection.TOP);
        swipeRefresh.setOnRefreshListener(this::onRefresh);
    }

    private void onNavigationClick(View view) {
        activity.onBackPressed();
    }

    private void onRefresh(SwipyRefreshLayoutDirection direction) {
        loadProfile();
    }

    /**
     * Keeps the current post filter across reloads. With a header and at least one more row, and
     * the header's isAllPosts false, the request asks for "only_user"; every other case asks for
     * "all". For example, header plus 3 posts with the filter off sends "only_user", while a list
     * with only the empty-wall row sends "all".
     */
    public void loadProfile() {
        String visP = "all";
        if (items.size() > 1) {
            ListItem item = items.get(0);
            if (item instanceof HeaderItem) {
                HeaderItem visibleItem = (HeaderItem) item;
                if (!visibleItem.isAllPosts())
                    visP = "only_user";
            }
        }
        sendRequest(QuitData.Action.LOAD_PROFILE, visP, "", "");
    }

    /**
     * First-load path: sets the toolbar title and colors before the request, so the screen has a
     * toolbar while the profile is still loading.
     */
    private void loadOwnProfile() {
        setupToolbar(profileTitle);
        applyTheme(false);
        sendRequest(QuitData.Action.LOAD_PROFILE, "all", "", "");
    }

    /**
     * The three string parameters change meaning with the action. visPosts is the post filter for
     * LOAD_PROFILE, the last post id for LOAD_NEXT_POSTS, the folder for SET_LIKE, the post id for
     * REMOVE_POST, the typed password for DELETE_ACCOUNT, the hours for BLOCK_ACCOUNT, the message
     * for SEND_MSG and complaints, and the profile for SEND_COMPLAIN_POST. pid and comment carry
     * the remaining values.
     */
    void sendRequest(QuitData.Action action, String visPosts, String pid, String comment) {
        // With no stored username or password nothing is sent and error 24 is shown; without
        // network, error 23 is shown instead.
        String pass = App.preferences.getString("password", "");
        if (username.isEmpty() || pass.isEmpty()) {
            activity.showError(24);
        } else if (AppUtils.isNetworkAvailable(activity)) {
            // Default form for most actions: the viewer's credentials plus the login of the
            // profile being viewed.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("username", username)
                    .addFormDataPart("password", pass)
                    .addFormDataPart("profile", profileLogin);
            String url = "";
            switch (action) {
                case LOAD_PROFILE:
                    builder.addFormDataPart("posts_vis", visPosts);
                    // The list is emptied and redrawn before the request goes out, so the old feed
                    // disappears at once and the response appends into an empty list.
                    items.clear();
                    notifyAdapterChanged();
                    url = "https://community.example/notsmoke/community/user/get_profile.php";
                    break;

                case LOAD_NEXT_POSTS:
                    // Paging passes the last loaded post id in visPosts.
                    builder.addFormDataPart("last_pid", visPosts);
                    url = "https://community.example/notsmoke/community/user/get_next_posts.php";
                    break;

                case SET_LIKE:
                    // Likes use a separate form without the profile field, sending folder and
                    // document ids, the UI language string and a fixed action value of 10.
                    builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("username", username)
                            .addFormDataPart("password", pass)
                            .addFormDataPart("folder", visPosts)
                            .addFormDataPart("document", pid)
                            .addFormDataPart("lang", getString(drarono.nekuru.R.string.lang))
                            .addFormDataPart("action", String.valueOf(10));
                    url = "https://community.example/notsmoke/community/likes/set_like.php";
                    break;

                case REMOVE_POST:
                    // The server gets the post id from visPosts, while pid holds that post's
                    // position in items, which removePostAt uses on success.
                    builder.addFormDataPart("pid", visPosts);
                    url = "https://community.example/notsmoke/community/user/remove_post.php";
                    break;

                case REMOVE_STATUS:
                    url = "https://community.example/notsmoke/community/account/remove_status.php";
                    break;

                case REMOVE_AVATAR:
                    url = "https://community.example/notsmoke/community/account/remove_avatar.php";
                    break;

                case EXIT_PROFILE:
                    // Logging out also sends the device id from DeviceIdHelper.
                    builder.addFormDataPart("deviceid", DeviceIdHelper.getDeviceId());
                    url = "https://community.example/notsmoke/community/account/exit_account.php";
                    break;

                case DELETE_ACCOUNT:
                    // Account deletion sends the password typed into the dialog in place of the
                    // stored one, plus the loaded profile's login, so profile must not be null
                    // here.
                    builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("username", username)
                            .addFormDataPart("password", visPosts)
                            .addFormDataPart("profile", profile.login);
                    url = "https://community.example/notsmoke/community/account/delete_account.php";
                    break;

                case ADD_TO_BLACK_LIST:
                    url = "https://community.example/notsmoke/community/account/add_to_black_list.php";
                    break;

                case BLOCK_ACCOUNT:
                    // The typed or preset hour count goes to the server unchanged.
                    builder.addFormDataPart("hours", visPosts);
                    url = "https://community.example/notsmoke/community/account/block_account.php";
                    break;

                case UNLOCK_ACCOUNT:
                    url = "https://community.example/notsmoke/community/account/unlock_account.php";
                    break;

                case SEND_PREVENT:
                    url = "https://community.example/notsmoke/community/account/send_prevent.php";
                    break;

                case RECOVERY_PASSWORD:
                    url = "https://community.example/notsmoke/community/account/recovery_password.php";
                    break;

                case SUBSCRIBE:
                    url = "https://community.example/notsmoke/community/subscribers/subscribe.php";
                    break;

                case SEND_MSG:
                    builder.addFormDataPart("message", visPosts);
                    url = "https://community.example/notsmoke/community/account/send_message.php";
                    break;

                case SEND_COMPLAIN_USER:
                    // For a user complaint, confirmActionDialog puts a fixed complaint title in
                    // visPosts and the typed text in pid.
                    builder.addFormDataPart("message", visPosts);
                    builder.addFormDataPart("comment", pid);
                    url = "https://community.example/notsmoke/community/account/send_complain.php";
                    break;

                case SEND_COMPLAIN_POST:
                    // A post complaint carries the target profile, message and typed comment from
                    // the caller, not profileLogin.
                    builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("username", username)
                            .addFormDataPart("password", pass)
                            .addFormDataPart("profile", visPosts)
                            .addFormDataPart("message", pid)
                            .addFormDataPart("comment", comment);
                    url = "https://community.example/notsmoke/community/account/send_complain.php";
                    break;
            }
            // The action is used as the request tag so calls of the same kind can be found and
            // cancelled.
            Request.Builder rb = new Request.Builder().url(url).tag(action);
            rb.post(builder.build());
            Request request = rb.build();
            // Any in-flight call with the same action tag is cancelled first. For example, a
            // second pull-to-refresh replaces the first load instead of letting two responses both
            // append to items.
            AppUtils.cancelCallsByTag(httpClient, action);
            // Marks the action as running; both callbacks reset the state to default before they
            // do anything else.
            onActionState(action, true);
            httpClient.newCall(request).enqueue(AppUtils.onMainThread(new Callback() {

                @Override
                public void onFailure(Call call, IOException ex) {
                    // On a transport failure the error is shown, and for paging the trailing
                    // footer is finished so it does not stay in its loading state.
                    ex.printStackTrace();
                    onActionState(QuitData.Action.ACTION_DEFAULT, false);
                    activity.showError(22);
                    if (action == QuitData.Action.LOAD_NEXT_POSTS) finishLoadingMore();
                }

                @Override
                public void onResponse(Call call, Response serverResponse) throws IOException {
                    onActionState(QuitData.Action.ACTION_DEFAULT, false);
                    // A non-2xx HTTP status shows error 20; a body that is not the expected JSON
                    // shows error 21.
                    if (serverResponse.isSuccessful()) {
                        String response_str = serverResponse.body().string();
                        try {
                            JSONObject serverJSON = new JSONObject(response_str);
                            int serverResult = serverJSON.getInt("success");

                            // Results 1, 2 and 3 all count as success. What separates them is read
                            // per action below: paging only appends on 2, subscribe uses 2 and 3
                            // for the new state, and recovery only shows credentials on 1.
                            if (serverResult == 1 || serverResult == 2 || serverResult == 3) {
                                switch (action) {
                                    case LOAD_PROFILE:
                                        int totalPostCount = serverJSON.getInt("all_count");
                                        // Every profile field is read with a strict getter, so a
                                        // missing key throws JSONException, shows error 21 and
                                        // leaves the list as cleared above.
                                        profile = new Member(profileLogin,
                                                serverJSON.getString("nickname"),
                                                serverJSON.getString("status"),
                                                serverJSON.getString("avatar"),
                                                serverJSON.getInt("gender"),
                                                serverJSON.getString("time_last_smoke"),
                                                serverJSON.getLong("last_visit"),
                                                serverJSON.getString("diff_time"),
                                                serverJSON.getInt("subscribers_count"),
                                                serverJSON.getInt("subscribe_status"),
                                                serverJSON.getInt("profile_visible"),
                                                serverJSON.getInt("wall_access"),
                                                serverJSON.getString("ban"),
                                                serverJSON.getInt("ignor"),
                                                serverJSON.getInt("ignorme"),
                                                serverJSON.getInt("premium"),
                                                serverJSON.getInt("role"));
                                        // The page opens when the ban field is "not_ban", or when
                                        // the viewer's role is 1 or 2 and SHOW_PROFILE asked for
                                        // the reload; otherwise only a caption with the ban text
                                        // is shown.
                                        if (((role == 2 || role == 1) && reloadRequested)
                                                | profile.ban.equals("not_ban")) {
                                            // For the viewer's own profile, role, gender and
                                            // avatar file are cached in preferences and the
                                            // new-post badge is reset.
                                            if (isOwnProfile) {
                                                App.prefsEditor.putInt("role", profile.role);
                                                App.prefsEditor.putInt("gender", profile.gender);
                                                App.prefsEditor.putString("avatar", profile.avatarFile);
                                                App.prefsEditor.commit();
                                                resetNewPostCountOnUi();
                                            }

                                            // At most one notice replaces the feed, checked in
                                            // this order: the profile is closed to a role 0
                                            // viewer, the viewer ignores this member, or the
                                            // member ignores the viewer. These notice branches
                                            // fall through to the plain adapter refresh below
                                            // without rebinding the header.
                                            if (role == 0 && !isOwnProfile && profile.profileVisible == 1)
                                                items.add(new Attachment(
                                                        getString(drarono.nekuru.R.string.attention) + "!",
                                                        getString(drarono.nekuru.R.string.profile_closed_by_privacy),
                                                        drarono.nekuru.R.drawable.logo,
                                                        QuitData.Action.ACTION_DEFAULT));
                                            else if (!isOwnProfile && profile.isIgnored())
                                                items.add(new Attachment(
                                                        getString(drarono.nekuru.R.string.attention) + "!",
                                                        getString(drarono.nekuru.R.string.remove_user_from_blacklist),
                                                        drarono.nekuru.R.drawable.logo,
                                                        QuitData.Action.ACTION_DEFAULT));
                                            else if (!isOwnProfile && profile.isIgnoringMe())
                                                items.add(new Attachment(
                                                        getString(drarono.nekuru.R.string.attention) + "!",
                                                        getString(drarono.nekuru.R.string.added_you_to_blacklist),
                                                        drarono.nekuru.R.drawable.logo,
                                                        QuitData.Action.ACTION_DEFAULT));
                                            else if (totalPostCount == 0) {
                                                // Type 21 is the empty-wall row. The early return
                                                // skips the notify below, because
                                                // refreshHeaderIfNeeded already rebinds the header
                                                // and notifies the adapter.
                                                items.add(new ListItem(21));
                                                refreshHeaderIfNeeded(true);
                                                return;
                                            } else {
                                                // Defaults to true, and the catch covers a null
                                                // visPosts, whose equals call would throw.
                                                boolean allPosts = true;
                                                try {
                                                    allPosts = visPosts.equals("all");
                                                } catch (Exception ignored) {
                                                }

                                                // The header row stores the server's total post
                                                // count. Paging later compares against it, and
                                                // removePostAt decrements it.
                                                items.add(new HeaderItem(22, totalPostCount, allPosts));
                                                JSONArray results = serverJSON.getJSONArray("results");

                                                for (int i = 0; i < results.length(); i++) {
                                                    JSONObject postJSON = results.getJSONObject(i);
                                                    items.add(new Comment(
                                                            activity,
                                                            20,
                                                            postJSON.getInt("pid"),
                                                            postJSON.getString("post"),
                                                            postJSON.getString("image"),
                                                            postJSON.getLong("time"),
                                                            profileLogin,
                                                            postJSON.getString("username"),
                                                            postJSON.getString("nickname"),
                                                            postJSON.getString("avatar"),
                                                            postJSON.getInt("gender"),
                                                            postJSON.getLong("last_visit"),
                                                            postJSON.getInt("like_count"),
                                                            postJSON.getInt("like_check"),
                                                            postJSON.getInt("comment_count"),
                                                            postJSON.getInt("comment_check")));
                                                }

                                                // The size minus the header row is the number of
                                                // loaded posts; a type 23 footer is added only when
                                                // more remain. For example, a total of 45 with 20
                                                // posts loaded gives 20 < 45, so the footer is
                                                // added.
                                                if (items.size() - 1 < totalPostCount)
                                                    items.add(new ScoreItem(23, 0));

                                                refreshHeaderIfNeeded(true);
                                                return;
                                            }
                                        } else {
                                            // The blocked flag and ban caption are the whole page
                                            // for this case.
                                            blocked = true;
                                            items.add(new Caption(serverJSON.getString("ban")));
                                        }
                                        notifyAdapterChangedOnUiThread();
                                        return;

                                    case SET_LIKE:
                                        break;

                                    case LOAD_NEXT_POSTS:
                                        // Only result 2 carries a page of posts; other success
                                        // codes leave the list untouched.
                                        if (serverResult == 2) {
                                            JSONArray results = serverJSON.getJSONArray("results");
                                            JSONObject firstPostJSON = results.getJSONObject(0);
                                            // When the first post of the page is already in the
                                            // list, the whole page is dropped, so a repeated
                                            // next-page request does not duplicate posts.
                                            if (containsPost(firstPostJSON.getInt("pid")))
                                                return;
                                            // The footer is taken off before appending, so new
                                            // posts go after the old ones and the size check below
                                            // counts only header and posts.
                                            if (items.get(items.size() - 1) instanceof ScoreItem)
                                                items.remove(items.size() - 1);
                                            for (int i = 0; i < results.length(); i++) {
                                                JSONObject postJSON = results.getJSONObject(i);
                                                items.add(new Comment(
                                                        activity,
                                                        20,
                                                        postJSON.getInt("pid"),
                                                        postJSON.getString("post"),
                                                        postJSON.getString("image"),
                                                        postJSON.getLong("time"),
                                                        profile.login,
                                                        postJSON.getString("username"),
                                                        postJSON.getString("nickname"),
                                                        postJSON.getString("avatar"),
                                                        postJSON.getInt("gender"),
                                                        postJSON.getLong("last_visit"),
                                                        postJSON.getInt("like_count"),
                                                        postJSON.getInt("like_check"),
                                                        postJSON.getInt("comment_count"),
                                                        postJSON.getInt("comment_check")));
                                            }
                                            // Assumes the first row is the header holding the
                                            // total. For example, a total of 45 with 40 posts
                                            // loaded gives 40 < 45, so the footer returns.
                                            if (items.size() - 1 < ((HeaderItem) items.get(0)).progress)
                                                items.add(new ScoreItem(23, 0));
                                            // false skips the header rebind: only the feed
                                            // changed.
                                            refreshHeaderIfNeeded(false);
                                        }
                                        break;

                                    case ADD_TO_BLACK_LIST:
                                        showAddedToBlackList();
                                        return;
                                    case BLOCK_ACCOUNT:
                                    case UNLOCK_ACCOUNT:
                                        // Blocking or unblocking reloads the profile so the new
                                        // ban state is applied.
                                        loadProfileOnUi();
                                        return;
                                    case EXIT_PROFILE:
                                        // Logging out clears local user data and leaves the
                                        // screen.
                                        goBackOnUi();
                                        return;
                                    case RECOVERY_PASSWORD:
                                        // Only result 1 includes the recovered email and password.
                                        if (serverResult == 1)
                                            showRecoveredCredentials(serverJSON.getString("email"), serverJSON.getString("password"));
                                        return;
                                    case SUBSCRIBE:
                                        // 2 means now subscribed and 3 means now unsubscribed;
                                        // each response carries the new subscriber count.
                                        if (serverResult == 2)
                                            updateSubscriptionOnUi(true, serverJSON.getInt("all_count"));
                                        else if (serverResult == 3)
                                            updateSubscriptionOnUi(false, serverJSON.getInt("all_count"));
                                        return;
                                    case SEND_MSG:
                                        activity.showMessage(getString(drarono.nekuru.R.string.message_sended));
                                        return;
                                    case REMOVE_POST:
                                        // pid holds the row position chosen when the removal was
                                        // requested, so the list must not have shifted since then.
                                        removePostAt(Integer.parseInt(pid));
                                        return;
                                    case REMOVE_STATUS:
                                        updateStatus("");
                                        return;
                                    case REMOVE_AVATAR:
                                        refreshProfileOnUi();
                                        return;
                                    case SEND_PREVENT:
                                        activity.showMessage(getString(drarono.nekuru.R.string.prevent_sended));
                                        return;
                                    case SEND_COMPLAIN_USER:
                                    case SEND_COMPLAIN_POST:
                                        activity.showMessage(getString(drarono.nekuru.R.string.complain_sended));
                                        return;
                                    case DELETE_ACCOUNT:
                                        // After account deletion, own profile clears local data
                                        // before going back; another member's profile just goes
                                        // back.
                                        handleBackOnUi();
                                }
                            } else if (serverResult == 13) {
                                // Result 13 replaces the whole list with one blocked row built
                                // from the unlock time, and sets the toolbar title because no
                                // header is bound.
                                blocked = true;
                                items.clear();
                                items.add(createBlockedItem(serverJSON.getString("timeunlock")));
                                notifyAdapterChangedOnUiThread();
                                showToolbarTitle(profileTitle);
                            } else {
                                // Other codes go to showError; for paging, the footer is finished
                                // except for codes 5, 6, 11 and 12, which leave it unchanged.
                                activity.showError(serverResult);
                                if (action == QuitData.Action.LOAD_NEXT_POSTS && serverResult != 5 && serverResult != 6 && serverResult != 11 && serverResult != 12)
                                    finishLoadingMore();
                            }
                        } catch (JSONException ex) {
                            activity.showError(21);
                            if (action == QuitData.Action.LOAD_NEXT_POSTS) finishLoadingMore();
                        }
                    } else {
                        activity.showError(20);
                        if (action == QuitData.Action.LOAD_NEXT_POSTS) finishLoadingMore();
                    }
                }
            }));
        } else
            activity.showError(23);
    }

    /**
     * Receives row events from FeedAdapter. Paging and likes go straight to the network,
     * destructive actions get a confirmation first, and navigation actions open other screens; any
     * action not listed is ignored.
     */
    private void dispatchAction(QuitData.Action action, String visPosts, String pid, String comment) {
        switch (action) {
            case LOAD_NEXT_POSTS:
            case SET_LIKE:
                sendRequest(action, visPosts, pid, "");
                break;
            case SEND_COMPLAIN_POST:
            case UNLOCK_ACCOUNT:
                showActionDialog(action, visPosts, pid);
                break;
            case REMOVE_POST:
                showRemovePostDialog(visPosts, pid);
                break;
            case SHOW_PROFILE:
                // Setting the flag before reloading is what allows a viewer with role 1 or 2 past
                // the ban check in the response.
                reloadRequested = true;
                loadProfile();
                break;
            case UPDATE_PROFILE:
                loadProfile();
                break;
            case OPEN_PROFILE:
                openProfile(visPosts);
                break;
            case OPEN_LIKES_POST:
                openLikesFragmentNoStatus(visPosts, pid);
                break;
            case OPEN_LIKES_AVATAR:
                openLikesFragment(visPosts, pid);
                break;
            case OPEN_COMMENTS_POST:
                openCommentsFragmentNoStatus(visPosts, pid);
                break;
            case OPEN_COMMENTS_AVATAR:
                openCommentsFragment(visPosts, pid);
                break;
            case SNACKBAR:
                activity.showMessage(visPosts);
                break;
            case VIBRATE:
                activity.vibrate();
                break;
        }
    }

    /**
     * One dialog serves every confirm-style action. Title, button labels and prompt are chosen
     * from the action by ternary chains, falling back to the attention title, yes/no buttons and
     * an empty prompt. The dialog cannot be cancelled by tapping outside, so only its buttons
     * close it.
     */
    private void showActionDialog(QuitData.Action action, String visPosts, String pid) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .title(action == QuitData.Action.SEND_COMPLAIN_USER ? drarono.nekuru.R.string.complain_user :
                        action == QuitData.Action.SEND_COMPLAIN_POST ? drarono.nekuru.R.string.complain :
                                action == QuitData.Action.DELETE_ACCOUNT ? drarono.nekuru.R.string.delete_account :
                                        action == QuitData.Action.BLOCK_ACCOUNT ? drarono.nekuru.R.string.block_account :
                                                action == QuitData.Action.SEND_MSG ? drarono.nekuru.R.string.message :
                                                        drarono.nekuru.R.string.attention)
                .customView(drarono.nekuru.R.layout.dialog_send_notif, false)
                .positiveText(action == QuitData.Action.SEND_COMPLAIN_USER ||
                        action == QuitData.Action.SEND_COMPLAIN_POST ||
                        action == QuitData.Action.SEND_MSG ? drarono.nekuru.R.string.send :
                        action == QuitData.Action.DELETE_ACCOUNT ? drarono.nekuru.R.string.remove :
                                action == QuitData.Action.BLOCK_ACCOUNT ? drarono.nekuru.R.string.block :
                                        action == QuitData.Action.UNLOCK_ACCOUNT ? drarono.nekuru.R.string.unlock :
                                                action == QuitData.Action.RECOVERY_PASSWORD ? drarono.nekuru.R.string.recovery :
                                                        drarono.nekuru.R.string.yes)
                .negativeText(action == QuitData.Action.SEND_COMPLAIN_USER ||
                        action == QuitData.Action.SEND_COMPLAIN_POST ||
                        action == QuitData.Action.DELETE_ACCOUNT ||
                        action == QuitData.Action.BLOCK_ACCOUNT ||
                        action == QuitData.Action.UNLOCK_ACCOUNT ||
                        action == QuitData.Action.SEND_MSG ||
                        action == QuitData.Action.RECOVERY_PASSWORD ? drarono.nekuru.R.string.cancel : drarono.nekuru.R.string.no)
                .onPositive((materialDialog, dialogAction) -> confirmActionDialog(action, visPosts, pid, materialDialog, dialogAction))
                .cancelable(false)
                .build();

        TextView tvContent = (TextView) dialog.findViewById(drarono.nekuru.R.id.tv_content);
        // Stored in the field so the positive-button handler can read the text after the dialog is
        // built.
        inputField = (EditText) dialog.findViewById(drarono.nekuru.R.id.et_input);
        LinearLayout timeLockLayout = (LinearLayout) dialog.findViewById(drarono.nekuru.R.id.ll_time_lock);

        tvContent.setText(getString(action == QuitData.Action.ADD_TO_BLACK_LIST ? drarono.nekuru.R.string.add_to_black_list :
                action == QuitData.Action.REMOVE_AVATAR ? drarono.nekuru.R.string.remove_avatar_question :
                        action == QuitData.Action.EXIT_PROFILE ? drarono.nekuru.R.string.really_exit_community :
                                action == QuitData.Action.SEND_PREVENT ? drarono.nekuru.R.string.send_prevent_question :
                                        action == QuitData.Action.REMOVE_STATUS ? drarono.nekuru.R.string.remove_status_question :
                                                action == QuitData.Action.SEND_MSG ? drarono.nekuru.R.string.enter_message :
                                                        action == QuitData.Action.SEND_COMPLAIN_USER ||
                                                                action == QuitData.Action.SEND_COMPLAIN_POST ? drarono.nekuru.R.string.complain_enter :
                                                                action == QuitData.Action.DELETE_ACCOUNT ? drarono.nekuru.R.string.enter_password :
                                                                        action == QuitData.Action.BLOCK_ACCOUNT ? drarono.nekuru.R.string.enter_hours :
                                                                                action == QuitData.Action.UNLOCK_ACCOUNT ? drarono.nekuru.R.string.unlock_account :
                                                                                        action == QuitData.Action.RECOVERY_PASSWORD ? drarono.nekuru.R.string.recovery_password_question :
                                                                                                drarono.nekuru.R.string.empty));

        // Only these actions need typed input; every other action gets a yes/no dialog with the
        // field hidden.
        if (action == QuitData.Action.SEND_COMPLAIN_USER ||
                action == QuitData.Action.SEND_COMPLAIN_POST ||
                action == QuitData.Action.SEND_MSG ||
                action == QuitData.Action.DELETE_ACCOUNT ||
                action == QuitData.Action.BLOCK_ACCOUNT) {
            inputField.setHint(getString(action == QuitData.Action.SEND_COMPLAIN_USER ||
                    action == QuitData.Action.SEND_COMPLAIN_POST ? drarono.nekuru.R.string.complain :
                    action == QuitData.Action.SEND_MSG ? drarono.nekuru.R.string.message :
                            action == QuitData.Action.DELETE_ACCOUNT ? drarono.nekuru.R.string.password :
                                    drarono.nekuru.R.string.hours));

            // Blocking shows preset time chips and a numeric keyboard for the hour count.
            if (action == QuitData.Action.BLOCK_ACCOUNT) {
                timeLockLayout.setVisibility(View.VISIBLE);
                inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                TextView[] timeLocks = new TextView[8];
                int[] ids = new int[]{
                        drarono.nekuru.R.id.tv_time_lock_1,
                        drarono.nekuru.R.id.tv_time_lock_2,
                        drarono.nekuru.R.id.tv_time_lock_3,
                        drarono.nekuru.R.id.tv_time_lock_4,
                        drarono.nekuru.R.id.tv_time_lock_5,
                        drarono.nekuru.R.id.tv_time_lock_6,
                        drarono.nekuru.R.id.tv_time_lock_7,
                        drarono.nekuru.R.id.tv_time_lock_8
                };

                // Each chip copies its tag into the input through fillTimeFromTag.
                View.OnClickListener clickListener = this::fillTimeFromTag;

                for (int i = 0; i < 8; i++) {
                    timeLocks[i] = (TextView) dialog.findViewById(ids[i]);
                    timeLocks[i].setOnClickListener(clickListener);
                }
            }
        } else inputField.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Runs on the positive button. For actions that need input, empty text shows a hint and a
     * fresh dialog is opened in place of the one just closed. Otherwise the input is mapped into
     * sendRequest's parameters: the user complaint sends a fixed title plus the text, the post
     * complaint keeps the caller's profile and message and adds the text as comment, and the rest
     * send the text as visPosts.
     */
    private void confirmActionDialog(QuitData.Action action, String visPosts, String pid, MaterialDialog materialDialog, DialogAction dialogAction) {
        if (action == QuitData.Action.SEND_COMPLAIN_USER ||
                action == QuitData.Action.SEND_COMPLAIN_POST ||
                action == QuitData.Action.DELETE_ACCOUNT ||
                action == QuitData.Action.BLOCK_ACCOUNT ||
                action == QuitData.Action.SEND_MSG) {
            String input = inputField.getText().toString();
            if (input.isEmpty()) {
                activity.showMessage(getString(action == QuitData.Action.DELETE_ACCOUNT ? drarono.nekuru.R.string.enter_password :
                        action == QuitData.Action.BLOCK_ACCOUNT ? drarono.nekuru.R.string.enter_hours :
                                action == QuitData.Action.SEND_MSG ? drarono.nekuru.R.string.enter_message :
                                        drarono.nekuru.R.string.enter_text));
                // reopen the dialog so the user can fill in the input
                showActionDialog(action, visPosts, pid);
            } else switch (action) {
                case SEND_COMPLAIN_USER:
                    sendRequest(action, getString(drarono.nekuru.R.string.complain_user), input, "");
                    break;
                case SEND_COMPLAIN_POST:
                    sendRequest(action, visPosts, pid, input);
                    break;
                case DELETE_ACCOUNT:
                case BLOCK_ACCOUNT:
                case SEND_MSG:
                    sendRequest(action, input, "", "");
                    break;
            }
        } else sendRequest(action, "", "", "");
    }

    /**
     * A chip without a tag fills in 24.
     */
    private void fillTimeFromTag(View view) {
        Object tagObj = view.getTag();
        inputField.setText(String.valueOf(tagObj == null ? 24 : tagObj.toString()));
    }

    /**
     * Removal always asks first; only the yes button sends the request, passing the post id and
     * row position along unchanged.
     */
    private void showRemovePostDialog(String visPosts, String pid) {
        new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .title(drarono.nekuru.R.string.attention)
                .content(drarono.nekuru.R.string.remove_post)
                .positiveText(drarono.nekuru.R.string.yes)
                .negativeText(drarono.nekuru.R.string.no)
                .onPositive((dialog, dialogAction) -> removePostConfirmed(visPosts, pid, dialog, dialogAction))
                .cancelable(false)
                .build()
                .show();
    }

    private void removePostConfirmed(String visPosts, String pid, MaterialDialog dialog, DialogAction dialogAction) {
        sendRequest(QuitData.Action.REMOVE_POST, visPosts, pid, "");
    }

    /**
     * The adapter shares the items list, so changes made in sendRequest show up once the adapter
     * is notified. username and role are passed once here and are not updated later.
     */
    private void setupAdapter() {
        adapter = new FeedAdapter(activity, items, avatarLoader, placeholderLoader, this::dispatchAction, username, role);
        recycler.setAdapter(adapter);
    }

    /**
     * Does nothing until the fragment is resumed. The app bar shrinks by a dp amount that depends
     * on whether the post button and status are shown. For example, another member's closed wall
     * with no status gives diff 55 and a height of 170 dp, while the viewer's own profile with a
     * status gives 225 dp.
     */
    private void bindHeader() {
        if (!resumed) return;
        int diff = 0;
        if ((isOwnProfile || profile.wallAccess == 0)) {
            if (profile.hasStatus())
                diff = 0;
            else
                diff = 20;
        } else {
            if (profile.hasStatus())
                diff = 35;
            else
                diff = 55;
        }
        activity.appBar.getLayoutParams().height = AppUtils.dpToPx(activity, 225 - diff);
        // The old offset listener is removed and a new one is added 10 ms later, capturing the new
        // diff, so offsets are always computed with the current header height.
        removeOffsetListener();
        int finalDiff = diff;
        offsetHandler.postDelayed(() -> addOffsetListener(finalDiff), 10);

        // The previous header views are dropped and the layout is inflated again, so every view
        // field below is reassigned and older references point to detached views.
        activity.appBar.removeAllViews();
        View header = activity.getLayoutInflater().inflate(drarono.nekuru.R.layout.toolbar_user, activity.appBar);
        collapsingLayout = (CollapsingToolbarLayout) header.findViewById(drarono.nekuru.R.id.collapsing);
        toolbar = (Toolbar) header.findViewById(drarono.nekuru.R.id.toolbar);
        parallaxFrame = (FrameLayout) header.findViewById(drarono.nekuru.R.id.frame_parallax);
        counterFrame = (FrameLayout) header.findViewById(drarono.nekuru.R.id.frame_counter);
        subscribersLayout = (LinearLayout) header.findViewById(drarono.nekuru.R.id.ll_subscribers_count);
        achievImage = (ImageView) header.findViewById(drarono.nekuru.R.id.iv_achiev);
        avatarView = (ImageView) header.findViewById(drarono.nekuru.R.id.iv_avatar);
        ImageView premiumView = (ImageView) header.findViewById(drarono.nekuru.R.id.iv_premium);
        counterTopView = (TextView) header.findViewById(drarono.nekuru.R.id.tv_counter_top);
        counterBottomView = (TextView) header.findViewById(drarono.nekuru.R.id.tv_counter_bottom);
        titleView = (TextView) header.findViewById(drarono.nekuru.R.id.tv_title);
        titleInvView = (TextView) header.findViewById(drarono.nekuru.R.id.tv_title_inv);
        lastVisitView = (TextView) header.findViewById(drarono.nekuru.R.id.tv_last_visit);
        statusFrame = (FrameLayout) header.findViewById(drarono.nekuru.R.id.frame_status);
        statusView = (TextView) header.findViewById(drarono.nekuru.R.id.tv_status);
        subscribeButton = (TextView) header.findViewById(drarono.nekuru.R.id.tv_subscribe);
        subscribersCountView = (TextView) header.findViewById(drarono.nekuru.R.id.tv_subscribers_count);
        Button postButton = (Button) header.findViewById(drarono.nekuru.R.id.btn_add_post);
        // Same wall rule as onClick: the post button appears only for the viewer's own profile or
        // when wallAccess is 0.
        if ((isOwnProfile || profile.wallAccess == 0)) {
            postButton.setVisibility(View.VISIBLE);
            postButton.setOnClickListener(this);
        } else {
            postButton.setVisibility(View.GONE);
        }
        TextStyler.apply(titleView);
        TextStyler.apply(statusView);
        avatarView.setOnClickListener(this);
        premiumView.setOnClickListener(this);
        statusFrame.setOnClickListener(this);
        subscribersLayout.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        header.findViewById(drarono.nekuru.R.id.ll_user_counters).setOnClickListener(this);
        header.findViewById(drarono.nekuru.R.id.iv_popup_menu).setOnClickListener(this);
        premiumView.setVisibility(profile.isPremium() ? View.VISIBLE : View.GONE);
        applyHeaderBackground();

        // The fresh toolbar becomes the support action bar each time; its title is empty because
        // the name is drawn by titleView.
        activity.setSupportActionBar(toolbar);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, drarono.nekuru.R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, drarono.nekuru.R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        // Expands only if the last recorded offset was fully expanded; any partial collapse makes
        // the new header start collapsed.
        activity.appBar.setExpanded(headerOffset == 0f, true);

        if (profile != null) {

            loadAvatar();

            String nickname = profile.name;
            // A viewer with role 1 or 2 sees another member's login appended, for example
            // "Name(login)".
            if (((role == 2 || role == 1) && !isOwnProfile))
                nickname = nickname + "(" + profile.login + ")";
            titleView.setText(nickname);
            // The invisible copy keeps the title's full natural width, which onHeaderOffsetChanged
            // compares with the room left of the subscribe button.
            titleInvView.setText(nickname);

            lastVisitView.setText(AppUtils.formatLastSeen(activity, profile.secondsSinceVisit, profile.gender));

            // The counter is hidden when there is no last-smoke date, and the timer only updates
            // it while it is visible.
            counterFrame.setVisibility(profile.getLastSmokeDate() == null ? View.GONE : View.VISIBLE);

            updateStatusView();
            updateSubscribeButton();
        }
    }

    /**
     * Gender 1 gets the male placeholder and any other value the female one; the avatar is skipped
     * while no header view exists.
     */
    private void loadAvatar() {
        if (avatarView != null)
            Picasso.get()
                    .load(profile.getAvatarUrl())
                    .noFade()
                    .placeholder(profile.gender == 1 ? drarono.nekuru.R.drawable.ic_avatar_male : drarono.nekuru.R.drawable.ic_avatar_female)
                    .transform(new AvatarTransform())
                    .into(avatarView);
    }

    private void updateStatusView() {
        if (!profile.hasStatus())
            statusFrame.setVisibility(View.GONE);
        else {
            statusFrame.setVisibility(View.VISIBLE);
            statusView.setText(profile.getStatus());
            // The selected state is what lets a TextView run marquee scrolling.
            statusView.setSelected(true);
        }
    }

    /**
     * Subscribe controls are hidden on the viewer's own profile and on profiles with role 1 or 2.
     * Otherwise the text and border follow the subscription state, and the count appears only when
     * above zero.
     */
    private void updateSubscribeButton() {
        if (isOwnProfile
                || profile.role == 2
                || profile.role == 1) {
            subscribeButton.setVisibility(View.GONE);
            subscribersLayout.setVisibility(View.GONE);
        } else {
            subscribeButton.setVisibility(View.VISIBLE);

            if (profile.isSubscribed()) {
                subscribeButton.setText(getString(drarono.nekuru.R.string.unsubscribe));
                subscribeButton.setBackgroundResource(drarono.nekuru.R.drawable.round_rect_border_cancel);
            } else {
                subscribeButton.setText(getString(drarono.nekuru.R.string.subscribe));
                subscribeButton.setBackgroundResource(drarono.nekuru.R.drawable.round_rect_border_done);
            }

            if (profile.subscribersCount == 0) {
                subscribersLayout.setVisibility(View.GONE);
                // With no subscribers the offset listener never moves the button, so any earlier
                // shift is undone here.
                if (!profile.isSubscribed())
                    subscribeButton.setTranslationX(0);
            } else {
                subscribersLayout.setVisibility(View.VISIBLE);
                subscribersCountView.setText(String.valueOf(profile.subscribersCount));
            }
        }
    }

    /**
     * Opens the achievement screen for the period reached since the last-smoke date, animating
     * from the header icon.
     */
    private void showCounterDetails() {
        if (achievImage != null)
            activity.openAchievement(achievImage, "achievment", AppUtils.findPeriodIndex(profile.getLastSmokeDate()));
    }

    /**
     * A custom avatar opens the image viewer with a one-item gallery starting at index 0; a
     * default avatar only shows a message.
     */
    private void openAvatar() {
        if (profile != null) {
            if (profile.hasCustomAvatar()) {
                ArrayList<GalleryItem> gallery = new ArrayList<>();
                gallery.add(
                        new GalleryItem(
                                profile.getAvatarFile(),
                                profile.login,
                                profile.getAvatarFile()));
                activity.openFragment(QuitData.Screen.FRAGMENT_IMAGE_VIEWER,
                        true,
                        new Item(
                                "http://community.example/img/avatars/",
                                gallery,
                                0,
                                String.valueOf(2)));
            } else
                activity.showMessage(activity.getString(drarono.nekuru.R.string.no_avatar));
        }
    }

    /**
     * The tapped view is shared with the premium screen under the transition name
     * "detail:header:image".
     */
    private void openPremium(View view) {
        if (profile != null) {
            Intent intent = new Intent(activity, PremiumActivity.class);
            androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, new Pair<>(view, "detail:header:image"));
            ContextCompat.startActivity(activity, intent, options.toBundle());
        }
    }

    private void openSubscribers() {
        activity.openFragment(QuitData.Screen.FRAGMENT_SUBSCRIBERS, true, new Item(profile.login, false));
    }

    /**
     * Collapsed uses the plain background color, and expanded uses the accent color.
     */
    private void setToolbarBackground(boolean collapsed) {
        if (collapsingLayout != null) {
            collapsingLayout.setBackgroundColor(collapsed ? backgroundColor : accentColor);
        }
    }

    /**
     * Gives a freshly inflated header its base color; offset events then switch it through
     * setToolbarBackground.
     */
    private void applyHeaderBackground() {
        collapsingLayout.setBackgroundColor(backgroundColor);
    }

    /**
     * The lambda captures diff, so each rebind needs a new listener carrying the current header
     * height.
     */
    private void addOffsetListener(int diff) {
        offsetListener = (appBarLayout, verticalOffset) -> onHeaderOffsetChanged(diff, appBarLayout, verticalOffset);
        activity.appBar.addOnOffsetChangedListener(offsetListener);
    }

    private void removeOffsetListener() {
        if (offsetListener != null) {
            activity.appBar.removeOnOffsetChangedListener(offsetListener);
            offsetListener = null;
        }
    }

    /**
     * Maps the app bar's offset to a 0..1 fraction over its scroll range, which is the app bar
     * height minus the toolbar height. For example, a 600 px app bar with a 150 px toolbar has a
     * 450 px range, so an offset of -225 gives 0.5. A linear interpolator returns its input, so
     * offsetAlpha equals headerOffset.
     */
    private void onHeaderOffsetChanged(int diff, AppBarLayout appBarLayout, int verticalOffset) {

        int toolbarHeight = AppUtils.getToolbarHeight();
        int width = appBarLayout.getWidth();
        int finalHeight = appBarLayout.getHeight() - toolbarHeight;
        headerOffset = Math.abs(verticalOffset) / (float) finalHeight;
        float offsetAlpha = new LinearInterpolator().getInterpolation(Math.abs(headerOffset));
        // horizontal shifts go left and vertical shifts go down while collapsing
        float signedX = (headerOffset > 0 ? -1 : 1) * offsetAlpha;
        float signedY = (headerOffset > 0 ? 1 : -1) * offsetAlpha;

        int translation = activity.getResources().getDimensionPixelSize(drarono.nekuru.R.dimen.collapsing_title_y_trans);
        // The title and last-visit lines move down by the dimension minus the shrink amount,
        // scaled by the collapse fraction.
        float transY = (translation - AppUtils.dpToPx(activity, diff)) * signedY;

        Rect subscribeRect = new Rect();
        subscribeButton.getGlobalVisibleRect(subscribeRect);
        Rect titleRect = new Rect();
        titleView.getGlobalVisibleRect(titleRect);
        // Room available to the title between its own left edge and the subscribe button, minus
        // one padding.
        int maxWidth = subscribeRect.left - titleRect.left - activity.getResources().getDimensionPixelSize(drarono.nekuru.R.dimen.space_padding);

        FrameLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) titleView.getLayoutParams();
        // The title is limited to that room only past 75% collapse and only when its full text is
        // wider; otherwise it wraps its content.
        int titleWidth = titleInvView.getWidth() > maxWidth && headerOffset > 0.75 ? maxWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
        // a new layout calls this listener again: set the params only when the width changes
        if (params.width != titleWidth) {
            params.width = titleWidth;
            titleView.setLayoutParams(params);
        }
        // At full collapse the title moves left by half the free width minus the toolbar height.
        // For example, a width of 1080, a title width of 400 and a toolbar height of 168 give (340
        // - 168) * -1 = -172 px.
        titleView.setTranslationX((((width - titleView.getWidth()) / 2) - toolbarHeight) * signedX);
        titleView.setTranslationY(transY);
        lastVisitView.setTranslationX((((width - lastVisitView.getWidth()) / 2) - toolbarHeight) * signedX);
        lastVisitView.setTranslationY(transY);
        // The parallax area fades out and is removed at full collapse; pull-to-refresh is enabled
        // only when the header is fully expanded.
        parallaxFrame.setAlpha(1 - headerOffset);
        parallaxFrame.setVisibility(headerOffset == 1f ? View.GONE : View.VISIBLE);
        swipeRefresh.setEnabled(headerOffset == 0f);

        // The subscribe button moves left by 23 dp plus 3.5 dp per digit of the count, so 125
        // subscribers give 33.5 dp at full collapse; the count row moves down by its own dimension
        // minus the shrink amount.
        if (profile.subscribersCount != 0 && !isOwnProfile) {
            int count = String.valueOf(profile.subscribersCount).length();
            subscribeButton.setTranslationX(signedX * (AppUtils.dpToPx(activity, 23f) + AppUtils.dpToPx(activity, count * 3.5f)));
            int y = activity.getResources().getDimensionPixelSize(drarono.nekuru.R.dimen.collapsing_friend_count_y_trans);
            subscribersLayout.setTranslationY(signedY * (y - AppUtils.dpToPx(activity, diff)));
        }
        setToolbarBackground(headerOffset == 1f);

        // Subclasses get a hook each time the header returns to fully expanded; it does nothing
        // here.
        if (headerOffset == 0f) {
            onContentReset();
        }
    }

    protected void onContentReset() {

    }

    /**
     * Posted to the UI thread because it is called from the response callback.
     */
    private void resetNewPostCountOnUi() {
        activity.runOnUiThread(this::resetNewPostCount);
    }

    /**
     * Stores a zero count and asks the activity to clear the badge on tab 3 after a delay.
     */
    private void resetNewPostCount() {
        App.prefsEditor.putInt("new_post_count", 0).commit();
        activity.clearTabBadgeDelayed(3);
    }

    /**
     * Public entry used on status removal; it updates the model and then rebinds the whole header
     * on the UI thread.
     */
    public void updateStatus(String status) {
        activity.runOnUiThread(() -> applyStatusChange(status));
    }

    private void applyStatusChange(String status) {
        profile.setStatus(status);
        bindHeader();
    }

    /**
     * Reloads only when showing the viewer's own profile; on other profiles it does nothing.
     */
    public void reloadIfOwnProfile() {
        if (isOwnProfile)
            loadProfile();
    }

    /**
     * position must point at a Comment row, or the cast fails; the whole list is redrawn, not just
     * that row.
     */
    public void updatePostItem(int position, String likeCount, String commentCount) {
        ((Comment) items.get(position)).update(likeCount, commentCount);
        adapter.notifyDataSetChanged();
    }

    private void refreshProfileOnUi() {
        activity.runOnUiThread(this::onProfileUpdated);
    }

    private void loadProfileOnUi() {
        activity.runOnUiThread(this::loadProfile);
    }

    private void handleBackOnUi() {
        activity.runOnUiThread(this::handleBack);
    }

    /**
     * Own profile also clears local user data, as after logout; another member's profile just
     * closes.
     */
    private void handleBack() {
        if (isOwnProfile)
            goBack();
        else
            activity.onBackPressed();
    }

    private void goBackOnUi() {
        activity.runOnUiThread(this::goBack);
    }

    /**
     * Local user data is cleared before going back, so the previous screen no longer has the old
     * account data.
     */
    private void goBack() {
        AppUtils.clearUserData();
        activity.onBackPressed();
    }

    /**
     * The header rebind is optional, but the adapter is always notified.
     */
    private void refreshHeaderIfNeeded(boolean refresh) {
        if (refresh)
            activity.runOnUiThread(this::bindHeader);
        notifyAdapterChangedOnUiThread();
    }

    /**
     * Own-profile items and their admin counterparts lead to the same actions; true marks the
     * click as handled, and unknown ids return false.
     */
    private boolean onPopupItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case drarono.nekuru.R.id.item_my_profile_add_status:
            case drarono.nekuru.R.id.item_my_profile_change_status:
                activity.editStatus(profile.getStatus());
                return true;
            case drarono.nekuru.R.id.item_my_profile_delete_status:
            case drarono.nekuru.R.id.item_admin_delete_status:
                showActionDialog(QuitData.Action.REMOVE_STATUS, "", "");
                return true;

            case drarono.nekuru.R.id.item_my_profile_add_avatar:
            case drarono.nekuru.R.id.item_my_profile_change_avatar:
                activity.setAvatar(profile.avatarFile, profile.gender);
                return true;
            case drarono.nekuru.R.id.item_my_profile_delete_avatar:
            case drarono.nekuru.R.id.item_admin_delete_avatar:
                showActionDialog(QuitData.Action.REMOVE_AVATAR, "", "");
                return true;
            case drarono.nekuru.R.id.item_my_profile_admin:
                openProfile("site_admin");
                return true;
            case drarono.nekuru.R.id.item_my_profile_black_list:
                activity.openFragment(QuitData.Screen.FRAGMENT_BLACK_LIST, true, new Item("", false));
                return true;
            case drarono.nekuru.R.id.item_my_profile_exit:
                showActionDialog(QuitData.Action.EXIT_PROFILE, "", "");
                return true;
            case drarono.nekuru.R.id.item_my_profile_change_profile:
                activity.openProfileSettings(profile.login);
                return true;
            case drarono.nekuru.R.id.item_my_profile_delete_account:
            case drarono.nekuru.R.id.item_admin_delete_account:
                showActionDialog(QuitData.Action.DELETE_ACCOUNT, "", "");
                return true;
            case drarono.nekuru.R.id.item_user_ask:
            case drarono.nekuru.R.id.item_moder_notif:
                showActionDialog(QuitData.Action.SEND_MSG, "", "");
                return true;
            case drarono.nekuru.R.id.item_user_complain:
                showActionDialog(QuitData.Action.SEND_COMPLAIN_USER, "", "");
                return true;
            case drarono.nekuru.R.id.item_user_to_black_list:
                showActionDialog(QuitData.Action.ADD_TO_BLACK_LIST, "", "");
                return true;
            case drarono.nekuru.R.id.item_moder_prevent:
                showActionDialog(QuitData.Action.SEND_PREVENT, "", "");
                return true;
            case drarono.nekuru.R.id.item_moder_ban:
                showActionDialog(QuitData.Action.BLOCK_ACCOUNT, "", "");
                return true;
            case drarono.nekuru.R.id.item_admin_change_profile:
                activity.openProfileSettings(profile.login);
                return true;
            case drarono.nekuru.R.id.item_admin_recovery_password:
                showActionDialog(QuitData.Action.RECOVERY_PASSWORD, "", "");
                return true;
        }
        return false;
    }

    private static void onPopupDismiss(PopupMenu menu) {
    }

    /**
     * The menu depends on the viewer: own profile, role 1, role 2, or anyone else. Items that do
     * not apply are removed after inflating, such as change and delete avatar when there is no
     * custom avatar. A viewer with role 1 or 2 loses the admin entry on their own profile, and
     * role 2 also loses delete-account. A regular viewer cannot complain about or blacklist a
     * member with role 1 or 2, and can only send that member a message.
     */
    private void showPopupMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor, Gravity.END);
        if (isOwnProfile) {
            popupMenu.inflate(drarono.nekuru.R.menu.popup_menu_my_profile);
            Menu menu = popupMenu.getMenu();
            if (profile.hasCustomAvatar()) menu.removeItem(drarono.nekuru.R.id.item_my_profile_add_avatar);
            else {
                menu.removeItem(drarono.nekuru.R.id.item_my_profile_change_avatar);
                menu.removeItem(drarono.nekuru.R.id.item_my_profile_delete_avatar);
            }
            if (profile.hasStatus()) menu.removeItem(drarono.nekuru.R.id.item_my_profile_add_status);
            else {
                menu.removeItem(drarono.nekuru.R.id.item_my_profile_change_status);
                menu.removeItem(drarono.nekuru.R.id.item_my_profile_delete_status);
            }
            if (role == 1 || role == 2) {
                menu.removeItem(drarono.nekuru.R.id.item_my_profile_admin);
                if (role == 2)
                    menu.removeItem(drarono.nekuru.R.id.item_my_profile_delete_account);
            }
        } else if (role == 1)
            popupMenu.inflate(drarono.nekuru.R.menu.popup_menu_user_profile_for_moder);
        else if (role == 2) {
            popupMenu.inflate(drarono.nekuru.R.menu.popup_menu_user_profile_for_admin);
            Menu menu = popupMenu.getMenu();
            if (!profile.hasCustomAvatar()) menu.removeItem(drarono.nekuru.R.id.item_admin_delete_avatar);
            if (!profile.hasStatus()) menu.removeItem(drarono.nekuru.R.id.item_admin_delete_status);
        } else {
            popupMenu.inflate(drarono.nekuru.R.menu.popup_menu_user_profile);
            Menu menu = popupMenu.getMenu();
            if (profile.role == 1 | profile.role == 2) {
                menu.removeItem(drarono.nekuru.R.id.item_user_to_black_list);
                menu.removeItem(drarono.nekuru.R.id.item_user_complain);
            } else {
                menu.removeItem(drarono.nekuru.R.id.item_user_ask);
            }
        }
        popupMenu.setOnMenuItemClickListener(this::onPopupItemClick);
        popupMenu.setOnDismissListener(ProfileFragment::onPopupDismiss);
        popupMenu.show();
    }

    /**
     * Runs after the server removes the avatar: the model goes back to the default avatar, the
     * own-profile cache follows, and the image reloads.
     */
    private void onProfileUpdated() {
        profile.resetAvatar();
        if (isOwnProfile)
            App.prefsEditor.putString("avatar", profile.avatarFile).commit();
        loadAvatar();
    }

    /**
     * The message holds the email and recovered password on two lines; the copy button puts that
     * whole text on the clipboard.
     */
    private void showRecoveredCredentials(String email, String password) {
        String message = "Email: " + email + "\n" + getString(drarono.nekuru.R.string.password) + ": " + password;
        activity.runOnUiThread(() -> showRecoveredPassword(message));
    }

    private void showRecoveredPassword(String message) {
        new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .title(drarono.nekuru.R.string.attention)
                .content(getString(drarono.nekuru.R.string.password_recovered) + "\n\n" + message)
                .positiveText(drarono.nekuru.R.string.copy)
                .negativeText(drarono.nekuru.R.string.close)
                .onPositive((dialog, action) -> copyPassword(message, dialog, action))
                .cancelable(false)
                .build()
                .show();
    }

    private void copyPassword(String message, MaterialDialog dialog, DialogAction action) {
        AppUtils.copyToClipboard(activity, message);
    }

    /**
     * A linear scan over all rows comparing post ids, used to drop a page that was already added.
     */
    private boolean containsPost(int pid) {
        for (ListItem item : items) {
            if (item instanceof Comment && ((Comment) item).id == pid)
                return true;
        }
        return false;
    }

    private void notifyLastItemChanged() {
        adapter.notifyItemChanged(items.size() - 1);
    }

    /**
     * Acts only when the last row is the paging footer and sets its score to 1 before redrawing
     * it; the list must not be empty.
     */
    private void finishLoadingMore() {
        ListItem last = items.get(items.size() - 1);
        if (last instanceof ScoreItem) {
            ((ScoreItem) last).score = 1;
            activity.runOnUiThread(this::notifyLastItemChanged);
        }
    }

    /**
     * Puts back the listener that onPause detached; a new listener is created only by bindHeader.
     */
    private void attachOffsetListener() {
        if (activity.appBar != null && offsetListener != null)
            activity.appBar.addOnOffsetChangedListener(offsetListener);
    }

    /**
     * idx is the row position; removing a post lowers the header's total so the paging check stays
     * right. When only the header is left, for example after removing the single post of header
     * plus one post, the list becomes the empty-wall row.
     */
    private void removePostAt(int idx) {
        items.remove(idx);
        if (items.size() > 1) {
            ListItem headerItem = items.get(0);
            if (headerItem instanceof HeaderItem) {
                HeaderItem visibleItem = (HeaderItem) headerItem;
                visibleItem.progress--;
            }
        } else {
            items.clear();
            items.add(new ListItem(21));
        }
        notifyAdapterChangedOnUiThread();
    }

    /**
     * Blacklisting ends the visit: a message is shown and the screen closes.
     */
    private void showAddedToBlackList() {
        activity.showMessage(profile.name + " " + getString(drarono.nekuru.R.string.added_to_black_list));
        activity.goBack();
    }

    private void updateSubscriptionOnUi(boolean subscribed, int count) {
        activity.runOnUiThread(() -> applySubscriptionChange(subscribed, count));
    }

    /**
     * The server's count replaces the local one before the button and count are redrawn.
     */
    private void applySubscriptionChange(boolean subscribed, int count) {
        profile.setSubscription(subscribed, count);
        updateSubscribeButton();
    }

    /**
     * Ticks every second from the start on the timer's thread and posts its work to the UI thread,
     * where it updates only a visible counter of a loaded profile. The top line is hidden when the
     * stats limit is below 1. The achievement icon is set on the first tick after each header
     * rebind, since the new view has no tag yet, and again whenever the amount is 0.
     */
    private void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer("TIMER");
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(() -> {
                        if (profile != null &&
                                profile.getLastSmokeDate() != null &&
                                counterFrame != null &&
                                counterFrame.getVisibility() == View.VISIBLE) {
                            SmokingStats stats = AppUtils.buildTimeCounter(
                                    activity,
                                    profile.getLastSmokeDate(),
                                    App.preferences.getInt("counter_mode", 0));
                            if (stats.getLimit() >= 1) {
                                counterTopView.setVisibility(View.VISIBLE);
                                counterTopView.setText(stats.getTitle());
                            } else {
                                counterTopView.setVisibility(View.GONE);
                            }
                            counterBottomView.setText(stats.getUnit());

                            if (achievImage.getTag() == null | stats.getAmount() == 0)
                                setAchievementImage();
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /**
     * Cancelling and clearing the field lets startRefreshTimer create a new timer on the next
     * resume.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void setAchievementImage() {
        achievImage.setImageResource(AppUtils.getPeriodIconRes(profile.getLastSmokeDate()));
        // The tag marks the icon as already set, so later ticks skip it until the amount is 0
        // again.
        achievImage.setTag("1");
    }

    /**
     * Stops the timer, drops a pending delayed listener add, and detaches the offset listener
     * while keeping it for onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopRefreshTimer();
        offsetHandler.removeCallbacksAndMessages(null);

        activity.appBar.removeOnOffsetChangedListener(offsetListener);
    }

    /**
     * Shared click handler for the header views wired in bindHeader and the scroll button; ids not
     * listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case drarono.nekuru.R.id.tv_subscribe:
                sendRequest(QuitData.Action.SUBSCRIBE, "", "", "");
                break;
            case drarono.nekuru.R.id.btn_add_post:
                if (isOwnProfile || profile.wallAccess == 0)
                    activity.createPost(profile.login);
                else
                    activity.showMessage(profile.name + " " + getString(drarono.nekuru.R.string.restricted_access_to_wall));
                break;
            case drarono.nekuru.R.id.iv_premium:
                openPremium(v);
                break;
            case drarono.nekuru.R.id.ll_user_counters:
                showCounterDetails();
                break;
            case drarono.nekuru.R.id.iv_avatar:
                openAvatar();
                break;
            case drarono.nekuru.R.id.fab_scroll:
                recycler.smoothScrollToPosition(0);
                break;
            case drarono.nekuru.R.id.iv_popup_menu:
                showPopupMenu(v);
                break;
            case drarono.nekuru.R.id.ll_subscribers_count:
                openSubscribers();
                break;
            case drarono.nekuru.R.id.frame_status:
                activity.showStatusPopup(v, profile.getStatus());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startRefreshTimer();
        attachOffsetListener();
    }

    /**
     * Both values are read back under the same keys in onViewCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("profile", profile);
        outState.putParcelable("args", args);
    }
}
