/*
 * Base class that holds the target values and does the stepping plumbing, while subclasses supply
 * the step rule and the stored form. increment and decrement step once. The Fast variants step
 * immediately and then repost themselves on the main looper every 100 ms, so stopRepeat or release
 * must be called when the press ends or stepping never stops.
 */
package model;

import android.os.Handler;
import android.os.Looper;

/**
 * The three values of the target dialog. The +/- buttons step them; a long press repeats the step
 * every 100 ms until stopRepeat. Each step is reported to the callback.
 */
public abstract class TargetModel {

    public interface TargetCallback {
        void onValuesChanged(int[] values);
    }

    /**
     * This is the caller's own array, not a copy. Steps here change it for whoever passed it in,
     * and the callback receives this same array.
     */
    protected int[] values;
    private TargetCallback callback;
    private Handler handler = new Handler(Looper.getMainLooper());


    public TargetModel(TargetCallback callback, int[] values) {
        this.callback = callback;
        this.values = values;
    }


    /**
     * The value as stored with the target.
     */
    public abstract String getValue();


    /**
     * Moves the values one step up (1) or down (-1).
     */
    protected abstract void step(int direction);


    public int[] getValues() {
        return values;
    }


    /**
     * Writes the value directly, skipping step and the callback, so no clamping or carrying is
     * applied and no change is reported.
     */
    public void setFirst(int value) {
        values[0] = value;
    }


    public void setSecond(int value) {
        values[1] = value;
    }


    public void setThird(int value) {
        values[2] = value;
    }


    public void increment() {
        change(1);
    }


    public void decrement() {
        change(-1);
    }


    public void incrementFast() {
        repeat(1);
    }


    public void decrementFast() {
        repeat(-1);
    }


    public void stopRepeat() {
        // Removes every pending repeat on this model's handler, which holds only repeat posts.
        handler.removeCallbacksAndMessages(null);
    }


    public void release() {
        stopRepeat();
        // Clearing the callback after stopping means any later change still steps values but
        // notifies no one.
        callback = null;
    }


    private void change(int direction) {
        step(direction);
        if (callback != null) callback.onValuesChanged(values);
    }


    private void repeat(int direction) {
        change(direction);
        // Each run reposts itself on the main looper. For example, a press held for 1 s gives
        // about 11 steps: one immediately, then one every 100 ms.
        handler.postDelayed(() -> repeat(direction), 100);
    }

}
