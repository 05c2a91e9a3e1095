/*
 * Shows a grid of gallery images whose names come from a POST request to the backend, with an
 * animated loading indicator running until the request ends. loadImageList clears the list, resets
 * the loading views and enqueues the request. Its callback sets loadState and fills the images
 * list, which the adapter shares, then refreshes the adapter and scrolls to the saved position.
 * showImage polls loadState every 100 ms through handler, and hides the loading views on success
 * or offers a reload on failure. onPause saves the first visible position and stops the polling;
 * onResume restarts it.
 */
package app.ui;

import static android.content.res.Configuration.ORIENTATION_PORTRAIT;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static androidx.core.content.ContextCompat.getColor;
import static androidx.core.content.ContextCompat.getDrawable;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import java.io.IOException;
import java.util.ArrayList;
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

import app.model.GalleryItem;
import app.adapter2.GalleryAdapter;
import app.util.AppUtils;

public class GalleryFragment2 extends ThemedFragment {
   
   private Handler handler;
   private ArrayList<GalleryItem> images;
   private LinearLayout loadingLayout;
   private ImageView loadingImage;
   private TextView reloadText;
   private Toolbar toolbar;
   /**
    * 0 means loading, 1 loaded and 2 failed. It is written by the request's callback and polled
    * by showImage, both on the UI thread.
    */
   private int loadState;
   public RecyclerView recyclerView;
   private GalleryAdapter adapter;
   
   private OkHttpClient client;
   /**
    * Preferences key under which onPause stores the first visible grid position and
    * refreshAndScroll reads it back.
    */
   private String positionKey;
   
   public GalleryFragment2() {
      positionKey = "image_gallery:position";
      images = new ArrayList<>();
      handler = new Handler();
      // All three timeouts are 10 seconds, so a stalled request ends in onFailure and the loading
      // loop switches to the reload prompt.
      client = new OkHttpClient
            .Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(AppUtils.BACKEND)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_gallery_viewer, container, false);
   }
   
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      setupToolbar();
      bindViews(view);

      // images lives on the fragment instance, so when only the view is recreated the earlier list
      // is kept and handed to the new adapter instead of being fetched again.
      if(images == null || images.size() == 0) {
         loadImageList();
      } else {
         adapter.refresh();
      }

      // applyTheme uses reloadText from bindViews and the toolbar from setupToolbar, so it must
      // come after both.
      applyTheme(false);
   }
   
   private void setupToolbar() {
      activity.appBar.removeAllViews();
      activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
   
      toolbar = (Toolbar) activity.getLayoutInflater().inflate(R.layout.toolbar_base, activity.appBar).findViewById(R.id.toolbar);
      activity.setSupportActionBar(toolbar);
   
      toolbar.setTitleTextColor(getColor(activity, R.color.white));
      toolbar.setNavigationIcon(getDrawable(activity,  R.drawable.ic_arrow_back));
      toolbar.setNavigationOnClickListener(v -> onBackClick(v));
   
      activity.setTitle(getString(R.string.gallery_image));
   }
   
   private void bindViews(View view) {
      recyclerView = view.findViewById(R.id.rcv);
      loadingLayout = view.findViewById(R.id.ll_load);
      loadingImage = view.findViewById(R.id.iv_load);
      reloadText = view.findViewById(R.id.tv_reload);
      reloadText.setOnClickListener(v -> onReloadClick(v));
   
      // Two columns in portrait, three in any other orientation.
      recyclerView.setLayoutManager(new GridLayoutManager(activity, activity.getResources().getConfiguration().orientation == ORIENTATION_PORTRAIT ? 2 : 3));
      // The adapter receives the same images list object, so names the callback adds show up on
      // its next refresh; the base address is chosen by whether the lang string resource is en.
      adapter = new GalleryAdapter(activity, getString(R.string.lang).equals("en") ? "http://app.example/notsmoke/gallery/images/img_en/" : "http://app.example/notsmoke/gallery/images/img/", images);
      recyclerView.setAdapter(adapter);
   }
   
   private void onBackClick(View v) {
      activity.onBackPressed();
   }
   
   private void onReloadClick(View v) {
      loadImageList();
   }
   
   // Cycles the loading animation frames until the image list request has finished.
   private void showImage(int id) {
      // Advances the frame index and wraps after 10, so indices cycle 0 to 10: id 10 becomes 11
      // and then 0. Starting from scheduleSlide(0), the first frame drawn is 1.
      ++id;
      if (id == 11) {
         id = 0;
      }
   
      loadingImage.setImageBitmap(AppUtils.buildCigaretteRow(activity, id));
   
      // On success the whole loading area goes away, and polling stops because nothing is
      // rescheduled.
      if (loadState == 1) {
         loadingLayout.setVisibility(GONE);
         loadingImage.setVisibility(GONE);
         reloadText.setVisibility(GONE);
      } else if (loadState == 2) {
         // On failure the frame just drawn is replaced by an error title and the reload text
         // appears; polling stops here too, and tapping reload starts it again through
         // resetLoading.
         reloadText.setVisibility(VISIBLE);
         loadingImage.setImageBitmap(AppUtils.buildTitleBitmap(getString(R.string.error2)));
      } else {
         // Still loading, so the next frame is drawn in 100 ms.
         scheduleSlide(id);
      }
   }
   
   private void loadImageList() {
      // Clearing first means a reload never appends names to an earlier result.
      images.clear();
   
      // resetLoading sets loadState to 0 before the request is enqueued, so the loop it starts
      // keeps animating until the callback writes 1 or 2.
      resetLoading();
   
      // The form's only field is lang, taken from the string resource, so the request is made for
      // the app's language.
      MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("lang", getString(R.string.lang));
   
      Request request = new Request.Builder().url("http://app.example/notsmoke/gallery/images/get_image_list.php")
            .post(builder.build()).build();
   
      client.newCall(request).enqueue(AppUtils.onMainThread(new Callback() {
         @Override
         public void onFailure(Call call, IOException e) {
            e.printStackTrace();
            loadState = 2;
         }
      
         @Override
         public void onResponse(Call call, Response response) throws IOException {
            if(response.isSuccessful()) {
               String result = response.body().string();
               try {
                  JSONObject object = new JSONObject(result);
                  // A body without success equal to 1, a JSON parse error, a non-success status
                  // and a network failure all end in state 2.
                  if(object.getInt("success") == 1) {
                     loadState = 1;
      
                     JSONArray array = object.getJSONArray("result");
      
                     for(int i = 0; i < array.length(); i++) {
                        String name = array.getString(i);
         
                        images.add(new GalleryItem(name, "gallery", name));
                     }
      
                     // refreshAndScroll is posted only after every name from result has been
                     // added, so the adapter refresh sees the complete list.
                     activity.runOnUiThread(this::refreshAndScroll);
                  } else {
                     loadState = 2;
                  }
      
               } catch (JSONException e) {
                  e.printStackTrace();
                  loadState = 2;
               }
            } else {
               loadState = 2;
            }
         }
   
         private void refreshAndScroll() {
            adapter.refresh();
   
            int position = App.preferences.getInt(positionKey, 0);
            int lastItem = images.size() - 1;
            // The saved position is clamped to the last index; for example, a saved 40 with 25
            // images scrolls to 24, since the list can be shorter than when the position was
            // saved.
            recyclerView.scrollToPosition(position > lastItem ? lastItem : position);
         }
      }));
   }
   
   public static GalleryFragment2 newInstance() {
      return new GalleryFragment2();
   }
   
   
   private void scheduleSlide(int id) {
      // Each pending frame is a handler message, which onPause and onResume cancel with
      // removeCallbacksAndMessages(null).
      handler.postDelayed(() -> showImage(id), 100L);
   }
   
   private void resetLoading() {
      loadingLayout.setVisibility(VISIBLE);
      loadingImage.setVisibility(VISIBLE);
      reloadText.setVisibility(INVISIBLE);
      loadState = 0;
      scheduleSlide(0);
   }
   
   @Override
   public void onResume() {
      super.onResume();
      // The loading loop that onPause stops starts again; it shows the list's outcome and ends
      // once the request has finished.
      handler.removeCallbacksAndMessages(null);
      // Clearing pending frames first keeps a second animation loop from starting alongside one
      // still queued.
      scheduleSlide(0);
   }
   
   @Override
   public void onPause() {
      super.onPause();
   
      // Stores the first visible item for refreshAndScroll to use after the next successful load;
      // commit writes synchronously before the polling is stopped.
      App.prefsEditor.putInt(positionKey, ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition()).commit();
      handler.removeCallbacksAndMessages(null);
   }
   
   @Override
   protected void updateViews() {
   
   }
   
   @Override
   public void applyTheme(boolean refresh) {
      super.applyTheme(refresh);
   
      if (toolbar != null) {
         toolbar.setBackgroundColor(backgroundColor);
      }
   
      // Unlike the toolbar, reloadText is used without a null check, so this method expects
      // bindViews to have run.
      reloadText.setBackgroundColor(cardColor);
   
      // onViewCreated passes false because the adapter has just been created or refreshed there.
      if(refresh) adapter.refresh();
   }
}
