/*
 * Shows the locally stored list of ignored users and lets the user remove one entry or clear the
 * whole list. onResume opens an IgnoreStore and loadIgnoredUsers rebuilds the shared items list
 * from it. That list is either a ProgressItem header holding the user count followed by one
 * IgnoredUserItem per user, or a single ListItem(121) when nobody is ignored. Adapter callbacks
 * and the toolbar's remove button lead to a confirmation dialog. On confirmation,
 * onRemoveConfirmed changes the store first and then edits items to match.
 */
package app.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.ArrayList;
import java.util.List;

import database.IgnoreStore;

import app.model.IgnoredUserInfo;
import app.model.IgnoredUserItem;
import app.model.Item;
import app.model.ListItem;
import app.model.ProgressItem;
import app.adapter2.FeedAdapter;
import app.util.AppUtils;
import app.util.QuitData;

/**
 * Экран списка игнорируемых пользователей
 */
public class IgnoreListFragment extends BaseStatsFragment implements View.OnClickListener {

    /**
     * Raw list filled from IgnoreStore.getIgnored(); loadIgnoredUsers casts each element to
     * IgnoredUserInfo.
     */
    private List ignoredUsers = new ArrayList<>();
    private ImageView removeButton;
    private IgnoreStore ignoreStore;

    /**
     * An empty username is the clear-all request sent by the toolbar button; any other value
     * removes one user. The message text is chosen the same way, and only the positive button
     * reaches onRemoveConfirmed.
     */
    private void showRemoveDialog(String username) {
        new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .title(R.string.attention)
                .content(getString(username.isEmpty() ? R.string.clear_ignor_list : R.string.delete_from_ignor_list))
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive((dialog, which) -> onRemoveConfirmed(username, dialog, which))
                .show();
    }

    private void setupToolbar() {

        //Удаляем старый тулбар
        activity.appBar.removeAllViews();
        // Resets the app bar height, because the toolbar of the previous screen may have changed
        // it.
        activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();

        //Выставляем нужный
        ViewGroup appBar = activity.appBar;
        LayoutInflater inflater = activity.getLayoutInflater();
        // With a non-null parent and the default attach, inflate returns the app bar itself, so
        // the following findViewById calls search the newly attached toolbar layout.
        View rootView = inflater.inflate(R.layout.toolbar_notifs, appBar);

        //Настройка тулбара
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        activity.setToolbar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(this::onBackClick);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.ignor_list));

        // This fragment is the click handler, so onClick receives btn_remove and turns it into a
        // clear-all dialog.
        removeButton = (ImageView) rootView.findViewById(R.id.btn_remove);
        removeButton.setOnClickListener(this);

        applyTheme(false);
    }

    /**
     * Items is edited only when the store reports success, so the list never shows a removal that
     * was not stored.
     */
    private void onRemoveConfirmed(String username, MaterialDialog dialog, DialogAction which) {

        if(username.isEmpty()) {

            if (ignoreStore.clearIgnored()) {

                items.clear();
                // The whole list is replaced by the single empty-state item, and the remove button
                // is hidden because there is nothing left to clear.
                items.add(new ListItem(121));
                removeButton.setVisibility(View.GONE);
            }
        } else {

            if(ignoreStore.removeIgnored(username)) {

                // The loop starts at 1 because index 0 holds the header built in loadIgnoredUsers.
                // Every later entry is an IgnoredUserItem, which makes the cast below hold.
                for(int i = 1; i < items.size(); ++i) {

                    IgnoredUserItem item = (IgnoredUserItem) items.get(i);

                    if(item.userId.equals(username)) {

                        items.remove(i);

                        // A size of 1 means only the header is left, so the empty state replaces
                        // it. Otherwise the header count goes down by one. Example: [header(3), A,
                        // B, C] with B removed becomes [header(2), A, C].
                        if(items.size() == 1) {

                            items.clear();
                            items.add(new ListItem(121));
                            removeButton.setVisibility(View.GONE);
                        } else {

                            ListItem progressItem = items.get(0);

                            if(progressItem instanceof ProgressItem) {

                                ((ProgressItem)progressItem).progress--;
                            }
                        }
                    }
                }
            }
        }

        notifyAdapterChanged();
    }

    private void onBackClick(View v) {
        activity.onBackPressed();
    }

    /**
     * The adapter routes its events here. REMOVE passes arg1 to showRemoveDialog, so an empty arg1
     * would take the clear-all path.
     */
    private void onAdapterAction(QuitData.Action action, String arg1, String arg2, String arg3) {

        switch (action) {

            case REMOVE:

                showRemoveDialog(arg1);
                break;

            case OPEN_PROFILE:

                openProfile(arg1);
                break;

            case SNACKBAR:

                activity.showMessage(arg1);
                break;

            case VIBRATE:

                activity.vibrate();
                break;

            default:

                break;
        }
    }

    /**
     * Fragment arguments are kept across recreation, so args survive a configuration change under
     * the key "arguments".
     */
    public static IgnoreListFragment newInstance(Item args) {

        IgnoreListFragment fragment = new IgnoreListFragment();

        Bundle b = new Bundle();
        b.putParcelable("arguments", args);
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * The items list is cleared and rebuilt from scratch on each call. For example, 2 stored users
     * give [ProgressItem(122, 2), user1, user2].
     */
    private void loadIgnoredUsers() {

        ignoredUsers.clear();
        ignoredUsers = ignoreStore.getIgnored();

        items.clear();

        int count = ignoredUsers.size();

        if(count != 0) {

            items.add(new ProgressItem(122, count));

            for(int i = 0; i < count; ++i) {

                IgnoredUserInfo ignoredUserInfo = (IgnoredUserInfo) ignoredUsers.get(i);

                // Only username, nickname and avatar come from the store; the other arguments are
                // fixed values.
                items.add(new IgnoredUserItem(120, 0,
                        ignoredUserInfo.username, ignoredUserInfo.nickname, ignoredUserInfo.avatar, 0, -1L));
            }
        } else {

            items.add(new ListItem(121));
        }

        notifyAdapterChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the store opened in onResume. Each onResume opens a new store and reloads the list.
        ignoreStore.close();
    }

    @Override
    public void onResume() {
        // The store is reopened on every resume and the list reloaded, so changes made while the
        // screen was away appear on return.
        super.onResume();

        ignoreStore = new IgnoreStore(activity);
        loadIgnoredUsers();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        setupToolbar();
        applyTheme(false);
    }

    @Override
    protected void updateViews() {

    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // The adapter shares the items list with this fragment, which is why the list must be
        // notified after every edit.
        adapter = new FeedAdapter(activity, items, avatarLoader, placeholderLoader, this::onAdapterAction, username, role);

        recycler.setAdapter(adapter);


        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // The FAB is shown when the first fully visible row is past 5 and hidden for rows
                // 1 to 5. At 0, or -1 when no row is fully visible, its state is left unchanged.
                int startPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

                if (startPos > 0) {

                    if(startPos > 5) {

                        activity.showFab();
                    } else {

                        activity.hideFab();
                    }
                }
            }
        });

        // The list comes only from the local store, so pull-to-refresh is turned off.
        swipeRefresh.setEnabled(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_remove:

                // The empty string is the clear-all request handled by showRemoveDialog and
                // onRemoveConfirmed.
                showRemoveDialog("");
                break;

            case R.id.fab_scroll:

                recycler.smoothScrollToPosition(0);
                break;
        }
    }
}
