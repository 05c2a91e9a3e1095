/*
 * Menu screen with three calculator cards, where tapping a card opens its calculator screen. The
 * four arrays are parallel: index i pairs a card id, its text id, its title and the screen it
 * opens, so they must keep the same length and order. Views are bound and styled in onViewCreated,
 * and the toolbar is built later through a Handler whose pending work onPause drops. Theme and
 * text-size changes come back in through applyTheme and updateViews.
 */
package fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import drarono.nekuru.R;

import app.model.Item;
import app.ui.ThemedFragment;
import app.util.AppUtils;
import app.util.QuitData;

/**
 * Three cards, one per calculator; cardIds, textIds, titles and screens are paired by index.
 */
public class CalcListFragment extends ThemedFragment implements View.OnClickListener {

    private Toolbar toolbar;

    private int[] cardIds = {R.id.card_1, R.id.card_2, R.id.card_3};
    private int[] textIds = {R.id.tv_1, R.id.tv_2, R.id.tv_3};
    private int[] titles = {R.string.calc_harm, R.string.calc_profit, R.string.calc_index};
    private QuitData.Screen[] screens = {QuitData.Screen.FRAGMENT_CALC_HARM,
            QuitData.Screen.FRAGMENT_CALC_PROFIT, QuitData.Screen.FRAGMENT_CALC_INDEX};

    /**
     * Sized from the id arrays and filled in onViewCreated. Until then the entries are null, so
     * updateViews and applyTheme(true) need the view to have been created.
     */
    private CardView[] cards = new CardView[cardIds.length];
    private TextView[] texts = new TextView[textIds.length];

    /**
     * Handler on the looper of the thread that creates the fragment. Its only task here is the
     * delayed initScreen.
     */
    private Handler handler = new Handler();

    public static CalcListFragment newInstance() {
        return new CalcListFragment();
    }

    /**
     * Clears whatever the activity's app bar holds and inflates a fresh toolbar into it. It then
     * makes that toolbar the action bar and routes the back arrow to the activity's back handling.
     * It reads activity and getString, so it needs the fragment to be attached.
     */
    private void setupToolbar() {
        activity.appBar.removeAllViews();
        activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
        View v = activity.getLayoutInflater().inflate(R.layout.toolbar_base, activity.appBar);
        toolbar = v.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(view -> activity.onBackPressed());
        activity.setTitle(getString(R.string.calcs));
    }

    private void initScreen() {
        setupToolbar();
        // Passing false recolours only the toolbar, which now exists, and leaves the cards as
        // onViewCreated set them.
        applyTheme(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calcs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the loop, since cardColor is read inside it.
        loadColors();
        // Computed once and used for all three titles. updateViews recomputes it when the size
        // setting changes.
        float textSize = AppUtils.getBigTextSize(activity);
        for (int i = 0; i < cardIds.length; i++) {
            cards[i] = view.findViewById(cardIds[i]);
            cards[i].setCardBackgroundColor(cardColor);
            cards[i].setOnClickListener(this);
            texts[i] = view.findViewById(textIds[i]);
            texts[i].setText(titles[i]);
            texts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // As on the other card menus, the toolbar is set up 600 ms later.
        handler.postDelayed(this::initScreen, 600);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes a pending initScreen if the screen is paused within 600 ms, so the toolbar setup
        // never runs for a paused fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void updateViews() {
        float textSize = AppUtils.getBigTextSize(activity);
        for (TextView text : texts) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    public void applyTheme(boolean initColors) {
        super.applyTheme(initColors);
        // toolbar stays null until the delayed setup has run, so a theme change before then skips
        // it.
        if (toolbar != null) toolbar.setBackgroundColor(backgroundColor);
        // Without initColors only the toolbar is touched, so the cards keep the colour set in
        // onViewCreated.
        if (!initColors) return;
        for (CardView card : cards) {
            card.setCardBackgroundColor(cardColor);
        }
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view's id against the card ids, and the same index picks the screen.
        // For example, card_2 opens FRAGMENT_CALC_PROFIT. The loop does not break, but the ids
        // differ, so one click opens at most one screen.
        for (int i = 0; i < cardIds.length; i++) {
            if (v.getId() == cardIds[i]) {
                activity.openFragment(screens[i], true, new Item());
            }
        }
    }
}
