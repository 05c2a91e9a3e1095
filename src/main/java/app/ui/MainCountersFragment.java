/*
 * Runs the main screen: a collapsing app bar with seven counter cells and an achievements cell, a
 * ViewPager of seven full counters that flips in over the cells, and a list of main items below
 * that can be reordered by dragging. onViewCreated calls setupViews, which inflates everything
 * into the activity's shared app bar, and only then applies the theme, because applyTheme needs
 * those views. While the screen is resumed and a smoke date is set, a Timer recomputes a
 * CounterSet once a second on the UI thread and updates either the cells or the visible pager
 * page. The achievement icon's tag acts as a flag shared by the timer, resetAchievTag and
 * setTargetsVisible, and it decides when the target icons are rebuilt. onPause stops the timer and
 * clears both Handlers.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapter2.MainItemsAdapter;
import drag.DragCallback;
import listener.DragStartListener;
import app.model.Consumption;
import app.model.CounterSet;
import app.model.Goal;
import app.model.SmokingStats;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.QuitData;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.OtherAppsActivity;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

@SuppressLint("ApplySharedPref")
public class MainCountersFragment extends ThemedFragment implements View.OnClickListener, DragStartListener {

    /**
     * There are eight card containers. onClick maps the first seven to counter pages 0 to 6, and
     * the eighth opens achievements.
     */
    private int[] counterContainerIds = new int[]{R.id.counter_container_1,
            R.id.counter_container_2,
            R.id.counter_container_3,
            R.id.counter_container_4,
            R.id.counter_container_5,
            R.id.counter_container_6,
            R.id.counter_container_7,
            R.id.counter_container_8};

    private FrameLayout parallaxFrame;
    private LinearLayout cellCountersLayout;
    private CardView[] counterContainers = new CardView[counterContainerIds.length];
    /**
     * These arrays are sized seven because only the first seven containers get a counter cell
     * inflated into them.
     */
    private TextView[] counterTitles = new TextView[7];
    private TextView[] counterTopTexts = new TextView[7];
    private TextView[] counterBottomTexts = new TextView[7];
    private ImageView[] counterTargets = new ImageView[7];

    private MainItemsAdapter itemAdapter;

    private TextView lastSmokeDateView;
    private CardView fullCountersCard;
    private FrameLayout fullCountersFrame;
    private ViewPager fullCountersPager;
    private PagerAdapter pagerAdapter;

    private ItemTouchHelper itemTouchHelper;
    private Toolbar toolbar;
    private ActionBarDrawerToggle toggle;
    private AppBarLayout.OnOffsetChangedListener offsetListener;
    private ImageView achievIcon;
    private ImageView btnSnapshotCells;
    private ImageView btnReset;
    private ImageView btnOtherApps;
    /**
     * The Handlers are kept separate from other posts so that onPause can drop a pending app-bar
     * expansion or cell snapshot.
     */
    private Handler appBarHandler = new Handler();
    private Handler targetHandler = new Handler();

    /**
     * null while no timer is running. startRefreshTimer only creates a timer when this is null, so
     * calling onResume again never stacks timers.
     */
    private Timer refreshTimer;
    /**
     * Read again from preferences on every timer start and passed to buildCounterSet.
     */
    private int counterMode;

    /**
     * With false, the snapshot button and every target icon are hidden so the bitmap is taken
     * without them. With true, the button comes back and the achievement tag is cleared, so the
     * next tick rebuilds the target icons.
     */
    private void setTargetsVisible(boolean snapshot) {
        btnSnapshotCells.setVisibility(snapshot ? View.VISIBLE : View.GONE);
        if (!snapshot) {
            for (ImageView counterTarget : counterTargets) {
                counterTarget.setVisibility(View.GONE);
            }
        } else resetAchievTag();
    }

    /**
     * Moves the pager to the chosen page and then flips from the cells to the full-counter frame.
     */
    private void switchToCounter(int num) {
        fullCountersPager.setCurrentItem(num, true);
        animateCounterSwitch(cellCountersLayout, fullCountersFrame, 0);
    }

    /**
     * dir 0 and 2 use the back animators (y or x) and dir 1 or any other value uses the forward
     * ones. For switchToCounter, with dir 0, animIn drives the full frame and animOut drives the
     * cells, and the frame is made visible when animOut starts. For the close button, with dir 1,
     * the frame is hidden when animOut ends.
     */
    private void animateCounterSwitch(View in, View out, int dir) {
        // Both views get the same camera distance, 7500 dp converted to pixels, which sets the
        // perspective used for any 3D rotation in the animators.
        float scale = AppUtils.dpToPx(activity, 7500f);
        in.setCameraDistance(scale);
        out.setCameraDistance(scale);
        AnimatorSet animIn, animOut;
        if (dir == 0 || dir == 2) {
            animIn = (AnimatorSet) AnimatorInflater.loadAnimator(activity,
                    dir == 0 ? R.animator.in_animation_back_y : R.animator.in_animation_back_x);
            animIn.setTarget(out);
            animOut = (AnimatorSet) AnimatorInflater.loadAnimator(activity,
                    dir == 0 ? R.animator.out_animation_back_y : R.animator.out_animation_back_x);
            animOut.setTarget(in);
            animOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    out.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            animIn = (AnimatorSet) AnimatorInflater.loadAnimator(activity,
                    dir == 1 ? R.animator.in_animation_forward_y : R.animator.in_animation_forward_x);
            animIn.setTarget(in);
            animOut = (AnimatorSet) AnimatorInflater.loadAnimator(activity,
                    dir == 1 ? R.animator.out_animation_forward_y : R.animator.out_animation_forward_x);
            animOut.setTarget(out);
            animOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    out.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        animOut.start();
        animIn.start();
    }

    /**
     * Searches QuitData.menuItems in order, comparing each item's mode enum name, and returns null
     * when no item matches.
     */
    private Goal findMainItem(String mode) {
        for (Goal mainItem : (List<Goal>) QuitData.menuItems) {
            if (mainItem.mode.name().equals(mode)) {
                return mainItem;
            }
        }
        return null;
    }

    /**
     * The saved order is a list of mode names joined by "::". For "A::B", A and B are looked up in
     * that order and any name with no match is dropped. When nothing has been saved, the shared
     * QuitData.menuItems list itself is returned.
     */
    private List loadMainItems() {
        List list = null;
        String data = App.preferences.getString("order_main_items", "");
        if (data != null && !data.isEmpty()) {
            list = new ArrayList();
            String[] modes = data.split("::");
            for (String mode : modes) {
                Goal mainItem = findMainItem(mode);
                if (mainItem != null) {
                    list.add(mainItem);
                }
            }
        } else {
            list = QuitData.menuItems;
        }
        return list;
    }

    /**
     * The offset listener is registered before the app bar is emptied and refilled with
     * toolbar_main.
     */
    private void setupViews() {
        activity.appBar.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.collapsing_toolbar_height);
        offsetListener = this::onAppBarOffset;
        activity.appBar.addOnOffsetChangedListener(offsetListener);
        activity.appBar.removeAllViews();
        View top = activity.getLayoutInflater().inflate(R.layout.toolbar_main, activity.appBar);
        toolbar = (Toolbar) top.findViewById(R.id.toolbar);
        TextView title = (TextView) top.findViewById(R.id.tv_title);
        lastSmokeDateView = (TextView) top.findViewById(R.id.tv_last_smoke_date);
        parallaxFrame = (FrameLayout) top.findViewById(R.id.frame_parallax);
        cellCountersLayout = (LinearLayout) top.findViewById(R.id.ll_cell_counters);
        fullCountersCard = (CardView) top.findViewById(R.id.card_full_counters);
        fullCountersFrame = (FrameLayout) top.findViewById(R.id.frame_full_counters);
        fullCountersPager = (ViewPager) top.findViewById(R.id.pager_full_counters);
        achievIcon = (ImageView) top.findViewById(R.id.iv_achiev);
        CircleIndicator indicator = (CircleIndicator) top.findViewById(R.id.indicator);
        btnSnapshotCells = (ImageView) top.findViewById(R.id.btn_snapshot_cells_counters);
        btnReset = (ImageView) top.findViewById(R.id.btn_reset);
        btnOtherApps = (ImageView) top.findViewById(R.id.btn_other_apps);
        btnSnapshotCells.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnOtherApps.setOnClickListener(this);
        top.findViewById(R.id.btn_snapshot_full_counters).setOnClickListener(this);
        top.findViewById(R.id.btn_close_full_counters).setOnClickListener(this);
        updateResetButton();
        fullCountersFrame.setVisibility(View.GONE);
        // The bar is collapsed without animation, and an expansion is posted 10 ms later so it
        // opens with an animation.
        activity.appBar.setExpanded(false, false);
        appBarHandler.postDelayed(() -> expandAppBar(), 10);
        activity.setSupportActionBar(toolbar);
        toggle = new ActionBarDrawerToggle(this.activity, activity.drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        activity.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        title.setText(activity.getString(R.string.app_name));
        updateLastSmokeDate();
        // All eight containers get the click listener, but only indexes 0 to 6 get a counter_cell
        // with title, texts and target icon.
        for (int i = 0; i < counterContainerIds.length; i++) {
            counterContainers[i] = (CardView) top.findViewById(counterContainerIds[i]);
            counterContainers[i].setOnClickListener(this);
            if (i < 7) {
                View counterLayout = activity.getLayoutInflater().inflate(R.layout.counter_cell, counterContainers[i]);
                counterTitles[i] = (TextView) counterLayout.findViewById(R.id.tv_title);
                counterTopTexts[i] = (TextView) counterLayout.findViewById(R.id.tv_top);
                counterBottomTexts[i] = (TextView) counterLayout.findViewById(R.id.tv_bottom);
                counterTargets[i] = (ImageView) counterLayout.findViewById(R.id.iv_target);
                counterTitles[i].setText(getString(QuitData.benefitTitles[i]));
                // the cell index doubles as the target icon's view id, see onClick
                counterTargets[i].setId(i);
                counterTargets[i].setOnClickListener(this);
            }
        }
        pagerAdapter = new MainCountersFragment.CountersPagerAdapter(activity.getSupportFragmentManager());
        fullCountersPager.setAdapter(pagerAdapter);
        indicator.setViewPager(fullCountersPager);
    }

    /**
     * collapsingRange is the part of the bar's height above the toolbar. For example, with a
     * height of 600 px, a toolbar of 168 px and an offset of -216 px, percent is 0.5 and the
     * parallax frame's alpha is 0.5. The activity is told only at fully expanded (0) or fully
     * collapsed (1).
     */
    private void onAppBarOffset(AppBarLayout appBarLayout, int verticalOffset) {
        int collapsingRange = appBarLayout.getHeight() - AppUtils.getToolbarHeight();
        float percent = (float) Math.abs(verticalOffset) / collapsingRange;
        parallaxFrame.setAlpha(1f - percent);
        if (percent == 0 || percent == 1) {
            activity.onScrollPosition(percent);
        }
    }

    private void expandAppBar() {
        activity.appBar.setExpanded(true, true);
    }

    /**
     * A null or zero-sized bitmap ends in showError(5). In every case the target icons and the
     * snapshot button are restored afterwards.
     */
    private void shareCellsSnapshot() {
        Bitmap bitmap = FileUtils.getBitmapFromView(cellCountersLayout);
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (w != 0 && h != 0) {
                activity.onGalleryBitmap(FileUtils.saveBitmap(activity, 1, bitmap));
            } else activity.showError(5);
        } else activity.showError(5);
        setTargetsVisible(true);
    }

    public static MainCountersFragment newInstance() {
        return new MainCountersFragment();
    }

    private void openAchievements() {
        if (achievIcon != null) {
            activity.openAchievement(achievIcon, "achievment", AppUtils.findPeriodIndex(activity.getLastSmokeDate()));
        }
    }

    /**
     * Type 0 asks the fragment for the current page to save its own image, and instantiateItem
     * returns the page fragment the adapter holds for that position. Any other type hides the
     * targets and captures 10 ms later, so the capture runs after the hidden icons have been laid
     * out.
     */
    private void takeSnapshot(int type) {
        if (type == 0) {
            Object frag = pagerAdapter.instantiateItem(fullCountersPager, fullCountersPager.getCurrentItem());
            if (frag instanceof FullCounterFragment) ((FullCounterFragment) frag).saveImage();
        } else if (cellCountersLayout != null) {
            setTargetsVisible(false);
            targetHandler.postDelayed(() -> shareCellsSnapshot(), 10);
        }
    }

    private void updateResetButton() {
        if (btnReset != null) {
            // The reset button is shown only when the checkaddsig preference is true.
            btnReset.setVisibility(App.preferences.getBoolean("checkaddsig", false) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When the visibility preference is on, the text becomes "from" followed by the date. The
     * view's visibility is then always made to follow the preference.
     */
    private void updateLastSmokeDate() {
        if (App.preferences.getBoolean("check_last_smoke_date_vis", true)) {
            String date = AppUtils.formatDateOrDefault(activity.getLastSmokeDate(), "yyyy-MM-dd HH:mm");
            if (!date.equals("0000-00-00 00:00:00")) {
                lastSmokeDateView.setVisibility(View.VISIBLE);
                lastSmokeDateView.setText(getString(R.string.from) + " " + date);
            }
        }
        if (lastSmokeDateView != null) {
            lastSmokeDateView.setVisibility(App.preferences.getBoolean("check_last_smoke_date_vis", true) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * scheduleAtFixedRate starts at once and repeats every 1000 ms. run executes on the timer's
     * own thread, so it posts updateCounters to the UI thread, where the views can be touched.
     */
    private void startRefreshTimer() {
        counterMode = App.preferences.getInt("counter_mode", 0);
        if (refreshTimer == null) {
            refreshTimer = new Timer("TIMER");
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                private void updateCounters() {
                    CounterSet counterSet = AppUtils.buildCounterSet(activity, activity.getLastSmokeDate(), activity.getCigarettesPerDay(), activity.getPackPrice(),
                            activity.getCurrency(), activity.getNicotine(), activity.getTar(), false, counterMode);
                    // Targets are recomputed when the achievement icon's tag has been cleared or
                    // counter 1 reads zero. The non-short-circuit | evaluates counterSet.getCounter(1) on
                    // every tick. Setting the tag to "1" below limits the work to one tick until
                    // resetAchievTag clears it again.
                    boolean repeat = achievIcon.getTag() == null | counterSet.getCounter(1).getAmount() == 0;
                    // The cells are updated only while the full-counter frame is hidden. Otherwise
                    // only the visible pager page gets the result.
                    if (fullCountersFrame.getVisibility() == View.GONE) {
                        for (int i = 0; i < 7; i++) {
                            SmokingStats stats = counterSet.getCounter(i);
                            counterTopTexts[i].setText(stats.getTitle());
                            counterBottomTexts[i].setText(stats.getUnit());
                            if (repeat) {
                                // show the closest achievement that is not reached yet
                                ArrayList targets = activity.getTargetsByCategory(i);
                                // This picks the target closest to being reached without having
                                // been reached. With percents of 100, 40 and 75, the 100 is
                                // skipped as already reached and the third target wins with 75.
                                // When no percent is between 0 and 100, the icon is hidden.
                                float[] percents = new float[targets.size()];
                                for (int j = 0; j < targets.size(); j++) {
                                    percents[j] = stats.calcPercent((Consumption) targets.get(j));
                                }
                                float max = 0;
                                Consumption target = null;
                                for (int j = 0; j < percents.length; j++) {
                                    if (percents[j] < 100 && percents[j] > max) {
                                        max = percents[j];
                                        target = (Consumption) targets.get(j);
                                    }
                                }
                                if (target != null && max > 0 && max < 100) {
                                    // The target's count is stored in the tag, and onClick parses
                                    // it back when opening the target.
                                    counterTargets[i].setTag(target.getCount());
                                    counterTargets[i].setImageBitmap(AppUtils.buildPercentIcon(activity, QuitData.benefitIcons[target.getKind()], max));
                                    counterTargets[i].setVisibility(View.VISIBLE);
                                } else counterTargets[i].setVisibility(View.GONE);
                            }
                        }
                    } else {
                        int pos = fullCountersPager.getCurrentItem();
                        ((FullCounterFragment) pagerAdapter.instantiateItem(fullCountersPager, pos))
                                .showResult(counterSet.getCounter(pos), repeat);
                    }
                    // After one rebuild, the tag is set to "1" so later ticks skip target work
                    // until the tag is cleared again or counter 1 reads zero.
                    if (repeat) {
                        achievIcon.setImageResource(AppUtils.getPeriodIconRes(activity.getLastSmokeDate()));
                        achievIcon.setTag("1");
                    }
                }

                @Override
                public void run() {
                    activity.runOnUiThread(this::updateCounters);
                }
            }, 0, 1000L);
        }
    }

    /**
     * The timer is cancelled and the field set to null, because a cancelled java.util.Timer cannot
     * accept new tasks. startRefreshTimer then builds a new one.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshTimer();
        appBarHandler.removeCallbacksAndMessages(null);
        targetHandler.removeCallbacksAndMessages(null);
        // Besides stopping the timer and clearing the Handlers' pending posts, onPause also closes
        // the activity's fab menu.
        activity.closeFabMenu();
    }

    /**
     * The offset listener and drawer toggle that setupViews adds to the activity's app bar and
     * drawer leave with this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.appBar.removeOnOffsetChangedListener(offsetListener);
        activity.drawerLayout.removeDrawerListener(toggle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer is started only when a smoke date has been set. The calls after it run on
        // every resume either way.
        if (AppUtils.isSmokeDateSet()) startRefreshTimer();
        achievIcon.setImageResource(AppUtils.getPeriodIconRes(activity.getLastSmokeDate()));
        activity.setTabBarEnabled(false);
        activity.hideTabBar();
        activity.hideFab();
        activity.loadSkinDelayed();
        updateLastSmokeDate();
        updateResetButton();
        refreshItemAdapter();
        activity.refreshTargetsAll();
    }

    @Override
    protected void updateViews() {
        // The text-scale offset for 10 becomes the top margin of each bottom text, so the spacing
        // follows the text size.
        int verticalSpacing = AppUtils.getTextScaleOffset(activity, 10);
        for (int i = 0; i < 7; i++) {
            counterTitles[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getCellCounterTitleSize(activity));
            counterTopTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getCellCounterTopSize(activity));
            counterBottomTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getCellCounterBottomSize(activity));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) counterBottomTexts[i].getLayoutParams();
            params.setMargins(0, verticalSpacing, 0, 0);
            counterBottomTexts[i].setLayoutParams(params);
        }
    }

    @Override
    public void applyTheme(boolean refresh) {
        super.applyTheme(refresh);
        // This relies on setupViews having run, since toolbar and all eight containers are
        // dereferenced. The item adapter is refreshed only when refresh is true.
        toolbar.setBackgroundColor(backgroundColor);
        fullCountersCard.setCardBackgroundColor(cardColor);
        for (int i = 0; i < counterContainerIds.length; i++) {
            counterContainers[i].setCardBackgroundColor(cardColor);
        }
        if (refresh) itemAdapter.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets this fragment as its DragStartListener. Its startDrag calls are passed
        // to the ItemTouchHelper, whose DragCallback wraps the same adapter.
        recyclerView.setAdapter(itemAdapter = new MainItemsAdapter(activity, loadMainItems(), this));
        DragCallback dragCallback = new DragCallback(itemAdapter);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        applyTheme(false);
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Clearing the tag makes the next timer tick recompute every target icon.
     */
    public void resetAchievTag() {
        achievIcon.setTag(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.counter_container_1:
                switchToCounter(0);
                break;
            case R.id.counter_container_2:
                switchToCounter(1);
                break;
            case R.id.counter_container_3:
                switchToCounter(2);
                break;
            case R.id.counter_container_4:
                switchToCounter(3);
                break;
            case R.id.counter_container_5:
                switchToCounter(4);
                break;
            case R.id.counter_container_6:
                switchToCounter(5);
                break;
            case R.id.counter_container_7:
                switchToCounter(6);
                break;
            case R.id.counter_container_8:
                openAchievements();
                break;
            case R.id.btn_reset:
                activity.showResetDialog(true);
                break;
            case R.id.btn_other_apps:
                startActivity(new Intent(getContext(), OtherAppsActivity.class));
                break;
            case R.id.btn_snapshot_cells_counters:
                takeSnapshot(1);
                break;
            case R.id.btn_snapshot_full_counters:
                takeSnapshot(0);
                break;
            case R.id.btn_close_full_counters:
                animateCounterSwitch(cellCountersLayout, fullCountersFrame, 1);
                break;
            default: {
                // target icons of the cells carry ids 0..6
                if (v.getId() >= 0 && v.getId() <= 6) {
                    String data = v.getTag().toString();
                    if (!data.isEmpty() && Integer.parseInt(data) != -1) {
                        activity.openAchievement(v, "target", Integer.parseInt(data));
                    }
                }
            }
            break;
        }
    }

    /**
     * Serves seven pages, each a FullCounterFragment for the counter at the same index, matching
     * the indexes 0 to 6 used for the cells.
     */
    private class CountersPagerAdapter extends FragmentStatePagerAdapter {

        CountersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return FullCounterFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 7;
        }
    }

    /**
     * Does nothing until onViewCreated has created the adapter.
     */
    public void refreshItemAdapter() {
        if (itemAdapter != null) itemAdapter.markCommunityChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }
}
