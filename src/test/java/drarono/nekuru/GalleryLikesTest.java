/*
 * Tests for the image grid and viewer, the video list, failed loads with reload, and the likes and
 * comments bar. A Backend server runs for each test. Unlike ContentJobsTest, the activity is
 * launched only in tile, so a test can first create accounts, likes, comments or a sign-in on the
 * server. Loaded images are checked pixel for pixel against the files under stubs/server/files,
 * and asynchronous results are waited on with Backend.await. Failure paths are driven by pointing
 * AppUtils.serverUrl at small local HttpServers with fixed replies, then back at server.url().
 */
package drarono.nekuru;

import static drarono.nekuru.ContentJobsTest.click;
import static drarono.nekuru.ContentJobsTest.row;
import static drarono.nekuru.ContentJobsTest.shown;
import static drarono.nekuru.ContentJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import app.chat.CommentsFragment;
import app.chat.LikesFragment;
import app.model.Category;
import app.ui.GalleryFragment2;
import app.ui.GalleryViewerFragment;
import app.ui.ImageViewerFragment;
import app.ui.MotivationFragment;
import app.ui.VideoListFragment;
import app.util.AppUtils;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.MainActivity;
import server.Server;
import testutil.Backend;
import testutil.Launch;

/** The gallery (images, videos) and the likes and comments bar of content pages, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryLikesTest {
    /**
     * Started fresh for each test; its url() is used to point AppUtils.serverUrl back after a
     * failing server.
     */
    private Server server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Started before the activity, so its first requests reach the server.
        server = Backend.start();
        Launch.settings(10, 20, 150);
    }

    @After
    public void stop() {
        Launch.stop();
        server.stop();
    }

    /** Opens the main screen's tile titled title. */
    private View tile(int title) {
        // Launching here, not in start, lets a test seed the server and sign in before the app
        // reads that state.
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
        // Resolved against the working directory of the test run, the same files the server sends.
        byte[] b = Files.readAllBytes(Paths.get("stubs/server/files", name));
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    private static boolean shows(ImageView v, Bitmap b) {
        Drawable d = v.getDrawable();
        // sameAs compares size, configuration and every pixel, so the shown image must decode to
        // exactly the file's bitmap.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().sameAs(b);
    }

    /** The current page. */
    private static ImageView page(ViewPager pager) {
        // Child order in a ViewPager is not page order; the current page is the child whose left
        // edge is currentItem × width, e.g. 720 px for page 1 at 360dp xhdpi.
        for (int i = 0; ; i++) {
            // No end condition: if no child matches, getChildAt returns null and the call fails.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return (ImageView) pager.getChildAt(i);
        }
    }

    @Test
    public void imageGridOpensTheTappedImageAndSwipesToTheNext() throws Exception {
        click(tile(R.string.gallery), R.id.card_1, 500);
        RecyclerView grid = shown(main).getView().findViewById(R.id.rcv);
        // The grid fills asynchronously from the server, hence the wait for both images.
        Backend.await(() -> grid.getAdapter().getItemCount() == 2);
        Bitmap first = file("notsmoke/gallery/images/img_en/1.jpg"), second = file("notsmoke/gallery/images/img_en/2.jpg");
        // Waiting for the second thumbnail shows the grid has loaded images, not only rows.
        Backend.await(() -> shows(row(grid, 1).findViewById(R.id.iv_image), second));
        click(row(grid, 0), R.id.card, 1000);
        assertTrue(shown(main) instanceof ImageViewerFragment);
        ViewPager pager = shown(main).getView().findViewById(R.id.pager);
        // The viewer's title is the 1-based position over the image count.
        assertEquals("1 / 2", main.getTitle().toString());
        Backend.await(() -> shows(page(pager), first));
        pager.beginFakeDrag();
        // Dragging left by 60% of the width, past half a page, makes the pager settle on the next
        // page when the drag ends.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        Launch.idle(1000);
        assertEquals("2 / 2", main.getTitle().toString());
        Backend.await(() -> shows(page(pager), second));
    }

    @Test
    public void videoListShowsEachVideosTitleAndThumbnailAndATapPlaysIt() throws Exception {
        click(tile(R.string.gallery), R.id.card_2, 500);
        assertTrue(shown(main) instanceof VideoListFragment);
        RecyclerView list = shown(main).getView().findViewById(R.id.rcv);
        // Rows and their titles arrive asynchronously from the server.
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        String[] titles = {"The first week without cigarettes", "How the body recovers"};
        for (int i = 0; i < 2; i++) {
            View card = row(list, i);
            String title = titles[i];
            Bitmap thumbnail = file("vi/video00000" + (i + 1) + "/hqdefault.jpg");
            // Each card needs both its title and its thumbnail, which may arrive in either order.
            Backend.await(() -> text(card, R.id.tv_title).equals(title) && shows(card.findViewById(R.id.yt_thumbnail), thumbnail));
        }
        click(row(list, 1), R.id.card, 100);
        // Tapping a card opens the YouTube watch URL of that card's video id.
        assertEquals("https://www.youtube.com/watch?v=video000002", shadowOf(main).getNextStartedActivity().getDataString());

        // A title that arrives after its card was rebound to another video stays off that card.
        Field results = GalleryViewerFragment.class.getDeclaredField("results");
        // The list is read by reflection from GalleryViewerFragment's field results.
        results.setAccessible(true);
        List<Category> videos = (List<Category>) results.get(shown(main));
        Category first = videos.get(0);
        // Scrolls back so position 0 has a bound holder.
        row(list, 0);
        // Without an item animator, notifyItemChanged rebinds the same holder in place.
        list.setItemAnimator(null);
        // Clearing the subtitle makes the next bind of position 0 request the title again.
        first.subtitle = "";
        list.getAdapter().notifyItemChanged(0);
        relayout(list);
        // Before that title arrives, position 0 is rebound to the second video.
        videos.set(0, videos.get(1));
        list.getAdapter().notifyItemChanged(0);
        relayout(list);
        // The late title is stored on the first video's Category, while the card keeps the second
        // video's title.
        Backend.await(() -> first.subtitle.equals(titles[0]));
        assertEquals(titles[1], text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));
    }

    /** Lays the list out again at its size at once, without running the main looper. */
    private static void relayout(RecyclerView list) {
        // Exact specs of the current size, then layout at the same bounds, run pending adapter
        // updates synchronously, so no load completes between the two rebinds.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** A server that answers every request with status and body, after delay ms. */
    static HttpServer answering(int status, String body, long delay) throws IOException {
        // Port 0 lets the system choose a free port, read back later with getAddress().getPort().
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            try {
                // Runs on the server's thread for every request, holding each reply back by delay
                // ms.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] reply = body.getBytes();
            // For HttpExchange, -1 means no body, while 0 would mean a chunked body.
            ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        bad.start();
        return bad;
    }

    @Test
    public void aFailedLoadShowsReloadAndReloadLoadsTheList() throws Exception {
        // A server that is down, and one that reports success without the list.
        HttpServer[] bad = {answering(503, "", 0), answering(200, "{\"success\":1}", 0)};
        // Opens the gallery screen; its two cards are then tapped against each failing server.
        tile(R.string.gallery);
        for (HttpServer down : bad) {
            for (int card : new int[]{R.id.card_1, R.id.card_2}) {
                // Set before the tap, so that card's first load goes to the failing server.
                AppUtils.serverUrl = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
                click(shown(main).getView(), card, 500);
                View screen = shown(main).getView();
                Backend.await(() -> screen.findViewById(R.id.tv_reload).isShown());
                // Pointed back before tapping reload, so reload must issue a new request to the
                // working server.
                AppUtils.serverUrl = server.url();
                click(screen, R.id.tv_reload, 500);
                RecyclerView rv = screen.findViewById(R.id.rcv);
                // Reload must both fill the list and hide the loading view.
                Backend.await(() -> rv.getAdapter().getItemCount() == 2 && !screen.findViewById(R.id.ll_load).isShown());
                main.onBackPressed();
                Launch.idle(1000);
            }
            // Stops at once with no grace period, before the next failing server is tried.
            down.stop(0);
        }
    }

    @Test
    public void aLoadThatFailsWhileTheAppIsAwayOffersReloadOnReturn() throws Exception {
        // Each request fails with 503 after 1000 ms.
        HttpServer slow = answering(503, "", 1000);
        AppUtils.serverUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
        tile(R.string.gallery);
        for (int card : new int[]{R.id.card_1, R.id.card_2}) {
            click(shown(main).getView(), card, 100);
            View screen = shown(main).getView();
            // The 1000 ms reply delay is shorter than the 2000 passed to Launch.leaveAndReturn, so
            // the failure lands within that call, and reload must still show afterwards.
            Launch.leaveAndReturn(2000);
            Backend.await(() -> screen.findViewById(R.id.tv_reload).isShown());
            main.onBackPressed();
            Launch.idle(1000);
        }
        // Stops the slow server immediately, like the failing servers in the test above.
        slow.stop(0);
    }

    private static boolean likes(View page, String likes, String comments) {
        // An empty comment count means no comments are shown, as the stale-token test expects.
        return text(page, R.id.tv_like_count).equals(likes) && text(page, R.id.tv_comment_count).equals(comments);
    }

    @Test
    public void likeBarCountsTogglesListsTheLikersAndOpensTheComments() throws Exception {
        // The password from the account reply lets the test act on the server as gus.
        String gus = Backend.account(server, "gus@mail.ru").getString("password");
        String[] page = {"username", "gus", "password", gus, "folder", "motivation", "document", "facts", "lang", "en", "action", "0"};
        // gus likes the motivation facts document in "en" before the app starts, so the bar opens
        // at one like.
        Backend.post(server, "likes/set_like.php", page);
        // The comment reuses the like's fields and adds message and last_pid in the four new
        // slots.
        String[] comment = Arrays.copyOf(page, page.length + 4);
        comment[12] = "message";
        comment[13] = "Ten days without smoking";
        comment[14] = "last_pid";
        comment[15] = "0";
        Backend.post(server, "comments/send_comment.php", comment);
        // The app user is ann, so her like is added to gus's.
        Backend.signIn(server, "ann@mail.ru");
        click(tile(R.string.motivation), R.id.card_2, 1500);
        assertTrue(shown(main) instanceof MotivationFragment);
        View bar = shown(main).getView();
        Backend.await(() -> likes(bar, "1", "1"));
        click(bar, R.id.btn_like, 0);
        Backend.await(() -> likes(bar, "2", "1"));
        // ann's own like colours the count with text_accent.
        assertEquals(main.getColor(R.color.text_accent), ((TextView) bar.findViewById(R.id.tv_like_count)).getCurrentTextColor());
        click(bar, R.id.btn_like, 0);
        Backend.await(() -> likes(bar, "1", "1"));

        // The long press is consumed (true), so no click, which would toggle the like, follows it.
        assertTrue(bar.findViewById(R.id.btn_like).performLongClick());
        // Long press on the like button opens the likers list.
        Launch.idle(1500);
        assertTrue(shown(main) instanceof LikesFragment);
        RecyclerView likers = shown(main).getView().findViewById(R.id.rcv);
        // Two rows, with gus in the second.
        Backend.await(() -> likers.getAdapter().getItemCount() == 2);
        assertEquals("gus", text(row(likers, 1), R.id.tv_nickname));
        main.onBackPressed();
        Launch.idle(1500);
        // The comment button opens the comments, where gus's message is the first row.
        click(shown(main).getView(), R.id.btn_comment, 1500);
        assertTrue(shown(main) instanceof CommentsFragment);
        RecyclerView comments = shown(main).getView().findViewById(R.id.rcv);
        Backend.await(() -> comments.getAdapter().getItemCount() > 0);
        assertEquals("Ten days without smoking", text(row(comments, 0), R.id.tv_text));
    }

    private String snackbar() {
        // Gives the click's snackbar time to appear.
        Launch.idle(500);
        // A snackbar replacing another one shows once the old one has slid away.
        for (int i = 0; i < 20 && main.getWindow().getDecorView().findViewById(R.id.snackbar_text) == null; i++) Launch.idle(100);
        // If no snackbar appeared within the waits, findViewById returns null and this fails.
        return ((TextView) main.getWindow().getDecorView().findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void theLikeBarAsksToSignInWithoutAnAccountAndShowsTheServersErrorForAStaleToken() throws Exception {
        String gus = Backend.account(server, "gus@mail.ru").getString("password");
        // One like from gus and no comments, so the bar reads "1" and "".
        Backend.post(server, "likes/set_like.php", "username", "gus", "password", gus, "folder", "motivation", "document", "facts", "lang", "en", "action", "0");
        click(tile(R.string.motivation), R.id.card_2, 1500);
        View bar = shown(main).getView();
        Backend.await(() -> likes(bar, "1", ""));
        // Without an account, a tap only shows the sign-in snackbar.
        click(bar, R.id.btn_like, 0);
        assertEquals(main.getString(R.string.signin_community), snackbar());
        // A long press on the count is handled too, also asks to sign in, and must not open the
        // likers list.
        assertTrue(bar.findViewById(R.id.tv_like_count).performLongClick());
        assertEquals(main.getString(R.string.signin_community), snackbar());
        assertTrue(shown(main) instanceof MotivationFragment);

        Backend.signIn(server, "ann@mail.ru");
        // commit writes synchronously, so the next like sends the stale password.
        App.prefsEditor.putString("password", "stale").commit();
        click(bar, R.id.btn_like, 0);
        // The server's login error reaches the user as error_login_or_password.
        Backend.await(() -> snackbar().equals(main.getString(R.string.error_login_or_password)));
        // A rejected like leaves the count unchanged.
        assertTrue(likes(bar, "1", ""));
    }
}
