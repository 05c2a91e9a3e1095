/*
 * Drives a chat screen: it loads, pages, polls, sends, edits and removes messages and shows who
 * was recently online, leaving subclasses to supply the request addresses and the abstract load
 * hooks. Every server call goes through sendRequest, which builds a multipart form for the action,
 * tags the call with that action, and handles the JSON reply on the HTTP thread. View changes from
 * that thread go through the small OnUi helpers, which post to the main thread. Reply and edit
 * mode are carried in replyState between tapping a message and sending. The typed draft is saved
 * in preferences per chat, and the adapter's items are kept across view recreation so a returning
 * view skips the reload.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.ChatAdapter;
import app.adapter2.UserOnlineAdapter;

import drarono.nekuru.R;
import drarono.nekuru.app.App;
import drarono.nekuru.ui.view.MyProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.jkb.slidemenu.SlideMenuLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;

import database.IgnoreStore;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import app.transform.AvatarTransform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import listener.ActionHandler;
import app.image.ImageLoader;

import app.model.IgnoredUserInfo;
import app.model.IgnoredUserItem;
import app.model.Item;
import app.model.ListItem;
import model.ReplyState;
import app.model.TextMessage;
import app.model.TimedValue;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ThemedFragment;

import app.util.AppUtils;
import app.util.QuitData;

/**
 * Abstract base for chat screens. It acts as click listener for its own buttons and as action
 * handler for the online-users list.
 */
@SuppressLint("ApplySharedPref, SetTextI18n")
public abstract class BaseChatFragment extends ThemedFragment implements View.OnClickListener, ActionHandler {
    /**
     * Main-thread handler used to post the delayed first load; its pending posts are dropped in
     * onDestroyView.
     */
    private final Handler handler = new Handler();
    /**
     * Cleared together with handler when the view is destroyed.
     */
    private final Handler pollHandler = new Handler();
    /**
     * One client per fragment instance with 10-second connect, write and read timeouts; every call
     * is tagged with its action so it can be cancelled by that tag.
     */
    private final OkHttpClient httpClient;
    /**
     * Chat descriptor; brand picks the common chat versus others, brand plus category form the
     * draft key, and code drives the send action field, so it must be set before the view is
     * created.
     */
    protected Item chatInfo;
    /**
     * Set to true when the server reports the chat locked; the shown code never resets it.
     */
    protected boolean isLoading;
    ChatAdapter messagesAdapter;
    UserOnlineAdapter onlineAdapter;
    protected SwipyRefreshLayout refreshLayout;
    TextView titleView;
    EmojiconEditText messageInput;
    /**
     * Request addresses indexed by action: 0 initial load, 1 older messages, 2 newer messages and
     * polling, 3 send, 4 edit, 5 remove.
     */
    String[] urls;
    FrameLayout onlineButton;
    TextView onlineStatusView;
    protected ImageView onlineIconView;
    FrameLayout inputFrame;
    SlideMenuLayout slideMenu;
    /**
     * Adapter items saved in onDestroyView and restored in onViewCreated instead of reloading from
     * the server.
     */
    private ArrayList savedMessages;
    private Toolbar toolbar;
    private MyProgressBar progressBar;
    private ImageView emojiButton;
    private ImageView sendButton;
    /**
     * Non-null while replying or editing. It decides whether the send button sends or edits,
     * supplies the reply or edit fields, and is reset by clearInput after a successful send.
     */
    private ReplyState replyState;
    /**
     * Ignored users loaded from the IgnoreStore; messages from these usernames are dropped while
     * parsing.
     */
    private ArrayList ignoredUsers;
    private ImageView ignoreListButton;

    /**
     * Polling timer; null means polling is off, which lets startRefreshTimer create at most one.
     */
    private Timer refreshTimer;

    private IgnoreStore ignoreManager;
    private EmojIconActions emojiPopup;
    /**
     * Input of the most recently built complaint dialog, read when that dialog's send button is
     * pressed.
     */
    private EditText complainInput;
    /**
     * Latest modal progress dialog, shown for remove and complaint requests.
     */
    private MaterialDialog progressDialog;

    private ImageLoader avatarLoader;

    /**
     * Credentials and role are read from preferences in onCreate; an empty username blocks every
     * request in sendRequest.
     */
    private String username;
    private int role;

    /**
     * The client is built here so it exists before any lifecycle callback; username and role start
     * empty and zero until onCreate reads them.
     */
    public BaseChatFragment() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(AppUtils.BACKEND)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        username = "";
        role = 0;
        isLoading = false;
    }

    /**
     * Called by initLoad after the first posted delay; the subclass starts the initial fetch here.
     */
    protected abstract void loadContent();

    /**
     * Called on every onResume, including the first.
     */
    protected abstract void refreshContent();

    /**
     * Called after the adapter's items change, whether from restored messages or online-user data.
     */
    protected abstract void notifyMessagesChanged();

    /**
     * Only cancels calls with this tag. The dialog closes itself on this button; the cancelled
     * call's callback leaves the state alone.
     */
    private void cancelRequest(QuitData.Action action, MaterialDialog dialog, DialogAction which) {
        // Calls get their action as tag when built in sendRequest, so this cancels only the
        // request the dialog was opened for.
        AppUtils.cancelCallsByTag(httpClient, action);
    }

    private void startRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    /**
     * Merges last-visit times into the message adapter and tells the subclass the messages
     * changed.
     */
    private void setOnlineUsers(ArrayList users) {
        messagesAdapter.applyTimedValues(users);
        notifyMessagesChanged();
    }

    private void playMessageSound() {
        activity.playSound(QuitData.SoundType.SOUND_CHAT_MESSAGE);
    }

    private void openProfile(String profile) {
        activity.openFragment(QuitData.Screen.FRAGMENT_PROFILE, true, new Item(profile, false));
    }

    /**
     * Sends the input text, or edits when replyState is in edit mode; a reply is an ordinary send
     * that also carries replyState's reply fields. Empty text shows a prompt and sends nothing.
     */
    private void submitMessage() {
        if (canWrite()) {
            String text = messageInput != null ? messageInput.getText().toString() : "";
            if (text.isEmpty()) {
                activity.showMessage(getString(R.string.enter_message));
                return;
            }
            QuitData.Action action = QuitData.Action.SEND_MESSAGE;
            if (replyState != null) {
                action = replyState.action == QuitData.Action.EDIT_MESSAGE ? QuitData.Action.EDIT_MESSAGE : QuitData.Action.SEND_MESSAGE;
            }
            sendRequest(action, text, messagesAdapter.lastMessageId(), "");
        }
    }

    /**
     * Runs on the HTTP thread, so only the flag is set here; the view changes are posted to the
     * main thread.
     */
    private void lockWithTimeout(final String unlockTime) {
        isLoading = true;
        activity.runOnUiThread(() -> applyLock(unlockTime));
    }

    /**
     * Opens a fresh store and replaces the cached list, so a user ignored since the last call is
     * picked up.
     */
    private void loadIgnoreList() {
        ignoreManager = new IgnoreStore(activity);
        ignoredUsers = ignoreManager.getIgnored();
    }

    /**
     * Adapter changes must happen on the main thread, while sendRequest's callbacks run on the
     * HTTP thread.
     */
    private void showMessagesOnUi(final ArrayList messages, final int count, final boolean withSound, final boolean scroll) {
        activity.runOnUiThread(() -> applyMessages(messages, count, scroll, withSound));
    }

    private void removeMessageOnUi(final int position) {
        activity.runOnUiThread(() -> removeMessageFromAdapter(position));
    }

    private void addPrevMessagesOnUi(final ArrayList messages, final int count) {
        activity.runOnUiThread(() -> addPrevMessages(messages, count));
    }

    /**
     * Puts the name followed by a comma and a space in the input and moves the cursor to its end;
     * for "Ann" the input becomes "Ann, " with the cursor at 5.
     */
    private void startReply(QuitData.Action action, String pid, String profile, String name) {
        replyState = new ReplyState(action, pid, profile, name);
        messageInput.setText(name + ", ");
        messageInput.setSelection(messageInput.getText().toString().length());
    }

    /**
     * The ignore-list button appears only when the store reports the user newly added; otherwise
     * the generic error text is shown.
     */
    private void ignoreUser(String profile, String detail, String name) {
        boolean added = ignoreManager.addIgnored(profile, detail, name);
        int messageRes = R.string.error2;
        if (added) {
            messageRes = R.string.you_no_longer_see;
            ignoreListButton.setVisibility(View.VISIBLE);
        }
        activity.showMessage(getString(messageRes));
    }

    private void showLoadErrorOnUi() {
        activity.runOnUiThread(() -> showLoadError());
    }

    /**
     * Cancels all eight action tags this fragment uses, so no callback touches the view after it
     * is gone.
     */
    private void cancelAllRequests() {
        AppUtils.cancelCallsByTag(httpClient, QuitData.Action.LOAD_MESSAGES);
        AppUtils.cancelCallsByTag(httpClient, QuitData.Action.LOAD_PREV_MESSAGES);
        AppUtils.cancelCallsByTag(httpClient, QuitData.Action.LOAD_NEXT_MESSAGES);
        AppUtils.cancelCallsByTag(httpClient, QuitData.Action.UPDATE_MESSAGES);
        AppUtils.cancelCallsByTag(httpClient, QuitData.Action.SEND_MESSAGE);
        AppUtils.cancelCallsByTag(httpClient, QuitData.Action.EDIT_MESSAGE);
        AppUtils.cancelCallsByTag(httpClient, QuitData.Action.REMOVE_MESSAGE);
        AppUtils.cancelCallsByTag(httpClient, QuitData.Action.SEND_COMPLAIN_POST);
    }

    private void resetSendingOnUi() {
        activity.runOnUiThread(() -> resetSending());
    }

    /**
     * Cannot be dismissed by tapping outside; cancel aborts the tagged call, and its failure
     * callback then returns early because the call was cancelled.
     */
    private void showProgressDialog(QuitData.Action action) {
        progressDialog = new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .content(R.string.please_wait)
                .progress(true, 0)
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> cancelRequest(action, dialog, which))
                .cancelable(false)
                .show();
    }

    /**
     * Both branches return true, so the send and complaint paths go ahead for every chat.
     */
    private boolean canWrite() {
        if (!chatInfo.brand.equals("#chat")) {
            return true;
        }
        return true;
    }

    /**
     * Disables the emoji button, send button and input while a send or edit is in flight, so the
     * text cannot change or be sent twice.
     */
    private void setSendingState(boolean sending) {
        progressBar.setVisibility(sending ? View.VISIBLE : View.GONE);
        emojiButton.setEnabled(!sending);
        sendButton.setEnabled(!sending);
        messageInput.setEnabled(!sending);
    }

    private void clearInputOnUi() {
        activity.runOnUiThread(() -> clearInput());
    }

    /**
     * Posted to the layout's own queue, so the spinner starts on the main thread after any pending
     * layout of that view.
     */
    private void startRefreshingOnUi() {
        refreshLayout.post(() -> startRefreshing());
    }

    private void closeIgnoreStore() {
        if (ignoreManager != null) {
            ignoreManager.close();
        }
    }

    /**
     * Each call builds a new dialog and replaces complainInput, so the send button always reads
     * the input of the dialog currently shown.
     */
    private void showComplainDialog(final String profile, final String message) {
        if (canWrite()) {
            MaterialDialog dialog = new MaterialDialog.Builder(activity)
                    .theme(Theme.DARK)
                    .title(R.string.complain)
                    .customView(R.layout.dialog_send_notif, false)
                    .positiveText(R.string.send)
                    .negativeText(R.string.cancel)
                    .onPositive((dialog1, which) -> confirmComplain(profile, message, dialog1, which))
                    .cancelable(false)
                    .build();
            TextView contentView = (TextView) dialog.findViewById(R.id.tv_content);
            complainInput = (EditText) dialog.findViewById(R.id.et_input);
            complainInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            contentView.setText(getString(R.string.complain_enter));
            complainInput.setHint(getString(R.string.complain));
            dialog.show();
        }
    }

    /**
     * Cancelling stops further runs; nulling lets startRefreshTimer create a new timer later.
     */
    private void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Offers the premium purchase through the activity; the dialog cannot be dismissed by tapping
     * outside.
     */
    private void showPremiumDialog() {
        new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .title(R.string.attention)
                .content(R.string.only_premium_can_write)
                .positiveText(R.string.buy)
                .negativeText(R.string.close)
                .onPositive((dialog, which) -> openPremiumPurchase(dialog, which))
                .cancelable(false)
                .build()
                .show();
    }

    private void updateOnlineUsersOnUi(final ArrayList users) {
        activity.runOnUiThread(() -> setOnlineUsers(users));
    }

    /**
     * The position string travels unchanged to the remove request and comes back as extra in its
     * response handler.
     */
    private void confirmRemove(final String pid, final String position) {
        new MaterialDialog.Builder(activity)
                .theme(Theme.DARK)
                .title(R.string.attention)
                .content(R.string.remove_message)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive((dialog, which) -> removeMessage(pid, position, dialog, which))
                .cancelable(false)
                .build()
                .show();
    }

    /**
     * Unlike a reply, editing puts the original text in the input; the position is later parsed as
     * an int to update that row.
     */
    private void startEdit(QuitData.Action action, String pid, String text, String position) {
        replyState = new ReplyState(action, pid, position);
        messageInput.setText(text);
        messageInput.setSelection(messageInput.getText().toString().length());
    }

    private void updateMessageOnUi(final int position, final String text) {
        activity.runOnUiThread(() -> updateMessageText(position, text));
    }

    /**
     * Plain concatenation with no separator: brand "a" and category "bc" give the key "abc".
     */
    private String getDraftKey() {
        return chatInfo.brand + chatInfo.category;
    }

    /**
     * A malformed entry stops parsing, and the users read before it are still returned.
     */
    private ArrayList parseOnlineUsers(JSONArray array) {
        ArrayList users = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject json = array.getJSONObject(i);
                String user = json.getString("username");
                long lastVisit = json.getLong("last_visit");
                users.add(new TimedValue(user, lastVisit));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * Builds display items in array order, skipping ignored users and merging repeats; a JSON
     * error returns the items parsed so far.
     */
    private ArrayList parseMessages(JSONArray array) {
        ArrayList messages = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject json = array.getJSONObject(i);
                String user = json.getString("username");
                String text = json.getString("text");
                int pid = json.getInt("pid");
                if (!isIgnored(user)) {
                    // Messages whose username matches the logged-in user get a different first
                    // constructor argument than everyone else's.
                    final TextMessage message = new TextMessage(activity, username.equals(user) ? -90 : 90, pid, text, json.getLong("time"), chatInfo.brand, user,
                            json.getString("nickname"),
                            json.getString("avatar"),
                            json.getInt("gender"),
                            json.getLong("last_visit"),
                            json.getInt("replypid"),
                            json.getString("replyname"),
                            json.getString("replyprofile"));
                    final int size = messages.size();
                    if (size > 0) {
                        final ListItem last = (ListItem) messages.get(size - 1);
                        // the same message as the previous one only updates its pid
                        if (last.id == pid || last.userId.equals(user) && last instanceof TextMessage && ((TextMessage) last).text.equals(text)) {
                            last.id = pid;
                            continue;
                        }
                    }
                    messages.add(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messages;
    }

    private void dismissProgressOnUi() {
        activity.runOnUiThread(() -> dismissProgress());
    }

    private void stopRefreshingPost() {
        refreshLayout.post(() -> stopRefreshing());
    }

    /**
     * Hops to the main thread and then posts to the layout's queue, matching how the spinner was
     * started.
     */
    private void stopRefreshingOnUi() {
        activity.runOnUiThread(() -> stopRefreshingPost());
    }

    /**
     * Initialize the inflated view
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        initViews(view);
        // Needs progressBar, which initViews has just found.
        applyTheme(false);

        // if saved messages aren't empty, load them to adapter
        if (savedMessages == null || savedMessages.size() == 0) {
            // load posts with a delay
            handler.postDelayed(this::initLoad, chatInfo.favorite ? 600 : 0);
        } else {
            // The count passed to showMessagesOnUi and addPrevMessagesOnUi is the raw result
            // length, but restored items go straight into the adapter without one.
            messagesAdapter.addItems(savedMessages);
            messagesAdapter.notifyDataSetChanged();
            notifyMessagesChanged();
        }
    }

    /**
     * Runs only when the inherited resumed flag is set; otherwise the toolbar and its buttons stay
     * unset and applyTheme skips the toolbar color.
     */
    private void setupToolbar() {
        if (resumed) {
            // The app bar is shared by the activity, so views left by the previous screen are
            // removed before the chat toolbar is inflated into it.
            activity.appBar.removeAllViews();
            activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.toolbar_chat, activity.appBar);
            toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            activity.setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
            toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
            toolbar.setNavigationOnClickListener(this::goBack);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            onlineStatusView = (TextView) view.findViewById(R.id.tv_online);
            ignoreListButton = (ImageView) view.findViewById(R.id.btn_ignor_list);
            onlineButton = (FrameLayout) view.findViewById(R.id.btn_online);
            onlineIconView = (ImageView) view.findViewById(R.id.iv_online);
            ignoreListButton.setOnClickListener(this);
            onlineButton.setOnClickListener(this);
            // Reloaded here so the ignore-list button reflects users added or removed on another
            // screen.
            loadIgnoreList();
            if (ignoredUsers == null || ignoredUsers.isEmpty()) {
                ignoreListButton.setVisibility(View.GONE);
            } else {
                ignoreListButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Linear scan that stops at the first username equal to user; a null or empty list ignores
     * nobody.
     */
    private boolean isIgnored(String user) {
        if (ignoredUsers != null) {
            if (!ignoredUsers.isEmpty()) {
                Iterator<IgnoredUserInfo> iterator = ignoredUsers.iterator();
                IgnoredUserInfo info;
                do {
                    if (!iterator.hasNext())
                        return false;
                    info = iterator.next();
                } while (!info.username.equals(user));
                return true;
            }
        }
        return false;
    }

    /**
     * Locks the chat input until the given unlock time
     */
    private void applyLock(String unlockTime) {
        // Polling stops, input is hidden and pull-to-refresh is disabled, so nothing is sent while
        // locked.
        cancelRefreshTimer();
        inputFrame.setVisibility(View.GONE);
        refreshLayout.setEnabled(false);
        messagesAdapter.showBlockedMessage(unlockTime);
    }

    /**
     * The sound plays only when the adapter reports a change and the caller asked for sound;
     * polling and pulling new messages ask for it, loading and sending do not.
     */
    private void applyMessages(ArrayList messages, int count, boolean scroll, boolean withSound) {
        if (messagesAdapter.appendMessages(messages, count, true, scroll)) {
            if (withSound) {
                playMessageSound();
            }
        }
    }

    private void addPrevMessages(ArrayList messages, int count) {
        messagesAdapter.prependMessages(messages, count, true);
    }

    private void resetSending() {
        setSendingState(false);
    }

    private void clearInput() {
        // Nulled first so the setText below triggers a draft save of "" under the send key rather
        // than being skipped in edit mode.
        replyState = null;
        App.prefsEditor.putString(getDraftKey(), "").commit();
        messageInput.setText("");
    }

    private void confirmComplain(String profile, String message, MaterialDialog dialog, DialogAction which) {
        String comment = complainInput.getText().toString();
        if (comment.isEmpty()) {
            activity.showMessage(getString(R.string.enter_text));
            // An empty comment reopens a fresh dialog instead of sending, since the old dialog has
            // already closed.
            showComplainDialog(profile, message);
        } else {
            sendRequest(QuitData.Action.SEND_COMPLAIN_POST, profile, message, comment);
        }
    }

    private void openPremiumPurchase(MaterialDialog dialog, DialogAction which) {
        activity.openPurchase("nekuru_key_premium");
    }

    /**
     * Passes the position string as extra so the response handler knows which row to remove.
     */
    private void removeMessage(String pid, String position, MaterialDialog dialog, DialogAction which) {
        sendRequest(QuitData.Action.REMOVE_MESSAGE, pid, messagesAdapter.lastMessageId(), position);
    }

    private void updateMessageText(int position, String text) {
        messagesAdapter.updateMessageText(position, text);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private void goBack(View view) {
        activity.onBackPressed();
    }

    /**
     * The right panel is hidden again once both slides are closed; the online button makes it
     * visible before toggling.
     */
    private void hideRightSlideIfClosed(SlideMenuLayout layout, boolean leftOpen, boolean rightOpen) {
        if (!leftOpen && !rightOpen) {
            slideMenu.getSlideRightView().setVisibility(View.GONE);
        }
    }

    /**
     * Actions not listed are ignored.
     */
    private void dispatchAction(QuitData.Action action, String value, String detail, String name) {
        // Called by the message adapter; value, detail and name mean different things per action,
        // such as a pid and text for an edit or a pid and position for a removal.
        switch (action) {
            case OPEN_PROFILE:
                openProfile(value);
                break;
            case REPLY_ON_MESSAGE:
                startReply(action, value, detail, name);
                break;
            case LOAD_PREV_MESSAGES:
                sendRequest(QuitData.Action.LOAD_PREV_MESSAGES, value, "", "");
                break;
            case EDIT_MESSAGE:
                startEdit(action, value, detail, name);
                break;
            case REMOVE_MESSAGE:
                confirmRemove(value, detail);
                break;
            case SEND_COMPLAIN_POST:
                showComplainDialog(value, detail);
                break;
            case ADD_TO_IGNOR_LIST:
                ignoreUser(value, detail, name);
                break;
            case BUY_PREMIUM:
                activity.openPurchase("nekuru_key_premium");
                break;
            case SNACKBAR:
                activity.showMessage(value);
                break;
            case VIBRATE:
                activity.vibrate();
                break;
            default:
                break;
        }
    }

    /**
     * Pulling at the bottom asks for messages after the adapter's last id; the direction is not
     * used.
     */
    private void onPullRefresh(final SwipyRefreshLayoutDirection direction) {
        sendRequest(QuitData.Action.LOAD_NEXT_MESSAGES, messagesAdapter.lastMessageId(), "", "");
    }

    private void onInputFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.hideTabBar();
        }
    }

    /**
     * Gender 1 gets the male placeholder and any other value the female one while the image loads.
     */
    private static void loadAvatar(ImageView view, String url, int gender) {
        Picasso.get().load(url).placeholder(gender == 1 ? R.drawable.ic_avatar_male : R.drawable.ic_avatar_female).transform(new AvatarTransform()).into(view);
    }

    /**
     * Polls for messages after the last id; the timer calls it on the main thread every 30
     * seconds.
     */
    public void requestUpdate() {
        sendRequest(QuitData.Action.UPDATE_MESSAGES, messagesAdapter.lastMessageId(), "", "");
    }

    /**
     * The theme is applied again right before the subclass starts loading.
     */
    private void initLoad() {
        applyTheme(false);
        loadContent();
    }

    private void removeMessageFromAdapter(int position) {
        messagesAdapter.removeItem(position);
    }

    private void showLoadError() {
        messagesAdapter.showLoadError();
    }

    /**
     * All requests to server from this fragment
     *
     * @param action  Request type
     * @param value   Pid, message text or profile, depending on the request
     * @param lastPid Last message pid, or the complaint message
     * @param extra   Position of the removed message, or the complaint comment
     */
    protected void sendRequest(QuitData.Action action, String value, String lastPid, String extra) {
        // Requires both the stored username and password; if either is empty, error 24 is shown
        // and nothing is sent.
        String password = App.preferences.getString("password", "");
        if (username.isEmpty() || password.isEmpty()) {
            activity.showError(24);
            return;
        }
        // With no network, error 23 is shown and no call is made.
        if (!AppUtils.isNetworkAvailable(activity)) {
            activity.showError(23);
            return;
        }
        // Only the common chat omits the folder and document fields.
        boolean isCommonChat = chatInfo.brand.equals("#chat");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("username", username)
                .addFormDataPart("password", password);

        // folder and document are sent for every chat except #chat
        if (!isCommonChat) {
            builder.addFormDataPart("folder", chatInfo.brand).addFormDataPart("document", chatInfo.category);
        }

        // Every message action sends the interface language; the complaint does not.
        String lang = getString(R.string.lang);
        String url = "";
        switch (action) {
            case LOAD_MESSAGES -> {
                builder.addFormDataPart("lang", lang);
                url = urls[0];
            }
            case LOAD_PREV_MESSAGES -> {
                builder.addFormDataPart("lang", lang);
                builder.addFormDataPart("first_pid", value);
                url = urls[1];
            }
            case LOAD_NEXT_MESSAGES, UPDATE_MESSAGES -> {
                builder.addFormDataPart("lang", lang);
                builder.addFormDataPart("last_pid", value);
                url = urls[2];
            }
            case SEND_MESSAGE -> {
                builder.addFormDataPart("replyprofile", replyState != null ? replyState.replyProfile : "");
                builder.addFormDataPart("replyname", replyState != null ? replyState.replyName : "");
                builder.addFormDataPart("replypid", replyState != null ? replyState.replyPid : "");
                builder.addFormDataPart("message", AppUtils.encodeText(value));
                builder.addFormDataPart("lang", lang);
                builder.addFormDataPart("last_pid", lastPid);
                if (!isCommonChat) {
                    // Set only outside the common chat. A reply gives 1; otherwise code "1" gives
                    // 2, code "2" gives 3 and anything else gives 0. For example, a plain send
                    // with code "2" sends action 3.
                    int sendAction;
                    if (replyState != null) {
                        sendAction = 1;
                    } else if (chatInfo.code.equals(String.valueOf(1))) {
                        sendAction = 2;
                    } else if (chatInfo.code.equals(String.valueOf(2))) {
                        sendAction = 3;
                    } else {
                        sendAction = 0;
                    }
                    builder.addFormDataPart("action", String.valueOf(sendAction));
                }
                url = urls[3];
            }
            case EDIT_MESSAGE -> {
                builder.addFormDataPart("pid", replyState != null ? replyState.editPid : "");
                builder.addFormDataPart("message", AppUtils.encodeText(value));
                builder.addFormDataPart("lang", lang);
                builder.addFormDataPart("last_pid", lastPid);
                url = urls[4];
            }
            case REMOVE_MESSAGE -> {
                builder.addFormDataPart("pid", value);
                builder.addFormDataPart("lang", lang);
                builder.addFormDataPart("last_pid", lastPid);
                url = urls[5];
            }
            case SEND_COMPLAIN_POST -> {
                builder.addFormDataPart("profile", value);
                builder.addFormDataPart("message", lastPid);
                builder.addFormDataPart("comment", extra);
                // Complaints go to a fixed address instead of one of urls.
                url = "https://chat-server.example/notsmoke/community/account/send_complain.php";
            }
        }
        // The action becomes the call's tag, which every cancel in this class matches on.
        final Request request = new Request.Builder().url(url).tag(action).post(builder.build()).build();
        // A newer request of the same action cancels the older one, whose failure callback then
        // returns without touching the state.
        AppUtils.cancelCallsByTag(httpClient, action);
        // Runs on the calling thread and touches views directly, so sendRequest must be called
        // from the main thread.
        onRequestStateChanged(action, true);
        // Both callbacks run on OkHttp's background thread, so view work goes through the OnUi
        // helpers.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A call cancelled by a newer one, the cancel button or the view's end changes
                // nothing here.
                if (call.isCanceled()) return;
                // Only non-cancelled failures reset the busy state and report error 22; a failed
                // older-messages load also marks the list.
                onRequestStateChanged(action, false);
                activity.showError(22);
                if (action == QuitData.Action.LOAD_PREV_MESSAGES) {
                    showLoadErrorOnUi();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reset first on any response, before the status or body is checked.
                onRequestStateChanged(action, false);
                if (response.isSuccessful()) {
                    // Reading the body as a string consumes it and closes the response.
                    String responseBody = response.body().string();
                    try {
                        JSONObject json = new JSONObject(responseBody);
                        // Codes 1, 2 and 3 count as success, and only 2 carries messages. The
                        // count is the raw results length, including entries that were ignored or
                        // merged.
                        int success = json.getInt("success");
                        ArrayList messages = new ArrayList<>();
                        ArrayList lastVisits = new ArrayList<>();
                        int count = 0;
                        if (success == 2) {
                            JSONArray results = json.getJSONArray("results");
                            messages = parseMessages(results);
                            count = results.length();
                        }
                        if (success == 1 || success == 2 || success == 3) {
                            if (action != QuitData.Action.SEND_COMPLAIN_POST) {
                                // Last-visit data is read only when its own flag is 1, and never
                                // for complaints.
                                if (json.getInt("success_lastvisit") == 1) {
                                    JSONArray lastVisitResults = json.getJSONArray("results_lastvisit");
                                    lastVisits = parseOnlineUsers(lastVisitResults);
                                }
                            }
                            switch (action) {
                                case LOAD_MESSAGES -> showMessagesOnUi(messages, count, false, true);
                                case LOAD_PREV_MESSAGES -> addPrevMessagesOnUi(messages, count);
                                // Polling plays the sound but keeps the scroll position, while
                                // pulling for newer messages also scrolls.
                                case UPDATE_MESSAGES -> showMessagesOnUi(messages, count, true, false);
                                case LOAD_NEXT_MESSAGES -> showMessagesOnUi(messages, count, true, true);
                                case SEND_MESSAGE -> {
                                    clearInputOnUi();
                                    showMessagesOnUi(messages, count, false, true);
                                }
                                case EDIT_MESSAGE -> {
                                    // The edit position comes from replyState, read before
                                    // clearInput resets it. -1 means none, which shows error 25.
                                    int position = replyState != null ? Integer.parseInt(replyState.position) : -1;
                                    clearInputOnUi();
                                    showMessagesOnUi(messages, count, false, false);
                                    if (position != -1) {
                                        updateMessageOnUi(position, value);
                                    } else activity.showError(25);
                                }
                                case REMOVE_MESSAGE -> {
                                    showMessagesOnUi(messages, count, false, false);
                                    // An empty extra gives -1 and shows error 26 instead of
                                    // removing a row.
                                    int position = !extra.isEmpty() ? Integer.parseInt(extra) : -1;
                                    if (position != -1) {
                                        removeMessageOnUi(position);
                                    } else {
                                        activity.showError(26);
                                    }
                                }
                                // Returns before the online-user update, since complaints carry no
                                // last-visit data.
                                case SEND_COMPLAIN_POST -> {
                                    activity.showMessage(getString(R.string.complain_sended));
                                    return;
                                }
                                // Other actions end here without updating online users.
                                default -> {
                                    return;
                                }
                            }
                            // An empty list is passed when last-visit data was absent, and that
                            // still reaches the adapter.
                            updateOnlineUsersOnUi(lastVisits);
                            return;
                        }
                        if (success == 13) { // нет доступа потому что заблокирован и т.д
                            // The lock time from the reply is shown in the adapter's blocked
                            // message.
                            lockWithTimeout(json.getString("timeunlock"));
                            return;
                        }
                        // Any other code is passed to showError unchanged. For older-messages
                        // loads, codes 5, 6, 11 and 12 skip the list's load-error state.
                        activity.showError(success);
                        if (action == QuitData.Action.LOAD_PREV_MESSAGES) {
                            switch (success) {
                                case 5:
                                case 6:
                                case 11:
                                case 12:
                                    return;
                            }
                            showLoadErrorOnUi();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON, or lacks an expected key, shows error
                        // 21.
                        activity.showError(21);
                        if (action == QuitData.Action.LOAD_PREV_MESSAGES) {
                            showLoadErrorOnUi();
                        }
                    }
                    return;
                }
                // A non-2xx status closes the response without reading it and shows error 20.
                response.close();
                activity.showError(20);
                if (action == QuitData.Action.LOAD_PREV_MESSAGES) {
                    showLoadErrorOnUi();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The timer is stopped, the store closed, calls cancelled and pending posts dropped before
        // saving items, so no callback reaches the destroyed views.
        super.onDestroyView();
        cancelRefreshTimer();
        closeIgnoreStore();
        cancelAllRequests();
        handler.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);
        // The fragment instance outlives its view, so these items fill the adapter when the next
        // view is created.
        savedMessages = messagesAdapter.getItems();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the subclass refreshes each time the screen comes back.
        super.onResume();
        activity.refreshTabBadges();
        refreshContent();
    }

    @Override
    public void updateViews() {
        // The size is applied in raw pixels as returned by AppUtils.
        messageInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getTextSize(activity));
    }

    @Override
    public void applyTheme(boolean changed) {
        super.applyTheme(changed);
        // Requires initViews to have run; the toolbar may be absent when setupToolbar was skipped.
        progressBar.setColors(averageColor, Color.WHITE, titleColor, Color.WHITE);
        if (toolbar != null) {
            toolbar.setBackgroundColor(backgroundColor);
        }
        // Adapters redraw only on a real theme change, not on the initial call from onViewCreated.
        if (changed) {
            messagesAdapter.refreshTextSizes();
            onlineAdapter.refresh();
        }
    }

    /**
     * Called after each request to server has started/stopped
     *
     * @param action  The request type
     * @param started request has started or stopped
     */
    protected void onRequestStateChanged(QuitData.Action action, boolean started) {
        // Only sends and edits lock the input, only the initial load shows the pull spinner, and
        // only remove and complaint show the modal dialog. Older-page, newer-page and polling
        // requests show nothing when they start.
        if (started) {
            if (action == QuitData.Action.SEND_MESSAGE || action == QuitData.Action.EDIT_MESSAGE) {
                setSendingState(true);
            } else {
                if (action == QuitData.Action.LOAD_MESSAGES) {
                    startRefreshingOnUi();
                } else if (action == QuitData.Action.REMOVE_MESSAGE || action == QuitData.Action.SEND_COMPLAIN_POST) {
                    showProgressDialog(action);
                }
            }
        } else {
            if (action == QuitData.Action.SEND_MESSAGE || action == QuitData.Action.EDIT_MESSAGE) {
                resetSendingOnUi();
            } else {
                // Both resets run for every non-send action, so they must be harmless when nothing
                // was showing.
                stopRefreshingOnUi();
                dismissProgressOnUi();
            }
        }
    }

    /**
     * Does nothing while a timer already exists, so repeated calls never stack polls.
     */
    void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer("TIMER");
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, and requestUpdate must start on
                    // the main thread.
                    activity.runOnUiThread(BaseChatFragment.this::requestUpdate);
                }
            };
            // The first poll comes 30 000 ms after start, then every 30 000 ms at a fixed rate.
            refreshTimer.scheduleAtFixedRate(task, 30000, 30000);
        }
    }

    /**
     * Must run before applyTheme and before any request, since both use the views and adapters
     * created here.
     */
    protected void initViews(View view) {
        slideMenu = (SlideMenuLayout) view.findViewById(R.id.slide_menu_layout);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        RecyclerView messagesList = (RecyclerView) view.findViewById(R.id.rcv);
        RecyclerView onlineList = (RecyclerView) view.findViewById(R.id.rcv_online);
        inputFrame = (FrameLayout) view.findViewById(R.id.frame_input);
        emojiButton = (ImageView) view.findViewById(R.id.btn_emoji);
        sendButton = (ImageView) view.findViewById(R.id.btn_send);
        messageInput = (EmojiconEditText) view.findViewById(R.id.et_message);
        progressBar = (MyProgressBar) view.findViewById(R.id.progress_bar);
        // The activity's scroll button is hidden while this screen is shown.
        activity.scrollFab.setVisibility(View.GONE);
        slideMenu.addOnSlideChangedListener(this::hideRightSlideIfClosed);
        // The message adapter routes taps back through dispatchAction and gets the username and
        // role read in onCreate.
        messagesAdapter = new ChatAdapter(activity, avatarLoader, this::dispatchAction, username, role);
        messagesList.setLayoutManager(new LinearLayoutManager(activity));
        messagesList.setAdapter(messagesAdapter);
        // The online list reports taps to onAction through this fragment.
        onlineAdapter = new UserOnlineAdapter(activity, avatarLoader, this);
        onlineList.setLayoutManager(new LinearLayoutManager(activity));
        onlineList.setAdapter(onlineAdapter);
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageInput.setEmojiconSize(AppUtils.getEmojiSize(activity));
        // The emoji popup toggles between keyboard and emoji icons on the emoji button; closing
        // the keyboard hides the tab bar.
        emojiPopup = new EmojIconActions(activity, activity.drawerLayout, messageInput, emojiButton);
        emojiPopup.setIconsIds(R.drawable.ic_keyboard, R.drawable.ic_smile);
        emojiPopup.ShowEmojIcon();
        emojiPopup.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {

            }

            @Override
            public void onKeyboardClose() {
                activity.hideTabBar();
            }
        });
        // Re-enabled on every new view, since a lock disables it.
        refreshLayout.setEnabled(true);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        refreshLayout.setOnRefreshListener(this::onPullRefresh);
        // Restores the saved draft for this chat before the text watcher is added, so restoring
        // does not write the draft back.
        messageInput.setText(App.preferences.getString(getDraftKey(), ""));
        messageInput.requestFocus();
        messageInput.setOnFocusChangeListener(this::onInputFocusChanged);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send icon turns to the active color as soon as the input holds any text.
                int colorRes = editable.toString().isEmpty() ? R.color.text_primary : R.color.send_active;
                sendButton.setColorFilter(ContextCompat.getColor(activity, colorRes));
                // The draft is not saved while editing, so editing an old message does not replace
                // the unsent draft.
                if (replyState == null || replyState.action != QuitData.Action.EDIT_MESSAGE) {
                    App.prefsEditor.putString(getDraftKey(), editable.toString()).commit();
                }
            }
        });
        messageInput.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onAction(QuitData.Action action, Object item) {
        // Only ignored-user items are handled; any other item or action does nothing.
        if (item instanceof IgnoredUserItem) {
            IgnoredUserItem user = (IgnoredUserItem) item;
            switch (action) {
                case REPLY_ON_MESSAGE -> {
                    slideMenu.toggleRightSlide();
                    // Closes the right panel and starts a reply with pid "0" to that user.
                    startReply(action, "0", user.userId, user.nickname);
                }
                case OPEN_PROFILE -> openProfile(user.userId);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send -> submitMessage();
            case R.id.btn_ignor_list ->
                    activity.openFragment(QuitData.Screen.FRAGMENT_IGNOR_LIST, true, new Item("", false));
            case R.id.et_message -> {
                if (view.hasFocus()) {
                    activity.hideTabBar();
                }
            }
            case R.id.btn_online -> {
                AppUtils.hideKeyboard(activity);
                // The keyboard is hidden and the right panel made visible before toggling, since
                // hideRightSlideIfClosed hides it whenever both slides close.
                slideMenu.getSlideRightView().setVisibility(View.VISIBLE);
                slideMenu.toggleRightSlide();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Credentials, role and the ignore list are read here so they exist before initViews
        // builds the adapter with them.
        super.onCreate(savedInstanceState);
        username = App.preferences.getString("username", "");
        role = App.preferences.getInt("role", 0);
        loadIgnoreList();
        // Picasso loads avatars for both adapters through this loader.
        avatarLoader = (view, url, gender) -> {
            loadAvatar(view, url, gender);
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every view ID that initViews looks up.
        return inflater.inflate(R.layout.fragment_list_messages, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropped here so the popup does not call back into a paused screen; initViews sets it
        // again when a view is created.
        if (emojiPopup != null) {
            emojiPopup.setKeyboardListener(null);
        }
    }
}
