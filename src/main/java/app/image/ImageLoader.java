/*
 * Single-method interface, so each implementation decides how the url reaches the view.
 */
package app.image;

import android.widget.ImageView;

/**
 * Loads an image url into a view; the int picks the placeholder (e.g. gender).
 */
public interface ImageLoader {
    void load(ImageView view, String url, int placeholder);
}
