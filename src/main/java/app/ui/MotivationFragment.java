/*
 * Shows a vertical list of motivational text items of one kind, chosen by the motivation_type
 * argument and read through the activity's dbHelper. setupToolbar builds either a collapsing
 * parallax header for Russian history or a plain toolbar with a title for the kind, and applyTheme
 * colors whichever one was built. onViewCreated always loads Russian items first; for any other
 * language it then shows a translating dialog and reloads the items in that language after a
 * random delay. The first visible position is stored per kind on pause and restored after each
 * load, and onDestroy clears both handlers so no delayed expand or reload runs afterwards.
 */
package app.ui;

import static androidx.core.content.ContextCompat.getColor;
import static androidx.core.content.ContextCompat.getDrawable;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import app.adapter2.MotivationAdapter;
import app.model.MotivationItem;
import app.util.AppUtils;

import java.util.List;
import java.util.Random;

/**
 * The lint suppression covers the synchronous commit used in onPause.
 */
@SuppressLint("ApplySharedPref")
public class MotivationFragment extends PostFragment {

    private Toolbar baseToolbar, titleToolbar;
    private FrameLayout parallaxTextLayout, parallaxTitleLayout;
    private TextView textView;
    private RecyclerView recyclerView;

    private MotivationAdapter adapter;
    private CollapsingToolbarLayout collapsingToolbar;
    private MaterialDialog translateDialog;
    private AppBarLayout.OnOffsetChangedListener offsetListener;

    private Handler uiHandler = new Handler();
    /**
     * Holds only the delayed translation reload, so cancelling the dialog can drop it without
     * touching the expand queued on uiHandler.
     */
    private Handler translateHandler = new Handler();

    private void setupToolbar() {
        String lang = getString(R.string.lang);

        // Only Russian history gets the collapsing header; history in other languages falls
        // through to the plain toolbar below with the history title.
        if (postType.equals("history") && lang.equals("ru")) {
            activity.appBar.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.collapsing_toolbar_height);
            // Kept in a field so onDestroyView can pass the same listener to releaseAppBar.
            offsetListener = (appBarLayout, offset) -> onOffsetChanged(appBarLayout, offset);
            activity.appBar.addOnOffsetChangedListener(offsetListener);
            // Clearing first leaves only the inflated history header inside the shared app bar.
            activity.appBar.removeAllViews();

            View v = activity.getLayoutInflater().inflate(R.layout.toolbar_history, activity.appBar);
            parallaxTextLayout = v.findViewById(R.id.parallax_text);
            parallaxTitleLayout = v.findViewById(R.id.parallax_title);
            textView = v.findViewById(R.id.tv_text);
            collapsingToolbar = v.findViewById(R.id.collapsing);
            titleToolbar = v.findViewById(R.id.tv_title);
            Toolbar toolbar = v.findViewById(R.id.toolbar);

            // The bar starts collapsed without animation, so the delayed expand animates it open.
            activity.appBar.setExpanded(false, false);
            // Expansion runs 10 ms later on uiHandler. onDestroy clears that handler, so the callback
            // cannot run after the fragment is gone.
            uiHandler.postDelayed(() -> expandAppBar(), 10);

            activity.setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(getColor(activity, R.color.white));
            toolbar.setNavigationIcon(getDrawable(activity, R.drawable.ic_arrow_back));
            toolbar.setNavigationOnClickListener(v1 -> onHistoryBackClick(v1));

            // Both titles are blanked, which leaves titleToolbar as the visible title;
            // onOffsetChanged drives its alpha.
            activity.setTitle("");
            collapsingToolbar.setTitle("");
            titleToolbar.setTitle(R.string.history);
            titleToolbar.setTitleTextColor(getColor(activity, R.color.white));
            titleToolbar.setNavigationIcon(getDrawable(activity, R.drawable.ic_transparent));
        } else {
            activity.appBar.removeAllViews();
            activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();

            baseToolbar = (Toolbar) activity.getLayoutInflater().inflate(R.layout.toolbar_base, activity.appBar).findViewById(R.id.toolbar);
            activity.setSupportActionBar(baseToolbar);

            baseToolbar.setTitleTextColor(getColor(activity, R.color.white));
            baseToolbar.setNavigationIcon(getDrawable(activity, R.drawable.ic_arrow_back));
            baseToolbar.setNavigationOnClickListener(v1 -> onBackClick(v1));

            int id;
            // Any kind not listed, including an unknown one, gets the citats title.
            if (!postType.equals("history")) {
                if (postType.equals("fables")) {
                    id = R.string.fables;
                } else if (postType.equals("facts")) {
                    id = R.string.facts;
                } else if (postType.equals("priemush")) {
                    id = R.string.profits;
                } else if (postType.equals("sovets")) {
                    id = R.string.councils;
                } else {
                    id = R.string.citats;
                }
            } else {
                id = R.string.history;
            }

            activity.setTitle(getString(id));
        }
    }

    @Override
    protected void updateViews() {
        // likeCount and commentCount are inherited, and both get the same small text size in
        // pixels.
        float size = AppUtils.getSmallTextSizeC(activity);
        likeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        commentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void applyTheme(boolean refresh) {
        super.applyTheme(refresh);

        String lang = getString(R.string.lang);

        // Same test as in setupToolbar, so only the toolbar that was built gets colored; the null
        // checks cover a toolbar that has not been built yet.
        if (postType.equals("history") && lang.equals("ru")) {
            if (collapsingToolbar != null) {
                collapsingToolbar.setBackgroundColor(backgroundColor);
            }
        } else {
            if (baseToolbar != null) {
                baseToolbar.setBackgroundColor(backgroundColor);
            }
        }

        userCard.setCardBackgroundColor(cardColor);
        if (refresh) adapter.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupToolbar must run before loadItems because it binds textView, which loadItems fills
        // for Russian history.
        setupToolbar();

        recyclerView = view.findViewById(R.id.rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        adapter = new MotivationAdapter(activity);
        recyclerView.setAdapter(adapter);

        // Russian items load first in every language, so the list has content while a translation
        // is pending.
        loadItems("ru");

        bindViews(view);
        loadLikes();
        // Runs after setupToolbar and after the adapter exists, because it colors the toolbar and
        // may refresh the adapter.
        applyTheme(false);

        requestTranslation();
    }

    public void dismissWithBack(boolean back) {
        activity.appBar.setExpanded(false, true);
        if (back) activity.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postId = "motivation";
        // The arguments come from newInstance; postType selects the rows, the toolbar and the
        // position key.
        postType = getArguments().getString("motivation_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_user_activ, parent, false);
    }

    private void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // percentage is how far the header has collapsed, from 0 when open to 1 when closed. With
        // a 600 px bar and a 150 px toolbar the range is 450, so offset -225 gives 0.5: the text
        // is at half alpha and so is the title.
        int scrollRange = appBarLayout.getHeight() - AppUtils.getToolbarHeight();
        float percentage = (float) Math.abs(i) / scrollRange;
        // Both slides use 70 percent of the bar width as their length; the title's factor is -(1 -
        // percentage), so at full collapse it is 0 while the text's factor is 1.
        int length = (int) (appBarLayout.getWidth() * 0.7f);

        AppUtils.animateTranslationX(parallaxTextLayout, percentage, length);
        AppUtils.animateTranslationX(parallaxTitleLayout, -(1 - percentage), length);

        parallaxTextLayout.setAlpha(1 - percentage);
        titleToolbar.setAlpha(percentage);
    }

    private void expandAppBar() {
        activity.appBar.setExpanded(true, true);
    }

    private void onHistoryBackClick(View v) {
        activity.onBackPressed();
    }

    private void onBackClick(View v) {
        activity.onBackPressed();
    }

    private void showTranslatingDialog() {
        translateDialog = new MaterialDialog
                .Builder(activity)
                .theme(Theme.DARK)
                .title(R.string.translating)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(false)
                .negativeText(R.string.cancel)
                .onNegative(this::onTranslateCancel)
                .build();

        translateDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The key is postType plus :position, for example facts:position, so each kind keeps its
        // own scroll position; loadItems reads the same key.
        App.prefsEditor.putInt(postType + ":position",
                ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition()).commit();
    }

    private void onTranslateCancel(MaterialDialog dialog, DialogAction which) {
        // Dropping the pending reload leaves on screen the Russian items loaded in onViewCreated.
        translateHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseAppBar(offsetListener, translateDialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        uiHandler.removeCallbacksAndMessages(null);
        translateHandler.removeCallbacksAndMessages(null);
    }

    public static MotivationFragment newInstance(String motivationType) {
        MotivationFragment fragment = new MotivationFragment();
        Bundle args = new Bundle();
        args.putString("motivation_type", motivationType);
        fragment.setArguments(args);
        return fragment;
    }

    // For languages other than Russian, show the translating dialog for a short random delay before reloading items.
    private void requestTranslation() {
        String lang = getString(R.string.lang);

        if(!lang.equals("ru")) {
            showTranslatingDialog();
            // The delay is 200 to 1199 ms, because nextInt(1000) yields 0 to 999.
            translateHandler.postDelayed(() -> onTranslated(lang),
                    new Random().nextInt(1000) + 200);
        }
    }

    private void onTranslated(String lang) {
        // The dialog may already be gone, so it is dismissed only while it is showing.
        if (translateDialog != null && translateDialog.isShowing()) {
            translateDialog.dismiss();
        }

        loadItems(lang);
    }

    private void loadItems(String lang) {
        List<MotivationItem> items = activity.dbHelper.getTextItems(postType, lang);

        // For history the first row is header text: in Russian it fills the header's textView, and
        // in every language it is removed before the list is shown.
        if(postType.equals("history")) {
            if(lang.equals("ru")) {
                if(textView != null) {
                    textView.setText(items.get(0).text);
                }
            }

            items.remove(0);
        }

        adapter.setItems(items);

        // Scrolls to the position onPause stored for this kind, or to the top when none was
        // stored.
        recyclerView.scrollToPosition(App.preferences.getInt(postType + ":position", 0));
    }
}
