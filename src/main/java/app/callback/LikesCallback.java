/*
 * One-method callback through which a likes request hands its result back to whoever asked for it.
 */
package app.callback;

import app.util.QuitData;

/**
 * Receives like and comment counts (or Action.ERROR with a code in likes).
 */
public interface LikesCallback {
    void onLikesResult(QuitData.Action action, String likes, String myLike, String comments, String myComment);
}
