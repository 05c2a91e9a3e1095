package app.chat;

public abstract class BaseStatsFragment extends BaseUserListFragment {

    @Override
    public void onResume() {
        super.onResume();
        activity.clearTabBadges();
        activity.setTabBarVisible(false);
        activity.setNestedFlow(false);
    }

}
