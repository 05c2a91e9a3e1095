/*
 * Helpers that drive the in-process Server over real HTTP with OkHttp. start() also points
 * AppUtils.serverUrl at the server, so the app's own requests reach it. account builds a
 * registration form from defaults that caller fields override and sends it through post, and
 * signIn stores the reply in the app's preferences. await pumps the main looper while replies
 * arrive on other threads.
 */
package testutil;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.util.AppUtils;
import drarono.nekuru.app.App;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.Server;

/** The stand-in server (stubs/server) in this process on a free port, the app's server setting pointed at it. */
public final class Backend {
    private Backend() {
    }

    public static Server start() throws Exception {
        Server server = new Server().start();
        // Must run before any app code builds a request from serverUrl.
        AppUtils.serverUrl = server.url();
        return server;
    }

    /** Posts a form to the server's notsmoke/community/path; returns its JSON reply. */
    public static JSONObject post(Server server, String path, String... fields) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // Fields are name and value pairs; an odd count throws on the last name.
        for (int i = 0; i < fields.length; i += 2) body.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(server.url() + "notsmoke/community/" + path).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Reads the whole body, which must be a JSON object or the JSONObject constructor
            // throws.
            return new JSONObject(response.body().string());
        }
    }

    /** Registers email with password secret123 and no quit data unless fields say otherwise; the reply holds username and token. */
    public static JSONObject account(Server server, String email, String... fields) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        String[] defaults = {"email", email, "password", "secret123", "nickname", email.substring(0, email.indexOf('@')), "gender", "1",
                "time_last_smoke", "0000-00-00 00:00:00", "kolsigsutki", "0", "cenapachki", "0", "valuta", "0", "smola", "0",
                "nicotin", "0", "diff_time", "0", "deviceid", "other", "gcmregid", "", "lang", "en"};
        for (int i = 0; i < defaults.length; i += 2) form.put(defaults[i], defaults[i + 1]);
        for (int i = 0; i < fields.length; i += 2) form.put(fields[i], fields[i + 1]);
        String[] flat = new String[form.size() * 2];
        int i = 0;
        for (Map.Entry<String, String> e : form.entrySet()) {
            flat[i++] = e.getKey();
            flat[i++] = e.getValue();
        }
        return post(server, "account/register_account.php", flat);
    }

    /** A new account for email, signed in as LoginActivity stores one; returns its username. */
    public static String signIn(Server server, String email) throws Exception {
        JSONObject account = account(server, email);
        // commit writes synchronously, so the app sees the sign-in at once; the token is stored
        // under "password".
        App.prefsEditor.putString("email", email).putString("username", account.getString("username"))
                .putString("password", account.getString("password")).putBoolean("sinchronize", true).commit();
        return account.getString("username");
    }

    /** Runs the main looper until done holds (server replies come on other threads); fails after 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 tries, each sleeping 20 ms, give at least 10 s of real time; the 10 ms of looper
        // idling is looper time, not a wait.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 500) throw new AssertionError("not reached in time");
            Launch.idle(10);
            Thread.sleep(20);
        }
    }
}
