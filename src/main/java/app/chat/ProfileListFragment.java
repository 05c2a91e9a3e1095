/*
 * Shows the logged-in user's own profile as a tab of the main screen. onCreate forces the profile
 * login to the stored username and marks the profile as the user's own, and onResume enables the
 * tab bar and nested flow. Its scroll listener disables the tab bar whenever the whole list fits
 * on screen. It also refreshes tab badges at the top and toggles the FAB past the third item.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Item;
import drarono.nekuru.R;
import drarono.nekuru.app.App;

@SuppressLint("ApplySharedPref")
public class ProfileListFragment extends ProfileFragment {
    public static ProfileListFragment newInstance(Item item) {
        ProfileListFragment fragment = new ProfileListFragment();
        Bundle args = new Bundle();
        // The base onCreate reads this "arguments" key into args.
        args.putParcelable("arguments", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.refreshTabBadges();
        activity.setTabBarEnabled(true);
        activity.setNestedFlow(true);
        // A margin of 0 leaves room for the full tab bar height below the list.
        setBottomMargin(0);
    }

    /**
     * The bottom margin is the tab bar height minus margin: 0 reserves the whole height, and a
     * margin equal to that height reserves none. The layout params must be LinearLayout ones, or
     * the cast fails.
     */
    public void setBottomMargin(int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) swipeRefresh.getLayoutParams();
        params.setMargins(0, 0, 0, activity.getResources().getDimensionPixelSize(R.dimen.ntb_height) - margin);
        swipeRefresh.setLayoutParams(params);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Both completely-visible positions are -1 when no item is fully shown.
                int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                boolean tabBarEnabled = true;
                // The tab bar stays hidden when the whole list fits on screen
                if (!(ProfileListFragment.this.items.size() > 0) || (firstVisiblePosition == 0 && lastVisiblePosition == ProfileListFragment.this.items.size() - 1)) {
                    tabBarEnabled = false;
                }
                ProfileListFragment.this.activity.setTabBarEnabled(tabBarEnabled);
                // Being at the very top refreshes the tab badges.
                if (firstVisiblePosition == 0) {
                    ProfileListFragment.this.activity.refreshTabBadges();
                }
                // First positions 1 to 3 hide the FAB and 4 or more show it; at 0 or -1 it is left
                // as it was.
                if (firstVisiblePosition > 0) {
                    if (firstVisiblePosition > 3) {
                        ProfileListFragment.this.activity.showFab();
                    } else {
                        ProfileListFragment.this.activity.hideFab();
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This runs after super.onCreate, so the stored username always replaces whatever profile the
        // arguments named.
        this.profileLogin = App.preferences.getString("username", "");
        // The title comes from the my_profile string, not from the arguments.
        this.profileTitle = this.activity.getString(R.string.my_profile);
        this.isOwnProfile = true;
    }

    @Override
    protected void onContentReset() {
        // Resetting content only refreshes the tab badges here.
        this.activity.refreshTabBadges();
    }
}
