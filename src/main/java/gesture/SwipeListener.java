/*
 * Gesture listener that reports a single tap as code 0 and a long press as code 1 to its callback,
 * leaving every other gesture to the default behaviour.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports a tap as 0 and a long press as 1 (the +/- buttons: step once, or repeat fast until UP).
 */
public class SwipeListener extends GestureDetector.SimpleOnGestureListener {
    public interface Callback {
        void onGesture(int type);
    }

    private final Callback callback;

    public SwipeListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The detector only goes on to report a tap or long press if onDown returns true, so this
        // must not return false.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        callback.onGesture(0);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        callback.onGesture(1);
    }
}
