/*
 * Lists help entries in a vertical RecyclerView under a toolbar tinted from the saved background
 * colour. The entries come from ContentStore for the language named by the lang string resource.
 * They are read once in onCreate, so they do not change while the screen is open. The toolbar
 * arrow finishes the screen.
 */
package drarono.nekuru.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import java.util.List;

import app.util.AppUtils;

import database.ContentStore;

import base.BaseActivity;

import app.adapter2.HelpAdapter;

public class HelpActivity extends BaseActivity {
    private int toolbarColor;
    private int statusColor;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        toolbarColor = App.preferences.getInt("color_averrage_bg",
                -16445406);

        // The status and navigation bars take a lighter shade of the toolbar colour.
        statusColor = AppUtils.getLightColor(toolbarColor);
        setupToolbar();
        setupRecycler();
    }

    private List loadHelpItems() {
        ContentStore contentStore = new ContentStore(getApplicationContext());
        String lang = getString(R.string.lang);
        // The store is closed right after this read; the returned list is used after that, by the
        // adapter.
        List data = contentStore.getHelpItems(lang);
        contentStore.close();
        return data;
    }

    private void setupRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);
        HelpAdapter adapter = new HelpAdapter(getApplicationContext(), loadHelpItems());
        recyclerView.setAdapter(adapter);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(
                getApplicationContext(), R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(this::handleNavigationClick);
        toolbar.setBackgroundColor(toolbarColor);
        getWindow().setStatusBarColor(statusColor);
        getWindow().setNavigationBarColor(statusColor);
        setTitle(getString(R.string.drawer_menu_help));
    }

    private void handleNavigationClick(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
