/*
 * Sets up and drives MainActivity instances for tests. settings writes preferences the way
 * SettingsActivity saves them. main() runs LaunchActivity, builds the MainActivity it starts and
 * keeps that controller in started. restore and leaveAndReturn act on the last controller, so they
 * need main() first; with an empty list they throw. stop() pauses every controller and clears the
 * list, ready for the next test.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Calendar;

import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.LaunchActivity;
import drarono.nekuru.ui.activity.MainActivity;

/** Starts the app from its launcher as a user with saved settings would: LaunchActivity -> MainActivity. */
public final class Launch {
    /**
     * Static, so it outlives one test in the same JVM until stop() clears it; its last entry is
     * the one restore and leaveAndReturn use.
     */
    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();
    private Launch() {
    }

    /** Stores settings as SettingsActivity saves them: quit date daysAgo days back, currency 0, tar 10, nicotine 0.8. */
    public static void settings(int daysAgo, int perDay, float packPrice) {
        Calendar quit = Calendar.getInstance();
        // Uses the same keys and zero-based month that FirstRunTest reads back after a real save.
        quit.add(Calendar.DATE, -daysAgo);
        App.prefsEditor.putInt("year", quit.get(Calendar.YEAR)).putInt("month", quit.get(Calendar.MONTH))
                .putInt("day", quit.get(Calendar.DAY_OF_MONTH)).putInt("hour", quit.get(Calendar.HOUR_OF_DAY))
                .putInt("minute", quit.get(Calendar.MINUTE)).putInt("kolsigsutki", perDay)
                .putFloat("cenapachki", packPrice).putInt("valuta", 0).putInt("smola", 10)
                .putFloat("nicotin", 0.8f).commit();
    }

    /** Runs the launcher and returns the MainActivity it opens, with its first screen shown. */
    public static MainActivity main() {
        // Snackbars queue behind one shown by an earlier test's activity, whose timeout never comes.
        try {
            Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            // Clears the static field, so the earlier manager and its queued snackbar are dropped.
            snackbars.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked so callers need no throws clause; the test fails if the class or
            // field is not found.
            throw new IllegalStateException(e);
        }
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // 100 ms of looper time lets LaunchActivity start MainActivity; if it has not, the intent
        // is null.
        idle(100);
        Intent intent = shadowOf(launch).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        idle(1000);
        return controller.get();
    }

    /**
     * Destroys the MainActivity main() started last and starts a new one from its saved state, as
     * Android does when it brings back an activity it destroyed in the background, and returns it.
     */
    public static MainActivity restore() {
        ActivityController<MainActivity> old = started.remove(started.size() - 1);
        Bundle state = new Bundle();
        // Follows the real lifecycle order: state is saved after pause and before stop. The old
        // controller was already removed, so stop() never pauses a destroyed activity.
        old.pause().saveInstanceState(state).stop().destroy();
        // Reuses the old intent, and setup(state) hands the bundle to the new activity's creation
        // and restore callbacks.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, old.getIntent()).setup(state);
        started.add(controller);
        idle(1000);
        return controller.get();
    }

    /** Stops the MainActivity main() started last for millis of real time (the user is in another app), then brings it back. */
    public static void leaveAndReturn(long millis) throws InterruptedException {
        ActivityController<MainActivity> controller = started.get(started.size() - 1);
        controller.pause().stop();
        // Only wall-clock time passes here; the looper's clock is not advanced by the sleep.
        Thread.sleep(millis);
        controller.restart().resume();
        idle(500);
    }

    /** Pauses the MainActivities main() started, so their counter timers post nothing into the next test. */
    public static void stop() {
        for (ActivityController<MainActivity> controller : started) {
            try {
                // Pausing an activity that is already paused throws; ignoring that lets the
                // remaining controllers still be paused.
                controller.pause();
            } catch (RuntimeException alreadyPaused) {
            }
        }
        started.clear();
    }

    public static void idle(long millis) {
        // Advances the main looper's clock and runs every task due within it, without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
