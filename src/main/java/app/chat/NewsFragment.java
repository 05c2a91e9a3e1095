/*
 * Shows the community news feed and handles post actions such as loading, paging, likes and
 * complaints through a single method, requestPosts. Each request is a multipart POST that carries
 * the stored username and password plus fields for its action. Only one call per action runs at a
 * time, because an older call with the same tag is cancelled first. A successful load fills the
 * shared items list in a fixed shape: a ProgressItem header with the server's total count at index
 * 0, then PostItems, then a trailing ScoreItem when more pages remain. The adapter's paging
 * requests and the filter popup, which switches feedMode and reloads, both drive requestPosts, and
 * a blocked-account answer replaces the whole list.
 */
package app.chat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import app.adapter2.FeedAdapter;
import app.model.Item;
import app.model.ListItem;
import app.model.PostItem;
import app.model.ProgressItem;
import app.model.ScoreItem;
import app.util.AppUtils;
import app.util.QuitData;

/**
 * Экран просмота списка новостей
 */
public class NewsFragment extends BaseListFragment implements View.OnClickListener {

    /**
     * Points to the input field of the complaint dialog shown most recently; onComplainConfirmed
     * reads the reason from it.
     */
    private EditText complainInput;
    /**
     * These feed modes are sent as the "mode" form field on first-page and next-page requests. The
     * moderator mode is offered only to roles 1 and 2.
     */
    private final int MODE_USER_ALL = 0, MODE_USER_COMMUNITY = 1;
    private final int MODE_USER_SUBSCRIPTIONS = 2, MODE_MODERATOR_ALL = 3;
    private int feedMode = MODE_USER_ALL;

    private void showComplainDialog(final String uid, final String pid) {

        // Because the dialog cannot be cancelled, only the send and cancel buttons close it.
        // Build() inflates the custom view, so the findViewById calls below can run before show().
        MaterialDialog complainDialog = new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .title(R.string.complain)
                .customView(R.layout.dialog_send_notif, false)
                .positiveText(R.string.send)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> onComplainConfirmed(uid, pid, dialog, which))
                .cancelable(false)
                .build();

        //Настраиваем внешний вид элементов
        TextView tvContent = (TextView) complainDialog.findViewById(R.id.tv_content);
        complainInput = (EditText) complainDialog.findViewById(R.id.et_input);

        tvContent.setText(getString(R.string.complain_enter));
        complainInput.setHint(getString(R.string.complain));

        complainDialog.show();
    }

    private void setupToolbar() {

        // The toolbar is rebuilt only while the fragment is resumed, because this method can also
        // be reached from a network callback after the screen has gone away.
        if(resumed) {

            //Удаляем старый тулбар
            activity.appBar.removeAllViews();
            activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();

            //Выставляем нужный
            ViewGroup appBar = activity.appBar;
            LayoutInflater inflater = activity.getLayoutInflater();
            View rootView = inflater.inflate(R.layout.toolbar_news, appBar);

            //Настройка тулбара
            toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            activity.setToolbar(toolbar);
            toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
            toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
            toolbar.setNavigationOnClickListener(this::onBackClick);

            TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            tvTitle.setText(getString(R.string.news));

            // The filter button goes to onClick, which opens the feed-mode popup.
            rootView.findViewById(R.id.btn_filter).setOnClickListener(this);

            applyTheme(false);
        }
    }

    /**
     * Lets the network response rebuild the toolbar through runOnUiThread.
     */
    private void setupToolbarOnUiThread() {
        activity.runOnUiThread(this::setupToolbar);
    }

    /**
     * An empty reason shows a hint and reopens the dialog with the same uid and pid. Otherwise the
     * complaint is sent, and requestPosts puts uid, pid and the reason into the profile, message
     * and comment fields.
     */
    private void onComplainConfirmed(String uid, String pid, MaterialDialog dialog, DialogAction which) {

        String reason = complainInput.getText().toString();
        if (reason.isEmpty()) {
            activity.showMessage(getString(R.string.enter_text));
            showComplainDialog(uid, pid);
        } else {
            requestPosts(QuitData.Action.SEND_COMPLAIN_POST, uid, pid, reason);
        }
    }

    private void onBackClick(View v) {
        activity.onBackPressed();
    }

    private void onAdapterAction(QuitData.Action action, String arg1, String arg2, String arg3) {

        switch (action) {

            // Both actions pass arg1 and arg2 straight through. For SET_LIKE they become the
            // folder and document fields, and for LOAD_NEXT_POSTS arg1 becomes last_pid.
            case SET_LIKE:
            case LOAD_NEXT_POSTS:

                requestPosts(action, arg1, arg2, "");
                break;

            // A complaint from the adapter only opens the dialog. The request itself is sent from
            // onComplainConfirmed once a reason has been entered.
            case SEND_COMPLAIN_POST:

                showComplainDialog(arg1, arg2);
                break;

            case OPEN_PROFILE:

                openProfile(arg1);
                break;

            case OPEN_LIKES_POST:

                openLikesFragmentNoStatus(arg1, arg2);
                break;

            case OPEN_COMMENTS_POST:

                openCommentsFragmentNoStatus(arg1, arg2);
                break;

            case OPEN_LIKES_AVATAR:

                openLikesFragment(arg1, arg2);
                break;

            case OPEN_COMMENTS_AVATAR:

                openCommentsFragment(arg1, arg2);
                break;

            case SNACKBAR:

                activity.showMessage(arg1);
                break;

            case VIBRATE:

                activity.vibrate();
                break;

            case ACTION_DEFAULT:
            default:

                break;
        }
    }

    @Override
    protected void updateViews() {

    }

    /**
     * Only the top direction is enabled in initViews. A refresh always reloads the first page in
     * the current feedMode.
     */
    private void onRefresh(SwipyRefreshLayoutDirection dir) {

        loadFirstPage();
    }

    private void initContent(Bundle bundle) {

        setupToolbar(getString(R.string.news));
        applyTheme(false);

        // With saved state the first page is not requested again.
        if (bundle == null) {

            loadFirstPage();
        }
    }

    /**
     * The last row is the load-more footer, so only that row is redrawn when its ScoreItem
     * changes.
     */
    private void notifyLastItemChanged() {
        adapter.notifyItemChanged(items.size() - 1);
    }

    /**
     * Each filter choice stores the mode and reloads the first page, and returns true to mark the
     * click as handled. Unknown ids return false.
     */
    private boolean onFilterItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.item_mode_user_news_all:

                setFeedMode(MODE_USER_ALL);
                return true;

            case R.id.item_mode_user_news_community:

                setFeedMode(MODE_USER_COMMUNITY);
                return true;

            case R.id.item_mode_user_news_subscriptions:

                setFeedMode(MODE_USER_SUBSCRIPTIONS);
                return true;

            case R.id.item_mode_moder_news_all:

                setFeedMode(MODE_MODERATOR_ALL);
                return true;
        }

        return false;
    }

    private static void onFilterMenuDismiss(PopupMenu menu) {

    }

    private void loadFirstPage() {
        // A first-page request needs no post ids; it sends only the mode.
        requestPosts(QuitData.Action.LOAD_POSTS, "", "", "");
    }

    public static NewsFragment newInstance(Item args) {

        NewsFragment fragment = new NewsFragment();

        Bundle b = new Bundle();
        b.putParcelable("arguments", args);
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Used after a failed next-page request. It sets the trailing ScoreItem's score from 0, the
     * value it was created with, to 1 and redraws that row. When the last item is not a ScoreItem
     * nothing changes.
     */
    private void setLoadMoreIdle() {

        final ListItem scoreItem = items.get(items.size() - 1);

        if (scoreItem instanceof ScoreItem) {

            ((ScoreItem) scoreItem).score = 1;
            activity.runOnUiThread(this::notifyLastItemChanged);
        }
    }

    /**
     * Changing the mode always starts from the first page, because the current items belong to the
     * previous filter.
     */
    private void setFeedMode(int mode) {
        feedMode = mode;
        loadFirstPage();
    }

    private void showFilterMenu(View view) {

        PopupMenu menu = new PopupMenu(activity, view, Gravity.END);
        menu.inflate(R.menu.popup_menu_news_filter);

        //дополнительная настройка контекстного меню
        Menu menuItems = menu.getMenu();

        // The moderator-only filter is removed for every role except 1 and 2.
        if (role != 1 && role != 2) {
            menuItems.removeItem(R.id.item_mode_moder_news_all);
        }

        //Установка слушателей
        menu.setOnMenuItemClickListener(this::onFilterItemSelected);
        menu.setOnDismissListener(NewsFragment::onFilterMenuDismiss);
        menu.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a feed that is already loaded gets its toolbar back here. For a fresh load, the
        // toolbar is built after the first page arrives.
        if (items.size() != 0) {
            setupToolbar();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // Empty items means a fresh view. Content then loads after 600 ms when args.favorite
        // is set, otherwise on the next message loop pass. When items survived, only the title and
        // theme are reapplied.
        if (items.size() == 0) {
            handler.postDelayed(() -> initContent(savedInstanceState), args.favorite ? 600L : 0L);
        } else {
            setupToolbar(getString(R.string.news));
            applyTheme(false);
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        adapter = new FeedAdapter(activity, items, avatarLoader, placeholderLoader, this::onAdapterAction, username, role);

        recycler.setAdapter(adapter);


        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Worked example for the tab bar: with 5 items all visible, startPos 0 and endPos
                // 4 disable it. It is enabled only when the list is longer than the screen or is
                // scrolled away from its start.
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int startPos = lm.findFirstCompletelyVisibleItemPosition();
                int endPos = lm.findLastCompletelyVisibleItemPosition();

                activity.setTabBarEnabled(items.size() > 0 && (startPos != 0 || endPos != (items.size() - 1)));

                // Pull-to-refresh and the badge refresh apply only at the very top, and never
                // while the account is blocked.
                if (!blocked && startPos == 0) {

                    activity.refreshTabBadges();
                    swipeRefresh.setEnabled(true);
                } else {

                    swipeRefresh.setEnabled(false);
                }

                // The FAB is shown past row 3 and hidden for rows 1 to 3. At 0, or -1, its state
                // is left as it is.
                if (startPos > 0) {

                    if (startPos > 3) {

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
     * Сетевой запрос ленты новостей и действий с постами
     *
     * @param action        экшн в изначальном запросе
     * @param lastPid       пид
     */
    void requestPosts(final QuitData.Action action, String lastPid, String lastArg, String reason) {

        //Проверяем валидность входных данных пользователя
        SharedPreferences sp = App.preferences;
        final String username = this.username;
        final String password = sp.getString("password", "");
        // Error 24 stands for missing credentials and is replaced by 23 once they pass, so a
        // missing network reports 23. Both are reported at the end of the method, which is reached
        // only when no request was started.
        int errorCode = 24;

        if (!username.isEmpty() && !password.isEmpty()) {

            errorCode = 23;

            if (AppUtils.isNetworkAvailable(activity)) {

                MultipartBody.Builder builder = new MultipartBody.Builder()

                        .setType(MultipartBody.FORM)
                        .addFormDataPart("username", username)
                        .addFormDataPart("password", password);
                String url = "";

                switch (action) {

                    case LOAD_POSTS: {

                        // The feed mode is sent as its int value, 0 to 3.
                        builder.addFormDataPart("mode", String.valueOf(feedMode));
                        url = "https://api.example/notsmoke/community/news/get_news.php";
                        break;
                    }

                    case LOAD_NEXT_POSTS: {

                        builder.addFormDataPart("mode", String.valueOf(feedMode))
                                .addFormDataPart("last_pid", lastPid);
                        url = "https://api.example/notsmoke/community/news/get_next_news.php";
                        break;
                    }

                    case SET_LIKE: {

                        builder.addFormDataPart("folder", lastPid)
                                .addFormDataPart("document", lastArg)
                                .addFormDataPart("lang", getString(R.string.lang))
                                .addFormDataPart("action", String.valueOf(10));

                        url = "https://api.example/notsmoke/community/likes/set_like.php";
                        break;
                    }

                    case SEND_COMPLAIN_POST: {

                        builder.addFormDataPart("profile", lastPid);
                        builder.addFormDataPart("message", lastArg);
                        builder.addFormDataPart("comment", reason);
                        url = "https://api.example/notsmoke/community/account/send_complain.php";
                        break;
                    }
                }

                Request request = new Request.Builder()
                        .url(url)
                        .tag(action)
                        .post(builder.build())
                        .build();

                // Any earlier call with the same action is cancelled first, so only the latest
                // request of each kind can update the list. OnActionState marks the action as busy
                // until a callback resets it to ACTION_DEFAULT.
                AppUtils.cancelCallsByTag(httpClient, action);
                onActionState(action, true);
                httpClient.newCall(request).enqueue(AppUtils.onMainThread(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        e.printStackTrace();
                        // A call cancelled by a newer one with the same action changes nothing.
                        if (call.isCanceled()) return;
                        // OnActionState is reset before the error shows, and a failed next-page
                        // request also resets the footer.
                        onActionState(QuitData.Action.ACTION_DEFAULT, false);
                        activity.showError(22);

                        if (action == QuitData.Action.LOAD_NEXT_POSTS) {

                            setLoadMoreIdle();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        onActionState(QuitData.Action.ACTION_DEFAULT, false);

                        // Results 1 to 3 count as success, but only result 2 carries posts. The
                        // other two load the empty-state item for a first page and change nothing
                        // for later pages.
                        if (response.isSuccessful()) {

                            String responseString = response.body().string();

                            try {

                                JSONObject responseObj = new JSONObject(responseString);
                                int result = responseObj.getInt("success");

                                switch (result) {

                                    case 1:
                                    case 2:
                                    case 3:

                                        //Получение новых данных. Преобразование в индивидуальные записи
                                        switch (action) {

                                            case LOAD_POSTS: { //Загрузка порции постов-новостей

                                                // A first-page answer always replaces the whole
                                                // list, whatever filter was active before.
                                                items.clear();

                                                if (result == 2) {

                                                    int allSize = responseObj.getInt("all_count");
                                                    // The header stores the server's total post count.
                                                    // Later pages compare against it to decide whether
                                                    // to add a load-more footer.
                                                    items.add(new ProgressItem(32, allSize));

                                                    JSONArray jNews = responseObj.getJSONArray("results");

                                                    for (int i = 0; i < jNews.length(); i++) {

                                                        JSONObject jNews_i = jNews.getJSONObject(i);

                                                        PostItem post = new PostItem(activity, 30,
                                                                jNews_i.getInt("pid"), jNews_i.getString("post"),
                                                                jNews_i.getString("image"), jNews_i.getLong("time"),
                                                                jNews_i.getString("ow_username"), jNews_i.getString("ow_nickname"),
                                                                jNews_i.getString("ow_avatar"), jNews_i.getInt("ow_gender"),
                                                                jNews_i.getLong("ow_last_visit"), jNews_i.getString("au_username"),
                                                                jNews_i.getString("au_nickname"), jNews_i.getString("au_avatar"),
                                                                jNews_i.getInt("au_gender"), jNews_i.getLong("au_last_visit"),
                                                                jNews_i.getInt("like_count"), jNews_i.getInt("like_check"),
                                                                jNews_i.getInt("comment_count"), jNews_i.getInt("comment_check"));

                                                        items.add(post);
                                                    }

                                                    //Если есть что подгружать
                                                    if (allSize != 0 && items.size() - 1 < allSize) {

                                                        items.add(new ScoreItem(33, 0));
                                                    }

                                                    //Обновление тулбара
                                                    setupToolbarOnUiThread();
                                                } else {

                                                    items.add(new ListItem(31));
                                                }

                                                break;
                                            }

                                            // This branch needs the header and the optional footer
                                            // from a first page loaded with result 2. It casts
                                            // index 0 to ProgressItem below.
                                            case LOAD_NEXT_POSTS: {

                                                if (result == 2) {

                                                    JSONArray jNews = responseObj.getJSONArray("results");

                                                    //Удаление элемента подгрузки в конце списка
                                                    Object lastItem = items.get(items.size() - 1);
                                                    // The old footer is removed before appending, so the
                                                    // new posts follow the previous ones directly and at
                                                    // most one footer exists.
                                                    if (lastItem instanceof ScoreItem) {
                                                        items.remove(items.size() - 1);
                                                    }

                                                    for (int i = 0; i < jNews.length(); i++) {

                                                        JSONObject jNews_i = jNews.getJSONObject(i);

                                                        PostItem post = new PostItem(activity, 30,
                                                                jNews_i.getInt("pid"), jNews_i.getString("post"),
                                                                jNews_i.getString("image"), jNews_i.getLong("time"),
                                                                jNews_i.getString("ow_username"), jNews_i.getString("ow_nickname"),
                                                                jNews_i.getString("ow_avatar"), jNews_i.getInt("ow_gender"),
                                                                jNews_i.getLong("ow_last_visit"), jNews_i.getString("au_username"),
                                                                jNews_i.getString("au_nickname"), jNews_i.getString("au_avatar"),
                                                                jNews_i.getInt("au_gender"), jNews_i.getLong("au_last_visit"),
                                                                jNews_i.getInt("like_count"), jNews_i.getInt("like_check"),
                                                                jNews_i.getInt("comment_count"), jNews_i.getInt("comment_check"));

                                                        items.add(post);
                                                    }

                                                    //Если есть что подгружать
                                                    if (items.size() - 1 < ((ProgressItem) items.get(0)).progress) {
                                                        items.add(new ScoreItem(33, 0));
                                                    }
                                                } else {

                                                    // A next-page answer without posts leaves the list
                                                    // and the footer untouched, and the adapter is not
                                                    // notified.
                                                    return;
                                                }

                                                break;
                                            }

                                            case SEND_COMPLAIN_POST: {

                                                activity.showMessageOnUi(getString(R.string.complain_sended));
                                                return;
                                            }

                                            // A SET_LIKE answer, like any other action, leaves the
                                            // list unchanged here.
                                            default:

                                                return;
                                        }

                                        notifyAdapterChangedOnUiThread();
                                        break;

                                    // Result 13 switches the screen to blocked. The list is
                                    // replaced by one item built from the server's timeunlock
                                    // value, and the blocked flag keeps pull-to-refresh off in the
                                    // scroll listener.
                                    case 13:

                                        blocked = true;
                                        items.clear();
                                        items.add(createBlockedItem(responseObj.getString("timeunlock")));
                                        notifyAdapterChangedOnUiThread();
                                        break;

                                    default:

                                        activity.showError(result);

                                        // For next-page requests the footer is reset on any other
                                        // error code, except 5, 6, 11 and 12.
                                        if (action == QuitData.Action.LOAD_NEXT_POSTS
                                                && result != 5
                                                && result != 6
                                                && result != 11
                                                && result != 12) {
                                            setLoadMoreIdle();
                                        }
                                        break;
                                }

                            } catch (JSONException e) {

                                // Error 21 covers a response whose JSON cannot be parsed or is
                                // missing any expected field. A single bad post therefore aborts
                                // the whole page.
                                activity.showError(21);

                                if (action == QuitData.Action.LOAD_NEXT_POSTS) {

                                    setLoadMoreIdle();
                                }
                            }

                        } else {

                            //Отправка падла!
                            activity.showError(20);

                            if (action == QuitData.Action.LOAD_NEXT_POSTS) {

                                setLoadMoreIdle();
                            }
                        }
                    }
                }));

                return;
            }
        }

        activity.showError(errorCode);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_filter:

                showFilterMenu(v);
                break;

            case R.id.fab_scroll:

                // The FAB click scrolls back to the first row, the header.
                recycler.smoothScrollToPosition(0);
                break;
        }
    }
}
