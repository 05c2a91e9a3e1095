/*
 * Robolectric tests of AppUtils counters and milestones, run on the application context without an
 * activity. buildCounterSet turns a quit date and habit figures into seven counters. The progress
 * and period helpers measure a quit date against the QuitData.achievements list. Rates saved from
 * server state replace the built-in currency rates.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import app.model.Achievement;
import app.model.CounterSet;
import app.model.SmokingStats;
import drarono.nekuru.R;

@RunWith(RobolectricTestRunner.class)
public class CountersRulesTest {
    private final Context c = ApplicationProvider.getApplicationContext();

    /**
     * Moves back by amount, so a negative amount gives a future date for the not-yet cases.
     */
    private static Date ago(int field, int amount) {
        Calendar date = Calendar.getInstance();
        date.add(field, -amount);
        return date.getTime();
    }

    private static void assertCounter(String title, String unit, SmokingStats stats) {
        assertEquals(title, stats.getTitle());
        assertEquals(unit, stats.getUnit());
    }

    private static Achievement milestone(int index) {
        return QuitData.achievements.get(index);
    }

    @Test
    public void countersGrowWithTheTimeSinceTheQuitDate() {
        // Two days at 20 a day make 40 cigarettes: 300 at 150 per 20, 400 mg of tar at 10, 32 mg
        // of nicotine at 0.8, 200 minutes at 5 each and 440 at 11 each.
        CounterSet set = AppUtils.buildCounterSet(c, ago(Calendar.DATE, 2), 20, 150, 0, 0.8f, 10, false, 0);
        assertCounter("40", "cigarettes", set.getCounter(0));
        assertEquals("2 days", set.getCounter(1).getTitle());
        assertCounter("300", "RUB", set.getCounter(2));
        assertCounter("400", "mg", set.getCounter(3));
        assertCounter("32", "mg", set.getCounter(4));
        assertCounter("0 days", "03:20:00", set.getCounter(5));
        assertCounter("0 days", "07:20:00", set.getCounter(6));
        // The limit is the minute total as a share of a 1,440-minute day.
        assertEquals(200 / 1440f, set.getCounter(5).getLimit(), 1e-4);

        // One a day gives singular units. Currency 4 shows USD with 150/20 = 7.5. The last
        // argument 1 gives hh:mm units with no seconds, so one cigarette shows as 00:05.
        set = AppUtils.buildCounterSet(c, ago(Calendar.DATE, 1), 1, 150, 4, 0.8f, 10, false, 1);
        assertCounter("1", "cigarette", set.getCounter(0));
        assertCounter("1 day", "00:00", set.getCounter(1));
        assertCounter("7.5", "USD", set.getCounter(2));
        assertEquals("00:05", set.getCounter(5).getUnit());

        // A null or future quit date gives zero counters, never negative ones.
        for (Date notYet : new Date[]{null, ago(Calendar.DATE, -1)}) {
            set = AppUtils.buildCounterSet(c, notYet, 20, 150, 0, 0.8f, 10, false, 0);
            assertCounter("0", "cigarettes", set.getCounter(0));
            assertCounter("0 days", "00:00:00", set.getCounter(1));
            assertEquals(0, set.getCounter(2).getAmount(), 0);
        }
    }

    @Test
    public void massesChangeUnitAboveAThousand() {
        // 1,000 mg stays in mg and 1,000,000 mg shows as 1,000 g. The unit changes only above a
        // thousand.
        assertEquals("1,000 mg", AppUtils.formatMass(c, 1000).getLabel());
        assertEquals("1.5 g", AppUtils.formatMass(c, 1500).getLabel());
        assertEquals("1,000 g", AppUtils.formatMass(c, 1e6f).getLabel());
        assertEquals("2.5 kg", AppUtils.formatMass(c, 2.5e6f).getLabel());
    }

    @Test
    public void milestonesAreReachedByCalendarPeriods() {
        // Half of milestone 0 after 30 minutes, and period 0 starting past 60 minutes, both make
        // milestone 0 one hour. A future date gives 0.
        assertEquals(50, AppUtils.getProgressPercent(ago(Calendar.MINUTE, 30), milestone(0)), 0.1);
        assertEquals(0, AppUtils.getProgressPercent(null, milestone(0)), 0);
        assertEquals(0, AppUtils.getProgressPercent(ago(Calendar.HOUR, -1), milestone(0)), 0);
        assertEquals(50, AppUtils.getProgressPercent(ago(Calendar.DATE, 1), milestone(9)), 0.01);
        assertEquals(100, AppUtils.getProgressPercent(ago(Calendar.DATE, 7), milestone(14)), 0.01);

        assertEquals(-1, AppUtils.findPeriodIndex(null));
        assertEquals(-1, AppUtils.findPeriodIndex(ago(Calendar.MINUTE, 59)));
        assertEquals(0, AppUtils.findPeriodIndex(ago(Calendar.MINUTE, 61)));
        // Ten days is past milestone 14, the one-week mark, and sixteen years is past milestone
        // 33, the ten-year mark.
        assertEquals(14, AppUtils.findPeriodIndex(ago(Calendar.DATE, 10)));
        assertEquals(34, AppUtils.findPeriodIndex(ago(Calendar.YEAR, 16)));
        assertEquals(R.drawable.logo_small, AppUtils.getPeriodIconRes(null));
        assertEquals(R.drawable.ic_achiev_15, AppUtils.getPeriodIconRes(ago(Calendar.DATE, 10)));

        assertEquals("24 hours", AppUtils.formatPeriod(c, milestone(7)));
        assertEquals("1 week", AppUtils.formatPeriod(c, milestone(14)));
        assertEquals("10 years", AppUtils.formatPeriod(c, milestone(33)));
    }

    @Test
    public void serverRatesReplaceTheDefaultsInCurrencyOrder() {
        // saveServerState's fourth and fifth values land at indexes 5 and 4 of the rates. Index 4
        // is USD and index 5 is EUR.
        assertArrayEquals(new float[]{1, 2.4f, 32, 0.19f, 65, 75}, AppUtils.loadRates(), 0);
        AppUtils.saveServerState(2.5f, 30, 0.2f, 80, 70, 0, 0, 0, 0);
        assertArrayEquals(new float[]{1, 2.5f, 30, 0.2f, 70, 80}, AppUtils.loadRates(), 0);
        assertEquals("USD", AppUtils.getCurrencyName(c, 4));
        assertEquals("EUR", AppUtils.getCurrencyName(c, 5));
    }
}
