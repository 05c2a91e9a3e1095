/*
 * Drives account and purchase flows through real activities under Robolectric, against a Server
 * from Backend that is started before each test and stopped after it. Helpers click a view and
 * then idle the looper so queued work has run before the next step. Results are read from the
 * latest dialog, snackbar or toast. Most tests start at MainActivity and take the intent it
 * started, checking the request code where there is one. They build the next activity from that
 * intent, act there, and check both App.preferences and the server's user records. Asynchronous
 * results are waited for with Backend.await.
 */
package drarono.nekuru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;

import app.device.DeviceIdHelper;
import app.util.AppUtils;
import devlight.io.library.ntb.NavigationTabBar;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.activity.LoginActivity;
import drarono.nekuru.ui.activity.MainActivity;
import drarono.nekuru.ui.activity.PremiumActivity;
import drarono.nekuru.ui.activity.ProfileSettingsActivity;
import drarono.nekuru.ui.activity.PurchaseActivity;
import drarono.nekuru.ui.activity.SettingsActivity;
import server.Server;
import testutil.Backend;
import testutil.Launch;

/** Account and purchase jobs, from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A new server is started per test; the assertions read its users and mail directly.
     */
    private Server server;

    @Before
    public void start() throws Exception {
        server = Backend.start();
        // Every test starts from these settings. The second value is what reaches the server as
        // kolsigsutki and the third as cenapachki, as the register and log-in tests show.
        Launch.settings(10, 20, 150);
    }

    @After
    public void stop() {
        Launch.stop();
        server.stop();
        // Purchases live on BillingClient itself rather than on any test object, so they are
        // cleared here; otherwise a purchase added in one test would still unlock the next.
        BillingClient.clearPurchases();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The 1000 ms idle lets the handlers posted by the click run before the caller inspects
        // the screen.
        Launch.idle(1000);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static MaterialDialog dialog() {
        // This cast fails if the latest dialog is not a MaterialDialog, so callers use it only
        // right after a step that opens one.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(DialogAction which) {
        dialog().getActionButton(which).performClick();
        Launch.idle(500);
    }

    /** The text of the dialog on screen, "" when none. */
    private static String shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A missing, dismissed or non-material dialog yields "", so await predicates built on
        // startsWith or equals just stay false instead of throwing.
        return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getContentView() != null
                ? ((MaterialDialog) d).getContentView().getText().toString() : "";
    }

    private static boolean snack(Activity a, int text) {
        TextView view = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        // This is false when no snackbar is on screen or it shows other text, so it can be polled
        // inside Backend.await.
        return view != null && view.getText().toString().equals(a.getString(text));
    }

    private static void openCommunity(MainActivity main) {
        RecyclerView tiles = main.findViewById(R.id.rcv);
        // The tile is scrolled to first because findViewHolderForAdapterPosition returns null for
        // a position that has not been laid out.
        tiles.scrollToPosition(7);
        Launch.idle(100);
        tiles.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.card).performClick();
        Launch.idle(500);
    }

    /** The community tile without an account: LoginActivity, request 8. */
    private static LoginActivity openLogin(MainActivity main) {
        openCommunity(main);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(8, next.requestCode);
        // Robolectric does not start the requested activity itself, so the test builds it from the
        // captured intent.
        return Robolectric.buildActivity(LoginActivity.class, next.intent).setup().get();
    }

    private static void logIn(LoginActivity login, String id, String password) {
        type(login, R.id.et_login_email, id);
        type(login, R.id.et_login_password, password);
        click(login, R.id.btn_login_done);
    }

    private static boolean choiceShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The rb1 radio button marks the dialog that lets the user keep the account's quit data
        // (the default) or upload the device's (rb2).
        return d.isShowing() && d.findViewById(R.id.rb1) != null;
    }

    private static ProfileSettingsActivity openProfileSettings(MainActivity main, String username) {
        main.openProfileSettings(username);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        // Profile settings are opened for a result with request code 7.
        assertEquals(7, next.requestCode);
        return Robolectric.buildActivity(ProfileSettingsActivity.class, next.intent).setup().get();
    }

    private static <T extends Activity> T fromDrawer(MainActivity main, int item, Class<T> screen) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Launch.idle(500);
        // Drawer items start their screen with a plain startActivity, so getNextStartedActivity is
        // used rather than the for-result variant.
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String quitDate() {
        // This uses the same pattern as the server's timeLastSmoke strings, so the two can be
        // compared as text. Locale.US keeps the digits and separators fixed whatever the default
        // locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(AppUtils.loadLastSmokeDate());
    }

    @Test
    public void registerFromTheCommunityTileWithTheAgreementAndPolicyAccepted() throws Exception {
        LoginActivity login = openLogin(Launch.main());
        click(login, R.id.btn_register);
        type(login, R.id.et_register_email, "ann@mail.ru");
        type(login, R.id.et_register_password, "secret123");
        type(login, R.id.et_register_nickname, "Ann");
        click(login, R.id.rb_register_gender_female);
        click(login, R.id.cb_agreement);
        // Ticking the agreement box opens the rules dialog. Only after its positive button is the
        // box checked, as the asserts below confirm.
        Backend.await(() -> shown().startsWith("Community rules"));
        press(DialogAction.POSITIVE);
        click(login, R.id.cb_privacy_policy);
        Backend.await(() -> shown().startsWith("Privacy policy"));
        press(DialogAction.POSITIVE);
        assertTrue(((CheckBox) login.findViewById(R.id.cb_agreement)).isChecked());
        assertTrue(((CheckBox) login.findViewById(R.id.cb_privacy_policy)).isChecked());
        click(login, R.id.btn_register_done);
        // A successful registration finishes LoginActivity; the server record is then looked up
        // under the login.
        Backend.await(login::isFinishing);
        Server.User ann = server.users.get("ann");
        assertEquals("ann", App.preferences.getString("username", ""));
        // The stored "password" preference holds the server's token for the user, not the typed
        // password.
        assertEquals(ann.token, App.preferences.getString("password", ""));
        assertEquals(2, ann.gender);
        // Registration sends the device's quit date and the 20 set by Launch.settings along with
        // the account details.
        assertEquals(quitDate(), ann.timeLastSmoke);
        assertEquals(20, ann.kolsigsutki);
    }

    @Test
    public void logInShowsTheServersErrorThenTakesTheAccountsOrTheDevicesQuitData() throws Exception {
        // The trailing pairs seed the account's own quit data, so it differs from the device's
        // values set in start.
        Backend.account(server, "bob@mail.ru", "time_last_smoke", "2024-01-02 08:30:00", "kolsigsutki", "30", "smola", "8");
        MainActivity main = Launch.main();
        LoginActivity login = openLogin(main);
        // A wrong password shows the server's error as a snackbar and leaves LoginActivity open
        // for another try.
        logIn(login, "bob", "secret124");
        Backend.await(() -> snack(login, R.string.error_login_or_password));
        logIn(login, "bob@mail.ru", "secret123");
        Backend.await(AccountTest::choiceShown);
        // The positive button with the default choice keeps the account's data, so its date, 30
        // and 8 replace the device values.
        press(DialogAction.POSITIVE);
        assertTrue(login.isFinishing());
        assertEquals("2024-01-02 08:30:00", quitDate());
        assertEquals(30, App.preferences.getInt("kolsigsutki", 0));
        assertEquals(8, App.preferences.getInt("smola", 0));

        AppUtils.clearUserData();
        // Clearing the user data and changing the settings makes the device values differ again
        // before the second log-in.
        Launch.settings(3, 7, 99);
        LoginActivity again = openLogin(main);
        logIn(again, "bob", "secret123");
        Backend.await(AccountTest::choiceShown);
        // Choosing rb2 uploads the device's data instead: the server ends with the local quit
        // date, 7, and the price sent as the float string "99.0".
        dialog().findViewById(R.id.rb2).performClick();
        press(DialogAction.POSITIVE);
        Backend.await(again::isFinishing);
        assertEquals(quitDate(), server.users.get("bob").timeLastSmoke);
        assertEquals(7, server.users.get("bob").kolsigsutki);
        assertEquals("99.0", server.users.get("bob").cenapachki);
    }

    @Test
    public void recoverAccessByEmailLoginAndDeviceId() throws Exception {
        MainActivity main = Launch.main();
        // The account's deviceid is set to this device's id, which is what lets recovery by device
        // id find it.
        Backend.account(server, "carl@mail.ru", "deviceid", DeviceIdHelper.getDeviceId());
        LoginActivity login = openLogin(main);
        click(login, R.id.btn_recovery);
        type(login, R.id.et_recovery_email, "carl@mail.ru");
        click(login, R.id.btn_recovery_by_email_done);
        // Recovery by full email shows a plain confirmation. Recovery by login or by device shows
        // the masked address, with the first three characters kept before the "*".
        Backend.await(() -> shown().equals(login.getString(R.string.send_password_to_email)));
        press(DialogAction.POSITIVE);
        String masked = login.getString(R.string.to_email) + " car*@mail.ru " + login.getString(R.string.send_password);
        click(login, R.id.btn_recovery);
        type(login, R.id.et_recovery_email, "carl");
        click(login, R.id.btn_recovery_by_email_done);
        Backend.await(() -> shown().equals(masked));
        press(DialogAction.POSITIVE);
        click(login, R.id.btn_recovery);
        click(login, R.id.btn_recovery_by_id_done);
        Backend.await(() -> shown().equals(masked));
        press(DialogAction.POSITIVE);
        // Each of the three recoveries mails once. The third mail's body ends with ": " and the
        // new password, which the next line cuts out and logs in with.
        assertEquals(3, server.mail.size());
        String mailed = server.mail.get(2)[1];
        logIn(login, "carl", mailed.substring(mailed.indexOf(": ") + 2));
        Backend.await(login::isFinishing);
        // After a log-in with the mailed password the account's email is copied into preferences.
        assertEquals("carl@mail.ru", App.preferences.getString("email", ""));
    }

    @Test
    public void recoveryOfAnUnknownAccountShowsTheServersReason() throws Exception {
        LoginActivity login = openLogin(Launch.main());
        click(login, R.id.btn_recovery);
        type(login, R.id.et_recovery_email, "nobody@mail.ru");
        click(login, R.id.btn_recovery_by_email_done);
        // Each recovery path reports its own reason for an unknown account, and no mail is sent
        // for any of them.
        Backend.await(() -> snack(login, R.string.email_not_registered));
        type(login, R.id.et_recovery_email, "nobody");
        click(login, R.id.btn_recovery_by_email_done);
        Backend.await(() -> snack(login, R.string.login_not_registered));
        click(login, R.id.btn_recovery_by_id_done);
        Backend.await(() -> snack(login, R.string.error_account_not_reg_for_device));
        assertTrue(server.mail.isEmpty());
    }

    @Test
    public void profileSettingsSaveNicknameGenderPrivacyAndBadgeAndAskForConfirmation() throws Exception {
        // signIn returns the username, which is also the key of the user in server.users.
        String dan = Backend.signIn(server, "dan@mail.ru");
        ProfileSettingsActivity settings = openProfileSettings(Launch.main(), dan);
        EditText nickname = settings.findViewById(R.id.et_nickname);
        // The nickname field is filled asynchronously from the server, so the test waits for it
        // before editing.
        Backend.await(() -> nickname.getText().toString().equals("dan"));
        click(settings, R.id.card_gender);
        // Index 1 in the gender dialog is saved on the server as gender 2.
        dialog().setSelectedIndex(1);
        press(DialogAction.POSITIVE);
        nickname.setText("");
        // An empty nickname hides the save button, so a blank name cannot be sent.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_done_profile_set).getVisibility());
        nickname.setText("Danny");
        click(settings, R.id.btn_done_profile_set);
        Server.User user = server.users.get(dan);
        Backend.await(() -> user.gender == 2);
        assertEquals("Danny", user.nickname);
        for (int card : new int[]{R.id.card_vis_profile, R.id.card_access_wall}) {
            click(settings, card);
            dialog().setSelectedIndex(1);
            press(DialogAction.POSITIVE);
        }
        click(settings, R.id.btn_done_privacy_set);
        // Index 1 in each privacy dialog is saved as 1 in profileVisible and wallAccess.
        Backend.await(() -> user.profileVisible == 1 && user.wallAccess == 1);
        // A single click on the premium card flips premiumVis to 0 on the server without a
        // separate save.
        click(settings, R.id.card_premium_visible);
        Backend.await(() -> user.premiumVis == 0);
        click(settings, R.id.btn_email_confirm);
        Backend.await(() -> shown().equals(settings.getString(R.string.send_confirm_code_to_email)));
        // The confirmation code is mailed to the account's current address, recorded as the first
        // field of the mail entry.
        assertEquals("dan@mail.ru", server.mail.get(0)[0]);
    }

    @Test
    public void aTakenEmailAndAWrongCurrentPasswordAreRefused() throws Exception {
        Backend.account(server, "eve@mail.ru");
        String dan = Backend.signIn(server, "dan@mail.ru");
        String token = App.preferences.getString("password", "");
        ProfileSettingsActivity settings = openProfileSettings(Launch.main(), dan);
        Backend.await(() -> ((TextView) settings.findViewById(R.id.tv_current_email)).getText().toString().equals("dan@mail.ru"));
        type(settings, R.id.et_new_email, "eve@mail.ru");
        click(settings, R.id.btn_done_email_set);
        // An address already held by another account is refused with a snackbar and the email
        // stays unchanged.
        Backend.await(() -> snack(settings, R.string.email_already_registered));
        type(settings, R.id.et_new_email, "dan2@mail.ru");
        click(settings, R.id.btn_done_email_set);
        Backend.await(() -> server.users.get(dan).email.equals("dan2@mail.ru"));
        type(settings, R.id.et_password, "secret124");
        type(settings, R.id.et_new_password, "newpass12");
        click(settings, R.id.btn_done_password_set);
        // A wrong current password is refused, and the stored token stays exactly as it was.
        Backend.await(() -> snack(settings, R.string.error_login_or_password));
        assertEquals(token, App.preferences.getString("password", ""));
        type(settings, R.id.et_password, "secret123");
        type(settings, R.id.et_new_password, "newpass12");
        click(settings, R.id.btn_done_password_set);
        Backend.await(() -> !App.preferences.getString("password", "").equals(token));
        // A correct change replaces the stored token with the new one the server issued for the
        // user.
        assertEquals(server.users.get(dan).token, App.preferences.getString("password", ""));
    }

    @Test
    public void settingsAndAResetReachTheServerAndTheStatusCheckRefreshesTheBadges() throws Exception {
        String fay = Backend.signIn(server, "fay@mail.ru");
        Server.User user = server.users.get(fay);
        MainActivity main = Launch.main();
        SettingsActivity settings = fromDrawer(main, R.id.drawer_menu_item_setting, SettingsActivity.class);
        type(settings, R.id.settings_cigarettes, "25");
        click(settings, R.id.settings_save);
        // Saving settings syncs to the server. The wait covers both the "sinchronize" flag and the
        // new kolsigsutki value, since either can arrive first.
        Backend.await(() -> App.preferences.getBoolean("sinchronize", false) && user.kolsigsutki == 25);
        assertEquals(quitDate(), user.timeLastSmoke);
        // A reset, confirmed in its dialog, moves the local quit date, and the server's
        // timeLastSmoke follows it.
        click(main, R.id.btn_reset);
        press(DialogAction.POSITIVE);
        Backend.await(() -> App.preferences.getBoolean("sinchronize", false));
        assertEquals(quitDate(), user.timeLastSmoke);

        String gus = Backend.account(server, "gus@mail.ru").getString("password");
        // A second account subscribes to this user straight through the server. Opening the
        // community then runs the status check that raises the badges on tabs 2 and 6.
        Backend.post(server, "subscribers/subscribe.php", "username", "gus", "password", gus, "profile", fay);
        NavigationTabBar tabs = main.findViewById(R.id.ntb);
        openCommunity(main);
        Backend.await(() -> tabs.getModels().get(6).isBadgeShowed() && tabs.getModels().get(2).isBadgeShowed());
        assertEquals("1", tabs.getModels().get(2).getBadgeTitle());
        assertEquals("1", tabs.getModels().get(6).getBadgeTitle());
        assertEquals(1, App.preferences.getInt("subscribers_count", 0));
    }

    @Test
    public void purchasesStayLockedWhenTheStoreDoesNotPayOrTheCodeIsUnknown() throws Exception {
        PurchaseActivity shop = fromDrawer(Launch.main(), R.id.drawer_menu_item_purchases, PurchaseActivity.class);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.card_premium).getVisibility());
        click(shop, R.id.card_premium);
        // With no store data for the chosen item, tapping purchase only shows a toast and unlocks
        // nothing.
        click(shop, R.id.tv_purchase);
        assertEquals(shop.getString(R.string.message_purchase_no_data), ShadowToast.getTextOfLatestToast());
        // A long press on the purchase button opens the promo code dialog; a code the server does
        // not know leaves both premium and ad-free off.
        shop.findViewById(R.id.tv_purchase).performLongClick();
        Launch.idle(500);
        dialog().getInputEditText().setText("GIFT");
        press(DialogAction.POSITIVE);
        Backend.await(() -> shop.getString(R.string.code_not_valid).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(App.preferences.getBoolean("premium", false));
        assertFalse(AppUtils.isAdFree());
    }

    @Test
    public void aPaidPurchaseOrAPromoCodeTheServerKnowsUnlocks() throws Exception {
        String hal = Backend.signIn(server, "hal@mail.ru");
        server.addPromoCode("GIFT", 0);
        MainActivity main = Launch.main();
        // The ad-remove link opens the shop with a plain startActivity, so the shop is built from
        // getNextStartedActivity.
        click(main, R.id.tv_ad_remove);
        PurchaseActivity shop = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shop.findViewById(R.id.tv_purchase).performLongClick();
        Launch.idle(500);
        dialog().getInputEditText().setText("GIFT");
        press(DialogAction.POSITIVE);
        // A known promo code sets adremove for the user on the server and in preferences, but not
        // premium.
        Backend.await(() -> server.users.get(hal).adremove == 1);
        assertTrue(App.preferences.getBoolean("adremove", false));
        assertFalse(App.preferences.getBoolean("premium", false));

        // A purchase of the premium product is placed on BillingClient before the shop is
        // reopened; the shop reads it on opening and turns premium on.
        BillingClient.addPurchase(new Purchase(Collections.singletonList("nekuru_key_premium")));
        fromDrawer(main, R.id.drawer_menu_item_purchases, PurchaseActivity.class);
        Launch.idle(500);
        assertTrue(App.preferences.getBoolean("premium", false));
    }

    @Test
    public void premiumActivityOpensAndClosesWithOk() {
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        assertNotEquals(null, premium.findViewById(R.id.iv_crown));
        // Back press sets RESULT_OK before finishing, so the caller always sees OK.
        premium.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        assertTrue(premium.isFinishing());
    }
}
