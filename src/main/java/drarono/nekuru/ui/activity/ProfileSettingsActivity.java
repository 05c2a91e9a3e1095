/*
 * Loads one profile's settings from a server over HTTP and lets the user edit the nickname,
 * gender, email, password, privacy levels and premium-visibility flag. Every server call goes
 * through sendProfileRequest, which builds a multipart POST with the stored credentials, tags it
 * with an action, and handles the JSON "success" code separately for each action. onResume
 * registers a broadcast receiver and requests LOAD_PROFILE_SETTINGS; that response builds the
 * profile snapshot, seeds the pending edit values and then wires the views. Text watchers and
 * dialog callbacks update the pending values and show a "done" button only while those values pass
 * their checks. Network callbacks run off the UI thread, so the post* helpers hop back with
 * runOnUiThread.
 */
package drarono.nekuru.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.material.snackbar.Snackbar;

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

import app.model.Setting;

import base.BaseActivity;

import app.util.AppUtils;
import app.util.QuitData;

/**
 * Suppresses the lint warning about the synchronous commit() that stores the new password in the
 * EDIT_PASSWORD response handler.
 */
@SuppressLint("ApplySharedPref")
public class ProfileSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the dialog most recently built by showProgress. dismissProgress closes whichever
     * dialog is stored here and does nothing while it is null.
     */
    MaterialDialog progressDialog;
    /**
     * A new receiver is created in each onResume and unregistered again in onPause.
     */
    private BroadcastReceiver emailConfirmReceiver;
    /**
     * Built once in the constructor and shared by every request. cancelRequest and
     * sendProfileRequest cancel calls by their action tag on this client.
     */
    private OkHttpClient httpClient;
    /**
     * Read from preferences in onCreate, with 0xFF051022 as the default. It colours the toolbar
     * and is the base for the shaded card colour and the lighter bar colour.
     */
    private int accentColor;
    /**
     * Derived from accentColor by AppUtils.getLightColor, and used for both the status bar and the
     * navigation bar.
     */
    private int barColor;
    private EditText nicknameField, newEmailField, passwordField, newPasswordField;
    private Button doneProfileButton, doneEmailButton, donePasswordButton, donePrivacyButton, emailConfirmButton;
    private Switch premiumSwitch;
    private TextView genderText;
    private TextView currentEmailText;
    private TextView visProfileText;
    private TextView wallAccessText;
    /**
     * Taken from the "profile" intent extra. It is sent with the load and account-edit requests
     * and compared with the stored username to decide whether the owner-only cards are shown.
     */
    private String profileId;

    /**
     * Server-side snapshot of the settings, built when LOAD_PROFILE_SETTINGS succeeds. Pending
     * edits are compared against it, and successful saves write back into it so the done buttons
     * hide again.
     */
    private Setting profile;
    private Handler handler = new Handler();

    /**
     * Pending email and passwords are mirrored from their text fields by FieldTextWatcher and read
     * by the validators and by sendProfileRequest.
     */
    private String newEmail;
    private String currentPassword;
    private String newPassword;

    /**
     * Starts every pending value empty or zero before the profile is loaded, and builds the HTTP
     * client with the AppUtils.BACKEND interceptor.
     */
    public ProfileSettingsActivity() {
        newEmail = "";
        currentPassword = "";
        gender = 0;
        wallAccess = 0;
        profileVisible = 0;
        newPassword = "";

        // The connect, write and read phases each time out after 10 seconds. A timeout is reported
        // through onFailure, which dismisses the progress dialog and shows the generic error.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(AppUtils.BACKEND)
                .readTimeout(10, TimeUnit.SECONDS);
        httpClient = builder.build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);

        // Only the colours and the profile id are read here. The views are wired later, once the
        // profile response arrives, because setupViews needs the profile snapshot.
        Intent intent = getIntent();
        accentColor = App.preferences.getInt("color_averrage_bg", 0xFF051022);
        barColor = AppUtils.getLightColor(accentColor);
        profileId = intent.getStringExtra("profile");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any callbacks or messages still queued on the handler, so none of them run after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration made in onResume.
        unregisterReceiver(emailConfirmReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 33 and above the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it. A received "action_update_email_confirm" sends the
        // confirm-email request again.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_update_email_confirm");
        emailConfirmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action_update_email_confirm")) {
                    sendProfileRequest(QuitData.Action.ACTION_CONFIRM_EMAIL);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(emailConfirmReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(emailConfirmReceiver, intentFilter);
        }

        // The toolbar and the profile load run on every resume, so returning to this screen
        // fetches the settings again and rebuilds the views from the fresh response.
        setupToolbar();
        sendProfileRequest(QuitData.Action.LOAD_PROFILE_SETTINGS);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // The back arrow goes through onBackPressed, which finishes the activity with RESULT_OK.
        toolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_back));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationClick(view);
            }
        });
        toolbar.setBackgroundColor(accentColor);
        getWindow().setStatusBarColor(barColor);
        getWindow().setNavigationBarColor(barColor);
        setTitle(getString(R.string.profile_setting));
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Runs through postSetupViews after the profile response is parsed, and needs profile to be
     * non-null. It binds the views, applies the shaded card colour, fills the fields from the
     * snapshot and attaches the listeners.
     */
    private void setupViews() {
        int shadedColor = AppUtils.getShadedColor(accentColor);

        CardView cardProfile = (CardView) findViewById(R.id.card_profile);

        CardView cardEditEmail = (CardView) findViewById(R.id.card_edit_email);
        CardView cardPassword = (CardView) findViewById(R.id.card_password);
        CardView cardPrivate = (CardView) findViewById(R.id.card_private);
        CardView cardPremiumVisible = (CardView) findViewById(R.id.card_premium_visible);


        nicknameField = (EditText) findViewById(R.id.et_nickname);
        newEmailField = (EditText) findViewById(R.id.et_new_email);
        passwordField = (EditText) findViewById(R.id.et_password);
        newPasswordField = (EditText) findViewById(R.id.et_new_password);

        genderText = (TextView) findViewById(R.id.tv_gender);
        currentEmailText = (TextView) findViewById(R.id.tv_current_email);
        visProfileText = (TextView) findViewById(R.id.tv_vis_profile);
        wallAccessText = (TextView) findViewById(R.id.tv_access_wall);

        doneProfileButton = (Button) findViewById(R.id.btn_done_profile_set);
        doneEmailButton = (Button) findViewById(R.id.btn_done_email_set);
        donePasswordButton = (Button) findViewById(R.id.btn_done_password_set);
        donePrivacyButton = (Button) findViewById(R.id.btn_done_privacy_set);
        emailConfirmButton = (Button) findViewById(R.id.btn_email_confirm);

        premiumSwitch = (Switch) findViewById(R.id.switch_premium_visible);

        CardView cardAgreement = (CardView) findViewById(R.id.card_agreement);
        CardView cardPrivacyPolicy = (CardView) findViewById(R.id.card_privacy_policy);

        cardProfile.setVisibility(View.VISIBLE);
        cardProfile.setCardBackgroundColor(shadedColor);
        cardAgreement.setCardBackgroundColor(shadedColor);
        cardPrivacyPolicy.setCardBackgroundColor(shadedColor);

        // Only when the stored username equals profileId are the email, password, privacy and
        // premium cards shown and coloured, and the confirm-email button state set up. In the else
        // branch the first three cards are hidden.
        if (App.preferences.getString("username", "").equals(profileId)) {
            updateEmailConfirmState();
            cardEditEmail.setVisibility(View.VISIBLE);
            cardPassword.setVisibility(View.VISIBLE);
            cardPrivate.setVisibility(View.VISIBLE);
            cardPremiumVisible.setVisibility(View.VISIBLE);

            cardEditEmail.setCardBackgroundColor(shadedColor);
            cardPassword.setCardBackgroundColor(shadedColor);
            cardPrivate.setCardBackgroundColor(shadedColor);
            cardPremiumVisible.setCardBackgroundColor(shadedColor);
        } else {
            cardEditEmail.setVisibility(View.GONE);
            cardPassword.setVisibility(View.GONE);
            cardPrivate.setVisibility(View.GONE);
        }

        // The fields are filled before the text watchers are attached below, so the initial text
        // doesn't run validation or show any done button.
        nicknameField.setText(profile.nickname);
        genderText.setText(getGenderText(profile.gender));
        currentEmailText.setText(profile.email);
        visProfileText.setText(getAccessText(profile.profileVisible));
        wallAccessText.setText(getAccessText(profile.wallAccess));
        premiumSwitch.setChecked(profile.isPremiumVisible());

        nicknameField.addTextChangedListener(new FieldTextWatcher(nicknameField));
        newEmailField.addTextChangedListener(new FieldTextWatcher(newEmailField));
        passwordField.addTextChangedListener(new FieldTextWatcher(passwordField));
        newPasswordField.addTextChangedListener(new FieldTextWatcher(newPasswordField));

        // Tapping a field only clears validation errors, as handled in onClick.
        nicknameField.setOnClickListener(this);
        newEmailField.setOnClickListener(this);
        passwordField.setOnClickListener(this);
        newPasswordField.setOnClickListener(this);

        doneProfileButton.setOnClickListener(this);
        doneEmailButton.setOnClickListener(this);
        donePasswordButton.setOnClickListener(this);
        donePrivacyButton.setOnClickListener(this);
        emailConfirmButton.setOnClickListener(this);

        findViewById(R.id.card_gender).setOnClickListener(this);
        findViewById(R.id.card_vis_profile).setOnClickListener(this);
        findViewById(R.id.card_access_wall).setOnClickListener(this);
        findViewById(R.id.card_agreement).setOnClickListener(this);
        findViewById(R.id.card_privacy_policy).setOnClickListener(this);
        findViewById(R.id.card_premium_visible).setOnClickListener(this);
    }

    /**
     * Called from the OkHttp callback thread, so the view setup is moved onto the UI thread.
     */
    private void postSetupViews() {
        runOnUiThread(this::setupViews);
    }

    /**
     * A confirmed email gets the "done" border and the confirmed label, the heading switches to
     * the current email, and both the current-email title and the new-email card are hidden. An
     * unconfirmed email gets the "cancel" border and keeps the new-email card visible.
     */
    private void updateEmailConfirmState() {
        emailConfirmButton.setVisibility(View.VISIBLE);
        int visibility = View.VISIBLE;
        if (profile.isEmailConfirmed()) {
            emailConfirmButton.setBackgroundResource(R.drawable.round_rect_border_done);
            emailConfirmButton.setText(R.string.confirmed);
            ((TextView) findViewById(R.id.tv_edit_email)).setText(R.string.current_email);
            findViewById(R.id.tv_current_email_title).setVisibility(View.GONE);
            visibility = View.GONE;
        } else {
            emailConfirmButton.setBackgroundResource(R.drawable.round_rect_border_cancel);
            emailConfirmButton.setText(R.string.not_confirmed);
        }
        findViewById(R.id.card_new_email).setVisibility(visibility);
    }

    private void postEmailConfirmState() {
        runOnUiThread(this::updateEmailConfirmState);
    }

    private boolean validateEmail() {
        String email = newEmail;
        String pattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        switch (validateField(profile.email, email, pattern)) {
            case 1:
                clearErrors();
                return true;
            case 2:
                newEmailField.setError(getString(R.string.email_not_valid));
                break;
            case 4:
                clearErrors();
                break;
            case 3:
                newEmailField.setError(getString(R.string.email_equals));
                break;
        }
        return false;
    }

    /**
     * Compares the pending gender, set by the gender dialog, with the saved snapshot.
     */
    private boolean isGenderChanged() {
        return profile.gender != gender;
    }

    /**
     * Accepts only 8 to 16 characters made of letters, digits, underscore and hyphen. An empty
     * password returns false without any error, and showError=false suppresses the messages. For
     * example, "abc" sets the length error, while "abcdefgh!" has a valid length, fails the
     * pattern and sets the only-Latin error.
     */
    private boolean validatePassword(boolean showError) {
        String password = newPassword;
        if (!password.isEmpty()) {
            int length = password.length();
            if (length >= 8 && length <= 16) {
                if (AppUtils.matchesRegex(password, "^[a-zA-Z0-9_-]+$"))
                    return true;
                else if (!showError) {
                    return false;
                }
                newPasswordField.setError(getString(R.string.only_latyn));
            } else if (!showError) {
                return false;
            } else {
                newPasswordField.setError(getString(R.string.lenght_from_8_to_16));
            }
        }
        return false;
    }

    /**
     * The pattern accepts Latin and Cyrillic letters (including ё/Ё), whitespace and hyphens. It
     * returns true only for a non-empty, changed and matching nickname. For example, changing
     * "Ann" to "Ann-Marie" returns true, "Ann2" sets the error, and an unchanged or empty value
     * just clears errors.
     */
    private boolean validateNickname() {
        String nickname = nicknameField.getText().toString();
        String pattern = "^[a-zA-Z\u0430-\u044f\u0410-\u042f\u0451\u0401\\s-]+$";
        switch (validateField(profile.nickname, nickname, pattern)) {
            case 1:
                clearErrors();
                return true;
            case 2:
                nicknameField.setError(getString(R.string.incorrect_nickname));
                break;
            default:
                clearErrors();
                break;
        }
        return false;
    }

    /**
     * The current password is mirrored from et_password by the watcher, and cleared after a
     * successful password change.
     */
    private boolean hasCurrentPassword() {
        return !currentPassword.isEmpty();
    }

    /**
     * The non-short-circuit & always runs validatePassword, so its error can appear even while the
     * current password is empty. For example, typing "short" as the new password with no current
     * password shows the length error and keeps the button hidden.
     */
    private void updatePasswordButton(boolean showError) {
        donePasswordButton.setVisibility((hasCurrentPassword() & validatePassword(showError)) ? View.VISIBLE : View.GONE);
    }

    /**
     * The non-short-circuit | compares both values. The button shows if either choice differs from
     * the snapshot and hides again once both are chosen back to their saved values.
     */
    private void updateWallAccessButton() {
        donePrivacyButton.setVisibility(((profile.profileVisible != profileVisible) | (profile.wallAccess != wallAccess)) ? View.VISIBLE : View.GONE);
    }

    private void updateProfileDoneButton() {
        // validateNickname runs on every change, so its error is set or cleared; a changed gender
        // alone shows the button only while the nickname is unchanged.
        doneProfileButton.setVisibility((validateNickname() | (isGenderChanged() && nicknameField.getText().toString().equals(profile.nickname))) ? View.VISIBLE : View.GONE);
    }

    // Returns 1 if valid, 2 if not matching the pattern, 3 if unchanged, 4 if empty
    private int validateField(String referenceValue, String valueToValidate, String pattern) {
        // Emptiness is checked first, so an empty input returns 4 even when the reference is also
        // empty. An unchanged value returns 3 before the pattern is tried.
        if (valueToValidate.isEmpty())
            return 4;
        else if (valueToValidate.equals(referenceValue))
            return 3;
        else return AppUtils.matchesRegex(valueToValidate, pattern) ? 1 : 2;
    }

    /**
     * Clears the errors on all four editable fields, including those not involved in the current
     * check.
     */
    void clearErrors() {
        nicknameField.setError(null);
        newEmailField.setError(null);
        passwordField.setError(null);
        newPasswordField.setError(null);
    }

    /**
     * Every way back finishes with RESULT_OK, whether or not any change was saved.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * true is only passed from sendProfileRequest on the UI thread, so the dialog is shown
     * directly. false comes from OkHttp callbacks, so the dismissal is posted to the UI thread.
     */
    protected void setRequestLoading(QuitData.Action actionTag, boolean state) {
        if (state) {
            showProgress(actionTag);
        } else {
            postDismissProgress();
        }
    }

    /**
     * The dialog is indeterminate and not cancelable by touch or back. Only its cancel button
     * stops the request, by cancelling every call tagged with actionTag. OkHttp then reports the
     * cancelled call through onFailure.
     */
    private void showProgress(QuitData.Action actionTag) {
        progressDialog = new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .content(R.string.please_wait)
                .progress(true, 0)
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> cancelRequest(actionTag, dialog, which))
                .cancelable(false)
                .show();
    }

    /**
     * The parameters match the dialog's button-callback signature; only the tag is used.
     */
    private void cancelRequest(QuitData.Action actionTag, MaterialDialog dialog, DialogAction which) {
        AppUtils.cancelCallsByTag(httpClient, actionTag);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void postDismissProgress() {
        runOnUiThread(this::dismissProgress);
    }

    /**
     * Safe to call from background threads, because the snackbar is shown through runOnUiThread.
     */
    public void postErrorMessage(String message) {
        runOnUiThread(() -> showSnackbarMessage(message));
    }

    private void showSnackbarMessage(String message) {
        showMessage(message);
    }

    /**
     * Shows a long snackbar anchored to frame_root. It must run on the UI thread, which is why
     * background paths go through postErrorMessage.
     */
    @Override
    public void showMessage(String message) {
        Snackbar.make(findViewById(R.id.frame_root), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Shows the agreement or privacy-policy text returned by the server, with only a close button.
     */
    private void showTextDialog(String message) {
        new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .content(message)
                .negativeText(R.string.close)
                .show();
    }

    private void postTextDialog(String message) {
        runOnUiThread(() -> showTextDialog(message));
    }

    /**
     * Used by both the back key and the toolbar arrow.
     */
    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void togglePremiumVisibility() {
        // The flag is flipped locally before sending, because the EDIT_PREMIUM_VIS request body
        // reads profile.isPremiumVisible(). There is no rollback if the request fails.
        boolean isPremiumVisible = !profile.isPremiumVisible();
        profile.setPremiumVisible(isPremiumVisible);
        premiumSwitch.setChecked(isPremiumVisible);
        sendProfileRequest(QuitData.Action.EDIT_PREMIUM_VIS);
    }

    /**
     * Field taps clear errors, and the gender, visibility and wall cards open choice dialogs. The
     * buttons and the agreement/policy cards pick an action tag and fall through to a single
     * sendProfileRequest call. The premium card toggles the flag directly, and an
     * already-confirmed email only shows a message.
     */
    @Override
    public void onClick(View view) {
        QuitData.Action actionTag;
        switch (view.getId()) {
            case R.id.et_nickname:
            case R.id.et_new_email:
            case R.id.et_password:
            case R.id.et_new_password:
                clearErrors();
                return;
            case R.id.card_gender:
                showGenderDialog();
                return;
            case R.id.card_vis_profile:
                showVisProfileDialog();
                return;
            case R.id.card_access_wall:
                showWallAccessDialog();
                return;
            case R.id.btn_email_confirm:
                if (profile.isEmailConfirmed()) {
                    showMessage(getString(R.string.email_is_confirm));
                    return;
                } else {
                    actionTag = QuitData.Action.ACTION_CONFIRM_EMAIL;
                }
                break;
            case R.id.btn_done_profile_set:
                actionTag = QuitData.Action.EDIT_ACCOUNT;
                break;
            case R.id.btn_done_email_set:
                actionTag = QuitData.Action.EDIT_EMAIL;
                break;
            case R.id.btn_done_password_set:
                actionTag = QuitData.Action.EDIT_PASSWORD;
                break;
            case R.id.btn_done_privacy_set:
                actionTag = QuitData.Action.EDIT_PRIVACY;
                break;
            case R.id.card_agreement:
                actionTag = QuitData.Action.LOAD_AGREEMENT;
                break;
            case R.id.card_privacy_policy:
                actionTag = QuitData.Action.LOAD_PRIVACY_POLICY;
                break;
            case R.id.card_premium_visible:
                togglePremiumVisibility();
                return;
            default:
                return;
        }
        sendProfileRequest(actionTag);
    }

    /**
     * Pending gender: 0 means not chosen; getGenderText shows 1 as male and any other non-zero
     * value as female.
     */
    private int gender = 0;
    /**
     * Maps dialog index 0 or 1 to gender 1 or 2; for example, which=1 gives gender 2 and the
     * female label. Returning true accepts the choice.
     */
    private boolean onGenderSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        genderText.setText(getGenderText(gender = which + 1));
        updateProfileDoneButton();
        return true;
    }

    /**
     * Pending profile visibility: 0 is shown as "all" and 1 as "only me". The dialog index is
     * stored unchanged.
     */
    private int profileVisible = 0;
    private boolean onVisProfileSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        visProfileText.setText(getAccessText(profileVisible = which));
        updateWallAccessButton();
        return true;
    }

    /**
     * Pending wall access, using the same 0/1 encoding as profileVisible.
     */
    private int wallAccess = 0;
    private boolean onWallAccessSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        wallAccessText.setText(getAccessText(wallAccess = which));
        updateWallAccessButton();
        return true;
    }

    /**
     * Sends nothing and shows a message if the stored login or password is empty or there is no
     * network. Otherwise it builds a form with the stored credentials plus the action's parts,
     * tags the request with actionTag, and cancels any call already in flight under that tag. It
     * then shows progress and enqueues the call; the response is handled per action on OkHttp's
     * callback thread.
     */
    void sendProfileRequest(QuitData.Action actionTag) {

        String login = App.preferences.getString("username", "");
        String password = App.preferences.getString("password", "");
        if (login.isEmpty() || password.isEmpty()) {
            showMessage(getString(R.string.error2));
            return;
        }
        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            showMessage(getString(R.string.error_connect_internet));
            return;
        }

        String url = "";
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", login)
                .addFormDataPart("password", password);
        switch (actionTag) {
            case LOAD_PROFILE_SETTINGS:
                multipartBodyBuilder.addFormDataPart("profile", profileId);
                url = "https://backend.example/notsmoke/community/user/get_profile_settings.php";
                break;
            case EDIT_ACCOUNT:
                multipartBodyBuilder.addFormDataPart("profile", profileId);
                multipartBodyBuilder.addFormDataPart("nickname", nicknameField.getText().toString());
                multipartBodyBuilder.addFormDataPart("gender", String.valueOf(gender));
                url = "https://backend.example/notsmoke/community/account/edit_account.php";
                break;
            case EDIT_EMAIL:
                multipartBodyBuilder.addFormDataPart("newemail", newEmail);
                multipartBodyBuilder.addFormDataPart("lang", getString(R.string.lang));
                url = "https://backend.example/notsmoke/community/account/edit_email.php";
                break;
            case EDIT_PASSWORD:
                // The builder is replaced here, so the "password" part carries the typed current
                // password instead of the stored one, alongside the new password.
                multipartBodyBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("username", login)
                        .addFormDataPart("password", currentPassword)
                        .addFormDataPart("newpass", newPassword)
                        .addFormDataPart("lang", getString(R.string.lang));
                url = "https://backend.example/notsmoke/community/account/edit_password.php";
                break;
            case EDIT_PRIVACY:
                multipartBodyBuilder.addFormDataPart("profile_visible", String.valueOf(profileVisible));
                multipartBodyBuilder.addFormDataPart("wall_access", String.valueOf(wallAccess));
                url = "https://backend.example/notsmoke/community/account/edit_privacy.php";
                break;
            case EDIT_PREMIUM_VIS:
                // Sends 1 or 0 from the flag that togglePremiumVisibility has already flipped.
                multipartBodyBuilder.addFormDataPart("premium_vis", String.valueOf(profile.isPremiumVisible() ? 1 : 0));
                url = "https://backend.example/notsmoke/community/account/edit_premium_vis.php";
                break;
            case ACTION_CONFIRM_EMAIL:
                // Uses the email shown in the current-email text view, which setupViews and a
                // successful email change keep equal to profile.email.
                multipartBodyBuilder
                        .addFormDataPart("email", currentEmailText.getText().toString())
                        .addFormDataPart("lang", getString(R.string.lang));
                url = "https://backend.example/notsmoke/community/account/query_confirm_email.php";
                break;
            case LOAD_AGREEMENT:
                multipartBodyBuilder.addFormDataPart("data", "");
                url = "https://backend.example/notsmoke/community/settings/load_agreement.php";
                break;
            case LOAD_PRIVACY_POLICY:
                multipartBodyBuilder.addFormDataPart("data", "");
                url = "https://backend.example/notsmoke/community/settings/load_privacy_policy.php";
                break;
        }

        Request request = new Request.Builder()
                .url(url)
                .tag(actionTag)
                .post(multipartBodyBuilder.build())
                .build();

        // Cancelling first means repeated taps for the same action leave only the newest call in
        // flight.
        AppUtils.cancelCallsByTag(httpClient, actionTag);
        setRequestLoading(actionTag, true);
        // Both callbacks run on an OkHttp thread, so all UI work below goes through runOnUiThread
        // or the post* helpers.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection errors, timeouts and cancellation from the progress dialog. In
                // each case progress is dismissed and the generic error is shown.
                e.printStackTrace();
                setRequestLoading(actionTag, false);
                postErrorMessage(getString(R.string.error2));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Progress is dismissed before parsing, so every response path, including JSON
                // errors, closes the dialog.
                setRequestLoading(actionTag, false);
                if (response.isSuccessful()) {
                    String responseString = response.body().string();
                    try {
                            JSONObject responseJson = new JSONObject(responseString);
                            // Codes 1, 2 and 3 are handled per action below. Codes 4, 5, 6 and 11
                            // to 15 map to specific messages, and any other code shows the generic
                            // error followed by the number; for example, 7 produces the error
                            // text, a line break and "7" after the error-code label. A missing key
                            // raises JSONException and shows the unexpected-error message.
                            int result = responseJson.getInt("success");

                            if (result == 1 || result == 2 || result == 3) {
                                switch (actionTag) {
                                    case LOAD_AGREEMENT:
                                    case LOAD_PRIVACY_POLICY:
                                        postTextDialog(responseJson.getString("text"));
                                        return;
                                    case LOAD_PROFILE_SETTINGS:
                                        // confirm_email and premium_vis count as true only when
                                        // equal to 1.
                                        Setting setting = new Setting(profileId,
                                                responseJson.getString("nickname"),
                                                responseJson.getString("email"),
                                                responseJson.getInt("gender"),
                                                responseJson.getInt("profile_visible"),
                                                responseJson.getInt("wall_access"),
                                                responseJson.getInt("confirm_email") == 1,
                                                responseJson.getInt("premium_vis") == 1);
                                        profile = setting;
                                        // Seeding the pending values from the snapshot makes every
                                        // comparison start equal, so all done buttons begin
                                        // hidden.
                                        newEmail = profile.email;
                                        gender = profile.gender;
                                        profileVisible = profile.profileVisible;
                                        wallAccess = profile.wallAccess;
                                        postSetupViews();
                                        return;
                                    case EDIT_ACCOUNT:
                                        // The snapshot is updated on the UI thread from the
                                        // nickname field, so later checks treat the saved nickname
                                        // and gender as unchanged.
                                        runOnUiThread(() -> {
                                            showMessage(getString(R.string.changes_saved));
                                            profile.nickname = nicknameField.getText().toString();
                                            profile.gender = gender;
                                            doneProfileButton.setVisibility(View.GONE);
                                        });
                                        return;
                                    case EDIT_PASSWORD:
                                        // The password returned by the server is stored as the
                                        // credential for later requests. Clearing the two fields
                                        // then runs their watchers with empty text, which hides
                                        // the password button again.
                                        currentPassword = responseJson.getString("password");
                                        runOnUiThread(() -> {
                                            showMessage(getString(R.string.changes_saved));
                                            donePasswordButton.setVisibility(View.GONE);
                                            App.prefsEditor.putString("password", currentPassword).commit();
                                            currentPassword = "";
                                            newPassword = "";
                                            passwordField.setText("");
                                            newPasswordField.setText("");
                                        });
                                        return;
                                    case EDIT_PRIVACY:
                                        runOnUiThread(() -> {
                                            showMessage(getString(R.string.changes_saved));
                                            profile.profileVisible = profileVisible;
                                            profile.wallAccess = wallAccess;
                                            donePrivacyButton.setVisibility(View.GONE);
                                        });
                                        return;
                                    // The flag was already flipped locally before sending, so
                                    // success only needs a confirmation message.
                                    case EDIT_PREMIUM_VIS:
                                        runOnUiThread(() -> {
                                            showMessage(getString(R.string.changes_saved));
                                        });
                                        return;
                                    case EDIT_EMAIL:
                                        // On code 1 the snapshot email is updated and marked
                                        // unconfirmed. profile.email is assigned before the field
                                        // is cleared, because clearing it runs the watcher, which
                                        // sets newEmail to empty. Code 3 means the address is
                                        // already registered.
                                        if (result == 1) {
                                            runOnUiThread(() -> {
                                                showMessage(getString(R.string.changes_saved));
                                                profile.email = newEmail;
                                                profile.setEmailConfirmed(false);
                                                currentEmailText.setText(profile.email);
                                                newEmailField.setText("");
                                                emailConfirmButton.setBackgroundResource(R.drawable.round_rect_border_cancel);
                                                emailConfirmButton.setText(R.string.not_confirmed);
                                                doneEmailButton.setVisibility(View.GONE);
                                            });
                                        } else if (result == 3) {
                                            postErrorMessage(getString(R.string.email_already_registered));
                                        }
                                        return;
                                    // Code 1 means a confirmation message was sent, which triggers
                                    // the informational dialog. Code 3 marks the snapshot
                                    // confirmed and refreshes the confirm-button state, which also
                                    // hides the new-email card.
                                    case ACTION_CONFIRM_EMAIL:
                                        if (result == 1)
                                            postConfirmEmailDialog();
                                        else if (result == 3) {
                                            profile.setEmailConfirmed(true);
                                            postEmailConfirmState();
                                        }
                                        return;
                                }
                            } else if (result == 4) {
                                postErrorMessage(getString(R.string.error_param));
                            } else if (result == 5) {
                                postErrorMessage(getString(R.string.error_save_file));
                            } else if (result == 6) {
                                postErrorMessage(getString(R.string.error_not_access));
                            } else if (result == 11) {
                                postErrorMessage(getString(R.string.error_only_read));
                            } else if (result == 12) {
                                postErrorMessage(getString(R.string.error_email_not_confirm));
                            } else if (result == 13) {
                                postErrorMessage(getString(R.string.error_account_blocked));
                            } else if (result == 14 || result == 15) {
                                postErrorMessage(getString(R.string.error_login_or_password));
                            } else {
                                postErrorMessage(getString(R.string.error2) + "\n" + getString(R.string.error_code) + " " + result);
                            }
                    } catch (JSONException e) {
                        postErrorMessage(getString(R.string.error_unexpected) + "\n" + e.getMessage());
                    }
                } else {
                    // Non-2xx responses are closed without reading the body and reported with the
                    // generic error.
                    response.close();
                    postErrorMessage(getString(R.string.error2));
                }
            }
        });
    }

    /**
     * Not cancelable by touch or back, so the user must close it with the button.
     */
    private void showEmailConfirmDialog() {
        new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .title(R.string.attention)
                .content(R.string.send_confirm_code_to_email)
                .positiveText(R.string.close)
                .cancelable(false)
                .show();
    }

    private void postConfirmEmailDialog() {
        runOnUiThread(this::showEmailConfirmDialog);
    }

    /**
     * Preselects index gender-1, or nothing (-1) while gender is 0; for example, gender 2
     * preselects index 1.
     */
    void showGenderDialog() {
        clearFocusAll();
        clearErrors();
        new MaterialDialog.Builder(this)
                .title(R.string.gender)
                .theme(Theme.DARK)
                .items(new CharSequence[]{getGenderText(1), getGenderText(2)})
                .itemsCallbackSingleChoice(gender == 0 ? -1 : gender - 1, this::onGenderSelected)
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * The preselected index is the pending value itself, because visibility 0 and 1 match the item
     * order.
     */
    private void showVisProfileDialog() {
        clearFocusAll();
        clearErrors();
        new MaterialDialog.Builder(this)
                .title(R.string.profile_vis_title)
                .theme(Theme.DARK)
                .items(new CharSequence[]{getAccessText(0), getAccessText(1)})
                .itemsCallbackSingleChoice(profileVisible, this::onVisProfileSelected)
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .show();
    }

    private void showWallAccessDialog() {
        clearFocusAll();
        clearErrors();
        new MaterialDialog.Builder(this)
                .title(R.string.wall_access_title)
                .theme(Theme.DARK)
                .items(new CharSequence[]{getAccessText(0), getAccessText(1)})
                .itemsCallbackSingleChoice(wallAccess, this::onWallAccessSelected)
                .positiveText(R.string.save)
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Run before each choice dialog so that no text field keeps focus while the dialog is open.
     */
    private void clearFocusAll() {
        nicknameField.clearFocus();
        newEmailField.clearFocus();
        passwordField.clearFocus();
        newPasswordField.clearFocus();
    }

    /**
     * 0 gives "not chosen", 1 gives male, and every other value gives female; for example, 2 and 5
     * both map to female.
     */
    String getGenderText(int genderValue) {
        return getString(genderValue == 0
                ? R.string.gender_not_check
                : genderValue == 1
                ? R.string.gender_male
                : R.string.gender_female);
    }

    /**
     * 0 gives "all" and every other value gives "only me".
     */
    String getAccessText(int accessValue) {
        return getString(accessValue == 0
                ? R.string.access_all
                : R.string.access_only_me);
    }

    /**
     * One watcher per editable field, dispatched on the field's id in afterTextChanged. It copies
     * the text into the matching pending value and updates that card's done button; the other two
     * callbacks do nothing.
     */
    public class FieldTextWatcher implements TextWatcher {

        EditText editText;

        FieldTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (editText.getId()) {
                case R.id.et_nickname:
                    updateProfileDoneButton();
                    return;
                case R.id.et_new_email:
                    // newEmail is updated before validateEmail runs, because the validator reads
                    // this field rather than the view.
                    newEmail = editable.toString();
                    doneEmailButton.setVisibility(validateEmail() ? View.VISIBLE : View.GONE);
                    return;
                case R.id.et_password:
                    currentPassword = editable.toString();
                    // Errors are suppressed while typing the current password but shown while
                    // typing the new password. The button still needs both a non-empty current
                    // password and a valid new one.
                    updatePasswordButton(false);
                    return;
                case R.id.et_new_password:
                    newPassword = editable.toString();
                    updatePasswordButton(true);
                return;
            }
        }
    }
}
