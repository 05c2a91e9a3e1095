/*
 * Drives the community screens of MainActivity through their tab bar against a Server from
 * Backend: chat, the ignore list, news, notifications and comments. Server content is seeded by
 * posting forms as other users with say, post and Backend.post, and then the app is launched.
 * Helpers reach the fragment in frame_content, find rows by text, scroll them into view, and pick
 * items from long-press popup menus. Results are awaited with Backend.await, and the server is
 * queried again to confirm what was stored. The launched activity is kept in main so that teardown
 * can remove its fragments.
 */
package drarono.nekuru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.adapter2.ChatAdapter;
import database.IgnoreStore;
import app.chat.BaseChatFragment;
import app.model.ScoreItem;
import app.model.TextMessage;
import devlight.io.library.ntb.NavigationTabBar;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.LoginActivity;
import drarono.nekuru.ui.activity.MainActivity;
import server.Server;
import testutil.Backend;
import testutil.Launch;

/** Community jobs on the tab bar (chat, ignore list, comments, news, notifications, badges) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityChatTest {
    private Server server;
    /**
     * This is set by each test when it launches the app; stop reads it to remove the fragments.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server = Backend.start();
        Launch.settings(10, 20, 150);
    }

    @After
    public void stop() {
        Launch.stop();
        // Ends the screens so their 30 s poll timers stop.
        if (main != null) for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            main.getSupportFragmentManager().beginTransaction().remove(f).commitNowAllowingStateLoss();
        }
        server.stop();
        BillingClient.clearPurchases();
    }

    private void say(JSONObject who, String text, String... fields) throws Exception {
        String[] form = {"username", who.getString("username"), "password", who.getString("password"), "message", text};
        String[] all = new String[form.length + fields.length];
        System.arraycopy(form, 0, all, 0, form.length);
        System.arraycopy(fields, 0, all, form.length, fields.length);
        // Extra pairs are appended after the credentials and the message. Any "folder" among them
        // routes the form to the comment endpoint, so say(who, "nice post", "folder", "kim", ...)
        // posts a comment while a bare say posts to chat.
        Backend.post(server, java.util.Arrays.asList(fields).contains("folder") ? "comments/send_comment.php" : "chat/send_message.php", all);
    }

    /** The server's chat row with text, read as who; null when none. */
    private JSONObject chatRow(JSONObject who, String text) throws Exception {
        org.json.JSONArray rows = Backend.post(server, "chat/get_messages.php", "username", who.getString("username"),
                "password", who.getString("password")).optJSONArray("results");
        for (int i = 0; rows != null && i < rows.length(); i++) if (rows.getJSONObject(i).getString("text").equals(text)) return rows.getJSONObject(i);
        return null;
    }

    /** Pulls the list from direction as the refresh layout reports it. */
    public static void pull(MainActivity main, SwipyRefreshLayoutDirection direction) throws Exception {
        // A real swipe is not simulated, so the layout's private mListener field is read by
        // reflection and its onRefresh is called. A rename of that field in the library makes
        // getDeclaredField throw NoSuchFieldException.
        java.lang.reflect.Field f = SwipyRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) f.get(screen(main).getView().findViewById(R.id.swipe_refresh_layout)))
                .onRefresh(direction);
        Launch.idle(100);
    }

    private static void openCommunity(MainActivity main) {
        RecyclerView tiles = main.findViewById(R.id.rcv);
        // Position 7 is scrolled into view first, because its view holder is null until it has
        // been laid out.
        tiles.scrollToPosition(7);
        Launch.idle(100);
        tiles.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.card).performClick();
        Launch.idle(500);
    }

    private static Fragment screen(MainActivity main) {
        // Every screen helper below goes through this fragment, so the calls only work while a
        // community screen is the current content.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    private static RecyclerView list(MainActivity main) {
        return screen(main).getView().findViewById(R.id.rcv);
    }

    private static void tab(MainActivity main, int index) {
        ((NavigationTabBar) main.findViewById(R.id.ntb)).setModelIndex(index);
        Launch.idle(1000);
    }

    /** Whether a TextView under v shows text. */
    private static boolean shows(View v, String text) {
        // The match uses contains, so "m1" also matches "m10" or "m100 edited"; tests pick texts
        // with that in mind.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static boolean shows(MainActivity main, String text) {
        return shows(list(main), text);
    }

    private static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        Launch.idle(100);
        // If the position cannot be bound this returns a null holder and the call throws, which is
        // what happens when find gave -1.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int find(ChatAdapter chat, String text) {
        for (int i = 0; i < chat.getItems().size(); i++) {
            Object item = chat.getItems().get(i);
            // Only TextMessage items are compared, so the ScoreItem at index 0 is never matched.
            if (item instanceof TextMessage && ((TextMessage) item).text.equals(text)) return i;
        }
        return -1;
    }

    /** Long-presses the message with text and picks a menu item; false when the menu lacks it. */
    private static boolean menu(MainActivity main, String text, int item) {
        RecyclerView rv = list(main);
        // A text that is not in the adapter gives -1 from find and fails in row, not here.
        row(rv, find((ChatAdapter) rv.getAdapter(), text)).performLongClick();
        return pick(item);
    }

    /** Picks item from the popup menu on screen; false when it lacks it. */
    private static boolean pick(int item) {
        Launch.idle(100);
        // The popup menu belongs to the application, so it is fetched as the application's latest
        // popup window and its ListView is searched for the item.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = findList(popup.getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) {
                menu.performItemClick(null, i, 0);
                Launch.idle(500);
                return true;
            }
        }
        // When the item is missing, the popup is dismissed so it does not stay on screen for later
        // steps.
        popup.dismiss();
        return false;
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void send(MainActivity main, String text) {
        ((EditText) screen(main).getView().findViewById(R.id.et_message)).setText(text);
        screen(main).getView().findViewById(R.id.btn_send).performClick();
        // Only a short idle follows the send; callers wait for the server round trip themselves.
        Launch.idle(100);
    }

    @Test
    public void chatLoadsPostsRepliesCopiesPagesPollsShowsWhoIsOnlineAndAModeratorEditsAndDeletes() throws Exception {
        JSONObject olga = Backend.account(server, "olga@mail.ru");
        // This seeds 101 chat messages, m0 to m100, before anyone in the app signs in.
        for (int i = 0; i <= 100; i++) say(olga, "m" + i);
        Backend.account(server, "ivan@mail.ru");
        // Premium and role 1 on this account are what make the moderator edit and delete items
        // appear in its menus later in this test.
        server.users.get("ivan").premium = 1;
        server.users.get("ivan").role = 1;
        main = Launch.main();
        openCommunity(main);
        // Without an account the community tile starts LoginActivity for a result; once it
        // finishes, the tile is opened again.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) login.findViewById(R.id.et_login_email)).setText("ivan");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret123");
        login.findViewById(R.id.btn_login_done).performClick();
        Backend.await(login::isFinishing);
        openCommunity(main);
        tab(main, 4);
        Backend.await(() -> shows(main, "m100"));
        ChatAdapter chat = (ChatAdapter) list(main).getAdapter();
        // The first page holds the ScoreItem load-more row plus the 100 newest messages, so m0 is
        // missing until the next page is loaded.
        assertEquals(101, chat.getItemCount());
        assertTrue(chat.getItems().get(0) instanceof ScoreItem);
        row(list(main), 0).findViewById(R.id.tv_load_next).performClick();
        // Loading the next page puts the older message m0 at index 0, so the load-more row is gone
        // once nothing older remains.
        Backend.await(() -> find(chat, "m0") == 0);

        send(main, "hi all");
        Backend.await(() -> find(chat, "hi all") > 0);
        assertTrue(shows(row(list(main), find(chat, "hi all")), "hi all"));
        assertTrue(menu(main, "m100", R.id.item_chat_user_reply));
        EditText input = screen(main).getView().findViewById(R.id.et_message);
        // Reply fills the input with the author's name and a comma; sending it marks the message
        // as a reply, which the server stores as replyname.
        assertEquals("olga, ", input.getText().toString());
        send(main, "olga, hello");
        Backend.await(() -> chat.getItems().stream().anyMatch(m -> m instanceof TextMessage && ((TextMessage) m).replyToId > 0));
        assertEquals("olga", chatRow(olga, "olga, hello").getString("replyname"));
        assertTrue(menu(main, "m100", R.id.item_chat_user_copy));
        // Copy puts the message text on the system clipboard as its first clip item.
        assertEquals("m100", ((android.content.ClipboardManager) main.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        say(olga, "pulled");
        // Both a pull from the bottom and requestUpdate, which does what the poll timer does,
        // fetch messages posted since the last load.
        pull(main, SwipyRefreshLayoutDirection.BOTTOM);
        Backend.await(() -> shows(main, "pulled"));
        say(olga, "polled");
        ((BaseChatFragment) screen(main)).requestUpdate();
        Backend.await(() -> find(chat, "polled") > 0);
        assertTrue(shows(row(list(main), find(chat, "polled")), "polled"));

        main.findViewById(R.id.btn_online).performClick();
        Launch.idle(500);
        assertTrue(((com.jkb.slidemenu.SlideMenuLayout) screen(main).getView().findViewById(R.id.slide_menu_layout)).isOpen());
        RecyclerView online = screen(main).getView().findViewById(R.id.rcv_online);
        // The online panel lists one user, the one who posted the seeded messages.
        assertEquals(1, online.getAdapter().getItemCount());
        assertTrue(shows(online, "olga"));

        // Edit loads the message into the input, and the next send replaces its text instead of
        // posting a new message.
        assertTrue(menu(main, "m100", R.id.item_chat_moder_edit));
        send(main, "m100 edited");
        Backend.await(() -> shows(main, "m100 edited"));
        // Delete asks for confirmation; after yes the message is gone both from the adapter and
        // from the server's rows.
        assertTrue(menu(main, "m99", R.id.item_chat_moder_delete));
        yes();
        Backend.await(() -> find(chat, "m99") == -1);
        assertEquals(null, chatRow(olga, "m99"));
    }

    private static boolean snack(MainActivity main, int text) {
        TextView view = main.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return view != null && view.getText().toString().equals(main.getString(text));
    }

    private static void yes() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Launch.idle(500);
    }

    @Test
    public void aMemberCannotSendNothingComplainsAndIgnoresUsersUntilTheIgnoreListIsCleared() throws Exception {
        JSONObject olga = Backend.account(server, "olga@mail.ru");
        say(olga, "o1");
        say(Backend.account(server, "petr@mail.ru"), "p1");
        Backend.signIn(server, "kim@mail.ru");
        // This account has a premium purchase on the billing client at launch, but no moderator
        // role.
        BillingClient.addPurchase(new Purchase(Collections.singletonList("nekuru_key_premium")));
        main = Launch.main();
        openCommunity(main);
        tab(main, 4);
        Backend.await(() -> shows(main, "p1"));
        send(main, "");
        // An empty message is refused with a snackbar before anything is sent.
        assertTrue(snack(main, R.string.enter_message));
        send(main, "k1");
        Backend.await(() -> shows(main, "k1"));
        // An ordinary member's menu has no moderator edit item, so pick dismisses the popup and
        // returns false.
        assertFalse(menu(main, "o1", R.id.item_chat_moder_edit));
        assertTrue(menu(main, "o1", R.id.item_chat_user_complain));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("rude");
        yes();
        Backend.await(() -> snack(main, R.string.complain_sended));
        assertTrue(menu(main, "o1", R.id.item_chat_user_ignor));
        assertTrue(menu(main, "p1", R.id.item_chat_user_ignor));
        // Switching to another tab and back reloads the chat; messages from ignored users are then
        // left out.
        tab(main, 5);
        tab(main, 4);
        Backend.await(() -> shows(main, "k1"));
        assertFalse(shows(main, "o1") || shows(main, "p1"));

        main.findViewById(R.id.btn_ignor_list).performClick();
        Launch.idle(1000);
        RecyclerView ignored = list(main);
        // Two ignored users give three rows in the list.
        assertEquals(3, ignored.getAdapter().getItemCount());
        assertTrue(shows(ignored, "olga") && shows(ignored, "petr"));
        // Deleting one row needs a confirmation, and the clear button needs another; after both,
        // one row remains and the IgnoreStore on the device is empty.
        row(ignored, 1).findViewById(R.id.iv_delete).performClick();
        Launch.idle(100);
        yes();
        assertEquals(2, ignored.getAdapter().getItemCount());
        main.findViewById(R.id.btn_remove).performClick();
        Launch.idle(100);
        yes();
        assertEquals(1, ignored.getAdapter().getItemCount());
        assertTrue(new IgnoreStore(main).getIgnored().isEmpty());
    }

    private JSONObject post(JSONObject who, String text) throws Exception {
        return Backend.post(server, "user/add_post.php", "username", who.getString("username"), "password", who.getString("password"),
                "ownerwall", who.getString("username"), "post", text);
    }

    /** The row of rv showing text, scrolled into view; null when none. */
    private static View rowWith(RecyclerView rv, String text) {
        // Each row is scrolled into view to be inspected, and the matching one is fetched again
        // because scrolling can rebind views.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) if (shows(row(rv, i), text)) return row(rv, i);
        return null;
    }

    private static JSONObject me() {
        // These are the signed-in user's credentials from preferences, in the same shape that say,
        // post and Backend.post take for any other account.
        return new JSONObject(java.util.Map.of("username", App.preferences.getString("username", ""), "password", App.preferences.getString("password", "")));
    }

    @Test
    public void newsFeedsEachModePagesLikesShowsWhoLikedAndTakesAComplaint() throws Exception {
        JSONObject mona = Backend.account(server, "mona@mail.ru");
        server.users.get("mona").role = 1;
        post(mona, "community news");
        JSONObject olga = Backend.account(server, "olga@mail.ru");
        for (int i = 0; i < 20; i++) post(olga, "o" + i);
        post(Backend.account(server, "petr@mail.ru"), "p0");
        Backend.signIn(server, "kim@mail.ru");
        // The signed-in user subscribes to the second account, whose twenty posts fill the first
        // page of the default mode.
        Backend.post(server, "subscribers/subscribe.php", "username", "kim", "password", me().getString("password"), "profile", "olga");
        main = Launch.main();
        openCommunity(main);
        tab(main, 5);
        Backend.await(() -> shows(main, "o19"));
        RecyclerView news = list(main);
        // The first page has 22 rows and its last row holds the load-next control. After loading,
        // the count stays 22 and the moderator's post appears, while the third account's post "p0"
        // never does in this mode.
        assertEquals(22, news.getAdapter().getItemCount());
        row(news, 21).findViewById(R.id.tv_load_next).performClick();
        Backend.await(() -> news.getAdapter().getItemCount() == 22 && rowWith(news, "community news") != null);
        assertEquals(null, rowWith(news, "p0"));
        main.findViewById(R.id.btn_filter).performClick();
        // The moderator news mode is not offered to an ordinary member, so pick returns false.
        assertFalse(pick(R.id.item_mode_moder_news_all));
        main.findViewById(R.id.btn_filter).performClick();
        assertTrue(pick(R.id.item_mode_user_news_community));
        // Community mode shows only the moderator's post, in two rows.
        Backend.await(() -> news.getAdapter().getItemCount() == 2 && shows(main, "community news"));

        rowWith(news, "community news").findViewById(R.id.btn_like).performClick();
        Launch.idle(1000);
        // The like is checked on the server: mode 1 of get_news returns the post with like_count
        // 1.
        assertEquals(1, Backend.post(server, "news/get_news.php", "username", "kim", "password", me().getString("password"), "mode", "1")
                .getJSONArray("results").getJSONObject(0).getInt("like_count"));
        rowWith(news, "community news").findViewById(R.id.btn_like).performLongClick();
        Launch.idle(1000);
        // A long press on like opens LikesFragment, which lists the user who liked.
        Backend.await(() -> screen(main) instanceof app.chat.LikesFragment && shows(list(main), "kim"));
        main.onBackPressed();
        Launch.idle(1000);
        Backend.await(() -> shows(main, "community news"));
        rowWith(news, "community news").findViewById(R.id.view_menu).performClick();
        assertTrue(pick(R.id.item_post_complain));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("spam");
        yes();
        Backend.await(() -> snack(main, R.string.complain_sended));
        main.findViewById(R.id.btn_filter).performClick();
        assertTrue(pick(R.id.item_mode_user_news_subscriptions));
        // Subscriptions mode shows the subscribed account's posts but not the moderator's.
        Backend.await(() -> !shows(main, "community news") && shows(main, "o19"));
    }

    @Test
    public void notificationsComeFromCommentsLikesAndMessagesPageClearAnswerAndOpenWhatTheyTellOfWhileTheBadgesCount() throws Exception {
        Backend.signIn(server, "kim@mail.ru");
        JSONObject kim = me();
        post(kim, "kim post");
        // A post's document id is "post_" followed by its pid; comments and likes on the post are
        // addressed by that id inside the owner's folder.
        String doc = "post_" + Backend.post(server, "user/get_profile.php", "username", "kim", "password", kim.getString("password"),
                "profile", "kim", "posts_vis", "all").getJSONArray("results").getJSONObject(0).getInt("pid");
        say(kim, "k1");
        main = Launch.main();
        NavigationTabBar tabs = main.findViewById(R.id.ntb);
        openCommunity(main);
        tab(main, 4);
        JSONObject olga = Backend.account(server, "olga@mail.ru");
        // These twenty chat replies are addressed to the signed-in user, and each one becomes a
        // notification for that user.
        for (int i = 0; i < 20; i++) say(olga, "r" + i, "replyprofile", "kim", "replyname", "kim");
        say(olga, "nice post", "folder", "kim", "document", doc, "action", "2");
        Backend.post(server, "likes/set_like.php", "username", "olga", "password", olga.getString("password"), "folder", "kim",
                "document", doc, "lang", "en", "action", "10");
        Backend.post(server, "account/send_message.php", "username", "olga", "password", olga.getString("password"), "profile", "kim", "message", "hello kim");
        Backend.post(server, "user/add_post.php", "username", "olga", "password", olga.getString("password"), "ownerwall", "kim", "post", "on your wall");
        // openCurrentTab runs the status check that sets the badge counts on tabs 6 and 3.
        main.openCurrentTab();
        Backend.await(() -> tabs.getModels().get(6).isBadgeShowed() && tabs.getModels().get(3).isBadgeShowed());
        assertEquals("23", tabs.getModels().get(6).getBadgeTitle());
        assertEquals("1", tabs.getModels().get(3).getBadgeTitle());
        tab(main, 6);
        Backend.await(() -> shows(main, "hello kim"));
        // Opening the notifications tab hides its badge and resets new_notif_count to 0.
        assertFalse(tabs.getModels().get(6).isBadgeShowed());
        assertEquals(0, App.preferences.getInt("new_notif_count", -1));
        RecyclerView notifs = list(main);
        assertEquals(22, notifs.getAdapter().getItemCount());
        row(notifs, 21).findViewById(R.id.tv_load_next).performClick();
        // The first page shows 22 rows, with the load-next control last; loading the rest brings
        // the list to 24.
        Backend.await(() -> notifs.getAdapter().getItemCount() == 24);

        // Answer sends a message back to the sender, which then appears in the sender's own
        // notifications.
        rowWith(notifs, "hello kim").findViewById(R.id.tv_answer).performClick();
        Launch.idle(100);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("hi olga");
        yes();
        Backend.await(() -> {
            try {
                return Backend.post(server, "notifications/get_notifications.php", "username", "olga", "password", olga.getString("password"))
                        .toString().contains("hi olga");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Tapping a notification opens what it tells of: a comment opens CommentsFragment, a like
        // on the post opens LikesFragment, and a chat reply opens ChatFragment.
        rowWith(notifs, "nice post").findViewById(R.id.frame).performClick();
        Backend.await(() -> screen(main) instanceof app.chat.CommentsFragment && shows(main, "nice post"));
        main.onBackPressed();
        Launch.idle(1000);
        RecyclerView again = list(main);
        rowWith(again, "kim post").findViewById(R.id.frame).performClick();
        Backend.await(() -> screen(main) instanceof app.chat.LikesFragment && shows(main, "olga"));
        main.onBackPressed();
        Launch.idle(1000);
        rowWith(list(main), "r19").findViewById(R.id.frame).performClick();
        Launch.idle(1000);
        assertTrue(screen(main) instanceof app.chat.ChatFragment);
        tab(main, 6);
        Backend.await(() -> shows(main, "hello kim"));
        // Clearing the notifications needs a confirmation and leaves a single row.
        main.findViewById(R.id.btn_remove).performClick();
        Launch.idle(100);
        yes();
        Backend.await(() -> list(main).getAdapter().getItemCount() == 1 && !shows(main, "hello kim"));
        tab(main, 3);
        Launch.idle(1000);
        // Opening tab 3 hides its badge.
        assertFalse(tabs.getModels().get(3).isBadgeShowed());
    }

    private String comments(String folder, String document) throws Exception {
        return Backend.post(server, "comments/get_comments.php", "username", "kim", "password", me().getString("password"),
                "folder", folder, "document", document).toString();
    }

    @Test
    public void commentsOnAnArticleAPostAndAnAvatarLoadPostReplyAndPage() throws Exception {
        JSONObject olga = Backend.account(server, "olga@mail.ru");
        server.users.get("olga").role = 1;
        post(olga, "olga post");
        String doc = "post_" + Backend.post(server, "news/get_news.php", "username", "olga", "password", olga.getString("password"), "mode", "1")
                .getJSONArray("results").getJSONObject(0).getInt("pid");
        // This seeds 101 comments, c0 to c100, on the post, so its comments need a second page
        // just like the chat did.
        for (int i = 0; i <= 100; i++) say(olga, "c" + i, "folder", "olga", "document", doc, "action", "2");
        Backend.signIn(server, "kim@mail.ru");
        // Action 3 with the document "avatar" comments on the signed-in user's avatar; that
        // comment later arrives as a notification.
        say(olga, "nice avatar", "folder", "kim", "document", "avatar", "action", "3");
        main = Launch.main();
        RecyclerView tiles = main.findViewById(R.id.rcv);
        // Tile 0 opens an article with its own comment button; comments posted there are stored
        // under folder "help" and document "way_quits".
        tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card).performClick();
        Launch.idle(1000);
        main.findViewById(R.id.btn_comment).performClick();
        Launch.idle(1000);
        assertTrue(screen(main) instanceof app.chat.CommentsFragment);
        send(main, "useful");
        Backend.await(() -> shows(main, "useful"));
        assertTrue(comments("help", "way_quits").contains("useful"));
        // Two back presses leave the comments and the article and return to the tiles before the
        // community is opened.
        main.onBackPressed();
        Launch.idle(1000);
        main.onBackPressed();
        Launch.idle(1000);

        openCommunity(main);
        tab(main, 5);
        Backend.await(() -> shows(main, "olga post"));
        rowWith(list(main), "olga post").findViewById(R.id.btn_comment).performClick();
        // The first page ends at c100 with the load-more row at index 0; loading the next page
        // brings c0 to index 0.
        Backend.await(() -> screen(main) instanceof app.chat.CommentsFragment && shows(main, "c100"));
        ChatAdapter chat = (ChatAdapter) list(main).getAdapter();
        assertTrue(chat.getItems().get(0) instanceof ScoreItem);
        row(list(main), 0).findViewById(R.id.tv_load_next).performClick();
        Backend.await(() -> find(chat, "c0") == 0);
        assertTrue(menu(main, "c100", R.id.item_chat_user_reply));
        send(main, "olga, thanks");
        Backend.await(() -> shows(main, "olga, thanks"));
        // A reply to a comment is stored with replyname, just like a chat reply.
        assertTrue(comments("olga", doc).contains("\"replyname\":\"olga\""));
        main.onBackPressed();
        Launch.idle(1000);

        tab(main, 6);
        Backend.await(() -> shows(main, "nice avatar"));
        // Tapping the avatar notification opens that avatar's comments, and a reply there is
        // stored under the user's folder and "avatar".
        rowWith(list(main), "nice avatar").findViewById(R.id.frame).performClick();
        Backend.await(() -> screen(main) instanceof app.chat.CommentsFragment && shows(main, "nice avatar"));
        send(main, "thank you");
        Backend.await(() -> shows(main, "thank you"));
        assertTrue(comments("kim", "avatar").contains("thank you"));
    }
}
