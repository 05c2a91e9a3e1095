package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.content.ContextCompat;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

/**
 * Snapshot helpers for sharing a screen part as a picture.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** Draws the view into a bitmap of its size; null when it has no size yet. */
    public static Bitmap captureView(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Lays the snapshot over the skin colour so it stays readable once saved as JPEG. */
    public static Bitmap prepare(Context context, int mode, Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(App.preferences.getInt("color_averrage_bg", ContextCompat.getColor(context, R.color.colorPrimary)));
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }
}
