/*
 * Copies a bundled SQLite file from the app assets into the app's database directory and opens it
 * by path. openDatabase is the entry point. On its first call it copies the file if the preference
 * marker "create_db" is below 28, and then opens and caches the handle. Later calls return the
 * cached handle. The path fields are static and are filled by the constructor, so a helper must be
 * built before any copy or open.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import drarono.nekuru.app.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class AssetDbHelper extends SQLiteOpenHelper {
    private static String DB_NAME = "neKuruDB.db3";
    private static String DB_NAME_ASSETS = "db/neKuruDB.db3";
    /**
     * Filled in the constructor with the platform's database directory plus a trailing slash.
     * DB_PATH_FILE is that directory plus DB_NAME.
     */
    private static String DB_PATH = "";
    private static String DB_PATH_FILE = "";
    public final Context context;
    private SQLiteDatabase database;

    AssetDbHelper(Context context) {

        super(context, DB_NAME, null, 1);
        this.context = context;
        // getDatabasePath gives the full path for DB_NAME, and getParent strips the file name so
        // the directory can be created on its own in copyDatabase.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        DB_PATH_FILE = DB_PATH + DB_NAME;
    }

    // Copies the bundled database from the assets unless the stored version is already current
    private void ensureDatabase() {
        // The marker is written only at the very end of a complete copy. A copy that throws leaves
        // the marker below 28, so the next call copies again.
        if (App.preferences.getInt("create_db", 0) < 28) {
            try {
                copyDatabase();
            } catch (IOException e) {
                throw new IllegalStateException("The bundled database could not be copied", e);
            }
        }
        // Opens the file once through SQLiteOpenHelper and closes it again before openDatabase
        // opens it directly by path.
        getReadableDatabase().close();
    }

    private void copyDatabase() throws IOException {

        // The asset stream is opened before the directory check. A missing asset therefore throws
        // before anything is created on disk.
        InputStream myInput = new BufferedInputStream(this.context.getAssets().open(DB_NAME_ASSETS));
        File dir = new File(DB_PATH);
        if (!dir.exists()) {
            // mkdir creates only the last directory level, and its result is not checked.
            dir.mkdir();
        }

        // FileOutputStream truncates any existing file, so a recopy replaces the old database
        // completely.
        try (myInput; OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(DB_PATH_FILE))) {
            byte[] buffer = new byte[1024];
            while (true) {
                int length = myInput.read(buffer);
                // A read of zero or less ends the copy. Only at that point is the marker saved;
                // the streams are closed on an error too.
                if (length > 0) {
                    myOutput.write(buffer, 0, length);
                } else {
                    myOutput.flush();
                    myOutput.close();
                    myInput.close();
                    // commit writes the marker synchronously, so it is stored before copyDatabase
                    // returns.
                    App.prefsEditor.putInt("create_db", 28).commit();
                    return;
                }
            }
        }
    }

    /**
     * Lazy and cached: only the first call can trigger the asset copy. Flag 0 is
     * SQLiteDatabase.OPEN_READWRITE.
     */
    SQLiteDatabase openDatabase() {
        if (this.database == null) {
            ensureDatabase();
            this.database = SQLiteDatabase.openDatabase(DB_PATH_FILE, null, 0);
        }
        return this.database;
    }

    /**
     * Closes the directly opened handle as well as any database the parent helper opened.
     */
    public synchronized void close() {
        if (this.database != null) {
            this.database.close();
        }
        super.close();
    }

    /**
     * Left empty because the schema and data come from the copied asset file, not from SQL run
     * here.
     */
    public void onCreate(SQLiteDatabase db) {
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
