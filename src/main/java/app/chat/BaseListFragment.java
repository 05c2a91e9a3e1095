/*
 * On resume, puts the host activity into tab-bar mode (badges refreshed, tab bar enabled, nested
 * flow on) and keeps the list clear of the tab bar.
 */
package app.chat;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import drarono.nekuru.R;

public abstract class BaseListFragment extends BaseUserListFragment {

    @Override
    public void onResume() {
        super.onResume();
        activity.refreshTabBadges();
        activity.setTabBarEnabled(true);
        activity.setNestedFlow(true);
        setBottomMargin(0);
    }

    public void setBottomMargin(int bottomMargin) {
        // The cast requires swipeRefresh to sit in a LinearLayout. The bottom margin is the
        // ntb_height dimension minus bottomMargin; onResume passes 0, so the full tab bar height
        // stays free below the list.
        ViewGroup.MarginLayoutParams lp = (LinearLayout.LayoutParams) swipeRefresh.getLayoutParams();
        lp.setMargins(0, 0, 0, activity.getResources().getDimensionPixelSize(R.dimen.ntb_height) - bottomMargin);
        swipeRefresh.setLayoutParams(lp);
    }

}
