/*
 * Runs the sign-in screen for the community account. A login card flips, with animation, to a
 * registration card or an access-recovery card, and each card's input is checked locally before
 * sendRequest submits it as a multipart POST. Responses arrive on an OkHttp worker thread, so
 * every UI effect is posted back with runOnUiThread. The integer "success" in each JSON reply
 * picks either a per-action success path or an error snackbar. After a login, the smoking
 * statistics stored on the account are compared with those in shared preferences, and the two
 * sides are reconciled by copying server data locally, uploading device data, or asking the user.
 * The activity always ends through finishWithOk or finishCanceled, which set RESULT_OK or
 * RESULT_CANCELED for its caller.
 */
package drarono.nekuru.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import com.google.android.material.snackbar.Snackbar;

import app.util.AppUtils;
import app.util.QuitData;
import app.device.DeviceIdHelper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import sync.SyncManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseActivity;

/**
 * Preferences in this class are written with commit(), which writes synchronously, so values are
 * stored before the finish() calls that follow. The annotation suppresses the lint hint that
 * prefers apply().
 */
@SuppressLint("ApplySharedPref")
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Read from preferences in onCreate. The toolbar uses it as is, while the cards get a shaded
     * variant from AppUtils.getShadedColor in bindViews.
     */
    private int bgColor;
    /**
     * Lighter variant of bgColor, applied to both the status bar and the navigation bar in
     * setupToolbar.
     */
    private int statusBarColor;
    /**
     * Only switchFrame changes the visibility of these three frames: it shows the incoming frame
     * when the outgoing animation starts and hides the outgoing frame when that animation ends.
     */
    private FrameLayout loginFrame;
    private FrameLayout registerFrame;
    private FrameLayout recoveryFrame;
    /**
     * Accepts either an email or a login name; attemptLogin checks for an "@" to tell them apart.
     */
    private EditText loginEmailField;
    private EditText loginPasswordField;
    private EditText registerEmailField;
    private EditText registerPasswordField;
    private EditText registerNicknameField;
    /**
     * Like the login field, this holds an email or a login name, and recoverByEmail uses the same
     * "@" test.
     */
    private EditText recoveryEmailField;
    /**
     * attemptRegister turns these into a gender code: 1 for male, 2 for female, 0 when neither is
     * checked.
     */
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    /**
     * The tags of these checkboxes hold the accept (1) or decline (0) state set by the document
     * dialog, and onCheckedChanged consults that tag.
     */
    private CheckBox agreementCheckBox;
    private CheckBox privacyCheckBox;
    private TextView genderLabel;
    /**
     * onDestroy removes everything queued on this handler, so no posted callback runs after the
     * activity is destroyed.
     */
    private Handler handler = new Handler();
    /**
     * Device-side quit time, filled from preferences by loadSavedStats. The value -1 means unset,
     * and syncWithServerData treats year <= 0 together with hour < 0 as "no time stored". Month
     * uses Calendar's zero-based form, because it is compared directly with Calendar.MONTH values
     * and displayed with +1.
     */
    private int smokeYear = -1;
    private int smokeMonth = -1;
    private int smokeDay = -1;
    private int smokeHour = -1;
    private int smokeMinute = -1;
    /**
     * Server-side quit time taken from the last login response by syncWithServerData; these fields
     * stay -1 until that method runs. Month is zero-based, as returned by Calendar.MONTH.
     */
    private int serverYear = -1;
    private int serverMonth = -1;
    private int serverDay = -1;
    private int serverHour = -1;
    private int serverMinute = -1;
    /**
     * Each device value pairs with a server* counterpart, and 0 means not set. All pairs are
     * compared with exact equality in syncWithServerData.
     */
    private int cigarettesPerDay = 0;
    private int serverCigarettesPerDay = 0;
    private int currency = 0;
    private int serverCurrency = 0;
    private int tar = 0;
    private int serverTar = 0;
    /**
     * Float fields are compared with != as well. A parsed server value of "12.50" gives 12.5f and
     * therefore matches a stored 12.5f.
     */
    private float packPrice = 0;
    private float serverPackPrice = 0;
    private float nicotine = 0;
    private float serverNicotine = 0;
    /**
     * A single client carries every request in this activity. Connect, write and read each time
     * out after 10 seconds, which reports through onFailure. AppUtils.BACKEND is added as an
     * interceptor on every call.
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(AppUtils.BACKEND)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * Holds the most recent progress dialog. showProgress replaces it on every request, so
     * dismissProgress only closes the latest one.
     */
    MaterialDialog progressDialog;
    /**
     * The conflict dialog. The two radio fields below are looked up from its custom view each time
     * showSaveDataDialog builds it, and onSaveDataChoice reads them.
     */
    MaterialDialog saveDataDialog;
    RadioButton accountDataRadio;
    RadioButton uploadAccountRadio;
    /**
     * Record which secondary card is in front. switchFrame flips them, and onBackPressed uses them
     * to choose between flipping back and leaving the activity.
     */
    boolean registerShown = false;
    boolean recoveryShown = false;

    /**
     * Flips between the login card and the register (0) or recovery (1) card.
     */
    void switchFrame(int frame) {
        // Errors are cleared first, so inline messages from the card being left are not still
        // showing when that card returns.
        clearErrors();
        AppUtils.hideKeyboard(this);
        // Camera distance only affects 3D transforms such as rotationX and rotationY. A large,
        // equal distance on both frames keeps any such rotation in the loaded animators from
        // looking stretched or clipped.
        float cameraDistance = AppUtils.dpToPx(getApplicationContext(), 7500);
        FrameLayout newFrame = frame == 0 ? registerFrame : recoveryFrame;
        loginFrame.setCameraDistance(cameraDistance);
        newFrame.setCameraDistance(cameraDistance);
        AnimatorSet in;
        AnimatorSet out;
        // The flag of the requested card sets the direction. If that card is already showing, the
        // call flips back to login; otherwise it flips from login to the card. Example:
        // switchFrame(1) with recoveryShown true animates login back in and clears recoveryShown.
        if ((frame == 0) ? registerShown : recoveryShown) {
            in = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.in_animation_forward_y);
            in.setTarget(loginFrame);
            out = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.out_animation_forward_y);
            out.setTarget(newFrame);
            final FrameLayout finalFrame = newFrame;
            // The login card becomes visible as soon as the outgoing animation starts, and the
            // card being left is set GONE only when it ends. Both are therefore drawn for the
            // whole flip.
            out.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    loginFrame.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    finalFrame.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            // The flag changes immediately rather than at animation end, so a back press during
            // the flip already sees the login card as current.
            if (frame == 0) {
                registerShown = false;
            } else {
                recoveryShown = false;
            }
            // The title returns to the login title whichever card was closed.
            setTitle(getString(R.string.enter_community));
        } else {
            in = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.in_animation_back_y);
            in.setTarget(newFrame);
            out = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.out_animation_back_y);
            out.setTarget(loginFrame);
            final FrameLayout finalFrame = newFrame;
            out.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    finalFrame.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    loginFrame.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            // Only the card being opened has its flag set and its own title shown.
            if (frame == 0) {
                registerShown = true;
                setTitle(getString(R.string.register_account));
            } else {
                recoveryShown = true;
                setTitle(getString(R.string.recovery_access));
            }
        }
        // The listener that reveals and hides frames sits on the outgoing set, so that set must
        // run for the visibility changes to happen.
        out.start();
        in.start();
    }

    /**
     * Builds and enqueues the POST for one action. username carries an email or a login name, and
     * nickname and gender apply only to REGISTER_ACCOUNT; callers pass "" for the parameters an
     * action ignores. It is called on the UI thread, because setRequestInProgress(true) builds a
     * dialog directly.
     */
    void sendRequest(final QuitData.Action action, String username, String password, String nickname, String gender) {
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            String url = "";
            MultipartBody.Builder body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            switch (action) {
                case CHECK_ACCOUNT_BY_EMAIL:
                    // Login by email sends the credentials, the time-zone offset in hours, the
                    // device id and the stored push registration id, which is "" if none was
                    // saved.
                    url = "https://app-server.example/notsmoke/community/account/check_account_by_email.php";
                    body
                            .addFormDataPart("email", username)
                            .addFormDataPart("password", password)
                            .addFormDataPart("diff_time", String.valueOf(AppUtils.getTimeZoneOffsetHours()))
                            .addFormDataPart("deviceid", DeviceIdHelper.getDeviceId())
                            .addFormDataPart("gcmregid", App.preferences.getString("gcmregid", ""));
                    break;
                case CHECK_ACCOUNT_BY_LOGIN:
                    // Same form as the email login, except the identifier goes in a "username"
                    // part.
                    url = "https://app-server.example/notsmoke/community/account/check_account_by_login.php";
                    body
                            .addFormDataPart("username", username)
                            .addFormDataPart("password", password)
                            .addFormDataPart("diff_time", String.valueOf(AppUtils.getTimeZoneOffsetHours()))
                            .addFormDataPart("deviceid", DeviceIdHelper.getDeviceId())
                            .addFormDataPart("gcmregid", App.preferences.getString("gcmregid", ""));
                    break;
                case RECOVERY_ACCESS_BY_EMAIL:
                    // Recovery sends no password, only the identifier, the device id and the app's
                    // lang string resource.
                    url = "https://app-server.example/notsmoke/community/account/recovery_access_by_email.php";
                    body
                            .addFormDataPart("email", username)
                            .addFormDataPart("deviceid", DeviceIdHelper.getDeviceId())
                            .addFormDataPart("lang", getString(R.string.lang));
                    break;
                case RECOVERY_ACCESS_BY_LOGIN:
                    url = "https://app-server.example/notsmoke/community/account/recovery_access_by_login.php";
                    body
                            .addFormDataPart("username", username)
                            .addFormDataPart("deviceid", DeviceIdHelper.getDeviceId())
                            .addFormDataPart("lang", getString(R.string.lang));
                    break;
                case RECOVERY_ACCESS_BY_DEVICEID:
                    // Only the device id identifies the account here. The button that leads here
                    // gets a listener only when bindViews found a non-empty id.
                    url = "https://app-server.example/notsmoke/community/account/recovery_access_by_deviceid.php";
                    body
                            .addFormDataPart("deviceid", DeviceIdHelper.getDeviceId())
                            .addFormDataPart("lang", getString(R.string.lang));
                    break;
                case LOAD_AGREEMENT:
                    url = "https://app-server.example/notsmoke/community/settings/load_agreement.php";
                    body
                            .addFormDataPart("data", "");
                    break;
                case LOAD_PRIVACY_POLICY:
                    url = "https://app-server.example/notsmoke/community/settings/load_privacy_policy.php";
                    body
                            .addFormDataPart("data", "");
                    break;
                case REGISTER_ACCOUNT:
                    url = "https://app-server.example/notsmoke/community/account/register_account.php";
                    // loadSavedStats refreshes the smoke* fields, so the quit time is formatted
                    // from current preferences. The numeric stats below are read from the same
                    // preferences, so the two sources agree.
                    loadSavedStats();
                    String time = AppUtils.formatDateTime(smokeYear, smokeMonth, smokeDay, smokeHour, smokeMinute);
                    body
                            .addFormDataPart("email", username)
                            .addFormDataPart("password", password)
                            .addFormDataPart("nickname", nickname)
                            .addFormDataPart("gender", gender)
                            .addFormDataPart("time_last_smoke", time)
                            .addFormDataPart("kolsigsutki", String.valueOf(App.preferences.getInt("kolsigsutki", 0)))
                            .addFormDataPart("cenapachki", String.valueOf(App.preferences.getFloat("cenapachki", 0)))
                            .addFormDataPart("valuta", String.valueOf(App.preferences.getInt("valuta", 0)))
                            .addFormDataPart("smola", String.valueOf(App.preferences.getInt("smola", 0)))
                            .addFormDataPart("nicotin", String.valueOf(App.preferences.getFloat("nicotin", 0)))
                            .addFormDataPart("diff_time", String.valueOf(AppUtils.getTimeZoneOffsetHours()))
                            .addFormDataPart("deviceid", DeviceIdHelper.getDeviceId())
                            .addFormDataPart("gcmregid", App.preferences.getString("gcmregid", ""))
                            .addFormDataPart("lang", getString(R.string.lang));
                    break;
                case SET_DATAS:
                    // Uploads device stats to the account. The smoke* and stat fields must already
                    // hold device values; syncWithServerData calls loadSavedStats before every
                    // path that ends here.
                    url = "https://app-server.example/notsmoke/community/account/set_datas.php";
                    body
                            .addFormDataPart("username", username)
                            .addFormDataPart("password", password);
                    String timeData = AppUtils.formatDateTime(smokeYear, smokeMonth, smokeDay, smokeHour, smokeMinute);
                    // When the formatted time equals the zero-time marker, the stats and diff_time
                    // are left out and only the credentials are posted.
                    if (!timeData.equals("0000-00-00 00:00:00")) {
                        body.addFormDataPart("time_last_smoke", timeData)
                                .addFormDataPart("kolsigsutki", String.valueOf(cigarettesPerDay))
                                .addFormDataPart("cenapachki", String.valueOf(packPrice))
                                .addFormDataPart("valuta", String.valueOf(currency))
                                .addFormDataPart("smola", String.valueOf(tar))
                                .addFormDataPart("nicotin", String.valueOf(nicotine))
                                .addFormDataPart("diff_time", String.valueOf(AppUtils.getTimeZoneOffsetHours()));
                    }
                    break;
            }
            // The action doubles as the request tag, so calls for one action can be found and
            // cancelled by that tag.
            Request request = new Request.Builder()
                    .url(url)
                    .tag(action)
                    .post(body.build())
                    .build();
            // Any earlier call for the same action is cancelled before the new one starts. Two
            // quick taps on the login button therefore leave at most one login request running.
            // The progress dialog appears next.
            AppUtils.cancelCallsByTag(httpClient, action);
            setRequestInProgress(action, true);
            // Both callbacks run on an OkHttp worker thread, not the UI thread, which is why every
            // visible effect below goes through an *OnUi helper or runOnUiThread.
            httpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    setRequestInProgress(action, false);
                    showErrorOnUi(getString(R.string.error2));
                    if (action == QuitData.Action.SET_DATAS) {
                        showSaveFailedDialogOnUi();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    setRequestInProgress(action, false);
                    // Non-2xx statuses go to the else branch. A 2xx body is parsed as JSON, and
                    // its "success" integer picks the outcome.
                    if (response.isSuccessful()) {
                        String responseStr = null;
                        try {
                            // string() reads and closes the whole body. A missing key such as
                            // "success" or "text" throws JSONException, which the catch below
                            // handles.
                            responseStr = response.body().string();
                            JSONObject json = new JSONObject(responseStr);
                            int resultCode = json.getInt("success");
                            // Codes 1 to 3 enter the per-action branch. Most cases act only on 1,
                            // so a 2 or 3 for REGISTER_ACCOUNT just closes the progress dialog
                            // with no message. SET_DATAS and the document loads accept all three
                            // codes.
                            if (resultCode == 1 || resultCode == 2 || resultCode == 3) {
                                switch (action) {
                                    case LOAD_AGREEMENT:
                                    case LOAD_PRIVACY_POLICY:
                                        showAgreementDialogOnUi(action, json.getString("text"));
                                        break;
                                    case REGISTER_ACCOUNT:
                                        if (resultCode == 1) {
                                            // The email is stored as typed, but username and
                                            // password are taken from the server's reply, not from
                                            // the form.
                                            App.prefsEditor.putString("email", username)
                                                    .putString("username", json.getString("username"))
                                                    .putString("password", json.getString("password"))
                                                    .commit();
                                            finishWithOkOnUiThread();
                                        }
                                        break;
                                    case CHECK_ACCOUNT_BY_EMAIL:
                                    case CHECK_ACCOUNT_BY_LOGIN:
                                        if (resultCode == 1) {
                                            // Login success stores the profile and the server
                                            // counters through AppUtils, then hands the account
                                            // stats to syncWithServerData on the UI thread. The
                                            // activity does not finish here; the reconciliation
                                            // decides when it does.
                                            AppUtils.saveUserProfile(
                                                    json.getString("email"),
                                                    json.getString("username"),
                                                    json.getString("password"),
                                                    json.getString("nickname"),
                                                    json.getString("avatar"),
                                                    json.getInt("gender"),
                                                    json.getInt("role"),
                                                    json.getInt("premium") == 1,
                                                    json.getInt("adremove") == 1
                                            );
                                            AppUtils.saveServerState(
                                                    (float) json.getDouble("rate_grn"),
                                                    (float) json.getDouble("rate_bel_rub"),
                                                    (float) json.getDouble("rate_tng"),
                                                    (float) json.getDouble("rate_euro"),
                                                    (float) json.getDouble("rate_dollar"),
                                                    json.getInt("subscribers_count"),
                                                    json.getInt("new_post_count"),
                                                    json.getInt("new_notif_count"),
                                                    json.getInt("new_complain_count")
                                            );
                                            // cenapachki and nicotin arrive as strings and are
                                            // parsed, so "12.50" becomes 12.5f. The other stats
                                            // are read as JSON integers.
                                            postServerDataReceived(
                                                    json.getString("time_last_smoke"),
                                                    json.getInt("kolsigsutki"),
                                                    Float.parseFloat(json.getString("cenapachki")),
                                                    json.getInt("valuta"),
                                                    json.getInt("smola"),
                                                    Float.parseFloat(json.getString("nicotin"))
                                            );
                                        }
                                        break;
                                    case RECOVERY_ACCESS_BY_EMAIL:
                                        // Email recovery only confirms that a password was sent.
                                        // Login and device-id recovery instead receive the
                                        // account's email, which is shown masked.
                                        if (resultCode == 1) {
                                            showPasswordSentDialogOnUi();
                                        }
                                        break;
                                    case RECOVERY_ACCESS_BY_LOGIN:
                                    case RECOVERY_ACCESS_BY_DEVICEID:
                                        if (resultCode == 1) {
                                            showMaskedEmailDialogOnUi(json.getString("email"));
                                        }
                                        break;
                                    case SET_DATAS:
                                        // Upload success marks the device data as synchronized and
                                        // finishes with RESULT_OK, both on the UI thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                App.prefsEditor.putBoolean("sinchronize", true).commit();
                                                finishWithOk();
                                            }
                                        });
                                        break;
                                }
                            } else if (resultCode == 4) {
                                showErrorOnUi(getString(R.string.error_param));
                            } else if (resultCode == 5) {
                                showErrorOnUi(getString(R.string.error_save_file));
                            } else if (resultCode == 6) {
                                showErrorOnUi(getString(R.string.error_not_access));
                            } else if (resultCode == 7) {
                                showErrorOnUi(getString(R.string.incorrect_password_contact_admin));
                            } else if (resultCode == 8) {
                                showErrorOnUi(getString(R.string.email_not_registered));
                            } else if (resultCode == 9) {
                                showErrorOnUi(getString(R.string.email_already_registered));
                            } else if (resultCode == 10) {
                                showErrorOnUi(getString(R.string.login_not_registered));
                            } else if (resultCode == 11) {
                                showErrorOnUi(getString(R.string.error_only_read));
                            } else if (resultCode == 12) {
                                showErrorOnUi(getString(R.string.error_email_not_confirm));
                            } else if (resultCode == 13) {
                                showErrorOnUi(getString(R.string.error_account_blocked));
                            } else if (resultCode == 14 || resultCode == 15) {
                                showErrorOnUi(getString(R.string.error_login_or_password));
                            } else if (resultCode == 16) {
                                showErrorOnUi(getString(R.string.error_device_blocked));
                            } else if (resultCode == 17) {
                                showErrorOnUi(getString(R.string.error_account_already_reg_for_device));
                            } else if (resultCode == 18) {
                                showErrorOnUi(getString(R.string.error_account_not_reg_for_device));
                            } else {
                                showErrorOnUi(getString(R.string.error2) +
                                        "\n" + getString(R.string.error_code) + " " + resultCode);
                                if (action == QuitData.Action.SET_DATAS) {
                                    showSaveFailedDialogOnUi();
                                }
                            }
                        } catch (JSONException e) {
                            // The parser's own message is appended to help tell which field was
                            // missing or malformed.
                            showErrorOnUi(getString(R.string.error_unexpected) + "\n" + e.getMessage());
                            if (action == QuitData.Action.SET_DATAS) {
                                showSaveFailedDialogOnUi();
                            }
                        }
                    } else {
                        // The body is never read on this path, so it is closed here to release the
                        // connection.
                        response.close();
                        showErrorOnUi(getString(R.string.error2));
                        if (action == QuitData.Action.SET_DATAS) {
                            showSaveFailedDialogOnUi();
                        }
                    }
                }
            });
        } else {
            // Without a network no request is built and no progress dialog appears; only the
            // snackbar is shown.
            showMessage(getString(R.string.error_connect_internet));
        }
    }

    @Override
    public void showMessage(String text) {
        // Snackbars anchor to frame_root and must be shown on the UI thread; background callers
        // reach this through showErrorOnUi.
        Snackbar.make(findViewById(R.id.frame_root), text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Resets the inline error markers on every input, including the gender label and both
     * checkboxes. Called on card switches, on document taps and whenever an input is tapped.
     */
    void clearErrors() {
        loginEmailField.setError(null);
        loginPasswordField.setError(null);
        registerPasswordField.setError(null);
        recoveryEmailField.setError(null);
        registerEmailField.setError(null);
        registerNicknameField.setError(null);
        genderLabel.setError(null);
        agreementCheckBox.setError(null);
        privacyCheckBox.setError(null);
    }

    /**
     * A checkbox tagged "0" (document not accepted) cannot be checked directly.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tags are Integers set by the agreement handlers, and toString gives "0" or "1". A
        // direct tap therefore cannot check a box whose document was declined. onAgreementAccepted
        // sets tag 1 before setChecked(true), so that call passes this gate.
        if (isChecked && buttonView.getTag().toString().equals("0")) {
            buttonView.setChecked(false);
        }
    }

    /**
     * Called from onResume. The colors it applies were computed in onCreate, and the title starts
     * on the login card's text.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_back));
        // The toolbar's back arrow behaves exactly like the system back key.
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        toolbar.setBackgroundColor(bgColor);
        getWindow().setStatusBarColor(statusBarColor);
        getWindow().setNavigationBarColor(statusBarColor);
        setTitle(getString(R.string.enter_community));
    }

    /**
     * Runs on every onResume, looking up the views again and re-attaching listeners. This activity
     * is the listener for clicks, editor actions and checkbox changes.
     */
    private void bindViews() {
        int cardViewColor = AppUtils.getShadedColor(bgColor);
        loginFrame = (FrameLayout) findViewById(R.id.frame_login);
        registerFrame = (FrameLayout) findViewById(R.id.frame_register);
        recoveryFrame = (FrameLayout) findViewById(R.id.frame_recovery);

        loginEmailField = (EditText) findViewById(R.id.et_login_email);
        loginPasswordField = (EditText) findViewById(R.id.et_login_password);

        registerEmailField = (EditText) findViewById(R.id.et_register_email);
        registerPasswordField = (EditText) findViewById(R.id.et_register_password);
        registerNicknameField = (EditText) findViewById(R.id.et_register_nickname);

        recoveryEmailField = (EditText) findViewById(R.id.et_recovery_email);

        genderLabel = (TextView) findViewById(R.id.tv_register_gender);
        agreementCheckBox = (CheckBox) findViewById(R.id.cb_agreement);
        privacyCheckBox = (CheckBox) findViewById(R.id.cb_privacy_policy);

        maleRadio = (RadioButton) findViewById(R.id.rb_register_gender_male);
        femaleRadio = (RadioButton) findViewById(R.id.rb_register_gender_female);

        // The checked-change listeners enforce the tag gate; the click listeners attached below
        // also load the document text.
        agreementCheckBox.setOnCheckedChangeListener(this);
        privacyCheckBox.setOnCheckedChangeListener(this);

        CardView cardViewLogin = (CardView) findViewById(R.id.card_login);
        cardViewLogin.setCardBackgroundColor(cardViewColor);

        CardView cardViewRegister = (CardView) findViewById(R.id.card_register);
        cardViewRegister.setCardBackgroundColor(cardViewColor);

        CardView cardViewRecovery = (CardView) findViewById(R.id.card_recovery);
        cardViewRecovery.setCardBackgroundColor(cardViewColor);

        // Taps on text inputs and radios only clear errors, as handled in onClick.
        loginEmailField.setOnClickListener(this);
        loginPasswordField.setOnClickListener(this);
        registerPasswordField.setOnClickListener(this);
        recoveryEmailField.setOnClickListener(this);
        registerEmailField.setOnClickListener(this);
        registerNicknameField.setOnClickListener(this);
        agreementCheckBox.setOnClickListener(this);
        privacyCheckBox.setOnClickListener(this);
        maleRadio.setOnClickListener(this);
        femaleRadio.setOnClickListener(this);

        findViewById(R.id.btn_login_done).setOnClickListener(this);
        findViewById(R.id.btn_recovery).setOnClickListener(this);
        findViewById(R.id.btn_recovery_by_email_done).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_register_done).setOnClickListener(this);

        // The Done key on the last field of each card submits that card through onEditorAction.
        loginPasswordField.setOnEditorActionListener(this);
        recoveryEmailField.setOnEditorActionListener(this);
        registerNicknameField.setOnEditorActionListener(this);

        // An empty device id hides the recover-by-id section and leaves its copy and submit
        // controls without listeners.
        String deviceId = DeviceIdHelper.getDeviceId();
        if (deviceId.isEmpty()) {
            findViewById(R.id.ll_recovery_by_id).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_recovery_by_id).setVisibility(View.VISIBLE);
            TextView deviceIdTextView = (TextView) findViewById(R.id.tv_device_id);
            deviceIdTextView.setText(deviceId);
            findViewById(R.id.iv_copy_id).setOnClickListener(this);
            findViewById(R.id.btn_recovery_by_id_done).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int frame = -1;
        switch (v.getId()) {
            case R.id.btn_login_done:
                attemptLogin();
                return;
            case R.id.btn_recovery_by_email_done:
                recoverByEmail();
                return;
            case R.id.btn_recovery_by_id_done:
                recoverByDeviceId();
                return;
            case R.id.btn_register_done:
                attemptRegister();
                return;
            case R.id.btn_register:
                frame = 0;
                break;
            case R.id.btn_recovery:
                frame = 1;
                break;
            case R.id.iv_copy_id:
                // The confirmation snackbar appears only when the copy reports success.
                if (AppUtils.copyToClipboard(getApplicationContext(), DeviceIdHelper.getDeviceId())) {
                    showMessage(getString(R.string.device_id_copied_to_clipboard));
                }
                break;
            case R.id.cb_agreement:
                // The tap toggles the box, subject to the tag gate, and then fetches the document.
                // Accept or Decline in the document dialog sets the final state.
                clearErrors();
                sendRequest(QuitData.Action.LOAD_AGREEMENT, "", "", "", "");
                return;
            case R.id.cb_privacy_policy:
                clearErrors();
                sendRequest(QuitData.Action.LOAD_PRIVACY_POLICY, "", "", "", "");
                return;
            case R.id.rb_register_gender_male:
            case R.id.rb_register_gender_female:
            case R.id.et_recovery_email:
            case R.id.et_login_email:
            case R.id.et_register_email:
            case R.id.et_register_password:
            case R.id.et_login_password:
                clearErrors();
                return;
        }
        if (frame != -1) {
            switchFrame(frame);
        }
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Register is checked before recovery. With neither card shown, the index stays -1 and the
        // activity finishes with RESULT_CANCELED.
        int frame = registerShown ? 0 : (recoveryShown ? 1 : -1);
        if (frame != -1) {
            switchFrame(frame);
        } else {
            finishCanceled();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The background color preference has a built-in default. Views are not bound here;
        // bindViews runs in onResume.
        bgColor = App.preferences.getInt("color_averrage_bg", 0xFF051022);
        statusBarColor = AppUtils.getLightColor(bgColor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME Done action on these three fields is handled. Returning true consumes it,
        // while other fields and actions return false so the default handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            switch (v.getId()) {
                case R.id.et_login_password:
                    attemptLogin();
                    return true;
                case R.id.et_recovery_email:
                    recoverByEmail();
                    return true;
                case R.id.et_register_nickname:
                    attemptRegister();
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toolbar and views are set up on every resume, so the view fields hold views only after
        // the first onResume.
        setupToolbar();
        bindViews();
    }

    /**
     * Showing is done directly, because requests start on the UI thread. Hiding may be called from
     * the OkHttp thread, so it is posted.
     */
    protected void setRequestInProgress(QuitData.Action action, boolean inProgress) {
        if (inProgress) {
            showProgress(action);
        } else {
            dismissProgressOnUi();
        }
    }

    private void dismissProgressOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Copies the device stats into the fields. The defaults, -1 for time parts and 0 for stats,
     * match the "unset" conventions tested in syncWithServerData.
     */
    private void loadSavedStats() {
        smokeYear = App.preferences.getInt("year", -1);
        smokeMonth = App.preferences.getInt("month", -1);
        smokeDay = App.preferences.getInt("day", -1);
        smokeHour = App.preferences.getInt("hour", -1);
        smokeMinute = App.preferences.getInt("minute", -1);
        cigarettesPerDay = App.preferences.getInt("kolsigsutki", 0);
        packPrice = App.preferences.getFloat("cenapachki", 0);
        currency = App.preferences.getInt("valuta", 0);
        tar = App.preferences.getInt("smola", 0);
        nicotine = App.preferences.getFloat("nicotin", 0f);
    }

    /**
     * The password is validated first, and the identifier is checked only if it passes, so a bad
     * password shows only the password error. Example: "a@b" goes through validateEmail to
     * CHECK_ACCOUNT_BY_EMAIL, while "a" goes through validateLogin to CHECK_ACCOUNT_BY_LOGIN.
     */
    private void attemptLogin() {
        String loginOrEmail = loginEmailField.getText().toString();
        String password = loginPasswordField.getText().toString();
        boolean check = AppUtils.validatePassword(getApplicationContext(), password, loginPasswordField);
        QuitData.Action action = null;
        if (check) {
            if (loginOrEmail.contains("@")) {
                check = AppUtils.validateEmail(getApplicationContext(), loginOrEmail, loginEmailField);
                action = QuitData.Action.CHECK_ACCOUNT_BY_EMAIL;
            } else {
                check = AppUtils.validateLogin(getApplicationContext(), loginOrEmail, loginEmailField);
                action = QuitData.Action.CHECK_ACCOUNT_BY_LOGIN;
            }
        }
        if (check) {
            sendRequest(action, loginOrEmail, password, "", "");
        }
    }

    /**
     * No local validation; sendRequest adds the device id itself.
     */
    private void recoverByDeviceId() {
        sendRequest(QuitData.Action.RECOVERY_ACCESS_BY_DEVICEID, "", "", "", "");
    }

    /**
     * The field accepts either form, and the same "@" rule as login picks the email or login
     * recovery action.
     */
    private void recoverByEmail() {
        String email = recoveryEmailField.getText().toString();
        boolean check;
        QuitData.Action action;
        if (email.contains("@")) {
            check = AppUtils.validateEmail(getApplicationContext(), email, recoveryEmailField);
            action = QuitData.Action.RECOVERY_ACCESS_BY_EMAIL;
        } else {
            check = AppUtils.validateLogin(getApplicationContext(), email, recoveryEmailField);
            action = QuitData.Action.RECOVERY_ACCESS_BY_LOGIN;
        }
        if (check) {
            sendRequest(action, email, "", "", "");
        }
    }

    /**
     * Every check runs before the combined test, so all invalid inputs show their errors at once
     * instead of stopping at the first.
     */
    private void attemptRegister() {
        String email = registerEmailField.getText().toString();
        String password = registerPasswordField.getText().toString();
        String nickname = registerNicknameField.getText().toString();
        int gender = maleRadio.isChecked() ? 1 : femaleRadio.isChecked() ? 2 : 0;
        boolean emailValid = AppUtils.validateEmail(getApplicationContext(), email, registerEmailField);
        boolean passwordValid = AppUtils.validatePassword(getApplicationContext(), password, registerPasswordField);
        boolean nameValid = AppUtils.validateName(getApplicationContext(), nickname, registerNicknameField);
        if (gender == 0) {
            genderLabel.setError(getString(R.string.not_select_gender));
        }
        boolean agreementAccepted = agreementCheckBox.isChecked();
        if (!agreementAccepted) {
            agreementCheckBox.setError(getString(R.string.agreement_is_not_accepted));
        }
        boolean privacyAccepted = privacyCheckBox.isChecked();
        if (!privacyAccepted) {
            privacyCheckBox.setError(getString(R.string.privacy_policy_is_not_accepted));
        }
        if (emailValid && passwordValid && nameValid && gender != 0 && agreementAccepted && privacyAccepted) {
            sendRequest(QuitData.Action.REGISTER_ACCOUNT, email, password, nickname, String.valueOf(gender));
        }
    }

    /**
     * Runs on the UI thread, as posted by postServerDataReceived.
     */
    private void onServerDataReceived(String server_time, int sigarety, float cena_pachki, int valuta, int smola, float nicotine) {
        syncWithServerData(server_time, sigarety, cena_pachki, valuta, smola, nicotine);
    }

    private void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The OkHttp callback calls this because finishing must happen on the UI thread.
     */
    private void finishWithOkOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishWithOk();
            }
        });
    }

    /**
     * Compares the account data from the server with the data stored on the device
     * and decides whether to upload, take over, ask the user, or just finish.
     */
    private void syncWithServerData(String server_time, int cigarettes, float price, int currencyIndex, int smola, float nicotineAmount) {
        // The server time is parsed in the device's default locale with the same pattern as the
        // zero-time marker.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            date = simpleDateFormat.parse(server_time);
        } catch (ParseException e) {

        }
        // The parsed time is split into fields: MONTH is zero-based, and HOUR_OF_DAY uses 24-hour
        // form.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        serverYear = calendar.get(Calendar.YEAR);
        serverMonth = calendar.get(Calendar.MONTH);
        serverDay = calendar.get(Calendar.DAY_OF_MONTH);
        serverHour = calendar.get(Calendar.HOUR_OF_DAY);
        serverMinute = calendar.get(Calendar.MINUTE);
        serverCigarettesPerDay = cigarettes;
        serverPackPrice = price;
        serverCurrency = currencyIndex;
        serverTar = smola;
        serverNicotine = nicotineAmount;
        // Device values are loaded only after the server fields are set, so both sides are current
        // for the comparisons below.
        loadSavedStats();
        // The server counts as empty when its time is the zero-time marker and cigarettes, price,
        // tar and nicotine are all 0; currency is not checked. If the device holds anything, it is
        // uploaded with the stored username and password. Example: device cigarettesPerDay 20 with
        // the rest unset gives 20 != 0, so SET_DATAS is sent.
        if (server_time.equals("0000-00-00 00:00:00") && serverCigarettesPerDay == 0 && serverPackPrice == 0 && serverTar == 0 && serverNicotine == 0) {
            if (smokeYear > 0 || smokeHour >= 0 || cigarettesPerDay != 0 || packPrice != 0 || tar != 0 || nicotine != 0) {
                sendRequest(QuitData.Action.SET_DATAS, App.preferences.getString("username", ""), App.preferences.getString("password", ""), "", "");
            } else {
                finishWithOk();
            }
        } else if (smokeYear <= 0 && smokeHour < 0 && cigarettesPerDay == 0 && packPrice == 0 && tar == 0 && nicotine == 0) {
            saveLocally();
        } else {
            // With data on both sides, any difference among the ten values opens the conflict
            // dialog. For example, server tar 6 against device tar 8 shows it, while identical
            // values finish without writing anything.
            if (smokeYear != serverYear || smokeMonth != serverMonth || smokeDay != serverDay || smokeHour != serverHour
                    || smokeMinute != serverMinute || serverCigarettesPerDay != cigarettesPerDay || serverPackPrice != packPrice
                    || serverCurrency != currency || serverTar != tar || serverNicotine != nicotine) {
                showSaveDataDialog();
            } else {
                finishWithOk();
            }
        }
    }

    /**
     * Called from the OkHttp thread. The reconciliation may show dialogs or finish the activity,
     * so it is posted to the UI thread.
     */
    private void postServerDataReceived(String server_time, int cigarettes, float price, int currencyIndex, int smola, float nicotineAmount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onServerDataReceived(server_time, cigarettes, price, currencyIndex, smola, nicotineAmount);
            }
        });
    }

    /**
     * Server values overwrite the device preferences, the synchronized flag is set, and everything
     * is committed before SyncManager.update runs and the activity finishes. The server* fields
     * are only filled by syncWithServerData, which always runs before this.
     */
    private void saveLocally() {
        App.prefsEditor
                .putInt("year", serverYear)
                .putInt("month", serverMonth)
                .putInt("day", serverDay)
                .putInt("hour", serverHour)
                .putInt("minute", serverMinute)
                .putInt("kolsigsutki", serverCigarettesPerDay)
                .putFloat("cenapachki", serverPackPrice)
                .putInt("valuta", serverCurrency)
                .putInt("smola", serverTar)
                .putFloat("nicotin", serverNicotine)
                .putBoolean("sinchronize", true)
                .commit();
        new SyncManager(getApplicationContext()).update();
        finishWithOk();
    }

    private void onCancelRequest(QuitData.Action action, MaterialDialog materialDialog, DialogAction dialogAction) {
        // The action is the tag the request was built with. A cancelled call then reaches
        // onFailure, which closes progress and shows the error.
        AppUtils.cancelCallsByTag(httpClient, action);
    }


    /**
     * Back and outside taps cannot dismiss this dialog; only its Cancel button reacts, by
     * cancelling this action's call.
     */
    private void showProgress(QuitData.Action action) {
        progressDialog = new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .content(R.string.please_wait)
                .progress(true, 0)
                .negativeText(R.string.cancel)
                .onNegative((materialDialog, dialogAction) -> onCancelRequest(action, materialDialog, dialogAction))
                .cancelable(false)
                .show();
    }

    private void showPasswordSentDialogOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPasswordSentDialog();
            }
        });
    }

    private void showPasswordSentDialog() {
        // The recovery card is showing, so switchFrame(1) flips back to login. The recovery input
        // is copied into the login field and focus moves to the password.
        switchFrame(1);
        loginEmailField.setText(recoveryEmailField.getText().toString());
        loginPasswordField.requestFocus();
        new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .title(R.string.attention)
                .content(R.string.send_password_to_email)
                .positiveText(R.string.close)
                .cancelable(false)
                .show();
    }

    private void showMaskedEmailDialogOnUi(String email) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMaskedEmailDialog(email);
            }
        });
    }

    private void showMaskedEmailDialog(String email) {
        switchFrame(1);
        // every character before '@' except the first three is replaced by '*'
        new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .title(R.string.attention)
                .content(getString(R.string.to_email) + " " + email.replaceAll("(^[^@]{3}|(?!^)\\G)[^@]", "$1*") + " " + getString(R.string.send_password))
                .positiveText(R.string.close)
                .cancelable(false)
                .show();
    }

    /**
     * Public and posted, because the OkHttp callbacks call it from a worker thread.
     */
    public void showSaveFailedDialogOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSaveFailedDialog();
            }
        });
    }

    /**
     * Repeat resends the upload, and Cancel finishes with RESULT_OK even though the upload did not
     * succeed. The dialog cannot be dismissed any other way.
     */
    private void showSaveFailedDialog() {
        new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .title(R.string.attention)
                .content(R.string.could_not_save_data_to_account)
                .positiveText(R.string.repeat)
                .negativeText(R.string.cancel)
                .onPositive((materialDialog, dialogAction) -> retryUpload(materialDialog, dialogAction))
                .onNegative((materialDialog, dialogAction) -> onSkipSave(materialDialog, dialogAction))
                .cancelable(false)
                .show();
    }

    private void retryUpload(MaterialDialog materialDialog, DialogAction dialogAction) {
        // The retry reuses the smoke* and stat fields still loaded from the earlier
        // syncWithServerData call.
        sendRequest(QuitData.Action.SET_DATAS, App.preferences.getString("username", ""), App.preferences.getString("password", ""), "", "");
    }

    private void onSkipSave(MaterialDialog materialDialog, DialogAction dialogAction) {
        finishWithOk();
    }

    /**
     * Lets the user choose between the account data and the device data.
     */
    private void showSaveDataDialog() {
        // build() is used instead of show(), so the custom view's children can be found and filled
        // before the dialog appears.
        saveDataDialog = new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .title(R.string.attention)
                .customView(R.layout.dialog_save_data, false)
                .positiveText(getString(R.string.save))
                .cancelable(false)
                .onPositive((materialDialog, dialogAction) -> onSaveDataChoice(materialDialog, dialogAction))
                .build();
        // rb1 keeps the account data locally and rb2 uploads the device data, as onSaveDataChoice
        // handles them.
        accountDataRadio = (RadioButton) saveDataDialog.findViewById(R.id.rb1);
        uploadAccountRadio = (RadioButton) saveDataDialog.findViewById(R.id.rb2);
        TextView accTime = (TextView) saveDataDialog.findViewById(R.id.tvAccTime);
        TextView accSmokes = (TextView) saveDataDialog.findViewById(R.id.tvAccSigInDay);
        TextView accCena = (TextView) saveDataDialog.findViewById(R.id.tvAccCena);
        TextView accValuta = (TextView) saveDataDialog.findViewById(R.id.tvAccValuta);
        TextView accSmola = (TextView) saveDataDialog.findViewById(R.id.tvAccSmola);
        TextView accNicotin = (TextView) saveDataDialog.findViewById(R.id.tvAccNicotin);
        TextView devTime = (TextView) saveDataDialog.findViewById(R.id.tvDevTime);
        TextView devSmokes = (TextView) saveDataDialog.findViewById(R.id.tvDevSigInDay);
        TextView devCena = (TextView) saveDataDialog.findViewById(R.id.tvDevCena);
        TextView devValuta = (TextView) saveDataDialog.findViewById(R.id.tvDevValuta);
        TextView devSmola = (TextView) saveDataDialog.findViewById(R.id.tvDevSmola);
        TextView devNicotin = (TextView) saveDataDialog.findViewById(R.id.tvDevNicotin);
        // The time is shown as year.MM.dd HH:mm only when year > 0 and hour >= 0, with the month
        // shifted by one, so serverMonth 0 shows as "01". Otherwise the zero-time marker is shown.
        if (serverYear > 0 && serverHour >= 0) {
            accTime.setText(serverYear + "." + String.format(Locale.getDefault(), "%02d", serverMonth + 1) + "."
                    + String.format(Locale.getDefault(), "%02d", serverDay) + " "
                    + String.format(Locale.getDefault(), "%02d", serverHour) + ":"
                    + String.format(Locale.getDefault(), "%02d", serverMinute));
        } else {
            accTime.setText("0000-00-00 00:00:00");
        }
        accSmokes.setText(Integer.toString(serverCigarettesPerDay));
        accCena.setText(Float.toString(serverPackPrice));
        accValuta.setText(AppUtils.getCurrencyName(getApplicationContext(), serverCurrency));
        accSmola.setText(Integer.toString(serverTar));
        accNicotin.setText(Float.toString(serverNicotine));
        // The device column uses the same format and the same set-or-unset rule as the account
        // column.
        if (smokeYear > 0 && smokeHour >= 0) {
            devTime.setText(smokeYear + "." + String.format(Locale.getDefault(), "%02d", smokeMonth + 1) + "."
                    + String.format(Locale.getDefault(), "%02d", smokeDay) + " "
                    + String.format(Locale.getDefault(), "%02d", smokeHour) + ":"
                    + String.format(Locale.getDefault(), "%02d", smokeMinute));
        } else {
            devTime.setText("0000-00-00 00:00:00");
        }
        devSmokes.setText(Integer.toString(cigarettesPerDay));
        devCena.setText(Float.toString(packPrice));
        devValuta.setText(AppUtils.getCurrencyName(getApplicationContext(), currency));
        devSmola.setText(Integer.toString(tar));
        devNicotin.setText(Float.toString(nicotine));
        // Keeping the account data is preselected, so pressing Save without a change copies the
        // server values to the device.
        accountDataRadio.setChecked(true);
        uploadAccountRadio.setChecked(false);
        saveDataDialog.show();
    }

    private void onSaveDataChoice(MaterialDialog materialDialog, DialogAction dialogAction) {
        // With neither option checked, the dialog is closed and built again with the account
        // option preselected.
        if (!accountDataRadio.isChecked() && !uploadAccountRadio.isChecked()) {
            materialDialog.dismiss();
            showSaveDataDialog();
        } else {
            if (accountDataRadio.isChecked()) {
                saveLocally();
            } else if (uploadAccountRadio.isChecked()) {
                sendRequest(QuitData.Action.SET_DATAS, App.preferences.getString("username", ""), App.preferences.getString("password", ""), "", "");
            }
        }
    }

    /**
     * Public and posted, so the OkHttp callbacks can report errors from their worker thread.
     */
    public void showErrorOnUi(String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessageOnUi(text);
            }
        });
    }

    private void showMessageOnUi(String text) {
        showMessage(text);
    }

    /**
     * The action travels with the text, so the dialog's handlers know which checkbox to update.
     */
    private void showAgreementDialogOnUi(QuitData.Action action, String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAgreementDialog(text, action);
            }
        });
    }

    /**
     * Not cancelable, so the user must choose Accept or Decline, and that choice sets the
     * checkbox.
     */
    private void showAgreementDialog(String text, QuitData.Action action) {
        new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .content(text)
                .positiveText(R.string.accept)
                .negativeText(R.string.not_accept)
                .onPositive((materialDialog, dialogAction) -> onAgreementAccepted(action, materialDialog, dialogAction))
                .onNegative((materialDialog, dialogAction) -> onAgreementDeclined(action, materialDialog, dialogAction))
                .cancelable(false)
                .show();
    }

    /**
     * Tag 0 blocks later direct checks through onCheckedChanged until the document is accepted.
     */
    private void onAgreementDeclined(QuitData.Action action, MaterialDialog materialDialog, DialogAction dialogAction) {
        if (action == QuitData.Action.LOAD_AGREEMENT) {
            agreementCheckBox.setTag(0);
            agreementCheckBox.setChecked(false);
        } else {
            privacyCheckBox.setTag(0);
            privacyCheckBox.setChecked(false);
        }
    }

    /**
     * The tag is set to 1 before setChecked(true), so onCheckedChanged does not undo the check.
     */
    private void onAgreementAccepted(QuitData.Action action, MaterialDialog materialDialog, DialogAction dialogAction) {
        if (action == QuitData.Action.LOAD_AGREEMENT) {
            agreementCheckBox.setTag(1);
            agreementCheckBox.setChecked(true);
        } else {
            privacyCheckBox.setTag(1);
            privacyCheckBox.setChecked(true);
        }
    }

    /**
     * Used when back is pressed on the login card itself, telling the caller no sign-in happened.
     */
    protected void finishCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
