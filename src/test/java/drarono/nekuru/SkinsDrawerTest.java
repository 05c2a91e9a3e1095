/*
 * Covers skin choices in settings, removing stored skins, hourly milestone and target
 * notifications, the drawer's side screens, and how back presses close the app. The small static
 * helpers here lay out lists, follow started intents and read preferences and dialogs;
 * TargetsResetTest calls longPress and other tests may use these helpers too. main is kept in a
 * field so the @After hook can pause whichever MainActivity a test started. Alarm tests set
 * notif_time in the past and then fire the scheduled hourly alarm by hand. The result shows which
 * milestones and targets count as newly reached since that time.
 */
package drarono.nekuru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.util.AppUtils;
import app.util.FileUtils;
import app.util.QuitData;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.AboutActivity;
import drarono.nekuru.ui.activity.HelpActivity;
import drarono.nekuru.ui.activity.LaunchActivity;
import drarono.nekuru.ui.activity.MainActivity;
import drarono.nekuru.ui.activity.OtherAppsActivity;
import drarono.nekuru.ui.activity.SettingsActivity;
import testutil.Launch;

@RunWith(RobolectricTestRunner.class)
public class SkinsDrawerTest {
    private MainActivity main;

    /** Pauses the app so its counters' timer stops and posts nothing into the next test. */
    @After
    public void pause() {
        if (main != null) InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
    }


    /**
     * An exact 700×1200 measure and layout makes the list bind rows. getChildAt(i) then returns
     * the i-th visible row, which equals adapter position i only while nothing is scrolled.
     */
    static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 700, 1200);
        return list.getChildAt(i);
    }

    /**
     * Runs the drawer menu item directly without opening the drawer, then drains the looper so the
     * started activity or dialog is recorded.
     */
    static void nav(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Launch.idle(400);
    }

    /**
     * Takes the next intent the activity started, fails unless it targets this class, and builds a
     * fully set-up instance from it. Calls must come in the order the intents were started.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returns the visibility of row i's check mark, which marks the skin now in use; it relays out
     * the list first.
     */
    static int checked(RecyclerView list, int i) {
        return row(list, i).findViewById(R.id.iv_check).getVisibility();
    }

    /**
     * Reads the stored background colour, which every skin choice overwrites. It returns 0 when
     * nothing is stored.
     */
    static int color() {
        return App.preferences.getInt("color_averrage_bg", 0);
    }

    @Test
    public void skinsPickedInSettingsRecolourTheScreens() throws Exception {
        Launch.settings(10, 20, 150);
        main = Launch.main();
        nav(main, R.id.drawer_menu_item_setting);
        ShadowActivity.IntentForResult toSettings = shadowOf(main).getNextStartedActivityForResult();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings.intent).setup().get();
        RecyclerView drawn = settings.findViewById(R.id.rv_skin_draw_res);
        RecyclerView colours = settings.findViewById(R.id.rv_skin_color);
        RecyclerView stored = settings.findViewById(R.id.rv_skin_storage);

        // Picking drawn skin 1 stores its index in skin_res_num and sets skin_source to 0. Only
        // that row's check mark is visible.
        row(drawn, 1).findViewById(R.id.card).performClick();
        assertEquals(1, App.preferences.getInt("skin_res_num", -1));
        assertEquals(0, App.preferences.getInt("skin_source", -1));
        assertEquals(View.VISIBLE, checked(drawn, 1));
        assertEquals(View.GONE, checked(drawn, 4));
        // Picking colour 2 stores that colour resource's value and clears the drawn skin's mark,
        // so only one skin is ever marked across the lists.
        row(colours, 2).findViewById(R.id.card).performClick();
        assertEquals(ContextCompat.getColor(settings, QuitData.skinColors[2]), color());
        assertEquals(View.GONE, checked(drawn, 1));
        assertEquals(View.VISIBLE, checked(colours, 2));

        // The storage permission is granted first; the add tile must open a GET_CONTENT picker for
        // an image.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(stored, 0).findViewById(R.id.card).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A 40×40 solid red PNG is written to the cache dir and returned as the picked file Uri.
        File image = new File(settings.getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The picked image is added to the stored list off the looper, so the test polls for up to
        // about two seconds (100 × 20 ms) until there are two rows. Stored images come before the
        // add tile, so row 0 is now the new image.
        for (int i = 0; i < 100 && stored.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(20);
            Launch.idle(10);
        }
        row(stored, 0).findViewById(R.id.card).performClick();
        // Choosing a stored image sets skin_source to 2 and stores a colour taken from the image.
        // The wide tolerance allows for PNG and colour averaging, so it only needs to be near pure
        // red.
        assertEquals(2, App.preferences.getInt("skin_source", -1));
        assertTrue(Color.red(color()) > 240 && Color.green(color()) < 16 && Color.blue(color()) < 16);
        assertEquals(View.GONE, checked(colours, 2));

        // After save, the result is sent to main and about a second of sleeps and idles lets it
        // recolour. The counter card's background must equal AppUtils.getCardColor of the stored
        // colour.
        settings.findViewById(R.id.settings_save).performClick();
        shadowOf(main).receiveResult(toSettings.intent, Activity.RESULT_OK, null);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            Launch.idle(50);
        }
        CardView cell = main.findViewById(R.id.counter_container_1);
        assertEquals(AppUtils.getCardColor(color()), cell.getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void aStoredSkinIsRemovedByALongPressAndTheAddTileOffersNoRemoval() throws Exception {
        Launch.settings(10, 20, 150);
        // A skin file is placed in the skins dir before launch, so the stored list opens with it
        // at row 0 and the add tile after it.
        File skin = new File(FileUtils.getSkinsDir(), "red.png");
        skin.getParentFile().mkdirs();
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(skin)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main = Launch.main();
        nav(main, R.id.drawer_menu_item_setting);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView stored = settings.findViewById(R.id.rv_skin_storage);

        // A long press on a stored skin opens a delete confirmation and leaves skin_source
        // unchanged, so 0 is still read.
        TargetsResetTest.longPress(row(stored, 0).findViewById(R.id.card));
        assertEquals(0, App.preferences.getInt("skin_source", 0));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming deletes the file and leaves one row, the add tile. A long click on that tile
        // is not consumed (it returns false) and shows no new dialog.
        assertFalse(skin.exists());
        assertEquals(1, stored.getAdapter().getItemCount());
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertFalse(row(stored, 0).findViewById(R.id.card).performLongClick());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    static void alarm(MainActivity main) throws Exception {
        // The next scheduled alarm must repeat hourly. Sending its PendingIntent by hand runs the
        // same check the system would.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        alarm.operation.send();
        Launch.idle(500);
    }

    /**
     * Returns every notification currently posted through the NotificationManager, in posting
     * order.
     */
    static List<Notification> posted(Context c) {
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void reachedMilestoneAndTargetAreNotifiedAndCongratulated() throws Exception {
        Launch.settings(10, 20, 150);
        main = Launch.main();
        // A 190-cigarette target with notification on is reached at 9.5 days. notif_time is set
        // four days back to day 6, so both this target and the 1-week milestone (id 14) fall
        // inside the window.
        main.targetStore.addTarget(0, "190", "", true);
        App.prefsEditor.putLong("notif_time", System.currentTimeMillis() - 4 * 86400000L).commit();
        int dialogs = ShadowDialog.getShownDialogs().size();
        alarm(main);

        List<Notification> posted = posted(main);
        // The milestone is posted before the target. Tapping the target notification opens the app
        // with action "target".
        assertEquals(2, posted.size());
        assertEquals("Achievement unlocked!", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Target reached!", posted.get(1).extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(posted.get(1).contentIntent).getSavedIntent();
        assertEquals("target", tap.getStringExtra("action"));

        // Only one new dialog appears, for the milestone; its positive button opens detail id 14.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("Achievement unlocked!", text(dialog, R.id.tv_title));
        assertTrue(text(dialog, R.id.tv_text).startsWith("1 week"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("achievment", detail.getStringExtra("action"));
        assertEquals(14, detail.getIntExtra("id", -1));
    }

    @Test
    public void onlyNewlyReachedTargetsThatNotifyAreAnnounced() throws Exception {
        Launch.settings(10, 20, 150);
        main = Launch.main();
        // With the quit ten days back and notif_time at day 9, only one target counts. The 190
        // target has notification off. The 100 target was reached at day 5, before the window. The
        // 300 target needs 15 days. The time target "0:0:10" is reached now, which gives the
        // single "10 d" notification.
        main.targetStore.addTarget(0, "190", "", false);
        main.targetStore.addTarget(0, "100", "", true);
        main.targetStore.addTarget(0, "300", "", true);
        main.targetStore.addTarget(1, "0:0:10", "", true);
        App.prefsEditor.putLong("notif_time", System.currentTimeMillis() - 86400000L).commit();
        int dialogs = ShadowDialog.getShownDialogs().size();
        alarm(main);
        assertEquals(1, posted(main).size());
        assertEquals("Don't smoke for 10 d", posted(main).get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // A second alarm adds no notification, so targets already announced are not announced
        // again.
        alarm(main);
        assertEquals(1, posted(main).size());
    }

    @Test
    public void drawerOpensHelpAboutOtherAppsShareAndDoubleBackClosesTheApp() {
        Launch.settings(10, 20, 150);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Launch.idle(100);
        // The launch screen starts main for a result. That is used at the end to check that
        // closing main also finishes the launch screen.
        ShadowActivity.IntentForResult toMain = shadowOf(launch).getNextStartedActivityForResult();
        main = Robolectric.buildActivity(MainActivity.class, toMain.intent).setup().get();
        Launch.idle(1000);

        nav(main, R.id.drawer_menu_item_help);
        HelpActivity help = open(main, HelpActivity.class);
        // A help question opens collapsed at zero height; clicking its card and idling for the
        // animation gives it a height.
        View question = row(help.recyclerView, 0);
        assertFalse(((TextView) question.findViewById(R.id.tv_quest)).getText().toString().isEmpty());
        assertEquals(0, question.findViewById(R.id.expandlayout).getHeight());
        question.findViewById(R.id.card).performClick();
        Launch.idle(300);
        assertTrue(row(help.recyclerView, 0).findViewById(R.id.expandlayout).getHeight() > 0);
        nav(main, R.id.drawer_menu_item_about);
        AboutActivity about = open(main, AboutActivity.class);
        assertEquals("Quit Smoking\nVersion 0.1", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        assertTrue(about.recyclerView.getAdapter().getItemCount() > 0);
        // The other-apps button lives on the main screen, not in the drawer menu. The list it
        // opens has exactly one entry.
        main.findViewById(R.id.btn_other_apps).performClick();
        assertEquals(1, open(main, OtherAppsActivity.class).recyclerView.getAdapter().getItemCount());
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("'Quit Smoking'"));

        // The first back only warns; a second quick press finishes main. Its result code, passed
        // back to the launch screen, finishes that screen too.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        shadowOf(launch).receiveResult(toMain.intent, shadowOf(main).getResultCode(), null);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void backClosesDrawerAndMenuFirstAndExitsOnlyOnAQuickSecondPress() throws Exception {
        Launch.settings(10, 20, 150);
        main = Launch.main();
        // The drawer is opened without animation, but closing it animates. Drawing 40 frames of 16
        // ms advances the close until isDrawerOpen turns false.
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        View root = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            Launch.idle(16);
            root.draw(canvas);
        }
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        FloatingActionMenu menu = main.findViewById(R.id.fab_target_menu);
        menu.open(false);
        Launch.idle(500);
        assertTrue(menu.isOpened());
        // With the floating menu open, back only closes the menu and shows no snackbar.
        main.onBackPressed();
        Launch.idle(500);
        assertFalse(menu.isOpened());
        assertEquals(null, snack(main));

        main.onBackPressed();
        Launch.idle(100);
        assertEquals("Press back again to exit", snack(main));
        // Waiting 2.1 s lets the exit window pass, so the next press starts a new window instead
        // of exiting.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // With entry_count set to 1, an exiting back press must raise it to 2, so each exit adds
        // one.
        App.prefsEditor.putInt("entry_count", 1).commit();
        main.onBackPressed();
        assertEquals(2, App.preferences.getInt("entry_count", 0));
        assertTrue(main.isFinishing());
    }

    /**
     * Returns the snackbar's text, or null when no snackbar view is attached to the activity.
     */
    static String snack(Activity a) {
        TextView t = a.findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }
}
