/*
 * Manages the list of ignored users in the TableIgnor table. The constructor opens the database
 * for writing, which creates the table on the very first open. Adding first checks for the
 * username and skips the insert if it is already present. The add, remove and clear methods catch
 * any exception and report it as a false return. close must be called when the store is done.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.IgnoredUserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class IgnoreStore {
    private SQLiteDatabase database;
    private IgnoreDbHelper dbHelper;

    public IgnoreStore(Context context) {
        this.dbHelper = new IgnoreDbHelper(context);
        this.database = this.dbHelper.getWritableDatabase();
    }

    private Cursor runQuery(String query) {
        return this.database.rawQuery(query, null);
    }

    private int columnIndexOf(Cursor cursor, String columnName) {
        return cursor.getColumnIndex(columnName);
    }

    public boolean addIgnored(String username, String name, String avatar) {
        boolean success = true;
        try {
            // The duplicate check is by username only. A second add with the same username but a
            // different name or avatar inserts nothing.
            Cursor u = this.database.rawQuery("SELECT * FROM `TableIgnor` WHERE " + "`username` = ?", new String[]{String.valueOf(username)});
            int uCount = u.getCount();
            u.close();
            // A username that is already stored still returns true, so true means "present after
            // the call", not "newly added".
            if (uCount == 0) {
                this.database.execSQL("INSERT INTO `TableIgnor`(`username`, `name`," + "`avatar`," + "`time`" + ") VALUES " + "(?, ?, ?, ?)",
                        new Object[]{username, name, avatar, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Long.valueOf(Calendar.getInstance().getTimeInMillis()))});
            }
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    public boolean clearIgnored() {
        boolean success = true;
        try {
            // Removes every row; the autoincrement id counter is not reset by this.
            this.database.execSQL("DELETE FROM `TableIgnor`");
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    public void close() {
        this.database.close();
        this.dbHelper.close();
    }

    public ArrayList getIgnored() {
        ArrayList entries = new ArrayList();
        // There is no ORDER BY, so the rows come back in whatever order SQLite returns them.
        Cursor cursor = runQuery("SELECT * FROM 'TableIgnor'");
        if (cursor.moveToFirst()) {
            int username = columnIndexOf(cursor, "username");
            int name = columnIndexOf(cursor, "name");
            int avatar = columnIndexOf(cursor, "avatar");
            int time = columnIndexOf(cursor, "time");
            do {
                entries.add(new IgnoredUserInfo(cursor.getString(username), cursor.getString(name), cursor.getString(avatar), cursor.getString(time)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return entries;
    }

    public boolean removeIgnored(String username) {
        boolean success = true;
        try {
            // Deletes every row with this username. It returns true even when no row matched.
            this.database.execSQL("DELETE FROM " + "`TableIgnor`" + " WHERE " + "`username`" + " = ?", new Object[]{username});
        } catch (Exception e) {
            success = false;
        }
        return success;
    }
}
