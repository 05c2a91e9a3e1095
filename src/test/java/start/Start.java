/*
 * Runs as a single Robolectric test on a fixed 360×640 dp xhdpi screen in native graphics mode, so
 * views really draw into bitmaps. Each loop pass advances the main looper two seconds and draws
 * the activity's decor view into a PNG named step-ActivityName.png. It then builds whatever
 * activity the current one started, and stops when none was started.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import drarono.nekuru.ui.activity.LaunchActivity;

/**
 * The start: Robolectric is the host. Starts the launcher activity as Android would, follows the
 * activities each one starts, and saves a screenshot of every shown screen under target/screens/.
 * Run with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        // The result is ignored; a directory that already exists is used as it is.
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The step counts screens from 1. The loop has no bound other than reaching an activity
        // that starts nothing.
        for (int step = 1; activity != null; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            View root = activity.getWindow().getDecorView();
            // A window that was never laid out has zero size and gets no screenshot, but its next
            // intent is still followed.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File file = new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Shown: " + activity.getClass().getSimpleName() + " -> " + file);
            }
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Intents without a component end the walk. The named class is loaded by name, and
            // asSubclass throws if it is not an Activity.
            activity = intent == null || intent.getComponent() == null ? null
                    : (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        }
    }
}
