/*
 * Full-screen premium page whose crown image enters as a shared element from the screen that
 * opened it. onCreate postpones the enter transition and names the crown view for pairing. When
 * the window has a shared-element enter transition, it sets the crown and starts the postponed
 * transition at the crown's first pre-draw. The transition listener sets the crown again once the
 * movement ends. Swiping the layout or Back closes with RESULT_OK through finishAfterTransition.
 */
package drarono.nekuru.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.view.SwipeableLayout;

import app.util.AppUtils;

import base.BaseActivity;

public class PremiumActivity extends BaseActivity implements SwipeableLayout.OnLayoutCloseListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar along with the title, so the page covers the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_premium);

        SwipeableLayout swipeableLayout = findViewById(R.id.swipableLayout);
        ImageView crownImage = findViewById(R.id.iv_crown);
        int toolbarColor = AppUtils.getLightColor(App.preferences.getInt("color_averrage_bg",
                -16445406));

        swipeableLayout.setOnLayoutCloseListener(this);

        postponeEnterTransition();
        // Shared elements pair by transition name, so this must match the name set on the crown's
        // counterpart on the launching screen.
        ViewCompat.setTransitionName(crownImage, "detail:header:image");
        // startSharedEnter runs only when setupSharedTransition returned true, which happens only
        // when the window has a shared-element enter transition.
        if (setupSharedTransition(crownImage)) {
            startSharedEnter(crownImage);
        }

        Window window = getWindow();
        window.setStatusBarColor(toolbarColor);
        window.setNavigationBarColor(toolbarColor);
    }

    private boolean setupSharedTransition(final ImageView imageView) {
        final Transition transition = getWindow().getSharedElementEnterTransition();
        if (transition != null) {
            // The listener removes itself on end or cancel, so it runs at most once per
            // transition.
            transition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }
                @Override
                public void onTransitionEnd(Transition transition) {
                    setCrownImage(imageView);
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

    private void startSharedEnter(ImageView imageView) {
        setCrownImage(imageView);
        startAfterPreDraw(imageView);
    }

    private void startAfterPreDraw(final View rootView) {
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes the postponed transition start only once; returning
                // true lets the frame draw.
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                startPostponedEnterTransition();
                return true;
            }
        });
    }

    @Override
    public void onLayoutClose() {
        onBackPressed();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);

        // Postpones the reenter transition when this screen comes back from an activity it
        // started.
        postponeEnterTransition();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        // Plays the shared-element return animation, where the platform supports it, before
        // finishing.
        ActivityCompat.finishAfterTransition(this);
    }

    void setCrownImage(ImageView crownImage) {
        crownImage.setImageResource(R.drawable.ic_crown);
    }
}
