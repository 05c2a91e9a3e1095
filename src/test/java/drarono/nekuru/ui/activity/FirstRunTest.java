/*
 * Drives a first launch end to end under Robolectric. LaunchActivity starts SettingsActivity for a
 * result with request code 2, and the test fills that form through its date and time dialogs and
 * its fields. It then checks the saved preferences and hands RESULT_OK back to the launcher.
 * Finally it follows the launcher into MainActivity, whose first counter must match the saved
 * settings. The order matters: the preferences are written before the launcher gets its result,
 * and the MainActivity built afterwards reads them.
 */
package drarono.nekuru.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import app.ui.MainCountersFragment;
import drarono.nekuru.R;
import drarono.nekuru.app.App;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void settingsSavedOnFirstRunDriveTheCounters() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Advances the main looper's clock so work LaunchActivity posted, such as starting
        // SettingsActivity, runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity.IntentForResult toSettings = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), toSettings.intent.getComponent().getClassName());
        assertEquals(2, toSettings.requestCode);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings.intent).setup().get();
        // The quit moment is ten days before now at the current time of day; its fields are what
        // the later preference assertions compare against.
        Calendar quit = Calendar.getInstance();
        quit.add(Calendar.DATE, -10);
        settings.findViewById(R.id.settings_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(quit.get(Calendar.YEAR), quit.get(Calendar.MONTH), quit.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date dialog's callbacks settle, so the dialog opened next is the latest one
        // that getLatestDialog returns.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.settings_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(quit.get(Calendar.HOUR_OF_DAY), quit.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) settings.findViewById(R.id.settings_cigarettes)).setText("20");
        ((EditText) settings.findViewById(R.id.settings_price)).setText("150");
        ((Spinner) settings.findViewById(R.id.settings_currency)).setSelection(1);
        ((EditText) settings.findViewById(R.id.settings_tar)).setText("10");
        ((EditText) settings.findViewById(R.id.settings_nicotine)).setText("0.8");
        settings.findViewById(R.id.settings_save).performClick();

        // A default of -1 tells a missing key apart from a saved value. The month is Calendar's
        // zero-based month, stored as it is.
        assertEquals(quit.get(Calendar.YEAR), App.preferences.getInt("year", -1));
        assertEquals(quit.get(Calendar.MONTH), App.preferences.getInt("month", -1));
        assertEquals(quit.get(Calendar.DAY_OF_MONTH), App.preferences.getInt("day", -1));
        assertEquals(quit.get(Calendar.HOUR_OF_DAY), App.preferences.getInt("hour", -1));
        assertEquals(quit.get(Calendar.MINUTE), App.preferences.getInt("minute", -1));
        assertEquals(20, App.preferences.getInt("kolsigsutki", 0));
        // A delta of 0 demands the exact float that was parsed from "150".
        assertEquals(150f, App.preferences.getFloat("cenapachki", 0), 0);
        assertEquals(1, App.preferences.getInt("valuta", 0));
        assertEquals(10, App.preferences.getInt("smola", 0));
        assertEquals(0.8f, App.preferences.getFloat("nicotin", 0), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());

        // Delivers the settings result to the launcher with the same intent, which makes it start
        // MainActivity.
        shadowOf(launch).receiveResult(toSettings.intent, Activity.RESULT_OK, null);
        Intent toMain = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        MainActivity main = controller.get();
        // Two looper advances with a real sleep between them give work that depends on wall-clock
        // time or other threads a chance to post back before the fragment and counter are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        assertTrue(shown instanceof MainCountersFragment);
        TextView cigarettes = main.findViewById(R.id.counter_container_1).findViewById(R.id.tv_top);
        // 20 cigarettes a day times 10 days gives 200 on the first counter's top text.
        assertEquals("200", cigarettes.getText().toString());
        // Pausing keeps this activity's timers from posting work into later tests.
        controller.pause();
    }
}
