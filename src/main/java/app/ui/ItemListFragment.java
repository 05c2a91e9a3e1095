/*
 * Lists sickness groups from the activity's database, each with its child entries, in a vertical
 * RecyclerView through SicksAdapter. onViewCreated posts the toolbar setup for 600 ms later, fills
 * the item list once and attaches a new adapter. A theme broadcast calls applyTheme(true), which
 * recolors the toolbar and refreshes the adapter.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.adapter2.SicksAdapter;
import app.model.CodeName;
import app.model.MenuItem2;
import app.util.AppUtils;
import app.util.QuitData;

import drarono.nekuru.R;

public class ItemListFragment extends ThemedFragment {
    private Toolbar toolbar;

    /**
     * Because the base class retains the instance, this list survives view recreation and the
     * database is not queried again.
     */
    private ArrayList items = new ArrayList();
    private SicksAdapter adapter;

    /**
     * Posts the delayed toolbar setup; the onPause override clears everything still pending.
     */
    private Handler handler = new Handler();

    private void setupToolbar() {
        activity.appBar.removeAllViews();
        activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
        View v = activity.getLayoutInflater().inflate(R.layout.toolbar_base, activity.appBar);
        toolbar = v.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        activity.setTitle(getString(R.string.sicks));
    }

    private void onNavigationClick(View v) {
        activity.onBackPressed();
    }

    private void initScreen() {
        setupToolbar();
        applyTheme(false);
    }

    public static ItemListFragment newInstance() {
        return new ItemListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * No text here is resized, so a theme change only affects the toolbar and the adapter.
     */
    @Override
    protected void updateViews() {
    }

    @Override
    public void applyTheme(boolean recreate) {
        super.applyTheme(recreate);
        if (toolbar != null) toolbar.setBackgroundColor(backgroundColor);
        // The adapter is set in onViewCreated. initScreen passes false and so skips the refresh;
        // only the broadcast path, which runs after onResume, passes true.
        if (recreate) adapter.refresh();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The post runs on a later message, after this method has assigned the adapter that
        // applyTheme may use.
        handler.postDelayed(() -> initScreen(), 600);
        RecyclerView rcv = v.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        if (items == null || items.size() == 0) { // список заполняется, только если он ещё пуст
            // The language string picks the locale for both the group query and the per-group
            // child query.
            String lang = getString(R.string.lang);
            List codes = activity.dbHelper.getSickGroups(lang);
            for (int i = 0; i < codes.size(); i++) {
                CodeName cn = (CodeName) codes.get(i);
                // Icons are indexed by the group's position, so sickIcons needs at least as many
                // entries as there are groups.
                MenuItem2 cat = new MenuItem2(0, cn.code, cn.name, QuitData.sickIcons[i]);
                cat.children = activity.dbHelper.getSicksByGroup(cn.code, lang);
                items.add(cat);
            }
        }
        // A new adapter is made each time because the RecyclerView is new for each view, while the
        // items stay the same.
        adapter = new SicksAdapter(activity, items);
        rcv.setAdapter(adapter);
    }

}
