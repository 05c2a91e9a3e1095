/*
 * Shows the signed-in user's subscribers, subscriptions or a user search in one RecyclerView. A
 * popup menu switches between them, and in search mode the collapsing app bar expands into a
 * search form. changeMode settles the current mode and calls loadData, which posts the stored
 * username and password plus mode-specific fields and rebuilds the shared items list from the JSON
 * reply. The list keeps one shape: a ProgressItem header holding the total count, then Author
 * rows, then a trailing ScoreItem while more pages remain. Paging and unsubscribe requests come
 * back from the adapter through handleAction. The search filters live in fields, so they survive
 * setupToolbar rebuilding the app bar.
 */
package app.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.QuitData;

import app.adapter2.FeedAdapter;

import app.model.Author;
import app.model.ListItem;
import app.model.Item;
import app.model.ProgressItem;
import app.model.ScoreItem;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribersFragment extends BaseListFragment implements View.OnClickListener {
    /**
     * Anchor view for the mode popup menu; it is only assigned in setupToolbar, so showModeMenu
     * needs the toolbar to have been built.
     */
    private View menuAnchor;
    /**
     * Assigned in setupToolbar and read by updateToolbarMode, so any mode change that reaches
     * updateToolbarMode expects setupToolbar to have run first.
     */
    private ImageView searchButton;
    /**
     * Stays null until setupToolbar inflates the app bar; applyTheme and updateToolbarBackground
     * branch on this to tell whether the toolbar exists yet.
     */
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView titleView;
    private LinearLayout parallaxLayout;

    /**
     * Search filters kept outside the widgets so setupToolbar can restore them into a freshly
     * inflated form and loadData can send them without touching views.
     */
    private String nickname = "";
    private boolean onlineOnly;
    /**
     * Encoded as 0 for not set, 1 for male and 2 for female, following the radio ids mapped in
     * onGenderChanged; loadData sends the number as the gender form field.
     */
    private int gender = 0;

    /**
     * Current list mode. It only ever holds LOAD_SUBSCRIBERS, LOAD_SUBSCRIPTIONS, LOAD_SEARCH or,
     * briefly inside refreshMode, ACTION_DEFAULT. UPDATE and NEXT actions are never stored here.
     */
    private QuitData.Action mode = QuitData.Action.LOAD_SUBSCRIBERS;


    @Override
    protected void updateViews() {

    }

    /**
     * Before setupToolbar has run, only the plain toolbar is painted. Once the collapsing toolbar
     * exists, the plain toolbar is made transparent and the collapsing layout carries the colour,
     * so the search-mode accent can show through.
     */
    @Override
    public void applyTheme(boolean animated) {
        loadColors();

        if (collapsingToolbar == null) {
            if (toolbar != null) {
                toolbar.setBackgroundColor(backgroundColor);
            }
        } else {
            if (toolbar != null) {
                toolbar.setBackgroundColor(0);
            }

            updateToolbarBackground(false);
        }

        updateViews();
    }


    /**
     * On a first visit the list is empty, so loading starts, delayed by 600 ms when args.favorite
     * is set. When the fragment comes back with items still held, only the toolbar and theme are
     * rebuilt and no request is sent.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        if (items.size() == 0) {
            handler.postDelayed(() -> loadInitial(savedInstanceState), args.favorite ? 600 : 0);
        } else {
            setupToolbar();
            applyTheme(false);
        }
    }

    /**
     * Does nothing until the fragment is resumed. It clears whatever the activity's shared app bar
     * held and inflates this screen's toolbar into it. Each call adds another offset listener to
     * the activity's app bar.
     */
    protected void setupToolbar() {
        if (!resumed) {
            return;
        }

        activity.appBar.addOnOffsetChangedListener(this::onOffsetChanged);
        activity.appBar.removeAllViews();

        View view = activity.getLayoutInflater().inflate(R.layout.toolbar_friend, activity.appBar);
        collapsingToolbar = view.findViewById(R.id.collapsing);
        toolbar = view.findViewById(R.id.toolbar);

        parallaxLayout = view.findViewById(R.id.ll_parallax);
        titleView = view.findViewById(R.id.tv_title);

        EditText nicknameEdit = view.findViewById(R.id.et_nickname);
        RadioGroup genderGroup = view.findViewById(R.id.rb_gender);
        CheckBox onlineCheck = view.findViewById(R.id.check_online);
        searchButton = view.findViewById(R.id.btn_search);

        menuAnchor = view.findViewById(R.id.view_menu_anchor);

        // Copies every edit into nickname so the value is kept when the app bar is inflated again.
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                nickname = s.toString();
            }
        });

        // Listeners are attached before the saved values are pushed back into the widgets below.
        // The setText, check and setChecked calls therefore fire them, but each only writes back
        // the value it already holds.
        genderGroup.setOnCheckedChangeListener(this::onGenderChanged);
        onlineCheck.setOnCheckedChangeListener(this::onOnlineChanged);

        nicknameEdit.setText(nickname);

        // Turns the stored gender number back into a radio id. Any value other than 1 or 2 falls
        // back to the not-set button.
        int genderId = R.id.rb_gender_not_set;

        if (gender == 1) {
            genderId = R.id.rb_gender_male;
        } else if (gender == 2) {
            genderId = R.id.rb_gender_female;
        }

        genderGroup.check(genderId);
        onlineCheck.setChecked(onlineOnly);

        // Меняем Action Bar

        activity.setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));

        toolbar.setNavigationOnClickListener(this::onNavigationClicked);

        // The toolbar height and title come from the current mode, so a rebuilt app bar opens in
        // the same state it had before.
        updateToolbarMode();

        searchButton.setOnClickListener(this);

        // События

        view.findViewById(R.id.frame_mode).setOnClickListener(this);

        view.findViewById(R.id.tv_search).setOnClickListener(this);
    }

    /**
     * The adapter shares this fragment's items list and reports row actions through handleAction,
     * which is how paging and unsubscribe requests reach loadData.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);

        adapter = new FeedAdapter(activity, items, avatarLoader, placeholderLoader, this::handleAction, username, role);
        recycler.setAdapter(adapter);


        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Completely visible positions are used, so a row that is only partly on screen
                // counts as not visible.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();

                // The tab bar is enabled only when the list is non-empty and not every row fits on
                // screen. With 3 rows all fully visible, first is 0 and last is 2, so it stays
                // disabled.
                activity.setTabBarEnabled(items.size() > 0 && (firstItem != 0 || lastItem != items.size() - 1));

                // Pull-to-refresh is allowed only at the top of the list, when not blocked and not
                // in search mode. A refresh in search mode would only clear the list (see
                // refreshMode).
                if (!blocked && firstItem == 0) {
                    activity.refreshTabBadges();
                    swipeRefresh.setEnabled(mode != QuitData.Action.LOAD_SEARCH);
                } else {
                    swipeRefresh.setEnabled(false);
                }

                // At the very top neither branch runs, so the FAB keeps its current state. Past
                // row 5 it appears, and between rows 1 and 5 it is hidden.
                if (firstItem > 0) {
                    if (firstItem > 5) {
                        activity.showFab();
                    } else {
                        activity.hideFab();
                    }
                }
            }
        });

        // Only pulling down from the top triggers a refresh; onRefresh ignores the direction it
        // receives.
        swipeRefresh.setDirection(SwipyRefreshLayoutDirection.TOP);
        swipeRefresh.setOnRefreshListener(this::onRefresh);
    }


    /**
     * btn_search only switches to search mode: it clears the list and expands the form without
     * sending a request. tv_search sends the search with the current filters directly through
     * loadData, bypassing changeMode.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                changeMode(QuitData.Action.LOAD_SEARCH, "");
                break;

            case R.id.fab_scroll:
                recycler.smoothScrollToPosition(0);
                break;

            case R.id.frame_mode:
                showModeMenu();
                break;

            case R.id.tv_search:
                AppUtils.hideKeyboard(activity);
                loadData(QuitData.Action.LOAD_SEARCH, "");
                break;
        }
    }

    private void showModeMenu() {
        PopupMenu menu = new PopupMenu(activity, menuAnchor, Gravity.START);

        menu.inflate(R.menu.popup_menu_friends);

        menu.setOnMenuItemClickListener(this::onMenuItemClick);
        menu.setOnDismissListener(SubscribersFragment::onPopupDismiss);
        menu.show();
    }

    /**
     * Each entry goes through changeMode, so picking the mode already shown is ignored there.
     */
    private boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_subscribers:
                changeMode(QuitData.Action.LOAD_SUBSCRIBERS, "");
                return false;

            case R.id.item_subscriptions:
                changeMode(QuitData.Action.LOAD_SUBSCRIPTIONS, "");
                break;

            case R.id.item_search:
                changeMode(QuitData.Action.LOAD_SEARCH, "");
                break;

            default:
                return false;
        }

        return true;
    }

    private void onRefresh(SwipyRefreshLayoutDirection direction) {
        refreshMode();
    }

    /**
     * Rebinds only the last row, which holds the paging footer when one exists.
     */
    private void notifyFooterChanged() {
        adapter.notifyItemChanged(items.size() - 1);
    }

    /**
     * Maps a list mode to its UPDATE counterpart, which reloads without touching the toolbar. mode
     * is cleared to ACTION_DEFAULT first because changeMode returns early when the new mode equals
     * the current one. For search, the action stays LOAD_SEARCH, so a refresh only clears the list
     * and re-expands the form.
     */
    private void refreshMode() {
        QuitData.Action action = mode;

        if (mode == QuitData.Action.LOAD_SUBSCRIBERS) {
            action = QuitData.Action.UPDATE_SUBSCRIBERS;
        } else if (mode == QuitData.Action.LOAD_SUBSCRIPTIONS) {
            action = QuitData.Action.UPDATE_SUBSCRIPTIONS;
        }

        mode = QuitData.Action.ACTION_DEFAULT;
        changeMode(action, "");
    }

    /**
     * Called when a page request fails. It sets the footer's score to 1 and rebinds that row.
     * Nothing happens if the last row is not a ScoreItem, and the list must not be empty.
     */
    private void finishLoadingMore() {
        ListItem item = items.get(items.size() - 1);

        if (item instanceof ScoreItem) {
            ((ScoreItem) item).score = 1;
            activity.runOnUiThread(this::notifyFooterChanged);
        }
    }

    /**
     * Resets the stored subscribers_count preference to 0 with a synchronous commit, then asks the
     * activity to clear the tab badge. It runs after every successful first load or update of
     * subscribers.
     */
    private void clearSubscribersCount() {
        App.prefsEditor.putInt("subscribers_count", 0).commit();
        activity.clearTabBadgeDelayed(2);
    }

    private void clearSubscribersCountOnUi() {
        activity.runOnUiThread(this::clearSubscribersCount);
    }

    /**
     * Linear scan over the Author rows by id. It is used for all three paged lists to spot a page
     * whose first entry is already shown.
     */
    private boolean hasSubscriberPid(int pid) {
        for (ListItem item : items) {
            if (item instanceof Author) {
                if (((Author) item).id == pid) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Empties the shared list and asks for an adapter refresh. Every full load calls this before
     * its request, so the old rows vanish while the request is running.
     */
    private void resetList() {
        items.clear();
        notifyAdapterChangedOnUiThread();
    }

    /**
     * Row callback from FeedAdapter. For paging, unsubscribe and remove, value is forwarded as the
     * last shown pid or the target profile; actions not listed are ignored.
     */
    private void handleAction(QuitData.Action action, String value, String message, String text) {
        switch (action) {
            case LOAD_SUBSCRIBERS_NEXT:
            case LOAD_SUBSCRIPTIONS_NEXT:
            case LOAD_SEARCH_NEXT:
            case UNSUBSCRIBE:
            case REMOVE_SUBSCRIBER:
                changeMode(action, value);
                break;

            case OPEN_PROFILE:
                openProfile(value);
                break;

            case SNACKBAR:
                activity.showMessage(value);
                break;

            case VIBRATE:
                activity.vibrate();
                break;
        }
    }

    /**
     * Only the three list modes change the mode field. LOAD_SUBSCRIBERS and LOAD_SUBSCRIPTIONS
     * fall through into their UPDATE cases, which set the same mode again, so both load and update
     * requests go on to loadData. LOAD_SEARCH returns before loadData, and any other action
     * returns without doing anything.
     */
    private void changeMode(QuitData.Action newMode, String param) {
        // Because of this check, calling with the current mode does nothing. That is why
        // refreshMode clears mode before calling here.
        if (newMode == mode) {
            return;
        }

        switch (newMode) {
            case LOAD_SUBSCRIBERS:
                mode = newMode;
                updateToolbarMode();
            // Reached either directly from refreshMode or by fall-through. Either way mode becomes
            // the plain list mode, so later refreshes and taps see LOAD_SUBSCRIBERS and not the
            // UPDATE action.
            case UPDATE_SUBSCRIBERS:
                mode = QuitData.Action.LOAD_SUBSCRIBERS;
                break;

            case LOAD_SUBSCRIPTIONS:
                mode = newMode;
                updateToolbarMode();
            case UPDATE_SUBSCRIPTIONS:
                mode = QuitData.Action.LOAD_SUBSCRIPTIONS;
                break;

            // Search waits for the user to fill in the form. The list is emptied and no request is
            // sent until tv_search is tapped.
            case LOAD_SEARCH:
                mode = newMode;
                updateToolbarMode();
                resetList();

                return;

            // Paging and per-user actions keep the current mode and pass param on as the pid or
            // profile value.
            case LOAD_SUBSCRIBERS_NEXT:
            case LOAD_SUBSCRIPTIONS_NEXT:
            case LOAD_SEARCH_NEXT:
            case UNSUBSCRIBE:
            case REMOVE_SUBSCRIBER:
                break;

            default:
                return;
        }

        loadData(newMode, param);
    }

    /**
     * Search mode gives the app bar a 250 dp height and expands it with animation so the filter
     * form shows. Other modes shrink it to the toolbar height and collapse it without animation.
     */
    private void updateToolbarMode() {
        if (mode == QuitData.Action.LOAD_SEARCH) {
            activity.appBar.getLayoutParams().height = AppUtils.dpToPx(activity, 250.0F);
            activity.appBar.setExpanded(true, true);
            searchButton.setVisibility(View.GONE);
        } else {
            activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
            activity.appBar.setExpanded(false, false);
            searchButton.setVisibility(View.VISIBLE);
        }

        updateTitle();
    }

    /**
     * The accent colour is used only in search mode while the bar is not fully collapsed.
     * Otherwise the normal background colour is used.
     */
    private void updateToolbarBackground(boolean collapsed) {
        if (collapsingToolbar != null) {
            collapsingToolbar.setBackgroundColor(!collapsed && mode == QuitData.Action.LOAD_SEARCH ? accentColor : backgroundColor);
        }
    }

    /**
     * The fraction collapsed is the offset divided by the scrollable range, which is the app bar
     * height minus the toolbar height. With a 700 px bar, a 168 px toolbar and an offset of -266,
     * the range is 532 and the fraction is 0.5, so the form is drawn at half opacity. At exactly 1
     * the background switches to the collapsed colour.
     */
    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxScroll = appBarLayout.getHeight() - AppUtils.getToolbarHeight();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

        parallaxLayout.setAlpha(1f - percentage);
        updateToolbarBackground(percentage == 1f);
    }

    private void onOnlineChanged(CompoundButton compoundButton, boolean isChecked) {
        onlineOnly = isChecked;
    }

    /**
     * Ids not listed leave gender unchanged.
     */
    private void onGenderChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.rb_gender_not_set:
                gender = 0;
                break;

            case R.id.rb_gender_male:
                gender = 1;
                break;

            case R.id.rb_gender_female:
                gender = 2;
                break;
        }
    }

    /**
     * Null until setupToolbar has run. Modes other than the three list modes leave the current
     * title in place.
     */
    private void updateTitle() {
        if (titleView != null) {
            switch (mode) {
                case LOAD_SUBSCRIBERS:
                    titleView.setText(getString(R.string.subscribers));
                    break;

                case LOAD_SUBSCRIPTIONS:
                    titleView.setText(getString(R.string.subscriptions));
                    break;

                case LOAD_SEARCH:
                    titleView.setText(getString(R.string.search));
                    break;
            }
        }
    }

    private void onNavigationClicked(View view) {
        activity.onBackPressed();
    }

    /**
     * The item is stored under the key "arguments" in the fragment's argument bundle.
     */
    public static SubscribersFragment newInstance(Item item) {
        SubscribersFragment fragment = new SubscribersFragment();
        Bundle args = new Bundle();
        args.putParcelable("arguments", item);
        fragment.setArguments(args);
        return fragment;
    }

    private static void onPopupDismiss(PopupMenu menu) {

    }

    /**
     * Runs after the optional delay set in onViewCreated. With saved state present the toolbar is
     * rebuilt but no request is sent.
     */
    private void loadInitial(Bundle savedInstance) {
        setupToolbar();
        applyTheme(false);

        if (savedInstance == null) {
            loadData(mode, "");
        }
    }

    /**
     * lastUser carries the last shown pid for paging actions and the target profile for
     * UNSUBSCRIBE and REMOVE_SUBSCRIBER; other actions ignore it. Missing credentials or no
     * network end the call before any request or list change.
     */
    private void loadData(QuitData.Action action, String lastUser) {
        String password = App.preferences.getString("password", "");

        if (username.isEmpty() || password.isEmpty()) {
            activity.showError(24);
            return;
        }

        if (!AppUtils.isNetworkAvailable(activity)) {
            activity.showError(23);
            return;
        }

        String url = "";

        // Every request carries the stored username and password. The switch below only adds the
        // endpoint and the fields that action needs.
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", username)
                .addFormDataPart("password", password);

        switch (action) {
            case LOAD_SUBSCRIBERS_NEXT:
                url = "https://api.example/notsmoke/community/subscribers/get_my_subscribers_next.php";
                body.addFormDataPart("last_pid", lastUser);
                break;

            case LOAD_SUBSCRIPTIONS_NEXT:
                url = "https://api.example/notsmoke/community/subscribers/get_my_subscriptions_next.php";
                body.addFormDataPart("last_pid", lastUser);
                break;

            case LOAD_SEARCH_NEXT:
                url = "https://api.example/notsmoke/community/subscribers/get_search_next.php";

                body.addFormDataPart("nickname", nickname)
                        .addFormDataPart("gender", String.valueOf(gender))
                        .addFormDataPart("isonline", onlineOnly ? "1" : "0")
                        .addFormDataPart("last_pid", lastUser);
                break;

            case UNSUBSCRIBE:
                url = "https://api.example/notsmoke/community/subscribers/subscribe.php";
                body.addFormDataPart("profile", lastUser);
                break;

            case REMOVE_SUBSCRIBER:
                url = "https://api.example/notsmoke/community/subscribers/remove_subscriber.php";
                body.addFormDataPart("profile", lastUser);
                break;

            // Full loads empty the list before sending, because the reply is appended to items
            // rather than replacing them.
            case LOAD_SUBSCRIBERS:
                resetList();
                url = "https://api.example/notsmoke/community/subscribers/get_my_subscribers.php";
                break;

            case LOAD_SUBSCRIPTIONS:
                resetList();
                url = "https://api.example/notsmoke/community/subscribers/get_my_subscriptions.php";
                break;

            case UPDATE_SUBSCRIBERS:
                resetList();
                url = "https://api.example/notsmoke/community/subscribers/get_my_subscribers.php";
                break;

            case UPDATE_SUBSCRIPTIONS:
                resetList();
                url = "https://api.example/notsmoke/community/subscribers/get_my_subscriptions.php";
                break;

            case LOAD_SEARCH:
                resetList();
                url = "https://api.example/notsmoke/community/subscribers/get_search.php";

                body.addFormDataPart("nickname", nickname)
                        .addFormDataPart("gender", String.valueOf(gender))
                        .addFormDataPart("isonline", onlineOnly ? "1" : "0");
                break;
        }

        // The action doubles as the request tag. The cancel call below uses it, so starting an
        // action again cancels any earlier request with the same action still in flight.
        Request.Builder builder = new Request.Builder()
                .url(url)
                .tag(action)
                .post(body.build());

        Request request = builder.build();

        AppUtils.cancelCallsByTag(httpClient, action);
        // Marks the action as busy now; both callbacks end by reporting ACTION_DEFAULT with false.
        onActionState(action, true);

        httpClient.newCall(request).enqueue(AppUtils.onMainThread(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                onActionState(QuitData.Action.ACTION_DEFAULT, false);
                activity.showError(22);

                // Only paging requests have a footer row to reset. A failed full load just shows
                // the error.
                if (action == QuitData.Action.LOAD_SUBSCRIBERS_NEXT ||
                        action == QuitData.Action.LOAD_SUBSCRIPTIONS_NEXT ||
                        action == QuitData.Action.LOAD_SEARCH_NEXT) {
                    finishLoadingMore();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                onActionState(QuitData.Action.ACTION_DEFAULT, false);

                if (response.isSuccessful()) {
                    String body = response.body().string();

                    try {
                        JSONObject object = new JSONObject(body);
                        int success = object.getInt("success");

                        if (success == 1 || success == 2 || success == 3) {
                            switch (action) {
                                // Appends one page. The old footer is dropped, the authors are
                                // added, and a new footer is added only while the author count is
                                // still below the total kept in the header's progress. With a
                                // total of 45 and 40 rows shown, a page of 5 gives 45 authors, so
                                // no footer is added and paging stops.
                                case LOAD_SUBSCRIBERS_NEXT:
                                    if (success == 2) {
                                        JSONArray results = object.getJSONArray("results");
                                        int pid = results.getJSONObject(0).getInt("pid");

                                        // A page whose first entry is already listed is skipped
                                        if (!hasSubscriberPid(pid)) {
                                            // The footer is removed before appending so that it
                                            // stays the last row after the new authors.
                                            if (items.get(items.size() - 1) instanceof ScoreItem) {
                                                items.remove(items.size() - 1);
                                            }

                                            for (int i = 0; i < results.length(); i++) {
                                                JSONObject author = results.getJSONObject(i);

                                                items.add(new Author(50,
                                                        author.getInt("pid"),
                                                        author.getString("username"),
                                                        author.getString("nickname"),
                                                        author.getString("avatar"),
                                                        author.getInt("gender"),
                                                        author.getLong("last_visit")));
                                            }

                                            // items.size() - 1 leaves out the header, so this
                                            // compares the number of author rows against the total
                                            // kept in the header.
                                            if (items.size() - 1 < ((ProgressItem) items.get(0)).progress) {
                                                items.add(new ScoreItem(53, 0));
                                            }
                                        } else {
                                            return;
                                        }

                                        break;
                                    } else {
                                        return;
                                    }

                                // The header's progress holds all_count. With all_count 45 and a
                                // first page of 20, the list holds the header plus 20 rows, and
                                // since 20 is below 45 a footer is added for loading more. When
                                // success is 1 or 3, a plain ListItem is shown in place of
                                // results.
                                case LOAD_SUBSCRIBERS:
                                case UPDATE_SUBSCRIBERS:
                                    if (success == 2) {
                                        int size = object.getInt("all_count");
                                        items.add(new ProgressItem(52, size));

                                        JSONArray results = object.getJSONArray("results");

                                        for (int i = 0; i < results.length(); i++) {
                                            JSONObject author = results.getJSONObject(i);

                                            items.add(new Author(50,
                                                    author.getInt("pid"),
                                                    author.getString("username"),
                                                    author.getString("nickname"),
                                                    author.getString("avatar"),
                                                    author.getInt("gender"),
                                                    author.getLong("last_visit")));
                                        }

                                        if (size != 0 && items.size() - 1 < size) {
                                            items.add(new ScoreItem(53, 0));
                                        }
                                    } else {
                                        items.add(new ListItem(51));
                                    }

                                    // Runs after every successful load or update of subscribers,
                                    // including the case with no results.
                                    clearSubscribersCountOnUi();
                                    break;

                                // Same paging steps as for subscribers, built from the
                                // subscription row and footer types. The duplicate check still
                                // uses hasSubscriberPid, which looks at every Author row.
                                case LOAD_SUBSCRIPTIONS_NEXT:
                                    if (success == 2) {
                                        JSONArray results = object.getJSONArray("results");
                                        int pid = results.getJSONObject(0).getInt("pid");

                                        if (!hasSubscriberPid(pid)) {
                                            if (items.get(items.size() - 1) instanceof ScoreItem) {
                                                items.remove(items.size() - 1);
                                            }

                                            for (int i = 0; i < results.length(); i++) {
                                                JSONObject author = results.getJSONObject(i);

                                                items.add(new Author(60,
                                                        author.getInt("pid"),
                                                        author.getString("username"),
                                                        author.getString("nickname"),
                                                        author.getString("avatar"),
                                                        author.getInt("gender"),
                                                        author.getLong("last_visit")));
                                            }

                                            if (items.size() - 1 < ((ProgressItem) items.get(0)).progress) {
                                                items.add(new ScoreItem(63, 0));
                                            }
                                        } else {
                                            return;
                                        }

                                        break;
                                    } else {
                                        return;
                                    }

                                // Same layout as the subscriber load, with the subscription row
                                // types. The stored subscribers count is not cleared here.
                                case LOAD_SUBSCRIPTIONS:
                                case UPDATE_SUBSCRIPTIONS:
                                    if (success == 2) {
                                        JSONArray results = object.getJSONArray("results");
                                        int size = object.getInt("all_count");
                                        items.add(new ProgressItem(62, size));

                                        for (int i = 0; i < results.length(); i++) {
                                            JSONObject author = results.getJSONObject(i);

                                            items.add(new Author(60,
                                                    author.getInt("pid"),
                                                    author.getString("username"),
                                                    author.getString("nickname"),
                                                    author.getString("avatar"),
                                                    author.getInt("gender"),
                                                    author.getLong("last_visit")));
                                        }

                                        if (size != 0 && items.size() - 1 < size) {
                                            items.add(new ScoreItem(63, 0));
                                        }
                                    } else {
                                        items.add(new ListItem(61));
                                    }

                                    break;

                                // Search pages follow the same paging rules. The filters are read
                                // from the fields when the request is built, so editing the form
                                // after a search changes later pages.
                                case LOAD_SEARCH_NEXT:
                                    if (success == 2) {
                                        JSONArray results = object.getJSONArray("results");
                                        int pid = results.getJSONObject(0).getInt("pid");

                                        if (!hasSubscriberPid(pid)) {
                                            if (items.get(items.size() - 1) instanceof ScoreItem) {
                                                items.remove(items.size() - 1);
                                            }

                                            for (int i = 0; i < results.length(); i++) {
                                                JSONObject author = results.getJSONObject(i);

                                                items.add(new Author(80,
                                                        author.getInt("pid"),
                                                        author.getString("username"),
                                                        author.getString("nickname"),
                                                        author.getString("avatar"),
                                                        author.getInt("gender"),
                                                        author.getLong("last_visit")));
                                            }

                                            if (items.size() - 1 < ((ProgressItem) items.get(0)).progress) {
                                                items.add(new ScoreItem(83, 0));
                                            }
                                        } else {
                                            return;
                                        }

                                        break;
                                    } else {
                                        return;
                                    }

                                // A first search page builds a new header from all_count. It works
                                // the same way as the other full loads.
                                case LOAD_SEARCH:
                                    if (success == 2) {
                                        int size = object.getInt("all_count");
                                        items.add(new ProgressItem(82, size));

                                        JSONArray results = object.getJSONArray("results");

                                        for (int i = 0; i < results.length(); i++) {
                                            JSONObject author = results.getJSONObject(i);

                                            items.add(new Author(80,
                                                    author.getInt("pid"),
                                                    author.getString("username"),
                                                    author.getString("nickname"),
                                                    author.getString("avatar"),
                                                    author.getInt("gender"),
                                                    author.getLong("last_visit")));
                                        }

                                        if (size != 0 && items.size() - 1 < size) {
                                            items.add(new ScoreItem(83, 0));
                                        }
                                    } else {
                                        items.add(new ListItem(81));
                                    }

                                    break;


                                // Walks the rows after the header and removes those whose userId
                                // equals the profile sent. If only the header is left, the list
                                // becomes one plain ListItem for that tab. Otherwise the header
                                // total goes down by one, so the footer check still compares
                                // against the true count.
                                case UNSUBSCRIBE:
                                case REMOVE_SUBSCRIBER:
                                    if (success == 3) {
                                        for (int i = 1; i < items.size(); i++) {
                                            if (items.get(i).userId.equals(lastUser)) {
                                                items.remove(i);

                                                if (items.size() == 1) {
                                                    items.clear();
                                                    items.add(new ListItem(action == QuitData.Action.UNSUBSCRIBE ? 61 : 51));
                                                } else {
                                                    ListItem header = items.get(0);
                                                    if (header instanceof ProgressItem) {
                                                        ((ProgressItem) header).progress--;
                                                    }
                                                }
                                            }
                                        }

                                        break;
                                    } else {
                                        return;
                                    }

                                default:
                                    return;
                            }
                        } else if (success == 13) {
                            blocked = true;

                            items.clear();
                            items.add(createBlockedItem(object.getString("timeunlock")));
                        } else {
                            activity.showError(success);

                            if (action == QuitData.Action.LOAD_SUBSCRIBERS_NEXT ||
                                    action == QuitData.Action.LOAD_SUBSCRIPTIONS_NEXT ||
                                    action == QuitData.Action.LOAD_SEARCH_NEXT) {
                                finishLoadingMore();
                            }

                            return;
                        }

                        // Every path that changed items ends here. Paths that changed nothing
                        // return earlier without refreshing the adapter.
                        notifyAdapterChangedOnUiThread();
                        return;
                    } catch (JSONException e) {
                        activity.showError(21);

                        if (action != QuitData.Action.LOAD_SUBSCRIBERS_NEXT &&
                                action != QuitData.Action.LOAD_SUBSCRIPTIONS_NEXT &&
                                action != QuitData.Action.LOAD_SEARCH_NEXT) {
                            return;
                        }
                    }
                } else {
                    // An HTTP error status is handled like a malformed reply: only paging requests
                    // go on to reset the footer.
                    activity.showError(20);

                    if (action != QuitData.Action.LOAD_SUBSCRIBERS_NEXT &&
                            action != QuitData.Action.LOAD_SUBSCRIPTIONS_NEXT &&
                            action != QuitData.Action.LOAD_SEARCH_NEXT) {
                        return;
                    }
                }

                finishLoadingMore();
            }
        }));
    }

    /**
     * Public hook that reloads only while the subscribers tab is shown. In other modes it does
     * nothing.
     */
    public void refreshIfSubscribers() {
        if (mode == QuitData.Action.LOAD_SUBSCRIBERS) {
            refreshMode();
        }
    }

}
