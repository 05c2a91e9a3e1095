/*
 * Abstract fragment showing a vertical list of video cards, with a frame-by-frame loading
 * animation that runs until the subclass reports an outcome. onViewCreated wires the views and
 * adapter, calls setupTitle, and calls loadResults only while results is empty. The subclass fills
 * results and sets loadState to 1 or 2. The Handler loop, started by showLoading or onResume,
 * polls that field every 100 ms and switches to the list or the reload text. onPause stores the
 * first visible position and stops the loop.
 */
package app.ui;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import java.util.ArrayList;
import java.util.List;

import app.adapter2.VideoGalleryAdapter;
import app.model.Category;
import app.util.AppUtils;
import callback.VideoActionListener;

/**
 * A list of video cards loaded by the subclass (loadResults), with the same loading animation and
 * reload text as the image gallery. loadState: 0 loading, 1 loaded, 2 failed.
 */
public abstract class GalleryViewerFragment extends ThemedFragment implements VideoActionListener {

    /**
     * The same list object is handed to the adapter in onViewCreated and outlives the view, so a
     * rebuilt view finds it already filled.
     */
    protected List results = new ArrayList();
    protected int loadState;
    /**
     * Protected, so a subclass can assign its own key; onPause writes the position under it.
     */
    protected String positionKey = "video_gallery:position";
    protected RecyclerView recyclerView;
    protected VideoGalleryAdapter adapter;

    /**
     * Made with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment; every frame callback goes through it, so removeCallbacksAndMessages stops them
     * all.
     */
    private Handler handler = new Handler();
    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    private TextView reloadText;
    private Toolbar toolbar;

    /**
     * Package-private, so subclasses must live in app.ui; the reload text's click listener also
     * calls it.
     */
    abstract void loadResults();

    /**
     * Runs after the toolbar and adapter are set up.
     */
    protected abstract void setupTitle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = setupBaseToolbar();
        recyclerView = view.findViewById(R.id.rcv);
        loadingLayout = view.findViewById(R.id.ll_load);
        loadingImage = view.findViewById(R.id.iv_load);
        reloadText = view.findViewById(R.id.tv_reload);
        // Retries call loadResults directly; this listener does not reset loadState, so any
        // restart of the animation is up to the subclass.
        reloadText.setOnClickListener(v -> loadResults());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new VideoGalleryAdapter(activity, results, this);
        recyclerView.setAdapter(adapter);
        setupTitle();
        // Non-empty results mean the data survived a view rebuild, so the loading overlay is
        // hidden without a new request.
        if (results.isEmpty()) {
            loadResults();
        } else {
            loadingLayout.setVisibility(GONE);
        }
        // Called last, because applyTheme touches reloadText and, with refresh, the adapter.
        applyTheme(false);
    }

    protected void showLoading() {
        loadingLayout.setVisibility(VISIBLE);
        loadingImage.setVisibility(VISIBLE);
        reloadText.setVisibility(INVISIBLE);
        // State 0 keeps showFrame rescheduling itself.
        loadState = 0;
        scheduleFrame(0);
    }

    private void scheduleFrame(int id) {
        handler.postDelayed(() -> showFrame(id), 100L);
    }

    // Cycles the loading frames 0..10 every 100 ms while loadState is 0.
    private void showFrame(int id) {
        // Wraps after 10: showFrame(9) draws frame 10 and showFrame(10) draws frame 0.
        id = id == 10 ? 0 : id + 1;
        loadingImage.setImageBitmap(AppUtils.buildCigaretteRow(activity, id));
        // The frame is drawn before the check, so the last tick paints one more frame, which state
        // 2 then replaces with the error bitmap.
        if (loadState == 1) {
            loadingLayout.setVisibility(GONE);
        } else if (loadState == 2) {
            reloadText.setVisibility(VISIBLE);
            loadingImage.setImageBitmap(AppUtils.buildTitleBitmap(getString(R.string.error2)));
        } else {
            scheduleFrame(id);
        }
    }

    @Override
    public void onVideoClick(Category item) {
        try {
            // Builds a watch URL from item.title, so title must hold the video id; with no app to
            // open it, the tap is ignored.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + item.title)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading loop that onPause stops starts again; it shows the list's outcome and ends
        // once the request has finished.
        handler.removeCallbacksAndMessages(null);
        scheduleFrame(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // findFirstVisibleItemPosition gives RecyclerView.NO_POSITION (-1) when nothing is shown,
        // and that value is stored as is.
        App.prefsEditor.putInt(positionKey, ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition()).commit();
        // Stops the loop so no frame touches the views while the fragment is paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void updateViews() {
    }

    @Override
    public void applyTheme(boolean refresh) {
        super.applyTheme(refresh);
        // The toolbar is null-checked but reloadText is not, so applyTheme needs onViewCreated to
        // have found the views first.
        if (toolbar != null) toolbar.setBackgroundColor(backgroundColor);
        reloadText.setBackgroundColor(cardColor);
        if (refresh) adapter.refresh();
    }
}
