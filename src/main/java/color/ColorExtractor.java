/*
 * Reads every pixel once and returns the mean of each colour channel as an opaque colour, ignoring
 * alpha.
 */
package color;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Average colour of a picture (the skin's tint).
 */
public class ColorExtractor {
    private final Bitmap bitmap;

    public ColorExtractor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getAverageColor() {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Sums are long because an int would overflow: a 4000x3000 bitmap has 12,000,000 pixels,
        // and 255 per pixel sums to 3,060,000,000.
        long r = 0, g = 0, b = 0;
        for (int p : pixels) {
            r += Color.red(p);
            g += Color.green(p);
            b += Color.blue(p);
        }
        int n = Math.max(pixels.length, 1);
        return Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }
}
