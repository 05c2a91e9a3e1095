/*
 * Robolectric tests that run MainActivity against a local Server and check how profiles behave:
 * which menus and tabs each role gets, who can see a closed wall or a black-listed profile, how
 * the subscriber count changes, which subscriber list a refresh loads, member search paging, and
 * the order of the rating. Each test first seeds users and their relations straight on the server
 * through token and Backend.post. It then signs ann in through open(), which sets her role,
 * launches the activity and waits for her own profile. From there it opens fragments and waits
 * with Backend.await for a visible text before it asserts anything. The server is started before
 * each test and stopped after the activity.
 */
package app.chat;

import static drarono.nekuru.CommunityChatTest.pull;
import static drarono.nekuru.CommunityProfileTest.choose;
import static drarono.nekuru.CommunityProfileTest.click;
import static drarono.nekuru.CommunityProfileTest.openCommunity;
import static drarono.nekuru.CommunityProfileTest.popup;
import static drarono.nekuru.CommunityProfileTest.row;
import static drarono.nekuru.CommunityProfileTest.screen;
import static drarono.nekuru.CommunityProfileTest.tab;
import static drarono.nekuru.CommunityProfileTest.text;
import static drarono.nekuru.CommunityProfileTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.DatedItem;
import app.model.Item;
import app.util.QuitData;
import devlight.io.library.ntb.NavigationTabBar;
import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.MainActivity;
import server.Server;
import testutil.Backend;
import testutil.Launch;

/** Rules the profile jobs rest on: role-only menus and tabs, wall access and privacy, subscriber count, rating order. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {
    /**
     * A new server is made for every test in start(), and tests change its users map directly to
     * set roles, flags and avatars.
     */
    private Server server;

    @Before
    public void start() throws Exception {
        server = Backend.start();
        // This runs before any activity is launched, so every MainActivity made through open()
        // starts with these same settings.
        Launch.settings(10, 20, 150);
    }

    @After
    public void stop() {
        // Teardown runs in reverse: the activity side is stopped first, then the server it was
        // talking to.
        Launch.stop();
        server.stop();
    }

    /**
     * Clicks the anchor, then returns the item ids of the popup menu that opened, in menu order,
     * so assertEquals also checks their order.
     */
    private static List<Integer> menu(View anchor) throws Exception {
        click(anchor);
        Menu m = popup();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < m.size(); i++) ids.add(m.getItem(i).getItemId());
        return ids;
    }

    /** Signs ann in with role, opens her profile, then the profile of user; returns the app. */
    private MainActivity open(String ann, int role, String user, String title) throws Exception {
        // The role is written both to the server's user record and to the local "role" pref, so
        // the server and the app's own checks see the same role.
        server.users.get(ann).role = role;
        App.prefsEditor.putInt("role", role).commit();
        MainActivity main = Launch.main();
        openCommunity(main);
        // The title showing ann's name means her own profile has loaded, and only then is another
        // profile opened on top of it.
        Backend.await(() -> text(main, R.id.tv_title).equals(ann));
        if (user != null) {
            main.openFragment(QuitData.Screen.FRAGMENT_PROFILE, true, new Item(user, false));
            // Passing a null title skips this wait, for callers that wait on some other sign of
            // the profile, such as a row text.
            if (title != null) Backend.await(() -> text(main, R.id.tv_title).equals(title));
        }
        return main;
    }

    @Test
    public void menusAndTheComplaintsTabFollowTheViewersRole() throws Exception {
        // token() gives a user's password value for posting straight to the server, without
        // signing that user in to the app.
        String bob = token(server, "bob@mail.ru");
        // Bob gets a known status so the test can wait for "Free" as a sign that his profile, not
        // ann's, is on screen.
        Backend.post(server, "account/set_status.php", "username", "bob", "password", bob, "status", "Free");
        server.users.get("bob").avatar = "bob_1.jpg";
        token(server, "mod@mail.ru");
        // mod is made a role-1 user on the server, so the test can later check what a plain user
        // sees on a moderator's profile.
        server.users.get("mod").role = 1;
        String ann = Backend.signIn(server, "ann@mail.ru");
        // Row index is the viewer's role. For her own profile, role 0 gets seven items including
        // admin and delete-account, role 1 loses the admin item, and role 2 also loses
        // delete-account.
        int[][] own = {{R.id.item_my_profile_add_status, R.id.item_my_profile_add_avatar, R.id.item_my_profile_change_profile,
                R.id.item_my_profile_black_list, R.id.item_my_profile_admin, R.id.item_my_profile_exit, R.id.item_my_profile_delete_account},
                {R.id.item_my_profile_add_status, R.id.item_my_profile_add_avatar, R.id.item_my_profile_change_profile,
                        R.id.item_my_profile_black_list, R.id.item_my_profile_exit, R.id.item_my_profile_delete_account},
                {R.id.item_my_profile_add_status, R.id.item_my_profile_add_avatar, R.id.item_my_profile_change_profile,
                        R.id.item_my_profile_black_list, R.id.item_my_profile_exit}};
        // These are the items the viewer sees on bob's profile for each role: plain-user actions
        // for role 0, three moderator actions for role 1, and those three plus five admin actions
        // for role 2.
        int[][] other = {{R.id.item_user_complain, R.id.item_user_to_black_list},
                {R.id.item_moder_notif, R.id.item_moder_prevent, R.id.item_moder_ban},
                {R.id.item_moder_notif, R.id.item_moder_prevent, R.id.item_moder_ban, R.id.item_admin_change_profile,
                        R.id.item_admin_delete_avatar, R.id.item_admin_delete_status, R.id.item_admin_recovery_password, R.id.item_admin_delete_account}};
        for (int role = 0; role < 3; role++) {
            MainActivity main = open(ann, role, null, null);
            // Roles 1 and 2 get one more tab than role 0, which gives seven models against eight.
            assertEquals(role == 0 ? 7 : 8, ((NavigationTabBar) main.findViewById(R.id.ntb)).getModels().size());
            assertEquals(ids(own[role]), menu(main.findViewById(R.id.iv_popup_menu)));
            main.openFragment(QuitData.Screen.FRAGMENT_PROFILE, true, new Item("bob", false));
            // Waiting for bob's status makes sure the next menu comes from his profile and not
            // from ann's.
            Backend.await(() -> text(main, R.id.tv_status).equals("Free"));
            assertEquals(ids(other[role]), menu(main.findViewById(R.id.iv_popup_menu)));
        }
        // A role-0 viewer on a role-1 profile gets only the ask item, and the subscribe button is
        // hidden there.
        MainActivity main = open(ann, 0, "mod", "mod");
        assertEquals(ids(new int[]{R.id.item_user_ask}), menu(main.findViewById(R.id.iv_popup_menu)));
        assertEquals(View.GONE, main.findViewById(R.id.tv_subscribe).getVisibility());
    }

    /**
     * Turns an int array into a List<Integer> so it can be compared with what menu() returns.
     */
    private static List<Integer> ids(int[] ids) {
        List<Integer> list = new ArrayList<>();
        for (int id : ids) list.add(id);
        return list;
    }

    @Test
    public void aClosedWallOrProfileAndTheBlackListHoldForUsersButNotForModerators() throws Exception {
        String bob = token(server, "bob@mail.ru");
        // Bob's post is added while his wall is still open, so later checks can tell whether it is
        // shown or hidden.
        Backend.post(server, "user/add_post.php", "username", "bob", "password", bob, "ownerwall", "bob", "post", "Secret");
        Server.User b = server.users.get("bob");
        // With both flags set to 1, bob's wall and profile are closed to ordinary users.
        b.wallAccess = 1;
        b.profileVisible = 1;
        // ann's stored password is read after sign-in, so the test can also post as her directly.
        String ann = Backend.signIn(server, "ann@mail.ru"), token = App.preferences.getString("password", "");
        // A direct post by ann to bob's wall gets success code 6. The black-list case later gets
        // the same code.
        assertEquals(6, Backend.post(server, "user/add_post.php", "username", ann, "password", token, "ownerwall", "bob", "post", "Hi").getInt("success"));
        MainActivity main = open(ann, 0, "bob", null);
        Backend.await(() -> row(main, R.id.tv_text, main.getString(R.string.profile_closed_by_privacy)) != null);
        // The same viewer with role 1 gets past the privacy block and sees the post, but gets no
        // add-post button. A moderator's title reads "bob(bob)".
        MainActivity mod = open(ann, 1, "bob", "bob(bob)");
        Backend.await(() -> row(mod, R.id.tv_text, "Secret") != null);
        assertEquals(View.GONE, mod.findViewById(R.id.btn_add_post).getVisibility());

        // Privacy is opened again, so in this part only the black list blocks ann.
        b.wallAccess = 0;
        b.profileVisible = 0;
        Backend.post(server, "account/add_to_black_list.php", "username", "bob", "password", bob, "profile", ann);
        assertEquals(6, Backend.post(server, "user/add_post.php", "username", ann, "password", token, "ownerwall", "bob", "post", "Hi").getInt("success"));
        MainActivity blocked = open(ann, 0, "bob", null);
        Backend.await(() -> row(blocked, R.id.tv_text, blocked.getString(R.string.added_you_to_blacklist)) != null);
        // row() returns null when no row has that text, so this proves bob's post stays hidden
        // from the blocked viewer.
        assertEquals(null, row(blocked, R.id.tv_text, "Secret"));
    }

    @Test
    public void theSubscriberCountShowsOnlyAboveZeroAndFollowsEachToggle() throws Exception {
        // cat subscribes to bob first, so the count starts at 1 when ann opens the profile.
        String bob = token(server, "bob@mail.ru"), cat = token(server, "cat@mail.ru");
        Backend.post(server, "subscribers/subscribe.php", "username", "cat", "password", cat, "profile", "bob");
        MainActivity main = open(Backend.signIn(server, "ann@mail.ru"), 0, "bob", "bob");
        assertEquals("1", text(main, R.id.tv_subscribers_count));
        // ann subscribes from the screen, and the count goes from 1 to 2.
        click(main.findViewById(R.id.tv_subscribe));
        Backend.await(() -> text(main, R.id.tv_subscribers_count).equals("2"));
        // cat's second subscribe call toggles cat off, and ann's second click toggles her off. The
        // count drops to 0, so its whole row goes away and the button reads subscribe again.
        Backend.post(server, "subscribers/subscribe.php", "username", "cat", "password", cat, "profile", "bob");
        click(main.findViewById(R.id.tv_subscribe));
        Backend.await(() -> main.findViewById(R.id.ll_subscribers_count).getVisibility() == View.GONE);
        assertEquals(main.getString(R.string.subscribe), text(main, R.id.tv_subscribe));
        // A user subscribing to himself gets success code 4.
        assertEquals(4, Backend.post(server, "subscribers/subscribe.php", "username", "bob", "password", bob, "profile", "bob").getInt("success"));
    }

    @Test
    public void aProfilesSubscribersRefreshedAfterAnotherProfilesListStayItsOwn() throws Exception {
        String ann = Backend.signIn(server, "ann@mail.ru");
        String bob = token(server, "bob@mail.ru"), dan = token(server, "dan@mail.ru");
        token(server, "cat@mail.ru");
        // dan subscribes to cat and bob subscribes to dan, so cat's list holds dan and dan's list
        // holds bob.
        Backend.post(server, "subscribers/subscribe.php", "username", "dan", "password", dan, "profile", "cat");
        Backend.post(server, "subscribers/subscribe.php", "username", "bob", "password", bob, "profile", "dan");
        MainActivity main = open(ann, 0, null, null);
        main.openFragment(QuitData.Screen.FRAGMENT_SUBSCRIBERS, true, new Item("cat", false));
        Backend.await(() -> row(main, R.id.tv_nickname, "dan") != null);
        main.openFragment(QuitData.Screen.FRAGMENT_SUBSCRIBERS, true, new Item("dan", false));
        Backend.await(() -> row(main, R.id.tv_nickname, "bob") != null);
        // Going back shows cat's list again, after dan's list was loaded on top of it. The idle
        // lets that switch finish.
        main.onBackPressed();
        Launch.idle(1000);
        // eve subscribes to cat only. After the top pull, eve must appear and bob, who is dan's
        // subscriber, must not, which shows the refresh loaded cat's list.
        Backend.post(server, "subscribers/subscribe.php", "username", "eve", "password", token(server, "eve@mail.ru"), "profile", "cat");
        pull(main, SwipyRefreshLayoutDirection.TOP);
        Backend.await(() -> row(main, R.id.tv_nickname, "eve") != null);
        assertEquals(null, row(main, R.id.tv_nickname, "bob"));
    }

    @Test
    public void aFullPageOfFoundMembersEndsWithLoadMoreNotRetry() throws Exception {
        String ann = Backend.signIn(server, "ann@mail.ru");
        // Creates 21 users, m0 to m20, all found by searching for "m".
        for (int i = 0; i <= 20; i++) token(server, "m" + i + "@mail.ru");
        MainActivity main = open(ann, 0, null, null);
        tab(main, 2);
        // Switches the members tab to search mode before typing the nickname.
        choose(main.findViewById(R.id.frame_mode), R.id.item_search);
        ((EditText) main.findViewById(R.id.et_nickname)).setText("m");
        click(main.findViewById(R.id.tv_search));
        RecyclerView list = screen(main).getView().findViewById(R.id.rcv);
        // 22 items means 21 found rows plus one footer at position 21.
        Backend.await(() -> list.getAdapter().getItemCount() == 22);
        // Scrolling to the last position makes its view holder exist before the footer text is
        // read.
        list.scrollToPosition(21);
        Launch.idle(500);
        assertEquals(main.getString(R.string.load_more), ((TextView) list.findViewHolderForAdapterPosition(21)
                .itemView.findViewById(R.id.tv_load_next)).getText().toString());
    }

    @Test
    public void ratingOrdersByTheQuitMomentInEachUsersTimeZone() {
        // ann quit 10:00 at UTC+3 (07:00 UTC), bob 09:00 at UTC, cat 08:00 at UTC-2 (10:00 UTC)
        String[][] users = {{"bob", "2024-01-01 09:00:00", "0"}, {"cat", "2024-01-01 08:00:00", "-2"}, {"ann", "2024-01-01 10:00:00", "3"}};
        // The rating lists the earliest quit first, so it sorts with descending off, as RatingFragment does.
        for (boolean rating : new boolean[]{true, false}) {
            DatedItem[] items = new DatedItem[3];
            // The last argument is the descending flag, so the rating pass (rating true) sorts
            // ascending.
            for (int i = 0; i < 3; i++) items[i] = new DatedItem(130, users[i][0], users[i][0], "", 1, 0, users[i][1], users[i][2], !rating);
            Arrays.sort(items);
            String order = items[0].userId + items[1].userId + items[2].userId;
            // In UTC the quits fall at 07:00, 09:00 and 10:00, which gives annbobcat ascending and
            // the reverse when descending. By local clock alone the ascending order would be cat,
            // bob, ann.
            assertEquals(rating ? "annbobcat" : "catbobann", order);
        }
    }
}
