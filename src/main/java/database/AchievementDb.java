/*
 * Wraps one SQLite table of targets, opened writable once in the constructor and shared by every
 * method. All reads go through read, which depends on the SELECT column order id, category, value,
 * description, notif. Writes build their columns in values. updateTarget never touches category,
 * so a target's category is fixed once it is inserted.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.model.Consumption;
import app.model.UsageEntry;

/**
 * Keeps the user's targets in TableTarget: the counter category, the target value (a number, or
 * "years:months:days" for time targets), a description and whether to notify when it is reached.
 */
public class AchievementDb extends SQLiteOpenHelper {

    private final SQLiteDatabase database;

    public AchievementDb(Context context) {
        super(context, "DBTarget", null, 1);
        // getWritableDatabase creates the file and runs onCreate on first use, so the table exists
        // before any other method runs.
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table TableTarget (id integer primary key autoincrement,category integer,value TEXT,description TEXT,notif integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private Consumption read(Cursor c) {
        // notif reads as true only when the stored value is exactly 1.
        return new Consumption(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getInt(4) == 1);
    }

    /** Every target, oldest first, each wrapped as a list row of view type 0. */
    public ArrayList<UsageEntry> getTargets() {
        ArrayList<UsageEntry> entries = new ArrayList<>();
        // ORDER BY id gives insertion order because the key is autoincrement.
        Cursor c = database.rawQuery("SELECT id, category, value, description, notif FROM TableTarget ORDER BY id", null);
        while (c.moveToNext()) {
            entries.add(new UsageEntry(0, read(c)));
        }
        c.close();
        return entries;
    }

    /** The target with this id, or null. */
    public Consumption getTarget(int id) {
        Cursor c = database.rawQuery("SELECT id, category, value, description, notif FROM TableTarget WHERE id = ?",
                new String[]{String.valueOf(id)});
        Consumption target = c.moveToFirst() ? read(c) : null;
        c.close();
        return target;
    }

    private ContentValues values(String value, String description, boolean notif) {
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        cv.put("description", description);
        cv.put("notif", notif ? 1 : 0);
        return cv;
    }

    public boolean addTarget(int category, String value, String description, boolean notif) {
        ContentValues cv = values(value, description, notif);
        cv.put("category", category);
        // insert returns -1 when the row could not be written, which becomes false.
        return database.insert("TableTarget", null, cv) != -1;
    }

    public boolean updateTarget(int id, String value, String description, boolean notif) {
        // Returns false when no row has this id, because update then affects 0 rows.
        return database.update("TableTarget", values(value, description, notif), "id = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    public boolean remove(int id) {
        // Deleting the same id twice returns true and then false.
        return database.delete("TableTarget", "id = ?", new String[]{String.valueOf(id)}) > 0;
    }
}
