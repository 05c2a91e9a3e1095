/*
 * Exercises three database helpers directly under Robolectric. Each test opens its store on the
 * application context and closes it at the end. The reset store gets one entry, is queried by day
 * and by month, and is then cleared. The achievement database takes a target through add, read,
 * update and remove. The content store is read for every text table in two languages, plus the
 * illness, help and library lists.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.model.Consumption;
import app.model.Disruption;
import app.model.UsageEntry;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Every store in this class opens on this one application context; the tests share no other
     * state.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void relapseSavedThroughResetStoreReadsBackByDayAndMonth() {
        ResetStore store = new ResetStore(context);
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 10, 0);
        // The last argument is the entry's time in milliseconds, here 10:00 on that day. The day
        // and month lookups below find the entry from that time alone, so the same query for day 6
        // returns nothing.
        store.addReset("12", "1 d", "150", "60", "6", "1 h", "2 h", "stress", c.getTimeInMillis());

        ArrayList<Disruption> day = store.getResetsByDay(2024, Calendar.MARCH, 5);
        assertEquals(1, day.size());
        assertEquals("stress", day.get(0).reason);
        assertEquals("12", day.get(0).notSmokeCigarettes);
        assertEquals(1, store.getResetsByMonth(2024, Calendar.MARCH).size());
        assertTrue(store.getResetsByDay(2024, Calendar.MARCH, 6).isEmpty());

        // The month query comes back empty after clearResets, which shows the call deletes the
        // rows rather than just hiding one day.
        store.clearResets();
        assertTrue(store.getResetsByMonth(2024, Calendar.MARCH).isEmpty());
        store.close();
    }

    @Test
    public void targetAddedReadsBackUpdatesAndIsRemoved() {
        AchievementDb db = new AchievementDb(context);
        assertTrue(db.addTarget(2, "5000", "a bike", true));
        List<UsageEntry> all = db.getTargets();
        assertEquals(1, all.size());
        Consumption target = all.get(0).getConsumption();
        assertEquals(2, target.getKind());
        assertEquals("5000", target.getValue());
        assertEquals("a bike", target.getNote());
        assertTrue(target.isCompact());

        // The row id used to update and remove the target comes from getCount of the read-back
        // Consumption.
        int id = target.getCount();
        assertTrue(db.updateTarget(id, "0:6:0", "half a year", false));
        Consumption updated = db.getTarget(id);
        assertEquals("0:6:0", updated.getValue());
        assertFalse(updated.isCompact());

        assertTrue(db.remove(id));
        // The second remove of the same id returns false, so remove reports whether a row was
        // actually deleted.
        assertFalse(db.remove(id));
        assertNull(db.getTarget(id));
        assertTrue(db.getTargets().isEmpty());
        db.close();
    }

    @Test
    public void contentStoreReadsEachKindOfContentFromTheAssetDatabase() {
        ContentStore store = new ContentStore(context);
        // Every table must have rows for both "en" and "ru" in the asset database, or this loop
        // fails on the first empty one.
        for (String table : new String[]{"fables", "facts", "priemush", "sovets", "citats", "history"}) {
            assertFalse(table, store.getTextItems(table, "en").isEmpty());
            assertFalse(table, store.getTextItems(table, "ru").isEmpty());
        }
        // The exact counts of 9 illness groups and 7 libraries tie this test to the shipped asset
        // contents; changing those assets means changing these numbers.
        assertEquals(9, store.getSickGroups("en").size());
        assertFalse(store.getSicksByGroup(1, "en").isEmpty());
        assertEquals("Tuberculosis", store.getSickDetail("1", "en").getTitle());
        assertFalse(store.getHelpItems("en").isEmpty());
        assertEquals(7, store.getLibraries().size());
        store.close();
    }
}
