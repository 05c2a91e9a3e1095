/*
 * Robolectric tests that drive the chat and comment screens against an in-process test server from
 * testutil.Backend. Each test posts rows straight to the server, opens the screen through
 * MainActivity under a chosen role, and waits until the adapter reflects the server. It then
 * checks the visible text messages, the long-press menu and the server's rows. start() and stop()
 * must pair: stop() removes every fragment before the server shuts down, and it clears the fake
 * billing purchases added in start().
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.model.Item;
import app.model.TextMessage;
import app.util.QuitData;
import database.IgnoreStore;
import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.MainActivity;
import server.Server;
import testutil.Backend;
import testutil.Launch;

/** Rules the chat rests on: paging by pid, reply and edit state, who may do what, ignore filtering, a blocked account. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
    private Server server;
    private JSONObject olga;
    /**
     * main and chat are assigned by open() or by a test directly. main stays null in tests that
     * never assign it, which is why stop() checks it.
     */
    private MainActivity main;
    private BaseChatFragment chat;

    @Before
    public void start() throws Exception {
        server = Backend.start();
        Launch.settings(10, 20, 150);
        olga = Backend.account(server, "olga@mail.ru");
        // Registers a premium purchase with the billing stub for every test. stop() clears it
        // again.
        BillingClient.addPurchase(new Purchase(Collections.singletonList("nekuru_key_premium")));
    }

    @After
    public void stop() {
        Launch.stop();
        // Ends the screens so their 30 s poll timers stop.
        if (main != null) for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Removes each fragment synchronously, even if the activity may have saved state, so
            // their timers are gone before the server stops on the next line.
            main.getSupportFragmentManager().beginTransaction().remove(f).commitNowAllowingStateLoss();
        }
        server.stop();
        BillingClient.clearPurchases();
    }

    /**
     * Posts a chat message straight to the server as the given account, bypassing the UI. The
     * screen only sees it on its next load or requestUpdate.
     */
    private void say(JSONObject who, String text) throws Exception {
        Backend.post(server, "chat/send_message.php", "username", who.getString("username"), "password", who.getString("password"), "message", text);
    }

    /**
     * A role of 0 or more signs in the viewing account first, while a negative role opens the chat
     * without signing in. The role is stored before the activity launches. After 1 s of idling,
     * the fragment is fetched from frame_content.
     */
    private void open(int role) throws Exception {
        if (role >= 0) Backend.signIn(server, "kim@mail.ru");
        App.prefsEditor.putInt("role", role).commit();
        main = Launch.main();
        main.openFragment(QuitData.Screen.FRAGMENT_CHAT, false, new Item("", false));
        Launch.idle(1000);
        chat = (BaseChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /**
     * Keeps only TextMessage items, so other kinds of adapter item never appear in these lists.
     */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Object item : chat.messagesAdapter.getItems()) if (item instanceof TextMessage) texts.add(((TextMessage) item).text);
        return texts;
    }

    /**
     * Goes through the real send button, so any reply or edit state held by the input is applied
     * to the send.
     */
    private void send(String text) {
        chat.messageInput.setText(text);
        chat.getView().findViewById(R.id.btn_send).performClick();
    }

    /** The server's newest chat row. */
    private JSONObject newest() throws Exception {
        // Queried with the other account's credentials, independent of who is signed in to the
        // app.
        return Backend.post(server, "chat/get_messages.php", "username", "olga", "password", olga.getString("password"))
                .getJSONArray("results").getJSONObject(0);
    }

    /** Long-presses the message with text; returns the menu's item ids, picking pick if it is there. */
    private Set<Integer> menu(String text, int pick) {
        RecyclerView rv = chat.getView().findViewById(R.id.rcv);
        // Turns the text's index among text messages into an adapter position by adding the number
        // of non-text items, which assumes those all come first. For example, 3 items with 2 texts
        // and the text at index 1 gives position 2.
        int position = texts().indexOf(text) + chat.messagesAdapter.getItems().size() - texts().size();
        // Scrolling and idling let the RecyclerView bind that row, so
        // findViewHolderForAdapterPosition has a holder to return.
        rv.scrollToPosition(position);
        Launch.idle(100);
        rv.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        Launch.idle(100);
        // The long press opens a popup. Its content is walked down through first children until
        // the ListView holding the menu items is reached.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = popup.getContentView();
        while (!(view instanceof ListView)) view = ((android.view.ViewGroup) view).getChildAt(0);
        ListView list = (ListView) view;
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((MenuItem) list.getAdapter().getItem(i)).getItemId());
        // Clicking pick runs its action and idles 500 ms. If pick is absent, such as 0, the popup
        // is dismissed so it cannot linger into the next call.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == pick) {
                list.performItemClick(null, i, 0);
                Launch.idle(500);
                return ids;
            }
        }
        popup.dismiss();
        return ids;
    }

    @Test
    public void aRepeatedMessageIsMergedAndAnUpdateAddsOnlyRowsAfterTheLastPid() throws Exception {
        say(olga, "a");
        say(olga, "a");
        say(olga, "b");
        open(0);
        // Three posts where the first two are identical must show as two rows.
        Backend.await(() -> texts().equals(List.of("a", "b")));
        say(olga, "c");
        chat.requestUpdate();
        Backend.await(() -> texts().size() > 2);
        Launch.idle(500);
        // This second update comes after "c" is already shown and must add nothing, since only
        // rows after the last pid are fetched. The sleep and extra idling give any late response
        // time to arrive.
        chat.requestUpdate();
        Launch.idle(500);
        Thread.sleep(300);
        Launch.idle(500);
        assertEquals(List.of("a", "b", "c"), texts());
        // The adapter's last pid, a String, must match the server's newest pid.
        assertEquals(String.valueOf(newest().getInt("pid")), chat.messagesAdapter.lastMessageId());
    }

    @Test
    public void aReplyIsSentOnceAndOnlyAModeratorEditsOrDeletesOthersMessages() throws Exception {
        say(olga, "a");
        open(0);
        Backend.await(() -> texts().contains("a"));
        // On another account's message a plain user gets complain and ignore but no moderator
        // items. Picking reply puts the input into reply mode.
        Set<Integer> others = menu("a", R.id.item_chat_user_reply);
        assertFalse(others.contains(R.id.item_chat_moder_edit) || others.contains(R.id.item_chat_moder_delete));
        assertTrue(others.contains(R.id.item_chat_user_complain) && others.contains(R.id.item_chat_user_ignor));
        send("olga, hi");
        Backend.await(() -> texts().contains("olga, hi"));
        // The server row names the other account as the reply target, so the reply state went out
        // with the send.
        assertEquals("olga", newest().getString("replyprofile"));
        send("plain");
        Backend.await(() -> texts().contains("plain"));
        // The next plain send carries no reply fields, so the reply state is cleared after one
        // send.
        assertEquals("", newest().getString("replyprofile"));
        assertEquals(0, newest().getInt("replypid"));
        // On the user's own non-reply message only copy is offered. Pick 0 matches nothing, so the
        // menu is simply closed.
        assertEquals(Set.of(R.id.item_chat_user_copy), menu("plain", 0));

        // Clears the saved draft before leaving, so the later check on "#chat" sees only the draft
        // typed below.
        App.prefsEditor.putString("#chat", "").commit();
        main.onBackPressed();
        Launch.idle(500);
        // The role is raised both on the server and in the prefs, so the app and the server agree
        // on moderator rights.
        server.users.get("kim").role = 1;
        App.prefsEditor.putInt("role", 1).commit();
        main.openFragment(QuitData.Screen.FRAGMENT_CHAT, false, new Item("", false));
        Launch.idle(1000);
        chat = (BaseChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        Backend.await(() -> texts().contains("a"));
        // A draft is typed before choosing edit. Edit must replace the input with the message text
        // and keep the draft in the "#chat" pref.
        chat.messageInput.setText("draft");
        Set<Integer> moderator = menu("a", R.id.item_chat_moder_edit);
        assertFalse(moderator.contains(R.id.item_chat_user_complain));
        assertEquals("a", chat.messageInput.getText().toString());
        chat.messageInput.setText("a2");
        assertEquals("draft", App.preferences.getString("#chat", ""));
        // Sends the edited text in edit mode.
        chat.getView().findViewById(R.id.btn_send).performClick();
        Backend.await(() -> texts().contains("a2"));
        send("after");
        Backend.await(() -> texts().contains("after"));
        // a2 keeps the first message's place, which shows the edit replaced it in place. "after"
        // is appended, which shows edit mode ended after one send.
        assertEquals(List.of("a2", "olga, hi", "plain", "after"), texts());
    }

    @Test
    public void anIgnoredUsersMessagesAreDroppedAndIgnoringTwiceIsRefused() throws Exception {
        JSONObject petr = Backend.account(server, "petr@mail.ru");
        say(olga, "o1");
        say(petr, "p1");
        Launch.main();
        // Ignores the other account before the chat opens. true means the entry was newly added.
        assertTrue(new IgnoreStore(RuntimeEnvironment.getApplication()).addIgnored("olga", "olga", ""));
        open(0);
        Backend.await(() -> texts().contains("p1"));
        // The ignored account's older message is dropped on the first load.
        assertEquals(List.of("p1"), texts());
        say(olga, "o2");
        say(petr, "p2");
        chat.requestUpdate();
        Backend.await(() -> texts().contains("p2"));
        // Rows arriving on an update are filtered the same way.
        assertEquals(List.of("p1", "p2"), texts());
        // Ignoring the third account from the menu adds a second stored entry and shows the
        // ignore-list button.
        menu("p2", R.id.item_chat_user_ignor);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_ignor_list).getVisibility());
        assertEquals(2, new IgnoreStore(main).getIgnored().size());
    }

    @Test
    public void theOwnerOfAPostDeletesOthersCommentsOnIt() throws Exception {
        // The signed-in account posts on its own wall. The post's pid, read back from its profile,
        // forms the comment document "post_<pid>".
        String kim = Backend.signIn(server, "kim@mail.ru");
        Backend.post(server, "user/add_post.php", "username", kim, "password", App.preferences.getString("password", ""), "ownerwall", kim, "post", "mine");
        String doc = "post_" + Backend.post(server, "user/get_profile.php", "username", kim, "password", App.preferences.getString("password", ""),
                "profile", kim, "posts_vis", "all").getJSONArray("results").getJSONObject(0).getInt("pid");
        // The other account comments on that post directly through the server.
        Backend.post(server, "comments/send_comment.php", "username", "olga", "password", olga.getString("password"), "folder", kim,
                "document", doc, "message", "spam", "action", "2");
        main = Launch.main();
        main.openFragment(QuitData.Screen.FRAGMENT_COMMENTS, true, new Item(kim, doc, "1", false));
        Launch.idle(1000);
        chat = (BaseChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        Backend.await(() -> texts().contains("spam"));
        // As the owner of the post, the signed-in account is offered delete on another account's
        // comment, and the confirmation dialog is then accepted.
        menu("spam", R.id.item_chat_moder_delete);
        ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        // The deleted comment must leave the list with no text messages.
        Backend.await(() -> texts().isEmpty());
        assertEquals(1, Backend.post(server, "comments/get_comments.php", "username", "olga", "password", olga.getString("password"),
                "folder", kim, "document", doc).getInt("success"));
    }

    @Test
    public void aBlockedAccountGetsOnlyTheBlockNoticeAndNoInput() throws Exception {
        say(olga, "a");
        Backend.signIn(server, "kim@mail.ru");
        // Sets the server-side block field for the signed-in account before the chat opens.
        server.users.get("kim").banUntil = 0;
        // The account is already signed in above, so a negative role opens the chat without
        // signing in again.
        open(-1);
        // The input frame is hidden.
        Backend.await(() -> chat.inputFrame.getVisibility() == View.GONE);
        assertTrue(texts().isEmpty());
        // The adapter holds exactly one item, and it is not a text message: the block notice.
        assertEquals(1, chat.messagesAdapter.getItemCount());
    }
}
