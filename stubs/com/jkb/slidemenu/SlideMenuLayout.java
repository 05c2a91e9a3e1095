// Stand-in for com.jkb.slidemenu.SlideMenuLayout: the first child is the content, the second the right panel that slides in.
package com.jkb.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlideMenuLayout extends FrameLayout {

    private final List<OnSlideChangedListener> listeners = new ArrayList<>();
    private boolean rightOpen, animating;

    public SlideMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getSlideRightView() {
        return getChildAt(1);
    }

    public boolean isOpen() {
        return rightOpen;
    }

    public void close() {
        if (rightOpen) toggleRightSlide();
    }

    public void toggleRightSlide() {
        View menu = getSlideRightView();
        rightOpen = !rightOpen;
        animating = true;
        menu.animate().translationX(rightOpen ? 0 : menu.getWidth()).setDuration(250).withEndAction(() -> {
            animating = false;
            // Always reports the left side closed, because this stub has no left panel, while the
            // real layout can have one on each side.
            for (OnSlideChangedListener l : listeners) l.onSlideChanged(this, false, rightOpen);
        }).start();
    }

    public void addOnSlideChangedListener(OnSlideChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = getSlideRightView();
        if (menu != null && !animating) menu.setTranslationX(rightOpen ? 0 : menu.getWidth());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View menu = getSlideRightView();
        if (rightOpen && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() < menu.getLeft()) {
            close();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface OnSlideChangedListener {
        void onSlideChanged(SlideMenuLayout layout, boolean isLeftSlideOpen, boolean isRightSlideOpen);
    }
}
