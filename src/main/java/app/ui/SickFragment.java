/*
 * Shows one record read from activity.dbHelper by the "id" argument, with a collapsing header
 * image, a text card and the like and comment views inherited from PostFragment. onCreate loads
 * the "ru" copy, and onViewCreated builds the header inside the activity's app bar and binds the
 * text. fetchTranslation may then swap in the copy for the current language after a delay. An
 * offset listener on the app bar slides and fades the header parts and retints the share and back
 * icons as the bar collapses. The listener, dialog and handlers are let go in onDestroyView and
 * onDestroy.
 */
package app.ui;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.Random;

import drarono.nekuru.R;
import model.SickDetail;
import app.util.AppUtils;

public class SickFragment extends PostFragment {
    private FrameLayout parallaxImage;
    private FrameLayout parallaxTitle;
    private CollapsingToolbarLayout collapsingLayout;
    private Toolbar navToolbar;
    private Toolbar titleToolbar;
    private String sickId;
    private SickDetail sickData;
    private CardView cardView;
    private TextView sickText;
    private boolean translated = false;
    private MaterialDialog translateDialog;
    private Menu optionsMenu;
    /**
     * Last collapse ratio used to tint the icons; -1 lets the first callback that has a menu
     * retint.
     */
    private float iconRatio = -1;
    /**
     * Two handlers, so cancelTranslation can drop pending translation work without dropping the
     * pending header expand.
     */
    private Handler delayHandler = new Handler();
    private Handler translateHandler = new Handler();
    private AppBarLayout.OnOffsetChangedListener offsetListener;

    private void setupHeader() {
        // The app bar belongs to the activity, so its height is set here and its old children are
        // removed before this header is inflated into it.
        activity.appBar.getLayoutParams().height = 
            activity.getResources().getDimensionPixelSize(R.dimen.collapsing_toolbar_height);
        offsetListener = (appBarLayout, verticalOffset) -> 
            onHeaderOffsetChanged(appBarLayout, verticalOffset);
        activity.appBar.addOnOffsetChangedListener(offsetListener);
        activity.appBar.removeAllViews();
        View header = activity.getLayoutInflater().inflate(R.layout.toolbar_sick, activity.appBar);
        
        parallaxImage = header.findViewById(R.id.parallax_image);
        parallaxTitle = header.findViewById(R.id.parallax_title);
        parallaxTitle.setPadding(0, 0, AppUtils.dpToPx(activity, 30.0F), 0);
        collapsingLayout = header.findViewById(R.id.collapsing);
        titleToolbar = header.findViewById(R.id.tv_title);
        ImageView headerImage = header.findViewById(R.id.iv_header);
        navToolbar = header.findViewById(R.id.toolbar);
        
        // Collapsing at once and then expanding with animation 10 ms later makes the header
        // animate open when the screen appears.
        activity.appBar.setExpanded(false, false);
        delayHandler.postDelayed(() -> expandHeader(), 10);
        
        activity.setSupportActionBar(navToolbar);
        navToolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
        navToolbar.setNavigationIcon(AppUtils.tintDrawable(activity, 
            R.drawable.ic_arrow_back, Color.WHITE));
        navToolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        activity.setTitle("");
        
        collapsingLayout.setTitle("");
        // Needs sickData, which onCreate loads before the view exists.
        titleToolbar.setTitle(sickData.getTitle());
        titleToolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
        titleToolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_transparent));
        
        Picasso.get()
            .load("http://content.example/notsmoke/sicks/images/img_" + sickId + ".jpg")
            .noFade()
            .placeholder(R.drawable.ic_sand_clock_large_white)
            .error(R.drawable.ic_error_large_white)
            .into(headerImage);
    }

    private void onHeaderOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Collapsed fraction of the header: 0 when expanded, 1 when fully collapsed
        int scrollRange = appBarLayout.getHeight() - AppUtils.getToolbarHeight();
        // Example: a 600 px bar with a 150 px toolbar gives a range of 450, so an offset of -225
        // gives a ratio of 0.5, and both the image alpha and the title alpha are 0.5.
        float ratio = (float) Math.abs(verticalOffset) / scrollRange;
        int width = (int)(appBarLayout.getWidth() * 0.7f);
        
        AppUtils.animateTranslationX(parallaxImage, ratio, width);
        // The title is passed -(1 - ratio), which runs from -1 up to 0 while the image's value
        // runs from 0 up to 1, so the two move as mirror images.
        AppUtils.animateTranslationX(parallaxTitle, -(1 - ratio), width);
        parallaxImage.setAlpha(1 - ratio);
        titleToolbar.setAlpha(ratio);
        
        // Offset callbacks can arrive before onCreateOptionsMenu has stored the menu. The bar repeats
        // its offset on every layout and setIcon asks for another, so only a new ratio retints.
        if (optionsMenu != null && ratio != iconRatio) {
            iconRatio = ratio;
            MenuItem shareItem = optionsMenu.findItem(R.id.action_share);
            // The tint is a blend of light gray and white weighted by the collapse ratio.
            int color = AppUtils.blendColors(Color.LTGRAY, Color.WHITE, ratio);
            if (shareItem != null) {
                shareItem.setIcon(AppUtils.tintDrawable(activity, R.drawable.ic_share, color));
            }
            navToolbar.setNavigationIcon(AppUtils.tintDrawable(activity, R.drawable.ic_arrow_back, color));
        }
    }

    private void expandHeader() {
        activity.appBar.setExpanded(true, true);
    }

    private void onNavigationClick(View v) {
        activity.onBackPressed();
    }

    private void fetchTranslation() {
        String lang = getString(R.string.lang);
        // The "ru" copy is already shown from onCreate, so only other languages load anything.
        if (!lang.equals("ru")) {
            // The first load shows a progress dialog and waits a random delay before showing the translated text
            if (!translated) showTranslateDialog();
            // The first load waits 200 to 1199 ms behind the dialog, and later calls run at once
            // with no dialog.
            translateHandler.postDelayed(() -> onTranslationLoaded(lang), 
                translated ? 0 : 200 + new Random().nextInt(1000));
        }
    }

    private void onTranslationLoaded(String lang) {
        translated = true;
        if (translateDialog != null && translateDialog.isShowing()) {
            translateDialog.dismiss();
        }
        // Replaces sickData, so sharing then uses the translated text, while postId and postType
        // keep the values from the "ru" record.
        sickData = activity.dbHelper.getSickDetail(sickId, lang);
        titleToolbar.setTitle(sickData.getTitle());
        sickText.setText(sickData.getText());
    }

    private void cancelTranslation(MaterialDialog dialog, DialogAction which) {
        // Removes the pending onTranslationLoaded call, so the "ru" text stays and translated
        // stays false.
        translateHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The id goes into the arguments, which onCreate reads.
     */
    public static SickFragment newInstance(String id) {
        SickFragment fragment = new SickFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    private void showTranslateDialog() {
        // Because it is not cancelable, the Cancel button is the only way to stop the wait.
        translateDialog = new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .title(R.string.translating)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(false)
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> cancelTranslation(dialog, which))
                .build();
        translateDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // Shares whichever text is loaded, translated or not.
            activity.shareText(sickData.getText());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void updateViews() {
        sickText.setTextSize(COMPLEX_UNIT_PX, AppUtils.getBigTextSize(activity));
        float textSize = AppUtils.getSmallTextSizeC(activity);
        likeCount.setTextSize(COMPLEX_UNIT_PX, textSize);
        commentCount.setTextSize(COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void applyTheme(boolean refresh) {
        super.applyTheme(refresh);
        // The header may not be built yet, but cardView and userCard are not checked, so this must
        // run after onViewCreated has bound them.
        if (collapsingLayout != null) {
            collapsingLayout.setBackgroundColor(backgroundColor);
        }
        cardView.setCardBackgroundColor(cardColor);
        userCard.setCardBackgroundColor(cardColor);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: applyTheme needs cardView and the views from bindViews, and
        // fetchTranslation comes last because it writes sickText and titleToolbar.
        setupHeader();
        cardView = view.findViewById(R.id.card);
        sickText = view.findViewById(R.id.tv_sick);
        sickText.setText(sickData.getText());
        bindViews(view);
        loadLikes();
        applyTheme(false);
        fetchTranslation();
    }

    public void collapseAndExit(boolean exit) {
        // Collapses the header with animation, and goes back only when exit is true.
        activity.appBar.setExpanded(false, true);
        if (exit) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was made without arguments, as newInstance always provides them.
        sickId = getArguments().getString("id");
        sickData = activity.dbHelper.getSickDetail(sickId, "ru");
        // The like and comment ids always come from the "ru" record.
        postId = sickData.getId();
        postType = sickData.getType();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept for the offset listener, which skips retinting until this is set.
        optionsMenu = menu;
        inflater.inflate(R.menu.menu_action_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_sick, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener and dialog are handed to releaseAppBar, since the app bar outlives this
        // view.
        releaseAppBar(offsetListener, translateDialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a delayed expandHeader or onTranslationLoaded from running after the fragment is
        // gone.
        delayHandler.removeCallbacksAndMessages(null);
        translateHandler.removeCallbacksAndMessages(null);
    }
}
