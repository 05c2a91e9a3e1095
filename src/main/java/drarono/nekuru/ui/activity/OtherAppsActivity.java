/*
 * Shows a fixed list of other apps in a vertical RecyclerView under a toolbar tinted from the
 * saved background colour. The list is built in code, not loaded. When the lang string resource
 * equals "ru" it has three entries, and otherwise one. The toolbar arrow finishes the screen.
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

import java.util.ArrayList;
import java.util.List;

import app.model.OtherAppItem;

import app.util.AppUtils;

import base.BaseActivity;

import app.adapter2.OtherAppsAdapter;

public class OtherAppsActivity extends BaseActivity {
    private int toolbarColor;
    private int statusColor;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_apps);

        toolbarColor = App.preferences.getInt("color_averrage_bg",
                -16445406);

        statusColor = AppUtils.getLightColor(toolbarColor);
        setupToolbar();
        setupRecycler();
    }

    private List buildAppList() {
        // Each entry holds an identifier string, name and description string resources, and icon
        // and screenshot drawables.
        List list = new ArrayList();
        // The two extra entries are added first, so when lang is "ru" the common entry comes last.
        if (getString(R.string.lang).equals("ru")) {
            list.add(new OtherAppItem("com.sampledev.notdrink",
                    R.string.not_drink_app_name, R.string.not_drink_app_desc,
                    R.drawable.ic_not_drink, R.drawable.screenshot_not_drink));
            list.add(new OtherAppItem("ru.hudeem.adg",
                    R.string.hudeem_vmeste_app_name, R.string.hudeem_vmeste_app_desc,
                    R.drawable.ic_hudeem_vmeste, R.drawable.screenshot_hudeem_vmeste));
        }
        list.add(new OtherAppItem("com.sampledev.postermaker",
                R.string.poster_maker_app_name, R.string.poster_maker_app_desc,
                R.drawable.ic_poster_maker, R.drawable.screenshot_postermaker));
        return list;
    }

    private void setupRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.rcv);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);
        // The adapter receives the activity itself rather than the application context used
        // elsewhere here.
        OtherAppsAdapter adapter = new OtherAppsAdapter(this, buildAppList());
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
        setTitle(getString(R.string.other_apps));
    }

    private void handleNavigationClick(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
