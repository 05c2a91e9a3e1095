/*
 * Screen that shows the app name with its version and a list of libraries read from ContentStore,
 * under a toolbar tinted with the stored skin colour. onCreate reads the colours before
 * setupToolbar uses them, then fills the version text and the list.
 */
package drarono.nekuru.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import java.util.List;

import app.adapter2.ResourceListAdapter;
import app.util.AppUtils;

import database.ContentStore;

import base.BaseActivity;

/**
 * The app's name and version above the libraries it uses, each with its licence (ContentStore).
 */
public class AboutActivity extends BaseActivity {
    private int toolbarColor;
    private int statusColor;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Same key and default as SettingsActivity, so both screens pick up the colour that skin
        // picks store.
        toolbarColor = App.preferences.getInt("color_averrage_bg", -16445406);
        statusColor = AppUtils.getLightColor(toolbarColor);
        setupToolbar();
        showVersion();
        setupRecycler();
    }

    private void showVersion() {
        TextView versionView = findViewById(R.id.tv_app_version);
        String text = getString(R.string.app_name);
        try {
            // versionName comes from the installed package info and is added as a second line
            // after the version label.
            text += "\n" + getString(R.string.version) + " "
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        versionView.setText(text);
    }

    private List loadLibraries() {
        ContentStore contentStore = new ContentStore(getApplicationContext());
        List data = contentStore.getLibraries();
        // Closed right after reading, so no database stays open while the screen is shown.
        contentStore.close();
        return data;
    }

    private void setupRecycler() {
        recyclerView = findViewById(R.id.rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(new ResourceListAdapter(this, loadLibraries()));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(
                getApplicationContext(), R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(this::handleNavigationClick);
        toolbar.setBackgroundColor(toolbarColor);
        // The status and navigation bars share the colour derived by AppUtils.getLightColor.
        getWindow().setStatusBarColor(statusColor);
        getWindow().setNavigationBarColor(statusColor);
        setTitle(getString(R.string.drawer_menu_about));
    }

    private void handleNavigationClick(View v) {
        finish();
    }
}
