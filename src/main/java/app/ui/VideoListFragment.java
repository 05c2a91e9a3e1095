/*
 * Loads the video list for the gallery screen from a backend endpoint. Each returned string
 * becomes one Category in the inherited results list. loadResults posts the app language as a form
 * field. The reply must be a JSON object with success equal to 1 and a result array of strings.
 * The inherited loadState records the outcome, 1 loaded and 2 failed, and a successful load
 * scrolls back to the position saved under positionKey.
 */
package app.ui;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import app.model.Category;
import app.util.AppUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListFragment extends GalleryViewerFragment {

    private OkHttpClient client;

    public static VideoListFragment newInstance() {
        return new VideoListFragment();
    }

    /**
     * The client is built once per fragment with 10-second connect, write and read timeouts, and
     * AppUtils.BACKEND is added as an interceptor on every call.
     */
    public VideoListFragment() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(AppUtils.BACKEND)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    @Override
    void loadResults() {
        // The loading indicator is shown before the request is queued; the outcome is recorded
        // only through loadState.
        showLoading();
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("lang", getString(R.string.lang));
        Request request = new Request.Builder()
                .url("http://videos.example/gallery/videos/get_youtube_video_code_list.php")
                .post(body.build())
                .build();
        client.newCall(request).enqueue(AppUtils.onMainThread(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // loadState 2 marks a failed load. It is set on network failure, when the server
                // reports success other than 1 and when its reply is not the expected JSON.
                loadState = 2;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status counts as a failure without the body being read.
                if (!response.isSuccessful()) { loadState = 2; return; }
                String serverString = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(serverString);
                    if (jsonObject.getInt("success") == 1) {
                        loadState = 1;
                        JSONArray array = jsonObject.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            // Each string in the result array is added to results as one Category.
                            results.add(new Category(200, array.getString(i)));
                        }
                        // AppUtils.onMainThread runs this callback on the UI thread, where the
                        // adapter and RecyclerView are touched.
                        activity.runOnUiThread(this::refreshList);
                    }
                    else {
                        loadState = 2;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadState = 2;
                }
            }

            // The saved position is clamped to the last index: a saved 12 with 5 results scrolls
            // to 4.
            private void refreshList() {
                adapter.notifyDataSetChanged();
                int position = App.preferences.getInt(positionKey, 0);
                int lastPosition = results.size() - 1;
                recyclerView.scrollToPosition(position > lastPosition ? lastPosition : position);
            }
        }));
    }

    @Override
    protected void setupTitle() {
        activity.setTitle(getString(R.string.gallery_video));
    }

}
