/*
 * On resume, hides and disables the host activity's tab bar and turns nested flow off.
 */
package app.chat;

public abstract class BaseStatsFragment extends BaseUserListFragment {

    @Override
    public void onResume() {
        super.onResume();
        activity.hideTabBar();
        activity.setTabBarEnabled(false);
        activity.setNestedFlow(false);
    }

}
