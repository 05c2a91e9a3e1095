package drarono.nekuru.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import app.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds the shared preferences and their editor for every screen, and a few
 * bitmaps handed from one screen to the next.
 */
public class App extends Application {
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor prefsEditor;
    private static final Map<String, Bitmap> bitmaps = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = preferences.edit();
        FileUtils.init(this);
    }

    public static Bitmap getBitmap(String key) {
        return bitmaps.get(key);
    }

    public static void putBitmap(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    public static void removeBitmap(String key) {
        bitmaps.remove(key);
    }
}
