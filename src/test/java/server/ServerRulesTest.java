/*
 * Starts a fresh in-process Server before every test and stops it after. Each test posts forms
 * through Backend.post and checks the numeric success codes and fields in the JSON replies.
 * Accounts come from Backend.account, which registers with password secret123 and a username taken
 * from the part of the email before '@'. Some tests change server state directly, such as roles,
 * ban ends and promo codes, to reach cases the endpoints alone cannot.
 */
package server;

import static org.junit.Assert.assertEquals;
import static testutil.Backend.account;
import static testutil.Backend.post;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server's rules the account jobs rest on. */
public class ServerRulesTest {
    /**
     * Replaced for every test, so accounts, roles and promo codes never carry over from one test
     * to the next.
     */
    private Server server;

    @Before
    public void start() throws Exception {
        server = new Server().start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject login(String by, String id, String password) throws Exception {
        // The endpoint and the id field follow by: "email" posts an email field, anything else
        // posts username. For example, login("login", "ann", ...) posts username=ann to
        // check_account_by_login.php.
        return post(server, "account/check_account_by_" + by + ".php", by.equals("email") ? "email" : "username", id,
                "password", password, "diff_time", "3", "deviceid", "d", "gcmregid", "");
    }

    @Test
    public void loginAndRegisterErrors() throws Exception {
        // The registration reply's password field holds a token rather than the plain password;
        // later calls send that token as "password".
        String token = account(server, "ann@mail.ru").getString("password");
        assertEquals(8, login("email", "nobody@mail.ru", "secret123").getInt("success"));
        // The codes seen here are 8 for an unknown email, 10 for an unknown username and 14 for a
        // wrong password. A correct login returns the same token that registration issued.
        assertEquals(10, login("login", "nobody", "secret123").getInt("success"));
        assertEquals(14, login("email", "ann@mail.ru", "secret124").getInt("success"));
        assertEquals(token, login("login", "ann", "secret123").getString("password"));
        // An email that differs only in letter case is refused with 9.
        assertEquals(9, account(server, "ANN@mail.ru").getInt("success"));
        // Both a short password and gender 0 give 4.
        assertEquals(4, account(server, "bob@mail.ru", "password", "short").getInt("success"));
        assertEquals(4, account(server, "bob@mail.ru", "gender", "0").getInt("success"));
    }

    @Test
    public void everyCallNeedsTheCurrentToken() throws Exception {
        String token = account(server, "ann@mail.ru").getString("password");
        // set_datas takes the token, not the plain password, and only under its own username;
        // anything else gives 15.
        assertEquals(15, post(server, "account/set_datas.php", "username", "ann", "password", "secret123").getInt("success"));
        assertEquals(15, post(server, "account/set_datas.php", "username", "bob", "password", token).getInt("success"));
        // edit_password checks the plain current password instead, so the token gives 14 here.
        assertEquals(14, post(server, "account/edit_password.php", "username", "ann", "password", token, "newpass", "newpass12").getInt("success"));
        // A password change issues a new token. After it the old token gets 15, the new one gets
        // 1, and logging in with the new password returns the new token.
        String next = post(server, "account/edit_password.php", "username", "ann", "password", "secret123", "newpass", "newpass12").getString("password");
        assertEquals(15, post(server, "account/set_datas.php", "username", "ann", "password", token).getInt("success"));
        assertEquals(1, post(server, "account/set_datas.php", "username", "ann", "password", next).getInt("success"));
        assertEquals(next, login("login", "ann", "newpass12").getString("password"));
    }

    @Test
    public void aBlockedAccountIsRefusedUntilItsTimeOrUnlock() throws Exception {
        String mod = account(server, "mod@mail.ru").getString("password");
        String ann = account(server, "ann@mail.ru", "diff_time", "3").getString("password");
        // A user without role 1 cannot block and gets 6; setting the role directly on the server
        // lets mod block ann.
        assertEquals(6, post(server, "account/block_account.php", "username", "ann", "password", ann, "profile", "mod", "hours", "0").getInt("success"));
        server.users.get("mod").role = 1;
        post(server, "account/block_account.php", "username", "mod", "password", mod, "profile", "ann", "hours", "2");
        // While ann is blocked, her calls and logins get 13. Her reply's timeunlock equals banTime
        // with ann as both arguments, while mod's view of her profile uses banTime with mod as the
        // second argument.
        JSONObject refused = post(server, "statistics/get_stats.php", "username", "ann", "password", ann);
        assertEquals(13, refused.getInt("success"));
        String unlock = Server.banTime(server.users.get("ann"), server.users.get("ann"));
        assertEquals(unlock, refused.getString("timeunlock"));
        assertEquals(13, login("login", "ann", "secret123").getInt("success"));
        assertEquals(Server.banTime(server.users.get("ann"), server.users.get("mod")), post(server, "user/get_profile.php", "username", "mod", "password", mod, "profile", "ann").getString("ban"));
        // Moving banUntil into the past ends the block without any unlock call, so login succeeds
        // with 1.
        server.users.get("ann").banUntil = System.currentTimeMillis() - 1;
        assertEquals(1, login("login", "ann", "secret123").getInt("success"));
        // A block with 0 hours still puts ann in the ban list, and her login reply shows the zero
        // date as timeunlock. Only unlock_account restores success 1 for her.
        post(server, "account/block_account.php", "username", "mod", "password", mod, "profile", "ann", "hours", "0");
        assertEquals("0000-00-00 00:00:00", login("email", "ann@mail.ru", "secret123").getString("timeunlock"));
        assertEquals("ann", post(server, "complains/get_ban_list.php", "username", "mod", "password", mod)
                .getJSONArray("results").getJSONObject(0).getString("username"));
        post(server, "account/unlock_account.php", "username", "mod", "password", mod, "profile", "ann");
        assertEquals(1, post(server, "statistics/get_stats.php", "username", "ann", "password", ann).getInt("success"));
    }

    @Test
    public void aPromoCodeIsKnownOnlyOnceAndForItsType() throws Exception {
        // An unregistered code gives 2, and a code added for type 1 is also refused under type 0.
        // The first valid check returns request_hash = hashPassword(code, type), and a second
        // check of the same code gives 2 again.
        assertEquals(2, post(server, "settings/check_promo_code.php", "type_promo_code", "1", "promo_code", "GIFT").getInt("success"));
        server.addPromoCode("GIFT", 1);
        assertEquals(2, post(server, "settings/check_promo_code.php", "type_promo_code", "0", "promo_code", "GIFT").getInt("success"));
        assertEquals(app.util.AppUtils.hashPassword("GIFT", "1"),
                post(server, "settings/check_promo_code.php", "type_promo_code", "1", "promo_code", "GIFT").getString("request_hash"));
        assertEquals(2, post(server, "settings/check_promo_code.php", "type_promo_code", "1", "promo_code", "GIFT").getInt("success"));
    }
}
