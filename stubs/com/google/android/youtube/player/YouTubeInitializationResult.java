// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (the stand-in view never fails to initialize).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /**
     * Only SUCCESS here; the real enum also lists failure causes.
     */
    SUCCESS
}
