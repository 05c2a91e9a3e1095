// Stand-in for com.google.android.youtube.player.YouTubeThumbnailLoader: loads a video's thumbnail image through Picasso.
package com.google.android.youtube.player;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class YouTubeThumbnailLoader {

    private final YouTubeThumbnailView view;
    private OnThumbnailLoadedListener listener;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    public void setVideo(String videoId) {
        // Fetches the image with Picasso and reports every failure as NETWORK_ERROR; the real
        // loader goes through the YouTube service.
        Picasso.get().load("https://img.youtube.com/vi/" + videoId + "/hqdefault.jpg").into(view, new Callback() {
            @Override
            public void onSuccess() {
                if (listener != null) listener.onThumbnailLoaded(view, videoId);
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) listener.onThumbnailError(view, ErrorReason.NETWORK_ERROR);
            }
        });
    }

    public void release() {
        Picasso.get().cancelRequest(view);
        listener = null;
    }

    public enum ErrorReason {
        NETWORK_ERROR
    }

    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }
}
