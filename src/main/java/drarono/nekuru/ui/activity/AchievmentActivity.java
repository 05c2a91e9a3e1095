/*
 * Shows one achievement or one savings target on its own screen, chosen by the "action" and "id"
 * intent extras. onCreate works out a progress percent and an icon resource into the fields. It
 * then hands the title and description to showIncomplete or showCompleted, which switch between
 * the two layouts and start the shared-element entry. The enter transition is postponed until the
 * icon view's first pre-draw. setAchievImage reads the progress and imageRes fields and runs at
 * that point, and again when the shared transition ends. Swiping the layout, the close button and
 * Back all finish through finishAfterTransition with RESULT_OK.
 */
package drarono.nekuru.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.view.SwipeableLayout;

import app.model.Achievement;
import app.model.Consumption;

import app.util.AppUtils;
import app.util.QuitData;

import database.AchievementDb;

import base.BaseActivity;

public class AchievmentActivity extends BaseActivity implements SwipeableLayout.OnLayoutCloseListener, View.OnClickListener {
    private TextView achievText;
    private TextView completedText;
    private TextView descriptionText;

    /**
     * Percent toward the goal; 100 or more counts as done. It stays 0 on the placeholder path,
     * which never assigns it.
     */
    private float progress;
    /**
     * Icon drawable shown by setAchievImage; it holds -1 only until onCreate picks an icon.
     */
    private int imageRes = -1;

    private LinearLayout achievLayout;
    private LinearLayout completedLayout;
    private LinearLayout descriptionLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_achievment);

        String action = getIntent().getStringExtra("action");
        int id = getIntent().getIntExtra("id", -1);

        String achievement = null;
        String description = null;

        // Lighter shade of the stored background colour, with the constant used when nothing is
        // saved. It colours the completed title and both system bars.
        int toolbarColor = AppUtils.getLightColor(App.preferences.getInt("color_averrage_bg", -16445406));

        achievLayout = findViewById(R.id.ll_achiev);
        completedLayout = findViewById(R.id.ll_achiev_completed);
        descriptionLayout = findViewById(R.id.ll_description);
        ImageView imageAchiev = findViewById(R.id.iv_achiev);
        ImageView imageCompleted = findViewById(R.id.iv_achiev_completed);
        achievText = findViewById(R.id.tv_achiev);
        completedText = findViewById(R.id.tv_achiev_completed);
        descriptionText = findViewById(R.id.tv_description);
        completedText.setTextColor(toolbarColor);

        SwipeableLayout swipeableLayout = findViewById(R.id.swipableLayout);
        swipeableLayout.setOnLayoutCloseListener(this);

        findViewById(R.id.close).setOnClickListener(this);

        if (action.equals("achievment")) {
                if (id != -1) {
                    // id is used as an index into QuitData.achievements, so it must fall inside
                    // that list.
                    Achievement ach = QuitData.achievements.get(id);
                    progress = AppUtils.getProgressPercent(AppUtils.loadLastSmokeDate(), ach);
                    imageRes = ach.iconRes;

                    achievement = AppUtils.formatPeriod(getApplicationContext(), ach);
                    description = getString(ach.descriptionResId);

                    // Below 100 shows the progress layout with a percent-marked icon. A value of
                    // 100 or 130, for example, shows the completed layout instead.
                    if (progress < 100) {
                        showIncomplete(achievement, description, imageAchiev);
                    } else {
                        showCompleted(achievement, description, imageCompleted);
                    }
                } else {
                    // An id of -1 shows the logo with a not-yet-opened message. The empty title
                    // makes showIncomplete hide the title view.
                    imageRes = R.drawable.logo;
                    description = getString(R.string.not_opened_achievment);
                    achievement = "";
                    showIncomplete(achievement, description, imageAchiev);
                }
        } else if (action.equals("target")) {
            if (id != -1) {
                AchievementDb db = new AchievementDb(getApplicationContext());
                Consumption p = db.getTarget(id);
                // The store is closed right after this single read; p is used afterwards without
                // it.
                db.close();
                if (p != null) {
                    // Builds the full counter set from the saved habit settings, each with a
                    // default when unset. It then takes the counter matching the target's kind and
                    // measures the target against it.
                    progress = AppUtils.buildCounterSet(getApplicationContext(), AppUtils.loadLastSmokeDate(),
                            App.preferences.getInt("kolsigsutki", 0),
                            App.preferences.getFloat("cenapachki", 0),
                            App.preferences.getInt("valuta", 0),
                            App.preferences.getFloat("nicotin", 0.5f),
                            App.preferences.getInt("smola", 5), false, 0).getCounter(p.getKind()).calcPercent(p);
                    // kind doubles as an index into benefitIcons and into the counter set, so both
                    // must cover it.
                    imageRes = QuitData.benefitIcons[p.getKind()];

                    achievement = p.format(getApplicationContext(), true);
                    description = p.getNote();
                    if (progress < 100) {
                        showIncomplete(achievement, description, imageAchiev);
                    } else {
                        showCompleted(achievement, description, imageCompleted);
                    }
                } else {
                    // A target id with no stored row ends the screen with a short toast, as does a
                    // missing id below.
                    showLoadError();
                }
            } else {
                showLoadError();
            }
        }

        Window window = getWindow();
        window.setStatusBarColor(toolbarColor);
        window.setNavigationBarColor(toolbarColor);
    }

    /**
     * Returns false when the window has no shared-element enter transition. startSharedEnter sets
     * the image and starts the postponed transition either way.
     */
    private boolean setupSharedTransition(final ImageView imageView) {
        final Transition transition = getWindow().getSharedElementEnterTransition();
        if (transition != null) {
            // The listener re-applies the icon once the shared image has finished moving. It
            // removes itself on end or cancel, so a later transition of the same window does not
            // run it again.
            transition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }
                @Override
                public void onTransitionEnd(Transition transition) {
                    setAchievImage(imageView);
                    transition.removeListener(this);
                }
                @Override
                public void onTransitionCancel(Transition transition) {
                    transition.removeListener(this);
                }
                @Override
                public void onTransitionPause(Transition transition) {
                }
                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
            return true;
        }
        return false;
    }

    private void showLoadError() {
        Toast.makeText(this, getString(R.string.error2), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void prepareImage(ImageView imageView) {
        setAchievImage(imageView);
        startAfterPreDraw(imageView);
    }

    private void startSharedEnter(ImageView imageView) {
        // Postponing first keeps the window from animating before the views have their text and
        // icon.
        postponeEnterTransition();
        // Shared-element transitions pair views by name, so this must equal the name given to the
        // icon on the launching screen.
        ViewCompat.setTransitionName(imageView, "detail:header:image");
        setupSharedTransition(imageView);
        // The icon is also set right away, so the view has content on the first frame before any
        // transition ends.
        prepareImage(imageView);
    }

    private void startAfterPreDraw(final View rootView) {
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes the postponed transition start only once, on the
                // first pre-draw; returning true lets that frame draw.
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                startPostponedEnterTransition();
                return true;
            }
        });
    }

    private void showIncomplete(String achievement, String description, ImageView v) {
        achievLayout.setVisibility(View.VISIBLE);
        completedLayout.setVisibility(View.GONE);

        // An empty title hides the title view rather than showing a blank line.
        if (!achievement.isEmpty()) {
            achievText.setVisibility(View.VISIBLE);
            achievText.setText(achievement);
        } else {
            achievText.setVisibility(View.GONE);
        }
        // An empty description hides the whole description block, not only its text.
        if (!description.isEmpty()) {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }
        startSharedEnter(v);
    }

    private void showCompleted(String achievement, String description, ImageView v) {
        completedLayout.setVisibility(View.VISIBLE);
        achievLayout.setVisibility(View.GONE);
        // Unlike showIncomplete, the completed title is set even when it is empty.
        completedText.setText(achievement);

        if (!description.isEmpty()) {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }
        startSharedEnter(v);
    }

    @Override
    public void onLayoutClose() {
        onBackPressed();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Runs when this screen comes back into view from an activity it started with a
        // transition; the reenter transition is postponed here.
        postponeEnterTransition();
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set whichever way the screen closes. finishAfterTransition plays the
        // shared-element return animation before finishing where the platform supports it.
        setResult(Activity.RESULT_OK);
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            onBackPressed();
        }
    }

    void setAchievImage(ImageView achievImage) {
        // With progress 40 and an achievement icon, this draws a bitmap carrying 40 percent.
        // Progress 100, or the logo placeholder, uses the plain resource instead.
        if (progress < 100 && imageRes != R.drawable.logo) {
            achievImage.setImageBitmap(AppUtils.buildPercentIcon(getApplicationContext(), imageRes, progress));
        } else {
            achievImage.setImageResource(imageRes);
        }
    }
}
