/*
 * Sends either a like or a request for like and comment counts for one folder and document pair,
 * and reports the result to a LikesCallback. loadInBackground builds a multipart form from the
 * stored credentials and the constructor arguments, picks the URL from the action, and queues the
 * call on OkHttp, returning null at once. Each outcome is reported through onLikesResult: the
 * counts and check values on success, or Action.ERROR with a numeric code as the second argument.
 * Codes 20 to 23 come from this class; any other code is the server's own success value.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import app.util.AppUtils;
import app.util.QuitData.Action;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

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

import app.callback.LikesCallback;

public class LikesLoader extends AsyncTaskLoader {
    private Context context;
    private LikesCallback listener;
    private Action action;

    private String folder;
    private String document;
    private String actionCode;

    /**
     * Each loader has its own client, with 10-second timeouts and the shared BACKEND interceptor.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .addInterceptor(AppUtils.BACKEND)
            .readTimeout(10L, TimeUnit.SECONDS)
            .build();

    public LikesLoader(Context context,
                       LikesCallback listener,
                       Action action, String folder, String document, String actionCode) {
        super(context);
        this.context = context;
        // сохраняем переданные параметры
        this.listener = listener;
        this.action = action;
        this.folder = folder;
        this.document = document;
        this.actionCode = actionCode;
    }

    @Override
    public Object loadInBackground() {
        // Both values default to empty strings when nothing is stored; the username is always
        // sent, the password only for SET_LIKE.
        String username = App.preferences.getString("username", "");
        String password = App.preferences.getString("password", "");

        // With no network the listener gets error 23 at once, on the loader's background thread
        // rather than an OkHttp thread.
        if (AppUtils.isNetworkAvailable(context)) {
            // The action part maps actionCode to a server number: "1" becomes 10, "2" becomes 11,
            // and any other string becomes 0, so "2" sends action=11.
            MultipartBody.Builder body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("username", username)
                    .addFormDataPart("folder", folder)
                    .addFormDataPart("document", document)
                    .addFormDataPart("lang", context.getString(R.string.lang))
                    .addFormDataPart("action",
                            String.valueOf(actionCode.equals(String.valueOf(1)) ? 10 :
                                    actionCode.equals(String.valueOf(2)) ? 11 : 0));

            String url = "";
            switch (action) {
                case LOAD_LIKES_AND_COMMENTS:
                    url = "https://api.example/notsmoke/community/likes/get_likes_and_comments.php";
                    break;

                case SET_LIKE:
                    body.addFormDataPart("password", password);
                    url = "https://api.example/notsmoke/community/likes/set_like.php";
                    break;
            }

            Request request = new Request.Builder()
                    .url(url)
                    .tag(action)
                    .post(body.build())
                    .build();

            // The action is both the request tag and the value passed to cancelCallsByTag before
            // the new call is queued.
            AppUtils.cancelCallsByTag(client, action);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // Error 22 marks a transport failure, such as a timeout or a lost connection.
                    listener.onLikesResult(Action.ERROR, String.valueOf(22), "", "", "");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String jsonData = response.body().string();
                        try {
                            JSONObject json = new JSONObject(jsonData);
                            int success = json.getInt("success");

                            String like_count = "";
                            String like_check = "";
                            String comment_count = "";
                            String comment_check = "";

                            // Server values 1, 2 and 3 all count as success and carry the four
                            // fields; for example, success 2 with like_count "5" reaches the
                            // listener as the original action with "5".
                            if (success == 1 || success == 2 || success == 3) {
                                switch (action) {
                                    case LOAD_LIKES_AND_COMMENTS:
                                    case SET_LIKE:
                                        like_count = json.getString("like_count");
                                        like_check = json.getString("like_check");
                                        comment_count = json.getString("comment_count");
                                        comment_check = json.getString("comment_check");
                                        break;

                                    default:
                                        return;
                                }

                                // Passes the caller's action back, so the listener can tell a load
                                // from a like.
                                listener.onLikesResult(
                                        action,
                                        like_count,
                                        like_check,
                                        comment_count,
                                        comment_check);

                            } else {
                                // Any other server value is passed on as the error code; for
                                // example, success 0 becomes ERROR with "0".
                                listener.onLikesResult(
                                        Action.ERROR,
                                        String.valueOf(success),
                                        "", "", "");
                            }
                        } catch (JSONException ignored) {
                            // Error 21 covers unparseable JSON and a missing success key or any of
                            // the four expected fields.
                            listener.onLikesResult(
                                    Action.ERROR,
                                    String.valueOf(21),
                                    "", "", "");
                        }
                    } else {
                        // Error 20 marks a non-success HTTP status; the body is closed unread.
                        response.close();
                        listener.onLikesResult(
                                Action.ERROR,
                                String.valueOf(20),
                                "", "", "");
                    }
                }
            });
        } else listener.onLikesResult(Action.ERROR, String.valueOf(23), "", "", "");

        return null;
    }
}
