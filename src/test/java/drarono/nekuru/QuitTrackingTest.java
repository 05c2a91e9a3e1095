/*
 * Drives the quit tracker through its launch screen, main screen, settings, health, statistics and
 * snapshot screens, checking the numbers each one shows. Every test first stores its quit settings
 * with Launch.settings, starts the app, and then works only through taps, menu items and activity
 * results. The figures asserted here fit a quit ten days back at 20 cigarettes and 150 a day: 200
 * cigarettes and 1,500 saved. Counters update from a timer that runs outside the looper, so tests
 * wait in real time with tick before they read them.
 */
package drarono.nekuru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.adapter2.MainItemsAdapter;
import app.model.Item;
import app.ui.HealthFragment;
import app.ui.ResultFragment;
import app.util.FileUtils;
import app.util.QuitData;
import drag.DragCallback;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.AchievmentActivity;
import drarono.nekuru.ui.activity.LaunchActivity;
import drarono.nekuru.ui.activity.MainActivity;
import drarono.nekuru.ui.activity.SettingsActivity;
import testutil.Launch;

@RunWith(RobolectricTestRunner.class)
public class QuitTrackingTest {

    @After
    public void stop() {
        Launch.stop();
    }

    /**
     * Reads the text of the view with this id under root; it throws ClassCastException if that
     * view is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the counters' timer thread, then runs what it posted. */
    private static void tick() throws InterruptedException {
        // The sleep is longer than one second, so the bottom clock text differs between two tick
        // calls; Launch.idle then runs whatever the timer posted to the main looper.
        Thread.sleep(1200);
        Launch.idle(500);
    }

    /** The shown list, laid out tall enough to hold every row. */
    private static RecyclerView list(MainActivity main) {
        // Looks up rcv inside frame_content, so it finds the list of whichever fragment is
        // currently shown rather than another list with the same id.
        RecyclerView rcv = main.findViewById(R.id.frame_content).findViewById(R.id.rcv);
        // Without an exact measure and layout the RecyclerView has no children. A 4000 px height
        // lets every row be bound, so getChildAt(i) matches adapter position i while nothing is
        // scrolled.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 720, 4000);
        return rcv;
    }

    /** Taps the main screen's tile with this title. */
    private static void openTile(MainActivity main, int title) {
        // Compares each tile's title with the resolved string and clicks the card of every match;
        // the loop does not stop at the first match.
        RecyclerView tiles = list(main);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (text(tiles.getChildAt(i), R.id.tv_title).equals(main.getString(title))) tiles.getChildAt(i).findViewById(R.id.card).performClick();
        }
        // Lets the fragment switch that the click started finish before the caller inspects
        // frame_content.
        Launch.idle(1000);
    }

    @Test
    public void laterSettingsShowSavedValuesAndRefreshTheCounters() throws Exception {
        Launch.settings(10, 20, 150);
        // The launch screen starts MainActivity itself, so its next started intent is used to
        // build MainActivity the same way the app would.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Launch.idle(100);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(launch).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        Launch.idle(1000);

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_menu_item_setting, 0);
        Launch.idle(300);
        // The settings screen must be started for a result with request code 2; the main screen
        // refreshes only when that result comes back.
        ShadowActivity.IntentForResult toSettings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, toSettings.requestCode);
        // Pausing main before settings opens mirrors the real lifecycle, so the later resume runs
        // the same refresh path a user would trigger.
        controller.pause();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings.intent).setup().get();
        // Settings fields show the stored values as text, with the price formatted as a decimal,
        // so "150.0" is expected rather than "150".
        assertEquals("20", text(settings.getWindow().getDecorView(), R.id.settings_cigarettes));
        assertEquals("150.0", text(settings.getWindow().getDecorView(), R.id.settings_price));
        assertEquals("10", text(settings.getWindow().getDecorView(), R.id.settings_tar));
        assertEquals("0.8", text(settings.getWindow().getDecorView(), R.id.settings_nicotine));
        ((EditText) settings.findViewById(R.id.settings_cigarettes)).setText("30");
        settings.findViewById(R.id.settings_reset_button).performClick();
        settings.findViewById(R.id.settings_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // The result reaches main before resume, so the refreshed counter already uses the new
        // daily count: 10 days × 30 = 300.
        shadowOf(main).receiveResult(toSettings.intent, Activity.RESULT_OK, null);
        controller.resume();
        tick();
        assertEquals("300", text(main.findViewById(R.id.counter_container_1), R.id.tv_top));
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.btn_reset).getVisibility());
    }

    @Test
    public void countersTickOpenTheirPageSaveASnapshotAndTilesReorder() throws Exception {
        Launch.settings(10, 20, 150);
        MainActivity main = Launch.main();
        tick();
        // After the first tick the ntb view must be moved down from its resting position.
        assertTrue(main.findViewById(R.id.ntb).getTranslationY() > 0);
        View time = main.findViewById(R.id.counter_container_2);
        // Counter 2 shows whole days since the quit, and counter 3 shows the money saved: 10 days
        // × 150 = 1,500. Only the first five characters are compared, so decimals or a currency
        // sign after the number do not matter.
        assertEquals("10 days", text(time, R.id.tv_top));
        assertEquals("1,500", text(main.findViewById(R.id.counter_container_3), R.id.tv_top).substring(0, 5));
        String clock = text(time, R.id.tv_bottom);
        // A second tick must change the clock text, which proves the timer keeps running after the
        // first update.
        tick();
        assertNotEquals(clock, text(time, R.id.tv_bottom));

        // Tapping counter 3 opens the full-counter pager; its page at index 2 must be the money
        // page, so each counter opens its own page.
        main.findViewById(R.id.counter_container_3).performClick();
        Launch.idle(2000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.frame_full_counters).getVisibility());
        ViewPager pager = main.findViewById(R.id.pager_full_counters);
        // instantiateItem returns the page fragment that the adapter already holds for index 2;
        // its view carries the same title and value as counter 3.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        assertEquals(main.getString(R.string.title_econom_money), text(page, R.id.tv_title));
        assertTrue(text(page, R.id.tv_top).startsWith("1,500"));

        main.findViewById(R.id.btn_snapshot_full_counters).performClick();
        // A short real-time sleep followed by idle gives the snapshot time to be written before
        // the save directory is listed. Exactly one file means a single PNG or other image per
        // click.
        Thread.sleep(500);
        Launch.idle(100);
        File[] saved = new File(FileUtils.getSaveDir()).listFiles();
        assertEquals(1, saved.length);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("drarono.nekuru.fileprovider", open.getData().getAuthority());

        RecyclerView tiles = list(main);
        // A DragCallback is built on the real adapter so a drag can be simulated. onMove swaps
        // positions 0 and 1, and clearView ends the drag. The new order must then be saved under
        // order_main_items, with the health tile first.
        DragCallback drag = new DragCallback((MainItemsAdapter) tiles.getAdapter());
        drag.onMove(tiles, tiles.findViewHolderForAdapterPosition(0), tiles.findViewHolderForAdapterPosition(1));
        drag.clearView(tiles, tiles.findViewHolderForAdapterPosition(1));
        assertTrue(App.preferences.getString("order_main_items", "").startsWith("FRAGMENT_HEALTH::FRAGMENT_WAY_QUIT::"));
        // Reopening the main fragment rebuilds the tile list from the saved order, so health is
        // now the first child.
        main.openFragment(QuitData.Screen.FRAGMENT_MAIN, false, new Item());
        Launch.idle(1000);
        assertEquals(main.getString(R.string.health), text(list(main).getChildAt(0), R.id.tv_title));
    }

    @Test
    public void healthShowsMilestoneProgressSwitchesToGridAndOpensADetail() throws Exception {
        Launch.settings(10, 20, 150);
        MainActivity main = Launch.main();
        openTile(main, R.string.health);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof HealthFragment);
        RecyclerView rows = list(main);
        // The health screen lists 35 milestones. After ten days rows 0 to 14 have white titles as
        // reached, and row 15 does not.
        assertEquals(35, rows.getAdapter().getItemCount());
        assertEquals(Color.WHITE, ((TextView) rows.getChildAt(14).findViewById(R.id.tv_title)).getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((TextView) rows.getChildAt(15).findViewById(R.id.tv_title)).getCurrentTextColor());

        // mode_square swaps the list to a GridLayoutManager; the same RecyclerView stays in place.
        shadowOf(main).clickMenuItem(R.id.mode_square);
        assertTrue(list(main).getLayoutManager() instanceof GridLayoutManager);

        // The holder is looked up by adapter position rather than by child index, because the grid
        // layout changed which child sits where. Position 15 is the first milestone not yet
        // reached.
        rows.findViewHolderForAdapterPosition(15).itemView.findViewById(R.id.card).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("achievment", intent.getStringExtra("action"));
        assertEquals(15, intent.getIntExtra("id", -1));
        AchievmentActivity detail = Robolectric.buildActivity(AchievmentActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_achiev).getVisibility());
        // Row 15 opens the detail screen as "achievment" with id 15, which shows the "2 weeks"
        // milestone with its description and image.
        assertEquals("2 weeks", text(detail.getWindow().getDecorView(), R.id.tv_achiev));
        assertEquals(detail.getString(R.string.achievment_2_week), text(detail.getWindow().getDecorView(), R.id.tv_description));
        assertNotNull(((ImageView) detail.findViewById(R.id.iv_achiev)).getDrawable());
    }

    @Test
    public void statisticsShowACardPerCounterShareOneAndReroll() throws Exception {
        Launch.settings(10, 20, 150);
        MainActivity main = Launch.main();
        openTile(main, R.string.statistics);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof ResultFragment);
        RecyclerView cards = list(main);
        // Statistics show 7 cards. Card 1 counts cigarettes not smoked: 10 days × 20 = 200.
        assertEquals(7, cards.getAdapter().getItemCount());
        View cigarettes = cards.getChildAt(1);
        assertEquals("200 cigarettes", text(cigarettes, R.id.tv_value));
        // The text of card 0 is picked at random from several comparisons; it is saved here so a
        // reroll can be detected.
        String comparison = text(cards.getChildAt(0), R.id.tv_text);

        cigarettes.findViewById(R.id.iv_share).performClick();
        // Sharing a card wraps a SEND intent in a chooser. The inner text starts with the card
        // title, a newline, the value and another newline.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith(main.getString(R.string.title_not_smoke_cigarettes) + "\n200 cigarettes\n"));

        // Because the reroll is random, one click may pick the same text again. Up to 20 clicks
        // are tried, and the test fails only if none of them changes it.
        boolean rerolled = false;
        for (int i = 0; i < 20 && !rerolled; i++) {
            shadowOf(main).clickMenuItem(R.id.mode_update);
            rerolled = !comparison.equals(text(list(main).getChildAt(0), R.id.tv_text));
        }
        assertTrue(rerolled);
    }
}
