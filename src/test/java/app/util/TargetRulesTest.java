/*
 * Robolectric tests of quit targets and resets. AppUtils parses time targets as triplets and works
 * out a target's percent against the matching counter from buildCounterSet. AchievmentActivity
 * shows a stored target as completed or pending. The reset dialog moves the last-smoke date and
 * records a row in ResetStore. Tests that launch MainActivity set main, so the @After hook can
 * pause it.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.model.Consumption;
import app.model.CounterSet;
import app.model.Disruption;
import database.ResetStore;
import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.AchievmentActivity;
import drarono.nekuru.ui.activity.MainActivity;
import testutil.Launch;

@RunWith(RobolectricTestRunner.class)
public class TargetRulesTest {
    /**
     * Only the tests that launch the app set this. It stays null otherwise, and pause() skips it.
     */
    private MainActivity main;

    /** Pauses the app so its counters' timer stops and posts nothing into the next test. */
    @After
    public void pause() {
        if (main != null) InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
    }


    /**
     * Wraps the value in a Consumption target of that kind and asks the same kind's counter how
     * much of it is done.
     */
    static float percent(CounterSet counters, int kind, String value) {
        return counters.getCounter(kind).calcPercent(new Consumption(1, kind, value, "", false));
    }

    @Test
    public void timeTargetsParseAndEachKindMeasuresItsOwnCounter() {
        // Missing parts of a triplet read as 0, and an empty string gives all zeros.
        assertArrayEquals(new int[]{1, 2, 3}, AppUtils.parseTriplet("1:2:3"));
        assertArrayEquals(new int[]{7, 0, 0}, AppUtils.parseTriplet("7"));
        assertArrayEquals(new int[]{0, 0, 0}, AppUtils.parseTriplet(""));
        assertTrue(AppUtils.isTimeTarget(1) && AppUtils.isTimeTarget(5) && AppUtils.isTimeTarget(6));
        assertTrue(!AppUtils.isTimeTarget(0) && !AppUtils.isTimeTarget(2) && !AppUtils.isTimeTarget(4));

        Context c = ApplicationProvider.getApplicationContext();
        CounterSet tenDays = AppUtils.buildCounterSet(c, new Date(System.currentTimeMillis() - 10 * 86400000L),
                20, 150, 0, 0.8f, 10, false, 0);
        // After ten days, kind 1 is 100% of 0:0:10 and 50% of 0:0:20. 1:0:0 is 365 days, so 10/365
        // of it is done.
        assertEquals(100, percent(tenDays, 1, "0:0:10"), 0.1);
        assertEquals(50, percent(tenDays, 1, "0:0:20"), 0.1);
        assertEquals(1000f / 365, percent(tenDays, 1, "1:0:0"), 0.01);
        // Kinds 5 and 6 hold 1,000 and 2,200 minutes, and a one-day target is 1,440 minutes. That
        // gives 69.44% and 152.78%.
        assertEquals(69.44, percent(tenDays, 5, "0:0:1"), 0.1);
        assertEquals(152.78, percent(tenDays, 6, "0:0:1"), 0.1);
        // Counters of 200 cigarettes, 1,500 money, 2,000 mg of tar and 160 mg of nicotine are
        // checked against targets of double, double, half and double. A zero target gives 0.
        assertEquals(50, percent(tenDays, 0, "400"), 0.1);
        assertEquals(50, percent(tenDays, 2, "3000"), 0.1);
        assertEquals(200, percent(tenDays, 3, "1000"), 0.1);
        assertEquals(50, percent(tenDays, 4, "320"), 0.1);
        assertEquals(0, percent(tenDays, 0, "0"), 0);
    }

    @Test
    public void targetIsReachedFromExactlyItsValue() {
        Launch.settings(10, 20, 150);
        main = Launch.main();
        // Ids 1 and 2 follow the order of adding. Only the target of exactly 200 shows completed,
        // so reaching the value itself counts.
        main.targetStore.addTarget(0, "200", "", false);
        main.targetStore.addTarget(0, "201", "", false);
        for (int id = 1; id <= 2; id++) {
            Intent intent = new Intent(main, AchievmentActivity.class).putExtra("action", "target").putExtra("id", id);
            AchievmentActivity detail = Robolectric.buildActivity(AchievmentActivity.class, intent).setup().get();
            assertEquals(id == 1 ? View.VISIBLE : View.GONE, detail.findViewById(R.id.ll_achiev_completed).getVisibility());
            assertEquals(id == 1 ? View.GONE : View.VISIBLE, detail.findViewById(R.id.ll_achiev).getVisibility());
        }
    }

    static void reset(MainActivity main) {
        // Opens the reset dialog and confirms it. The idles let the dialog show and the reset
        // finish.
        main.showResetDialog(false);
        Launch.idle(100);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Launch.idle(100);
    }

    @Test
    public void resetsMoveTheQuitDateButTheCalendarKeepsTheFirstOne() {
        Launch.settings(10, 20, 150);
        main = Launch.main();
        long first = AppUtils.loadLastSmokeDate().getTime();
        reset(main);
        long moved = AppUtils.loadLastSmokeDate().getTime();
        // The first reset moves the last-smoke date to within a minute of now.
        assertTrue(System.currentTimeMillis() - moved < 60000);
        reset(main);
        // After two resets the adjusted first date still equals the original one.
        assertEquals(first, AppUtils.getFirstSmokeTimeAdjusted());
        assertEquals(moved, main.getLastSmokeDate().getTime(), 60000);

        Calendar today = Calendar.getInstance();
        ArrayList<Disruption> rows = new ResetStore(main).getResetsByDay(today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // The reset rows for today are in order. The first records 200 cigarettes not smoked, and
        // the second, right after it, records 0 with an empty reason.
        assertEquals("200 cigarettes", rows.get(0).notSmokeCigarettes);
        assertEquals("0 cigarettes", rows.get(1).notSmokeCigarettes);
        assertEquals("", rows.get(1).reason);

        AppUtils.resetStoredData();
        // After resetStoredData the first date falls back to the last-smoke date. Setting the
        // "year" pref to -1 makes it the current time.
        assertEquals(AppUtils.loadLastSmokeDate().getTime(), AppUtils.getFirstSmokeTimeAdjusted());
        App.prefsEditor.putInt("year", -1).commit();
        assertEquals(System.currentTimeMillis(), AppUtils.getFirstSmokeTimeAdjusted(), 1000);
    }
}
