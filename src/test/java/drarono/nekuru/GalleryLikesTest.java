package drarono.nekuru;

import static drarono.nekuru.ContentJobsTest.click;
import static drarono.nekuru.ContentJobsTest.row;
import static drarono.nekuru.ContentJobsTest.shown;
import static drarono.nekuru.ContentJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.chat.CommentsFragment;
import app.chat.LikesFragment;
import app.ui.GalleryFragment2;
import app.ui.ImageViewerFragment;
import app.ui.MotivationFragment;
import app.ui.VideoListFragment;
import app.util.AppUtils;
import drarono.nekuru.ui.activity.MainActivity;
import server.Server;
import testutil.Backend;
import testutil.Launch;

/** The gallery (images, videos) and the likes and comments bar of content pages, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryLikesTest {
    private Server server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = Backend.start();
        Launch.settings(10, 20, 150);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the main screen's tile titled title. */
    private View tile(int title) {
        main = Launch.main();
        RecyclerView rv = shown(main).getView().findViewById(R.id.rcv);
        for (int i = 0; ; i++) {
            View v = row(rv, i);
            if (text(v, R.id.tv_title).equals(main.getString(title))) {
                click(v, R.id.card, 1500);
                return shown(main).getView();
            }
        }
    }

    /** The server's file as a bitmap. */
    private static Bitmap file(String name) throws IOException {
        byte[] b = Files.readAllBytes(Paths.get("stubs/server/files", name));
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    private static boolean shows(ImageView v, Bitmap b) {
        Drawable d = v.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().sameAs(b);
    }

    /** The current page. */
    private static ImageView page(ViewPager pager) {
        for (int i = 0; ; i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return (ImageView) pager.getChildAt(i);
        }
    }

    @Test
    public void imageGridOpensTheTappedImageAndSwipesToTheNext() throws Exception {
        click(tile(R.string.gallery), R.id.card_1, 500);
        RecyclerView grid = shown(main).getView().findViewById(R.id.rcv);
        Backend.await(() -> grid.getAdapter().getItemCount() == 2);
        Bitmap first = file("notsmoke/gallery/images/img_en/1.jpg"), second = file("notsmoke/gallery/images/img_en/2.jpg");
        Backend.await(() -> shows(row(grid, 1).findViewById(R.id.iv_image), second));
        click(row(grid, 0), R.id.card, 1000);
        assertTrue(shown(main) instanceof ImageViewerFragment);
        ViewPager pager = shown(main).getView().findViewById(R.id.pager);
        assertEquals("1 / 2", main.getTitle().toString());
        Backend.await(() -> shows(page(pager), first));
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        Launch.idle(1000);
        assertEquals("2 / 2", main.getTitle().toString());
        Backend.await(() -> shows(page(pager), second));
    }
}
