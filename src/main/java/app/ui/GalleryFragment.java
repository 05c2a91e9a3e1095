/*
 * Gallery menu screen with two cards: the first opens the image gallery and the second the video
 * gallery. onViewCreated binds the cards and labels and colors them, then posts initScreen 600 ms
 * later to install the toolbar and apply the theme. onPause drops that post if it is still
 * pending. Card taps go through onClick to the activity's openFragment.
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

import app.model.Item;
import app.util.AppUtils;
import app.util.QuitData;

import drarono.nekuru.R;

public class GalleryFragment extends ThemedFragment implements View.OnClickListener {
    private Toolbar toolbar;

    /**
     * Each id array and its view array share indexes, and the view arrays take their lengths from
     * the id arrays.
     */
    private int[] cardIds = {R.id.card_1, R.id.card_2};
    private int[] labelIds = {R.id.tv_images, R.id.tv_videos};
    private CardView[] cards = new CardView[cardIds.length];
    private TextView[] labels = new TextView[labelIds.length];

    private Handler handler = new Handler();

    /**
     * Clears the activity's app bar, sets its height, inflates toolbar_base into it and makes that
     * toolbar the support action bar, with a white title and a back arrow that goes back.
     */
    private void setupToolbar() {
        activity.appBar.removeAllViews();
        activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
        View v = activity.getLayoutInflater().inflate(R.layout.toolbar_base, activity.appBar);
        toolbar = v.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        activity.setTitle(getString(R.string.gallery));
    }

    private void onNavigationClick(View v) {
        activity.onBackPressed();
    }

    private void initScreen() {
        setupToolbar();
        applyTheme(false);
    }

    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels an initScreen that has not run yet, so leaving within 600 ms does not install
        // this screen's toolbar.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void updateViews() {
        final float textSize = AppUtils.getBigTextSize(activity);
        for (int i = 0; i < labelIds.length; i++) {
            labels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    public void applyTheme(boolean recreate) {
        super.applyTheme(recreate);
        // The toolbar stays null until initScreen has run, so a theme change before then only
        // recolors the cards.
        if (toolbar != null) {
            toolbar.setBackgroundColor(backgroundColor);
        }
        // This relies on onViewCreated having already filled the cards array.
        for (int i = 0; i < cardIds.length; i++) {
            cards[i].setCardBackgroundColor(cardColor);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Colors are loaded here because onResume, which also loads them, runs after
        // onViewCreated; without this line cardColor would still be 0 when the cards are first
        // colored.
        loadColors();
        for (int i = 0; i < cardIds.length; i++) {
            int id = cardIds[i];
            cards[i] = v.findViewById(id);
            cards[i].setCardBackgroundColor(cardColor);
            cards[i].setOnClickListener(this);
        }
        final float textSize = AppUtils.getBigTextSize(activity);
        for (int i = 0; i < labelIds.length; i++) {
            labels[i] = v.findViewById(labelIds[i]);
            labels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // The toolbar setup is deferred by 600 ms instead of being run right away.
        handler.postDelayed(() -> initScreen(), 600);
    }

    @Override
    public void onClick(View v) {
        // Any id other than card_1 opens the video gallery; both screens get an empty Item.
        activity.openFragment(v.getId() == R.id.card_1
                        ? QuitData.Screen.FRAGMENT_GALLERY_IMAGE
                        : QuitData.Screen.FRAGMENT_GALLERY_VIDEO,
                true, new Item());
    }

}
