/*
 * Defines the "DBIgnor" database at version 1 and creates its single table on first open.
 * IgnoreStore opens it for writing.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IgnoreDbHelper extends SQLiteOpenHelper {

    private SQLiteDatabase database;

    IgnoreDbHelper(Context context) {

        super(context, "DBIgnor", null, 1);
    }

    public synchronized void close() {
        if (this.database != null) {
            this.database.close();
        }
        super.close();
    }

    public void onCreate(SQLiteDatabase db) {
        // The time column is TEXT; IgnoreStore writes formatted timestamps into it.
        db.execSQL("create table TableIgnor (id integer primary key autoincrement,username TEXT,name TEXT,avatar TEXT,time TEXT);");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
