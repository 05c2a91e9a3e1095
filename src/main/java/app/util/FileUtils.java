/*
 * Resolves the app's folder paths from the one application Context stored by init, copies a
 * content Uri into a single cache file, snapshots a laid-out view into a bitmap and flattens a
 * bitmap onto the stored background colour. Every folder getter goes through dir, so init must
 * have run before any of them. Several getters return the same path: skins and backgrounds share
 * one folder, and thumbnails share another. saveBitmap takes a snapshot such as getBitmapFromView
 * returns and composes it over an opaque fill of the same size.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.core.content.ContextCompat;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders (under its own external files dir, no permission needed), picked files and
 * view snapshots. init(Context) must run first, from the Application.
 */
public final class FileUtils {
    private static Context context;

    private FileUtils() {
    }

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    private static String dir(String name) {
        // getExternalFilesDir returns null when shared storage is not available, so the path falls
        // back to the app's internal files folder.
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        // Only builds the path and never creates the folder, e.g. dir("skins") gives base/skins
        // whether or not that folder exists.
        return new File(base, name).getPath();
    }

    public static String getSaveDir() {
        return dir("images");
    }

    public static String getShareDir() {
        return dir("share");
    }

    /** Full-size stored skins. */
    public static String getSkinDir() {
        return dir("skins");
    }

    public static String getSkinStorageDir() {
        return getSkinDir();
    }

    public static String getBackgroundDir() {
        return getSkinDir();
    }

    /** Thumbnails of the stored skins, under the same file names. */
    public static String getSkinsDir() {
        return dir("skin_thumbs");
    }

    public static String getThumbnailDir() {
        return getSkinsDir();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /** Copies the picked content into the cache and returns that copy's path. */
    public static String getPath(Context c, Uri uri) throws IOException {
        // A fixed name means each pick overwrites the copy from the previous pick.
        File file = new File(c.getCacheDir(), "picked_image");
        try (InputStream in = c.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
        return file.getPath();
    }

    /** Draws the view into a bitmap of its size; null when it has no size yet. */
    public static Bitmap getBitmapFromView(View view) {
        // Width and height stay 0 until the view has been laid out, and createBitmap rejects a
        // zero size.
        if (view.getWidth() == 0 || view.getHeight() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Lays the snapshot over the skin colour so it stays readable once saved as JPEG. */
    public static Bitmap saveBitmap(Context c, int mode, Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Falls back to colorPrimary when no colour is stored; the fill shows through wherever the
        // snapshot is transparent.
        canvas.drawColor(App.preferences.getInt("color_averrage_bg", ContextCompat.getColor(c, R.color.colorPrimary)));
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }
}
