/*
 * One-method callback that receives the tapped tile's Category.
 */
package callback;

import app.model.Category;

/**
 * Told when a video tile is tapped.
 */
public interface VideoActionListener {
    void onVideoClick(Category item);
}
