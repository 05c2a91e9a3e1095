/*
 * Provides the shared base for fragments that show a feed-style list of users. onCreate reads the
 * stored login and the "arguments" Item, and initViews wires the swipe layout and the recycler. A
 * subclass builds the FeedAdapter over the shared items list and reports each request through
 * onActionState. onActionState shows the pull spinner for list loads or a non-cancelable progress
 * dialog for write actions, and hides both when loading ends. Requests go through the fragment's
 * own OkHttpClient, so the dialog's cancel button can cancel calls by their action tag. Navigation
 * helpers open profile, comments and likes screens through the activity.
 */
package app.chat;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.FeedAdapter;
import app.image.ImageLoader;
import app.model.Attachment;
import app.model.Item;
import app.model.ListItem;
import app.transform.AvatarTransform;
import app.ui.ThemedFragment;
import app.util.AppUtils;
import app.util.QuitData.Action;
import app.util.QuitData.Screen;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.squareup.picasso.Picasso;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Abstract because it never creates the adapter itself; applyTheme(true) and notifyAdapterChanged
 * assume a subclass has already assigned adapter.
 */
public abstract class BaseUserListFragment extends ThemedFragment {
    /**
     * The Item stored under "arguments" for this fragment; subclasses read it when building
     * requests.
     */
    public Item args;
    /**
     * Login name from preferences, empty when none is stored; it is handed to the adapter and
     * subclasses check it before sending requests.
     */
    protected String username;
    protected RecyclerView recycler;
    protected Toolbar toolbar;
    protected SwipyRefreshLayout swipeRefresh;
    protected FeedAdapter adapter;
    /**
     * Role number from preferences, 0 when unset; it is only forwarded to the adapter.
     */
    protected int role;
    /**
     * Last progress dialog shown by showConfirmDialog; the field is kept after dismissal, so a
     * later dismiss call reaches the same dialog again.
     */
    private MaterialDialog dialog;
    /**
     * Every call gets 10-second connect, write and read timeouts and the backend interceptor; the
     * client belongs to this fragment, so tag-based cancellation acts on this fragment's calls.
     */
    protected OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).addInterceptor(AppUtils.BACKEND).build();
    /**
     * Cleared in onPause, so anything posted to it is dropped once the fragment pauses.
     */
    protected Handler handler = new Handler();
    /**
     * This list is shared with the adapter, so network callbacks change it and notify the
     * adapter on the UI thread.
     */
    protected List<ListItem> items = new ArrayList<>();
    protected ImageLoader avatarLoader;
    protected ImageLoader placeholderLoader;
    /**
     * Starts false and is set by a subclass when a response carries code 13.
     */
    boolean blocked = false;

    /**
     * Gender 1 gets the male placeholder and any other value the female one; the loaded image
     * passes through AvatarTransform.
     */
    private static void loadAvatar(ImageView imageView, String imageUrl, int gender) {
        Picasso.get().load(imageUrl).placeholder(gender == 1 ? R.drawable.ic_avatar_male : R.drawable.ic_avatar_female).transform(new AvatarTransform()).into(imageView);
    }

    /**
     * Ignores gender: it shows a sand-clock placeholder while loading and an error drawable on
     * failure, with no avatar transform.
     */
    private static void loadAvatarWithPlaceholder(ImageView imageView, String imageUrl, int gender) {
        Picasso.get().load(imageUrl).placeholder(R.drawable.ic_sand_clock_large_gray).error(R.drawable.ic_error_large_gray).into(imageView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending callback and message, so posted work cannot touch
        // views after the pause.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume hides the FAB; subclass scroll listeners show it again past their position
        // threshold.
        activity.hideFab();
    }

    @Override
    public void applyTheme(boolean invalidate) {
        super.applyTheme(invalidate);
        // toolbar stays null until setupToolbar has run while the fragment is resumed.
        if (toolbar != null) {
            toolbar.setBackgroundColor(backgroundColor);
        }
        // Only a full invalidation redraws the list, and adapter must exist by then.
        if (invalidate) {
            adapter.refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing preferences give an empty name and role 0.
        username = App.preferences.getString("username", "");
        role = App.preferences.getInt("role", 0);
        // getArguments() is null unless arguments were set, so the fragment must be created with a
        // Bundle holding the "arguments" key, as ProfileListFragment.newInstance does.
        args = (Item) getArguments().getParcelable("arguments");
        avatarLoader = (imageView, str, gender) -> loadAvatar(imageView, str, gender);
        placeholderLoader = (imageView, str, gender) -> loadAvatarWithPlaceholder(imageView, str, gender);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_community, container, false);
    }

    /**
     * Does nothing unless resumed. Otherwise it clears the app bar, resets its height and inflates
     * a fresh toolbar into it as the action bar, so repeated calls replace the old toolbar instead
     * of stacking.
     */
    protected void setupToolbar(String title) {
        if (resumed) {
            activity.appBar.removeAllViews();
            activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
            this.toolbar = (Toolbar) activity.getLayoutInflater().inflate(R.layout.toolbar_base, activity.appBar).findViewById(R.id.toolbar);
            activity.setSupportActionBar(toolbar);
            this.toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
            this.toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
            this.toolbar.setNavigationOnClickListener(view -> onNavigationClicked(view));
            activity.setTitle(title);
        }
    }

    private void onNavigationClicked(View view) {
        activity.onBackPressed();
    }

    /**
     * Runs on the UI thread, rebuilding the toolbar and then applying the theme without
     * invalidating the list, so the new toolbar gets the background colour.
     */
    void showToolbarTitle(String title) {
        activity.runOnUiThread(() -> restoreToolbar(title));
    }

    private void restoreToolbar(String title) {
        setupToolbar(title);
        applyTheme(false);
    }

    /**
     * Swipe refresh starts disabled; a subclass scroll listener enables it when the list is at the
     * top.
     */
    protected void initViews(View view) {
        swipeRefresh = (SwipyRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recycler = (RecyclerView) view.findViewById(R.id.rcv);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        swipeRefresh.setEnabled(false);
    }

    /**
     * dateFinish must be non-null. When it equals the exact string "0000-00-00 00:00:00" the
     * message ends with a period; otherwise the "to" string and the date are appended.
     */
    protected Attachment createBlockedItem(String dateFinish) {
        return new Attachment(getString(R.string.attention), getString(R.string.you_account_blocked) + (dateFinish.equals("0000-00-00 00:00:00") ? "." : " " + getString(R.string.to) + " " + dateFinish), R.drawable.logo, Action.ACTION_DEFAULT);
    }

    protected void openProfile(String profileName) {
        activity.openFragment(Screen.FRAGMENT_PROFILE, true, new Item(profileName, false));
    }

    /**
     * The four comment and like openers differ only in the screen and in the third Item value: "2"
     * here and "1" in the NoStatus variants.
     */
    void openCommentsFragment(String author, String id) {
        activity.openFragment(Screen.FRAGMENT_COMMENTS, true, new Item(author, id, String.valueOf(2), false));
    }

    void openCommentsFragmentNoStatus(String brand, String id) {
        activity.openFragment(Screen.FRAGMENT_COMMENTS, true, new Item(brand, id, String.valueOf(1), false));
    }

    void openLikesFragment(String brand, String id) {
        activity.openFragment(Screen.FRAGMENT_LIKES, true, new Item(brand, id, String.valueOf(2), false));
    }

    void openLikesFragmentNoStatus(String brand, String id) {
        activity.openFragment(Screen.FRAGMENT_LIKES, true, new Item(brand, id, String.valueOf(1), false));
    }

    /**
     * With loading true, the action picks the feedback: list loads get the pull spinner, write
     * actions get a progress dialog, and anything else, such as LOAD_NEXT_USERS, gets none. With
     * loading false the action is ignored, and both the spinner and the dialog are hidden.
     */
    protected void onActionState(Action action, boolean loading) {
        if (loading) {
            if (action == Action.ACTION_DEFAULT || action == Action.LOAD_PROFILE || action == Action.LOAD_STATS || action == Action.LOAD_RATING || action == Action.LOAD_POSTS || action == Action.LOAD_NOTIF || action == Action.LOAD_TROLLS || action == Action.LOAD_USERS || action == Action.LOAD_BLACK_LIST || action == Action.LOAD_SUBSCRIBERS || action == Action.UPDATE_SUBSCRIBERS || action == Action.LOAD_SUBSCRIPTIONS || action == Action.UPDATE_SUBSCRIPTIONS || action == Action.LOAD_SEARCH) {
                startRefreshLater();
                return;
            } else if (action == Action.REMOVE_AVATAR || action == Action.REMOVE_STATUS || action == Action.EXIT_PROFILE || action == Action.DELETE_ACCOUNT || action == Action.BLOCK_ACCOUNT || action == Action.UNLOCK_ACCOUNT || action == Action.SEND_COMPLAIN_USER || action == Action.SEND_COMPLAIN_POST || action == Action.SEND_PREVENT || action == Action.SEND_MSG || action == Action.REMOVE_POST || action == Action.MSG_ANSWER || action == Action.REMOVE_NOTIF || action == Action.REMOVE_FROM_BLACK_LIST || action == Action.CLEAR_BLACK_LIST) {
                showConfirmDialog(action);
                return;
            } else {
                return;
            }
        }
        stopRefreshOnUiThread();
        dismissDialogOnUiThread();
    }

    /**
     * setRefreshing runs through the view's message queue rather than directly.
     */
    private void startRefreshLater() {
        swipeRefresh.post(() -> startRefresh());
    }

    private void startRefresh() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Hops to the UI thread and then posts again through the view, so the stop runs after any
     * start already queued on the view, and the spinner cannot end up stuck on.
     */
    private void stopRefreshOnUiThread() {
        activity.runOnUiThread(() -> stopRefreshLater());
    }

    private void stopRefreshLater() {
        swipeRefresh.post(() -> stopRefresh());
    }

    private void stopRefresh() {
        swipeRefresh.setRefreshing(false);
    }

    private void showConfirmDialog(Action action) {
        // Each write action maps to its own message. The two complaint actions share one, and any
        // unmapped action falls back to the empty string; progress(true, 0) makes the bar
        // indeterminate.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity).theme(Theme.DARK).content(action == Action.REMOVE_AVATAR ? R.string.avatar_deleted : action == Action.REMOVE_STATUS ? R.string.clear_status : action == Action.EXIT_PROFILE ? R.string.account_exit : action == Action.DELETE_ACCOUNT ? R.string.account_deleted : action == Action.BLOCK_ACCOUNT ? R.string.block_account : action == Action.UNLOCK_ACCOUNT ? R.string.unlocked_account : (action == Action.SEND_COMPLAIN_USER || action == Action.SEND_COMPLAIN_POST) ? R.string.complain_sending : action == Action.SEND_PREVENT ? R.string.prevent_sending : action == Action.SEND_MSG ? R.string.message_sending : action == Action.REMOVE_POST ? R.string.post_deleted : action == Action.MSG_ANSWER ? R.string.answer_sending : action == Action.REMOVE_NOTIF ? R.string.notif_deleted : action == Action.REMOVE_FROM_BLACK_LIST ? R.string.user_black_list_deleted : action == Action.CLEAR_BLACK_LIST ? R.string.black_list_deleted : R.string.empty).progress(true, 0);
        // cancelable(false) blocks back and outside-touch dismissal, so the Cancel button is the
        // user's way out, and pressing it also cancels the tagged request.
        this.dialog = builder.negativeText(R.string.cancel).onNegative((dialog, which) -> cancelRequest(action, dialog, which)).cancelable(false).show();
    }

    // Cancelling the dialog cancels the running request tagged with this action
    private void cancelRequest(Action action, MaterialDialog dialog, DialogAction which) {
        AppUtils.cancelCallsByTag(httpClient, action);
    }

    private void dismissDialogOnUiThread() {
        activity.runOnUiThread(() -> dismissDialog());
    }

    /**
     * Null until the first dialog is shown.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Must run on the UI thread; background callers use notifyAdapterChangedOnUiThread.
     */
    void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    protected void notifyAdapterChangedOnUiThread() {
        // A caller may run off the main thread, so adapter notification is moved onto it.
        activity.runOnUiThread(this::notifyAdapterChanged);
    }
}
