/*
 * Loads a paged list of users from the server and shows them through a FeedAdapter: users who
 * liked a document, or users tied to a profile. loadUsers posts the stored credentials plus either
 * the document fields or the profile field. It fetches the first page from urls[0], or the next
 * page after a given pid from urls[1]. The response fills the shared items list with a header,
 * user rows and, while more remain, a trailing ScoreItem. The adapter asks for more by sending
 * LOAD_NEXT_USERS with the last pid through handleAction, and a pull at the top reloads from
 * scratch.
 */
package app.chat;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.FeedAdapter;
import app.model.HeaderItem;
import app.model.IgnoredUserItem;
import app.model.ListItem;
import app.model.ScoreItem;
import app.util.AppUtils;
import app.util.QuitData.Action;
import app.util.QuitData.Screen;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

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

public abstract class UsersLoaderFragment extends BaseStatsFragment implements View.OnClickListener {
    protected String title;
    /**
     * Index 0 is the first-page endpoint and index 1 the next-page endpoint; both must be set
     * before loadUsers runs.
     */
    String[] urls;
    /**
     * Only FRAGMENT_LIKES changes behaviour: it switches the request fields and the header type.
     */
    protected Screen fragmentType;

    @Override
    protected void updateViews() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupToolbar(title);
        applyTheme(false);
        // Loads only when the list is empty, so a view recreated over a kept list reuses its
        // items.
        if (items.size() == 0) {
            loadUsers(Action.LOAD_USERS, "");
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The adapter shares items, so the screen updates by changing that list and then
        // notifying.
        adapter = new FeedAdapter(activity, items, avatarLoader, placeholderLoader, (action, data, extra, secondExtra) -> handleAction(action, data, extra, secondExtra), username, role);
        recycler.setAdapter(adapter);
        // Registers this fragment as the FAB click handler; onClick scrolls back to the top.
        activity.setScrollFabListener(this);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                // Pull-to-refresh works only while the first item is fully visible; -1, when
                // nothing is fully visible, also disables it.
                UsersLoaderFragment.this.swipeRefresh.setEnabled(firstVisiblePosition == 0);
                // The FAB appears past position 5 and hides for 1 to 5; position 0 leaves it
                // unchanged.
                if (firstVisiblePosition > 0) {
                    if (firstVisiblePosition > 5) {
                        UsersLoaderFragment.this.activity.showFab();
                    } else {
                        UsersLoaderFragment.this.activity.hideFab();
                    }
                }
            }
        });
        swipeRefresh.setDirection(SwipyRefreshLayoutDirection.TOP);
        swipeRefresh.setOnRefreshListener(direction -> onRefreshRequested(direction));
    }

    private void onRefreshRequested(SwipyRefreshLayoutDirection direction) {
        loadUsers(Action.LOAD_USERS, "");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_scroll) {
            recycler.smoothScrollToPosition(0);
        }
    }

    /**
     * LOAD_NEXT_USERS carries the last pid in data, OPEN_PROFILE a login and SNACKBAR a message;
     * the extras are unused here.
     */
    private void handleAction(Action action, String data, String extra, String secondExtra) {
        switch (action) {
            case LOAD_NEXT_USERS:
                loadUsers(action, data);
                break;
            case OPEN_PROFILE:
                openProfile(data);
                break;
            case SNACKBAR:
                activity.showMessage(data);
                break;
            case VIBRATE:
                activity.vibrate();
                break;
            default:
                break;
        }
    }

    void loadUsers(Action action, String lastPid) {
        String url = "";
        // Both stored credentials must be non-empty, else error 24. With no network the result is
        // error 23, and neither case sends a request.
        String password = App.preferences.getString("password", "");
        if (!username.isEmpty() && !password.isEmpty()) {
            if (AppUtils.isNetworkAvailable(activity)) {
                boolean isLikes = fragmentType == Screen.FRAGMENT_LIKES;
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("username", username).addFormDataPart("password", password);
                // Likes are listed per document, other lists per profile
                if (isLikes) {
                    builder.addFormDataPart("folder", args.brand).addFormDataPart("document", args.category)
                            .addFormDataPart("lang", getString(R.string.lang));
                } else {
                    builder.addFormDataPart("profile", args.name);
                }
                switch (action) {
                    case LOAD_USERS:
                        // A fresh load empties the list and redraws at once, so old rows vanish
                        // before the response arrives.
                        items.clear();
                        notifyAdapterChanged();
                        url = urls[0];
                        break;
                    case LOAD_NEXT_USERS:
                        // Paging sends the pid the adapter reported as last shown.
                        builder.addFormDataPart("last_pid", lastPid);
                        url = urls[1];
                        break;
                    default:
                        break;
                }
                Request request = new Request.Builder().url(url).tag(action).post(builder.build()).build();
                // Earlier calls carrying the same action tag are cancelled before this one is
                // queued, so a repeated refresh replaces an older one.
                AppUtils.cancelCallsByTag(httpClient, action);
                // LOAD_USERS shows the spinner; LOAD_NEXT_USERS is in neither list of
                // onActionState, so it starts no spinner or dialog.
                onActionState(action, true);
                httpClient.newCall(request).enqueue(AppUtils.onMainThread(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        // Both callbacks first end the loading state with ACTION_DEFAULT, which
                        // hides the spinner and any dialog.
                        onActionState(Action.ACTION_DEFAULT, false);
                        activity.showError(22);
                        if (action == Action.LOAD_NEXT_USERS) {
                            // A failed next-page load marks the trailing ScoreItem so the adapter
                            // redraws it.
                            finishLoadMore();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        onActionState(Action.ACTION_DEFAULT, false);
                        if (response.isSuccessful()) {
                            String body = response.body().string();
                            try {
                                JSONObject object = new JSONObject(body);
                                // Codes 1, 2 and 3 count as success and 13 as blocked; any other
                                // code is shown as an error.
                                int success = object.getInt("success");
                                if (success != 1 && success != 2 && success != 3) {
                                    if (success != 13) {
                                        activity.showError(success);
                                        // After such an error, a next-page load leaves the
                                        // trailing item untouched for codes 5, 6, 11 and 12 and
                                        // marks it for any other code.
                                        if (action == Action.LOAD_NEXT_USERS && success != 5 && success != 6 && success != 11 && success != 12) {
                                            finishLoadMore();
                                        }
                                        return;
                                    }
                                    // 13: the account is blocked
                                    blocked = true;
                                    items.clear();
                                    // The list then holds only the blocked notice built from
                                    // timeunlock; this path applies to both load actions.
                                    items.add(createBlockedItem(object.getString("timeunlock")));
                                } else {
                                    switch (action) {
                                        case LOAD_USERS:
                                            // Only code 2 carries results; codes 1 and 3 add a
                                            // single ListItem of type 101 instead.
                                            if (success == 2) {
                                                int allCount = object.getInt("all_count");
                                                // The header type is 102 for likes and 52 otherwise,
                                                // and it carries all_count.
                                                items.add(new HeaderItem(isLikes ? 102 : 52, allCount));
                                                JSONArray results = object.getJSONArray("results");
                                                for (int i = 0; i < results.length(); i++) {
                                                    JSONObject user = results.getJSONObject(i);
                                                    items.add(new IgnoredUserItem(100, user.getInt("pid"),
                                                            user.getString("username"),
                                                            user.getString("nickname"),
                                                            user.getString("avatar"),
                                                            user.getInt("gender"),
                                                            user.getLong("last_visit")));
                                                }
                                                // items.size() - 1 counts user rows without the
                                                // header. For example, all_count 50 with 20 rows
                                                // gives 20 < 50, so a trailing ScoreItem is added;
                                                // 20 of 20 adds none, and all_count 0 never adds
                                                // one.
                                                if (allCount != 0 && items.size() - 1 < allCount) {
                                                    items.add(new ScoreItem(103, 0));
                                                }
                                            } else {
                                                items.add(new ListItem(101));
                                            }
                                            break;
                                        case LOAD_NEXT_USERS:
                                            if (success == 2) {
                                                // An empty results array makes getJSONObject(0)
                                                // throw, which lands in the JSONException branch.
                                                JSONArray results = object.getJSONArray("results");
                                                // Skip a page whose first user is already listed
                                                if (!containsPid(results.getJSONObject(0).getInt("pid"))) {
                                                    // The old trailing item is removed before appending,
                                                    // so it stays last.
                                                    if (items.get(items.size() - 1) instanceof ScoreItem) {
                                                        items.remove(items.size() - 1);
                                                    }
                                                    for (int i = 0; i < results.length(); i++) {
                                                        JSONObject user = results.getJSONObject(i);
                                                        items.add(new IgnoredUserItem(100, user.getInt("pid"),
                                                                user.getString("username"),
                                                                user.getString("nickname"),
                                                                user.getString("avatar"),
                                                                user.getInt("gender"),
                                                                user.getLong("last_visit")));
                                                    }
                                                    // Compares the row count with the header's progress
                                                    // value; for example, 20 + 20 = 40 rows under a
                                                    // value of 50 adds the trailing item back.
                                                    if (items.size() - 1 < ((HeaderItem) items.get(0)).progress) {
                                                        items.add(new ScoreItem(103, 0));
                                                    }
                                                    break;
                                                }
                                            }
                                            // A duplicate first pid, or any code other than 2 on a
                                            // next-page load, returns without notifying the
                                            // adapter.
                                            return;
                                        default:
                                            return;
                                    }
                                }
                                notifyAdapterChangedOnUiThread();
                                return;
                            } catch (JSONException e) {
                                // Malformed JSON shows error 21, and a non-2xx response shows
                                // error 20; in both cases only a next-page load falls through to
                                // finishLoadMore.
                                activity.showError(21);
                                if (action != Action.LOAD_NEXT_USERS) {
                                    return;
                                }
                            }
                        } else {
                            activity.showError(20);
                            if (action != Action.LOAD_NEXT_USERS) {
                                return;
                            }
                        }
                        finishLoadMore();
                    }
                }));
                return;
            }
            activity.showError(23);
        } else {
            activity.showError(24);
        }
    }

    /**
     * Linear scan over the shared list; only IgnoredUserItem rows are compared by id.
     */
    private boolean containsPid(int pid) {
        for (ListItem item : items) {
            if ((item instanceof IgnoredUserItem) && ((IgnoredUserItem) item).id == pid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets score 1 on a trailing ScoreItem and redraws just that position; if the last item is
     * anything else, nothing changes.
     */
    private void finishLoadMore() {
        ListItem item = items.get(items.size() - 1);
        if (item instanceof ScoreItem) {
            ((ScoreItem) item).score = 1;
            activity.runOnUiThread(() -> notifyLastItemChanged());
        }
    }

    private void notifyLastItemChanged() {
        // items.size() - 1 is the trailing item's adapter position, since the adapter and the list
        // share indices.
        adapter.notifyItemChanged(items.size() - 1);
    }
}
