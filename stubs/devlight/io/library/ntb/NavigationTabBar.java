// Stand-in for devlight.io.library.ntb.NavigationTabBar (tab bar with badges), with the app's own setTranslateYListener/setWithNestedFlow.
package devlight.io.library.ntb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.ArrayList;
import java.util.List;

import listener.TranslateListener;

public class NavigationTabBar extends LinearLayout implements CoordinatorLayout.AttachedBehavior {

    private final List<Model> models = new ArrayList<>();
    private int index = -1;
    private OnTabBarSelectedIndexListener listener;
    private TranslateListener translateListener;
    private boolean behaviorEnabled = true, withNestedFlow = true;

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setModels(List<Model> list) {
        models.clear();
        models.addAll(list);
        removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            FrameLayout tab = new FrameLayout(getContext());
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(model.icon);
            int pad = dp(10);
            icon.setPadding(pad, pad, pad, pad);
            tab.addView(icon, new FrameLayout.LayoutParams(-1, -1));
            model.badge = new TextView(getContext());
            model.badge.setTextColor(Color.WHITE);
            model.badge.setTextSize(10);
            model.badge.setPadding(dp(4), 0, dp(4), 0);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END);
            lp.setMargins(0, dp(2), dp(6), 0);
            tab.addView(model.badge, lp);
            model.update();
            final int position = i;
            tab.setOnClickListener(v -> setModelIndex(position));
            addView(tab, new LayoutParams(0, -1, 1));
        }
        refreshSelection();
    }

    public List<Model> getModels() {
        return models;
    }

    public int getModelIndex() {
        return index;
    }

    public void setModelIndex(int modelIndex) {
        if (modelIndex == index || modelIndex < 0 || modelIndex >= models.size()) {
            return;
        }
        Model model = models.get(modelIndex);
        if (listener != null) {
            listener.onStartTabSelected(model, modelIndex);
        }
        index = modelIndex;
        refreshSelection();
        // Runs right after onStartTabSelected, while the real bar calls it only once the tab
        // change animation ends.
        if (listener != null) {
            listener.onEndTabSelected(model, modelIndex);
        }
    }

    private void refreshSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            // Shows the selection only through alpha, with unselected tabs at half, while the real
            // bar draws and animates the selected icon.
            getChildAt(i).setAlpha(i == index ? 1f : 0.5f);
        }
    }

    public void setOnTabBarSelectedIndexListener(OnTabBarSelectedIndexListener listener) {
        this.listener = listener;
    }

    public void setTranslateYListener(TranslateListener translateListener) {
        this.translateListener = translateListener;
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    /** Turning the behaviour off leaves the bar where it is; turning it back on brings the bar into view. */
    public void setBehaviorEnabled(boolean enabled) {
        if (enabled && !behaviorEnabled) show();
        behaviorEnabled = enabled;
    }

    public void setWithNestedFlow(boolean nestedFlow) {
        withNestedFlow = nestedFlow;
    }

    public void show() {
        slideTo(0);
    }

    public void hide() {
        slideTo(getHeight() > 0 ? getHeight() : getLayoutParams().height);
    }

    private void slideTo(float y) {
        animate().translationY(y).setDuration(200).setUpdateListener(a -> {
            if (translateListener != null) translateListener.onTranslateY(getTranslationY());
        }).start();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @NonNull
    @Override
    public CoordinatorLayout.Behavior getBehavior() {
        return new CoordinatorLayout.Behavior<NavigationTabBar>() {
            @Override
            public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull NavigationTabBar bar, @NonNull View directTarget, @NonNull View target, int axes, int type) {
                return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
            }

            @Override
            public void onNestedPreScroll(@NonNull CoordinatorLayout parent, @NonNull NavigationTabBar bar, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
                if (behaviorEnabled && withNestedFlow && dy != 0) {
                    if (dy > 0) hide(); else show();
                }
            }
        };
    }

    public interface OnTabBarSelectedIndexListener {
        void onStartTabSelected(Model model, int index);

        void onEndTabSelected(Model model, int index);
    }

    public static class Model {
        private final Drawable icon;
        private int color;
        private String badgeTitle = "";
        private boolean badgeShowed;
        private TextView badge;

        Model(Builder builder) {
            icon = builder.icon;
            color = builder.color;
        }

        public String getBadgeTitle() {
            return badgeTitle;
        }

        public void setBadgeTitle(String title) {
            badgeTitle = title;
            update();
        }

        public void updateBadgeTitle(String title) {
            // Changes the text at once with no animation, unlike the real bar's updateBadgeTitle.
            setBadgeTitle(title);
        }

        public boolean isBadgeShowed() {
            return badgeShowed;
        }

        public void showBadge() {
            badgeShowed = true;
            update();
        }

        public void hideBadge() {
            badgeShowed = false;
            update();
        }

        public void setColor(int color) {
            this.color = color;
            update();
        }

        void update() {
            if (badge == null) return;
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(100);
            bg.setColor(color);
            bg.setStroke(2, Color.WHITE);
            badge.setBackground(bg);
            badge.setText(badgeTitle);
            badge.setVisibility(badgeShowed ? View.VISIBLE : View.GONE);
        }

        public static class Builder {
            private final Drawable icon;
            private final int color;

            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }
}
