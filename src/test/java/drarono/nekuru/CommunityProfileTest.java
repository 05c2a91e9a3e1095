package drarono.nekuru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import drarono.nekuru.ui.activity.LoginActivity;
import drarono.nekuru.ui.activity.MainActivity;
import server.Server;
import testutil.Backend;
import testutil.Launch;

/** Community profile, members, black list, rating, stats and complaints jobs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityProfileTest {
    private Server server;

    @Before
    public void start() throws Exception {
        server = Backend.start();
        Launch.settings(10, 20, 150);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void click(View v) {
        v.performClick();
        Launch.idle(1000);
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(DialogAction which) {
        dialog().getActionButton(which).performClick();
        Launch.idle(500);
    }

    private static void openCommunity(MainActivity main) {
        RecyclerView tiles = main.findViewById(R.id.rcv);
        tiles.scrollToPosition(7);
        Launch.idle(100);
        click(tiles.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.card));
    }

    private static String text(MainActivity main, int id) {
        TextView v = main.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    private static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /** The row of the list on screen whose view id shows text, or null. */
    static View row(MainActivity main, int id, String text) {
        RecyclerView list = screen(main).getView().findViewById(R.id.rcv);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView v = list.getChildAt(i).findViewById(id);
            if (v != null && v.getText().toString().equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** The popup menu on screen (androidx PopupMenu), with the items it kept. */
    @SuppressWarnings("unchecked")
    static Menu popup() throws Exception {
        Object g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field f = g.getClass().getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> views = (List<View>) f.get(g);
        ListView list = find(views.get(views.size() - 1));
        return ((MenuAdapter) list.getAdapter()).getAdapterMenu();
    }

    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = find(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    static void choose(View anchor, int item) throws Exception {
        click(anchor);
        popup().performIdentifierAction(item, 0);
        Launch.idle(500);
    }

    /** Types text into MainActivity's editor panel and sends it. */
    private static void send(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.et_message)).setText(text);
        click(main.findViewById(R.id.btn_send));
    }

    @Test
    public void myProfileAfterLogInShowsTheHeaderAndTakesPostsAndStatus() throws Exception {
        Backend.account(server, "ann@mail.ru", "nickname", "Ann");
        MainActivity main = Launch.main();
        openCommunity(main);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) login.findViewById(R.id.et_login_email)).setText("ann");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret123");
        click(login.findViewById(R.id.btn_login_done));
        Backend.await(login::isFinishing);
        openCommunity(main);
        Backend.await(() -> text(main, R.id.tv_title).equals("Ann"));
        Server.User ann = server.users.get("ann");
        choose(main.findViewById(R.id.iv_popup_menu), R.id.item_my_profile_add_status);
        send(main, "Day ten");
        Backend.await(() -> text(main, R.id.tv_status).equals("Day ten"));
        assertEquals("Day ten", ann.status);
        choose(main.findViewById(R.id.iv_popup_menu), R.id.item_my_profile_delete_status);
        press(DialogAction.POSITIVE);
        Backend.await(() -> ann.status.isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.frame_status).getVisibility());

        click(main.findViewById(R.id.btn_add_post));
        send(main, "First post");
        Backend.await(() -> row(main, R.id.tv_text, "First post") != null);
        choose(row(main, R.id.tv_text, "First post").findViewById(R.id.view_menu), R.id.item_post_edit);
        send(main, "Edited post");
        Backend.await(() -> row(main, R.id.tv_text, "Edited post") != null);
        choose(row(main, R.id.tv_text, "Edited post").findViewById(R.id.view_menu), R.id.item_post_remove);
        press(DialogAction.POSITIVE);
        Backend.await(() -> row(main, R.id.tv_text, "Edited post") == null);
        assertTrue(server.users.get("ann") != null);
    }
}
