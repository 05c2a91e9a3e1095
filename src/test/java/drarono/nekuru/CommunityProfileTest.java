/*
 * Robolectric tests that drive the community screens of MainActivity through their views against a
 * local Server started per test: own profile, wall paging and avatar, account menu, another user's
 * profile, moderation, members, black list, rating, stats and complaints. Each test seeds accounts
 * and data through Backend posts or by writing Server.User fields directly, launches MainActivity,
 * opens the community tile, then clicks views, popup items and dialog buttons. Helpers idle the
 * main looper after every action, and Backend.await polls until a condition holds, so requests
 * finish before assertions read the screen or the server's state.
 */
package drarono.nekuru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.chat.CommunityStatsFragment;
import app.chat.ProfileFragment;
import app.chat.ProfileFragment2;
import app.chat.SubscribersFragment2;
import app.model.Member;
import app.ui.ImageViewerFragment;
import app.util.AppUtils;
import app.util.QuitData;
import devlight.io.library.ntb.NavigationTabBar;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.CropActivity;
import drarono.nekuru.ui.activity.LoginActivity;
import drarono.nekuru.ui.activity.MainActivity;
import drarono.nekuru.ui.activity.ProfileSettingsActivity;
import server.Server;
import testutil.Backend;
import testutil.Launch;

/** Community profile, members, black list, rating, stats and complaints jobs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityProfileTest {
    /**
     * Started fresh in start and stopped in stop, so no account, post or complaint carries over
     * between tests; tests read and write its users map directly.
     */
    private Server server;

    @Before
    public void start() throws Exception {
        // The server must be up before Launch settings and before any Backend call in a test,
        // which all send requests to it.
        server = Backend.start();
        Launch.settings(10, 20, 150);
    }

    @After
    public void stop() {
        // The launched activity is stopped before the server so it makes no more requests to a
        // port that is closing.
        Launch.stop();
        server.stop();
    }

    /**
     * Every UI action goes through here: performClick runs the listener synchronously, and the
     * 1000 ms idle lets posted work, animations and fragment transactions settle before the caller
     * reads views.
     */
    public static void click(View v) {
        v.performClick();
        Launch.idle(1000);
    }

    /**
     * Returns the most recently shown dialog; the cast assumes the last dialog is a
     * MaterialDialog, so calling this while another dialog type is on top throws
     * ClassCastException.
     */
    public static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a button of the latest dialog and idles 500 ms so the action's request can start
     * before the caller awaits its effect.
     */
    public static void press(DialogAction which) {
        dialog().getActionButton(which).performClick();
        Launch.idle(500);
    }

    /**
     * Scrolling first makes the RecyclerView bind position 7; findViewHolderForAdapterPosition
     * returns null for an unbound position, which would make the click throw.
     */
    public static void openCommunity(MainActivity main) {
        RecyclerView tiles = main.findViewById(R.id.rcv);
        tiles.scrollToPosition(7);
        Launch.idle(100);
        // The 100 ms idle above lets the scroll lay out the holder before it is looked up.
        click(tiles.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.card));
    }

    /**
     * Returns an empty string when the id is not in the current layout, so await conditions can
     * poll text that appears later without a NullPointerException.
     */
    public static String text(MainActivity main, int id) {
        TextView v = main.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    /**
     * The fragment now shown in frame_content; tests check its type to know which screen a click
     * opened.
     */
    public static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /** The row of the list on screen whose view id shows text, or null. */
    public static View row(MainActivity main, int id, String text) {
        // Searches only the current screen fragment's rcv list, so it returns null while another
        // screen or no list is shown.
        return row((RecyclerView) screen(main).getView().findViewById(R.id.rcv), id, text);
    }

    /**
     * Only attached children are scanned, so a row scrolled out of view or not yet bound is
     * reported as absent; tests scroll before searching when a list may be long.
     */
    public static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView v = list.getChildAt(i).findViewById(id);
            // The first matching child wins, so duplicate texts in the list resolve to the topmost
            // bound row.
            if (v != null && v.getText().toString().equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** The popup menu on screen (androidx PopupMenu), with the items it kept. */
    @SuppressWarnings("unchecked")
    public static Menu popup() throws Exception {
        // WindowManagerGlobal keeps every window view added to the process in mViews; reading it
        // by reflection reaches the popup window, which is not part of the activity's view tree.
        Object g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field f = g.getClass().getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> views = (List<View>) f.get(g);
        // The last added window is taken as the popup just opened, so this must run right after
        // the anchor click and before any other window appears.
        ListView list = find(views.get(views.size() - 1));
        // The ListView's adapter is a MenuAdapter, whose menu holds only the items the popup kept
        // visible, so a hidden item cannot be chosen through it.
        return ((MenuAdapter) list.getAdapter()).getAdapterMenu();
    }

    /**
     * Depth-first search returning the first ListView found, or null if the tree has none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = find(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /**
     * Opens the anchor's popup, then performIdentifierAction runs the item id as if it had been
     * tapped; a flags value of 0 asks for no special handling.
     */
    public static void choose(View anchor, int item) throws Exception {
        click(anchor);
        popup().performIdentifierAction(item, 0);
        // Idles so the item's action, often a dialog or a request, has started before the caller
        // continues.
        Launch.idle(500);
    }

    /** Types text into MainActivity's editor panel and sends it. */
    private static void send(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.et_message)).setText(text);
        // Sending goes through click, so the idle after it covers the request started by the send
        // button.
        click(main.findViewById(R.id.btn_send));
    }

    /**
     * Signs in through the login screen, then adds and deletes a status and adds, edits and
     * removes a wall post, checking each change both on screen and on the server.
     */
    @Test
    public void myProfileAfterLogInShowsTheHeaderAndTakesPostsAndStatus() throws Exception {
        // The account exists on the server but the app is signed out, so opening the community
        // starts LoginActivity for a result.
        Backend.account(server, "ann@mail.ru", "nickname", "Ann");
        MainActivity main = Launch.main();
        openCommunity(main);
        // The login activity is built from the exact intent MainActivity started, so it runs with
        // the same extras the app would pass.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) login.findViewById(R.id.et_login_email)).setText("ann");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret123");
        click(login.findViewById(R.id.btn_login_done));
        // Waits until login finishes the activity; opening the community again then shows the
        // signed-in profile titled Ann.
        Backend.await(login::isFinishing);
        openCommunity(main);
        Backend.await(() -> text(main, R.id.tv_title).equals("Ann"));
        // The server's user object is read live, so later asserts see status changes made by the
        // app's requests.
        Server.User ann = server.users.get("ann");
        choose(main.findViewById(R.id.iv_popup_menu), R.id.item_my_profile_add_status);
        send(main, "Day ten");
        Backend.await(() -> text(main, R.id.tv_status).equals("Day ten"));
        assertEquals("Day ten", ann.status);
        choose(main.findViewById(R.id.iv_popup_menu), R.id.item_my_profile_delete_status);
        press(DialogAction.POSITIVE);
        // Deleting empties the status on the server and hides the whole status frame rather than
        // leaving an empty text.
        Backend.await(() -> ann.status.isEmpty() && main.findViewById(R.id.frame_status).getVisibility() == View.GONE);

        click(main.findViewById(R.id.btn_add_post));
        send(main, "First post");
        // A post's text appears in a tv_text row of the profile's list, which row looks up by
        // exact match.
        Backend.await(() -> row(main, R.id.tv_text, "First post") != null);
        choose(row(main, R.id.tv_text, "First post").findViewById(R.id.view_menu), R.id.item_post_edit);
        send(main, "Edited post");
        Backend.await(() -> row(main, R.id.tv_text, "Edited post") != null);
        choose(row(main, R.id.tv_text, "Edited post").findViewById(R.id.view_menu), R.id.item_post_remove);
        press(DialogAction.POSITIVE);
        // The removed post no longer has a bound row, and the account itself remains on the
        // server.
        Backend.await(() -> row(main, R.id.tv_text, "Edited post") == null);
        assertTrue(server.users.get("ann") != null);
    }

    /**
     * Signs in before the launch, so openCommunity goes straight to the signed-in profile instead
     * of the login screen.
     */
    static MainActivity community(Server server, String email) throws Exception {
        Backend.signIn(server, email);
        MainActivity main = Launch.main();
        openCommunity(main);
        return main;
    }

    /**
     * Scrolls to the adapter's last item so footer views such as the load-next control are bound,
     * then idles 500 ms for the layout.
     */
    static void scrollToEnd(MainActivity main) {
        RecyclerView list = screen(main).getView().findViewById(R.id.rcv);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Launch.idle(500);
    }

    /**
     * Covers wall paging and the posts filter, then picks, rotates and crops an avatar, deletes
     * it, and adds an image to an edited post.
     */
    @Test
    public void myWallPagesAndFiltersAndTheAvatarIsPickedRotatedCroppedAndRemoved() throws Exception {
        // The other account's password field from its account reply is used as the credential for
        // its own requests.
        String bob = Backend.account(server, "bob@mail.ru").getString("password");
        Backend.signIn(server, "ann@mail.ru");
        String ann = App.preferences.getString("password", "");
        Backend.post(server, "user/add_post.php", "username", "bob", "password", bob, "ownerwall", "ann", "post", "From bob");
        // With one foreign post and 21 own posts the wall holds 22 posts, which tv_item_count
        // shows; the foreign post is the oldest and is only reached after load next.
        for (int i = 0; i < 21; i++) Backend.post(server, "user/add_post.php", "username", "ann", "password", ann, "ownerwall", "ann", "post", "Mine " + i);
        MainActivity main = Launch.main();
        openCommunity(main);
        Backend.await(() -> row(main, R.id.tv_text, "Mine 20") != null);
        assertTrue(text(main, R.id.tv_item_count).contains("22"));
        scrollToEnd(main);
        click(screen(main).getView().findViewById(R.id.tv_load_next));
        // Each poll scrolls to the end again, since newly loaded rows only bind when scrolled into
        // view.
        Backend.await(() -> { scrollToEnd(main); return row(main, R.id.tv_text, "From bob") != null; });
        ((RecyclerView) screen(main).getView().findViewById(R.id.rcv)).scrollToPosition(0);
        Launch.idle(500);
        click(screen(main).getView().findViewById(R.id.btn_post_vis));
        // After the filter the count drops from 22 to 21, leaving out the one post written by the
        // other account.
        Backend.await(() -> text(main, R.id.tv_item_count).contains("21"));

        // Write permission is granted first so the avatar flow reaches the image picker instead of
        // a permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(main.findViewById(R.id.iv_popup_menu), R.id.item_my_profile_add_avatar);
        click(main.findViewById(R.id.tv_open_image));
        // Picking an image must start an ACTION_GET_CONTENT request; the test answers it with a
        // file URI below.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File jpeg = new File(main.getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // A real 40 by 30 JPEG is written to the cache so the app decodes an actual bitmap.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        Launch.idle(500);
        ImageView image = main.findViewById(R.id.iv_add_image);
        int width = ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
        click(main.findViewById(R.id.btn_rotate_left));
        // Rotating left by a quarter turn swaps the sides, so the old width must become the new
        // height; with 40 by 30 the height becomes 40.
        assertEquals(width, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        click(main.findViewById(R.id.btn_crop));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        click(cropper.findViewById(R.id.iv_done));
        // CropActivity is run for real and its result code is handed back with a null data intent.
        shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), null);
        click(main.findViewById(R.id.tv_done_bottom_sheet));
        Server.User user = server.users.get("ann");
        // Polls the server's user until the saved avatar name begins with the username and an
        // underscore.
        Backend.await(() -> user.avatar.startsWith("ann_"));
        // The menu offers removal once the screen has reloaded the profile with its new avatar.
        Field profile = ProfileFragment.class.getDeclaredField("profile");
        profile.setAccessible(true);
        Backend.await(() -> {
            try {
                return ((Member) profile.get(screen(main))).hasCustomAvatar();
            } catch (IllegalAccessException e) {
                // A reflection failure is turned into an AssertionError so await fails the test
                // instead of swallowing a checked exception.
                throw new AssertionError(e);
            }
        });
        choose(main.findViewById(R.id.iv_popup_menu), R.id.item_my_profile_delete_avatar);
        press(DialogAction.POSITIVE);
        // Removing the custom avatar sets the default name on the server.
        Backend.await(() -> user.avatar.equals("avatar_male.jpg"));
        // The edited post must show its image view after sending with the picked file attached.
        choose(row(main, R.id.tv_text, "Mine 20").findViewById(R.id.view_menu), R.id.item_post_edit);
        click(main.findViewById(R.id.btn_add_image_input));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        send(main, "Mine 20 pic");
        Backend.await(() -> row(main, R.id.tv_text, "Mine 20 pic") != null
                && row(main, R.id.tv_text, "Mine 20 pic").findViewById(R.id.iv_image).getVisibility() == View.VISIBLE);
    }

    /**
     * Reads the Snackbar text from the window's decor view; false when no Snackbar is shown or its
     * text differs.
     */
    static boolean snack(Activity a, String text) {
        TextView view = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return view != null && view.getText().toString().equals(text);
    }

    /**
     * Opens profile settings, tries deleting the account with a wrong then a right password, then
     * signs out a second account through exit.
     */
    @Test
    public void myMenuOpensSettingsRefusesAWrongPasswordThenDeletesAndExits() throws Exception {
        MainActivity main = community(server, "ann@mail.ru");
        Backend.await(() -> text(main, R.id.tv_title).equals("ann"));
        choose(main.findViewById(R.id.iv_popup_menu), R.id.item_my_profile_change_profile);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // Settings must be started for a result with request code 7 and must target
        // ProfileSettingsActivity.
        assertEquals(7, settings.requestCode);
        assertEquals(ProfileSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The loop runs the wrong password first: it must show the login or password error and
        // keep the account; the right one then removes it from the server.
        for (String password : new String[]{"secret124", "secret123"}) {
            choose(main.findViewById(R.id.iv_popup_menu), R.id.item_my_profile_delete_account);
            ((EditText) dialog().findViewById(R.id.et_input)).setText(password);
            press(DialogAction.POSITIVE);
            // password is effectively final per iteration, so the lambda picks its own branch for
            // each pass.
            Backend.await(() -> password.equals("secret124") ? snack(main, main.getString(R.string.error_login_or_password)) : !server.users.containsKey("ann"));
            assertEquals(password.equals("secret124"), server.users.containsKey("ann"));
        }
        // After deletion the stored username is cleared, meaning the app has signed out.
        Backend.await(() -> App.preferences.getString("username", "").isEmpty());

        // A second MainActivity is launched for a new sign-in; Launch.stop in stop handles
        // teardown.
        MainActivity again = community(server, "bob@mail.ru");
        Backend.await(() -> text(again, R.id.tv_title).equals("bob"));
        choose(again.findViewById(R.id.iv_popup_menu), R.id.item_my_profile_exit);
        press(DialogAction.POSITIVE);
        Backend.await(() -> App.preferences.getString("username", "").isEmpty());
        // Exit only signs out locally; the account still exists on the server.
        assertTrue(server.users.containsKey("bob"));
    }

    /** Signs in as email (role as the server's login reply would store it), bob posts on its wall; opens bob's profile from that post. */
    static MainActivity bobsProfile(Server server, String email, int role) throws Exception {
        // The other account is created and given a status before the sign-in, so the profile
        // opened later shows that status.
        String bob = Backend.account(server, "bob@mail.ru").getString("password");
        Backend.post(server, "account/set_status.php", "username", "bob", "password", bob, "status", "Free");
        String me = Backend.signIn(server, email);
        server.users.get("bob").avatar = "bob_1.jpg";
        // The role is set both on the server and in preferences, since the app reads it from
        // preferences rather than from a fresh login reply.
        server.users.get(me).role = role;
        App.prefsEditor.putInt("role", role).commit();
        // The post is written on the signed-in user's wall, so it appears on the profile screen
        // the app opens first.
        Backend.post(server, "user/add_post.php", "username", "bob", "password", bob, "ownerwall", me, "post", "From bob");
        MainActivity main = Launch.main();
        openCommunity(main);
        Backend.await(() -> row(main, R.id.tv_text, "From bob") != null);
        click(row(main, R.id.tv_text, "From bob").findViewById(R.id.ll_user));
        // Waiting for the status confirms the other profile loaded, not the signed-in user's own
        // screen.
        Backend.await(() -> text(main, R.id.tv_status).equals("Free"));
        assertTrue(screen(main) instanceof ProfileFragment2);
        return main;
    }

    /**
     * Role 0 gives the ordinary user's menu on another profile: subscribe, wall post, complaint,
     * avatar view and black list.
     */
    @Test
    public void anotherProfileTakesSubscriptionWallPostComplaintAvatarViewAndBlackList() throws Exception {
        MainActivity main = bobsProfile(server, "ann@mail.ru", 0);
        assertEquals("bob", text(main, R.id.tv_title));
        View tabs = main.findViewById(R.id.ntb);
        // On another user's profile the tab bar is translated down by its full height, hiding it;
        // after leaving it returns to 0.
        assertEquals(tabs.getHeight(), tabs.getTranslationY(), 0);
        click(main.findViewById(R.id.tv_subscribe));
        Backend.await(() -> text(main, R.id.tv_subscribe).equals(main.getString(R.string.unsubscribe)));
        // Subscribing makes the signed-in user the profile's only subscriber, so the count reads
        // 1.
        assertEquals("1", text(main, R.id.tv_subscribers_count));
        click(main.findViewById(R.id.tv_subscribe));
        Backend.await(() -> text(main, R.id.tv_subscribe).equals(main.getString(R.string.subscribe)));
        click(main.findViewById(R.id.btn_add_post));
        send(main, "Hi bob");
        Launch.idle(1000);
        ((ProfileFragment2) screen(main)).loadProfile();
        Backend.await(() -> row(main, R.id.tv_text, "Hi bob") != null);
        choose(main.findViewById(R.id.iv_popup_menu), R.id.item_user_complain);
        ((EditText) dialog().findViewById(R.id.et_input)).setText("spam");
        press(DialogAction.POSITIVE);
        Backend.await(() -> snack(main, main.getString(R.string.complain_sended)));
        click(main.findViewById(R.id.iv_avatar));
        assertTrue(screen(main) instanceof ImageViewerFragment);
        // Back from the image viewer must return to the same profile.
        main.onBackPressed();
        Backend.await(() -> text(main, R.id.tv_title).equals("bob"));
        choose(main.findViewById(R.id.iv_popup_menu), R.id.item_user_to_black_list);
        press(DialogAction.POSITIVE);
        // The Snackbar text joins the username, a space and the added-to-black-list string.
        Backend.await(() -> snack(main, "bob " + main.getString(R.string.added_to_black_list)));
        main.onBackPressed();
        Backend.await(() -> tabs.getTranslationY() == 0);
    }

    /**
     * Role 2 exposes the admin items: notify, warn, ban and unlock, then delete status and avatar,
     * recover password, change profile and delete account.
     */
    @Test
    public void anAdminWarnsBansUnlocksAndRemovesStatusAvatarAndAccount() throws Exception {
        MainActivity main = bobsProfile(server, "ann@mail.ru", 2);
        Server.User bob = server.users.get("bob");
        // With this role the title reads the nickname followed by the username in parentheses,
        // both bob here.
        assertEquals("bob(bob)", text(main, R.id.tv_title));
        choose(main.findViewById(R.id.iv_popup_menu), R.id.item_moder_notif);
        ((EditText) dialog().findViewById(R.id.et_input)).setText("Hello");
        press(DialogAction.POSITIVE);
        Backend.await(() -> snack(main, main.getString(R.string.message_sended)));
        choose(main.findViewById(R.id.iv_popup_menu), R.id.item_moder_prevent);
        press(DialogAction.POSITIVE);
        Backend.await(() -> snack(main, main.getString(R.string.prevent_sended)));
        choose(main.findViewById(R.id.iv_popup_menu), R.id.item_moder_ban);
        ((EditText) dialog().findViewById(R.id.et_input)).setText("5");
        press(DialogAction.POSITIVE);
        Backend.await(() -> screen(main).getView().findViewById(R.id.tv_unlock) != null);
        assertTrue(bob.banUntil > System.currentTimeMillis() + 4 * 3600000L);
        click(screen(main).getView().findViewById(R.id.tv_unlock));
        press(DialogAction.POSITIVE);
        // Unlocking sets banUntil to -1 on the server and the profile shows its status again.
        Backend.await(() -> bob.banUntil == -1 && text(main, R.id.tv_status).equals("Free"));
        // Each item is confirmed in turn; the last, password recovery, leaves a dialog whose
        // content shows the account email.
        for (int item : new int[]{R.id.item_admin_delete_status, R.id.item_admin_delete_avatar, R.id.item_admin_recovery_password}) {
            choose(main.findViewById(R.id.iv_popup_menu), item);
            press(DialogAction.POSITIVE);
        }
        Backend.await(() -> dialog().getContentView() != null && dialog().getContentView().getText().toString().contains("Email: bob@mail.ru"));
        assertEquals("", bob.status);
        assertEquals("avatar_male.jpg", bob.avatar);
        choose(main.findViewById(R.id.iv_popup_menu), R.id.item_admin_change_profile);
        // Change profile must pass the target username in the profile extra.
        assertEquals("bob", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("profile"));
        choose(main.findViewById(R.id.iv_popup_menu), R.id.item_admin_delete_account);
        ((EditText) dialog().findViewById(R.id.et_input)).setText("secret123");
        press(DialogAction.POSITIVE);
        // Deleting another account here succeeds with the value typed into the input.
        Backend.await(() -> !server.users.containsKey("bob"));
    }

    /**
     * Creates an account with optional extra field pairs and returns the password field of its
     * reply, used as that account's credential.
     */
    public static String token(Server server, String email, String... fields) throws Exception {
        return Backend.account(server, email, fields).getString("password");
    }

    /**
     * Subscribes who to the profile to through the subscribe request.
     */
    static void subscribe(Server server, String who, String token, String to) throws Exception {
        Backend.post(server, "subscribers/subscribe.php", "username", who, "password", token, "profile", to);
    }

    /**
     * setModelIndex switches the community tab bar as a tap would, then idles 1000 ms for the new
     * fragment to load.
     */
    public static void tab(MainActivity main, int index) {
        ((NavigationTabBar) main.findViewById(R.id.ntb)).setModelIndex(index);
        Launch.idle(1000);
    }

    /**
     * Tab 2 lists subscribers and subscriptions, searches by nickname and gender, and opens a
     * found profile's subscribers list.
     */
    @Test
    public void membersListSubscribersAndSubscriptionsSearchAndOpenAProfilesSubscribers() throws Exception {
        String ann = Backend.signIn(server, "ann@mail.ru");
        String bob = token(server, "bob@mail.ru"), dan = token(server, "dan@mail.ru");
        token(server, "cat@mail.ru", "gender", "2");
        subscribe(server, "bob", bob, "ann");
        // The signed-in user's subscription uses the password stored in preferences by signIn,
        // since no token was returned for it here.
        subscribe(server, ann, App.preferences.getString("password", ""), "cat");
        subscribe(server, "dan", dan, "cat");
        MainActivity main = Launch.main();
        openCommunity(main);
        tab(main, 2);
        Backend.await(() -> row(main, R.id.tv_nickname, "bob") != null);
        // The row's action button removes that subscriber and drops the row.
        click(row(main, R.id.tv_nickname, "bob").findViewById(R.id.btnAction));
        Backend.await(() -> row(main, R.id.tv_nickname, "bob") == null);
        choose(main.findViewById(R.id.frame_mode), R.id.item_subscriptions);
        Backend.await(() -> row(main, R.id.tv_nickname, "cat") != null);
        click(row(main, R.id.tv_nickname, "cat").findViewById(R.id.btnAction));
        Backend.await(() -> row(main, R.id.tv_nickname, "cat") == null);
        choose(main.findViewById(R.id.frame_mode), R.id.item_search);
        ((EditText) main.findViewById(R.id.et_nickname)).setText("a");
        click(main.findViewById(R.id.rb_gender_female));
        click(main.findViewById(R.id.tv_search));
        Backend.await(() -> row(main, R.id.tv_nickname, "cat") != null);
        assertEquals(null, row(main, R.id.tv_nickname, "dan"));
        click(row(main, R.id.tv_nickname, "cat").findViewById(R.id.frame));
        // Cat's profile counts one subscriber: dan, since the signed-in user's subscription was
        // removed above.
        Backend.await(() -> text(main, R.id.tv_title).equals("cat") && text(main, R.id.tv_subscribers_count).equals("1"));
        click(main.findViewById(R.id.ll_subscribers_count));
        Backend.await(() -> screen(main) instanceof SubscribersFragment2 && row(main, R.id.tv_nickname, "dan") != null);
    }

    /**
     * Fills the signed-in user's black list with two accounts, removes one row, then clears the
     * rest with the remove button.
     */
    @Test
    public void theBlackListFromMyMenuRemovesOneThenClears() throws Exception {
        String ann = Backend.signIn(server, "ann@mail.ru"), token = App.preferences.getString("password", "");
        for (String u : new String[]{"bob", "cat"}) {
            token(server, u + "@mail.ru");
            Backend.post(server, "account/add_to_black_list.php", "username", ann, "password", token, "profile", u);
        }
        MainActivity main = Launch.main();
        openCommunity(main);
        Backend.await(() -> text(main, R.id.tv_title).equals("ann"));
        choose(main.findViewById(R.id.iv_popup_menu), R.id.item_my_profile_black_list);
        Backend.await(() -> row(main, R.id.tv_nickname, "bob") != null && row(main, R.id.tv_nickname, "cat") != null);
        click(row(main, R.id.tv_nickname, "bob").findViewById(R.id.iv_delete));
        press(DialogAction.POSITIVE);
        Backend.await(() -> row(main, R.id.tv_nickname, "bob") == null);
        click(main.findViewById(R.id.btn_remove));
        press(DialogAction.POSITIVE);
        Backend.await(() -> row(main, R.id.tv_nickname, "cat") == null);
        // After clearing, a direct black-list request still replies with success 1.
        assertEquals(1, Backend.post(server, "account/get_black_list.php", "username", ann, "password", token, "profile", ann).getInt("success"));
    }

    /**
     * Formats the moment days before now in UTC; the long literal keeps the product from
     * overflowing int, which already happens at 25 days.
     */
    static String ago(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(System.currentTimeMillis() - days * 86400000L);
    }

    /**
     * The default rating orders by time since the last smoke: fay 200 days, bob 100, ann 60, so
     * ann is third.
     */
    @Test
    public void ratingAndAntiRatingByPeriodShowTheTopThreeAndMyPlace() throws Exception {
        String ann = Backend.signIn(server, "ann@mail.ru");
        server.users.get(ann).timeLastSmoke = ago(60);
        String[][] others = {{"bob", "100"}, {"cat", "50"}, {"dan", "5"}, {"eve", "1"}, {"fay", "200"}};
        for (String[] o : others) token(server, o[0] + "@mail.ru", "time_last_smoke", ago(Integer.parseInt(o[1])));
        // Moving fay's last-seen two hours back drops her from the last-hour period, leaving bob
        // first and ann second.
        server.users.get("fay").lastSeen -= 2 * 3600000L;
        MainActivity main = Launch.main();
        openCommunity(main);
        tab(main, 1);
        Backend.await(() -> text(main, R.id.tv_gold_name).equals("fay"));
        assertEquals("bob", text(main, R.id.tv_silver_name));
        assertEquals("ann", text(main, R.id.tv_bronze_name));
        assertEquals(main.getString(R.string.you_are_on_place, "3"), text(main, R.id.tv_my_position));
        choose(main.findViewById(R.id.iv_rating_period), R.id.item_last_hour);
        Backend.await(() -> text(main, R.id.tv_gold_name).equals("bob"));
        assertEquals(main.getString(R.string.hours_1), text(main, R.id.tv_rating_period));
        assertEquals(main.getString(R.string.you_are_on_place, "2"), text(main, R.id.tv_my_position));
        // The anti-rating reverses the order: eve 1 day, dan 5, cat 50, ann 60, so ann is fourth
        // with fay still left out.
        click(main.findViewById(R.id.iv_rating));
        Backend.await(() -> text(main, R.id.tv_gold_name).equals("eve"));
        assertEquals("dan", text(main, R.id.tv_silver_name));
        assertEquals(main.getString(R.string.you_are_on_place, "4"), text(main, R.id.tv_my_position));
        // The silver avatar opens the second-ranked user's profile.
        click(main.findViewById(R.id.iv_silver_avatar));
        Backend.await(() -> screen(main) instanceof ProfileFragment2 && text(main, R.id.tv_title).equals("dan"));
    }

    /**
     * After the rows load, a wrong stored password makes the reload fail; scrolling must then bind
     * nothing, so the list has no children.
     */
    @Test
    public void aRatingReloadThatFailsLeavesNoStaleRowsToScroll() throws Exception {
        Backend.signIn(server, "ann@mail.ru");
        for (int i = 0; i < 20; i++) token(server, "u" + i + "@mail.ru", "time_last_smoke", ago(i + 1));
        MainActivity main = Launch.main();
        openCommunity(main);
        tab(main, 1);
        RecyclerView list = screen(main).getView().findViewById(R.id.rcv);
        Backend.await(() -> list.getAdapter().getItemCount() == 17);
        App.prefsEditor.putString("password", "wrong").commit();
        // performClick is used directly, without the idle in click, so the scroll runs while the
        // failing reload is still pending.
        main.findViewById(R.id.iv_rating).performClick();
        list.scrollBy(0, list.getHeight() * 3);
        Launch.idle(1000);
        assertEquals(0, list.getChildCount());
    }

    /**
     * A canned reply mixes readable entries with one whose quit moment is null and one whose time
     * zone is null; both must be left out of the rating.
     */
    @Test
    public void aRatingEntryWithoutAQuitMomentOrTimeZoneIsLeftOut() throws Exception {
        Backend.signIn(server, "ann@mail.ru");
        token(server, "gus@mail.ru", "time_last_smoke", ago(1));
        MainActivity main = Launch.main();
        openCommunity(main);
        tab(main, 1);
        Backend.await(() -> text(main, R.id.tv_gold_name).equals("gus"));
        // Entries with a null quit moment (cat) and a null time zone (dan) among readable ones.
        String[][] entries = {{"bob", "\"" + ago(9) + "\"", "\"0\""}, {"cat", "null", "\"0\""}, {"dan", "\"" + ago(8) + "\"", "null"},
                {"eve", "\"" + ago(7) + "\"", "\"0\""}, {"fay", "\"" + ago(6) + "\"", "\"0\""}};
        StringBuilder results = new StringBuilder();
        for (String[] e : entries) {
            // %1$s fills both username and nickname; time_last_smoke and diff_time are inserted
            // raw, so the quotes or a bare null come from the entries array.
            results.append(results.length() == 0 ? "" : ",").append(String.format("{\"username\":\"%1$s\",\"nickname\":\"%1$s\",\"avatar\":\"\","
                    + "\"gender\":1,\"last_visit\":0,\"time_last_smoke\":%2$s,\"diff_time\":%3$s}", (Object[]) e));
        }
        // A local HttpServer answers every request with status 200 and this body; serverUrl points
        // at its port for the next reload only.
        HttpServer fixed = GalleryLikesTest.answering(200, "{\"success\":1,\"results\":[" + results + "]}", 0);
        AppUtils.serverUrl = "http://127.0.0.1:" + fixed.getAddress().getPort() + "/";
        choose(main.findViewById(R.id.iv_rating_period), R.id.item_last_day);
        Backend.await(() -> text(main, R.id.tv_gold_name).equals("bob"));
        // serverUrl is restored before the HttpServer stops, so later requests reach the main
        // server again.
        AppUtils.serverUrl = server.url();
        fixed.stop(0);
        // With cat and dan left out, bob (9 days), eve (7) and fay (6) fill the three places in
        // that order.
        assertEquals("eve", text(main, R.id.tv_silver_name));
        assertEquals("fay", text(main, R.id.tv_bronze_name));
        // The assert message is the title itself, so a failure shows what the title read.
        assertTrue(text(main, R.id.tv_title), text(main, R.id.tv_title).endsWith("-3"));
    }

    /** The texts of the list's row at position, scrolled into view. */
    static String rowText(MainActivity main, int position) {
        // Scrolls the position into view first so its holder is bound; otherwise
        // findViewHolderForAdapterPosition returns null.
        RecyclerView list = screen(main).getView().findViewById(R.id.rcv);
        list.scrollToPosition(position);
        Launch.idle(300);
        StringBuilder b = new StringBuilder();
        texts(list.findViewHolderForAdapterPosition(position).itemView, b);
        return b.toString();
    }

    /**
     * Depth-first walk adding each TextView's text followed by a bar, so a row whose first text is
     * cat starts with cat and a bar.
     */
    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }

    /**
     * Statistics must sum both users' quit data and show money per currency plus a total in the
     * preferred currency 4.
     */
    @Test
    public void communityStatsAddUpTheUsersQuitDataInTheChosenCurrency() throws Exception {
        Backend.signIn(server, "ann@mail.ru");
        token(server, "bob@mail.ru", "time_last_smoke", ago(10), "kolsigsutki", "20", "cenapachki", "100", "valuta", "0");
        token(server, "cat@mail.ru", "time_last_smoke", ago(10), "kolsigsutki", "10", "cenapachki", "2", "valuta", "4");
        App.prefsEditor.putInt("valuta", 4).commit();
        MainActivity main = Launch.main();
        openCommunity(main);
        tab(main, 0);
        Backend.await(() -> screen(main) instanceof CommunityStatsFragment && ((RecyclerView) screen(main).getView().findViewById(R.id.rcv)).getAdapter().getItemCount() == 8);
        // Row 1 must hold 300: 20 a day for bob and 10 a day for cat over 10 days each gives 200
        // plus 100.
        assertTrue(rowText(main, 0).contains("3"));
        assertTrue(rowText(main, 1).contains(AppUtils.formatNumber(300, 1)));
        float[] rates = AppUtils.loadRates();
        // Row 3 must list bob's 1000 in currency 0 and cat's 10 in currency 4, then end with the
        // total.
        String money = rowText(main, 3);
        assertTrue(money, money.contains(" " + AppUtils.formatNumber(1000, 1) + " " + main.getString(QuitData.currencyNames[0])));
        assertTrue(money, money.contains(" " + AppUtils.formatNumber(10, 1) + " " + main.getString(QuitData.currencyNames[4])));
        // Each amount is converted with its currency's rate and truncated to long before adding,
        // then the sum is divided by the rate of currency 4 for display.
        long total = (long) (1000 * rates[0]) + (long) (10 * rates[4]);
        assertTrue(money, money.endsWith(AppUtils.formatNumber(total / rates[4], 1) + " " + main.getString(QuitData.currencyNames[4]) + "|"));
    }

    /**
     * Role 1 reaches the complaints tab, sorts by complaint count, deletes single complaints and
     * whole users, then lifts a ban from the ban list.
     */
    @Test
    public void aModeratorSortsComplaintsRemovesThemAndUnlocksABan() throws Exception {
        String ann = Backend.signIn(server, "ann@mail.ru");
        server.users.get(ann).role = 1;
        App.prefsEditor.putInt("role", 1).commit();
        String dan = token(server, "dan@mail.ru");
        // Dan files two complaints about bob and one about cat; each target account is created
        // once before its first complaint.
        for (String about : new String[]{"bob", "bob", "cat"}) {
            if (!server.users.containsKey(about)) token(server, about + "@mail.ru");
            Backend.post(server, "account/send_complain.php", "username", "dan", "password", dan, "profile", about, "message", "m", "comment", "c");
        }
        server.users.get("bob").banUntil = System.currentTimeMillis() + 3600000L;
        MainActivity main = Launch.main();
        openCommunity(main);
        tab(main, 7);
        // The sort by all complaints moves bob, who has two, ahead of cat at position 1.
        Backend.await(() -> rowText(main, 1).startsWith("cat|"));
        choose(main.findViewById(R.id.btn_sort), R.id.item_sort_by_all_count);
        Backend.await(() -> rowText(main, 1).startsWith("bob|"));
        click(row(main, R.id.tv_nickname, "bob"));
        Backend.await(() -> dialog() != null && dialog().findViewById(R.id.rcv) != null);
        RecyclerView complaints = (RecyclerView) dialog().findViewById(R.id.rcv);
        Launch.idle(500);
        assertEquals(3, complaints.getAdapter().getItemCount());
        // The dialog's list gets no layout pass of its own, so it is measured and laid out by hand
        // to create child views; otherwise getChildAt returns null.
        complaints.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        complaints.layout(0, 0, 480, 800);
        // Deleting the complaint in child 1 lowers the dialog list's count from 3 to 2.
        click(complaints.getChildAt(1).findViewById(R.id.iv_delete));
        press(DialogAction.POSITIVE);
        Backend.await(() -> complaints.getAdapter().getItemCount() == 2);
        dialog().cancel();
        Launch.idle(500);
        click(row(main, R.id.tv_nickname, "cat").findViewById(R.id.iv_delete));
        press(DialogAction.POSITIVE);
        Backend.await(() -> row(main, R.id.tv_nickname, "cat") == null);
        // The remove button with confirmation clears the remaining user row.
        click(main.findViewById(R.id.btn_remove));
        press(DialogAction.POSITIVE);
        Backend.await(() -> row(main, R.id.tv_nickname, "bob") == null);
        // The ban list shows bob from the ban set above; deleting the row must set banUntil to -1
        // and drop the row.
        choose(main.findViewById(R.id.frame_mode), R.id.item_ban_list);
        Backend.await(() -> row(main, R.id.tv_nickname, "bob") != null);
        click(row(main, R.id.tv_nickname, "bob").findViewById(R.id.iv_delete));
        press(DialogAction.POSITIVE);
        Backend.await(() -> server.users.get("bob").banUntil == -1 && row(main, R.id.tv_nickname, "bob") == null);
    }
}
