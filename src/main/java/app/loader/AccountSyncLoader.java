/*
 * Sends one account-related form POST to the backend in the background, chosen by the Action given
 * to the constructor. The constructor reads the values it needs from App.preferences and keeps the
 * action only when they are present; otherwise the action stays ACTION_DEFAULT and
 * loadInBackground sends nothing. loadInBackground builds a multipart body and URL for the action,
 * queues the request on OkHttp and returns null at once. The outcome is recorded only as a
 * preference flag, written in the response callback when the server answers with success 1.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppUtils;
import app.util.QuitData.Action;

import drarono.nekuru.app.App;

import app.device.DeviceIdHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSyncLoader extends AsyncTaskLoader {
    private Context context;
    /**
     * Stays ACTION_DEFAULT unless the constructor passes all its checks; loadInBackground treats
     * this value as "send nothing".
     */
    private Action action = Action.ACTION_DEFAULT;

    private String username;
    private String deviceId;
    private String gcmRegId;

    /**
     * Each loader builds its own client, with 10-second connect, write and read timeouts and the
     * shared AppUtils.BACKEND interceptor.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .addInterceptor(AppUtils.BACKEND)
            .readTimeout(10L, TimeUnit.SECONDS)
            .build();

    public AccountSyncLoader(Context context, Action action) {
        super(context);
        this.context = context;
        // - сохраняем переданный action
        // - проверяем передан ли требуемый параметр

        if (action == null) return;

        // The null guard and the early returns below all skip the assignment at the end, so a null
        // action, an unlisted action, or missing stored values leave action at ACTION_DEFAULT.
        switch (action) {
            case SET_DATAS:
            case SET_PREMIUM:
            case SET_ADREMOVE:
                username = App.preferences.getString("username", "");
                // The three account actions need a stored username; an empty one aborts.
                if (username.isEmpty()) return;
                break;

            case SET_FCM_TOKEN:
                deviceId = DeviceIdHelper.getDeviceId();
                gcmRegId = App.preferences.getString("gcmregid", "");

                // The token upload needs both the device id and the stored registration id.
                if (deviceId.isEmpty() ||
                        gcmRegId.isEmpty()) {
                    return;
                }
                break;

            default:
                return;
        }

        this.action = action;
    }

    @Override
    public Object loadInBackground() {
        // Needs both a network and an accepted action; otherwise it returns null without building
        // a request.
        if (AppUtils.isNetworkAvailable(context) && action != Action.ACTION_DEFAULT) {
            String url = "";
            MultipartBody.Builder body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            switch (action) {
                case SET_DATAS:
                    body.addFormDataPart("username", username)
                            .addFormDataPart("password", App.preferences.getString("password", ""));

                    String date = AppUtils.formatDateTime(
                            App.preferences.getInt("year", -1),
                            App.preferences.getInt("month", -1),
                            App.preferences.getInt("day", -1),
                            App.preferences.getInt("hour", -1),
                            App.preferences.getInt("minute", -1));

                    // The quit-time and consumption fields are added only when the formatted date
                    // is not the all-zero string; otherwise only the credentials are sent.
                    if (!date.equals("0000-00-00 00:00:00")) {
                        body.addFormDataPart("time_last_smoke", date)
                                .addFormDataPart("kolsigsutki", String.valueOf(App.preferences.getInt("kolsigsutki", 0)))
                                .addFormDataPart("cenapachki", String.valueOf(App.preferences.getFloat("cenapachki", 0f)))
                                .addFormDataPart("valuta", String.valueOf(App.preferences.getInt("valuta", 0)))
                                .addFormDataPart("smola", String.valueOf(App.preferences.getInt("smola", 0)))
                                .addFormDataPart("nicotin", String.valueOf(App.preferences.getFloat("nicotin", 0f)))
                                .addFormDataPart("diff_time", String.valueOf(AppUtils.getTimeZoneOffsetHours()));
                    }

                    url = "https://api.example/notsmoke/community/account/set_datas.php";
                    break;

                case SET_PREMIUM:
                    body.addFormDataPart("username", username)
                            .addFormDataPart("password", App.preferences.getString("password", ""))
                            .addFormDataPart("premium", String.valueOf(1));
                    url = "https://api.example/notsmoke/community/account/set_premium.php";
                    break;

                case SET_ADREMOVE:
                    body.addFormDataPart("username", username)
                            .addFormDataPart("password", App.preferences.getString("password", ""))
                            .addFormDataPart("adremove", String.valueOf(1));
                    url = "https://api.example/notsmoke/community/account/set_adremove.php";
                    break;

                case SET_FCM_TOKEN:
                    body.addFormDataPart("deviceid", deviceId)
                            .addFormDataPart("gcmregid", gcmRegId);
                    url = "http://api.example/notsmoke/community/fcm/set_fcm_token.php";
                    break;
            }

            Request request = new Request.Builder()
                    .url(url)
                    .tag(action)
                    .post(body.build())
                    .build();

            // The action is both the request tag and the value handed to cancelCallsByTag with
            // this client, just before the new call is queued.
            AppUtils.cancelCallsByTag(client, action);
            // enqueue returns at once and the callbacks run on an OkHttp thread, so
            // loadInBackground always returns null and never delivers the server's answer.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failure is only printed and writes no flag, so the matching sync flag
                    // keeps its earlier value.
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // Reading the body as a string consumes it and closes the response.
                        String jsonData = response.body().string();
                        try {
                            JSONObject json = new JSONObject(jsonData);
                            // A success value other than 1 leaves preferences untouched; a missing
                            // or non-numeric success key throws a JSONException that is swallowed
                            // below.
                            if (json.getInt("success") == 1) {
                                SharedPreferences.Editor editor = null;

                                // Each account action sets its own sync flag; SET_FCM_TOKEN falls
                                // into default and returns without writing anything.
                                switch (action) {
                                    case SET_DATAS:
                                        editor = App.prefsEditor.putBoolean("sinchronize", true);
                                        break;

                                    case SET_PREMIUM:
                                        editor = App.prefsEditor.putBoolean("premiumsinchronize", true);
                                        break;

                                    case SET_ADREMOVE:
                                        editor = App.prefsEditor.putBoolean("adremovesinchronize", true);
                                        break;

                                    default:
                                        return;
                                }
                                // putBoolean returned the shared App.prefsEditor, and commit
                                // writes synchronously on the callback thread.
                                editor.commit();
                            }
                        } catch (JSONException ignored) {
                        }
                    } else {
                        // An unsuccessful response is closed without reading its body and without
                        // any preference change.
                        response.close();
                    }
                }
            });
        }
        return null;
    }
}
