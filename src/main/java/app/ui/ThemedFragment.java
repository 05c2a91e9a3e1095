/*
 * Base fragment that keeps a MainActivity reference and a palette derived from one stored color.
 * It reapplies that palette when an "action_set_theme" broadcast arrives while the fragment is
 * resumed. applyTheme reloads the colors and then calls the subclass's updateViews. onResume
 * registers a fresh receiver and onPause unregisters it, and both hide the keyboard.
 * setupBaseToolbar installs the shared back-arrow toolbar in the activity's app bar.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.MainActivity;

import app.util.AppUtils;

public abstract class ThemedFragment extends Fragment {
    /**
     * Set only in onAttach and only when the context is a MainActivity; otherwise it stays null.
     */
    protected MainActivity activity;
    protected int backgroundColor, cardColor, titleColor, accentColor, averageColor;
    /**
     * True after onCreate, onViewCreated and onResume; false after onPause.
     */
    protected boolean resumed = true;

    private BroadcastReceiver themeReceiver;

    protected abstract void updateViews();

    /**
     * Overrides get the flag: ItemListFragment uses it to refresh its adapter.
     */
    protected void applyTheme(boolean refreshViews) {
        loadColors();
        updateViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resumed = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as counters and loaded lists across
        // configuration changes.
        setRetainInstance(true);
        resumed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_set_theme");
        // A fresh receiver is made on each onResume call and onPause unregisters it, so the two calls must
        // alternate.
        themeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && intent.getAction().equals("action_set_theme"))
                    applyTheme(true);
            }
        };
        // RECEIVER_NOT_EXPORTED exists from API 33, so older versions use the two-argument call.
        // Not exporting the receiver keeps other apps from sending it this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(themeReceiver, new IntentFilter(intentFilter), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(themeReceiver, new IntentFilter(intentFilter));
        }
        // Colors are reloaded on every resume, so a theme change made while paused still shows.
        loadColors();
        AppUtils.hideKeyboard(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        activity.unregisterReceiver(themeReceiver);
        AppUtils.hideKeyboard(activity);
    }

    protected void loadColors() {
        // The stored average color is the single source; the four other colors are derived from
        // it.
        averageColor = App.preferences.getInt("color_averrage_bg", -16445406);
        backgroundColor = AppUtils.getBackgroundColor(averageColor);
        cardColor = AppUtils.getCardColor(averageColor);
        titleColor = AppUtils.getTitleColor(averageColor);
        accentColor = AppUtils.getAccentColor(averageColor);
    }

    /** Puts the plain back-arrow toolbar (toolbar_base) in the activity's app bar and returns it. */
    protected Toolbar setupBaseToolbar() {
        activity.appBar.removeAllViews();
        activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
        Toolbar toolbar = activity.getLayoutInflater().inflate(R.layout.toolbar_base, activity.appBar).findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        return toolbar;
    }
}
