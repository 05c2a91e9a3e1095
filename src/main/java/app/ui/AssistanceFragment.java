/*
 * Shows a fixed list of eighteen quit-method choices inside a post-style screen that inherits
 * likes, comments and theming from PostFragment. onCreate sets the post id and type, and
 * onViewCreated builds the list, binds the inherited views, loads likes and applies the theme.
 * Building the toolbar is put off by 800 ms through a Handler, and onPause cancels that delayed
 * call.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.adapter2.WayQuitAdapter;
import app.model.Choice;
import app.util.AppUtils;

import drarono.nekuru.R;

public class AssistanceFragment extends PostFragment {

    private Toolbar toolbar;
    private WayQuitAdapter wayQuitAdapter;

    private Handler handler = new Handler();

    /**
     * Each of the eighteen entries is a Choice built from the string array resource named
     * way_quit_0 to way_quit_17, and every entry gets the same first argument, 190.
     */
    private List buildWayQuits() {
        List choices = new ArrayList();
        for (int i = 0; i < 18; i++) {
            choices.add(new Choice(190, AppUtils.getStringArrayByName(activity, "way_quit_" + i)));
        }
        return choices;
    }

    /**
     * Clears whatever the activity's app bar held, sets it to the standard toolbar height, and
     * inflates the base toolbar into it. The toolbar is made the support action bar before the
     * title is set.
     */
    private void setupToolbar() {
        activity.appBar.removeAllViews();
        activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
        View inflated = activity.getLayoutInflater().inflate(R.layout.toolbar_base, activity.appBar);
        toolbar = (Toolbar) inflated.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        activity.setTitle(getString(R.string.assistance));
    }

    private void onNavigationClick(@SuppressWarnings("unused") View v) {
        activity.onBackPressed();
    }

    /**
     * Runs 800 ms after onViewCreated. It calls applyTheme again because the toolbar was still
     * null during the first applyTheme call, so it only gets its background color here.
     */
    private void loadContent() {
        setupToolbar();
        applyTheme(false);
    }

    public static AssistanceFragment newInstance() {
        return new AssistanceFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending loadContent so it cannot run after onPause.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void updateViews() {
        float smallTextTitle = AppUtils.getSmallTextSizeC(activity);
        likeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextTitle);
        commentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextTitle);
    }

    @Override
    protected void applyTheme(boolean refresh) {
        super.applyTheme(refresh);
        // toolbar stays null until the delayed loadContent has run.
        if (toolbar != null) toolbar.setBackgroundColor(backgroundColor);
        userCard.setCardBackgroundColor(cardColor);
        // wayQuitAdapter is created in onViewCreated, so a refresh call needs onViewCreated to
        // have run first.
        if (refresh) wayQuitAdapter.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler.postDelayed(this::loadContent, 800);
        wayQuitAdapter = new WayQuitAdapter(activity, buildWayQuits());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(wayQuitAdapter);
        // bindViews comes before applyTheme, which sets the color of the inherited userCard.
        bindViews(view);
        loadLikes();
        applyTheme(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are set before the view exists, so they are already in place when onViewCreated
        // calls the inherited loadLikes.
        postId = "help";
        postType = "way_quits";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_list_user_activ, container, false);
    }
}
