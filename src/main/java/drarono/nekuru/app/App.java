/*
 * Application subclass whose onCreate fills static state that the rest of the app reads directly:
 * the default preferences with one shared editor, the FileUtils context, the server URL in
 * AppUtils, and a Picasso singleton whose OkHttp client carries AppUtils.BACKEND. All of it is
 * null or unset until onCreate has run.
 */
package drarono.nekuru.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import app.util.AppUtils;
import app.util.FileUtils;
import drarono.nekuru.R;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The application: holds the shared preferences and their editor for every screen, and a few
 * bitmaps handed from one screen to the next.
 */
public class App extends Application {
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * Holds strong references until removeBitmap is called; putting under an existing key replaces
     * the old bitmap, and getBitmap returns null for a missing key.
     */
    private static final Map<String, Bitmap> bitmaps = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = preferences.edit();
        FileUtils.init(this);
        AppUtils.serverUrl = getString(R.string.server_url);
        try {
            // setSingletonInstance throws IllegalStateException once a singleton already exists.
            Picasso.setSingletonInstance(new Picasso.Builder(this)
                    .downloader(new OkHttp3Downloader(new OkHttpClient.Builder().addInterceptor(AppUtils.BACKEND).build())).build());
        } catch (IllegalStateException alreadySet) { // tests create the app again in one process
        }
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
