/*
 * Opens a ProfileFragment for the login taken from args.name and marks it as the user's own
 * profile when that login equals username. On each resume it hides the tab bar, disables it, and
 * turns nested flow off.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import app.model.Item;

import drarono.nekuru.R;

/**
 * Profile screen for the login in args. Each time it resumes, the tab bar and
 * bottom bar are hidden.
 */
@SuppressLint("ApplySharedPref")
public class ProfileFragment2 extends ProfileFragment {

    @Override
    public void onResume() {
        super.onResume();
        activity.hideTabBar();
        activity.setTabBarEnabled(false);
        activity.setNestedFlow(false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The comparison with username sets isOwnProfile and picks the title: my_profile for the
        // user's own login, profile for any other.
        profileLogin = args.name;
        if(username.equals(profileLogin)) {
            isOwnProfile = true;
            profileTitle = activity.getString(R.string.my_profile);
        } else {
            isOwnProfile = false;
            profileTitle = activity.getString(R.string.profile);
        }
    }

    /**
     * The Item is stored as a parcelable under the "arguments" key of the argument bundle.
     */
    public static ProfileFragment2 newInstance(Item args) {
        ProfileFragment2 fragment = new ProfileFragment2();
        Bundle arguments = new Bundle();
        arguments.putParcelable("arguments", args);
        fragment.setArguments(arguments);
        return fragment;
    }
}
