/*
 * Reads its Item argument in onViewCreated, hands the image list to a ViewPager adapter, opens on
 * the saved page and keeps the activity title in step with the page. Page changes write the new
 * index back into args.priority, so the Item always holds the page on screen. Each page is a plain
 * ImageView that Picasso fills from args.notes plus the image path.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import drarono.nekuru.R;

import java.util.List;

import app.model.GalleryItem;
import app.model.Item;

/**
 * Pages through full-size images. The Item carries the url folder (notes), the GalleryItem list
 * (tags) and the first page (priority); the title shows "page / count".
 */
public class ImageViewerFragment extends ThemedFragment {

    private Item args;
    private List images;
    private Toolbar toolbar;
    private ViewPager pager;

    /**
     * The only place the arguments are set; onViewCreated reads the Item back under the same key
     * and throws NullPointerException without it.
     */
    public static ImageViewerFragment newInstance(Item item) {
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arguments", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        args = getArguments().getParcelable("arguments");
        images = args.tags;
        toolbar = setupBaseToolbar();
        pager = view.findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stored on the Item so that showTitle reads the page now shown.
                args.priority = position;
                showTitle();
            }
        });
        // false jumps with no animation; showTitle is called again below because moving to the
        // page already shown (0 at start) does not fire onPageSelected.
        pager.setCurrentItem(args.priority, false);
        showTitle();
        applyTheme(false);
    }

    private void showTitle() {
        // Example: page index 2 of 5 images shows "3 / 5".
        activity.setTitle((args.priority + 1) + " / " + images.size());
    }

    @Override
    protected void updateViews() {
    }

    @Override
    public void applyTheme(boolean refresh) {
        super.applyTheme(refresh);
        if (toolbar != null) toolbar.setBackgroundColor(backgroundColor);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            // The path is appended as is, so any separator must already be in notes or the path;
            // the list is raw, hence the cast.
            Picasso.get().load(args.notes + ((GalleryItem) images.get(position)).getPath())
                    .placeholder(R.drawable.ic_sand_clock_small_white)
                    .error(R.drawable.ic_error_small_white)
                    .into(image);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added, so only the pages ViewPager still holds
            // stay attached.
            container.removeView((View) object);
        }
    }
}
