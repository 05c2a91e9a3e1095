/*
 * Stores and queries reset records in TableReset. Each addReset call splits the given epoch time
 * into year, month and day columns using Calendar in the default time zone. The two query methods
 * filter on those same columns and share readEntries to turn the rows into Disruption objects. The
 * constructor opens the database for writing, and close must be called afterwards.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import app.model.Disruption;

public class ResetStore {

    private SQLiteDatabase database;

    private ResetDbHelper dbHelper;

    public ResetStore(Context context) {
        dbHelper = new ResetDbHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    private Cursor runQuery(String query) {

        return database.rawQuery(query, null);
    }

    /**
     * Reads every row of the cursor into Disruption objects and leaves the cursor open. Each
     * caller closes it after this returns.
     */
    private ArrayList readEntries(Cursor cursor) {
        ArrayList entries = new ArrayList();
        // An empty cursor yields an empty list.
        if (cursor.moveToFirst()) {
            int indexId = columnIndexOf(cursor, "id");
            int indexCigNotSmoke = columnIndexOf(cursor, "cig_not_smoke");
            int indexTimeNotSmoke = columnIndexOf(cursor, "time_not_smoke");
            int indexEconomyMoney = columnIndexOf(cursor, "economy_money");
            int indexNotUseSmola = columnIndexOf(cursor, "not_use_smola");
            int indexNotUseNicotine = columnIndexOf(cursor, "not_use_nicotine");
            int indexEconomyTime = columnIndexOf(cursor, "economy_time");
            int indexProlongLife = columnIndexOf(cursor, "prolong_life");
            int indexComment = columnIndexOf(cursor, "comment");
            int indexYear = columnIndexOf(cursor, "year");
            int indexMonth = columnIndexOf(cursor, "month");
            int indexDay = columnIndexOf(cursor, "day");
            int indexTime = columnIndexOf(cursor, "time");
            do {
                entries.add(new Disruption(cursor.getInt(indexId),
                        cursor.getString(indexCigNotSmoke),
                        cursor.getString(indexTimeNotSmoke),
                        cursor.getString(indexEconomyMoney),
                        cursor.getString(indexNotUseSmola),
                        cursor.getString(indexNotUseNicotine),
                        cursor.getString(indexEconomyTime),
                        cursor.getString(indexProlongLife),
                        cursor.getString(indexComment),
                        cursor.getInt(indexYear),
                        cursor.getInt(indexMonth),
                        cursor.getInt(indexDay),
                        cursor.getLong(indexTime)));
            } while (cursor.moveToNext());
        }
        return entries;
    }

    private int columnIndexOf(Cursor cursor, String columnName) {
        return cursor.getColumnIndex(columnName);
    }

    /**
     * time is in epoch milliseconds. Returns false when the insert fails.
     */
    public boolean addReset(String cig_not_smoke, String time_not_smoke, String economy_money, String not_use_smola, String not_use_nicotine, String economy_time, String prolong_life, String comment, long time) {
        try {
            Calendar c = Calendar.getInstance();
            // Calendar.getInstance uses the default time zone and locale. The same epoch time can
            // land on a different day column if the device zone changes.
            c.setTimeInMillis(time);
            database.execSQL("INSERT INTO `TableReset`(`cig_not_smoke`, `time_not_smoke`, `economy_money`, `not_use_smola`, `not_use_nicotine`, `economy_time`, `prolong_life`, `comment`, `year`, `month`, `day`, `time`) VALUES " +
                    "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{cig_not_smoke, time_not_smoke, economy_money, not_use_smola, not_use_nicotine, economy_time,
                    prolong_life, comment,
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), time});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void close() {
        database.close();
        dbHelper.close();
    }

    public void clearResets() {
        try {
            // Any failure here is swallowed, and the caller cannot tell whether the rows were
            // removed.
            database.execSQL("DELETE FROM `TableReset`");
        } catch (Exception e) {
        }
    }

    /**
     * month must be zero-based to match the values addReset stores. For example, month 0 returns
     * the January rows of that year.
     */
    public ArrayList getResetsByMonth(int year, int month) {
        Cursor cursor = runQuery("SELECT * FROM `TableReset` WHERE `year` = " + year + " AND `month` = " + month);
        // The cursor is closed here because readEntries leaves it open.
        ArrayList entries = readEntries(cursor);
        cursor.close();
        return entries;
    }

    public ArrayList getResetsByDay(int year, int month, int day) {
        // day is the day of the month, which starts at 1, while month stays zero-based.
        Cursor cursor = runQuery("SELECT * FROM `TableReset` WHERE `year` = " + year + " AND `month` = " + month + " AND `day` = " + day);
        ArrayList entries = readEntries(cursor);
        cursor.close();
        return entries;
    }
}
