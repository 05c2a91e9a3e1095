/*
 * Turns a mostly vertical fling anywhere over this layout into one onLayoutClose call on the
 * registered listener. Every touch event goes to a GestureDetector first and is then dispatched to
 * the children as usual, so child views keep working while flings are watched.
 */
package drarono.nekuru.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports a vertical fling anywhere over it as a request to close.
 */
public class SwipeableLayout extends FrameLayout {
    public interface OnLayoutCloseListener {
        void onLayoutClose();
    }

    private OnLayoutCloseListener listener;
    private final GestureDetector detector;

    public SwipeableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Only a fling whose vertical speed is greater than its horizontal speed counts.
                // For example, vx=200 and vy=-900 closes the layout. With no listener set, the
                // fling is still consumed and nothing happens.
                if (Math.abs(vy) > Math.abs(vx) && listener != null) listener.onLayoutClose();
                return true;
            }
        });
    }

    public void setOnLayoutCloseListener(OnLayoutCloseListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        // Returning true tells the parent the event was handled, so the parent keeps sending the
        // rest of the gesture here even if no child took it.
        return true;
    }
}
