/*
 * Shows six motivation cards, and each one opens the shared motivation screen with its own type
 * string. onViewCreated looks up and colors the cards and texts right away. Toolbar setup and the
 * theme pass run 600 ms later through handler, and onDestroyView drops that call if the view goes
 * first. cardIds and textIds run parallel to cards and texts.
 */
package app.ui;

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
import app.util.AppUtils;
import app.util.QuitData;

public class MotivationFragment2 extends ThemedFragment implements View.OnClickListener {

    private Toolbar toolbar;

    /**
     * The order of cardIds matches the type mapping in onClick, from card_1 for "fables" to card_6
     * for "history".
     */
    private int cardIds[] = {R.id.card_1, R.id.card_2, R.id.card_3, R.id.card_4, R.id.card_5, R.id.card_6};
    private int textIds[] = {R.id.tv_fables, R.id.tv_facts, R.id.tv_profit, R.id.tv_councils, R.id.tv_citats, R.id.tv_history};

    private CardView cards[] = new CardView[cardIds.length];
    private TextView texts[] = new TextView[textIds.length];

    /**
     * Holds the delayed initView call; cleared in onDestroyView.
     */
    private Handler handler = new Handler();

    private void setupToolbar() {
        activity.appBar.removeAllViews();
        activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
        View toolbarChild = activity.getLayoutInflater().inflate(R.layout.toolbar_base, activity.appBar);
        toolbar = (Toolbar) toolbarChild.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(this::goBack);
        activity.setTitle(getString(R.string.motivation));
    }

    private void goBack(View view) {
        activity.onBackPressed();
    }

    private void initView() {
        setupToolbar();
        applyTheme(false);
    }

    public static MotivationFragment2 newInstance() {
        return new MotivationFragment2();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Applies the big text size in pixels to all six texts; needs the texts bound in
     * onViewCreated.
     */
    @Override
    protected void updateViews() {
        float bigTextSize = AppUtils.getBigTextSize(activity);
        for (int i = 0; i < textIds.length; i++) {
            texts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
        }
    }

    /**
     * Cards are recolored only on refresh, because onViewCreated already colors them at creation.
     * toolbar is null until the delayed initView has run.
     */
    @Override
    public void applyTheme(boolean refresh) {
        super.applyTheme(refresh);
        if (toolbar != null) toolbar.setBackgroundColor(backgroundColor);
        if (refresh) {
            for (int i = 0; i < cardIds.length; i++) {
                cards[i].setCardBackgroundColor(cardColor);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the colors before cardColor is used on the cards below.
        loadColors();
        for (int i = 0; i < cardIds.length; i++) {
            cards[i] = (CardView) view.findViewById(cardIds[i]);
            cards[i].setCardBackgroundColor(cardColor);
            cards[i].setOnClickListener(this);
        }
        float bigTextSize = AppUtils.getBigTextSize(activity);
        for (int i = 0; i < textIds.length; i++) {
            texts[i] = (TextView) view.findViewById(textIds[i]);
            texts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
        }
        // Toolbar setup and applyTheme(false) wait 600 ms; until then the toolbar is not set.
        handler.postDelayed(this::initView, 600);
    }

    /**
     * Any id other than card_1 to card_5 maps to "history", which covers card_6.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        String type;
        if (id == R.id.card_1) type = "fables";
        else if (id == R.id.card_2) type = "facts";
        else if (id == R.id.card_3) type = "priemush";
        else if (id == R.id.card_4) type = "sovets";
        else if (id == R.id.card_5) type = "citats";
        else type = "history";
        activity.openFragment(QuitData.Screen.FRAGMENT_MOTIVATION, true, new Item(type));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_motivation, container, false);
    }

}
