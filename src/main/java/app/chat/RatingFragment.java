/*
 * Shows a community leaderboard. loadRatings posts the stored credentials, the ranking direction
 * and a period in seconds to the server. parseUserArray turns the results into sorted DatedItem
 * entries: the first three go to topUsers for the collapsing header, and the rest fill the
 * recycler list through FeedAdapter. buildHeader inflates that header into the activity's app bar
 * and binds the podium avatars and names, and the offset listener fades the header as the bar
 * collapses. A one-second Timer, started in onResume, refreshes the podium counters, the online
 * icons and the counter text of visible list rows on the UI thread.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.FeedAdapter;
import app.model.DatedItem;
import app.model.Item;
import app.model.ListItem;
import app.model.SmokingStats;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import app.transform.AvatarTransform;
import app.util.AppUtils;
import app.util.QuitData;
import app.viewholders.UserCounterViewHolder;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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
 * setRatingPeriod writes with commit() rather than apply(), which is the lint check this
 * suppresses.
 */
@SuppressLint("ApplySharedPref")
public class RatingFragment extends BaseListFragment implements View.OnClickListener {

    /**
     * Chooses between the ranking and the reverse ranking: it is sent as "rating" 1 or 0, passed
     * inverted into every parsed DatedItem, and picks the title string and the arrow icon.
     */
    private boolean isRatingMode = true;

    /**
     * Holds at most the first three sorted results; index i lines up with slot i of avatarViews,
     * nameViews, countViews and onlineViews, which are the gold, silver and bronze views in that
     * order.
     */
    private List topUsers = new ArrayList();
    /**
     * Null means no timer is running; startUpdateTimer creates one only when null, and
     * stopUpdateTimer cancels and nulls it so a later resume can start a new one.
     */
    private Timer timer;
    /**
     * Carries the delayed re-registration of the offset listener; onDestroyView clears its pending
     * posts.
     */
    private Handler offsetHandler = new Handler();
    private ImageView ratingImage;
    private ImageView[] avatarViews = new ImageView[3];
    private ImageView[] onlineViews = new ImageView[3];
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout.OnOffsetChangedListener offsetListener;
    private FrameLayout parallaxFrame;
    private TextView[] nameViews = new TextView[3];
    private TextView[] countViews = new TextView[3];
    private TextView ratingPeriodText;
    /**
     * Ranges from 0 with the app bar fully expanded to 1 with it fully collapsed.
     */
    private float offsetFraction = 0;
    /**
     * One-based position of the current user in the sorted results; 0 hides the "you are on place"
     * line and is reset before every load.
     */
    private int myPlace = 0;

    /**
     * The lists are cleared and the header is rebuilt only when the reload's response arrives, so
     * the old podium stays visible until then.
     */
    private void toggleRatingMode() {
        isRatingMode = !isRatingMode;
        ratingImage.setImageResource(isRatingMode ? R.drawable.ic_rating_up : R.drawable.ic_rating_down);
        loadRatings(QuitData.Action.LOAD_RATING);
    }

    @Override
    public void onClick(View view) {
        // Avatar clicks open the profile of the matching topUsers entry; bindTopUser sets these
        // listeners only for slots that have an entry.
        switch (view.getId()) {
            case R.id.fab_scroll:
                recycler.smoothScrollToPosition(0);
                break;
            case R.id.iv_rating:
                toggleRatingMode();
                break;
            case R.id.iv_rating_period:
                showPeriodMenu(view);
                break;
            case R.id.iv_gold_avatar:
                activity.openFragment(QuitData.Screen.FRAGMENT_PROFILE, true, new Item(((ListItem) topUsers.get(0)).userId, false));
                break;
            case R.id.iv_silver_avatar:
                activity.openFragment(QuitData.Screen.FRAGMENT_PROFILE, true, new Item(((ListItem) topUsers.get(1)).userId, false));
                break;
            case R.id.iv_bronze_avatar:
                activity.openFragment(QuitData.Screen.FRAGMENT_PROFILE, true, new Item(((ListItem) topUsers.get(2)).userId, false));
                break;
        }
    }

    /**
     * Nothing to do here: the header and list are refreshed by refreshViews after a load and by
     * the timer every second.
     */
    @Override
    protected void updateViews() {
    }

    @Override
    public void applyTheme(boolean isUserTheme) {
        // Without a collapsing header the plain toolbar takes the background color; once
        // buildHeader has made one, the toolbar goes transparent so the collapsing layout's accent
        // color shows through.
        loadColors();
        if (collapsingToolbar == null) {
            if (toolbar != null)
                toolbar.setBackgroundColor(backgroundColor);
        } else {
            if (toolbar != null)
                toolbar.setBackgroundColor(Color.TRANSPARENT);
            updateToolbarColor(false);
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // A fresh start with an empty list loads from scratch, delayed by 600 ms when
        // args.favorite is set; a non-empty list only needs its header and colors rebuilt.
        if (savedInstanceState == null) {
            if (items.isEmpty())
                handler.postDelayed(this::loadInitial, args.favorite ? 600 : 0);
            else {
                buildHeader();
                applyTheme(false);
            }
        } else {
            // Reads back the key written in onSaveInstanceState before the header is rebuilt.
            args = savedInstanceState.getParcelable("args");
            buildHeader();
            applyTheme(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putParcelable("args", args);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Row actions from the adapter come back through handleAction.
        adapter = new FeedAdapter(activity, items, avatarLoader, placeholderLoader, this::handleAction, username,role);
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh works only while the first row is fully visible; the fab shows
                // past row 5 and hides for rows 1 to 5, and at row 0 or -1 its state is left as it
                // was.
                int index = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                swipeRefresh.setEnabled(index == 0);
                if (index > 0) {
                    if (index > 5)
                        activity.showFab();
                    else
                        activity.hideFab();
                }
            }
        });
        // Refresh is pulled only from the top, and a pull reloads with the current mode and
        // period.
        swipeRefresh.setDirection(SwipyRefreshLayoutDirection.TOP);
        swipeRefresh.setOnRefreshListener(this::onRefresh);
    }

    private void buildHeader() {
        // Does nothing unless the fragment is resumed; refreshViews posts it to the UI thread
        // after each load.
        if (resumed) {
            activity.appBar.getLayoutParams().height = AppUtils.dpToPx(activity, 225.0F);
            // The old listener is detached before its views are replaced; the new one is attached
            // 100 ms later through offsetHandler.
            unregisterOffsetListener();
            offsetHandler.postDelayed(this::registerOffsetListener, 100);
            // inflate with a root attaches toolbar_rating to the app bar and returns the app bar
            // itself, so the lookups below search the newly added header.
            activity.appBar.removeAllViews();
            View view = activity.getLayoutInflater().inflate(R.layout.toolbar_rating, activity.appBar);
            collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing);
            toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            parallaxFrame = (FrameLayout) view.findViewById(R.id.frame_parallax);
            ratingImage = (ImageView) view.findViewById(R.id.iv_rating);
            avatarViews[0] = (ImageView) view.findViewById(R.id.iv_gold_avatar);
            avatarViews[1] = (ImageView) view.findViewById(R.id.iv_silver_avatar);
            avatarViews[2] = (ImageView) view.findViewById(R.id.iv_bronze_avatar);
            onlineViews[0] = (ImageView) view.findViewById(R.id.iv_gold_online);
            onlineViews[1] = (ImageView) view.findViewById(R.id.iv_silver_online);
            onlineViews[2] = (ImageView) view.findViewById(R.id.iv_bronze_online);
            nameViews[0] = (TextView) view.findViewById(R.id.tv_gold_name);
            nameViews[1] = (TextView) view.findViewById(R.id.tv_silver_name);
            nameViews[2] = (TextView) view.findViewById(R.id.tv_bronze_name);
            countViews[0] = (TextView) view.findViewById(R.id.tv_gold_count);
            countViews[1] = (TextView) view.findViewById(R.id.tv_silver_count);
            countViews[2] = (TextView) view.findViewById(R.id.tv_bronze_count);
            ratingPeriodText = (TextView) view.findViewById(R.id.tv_rating_period);
            TextView textTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView textMyPlace = (TextView) view.findViewById(R.id.tv_my_position);
            // Shows the stored period code, defaulting to 0, which is the 30-day text.
            showPeriodText(App.preferences.getInt("ratingperiod", 0));
            // Counts podium and list together, so 3 podium entries plus 47 rows give a title
            // suffix of " " + top + "-50"; with no results nothing is appended.
            int size = topUsers.size() + items.size();
            textTitle.setText((isRatingMode ? getString(R.string.rating) : getString(R.string.anti_rating)) + (size > 0 ? " " + getString(R.string.top) + "-" + size : ""));
            if (myPlace != 0) {
                textMyPlace.setText(getString(R.string.you_are_on_place, String.valueOf(myPlace)));
                textMyPlace.setVisibility(View.VISIBLE);
            } else {
                textMyPlace.setVisibility(View.GONE);
            }
            ratingImage.setImageResource(isRatingMode ? R.drawable.ic_rating_up : R.drawable.ic_rating_down);
            ratingImage.setOnClickListener(this);
            view.findViewById(R.id.iv_rating_period).setOnClickListener(this);
            // The new toolbar must be handed to the activity before its navigation icon and back
            // handler are set.
            activity.setToolbar(toolbar);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
            toolbar.setNavigationOnClickListener(this::onBackClick);
            // Binds only the podium slots that have an entry; with fewer than three results the
            // remaining slots keep their inflated content.
            if (topUsers != null) {
                activity.appBar.setExpanded(true, true);
                for (int i = 0; i < 3 && i < topUsers.size(); ++i)
                    bindTopUser((DatedItem) topUsers.get(i), avatarViews[i], nameViews[i]);
            } else {
                activity.appBar.setExpanded(false, false);
            }
        }
    }

    private void registerOffsetListener() {
        // Fades the parallax header out while the app bar collapses
        offsetListener = (appBarLayout, offset) -> {
            int toolbarHeight = AppUtils.getToolbarHeight();
            // The offset is negative while collapsing; for example, a 600 px bar, a 150 px toolbar
            // and an offset of -225 give 225 / 450 = 0.5, so the header is drawn at half alpha;
            // -450 gives 1, which hides it.
            offsetFraction = (float) Math.abs(offset) / (appBarLayout.getHeight() - toolbarHeight);

            parallaxFrame.setAlpha(1 - offsetFraction);
            parallaxFrame.setVisibility(offsetFraction == 1 ? View.GONE : View.VISIBLE);
            // Only the fully expanded header allows pull-to-refresh, and only the fully collapsed
            // one gets the solid toolbar color.
            swipeRefresh.setEnabled(offsetFraction == 0);
            updateToolbarColor(offsetFraction == 1);

            // Tab badges are refreshed each time the bar returns to full expansion.
            if (offsetFraction == 0)
                activity.refreshTabBadges();
        };
        activity.appBar.addOnOffsetChangedListener(offsetListener);
    }

    private void unregisterOffsetListener() {
        // Nulling the field makes a second call a no-op.
        if (offsetListener != null) {
            activity.appBar.removeOnOffsetChangedListener(offsetListener);
            offsetListener = null;
        }
    }

    private void onBackClick(View view) {
        activity.onBackPressed();
    }

    private void handleAction(QuitData.Action action, String message, String message2, String message3) {
        // Any other action from the adapter is ignored.
        switch (action) {
            case OPEN_PROFILE:
                openProfile(message);
                break;
            case SNACKBAR:
                activity.showMessage(message);
                break;
            case VIBRATE:
                activity.vibrate();
                break;
        }
    }

    private void onRefresh(SwipyRefreshLayoutDirection direction) {
        loadRatings(QuitData.Action.LOAD_RATING);
    }

    private void loadInitial() {
        setupToolbar(activity.getString(R.string.rating));
        applyTheme(false);
        loadRatings(QuitData.Action.LOAD_RATING);
    }

    private boolean onPeriodMenuItem(MenuItem item) {
        // Menu items map to the stored period codes: month 0, week 1, day 2, hour 3. These are the
        // same codes that showPeriodText and loadRatings decode.
        switch (item.getItemId()) {
            case R.id.item_last_hour:
                setRatingPeriod(3);
                return true;
            case R.id.item_last_day:
                setRatingPeriod(2);
                return true;
            case R.id.item_last_week:
                setRatingPeriod(1);
                return true;
            case R.id.item_last_month:
                setRatingPeriod(0);
                return true;
        }
        return false;
    }

    /**
     * Dismissing the popup needs no handling.
     */
    private static void onPopupDismiss(PopupMenu popupMenu) {
    }

    private void showPeriodMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(activity, view, Gravity.END);
        popupMenu.inflate(R.menu.rating_period_popup_menu);
        popupMenu.setOnMenuItemClickListener(this::onPeriodMenuItem);
        popupMenu.setOnDismissListener(RatingFragment::onPopupDismiss);
        popupMenu.show();
    }

    private void updateToolbarColor(boolean isSolid) {
        // Collapsed uses backgroundColor and expanded uses accentColor; before buildHeader has run
        // this does nothing.
        if (collapsingToolbar != null)
            collapsingToolbar.setBackgroundColor(isSolid ? backgroundColor : accentColor);
    }

    /**
     * Gender 1 gets the male placeholder and any other value the female one; the click listener
     * routes back to onClick by view id.
     */
    private void bindTopUser(DatedItem datedItem, ImageView imageView, TextView textView) {
        activity.appBar.setExpanded(true, true);
        Picasso.get().load(datedItem.getAvatarUrl()).noFade()
                .placeholder(datedItem.gender == 1 ? R.drawable.ic_avatar_male : R.drawable.ic_avatar_female)
                .transform(new AvatarTransform()).into(imageView);
        textView.setText(datedItem.nickname);
        imageView.setOnClickListener(this);
    }

    private void setRatingPeriod(int period) {
        // commit stores the code synchronously, so the loadRatings call below reads the new period
        // from the same key.
        App.prefsEditor.putInt("ratingperiod", period).commit();
        showPeriodText(period);
        loadRatings(QuitData.Action.LOAD_RATING);
    }

    private void showPeriodText(int period) {
        // Any code other than 0, 1 or 2 shows the one-hour text, matching loadRatings, where any
        // other code becomes 3600 seconds.
        ratingPeriodText.setText(getString(period == 0 ? R.string.days_30 : period == 1 ? R.string.days_7 :
                period == 2 ? R.string.days_1 : R.string.hours_1));
    }

    private DatedItem[] parseUserArray(JSONArray jSONArray) {
        // Sized for every entry while count tracks the filled slots. A missing field or unparsable
        // number logs the exception and skips that entry, so five entries with one bad one end as
        // an array of four.
        DatedItem[] items = new DatedItem[jSONArray.length()];
        int count = 0;
        for (int i = 0; i < jSONArray.length(); i++) {
            try {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                DatedItem item = new DatedItem(130, jSONObject.getString("username"), jSONObject.getString("nickname"),
                        jSONObject.getString("avatar"), jSONObject.getInt("gender"),
                        jSONObject.getLong("last_visit"), jSONObject.getString("time_last_smoke"),
                        jSONObject.getString("diff_time"), !isRatingMode);
                // An entry without a readable quit moment can't be ordered or counted.
                if (item.date != null) items[count++] = item;
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // An entry that failed to parse leaves no slot.
        items = Arrays.copyOf(items, count);
        // Sorts by DatedItem's natural order, and this order decides the podium, the list order
        // and myPlace.
        Arrays.sort(items);
        return items;
    }

    private void startUpdateTimer() {
        if (timer == null) {
            timer = new Timer("TIMER");
            // Fires immediately and then every 1000 ms on the timer's own thread; run only posts
            // refresh to the UI thread, because refresh touches views.
            timer.scheduleAtFixedRate(new TimerTask() {
                private void refresh() {
                    DatedItem datedItem;
                    SmokingStats smokingStats;
                    if (topUsers != null && !topUsers.isEmpty()) {
                        for (int i = 0; i < 3 && i < topUsers.size(); ++i) {
                            datedItem = (DatedItem) topUsers.get(i);
                            // The counter is rebuilt each tick from the entry's date and the
                            // "counter_mode" preference; the title is shown when the limit is at
                            // least 1, and otherwise the unit.
                            smokingStats = AppUtils.buildTimeCounter(activity, datedItem.date, App.preferences.getInt("counter_mode", 0));
                            if (countViews[i] != null)
                                countViews[i].setText(smokingStats.getLimit() >= 1 ? smokingStats.getTitle() : smokingStats.getUnit());
                            if (onlineViews[i] != null)
                                onlineViews[i].setBackgroundResource(AppUtils.getOnlineStatusIcon(datedItem.lastVisit));
                        }
                    }
                    List items = RatingFragment.this.items;
                    if (items != null && !items.isEmpty()) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
                        final int first = layoutManager.findFirstVisibleItemPosition();
                        final int last = layoutManager.findLastVisibleItemPosition();
                        // The layout manager reports -1 when no row is visible; the start is
                        // clamped to 0 and a last of -1 skips the loop.
                        int i = first < 0 ? 0 : first;
                        while (i <= last) {
                            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(i);
                            // A position that is not laid out yields a null holder, which the
                            // instanceof check filters out along with non-counter rows.
                            if (holder instanceof UserCounterViewHolder)
                                adapter.bindCounterText((UserCounterViewHolder) holder, i);
                            ++i;
                        }
                    }
                }

                @Override
                public void run() {
                    activity.runOnUiThread(this::refresh);
                }
            }, 0L, 1000L);
        }
    }

    private void stopUpdateTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void refreshViews() {
        // Called from the network callback, so both the header rebuild and the adapter
        // notification are sent to the UI thread.
        activity.runOnUiThread(this::buildHeader);
        notifyAdapterChangedOnUiThread();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer, drops any pending listener registration and detaches the offset
        // listener, so nothing touches the destroyed header.
        stopUpdateTimer();
        offsetHandler.removeCallbacksAndMessages(null);
        activity.appBar.removeOnOffsetChangedListener(offsetListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A repeated resume does not add a second timer, because startUpdateTimer checks for an
        // existing one.
        startUpdateTimer();
    }

    void loadRatings(QuitData.Action action) {
        int error;
        String password = App.preferences.getString("password", "");
        // Requires a non-empty username and a stored password; otherwise no request is made and
        // error 24 is shown, and without a network error 23 is shown.
        if (!username.isEmpty() && !password.isEmpty()) {
            if (AppUtils.isNetworkAvailable(activity)) {
                int period = App.preferences.getInt("ratingperiod", 0);
                // Period in seconds: 30 days, 7 days, 1 day or 1 hour
                period = period == 0 ? 2592000 : period == 1 ? 604800 : period == 2 ? 86400 : 3600;
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("username", username)
                        .addFormDataPart("password", password)
                        .addFormDataPart("rating", isRatingMode ? "1" : "0")
                        .addFormDataPart("ratingperiod", String.valueOf(period));
                // Old results, the list and myPlace are cleared before the request so that a stale
                // podium or position cannot mix with the new data.
                topUsers.clear();
                items.clear();
                notifyAdapterChanged();
                myPlace = 0;
                // Cancels any in-flight call tagged with the same action before tagging the new
                // one, so only the latest load is left to deliver results.
                AppUtils.cancelCallsByTag(httpClient, action);
                onActionState(action, true);
                Request request = new Request.Builder().url("https://app-server.example/notsmoke/community/rating/get_rating.php")
                        .tag(action).post(builder.build()).build();
                httpClient.newCall(request).enqueue(AppUtils.onMainThread(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        // A call cancelled by a newer load changes nothing.
                        if (call.isCanceled()) return;
                        onActionState(QuitData.Action.ACTION_DEFAULT, false);
                        activity.showError(22);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The loading state is cleared on every response, whether it succeeded or
                        // not.
                        onActionState(QuitData.Action.ACTION_DEFAULT, false);
                        if (response.isSuccessful()) {
                            String responseString = response.body().string();
                            try {
                                JSONObject jSONObject = new JSONObject(responseString);
                                int success = jSONObject.getInt("success");
                                // Codes 1, 2 and 3 carry results, 13 marks the user as blocked and
                                // shows an item built from "timeunlock", and any other code goes
                                // to showError as is.
                                if (success == 1 || success == 2 || success == 3) {
                                    JSONArray jSONArray = jSONObject.getJSONArray("results");
                                    if (jSONArray.length() != 0) {
                                        DatedItem[] userArray = parseUserArray(jSONArray);
                                        // Indices 0 to 2 go to the podium and the rest to the
                                        // list; a user found at index 4 is in the list with
                                        // myPlace 5.
                                        for (int i = 0; i < userArray.length; ++i) {
                                            if (i == 0 || i == 1 || i == 2)
                                                topUsers.add(userArray[i]);
                                            else
                                                items.add(userArray[i]);
                                            if (userArray[i].userId.equals(username))
                                                myPlace = i + 1;
                                        }
                                        refreshViews();
                                    } else {
                                        // A success code with an empty results array shows a
                                        // message and leaves both lists empty.
                                        activity.showMessageOnUi(getString(R.string.error2));
                                    }
                                } else if (success == 13) {
                                    blocked = true;
                                    RatingFragment.this.items.add(createBlockedItem(jSONObject.getString("timeunlock")));
                                    notifyAdapterChangedOnUiThread();
                                } else {
                                    activity.showError(success);
                                }
                            } catch (JSONException e2) {
                                // An unparsable body or missing key shows error 21, and a
                                // non-successful HTTP status shows error 20.
                                activity.showError(21);
                            }
                        } else {
                            activity.showError(20);
                        }
                    }
                }));
                return;
            }
            error = 23;
        } else {
            error = 24;
        }
        activity.showError(error);
    }

    public static RatingFragment newInstance(Item arguments) {
        RatingFragment fragment = new RatingFragment();
        Bundle args = new Bundle();
        // The Item goes into the fragment arguments under "arguments", which is separate from the
        // "args" key used by onSaveInstanceState.
        args.putParcelable("arguments", arguments);
        fragment.setArguments(args);
        return fragment;
    }
}
