/*
 * Shows a vertical gallery of YouTube videos, one card per Category, whose title field holds the
 * video id. Each card loads its thumbnail through a YouTubeThumbnailView and its title and
 * statistics from the YouTube Data API via OkHttp, caching them on the Category. Holder state
 * lives in view tags. R.id.initialize is 1 after a failed init, 2 while initializing and 3 when
 * ready. R.id.thumbnailloader holds the loader, and R.id.videoid holds the id last bound, which
 * the async callbacks check before touching views. Card color comes from the average background
 * color saved when a skin is chosen, and refresh rereads it together with the text size.
 */
package app.adapter2;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Category;
import app.util.AppUtils;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.MainActivity;

import com.google.android.youtube.player.YouTubeThumbnailView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callback.VideoActionListener;

public class VideoGalleryAdapter extends RecyclerView.Adapter<VideoGalleryAdapter.BaseGalleryViewHolder> {

    private MainActivity activity;
    /**
     * Elements are cast to Category.
     */
    private List items;
    private int topPadding;
    private int sidePadding;
    private int bottomPadding;
    private int spacePadding;
    private int colorBg;

    private float textSize;

    private VideoActionListener listener;

    public VideoGalleryAdapter(MainActivity activity, List items, VideoActionListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;

        // getDimension returns pixels as a float, truncated here to int.
        topPadding = (int) activity.getResources().getDimension(R.dimen.top_paddings);
        sidePadding = (int) activity.getResources().getDimension(R.dimen.side_padding);
        bottomPadding = (int) activity.getResources().getDimension(R.dimen.bottom_paddings);
        spacePadding = (int) activity.getResources().getDimension(R.dimen.space_padding);

        loadColorBg();
        loadTextSize();
    }

    private void loadTextSize() {
        textSize = AppUtils.getMiddleTextSize(activity);
    }

    private void loadColorBg() {
        // Derives the tile color from the value saved on skin selection. The literal default is
        // used when none has been saved.
        colorBg = AppUtils.getTileColor(App.preferences.getInt("color_averrage_bg", -16445406));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(BaseGalleryViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(BaseGalleryViewHolder holder, int position) {
        holder.bind();
    }

    @Override
    public BaseGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // There is only one view type, so every row is a VideoViewHolder.
        return new VideoViewHolder(inflater.inflate(R.layout.view_holder_gallery_video, parent, false));
    }

    public void refresh() {
        loadColorBg();
        loadTextSize();

        notifyDataSetChanged();
    }

    abstract class BaseGalleryViewHolder extends RecyclerView.ViewHolder {
        protected CardView cardView;
        protected FrameLayout frameLayout;

        BaseGalleryViewHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.frame);
            cardView = itemView.findViewById(R.id.card);
        }

        abstract void bind();

        /**
         * Example with 3 items: row 0 gets top padding and no bottom, row 1 gets spacing above,
         * row 2 gets spacing above and bottom padding. With a single item, the position-0 branch
         * wins, so it gets no bottom padding.
         */
        void applyPadding(int position) {
            if (position == 0) {
                frameLayout.setPadding(sidePadding, topPadding, sidePadding, 0);
            } else if (position == items.size() - 1) {
                frameLayout.setPadding(sidePadding, spacePadding, sidePadding, bottomPadding);
            } else {
                frameLayout.setPadding(sidePadding, spacePadding, sidePadding, 0);
            }

            // The color is reapplied on every bind, so refresh changes it on visible cards.
            cardView.setCardBackgroundColor(colorBg);
        }
    }

    class VideoViewHolder extends BaseGalleryViewHolder {

        private FrameLayout frameThumbnail;
        private YouTubeThumbnailView thumbnailView;
        private ImageView logoView;
        public TextView titleView;

        VideoViewHolder(View itemView) {
            super(itemView);
            frameThumbnail = itemView.findViewById(R.id.frame_thumbnail);
            thumbnailView = itemView.findViewById(R.id.yt_thumbnail);
            logoView = itemView.findViewById(R.id.iv_yt_logo);
            titleView = itemView.findViewById(R.id.tv_title);
            // Initialization starts as soon as the holder is created, so it is usually under way
            // before the first bind.
            initThumbnail();
        }

        /**
         * Sends a GET for the video whose id is category.title. The callbacks run on an OkHttp
         * background thread, so view updates are posted to the UI thread.
         */
        private void loadTitle(final Category category) {
            HttpUrl.Builder builder = HttpUrl.parse("https://www.googleapis.com/youtube/v3/videos").newBuilder();
            builder.addQueryParameter("id", category.title);
            builder.addQueryParameter("key", "YOUR_YOUTUBE_API_KEY"); //Adding APIKEY
            builder.addQueryParameter("fields", "items(snippet(title),statistics)"); // Only show Tittle and Statics
            builder.addQueryParameter("part", "snippet,statistics");

            String url = builder.build().toString();

            Request request = new Request.Builder().url(url).build();

            // A new client is built for each request, each with the AppUtils.BACKEND interceptor.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(AppUtils.BACKEND).build();

            Call call = client.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures are only logged. subtitle stays empty, so the next bind requests
                    // again.
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // On a non-success status the body is closed unread and nothing is stored, so
                    // a later bind retries.
                    if (response.isSuccessful()){
                        String responseData = response.body().string();
                        try {
                            JSONObject json = new JSONObject(responseData);
                            JSONArray items = json.getJSONArray("items");

                            // Only the first result is read. An empty items array makes
                            // getJSONObject throw JSONException, which is caught below.
                            JSONObject json1 = items.getJSONObject(0);
                            JSONObject snippet = json1.getJSONObject("snippet");
                            JSONObject statistics = json1.getJSONObject("statistics");

                            final String title = snippet.getString("title");
                            // If any statistics key is missing, getInt throws and none of the
                            // values is stored.
                            final int viewCount = statistics.getInt("viewCount");
                            final int likeCount = statistics.getInt("likeCount");
                            final int dislikeCount = statistics.getInt("dislikeCount");

                            // The category and views are updated only on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateCategory(category, title, viewCount, likeCount, dislikeCount);
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else response.close();
                }

                // Stores the fetched values on the category so later binds show the subtitle
                // without another request. The statistics go to viewCount, likeCount, dislikeCount.
                // The title is shown only while the holder still shows this video.
                private void updateCategory(Category category, String title, int viewCount, int likeCount, int dislikeCount) {
                    category.subtitle = title;
                    category.viewCount = viewCount;
                    category.likeCount = likeCount;
                    category.dislikeCount = dislikeCount;

                    if (category.title.equals(thumbnailView.getTag(R.id.videoid))) {
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(title);
                    }
                }
            });
        }

        /**
         * Hands the tapped Category to the VideoActionListener.
         */
        private void onItemClick(Category item, View v) {
            listener.onVideoClick(item);
        }

        @Override
        public void bind() {
            int position = getAdapterPosition();
            applyPadding(position);

            final Category category = (Category) VideoGalleryAdapter.this.items.get(position);

            logoView.setVisibility(View.VISIBLE);
            // The id is tagged before any async work starts, so the title and thumbnail callbacks
            // can tell whether the holder has since been rebound.
            thumbnailView.setTag(R.id.videoid, category.title);
            logoView.setBackgroundColor(Color.BLACK);

            // An empty subtitle means the title has not been fetched yet. The title stays hidden
            // until the response arrives, and each such bind sends its own request.
            if (category.subtitle.equals("")) {
                titleView.setVisibility(View.GONE);
                loadTitle(category);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(category.subtitle);
            }

            // The tag is always set, because the constructor runs initThumbnail. In state 2
            // nothing happens here: the success callback reads the videoid tag and loads it then.
            int init = (int)thumbnailView.getTag(R.id.initialize);
            if (init == 1) {
                // This retries after a failed init. initThumbnail resets the videoid tag to an
                // empty string, so the next line restores it.
                initThumbnail();
                thumbnailView.setTag(R.id.videoid, category.title);
            } else if (init == 3) {
                YouTubeThumbnailLoader loader = (YouTubeThumbnailLoader)thumbnailView.getTag(R.id.thumbnailloader);
                // The loader is ready, so it switches straight to this video.
                loader.setVideo(category.title);
            }

            cardView.setOnClickListener(view -> onItemClick(category, view));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        /**
         * Marks the view as initializing and clears the stored loader and video id. It then starts
         * asynchronous initialization, whose callbacks move the state to 3 on success or 1 on
         * failure.
         */
        void initThumbnail() {
            logoView.setBackgroundColor(Color.BLACK);

            thumbnailView.setTag(R.id.initialize, 2);
            thumbnailView.setTag(R.id.thumbnailloader, null);
            thumbnailView.setTag(R.id.videoid, "");


            try {
                thumbnailView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {

                        if (activity != null) {
                            // The loader is recorded in the activity's pendingParams map, keyed by
                            // the thumbnail view.
                            activity.pendingParams.put(view, loader);
                        }

                        thumbnailView.setTag(R.id.initialize, 3);
                        thumbnailView.setTag(R.id.thumbnailloader, loader);

                        loader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {

                            @Override
                            public void onThumbnailError(YouTubeThumbnailView thumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                                // On a load error the logo keeps a black background.
                                logoView.setBackgroundColor(Color.BLACK);
                            }

                            @Override
                            public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
                                // The thumbnail counts as current only if its id matches the last
                                // requested id. Then the logo background becomes transparent;
                                // otherwise it stays black.
                                String oldVideoId = (String)thumbnailView.getTag(R.id.videoid);
                                if (oldVideoId.equals(videoId)) {
                                    logoView.setBackgroundColor(Color.TRANSPARENT);
                                } else {
                                    logoView.setBackgroundColor(Color.BLACK);
                                }

                                // Sizes the frame to the measured width, scaled by the thumbnail's
                                // aspect ratio. For example, a 480×360 drawable at width 1000
                                // gives height (360/480)×1000 = 750.
                                int width = thumbnailView.getMeasuredWidth();
                                frameThumbnail.getLayoutParams().width = width;
                                frameThumbnail.getLayoutParams().height = (int)(((float)thumbnailView.getDrawable().getIntrinsicHeight() / thumbnailView.getDrawable().getIntrinsicWidth()) * width);
                            }
                        });

                        // If bind ran before initialization finished, its id is already tagged and
                        // is loaded now. An empty id means nothing has been bound yet.
                        String videoId = (String) thumbnailView.getTag(R.id.videoid);
                        if (videoId != null && !videoId.isEmpty()) {
                            loader.setVideo(videoId);
                        }
                    }

                    @Override
                    public void onInitializationFailure (YouTubeThumbnailView view, YouTubeInitializationResult error){
                        // State 1 makes the next bind call initThumbnail again.
                        thumbnailView.setTag(R.id.initialize, 1);
                        logoView.setBackgroundColor(Color.BLACK);
                    }
                });
            } catch (Exception e) {
            }
        }
    }
}
