/*
 * Defines the "DBReset" database at version 1 and creates TableReset on first open. ResetStore
 * reads and writes this table.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ResetDbHelper extends SQLiteOpenHelper {

    private SQLiteDatabase database;

    ResetDbHelper(Context context) {

        super(context, "DBReset", null, 1);
    }

    public synchronized void close() {

        if (this.database != null) {
            this.database.close();
        }
        super.close();
    }

    public void onCreate(SQLiteDatabase db) {
        // Besides the raw time, the year, month and day are stored as separate integer columns so
        // that ResetStore can filter by month or day with plain equality.
        db.execSQL("create table TableReset (id integer primary key autoincrement,cig_not_smoke TEXT,time_not_smoke TEXT,economy_money TEXT,not_use_smola TEXT,not_use_nicotine TEXT,economy_time TEXT,prolong_life TEXT,comment TEXT,year integer,month integer,day integer,time integer);");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
