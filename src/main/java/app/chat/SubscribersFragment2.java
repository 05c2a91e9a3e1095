/*
 * Subscribers screen built on the shared user-loading base. During onCreate it supplies the screen
 * type, a pair of endpoint URLs and the title. On resume it hides and disables the tab bar and
 * leaves nested flow, like the stats screens. newInstance packs the item into the arguments
 * bundle.
 */
package app.chat;

import android.os.Bundle;

import app.util.QuitData;

import app.model.Item;

import drarono.nekuru.R;

/**
 * Экран подписчиков
 */
public class SubscribersFragment2 extends UsersLoaderFragment {

    public static SubscribersFragment2 newInstance(Item item) {
        SubscribersFragment2 fragment = new SubscribersFragment2();
        Bundle arguments = new Bundle();
        arguments.putParcelable("arguments", item);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.hideTabBar();
        activity.setTabBarEnabled(false);
        activity.setNestedFlow(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are assigned before super.onCreate, so they are already set when the base
        // onCreate runs.
        fragmentType = QuitData.Screen.FRAGMENT_SUBSCRIBERS;
        urls = new String[] {
                "https://community.example/notsmoke/community/subscribers/get_subscribers.php",
                "https://community.example/notsmoke/community/subscribers/get_subscribers_next.php"
        };
        title = getString(R.string.subscribers);
        super.onCreate(savedInstanceState);
    }

}
