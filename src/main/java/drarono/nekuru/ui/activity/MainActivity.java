/*
 * MainActivity is the app's single host screen. It holds the side drawer, the bottom tab bar, the
 * fragment container, a bottom-sheet editor for posts, status and avatar, the dialogs for goals
 * ("targets"), the skin background and the start-up splash. onCreate wires billing, the databases,
 * ads and views, then posts skin loading and opens the main fragment. Tab, drawer and FAB actions
 * go through openFragmentDelayed, which may show an interstitial ad before openFragment swaps the
 * content. OkHttp callbacks run off the UI thread and return to it through runOnUiThread and small
 * static forwarders. State shared across these paths includes cached preference values, the open
 * target dialog's targetModel and the open editor's editorData.
 */
package drarono.nekuru.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.app.App;
import drarono.nekuru.ui.view.MyProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.billingclient.api.Purchase;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import devlight.io.library.ntb.NavigationTabBar;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.ixverio.bottomsheet.BottomSheetLayout;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter2.CategoryAdapter;

import billing.BillingManager;
import billing.SkuList;

import common.AdManager;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.QuitData;
import app.util.QuitData.Action;
import app.util.QuitData.Screen;

import app.chat.BaseChatFragment;
import app.chat.BlackListFragment;
import app.chat.ChatFragment;
import app.chat.CommentsFragment;
import app.chat.CommunityStatsFragment;
import app.chat.ComplainsFragment;
import app.chat.IgnoreListFragment;
import app.chat.LikesFragment;
import app.chat.NewsFragment;
import app.chat.NotificationsFragment;
import app.chat.ProfileFragment;
import app.chat.ProfileFragment2;
import app.chat.ProfileListFragment;
import app.chat.RatingFragment;
import app.chat.SubscribersFragment;
import app.chat.SubscribersFragment2;
import app.chat.UsersLoaderFragment;

import database.AchievementDb;
import database.ContentStore;
import database.ResetStore;

import filter.MinMaxFilter;

import app.ui.AssistanceFragment;
import app.ui.CalcHarmFragment;
import fragment.CalcListFragment;
import app.ui.GalleryFragment;
import app.ui.GalleryFragment2;
import app.ui.HealthFragment;
import app.ui.ImageViewerFragment;
import app.ui.IndexOfSmokerFragment;
import app.ui.ItemListFragment;
import app.ui.MainCountersFragment;
import app.ui.MotivationFragment;
import app.ui.MotivationFragment2;
import app.ui.ProfitNotSmokingFragment;
import app.ui.ResetCalendarFragment;
import app.ui.ResultFragment;
import app.ui.SickFragment;
import app.ui.TargetListFragment;
import app.ui.TestFragment;
import app.ui.TestsFragment;
import app.ui.VideoListFragment;

import gesture.SwipeListener;

import listener.TranslateListener;

import app.loader.AccountSyncLoader;

import app.model.Achievement;
import app.model.Comment;
import app.model.Consumption;
import app.model.DrawerItem;
import model.EditorData;
import app.model.Item;
import model.SimpleTargetModel;
import model.TargetModel;
import model.TimeTargetModel;
import app.model.UsageEntry;

import notification.NotificationScheduler;

import app.text.TextStyler;

import sync.SyncManager;

/**
 * The ApplySharedPref suppression covers the synchronous commit() calls on App.prefsEditor used
 * throughout. StaticFieldLeak covers the static view field and the inner AsyncTask that reaches
 * back into the activity.
 */
@SuppressLint("ApplySharedPref,StaticFieldLeak")

public class MainActivity extends ImageShareActivity implements
        View.OnClickListener,
        TranslateListener {

    /**
     * Reassigned in bindViews on every onCreate, so it always points at the newest activity's
     * empty-state layout, which fragments can reach without an activity reference.
     */
    public static LinearLayout emptyLayout;

    public DrawerLayout drawerLayout;
    private NavigationView navigationView;
    public AppBarLayout appBar;
    public FloatingActionButton scrollFab;
    private FloatingActionMenu targetMenu;
    /**
     * bottomContainer's visibility doubles as the "editor is open" flag read by onBackPressed.
     * splashFrame is faded out and set GONE once the skin has been applied.
     */
    private FrameLayout bottomContainer, splashFrame, adBannerFrame;
    private ImageView splashImage, headerImage;
    public NavigationTabBar tabBar;
    private LinearLayout animDarkLayout;
    /**
     * A new receiver is created and registered in every onResume and unregistered in onPause, so
     * the two calls must stay paired or unregisterReceiver throws.
     */
    private BroadcastReceiver actionReceiver;
    /**
     * Time of the last Back press on the root screen; a second press within 2000 ms of it counts
     * as a confirmed exit.
     */
    private long lastBackPressTime;

    /**
     * Shared instance from AdManager.getInstance; its listener is replaced on every gated
     * navigation in openFragmentDelayed.
     */
    private AdManager adManager;

    /**
     * Every request built here is tagged with an Action, so AppUtils.cancelCallsByTag can drop an
     * earlier call of the same kind before a new one is queued. All three timeouts are 10 seconds.
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(AppUtils.BACKEND)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Both stores are opened in onCreate and closed in onDestroy; fragments reach them through
     * these public fields.
     */
    public ContentStore dbHelper;
    public AchievementDb targetStore;

    private Vibrator vibrator;
    /**
     * Cached list of stored targets; null until refreshTargetsAll first runs, which
     * getTargetsByCategory does on demand.
     */
    private ArrayList<UsageEntry> items;
    /**
     * Only assigned for the SET_AVATAR upload, where a modal progress dialog replaces the inline
     * progress bar.
     */
    private MaterialDialog progressDialog;
    private PopupWindow statusPopup;

    /**
     * All handlers are created on the thread that constructs the activity, the main thread, so
     * posted work runs on the UI thread. onDestroy clears every one of them so no delayed step
     * touches a destroyed activity.
     */
    private Handler measureHandler = new Handler(),
            menuHandler = new Handler(),
            fragmentHandler = new Handler(),
            backgroundHandler = new Handler(),
            splashHandler = new Handler(),
            adHandler = new Handler(),
            tabHandler = new Handler(),
            pendingHandler = new Handler();

    public Map pendingParams = new HashMap<>();

    //помощники
    private NotificationScheduler notificationHelper;

    /**
     * Cached copies of user settings. The value -1 (or null for the date) means "not loaded yet",
     * and each getter loads from preferences when it sees that value.
     */
    private Date lastSmokeDate;
    private String achievAction;
    private int achievId;
    private int cigarettesPerDay = -1, currencyIndex = -1,
            tarAmount = -1;
    private float packPrice = -1f,
            nicotineAmount = -1f;
    /**
     * Set true by SkinLoadTask once the theme is applied; the splash loop keeps cycling until this
     * flag is set.
     */
    private boolean splashFinished = false;

    /**
     * Exists only while a target dialog is open: created in openTargetDialog and released and set
     * to null when that dialog is dismissed.
     */
    private TargetModel targetModel;

    /**
     * Views of the most recently opened target dialog; rebound each time openTargetDialog runs, so
     * they refer to the current dialog only.
     */
    private TextInputLayout inputLayout1, inputLayout2, inputLayout3;

    private EditText valueEdit1, valueEdit2, valueEdit3;
    private TextView notifText;
    private Switch notifSwitch;
    private EditText descriptionEdit;
    private LinearLayout headerLayout;

    /**
     * Registered as a field initializer, so the registration happens during construction, before
     * the activity is started, as the Activity Result API requires. The result goes to
     * onNotifPermission.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> onNotifPermission(isGranted));

    /**
     * Asks for notification permission only on API 33 and later, only while it is not granted, and
     * only when the system does not advise showing a rationale. Because it runs on every onResume,
     * the prompt comes back on each return to the screen until one of those conditions stops it.
     */
    private void requestNotifPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                && !shouldShowRequestPermissionRationale(
                Manifest.permission.POST_NOTIFICATIONS)) {
            permissionLauncher.launch(
                    Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /*
    Блок редактора
     */
    private ImageView sendButton,
            emojiButton,
            addImageView, removeButton,
            rotateLeftButton, rotateRightButton,
            cropButton, addImageInputButton, addImagePanelButton;
    /**
     * Editor views are bound in showMessageEditor and keep pointing at the last inflated editor;
     * they are null until an editor has been shown once.
     */
    private MyProgressBar progressBar;
    private TextView openImageText, doneText;
    private RatingBar ratingBar;
    private EmojiconEditText messageEdit;
    private LinearLayout imageLayout;
    /**
     * Non-null only while the bottom editor is open; showMessageEditor sets it and
     * hideMessageEditorNow clears it. Its action drives both submitEditor and confirmCancelEditor.
     */
    private EditorData editorData;

    /**
     * The order matters: bindViews must run before initViews and the skin load, because later
     * steps read tabBar, drawerLayout and headerImage. Billing is set up first so that purchase
     * updates are observed against this activity's lifecycle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(drarono.nekuru.R.layout.activity_main);
        setupBilling();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        dbHelper = new ContentStore(getApplicationContext());
        targetStore = new AchievementDb(getApplicationContext());
        adManager = AdManager.getInstance(getApplicationContext());
        bindViews(savedInstanceState);
        initViews();
        // Posts the skin load instead of running it directly, because the drawer has no measured
        // size until the first layout pass.
        loadSkinDelayed();
        // Only on a fresh start: play the splash, open the main counters screen and initialise
        // ads. After recreation the FragmentManager restores the content on its own.
        if (savedInstanceState == null) {
            animateSplash(0);
            openFragmentDelayed(Screen.FRAGMENT_MAIN, false, new Item());
            adManager.init();
        }
        // An ad load is requested on every creation, including recreation, so that the next gated
        // navigation can show one.
        adManager.load(getApplicationContext());
        startDelayedAdLoad();
    }

    /**
     * Finds the drawer and navigation view and fills the drawer header. The header image and
     * layout found here are later restyled by SkinLoadTask.
     */
    private void initViews() {
        drawerLayout = findViewById(drarono.nekuru.R.id.drawer_layout);
        navigationView = findViewById(drarono.nekuru.R.id.nav_view);

        // The community group entry is hidden when the language resource is "en", so only other
        // locales show it.
        if (getString(drarono.nekuru.R.string.lang).equals("en"))
            navigationView.getMenu().findItem(drarono.nekuru.R.id.drawer_menu_item_group_vk).setVisible(false);

        navigationView.setNavigationItemSelectedListener(item -> onNavigationItemSelected(item));

        View headerView = navigationView.getHeaderView(0);
        TextView versionTextView = (TextView) headerView.findViewById(drarono.nekuru.R.id.tv_app_version);

        headerImage = (ImageView) headerView.findViewById(drarono.nekuru.R.id.iv_header);
        headerLayout = (LinearLayout) headerView.findViewById(drarono.nekuru.R.id.ll_header);
        // If the package info cannot be read, the version label is hidden instead of showing an
        // empty string.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionTextView.setText(getString(drarono.nekuru.R.string.version) + " " + pInfo.versionName);
        } catch (Exception ex) {
            versionTextView.setVisibility(View.GONE);
        }
        headerView.findViewById(drarono.nekuru.R.id.iv_market).setOnClickListener(this);
        headerView.findViewById(drarono.nekuru.R.id.iv_share).setOnClickListener(this);
    }

    /**
     * Binds the main views, builds one tab model per drawer item, restores the selected tab and
     * attaches the listeners for tab selection and back stack changes. It runs before initViews.
     */
    private void bindViews(Bundle savedInstanceState) {
        bottomSheetLayout = (BottomSheetLayout) findViewById(drarono.nekuru.R.id.bottomsheet);
        appBar = findViewById(drarono.nekuru.R.id.app_bar);
        emptyLayout = findViewById(drarono.nekuru.R.id.ll_empty);
        scrollFab = findViewById(drarono.nekuru.R.id.fab_scroll);
        targetMenu = findViewById(drarono.nekuru.R.id.fab_target_menu);
        bottomContainer = findViewById(drarono.nekuru.R.id.frame_bottom_container);
        splashFrame = findViewById(drarono.nekuru.R.id.frame_splash);
        splashImage = findViewById(drarono.nekuru.R.id.iv_splash);
        adBannerFrame = findViewById(drarono.nekuru.R.id.frame_ad_banner);

        findViewById(drarono.nekuru.R.id.tv_ad_remove).setOnClickListener(this);
        findViewById(drarono.nekuru.R.id.fab_target_new).setOnClickListener(this);
        findViewById(drarono.nekuru.R.id.fab_target_list).setOnClickListener(this);
        // The scroll FAB starts hidden; fragments call showFab when they need it.
        hideFab();

        targetMenu.setClosedOnTouchOutside(true);

        // Tab icons use the stored average background color. The literal int is only the fallback
        // when that preference is missing, and the same fallback is repeated wherever the color is
        // read.
        int avegrageBackground = App.preferences.getInt("color_averrage_bg", -16445406);
        tabBar = findViewById(drarono.nekuru.R.id.ntb);
        // The order of QuitData.getDrawerItems defines the mapping from tab index to screen, for
        // building the models here and for resolving a selected index later.
        final List<DrawerItem> drawerItems = QuitData.getDrawerItems();

        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();

        for (DrawerItem item : drawerItems) {
            models.add(
                    new NavigationTabBar.Model.Builder(
                            ContextCompat.getDrawable(getApplicationContext(), item.iconRes),
                            avegrageBackground)
                            .build());
        }

        tabBar.setTranslateYListener(this);
        tabBar.setModels(models);
        // The tab index is restored from "ntb_page", written in onSaveInstanceState, with 3 as the
        // default. The view tag also stores it, as the "currently shown" marker that
        // onStartTabSelected compares against.
        int currentTab;
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("ntb_page", 3);
        } else {
            currentTab = 3;
        }

        tabBar.setModelIndex(currentTab);
        tabBar.setTag(currentTab);

        tabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {

            @Override
            public void onEndTabSelected(NavigationTabBar.Model model, int index) {
                model.hideBadge();
            }

            @Override
            public void onStartTabSelected(NavigationTabBar.Model model, int index) {
                // Reads the last opened index from the view tag and falls back to 3 when the tag
                // is missing. For example, tag 3 and a tap on tab 5 opens
                // drawerItems.get(5).screen and sets the tag to 5; a second tap on tab 5 is then
                // ignored.
                int currentSelectedPosition = 3;
                if (tabBar.getTag() != null) {
                    currentSelectedPosition = Integer.parseInt(tabBar.getTag().toString());
                }

                if (currentSelectedPosition != index) {
                    Screen nameFragment = drawerItems.get(index).screen;
                    // Opened with needRefresh false, so tab switches replace the content without
                    // adding back stack entries.
                    openFragmentDelayed(nameFragment, false, new Item("", false));

                    tabBar.setTag(index);
                }
            }

        });

        // Draws badges from the counters already stored in preferences, before any network
        // refresh.
        refreshTabBadges();

        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);
    }

    /**
     * When the last back stack entry is popped, the container is cleared and the main counters
     * screen is opened again without a back stack entry. This way the root screen is always the
     * main fragment.
     */
    private void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            ((FrameLayout) findViewById(drarono.nekuru.R.id.frame_content)).removeAllViews();
            openFragmentDelayed(Screen.FRAGMENT_MAIN, false, new Item());
        }
    }

    /**
     * Opens the screen of the current tab as a back stack entry, then refreshes server counters
     * and syncs local data. Without stored credentials it starts the login screen instead.
     */
    public void openCurrentTab() {
        if (AppUtils.hasCredentials()) {
            int currentTab = tabBar.getModelIndex();
            List<DrawerItem> drawerItems = QuitData.getDrawerItems();
            // Guards against an index outside the drawer list by falling back to tab 3. For
            // example, an index of 9 with 8 items opens item 3.
            if (currentTab < 0 || currentTab > drawerItems.size() - 1) {
                currentTab = 3;
            }
            openFragmentDelayed(
                    drawerItems.get(currentTab).screen, true, new Item("", true));

            checkNotifications();
            syncDataIfNeeded();
        } else {
            startLoginActivity();
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // Uses request code 8; onActivityResult has no branch for that code, so the login result
        // is not handled here.
        startActivityForResult(intent, 8);
    }

    /**
     * Passes the product id in the "purchase" extra. The drawer passes an empty string and the
     * ad-remove link passes the ad-removal SKU.
     */
    public void openPurchase(String name) {
        startActivity(new Intent(getApplicationContext(), PurchaseActivity.class)
                .putExtra("purchase", name));
    }

    /**
     * Request code 7 makes onActivityResult reload the visible profile fragment whatever the
     * result code.
     */
    public void openProfileSettings(String profile) {
        Intent intent = new Intent(getApplicationContext(), ProfileSettingsActivity.class);
        intent.putExtra("profile", profile);
        startActivityForResult(intent, 7);
    }

    /**
     * Does nothing when no username is stored, so the email-confirm snackbar action is a no-op for
     * signed-out users.
     */
    private void openOwnProfileSettings() {
        String userName = App.preferences.getString("username", "");
        if (!userName.isEmpty()) {
            openProfileSettings(userName);
        }
    }

    /**
     * The "sinchronize" flag is false until a sync has completed. onResetConfirm sets it back to
     * false to force a new upload. The loader's loadInBackground is called directly here, not
     * through a LoaderManager.
     */
    private void syncDataIfNeeded() {
        if (!App.preferences.getBoolean("sinchronize", false)) {
            new AccountSyncLoader(getApplicationContext(), Action.SET_DATAS).loadInBackground();
        }
    }

    /**
     * Runs only with stored credentials and a network connection. Any pending CHECK_ALL_NOTIF call
     * is cancelled first, so at most one is in flight. The callbacks run on an OkHttp worker
     * thread: on success 1 the exchange rates and the four counters are stored, and refreshBadges
     * moves back to the UI thread to redraw the tab badges.
     */
    private void checkNotifications() {
        String userName = App.preferences.getString("username", "");
        String password = App.preferences.getString("password", "");
        if (!userName.isEmpty() && !password.isEmpty()
                && AppUtils.isNetworkAvailable(getApplicationContext())) {
            RequestBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("username", userName)
                    .addFormDataPart("password", password)
                    .addFormDataPart("diff_time", String.valueOf(AppUtils.getTimeZoneOffsetHours()))
                    .build();
            Request request = new Request.Builder()
                    .url(AppUtils.getCheckNotifUrl())
                    .tag(Action.CHECK_ALL_NOTIF)
                    .post(formBody)
                    .build();

            AppUtils.cancelCallsByTag(httpClient, Action.CHECK_ALL_NOTIF);
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        final String responseData = response.body().string();
                        try {
                            final JSONObject json = new JSONObject(responseData);

                            // A missing key or a non-numeric value throws JSONException, which is
                            // swallowed, so nothing is stored and the badges keep their old
                            // counts.
                            if (json.getInt("success") == 1) {
                                AppUtils.saveServerState(
                                        (float) json.getDouble("rate_grn"),
                                        (float) json.getDouble("rate_bel_rub"),
                                        (float) json.getDouble("rate_tng"),
                                        (float) json.getDouble("rate_euro"),
                                        (float) json.getDouble("rate_dollar"),
                                        json.getInt("subscribers_count"),
                                        json.getInt("new_post_count"),
                                        json.getInt("new_notif_count"),
                                        json.getInt("new_complain_count"));

                                refreshBadges(MainActivity.this);
                            }
                        } catch (JSONException ignored) {
                        }
                    } else {
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * Performs the drawer action after the drawer has closed. Settings uses request code 2, so
     * returning from it with RESULT_OK reloads the skin.
     */
    private void onNavItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case drarono.nekuru.R.id.drawer_menu_item_help:
                intent = new Intent(getApplicationContext(), HelpActivity.class);
                startActivity(intent);
                break;
            case drarono.nekuru.R.id.drawer_menu_item_setting:
                intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivityForResult(intent, 2);
                break;
            case drarono.nekuru.R.id.drawer_menu_item_about:
                intent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent);
                break;
            case drarono.nekuru.R.id.drawer_menu_item_purchases:
                openPurchase("");
                break;
            case drarono.nekuru.R.id.drawer_menu_item_group_vk:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/group"));
                startActivity(intent);
                break;
        }
    }

    /**
     * Closes the drawer first and delays the action by 300 ms so the close animation can play
     * before another activity takes over. Returning true marks the item as handled.
     */
    private boolean onNavigationItemSelected(final MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        menuHandler.postDelayed(() -> {
            onNavItemSelected(item);
        }, 300);
        return true;
    }

    /**
     * Receives the tab bar's vertical translation while it hides or shows and passes it as a
     * bottom margin to the chat and profile-list fragments, so their lists are not covered. Other
     * fragments ignore it.
     */
    @Override
    public void onTranslateY(float translationY) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(drarono.nekuru.R.id.frame_content);
        if (fragment instanceof ChatFragment) {
            ((ChatFragment) fragment).setBottomMargin((int) translationY);
        } else if (fragment instanceof ProfileListFragment) {
            ((ProfileListFragment) fragment).setBottomMargin((int) translationY);
        }
    }

    /**
     * Only removes the banner frame when the user is ad-free; otherwise the frame is left
     * untouched.
     */
    void showAdBannerIfNeeded() {
        if (AppUtils.isAdFree()) {
            adBannerFrame.removeAllViews();
            adBannerFrame.setVisibility(View.GONE);
        }
    }

    @Override
    void onFileSaved(String fileName) {
    }

    /**
     * Called by ImageShareActivity after pickEditorImage delivers an image. It only acts when an
     * editor has been inflated. In avatar mode it also shows the Done action, because avatars are
     * uploaded from Done rather than from the send button.
     */
    @Override
    void onBitmapPicked(Bitmap bitmap) {
        if (bitmap != null) {
            if (imageLayout != null && addImageView != null) {
                imageLayout.setVisibility(View.VISIBLE);
                addImageView.setImageBitmap(bitmap);
                openImageText.setVisibility(View.GONE);
                if (editorData.action == Action.SET_AVATAR) {
                    doneText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Обработчик результатов от avtivity. Попадают сюда результаты, если на запускающем activity вызываем метод startActivityForResult,
     * и переопределили onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is returning from settings, 6 is returning from cropping, and 7 is
        // returning from profile settings. Each branch swallows any exception, so a failed refresh
        // leaves the screen as it was.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                try {
                    if (resultCode == RESULT_OK) {
                        loadSkinDelayed();

                        Fragment fragment = getSupportFragmentManager().findFragmentById(drarono.nekuru.R.id.frame_content);
                        if (fragment instanceof MainCountersFragment) {
                            MainCountersFragment homeFragment = (MainCountersFragment) fragment;
                            homeFragment.resetAchievTag();
                        }
                    }
                } catch (Exception e) {
                }
                break;
            // cropImage stored the bitmap under "bitmap_cache" before starting CropActivity. On
            // RESULT_OK the same key is read back, so the cropped image replaces the preview.
            case 6:
                try {
                    if (resultCode == RESULT_OK) {
                        Bitmap bp = App.getBitmap("bitmap_cache");
                        if (bp != null) {
                            if (addImageView != null) {
                                addImageView.setImageBitmap(bp);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 7:
                try {
                    refreshProfileFragment();
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Back is handled in a fixed priority order: close the drawer, then close or confirm the open
     * editor, then close the FAB menu, then fragment handling. On the root screen a second press
     * within 2000 ms counts as the exit gesture.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (bottomContainer.getVisibility() == View.VISIBLE) {
            if (hasUnsavedContent()) {
                confirmCancelEditor();
            } else {
                hideEditorAnimated();
            }
        } else if (targetMenu.isOpened()) {
            targetMenu.close(true);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
                // For example, a press at t=0 ms shows the "press again" message, and a press at
                // t=1500 ms meets 0 + 2000 > 1500 and goes down the exit path. The time is
                // refreshed after every root press at the end of this branch.
                if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                    // entry_count counts confirmed exits. The second and third exits are routed to
                    // the feedback and rate dialogs, the third only for the "ru" language. A
                    // negative stored count skips counting entirely.
                    int countEntry = App.preferences.getInt("entry_count", 0);
                    if (countEntry >= 0) {
                        countEntry++;
                        App.prefsEditor.putInt("entry_count", countEntry).commit();
                        if (countEntry == 2) {
                            showFeedbackDialog();
                        } else if (countEntry == 3 && getString(drarono.nekuru.R.string.lang).equals("ru")) {
                            showRateDialog();
                        } else {
                            closeActivity();
                        }
                    } else {
                        closeActivity();
                    }
                } else {
                    showMessage(getString(drarono.nekuru.R.string.exit_app));
                }
                lastBackPressTime = System.currentTimeMillis();
            } else {
                Fragment fragment = fm.findFragmentById(drarono.nekuru.R.id.frame_content);
                // Some fragments run their own exit animation first. The back stack is still
                // popped afterwards by super.onBackPressed.
                if (fragment instanceof SickFragment) {
                    SickFragment sickFragment = (SickFragment) fragment;
                    sickFragment.collapseAndExit(false);
                } else if (fragment instanceof MotivationFragment) {
                    MotivationFragment motivationFragment = (MotivationFragment) fragment;
                    motivationFragment.dismissWithBack(false);
                } else if (fragment instanceof IndexOfSmokerFragment) {
                    IndexOfSmokerFragment indexOfSmokerFragment = (IndexOfSmokerFragment) fragment;
                    // When the index fragment is showing its result view, Back flips to the input
                    // view and returns without popping the fragment.
                    if (indexOfSmokerFragment.resultViewShown) {
                        indexOfSmokerFragment.flipResultView();
                        return;
                    }
                }
                super.onBackPressed();
            }
        }
    }

    /**
     * Lets fragments and background callbacks trigger Back; it is posted to the UI thread because
     * onBackPressed touches views.
     */
    public void goBack() {
        runOnUiThread(this::onBackPressed);
    }

    /**
     * These static forwarders give dialog callbacks a single entry point that takes the activity
     * as an argument and hands off to the private handlers below.
     */
    public static void onOpenVkGroupStatic(final MainActivity mainActivity,
                                           final MaterialDialog dialog, final DialogAction which) {
        mainActivity.openVkGroup(dialog, which);
    }

    public static void onCloseAppStatic(final MainActivity mainActivity,
                                        final MaterialDialog dialog, final DialogAction which) {
        mainActivity.onCloseAppAction(dialog, which);
    }

    public static void onRateDialogConfirmStatic(final MainActivity mainActivity,
                                                 final MaterialDialog dialog, final DialogAction which) {
        mainActivity.onRateDialogAction(dialog, which);
    }

    public static void onCloseAppNegativeStatic(final MainActivity mainActivity,
                                                final MaterialDialog dialog, final DialogAction which) {
        mainActivity.onCloseAppNegative(dialog, which);
    }

    /**
     * Ratings above 4 open the store page and ratings above 0 get a thank-you toast; both then
     * finish the activity. A zero rating goes to showFeedbackDialog and returns, because that path
     * already finishes the activity.
     */
    private void onRateDialogAction(MaterialDialog dialog, DialogAction which) {
        if (ratingBar.getRating() > 4) {
            AppUtils.openMarketPage(this, "com.example.quitapp");
        } else if (ratingBar.getRating() > 0) {
            Toast.makeText(
                    getApplicationContext(), getString(drarono.nekuru.R.string.thanks), Toast.LENGTH_LONG).show();
        } else {
            showFeedbackDialog();
            return;
        }
        finishWithOk();
    }

    private void onCloseAppAction(MaterialDialog dialog, DialogAction which) {
        closeActivity();
    }

    private void onCloseAppNegative(MaterialDialog dialog, DialogAction which) {
        closeActivity();
    }

    private void openVkGroup(MaterialDialog dialog, DialogAction which) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/group")));
    }

    // The feedback and rate dialogs are not in the app; exit goes on as their buttons did.
    private void showFeedbackDialog() {
        closeActivity();
    }

    private void showRateDialog() {
        closeActivity();
    }

    /**
     * Every exit path ends here so the activity always finishes with RESULT_OK.
     */
    private void closeActivity() {
        finishWithOk();
    }

    /**
     * super.onDestroy runs first, then every handler is cleared so no posted splash, skin, ad or
     * tab step runs after destruction, and both database helpers are closed. System.gc is only a
     * request to the VM.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        menuHandler.removeCallbacksAndMessages(null);
        measureHandler.removeCallbacksAndMessages(null);
        fragmentHandler.removeCallbacksAndMessages(null);
        backgroundHandler.removeCallbacksAndMessages(null);
        splashHandler.removeCallbacksAndMessages(null);
        adHandler.removeCallbacksAndMessages(null);
        tabHandler.removeCallbacksAndMessages(null);
        pendingHandler.removeCallbacksAndMessages(null);
        dbHelper.close();
        targetStore.close();
        System.gc();
    }

    public static void onNotifPermission(Boolean isGranted) {
        onNotifPermissionStatic(isGranted);
    }

    private static void onNotifPermissionStatic(Boolean isGranted) {
        isGranted.booleanValue();
    }

    /**
     * Unregisters the receiver registered in the matching onResume and re-schedules reminders
     * while the user leaves the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(actionReceiver);
        startNotifier();
    }

    /**
     * The scheduler is created once per activity and lazily; schedule() itself runs on every
     * resume and every pause.
     */
    private void startNotifier() {
        if (notificationHelper == null) {
            notificationHelper = new NotificationScheduler(getApplicationContext());
        }
        notificationHelper.schedule();
    }

    /**
     * Reloads the cached settings on every return to the screen, so values changed elsewhere, for
     * example the pack price, are seen by the getters before fragments read them.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadAllPrefs();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_kill_app");
        intentFilter.addAction("action_update_notif");
        intentFilter.addAction("action_achiev_opened");

        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    switch (intent.getAction()) {
                        case "action_kill_app":
                            MainActivity.closeFromBroadcast(MainActivity.this);
                            break;
                        case "action_update_notif":
                            // The "action" extra defaults to -1, which onUpdateNotif treats as
                            // "badges only".
                            MainActivity.updateNotifEntry(MainActivity.this, intent.getIntExtra("action", -1));
                            break;
                        // Refreshes the visible fragment first, then shows the congratulation
                        // dialog for the Achievement or Consumption carried in "value", when one
                        // is present.
                        case "action_achiev_opened":
                            MainActivity.refreshFragment(MainActivity.this);
                            Parcelable value = intent.getParcelableExtra("value");
                            if (value != null) {
                                showAchievement(value);
                            }
                            break;
                    }
                }
            }
        };

        // On API 33 and later a context-registered receiver needs an explicit export flag;
        // NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, intentFilter);
        }

        showAdBannerIfNeeded();

        refreshTabBadges();

        startNotifier();

        // Runs after the receiver is registered, so an "action_update_notif" broadcast sent as a
        // result of this refresh is received.
        refreshNotifBadges();

        requestNotifPermission();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved before super so the tab index is in the bundle read back by bindViews on
        // recreation.
        outState.putInt("ntb_page", tabBar.getModelIndex());
        super.onSaveInstanceState(outState);
    }

    public void hideFab() {
        scrollFab.hide();
    }

    public void showFab() {
        scrollFab.show();
    }

    public void closeFabMenu() {
        targetMenu.hideMenuButton(false);
    }

    public void showAddFab() {
        targetMenu.setVisibility(View.VISIBLE);
        targetMenu.showMenuButton(false);
    }

    /**
     * Enabling also makes the bar visible. Disabling only turns off its hide-on-scroll behaviour
     * and leaves its current visibility as it is.
     */
    public void setTabBarEnabled(boolean enabled) {
        if (enabled) {
            tabBar.setVisibility(View.VISIBLE);
        }
        tabBar.setBehaviorEnabled(enabled);
    }

    public void showTabBar() {
        tabBar.show();
    }

    public void hideTabBar() {
        tabBar.hide();
    }

    public void selectChatTab() {
        tabBar.setModelIndex(4);
    }

    public void setNestedFlow(boolean nestedFlow) {
        tabBar.setWithNestedFlow(nestedFlow);
    }

    /**
     * The target FAB menu is shown only when the main counters fragment is scrolled to exactly
     * position 0; any other position or fragment hides it.
     */
    public void onScrollPosition(float position) {
        if (position == 0 && getSupportFragmentManager().findFragmentById(drarono.nekuru.R.id.frame_content)
                instanceof MainCountersFragment) {
            showAddFab();
        } else {
            closeFabMenu();
        }
    }

    /**
     * Registers the five in-app products and observes the purchase LiveData with this activity as
     * lifecycle owner, so updates stop once the activity is destroyed.
     */
    public void setupBilling() {
        SkuList skuList = new SkuList();
        List<String> skus = new ArrayList<>();
        skus.add("nekuru_key_premium");
        skus.add("nekuru_key_ad_remove");
        skus.add("nekuru_key_help_one");
        skus.add("nekuru_key_help_three");
        skus.add("nekuru_key_help_five");
        skuList.setSkus(skus);
        BillingManager.getInstance(this, skuList).getPurchases()
                .observe(this, purchases -> onPurchasesUpdated((List) purchases));
    }

    /**
     * Only the first product id of each purchase is checked. Only the ad-removal and premium
     * products set flags, and this code only ever sets them to true, never clears them.
     */
    public void onPurchasesUpdated(List purchases) {
        for (Object obj : purchases) {
            Purchase purchase = (Purchase) obj;
            List<String> skus = purchase.getProducts();
            String sku = skus.get(0);
            switch (sku) {
                case "nekuru_key_ad_remove":
                    App.prefsEditor.putBoolean("adremove", true).commit();
                    break;
                case "nekuru_key_premium":
                    App.prefsEditor.putBoolean("premium", true).commit();
                    break;
            }
        }
    }

    /**
     * The single click handler for every view that registers this activity, including the drawer
     * header, the FAB menu, the status popup, the target dialog label and all editor controls.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case drarono.nekuru.R.id.tv_ad_remove:
                openPurchase("nekuru_key_ad_remove");
                break;
            case drarono.nekuru.R.id.fab_target_new:
                targetMenu.close(true);
                showNewTargetDialog();
                break;
            case drarono.nekuru.R.id.fab_target_list:
                targetMenu.close(true);
                openFragmentDelayed(Screen.FRAGMENT_TARGET_LIST, true, new Item("", true));
                break;
            case drarono.nekuru.R.id.iv_market:
                String url;
                UiModeManager uiManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                // Picks one of two Base64-encoded addresses depending on whether the device is in
                // television UI mode. If no app can open the link, ActivityNotFoundException is
                // caught and the tap does nothing.
                if (Configuration.UI_MODE_TYPE_TELEVISION != uiManager.getCurrentModeType()) {
                    byte[] param = Base64.decode("aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=", Base64.DEFAULT);
                    url = new String(param);
                } else {
                    byte[] param = Base64.decode("aHR0cHM6Ly9zdHJhbm5pa21vZHoubWUv", Base64.DEFAULT);
                    url = new String(param);
                }
                Uri webpage = Uri.parse(url);
                Intent myIntent = new Intent(Intent.ACTION_VIEW).setData(webpage);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                }
                break;
            case drarono.nekuru.R.id.iv_share:
                shareText(getString(drarono.nekuru.R.string.like_app)
                        + " '" + getString(drarono.nekuru.R.string.app_name) + "'. "
                        + getString(drarono.nekuru.R.string.recommend_install)
                        + " https://play.google.com/store/apps/details?id=com.example.quitapp");
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case drarono.nekuru.R.id.popup_element:
                statusPopup.dismiss();
                break;
            case drarono.nekuru.R.id.tv_done_bottom_sheet:
                readImageBitmap();
                break;
            case drarono.nekuru.R.id.tv_close_bottom_sheet:
                if (hasUnsavedContent()) {
                    confirmCancelEditor();
                } else {
                    hideEditorAnimated();
                }
                break;
            case drarono.nekuru.R.id.btn_send:
                submitEditor();
                break;
            case drarono.nekuru.R.id.btn_add_image_input:
            case drarono.nekuru.R.id.btn_add_image_panel:
            case drarono.nekuru.R.id.tv_open_image:
                pickImage();
                break;
            case drarono.nekuru.R.id.btn_rotate_left:
                // A rotation of 270 degrees equals a quarter turn to the left; 90 is a quarter
                // turn to the right.
                rotateImage(270);
                break;
            case drarono.nekuru.R.id.btn_rotate_right:
                rotateImage(90);
                break;
            case drarono.nekuru.R.id.iv_add_image:
            case drarono.nekuru.R.id.btn_crop:
                cropImage();
                break;
            case drarono.nekuru.R.id.btn_remove:
                removeImage();
                break;
            case drarono.nekuru.R.id.tv_target_notif:
                // Tapping the label toggles the switch, which in turn updates the label text
                // through onNotifSwitchChanged.
                notifSwitch.setChecked(!notifSwitch.isChecked());
                break;
        }
    }

    /**
     * Hides the soft keyboard before the picker opens, so it does not cover the picker or stay
     * open on return.
     */
    public void pickImage() {
        AppUtils.hideKeyboard(this);
        pickEditorImage();
    }

    /**
     * Hands the current preview bitmap to CropActivity through the App-wide cache under
     * "bitmap_cache" instead of an intent extra; request code 6 reads it back. Nothing happens
     * when the preview has no drawable.
     */
    private void cropImage() {
        BitmapDrawable drawable = (BitmapDrawable) addImageView.getDrawable();
        if (drawable != null) {
            App.putBitmap("bitmap_cache", drawable.getBitmap());
            startActivityForResult(new Intent(getApplicationContext(), CropActivity.class), 6);
        }
    }

    /**
     * Hides the preview, clears its bitmap and drops the cached copy, so a later crop or an editor
     * close does not reuse the old image.
     */
    private void removeImage() {
        if (imageLayout != null && addImageView != null) {
            imageLayout.setVisibility(View.GONE);
            addImageView.setImageBitmap(null);
            addImageView.destroyDrawingCache();
            App.removeBitmap("bitmap_cache");
        }
    }

    /**
     * Builds a new filtered bitmap rotated by the given degrees; a 100x50 image rotated by 90
     * becomes 50x100. The preview is replaced and the source bitmap is left as it was.
     */
    private void rotateImage(int degrees) {
        if (addImageView != null) {
            BitmapDrawable drawable = (BitmapDrawable) addImageView.getDrawable();
            if (drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                addImageView.setImageBitmap(rotatedBitmap);
            }
        }
    }

    /**
     * Watches one number field of the target dialog. It normalises the typed text, writes the
     * value into the matching slot of targetModel by view id, keeps a time target from being all
     * zero and refreshes the pluralised hints. Setting text from inside afterTextChanged re-enters
     * the watcher; the recursion stops because normalised text reaches the plain parse branch.
     */
    public class NumberInputWatcher implements TextWatcher {
        EditText editText;
        int category;
        boolean isTimeTarget;

        NumberInputWatcher(EditText etText, int category) {
            this.editText = etText;
            this.category = category;
            isTimeTarget = AppUtils.isTimeTarget(category);
        }

        /**
         * Empty input becomes 0 for time targets and 1 for count targets. Leading zeros are
         * stripped, so "05" becomes 5. A count target may not be "0" and becomes 1. Every rewrite
         * puts the cursor at the end.
         */
        private int parseInput(String s) {
            int value = 0;

            if (s.isEmpty()) {
                value = isTimeTarget ? 0 : 1;
                setTextAndCursor(editText, String.valueOf(value));
            } else if (s.length() > 1 && s.substring(0, 1).equals("0")) {
                value = Integer.parseInt(s);
                setTextAndCursor(editText, String.valueOf(value));
            } else if (!isTimeTarget && s.equals("0")) {
                value = 1;
                setTextAndCursor(editText, String.valueOf(value));
            } else {
                value = Integer.parseInt(s);
            }
            return value;
        }

        private void setTextAndCursor(EditText editText, String s) {
            editText.setText(s);
            editText.setSelection(s.length());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The parsed value is stored before the all-zero check, so the check sees the value
            // just typed.
            int value = parseInput(s.toString());

            switch (editText.getId()) {
                case drarono.nekuru.R.id.et_value_1:
                    getTargetModel(MainActivity.this).setFirst(value);
                    break;
                case drarono.nekuru.R.id.et_value_2:
                    getTargetModel(MainActivity.this).setSecond(value);
                    break;
                case drarono.nekuru.R.id.et_value_3:
                    getTargetModel(MainActivity.this).setThird(value);
                    break;
            }

            int[] values = getTargetModel(MainActivity.this).getValues();
            // Forces a time target to a minimum of one day. For example, with 0 years and 0
            // months, clearing the day field parses to 0, all three values are zero, and the day
            // field is rewritten to "1" with the model's third value set to 1.
            if (isTimeTarget && values[0] == 0 & values[1] == 0 & values[2] == 0) {
                setTextAndCursor(getValueEdit3(MainActivity.this), "1");
                getTargetModel(MainActivity.this).setThird(1);
            }

            // Hints are rebuilt from the model after any correction, so the plural forms match the
            // values actually shown.
            refreshTargetHints(MainActivity.this, category, getTargetModel(MainActivity.this).getValues());
        }
    }

    /**
     * Called from the OkHttp worker thread after counters are saved; it moves the badge redraw
     * onto the UI thread.
     */
    static void refreshBadges(MainActivity mainActivity) {
        mainActivity.refreshTabBadgesOnUi();
    }

    private void refreshTabBadgesOnUi() {
        runOnUiThread(this::refreshTabBadges);
    }

    /**
     * A non-zero count shows the badge, or only retitles it when its text has changed. A zero
     * count hides a visible badge. For example, count 3 with the badge showing "2" retitles it to
     * "3" without re-running the show animation.
     */
    private static void updateTabBadge(int count, NavigationTabBar.Model model) {
        if (count != 0) {
            String value = String.valueOf(count);
            if (!model.isBadgeShowed()) {
                model.setBadgeTitle(value);
                model.showBadge();
            } else {
                if (!value.equals(model.getBadgeTitle())) {
                    model.updateBadgeTitle(value);
                }
            }
        } else {
            if (model.isBadgeShowed()) {
                model.hideBadge();
            }
        }
    }

    /**
     * Maps tab positions to stored counters: 2 is subscribers, 3 new posts, 6 notifications, 7
     * complaints. Every other tab gets 0, which hides its badge. Each update is posted to the tab
     * bar's message queue, so it runs after the view has handled its current work.
     */
    public void refreshTabBadges() {
        int counter = 0;

        for (int i = 0; i < tabBar.getModels().size(); i++) {
            switch (i) {
                case 2:
                    counter = App.preferences.getInt("subscribers_count", 0);
                    break;
                case 3:
                    counter = App.preferences.getInt("new_post_count", 0);
                    break;
                case 6:
                    counter = App.preferences.getInt("new_notif_count", 0);
                    break;
                case 7:
                    counter = App.preferences.getInt("new_complain_count", 0);
                    break;
                default:
                    counter = 0;
            }
            // A per-iteration copy is taken because the lambda needs an effectively final value.
            int finalCounter = counter;
            NavigationTabBar.Model model = tabBar.getModels().get(i);
            tabBar.postDelayed(() -> updateTabBadge(finalCounter, model), 0);
        }
    }

    private void clearTabBadge(int position) {
        NavigationTabBar.Model model = tabBar.getModels().get(position);
        if (model.isBadgeShowed()) {
            model.hideBadge();
        }
    }

    /**
     * Clears the badge 300 ms later, after the tab selection animation has had time to play.
     */
    public void clearTabBadgeDelayed(int position) {
        try {
            tabHandler.postDelayed(() -> clearTabBadge(position), 300);
        } catch (NullPointerException e) {
        }
    }

    public void refreshNotifBadges() {
        new SyncManager(getApplicationContext()).update();
    }

    public void vibrate() {
        AppUtils.vibrate(vibrator);
    }

    /**
     * Does nothing when sound is disabled. Only the chat-message and notification types have
     * sounds; any other type plays nothing. Each call starts a new SoundTask.
     */
    public void playSound(QuitData.SoundType soundType) {
        if (AppUtils.isSoundEnabled()) {
            SoundTask task;
            if (soundType == QuitData.SoundType.SOUND_CHAT_MESSAGE) {
                task = new SoundTask(this, drarono.nekuru.R.raw.message);
            } else if (soundType == QuitData.SoundType.SOUND_NOTIF) {
                task = new SoundTask(this, drarono.nekuru.R.raw.notif);
            } else {
                task = null;
            }
            if (task != null) {
                task.execute();
            }
        }
    }

    /**
     * Sends each touch to the gesture detector of the button that received it. On ACTION_UP it
     * stops the model's auto-repeat, so holding a button steps the value only until release.
     * Returning false leaves the button's own touch handling active.
     */
    private boolean onTargetTouch(final GestureDetector detectorMinus,
                                  final GestureDetector detectorPlus,
                                  final View v, final MotionEvent event) {
        switch (v.getId()) {
            case drarono.nekuru.R.id.btn_minus:
                detectorMinus.onTouchEvent(event);
                break;
            case drarono.nekuru.R.id.btn_plus:
                detectorPlus.onTouchEvent(event);
                break;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            targetModel.stopRepeat();
        }
        return false;
    }

    /**
     * Gesture code 0 steps by one unit and code 1 steps fast; any other code is ignored. The same
     * mapping applies to the plus button.
     */
    private void adjustTargetMinus(int gesture) {
        if (gesture == 0) {
            targetModel.decrement();
        } else if (gesture == 1) {
            targetModel.decrementFast();
        }
    }

    private void adjustTargetPlus(int gesture) {
        if (gesture == 0) {
            targetModel.increment();
        } else if (gesture == 1) {
            targetModel.incrementFast();
        }
    }

    /*
    Блок работы с мишенями
     */
    public void showNewTargetDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .customView(drarono.nekuru.R.layout.dialog_select_target_category, false)
                .title(drarono.nekuru.R.string.new_target)
                .negativeText(drarono.nekuru.R.string.cancel)
                .build();

        final RecyclerView recyclerView = (RecyclerView) dialog.findViewById(drarono.nekuru.R.id.rcv);

        final LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(manager);

        final CategoryAdapter categoryAdapter = new CategoryAdapter(
                category -> addTargetFromCategory(dialog, category));

        recyclerView.setAdapter(categoryAdapter);

        dialog.show();
    }

    private void addTargetFromCategory(final MaterialDialog dialog, final int category) {
        dialog.dismiss();

        openTargetDialog(Action.ADD_TARGET, category, -1);
    }

    /**
     * Builds the add/edit target dialog. The initial values come from the stored target when
     * editing, or from a per-category default table when adding. A time or simple TargetModel is
     * created, the fields are bound to it, and the minus/plus buttons are wired to gesture
     * detectors.
     */
    public void openTargetDialog(final Action action, final int category, final int selectedPosition) {
        boolean isTargetEdit = action == Action.EDIT_TARGET;

        int[] initialValues;
        Consumption consumption;
        String time;
        boolean isTimeTarget = AppUtils.isTimeTarget(category);

        if (isTargetEdit) {
            consumption = targetStore.getTarget(selectedPosition);
            time = consumption.getValue();
            // A stored time target is a text triplet parsed into three ints; a count target is one
            // integer placed in the first slot with zeros after it.
            if (isTimeTarget) initialValues = AppUtils.parseTriplet(time);
            else initialValues = new int[]{Integer.parseInt(time), 0, 0};
        } else {
            // Indexed by category, so category must be between 0 and 6. For example, category 2
            // starts at 5000 in the first field, and category 1 starts at 0 in the first field and
            // 1 in the second.
            int[][] defaultValues = {
                    {1000, 0, 0},
                    {0, 1, 0},
                    {5000, 0, 0},
                    {1000, 0, 0},
                    {100, 0, 0},
                    {0, 1, 0},
                    {0, 1, 0}
            };
            initialValues = defaultValues[category];
            consumption = null;
        }

        // Any model change, such as a repeating plus/minus step, calls back into setTargetValues,
        // so the text fields always show the model's current values.
        TargetModel.TargetCallback targetCallback = (values -> updateTargetValues(category, values));

        targetModel = isTimeTarget ? new TimeTargetModel(targetCallback, initialValues)
                : new SimpleTargetModel(targetCallback, initialValues);

        MaterialDialog targetDialog = new MaterialDialog.Builder(this).theme(Theme.DARK).title(
                action == Action.ADD_TARGET ? drarono.nekuru.R.string.new_target : drarono.nekuru.R.string.edit_target)
                .positiveText(action == Action.ADD_TARGET ? drarono.nekuru.R.string.add : drarono.nekuru.R.string.save)
                .negativeText(drarono.nekuru.R.string.cancel)
                .customView(drarono.nekuru.R.layout.dialog_add_target, true)
                .onPositive((dialog, which) -> onTargetDialogConfirm(action, category, selectedPosition, dialog, which))
                .dismissListener((dialog) -> onTargetDialogDismiss(dialog))
                .build();

        // These fields are rebound for every dialog, so they always point at the current dialog's
        // views.
        inputLayout1 = (TextInputLayout) targetDialog.findViewById(drarono.nekuru.R.id.text_input_1);
        inputLayout2 = (TextInputLayout) targetDialog.findViewById(drarono.nekuru.R.id.text_input_2);
        inputLayout3 = (TextInputLayout) targetDialog.findViewById(drarono.nekuru.R.id.text_input_3);
        valueEdit1 = (EditText) targetDialog.findViewById(drarono.nekuru.R.id.et_value_1);
        valueEdit2 = (EditText) targetDialog.findViewById(drarono.nekuru.R.id.et_value_2);
        valueEdit3 = (EditText) targetDialog.findViewById(drarono.nekuru.R.id.et_value_3);
        notifSwitch = (Switch) targetDialog.findViewById(drarono.nekuru.R.id.switch_target_notif);
        notifText = (TextView) targetDialog.findViewById(drarono.nekuru.R.id.tv_target_notif);
        descriptionEdit = (EditText) targetDialog.findViewById(drarono.nekuru.R.id.et_description);
        notifSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onNotifSwitchChanged(buttonView, isChecked));
        notifText.setOnClickListener(this);

        // Time targets accept 0-99 years, 0-11 months and 0-30 days in three watched fields. Count
        // targets accept 1 to 1,000,000 in the first field only, and the other two inputs are
        // hidden.
        if (isTimeTarget) {
            valueEdit1.setFilters(new InputFilter[]{new MinMaxFilter(0, 99)});
            valueEdit2.setFilters(new InputFilter[]{new MinMaxFilter(0, 11)});
            valueEdit3.setFilters(new InputFilter[]{new MinMaxFilter(0, 30)});

            valueEdit1.addTextChangedListener(new NumberInputWatcher(valueEdit1, category));
            valueEdit2.addTextChangedListener(new NumberInputWatcher(valueEdit2, category));
            valueEdit3.addTextChangedListener(new NumberInputWatcher(valueEdit3, category));

            inputLayout2.setVisibility(View.VISIBLE);
            inputLayout3.setVisibility(View.VISIBLE);
        } else {
            valueEdit1.setFilters(new InputFilter[]{new MinMaxFilter(1, 1000000)});

            valueEdit1.addTextChangedListener(new NumberInputWatcher(valueEdit1, category));

            inputLayout2.setVisibility(View.GONE);
            inputLayout3.setVisibility(View.GONE);
        }

        // Only edits prefill the reminder switch and the description; the cursor is put after the
        // existing note.
        if (isTargetEdit) {
            notifSwitch.setChecked(consumption.isCompact());
            descriptionEdit.setText(consumption.getNote());
            descriptionEdit.setSelection(consumption.getNote().length());
        }

        TextView header = (TextView) targetDialog.findViewById(drarono.nekuru.R.id.tv_title);
        header.setText(getString(drarono.nekuru.R.string.target_title) + " "
                + getString(QuitData.targetTitles[category]));

        // Runs after the watchers are attached, so setting the initial text also passes through
        // them. That writes the same values back into the model and fills in the first hints.
        setTargetValues(category, targetModel.getValues());

        final GestureDetector detectorMinus = new GestureDetector(this, new SwipeListener(this::adjustTargetMinus));
        final GestureDetector detectorPlus = new GestureDetector(this, new SwipeListener(this::adjustTargetPlus));

        View.OnTouchListener targetListener = (v, event) -> onTargetTouch(detectorMinus, detectorPlus, v, event);

        targetDialog.findViewById(drarono.nekuru.R.id.btn_minus).setOnTouchListener(targetListener);
        targetDialog.findViewById(drarono.nekuru.R.id.btn_plus).setOnTouchListener(targetListener);
        targetDialog.show();
    }

    private void onNotifSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        notifText.setText(isChecked ? drarono.nekuru.R.string.notif_turn_on : drarono.nekuru.R.string.notif_turn_off);
    }

    private void updateTargetValues(int category, int[] values) {
        setTargetValues(category, values);
    }

    /**
     * Writes only the first field for count targets. Focus then moves to the description so that
     * programmatic updates do not leave a number field focused.
     */
    private void setTargetValues(int category, int[] values) {
        if (AppUtils.isTimeTarget(category)) {
            valueEdit1.setText(String.valueOf(values[0]));
            valueEdit2.setText(String.valueOf(values[1]));
            valueEdit3.setText(String.valueOf(values[2]));
        } else {
            valueEdit1.setText(String.valueOf(values[0]));
        }
        descriptionEdit.requestFocus();
    }

    /**
     * The stored value string comes from the model, so its format depends on whether a time or a
     * simple model was created.
     */
    private void onTargetDialogConfirm(Action action, int category, int selectedPosition, MaterialDialog dialog, DialogAction which) {
        String value = targetModel.getValue();
        String description = descriptionEdit.getText().toString();

        boolean sendNotif = notifSwitch.isChecked();

        if (action == Action.ADD_TARGET) {
            addTarget(category, value, description, sendNotif);
        } else {
            editTarget(selectedPosition, value, description, sendNotif);
        }
    }

    /**
     * On a successful insert the target cache is reloaded, the visible fragment is refreshed and
     * reminder state is updated. A failed insert leaves everything unchanged and shows no message.
     */
    private void addTarget(int category, String value, String description, boolean sendNotif) {
        if (targetStore.addTarget(category, value, description, sendNotif)) {
            refreshTargetsAll();
            refreshCurrentFragment();
            refreshNotifBadges();
        }
    }

    /**
     * On success the list fragment, when shown, updates the single row in place instead of
     * reloading the whole list.
     */
    private void editTarget(int selectedPosition, String value, String description, boolean sendNotif) {
        if (targetStore.updateTarget(selectedPosition, value, description, sendNotif)) {
            refreshTargetsAll();
            Fragment fragment = getSupportFragmentManager().findFragmentById(drarono.nekuru.R.id.frame_content);
            if (fragment instanceof TargetListFragment) {
                ((TargetListFragment) fragment).updateTarget(selectedPosition, value, description, sendNotif);
            }
            refreshNotifBadges();
        }
    }

    /**
     * Runs on every dismissal, whether confirmed or cancelled. It stops the model's repeat
     * machinery and drops the reference, so the watchers and touch handlers must not fire after
     * this point.
     */
    private void onTargetDialogDismiss(DialogInterface dialog) {
        targetModel.release();
        targetModel = null;
    }

    public void refreshTargetsAll() {
        items = targetStore.getTargets();
    }

    /**
     * Loads the cache on first use and returns the Consumption objects whose kind equals the
     * category, in stored order. The list is empty when none match.
     */
    public ArrayList getTargetsByCategory(int category) {
        if (items == null) {
            refreshTargetsAll();
        }
        ArrayList list = new ArrayList<>();
        for (UsageEntry entry : items) {
            if (entry.getConsumption().getKind() == category) {
                list.add(entry.getConsumption());
            }
        }
        return list;
    }

    public void setScrollFabListener(View.OnClickListener listener) {
        scrollFab.setOnClickListener(listener);
    }

    /*
    Блок работы с фрагментами
     */
    public void openFragmentDelayed(final Screen nameFragment,
                                    final boolean needRefresh, final Item item) {
        // The main screen is never gated by an ad. Other screens show an interstitial when one is
        // ready; failure and close both continue to openFragment, and a shown ad triggers loading
        // of the next one. When no ad is ready the screen opens at once.
        if (nameFragment != Screen.FRAGMENT_MAIN && adManager.isReady()) {
            adManager.setListener(new AdManager.AdListener() {
                @Override
                public void onAdFailed() {
                    openFragment(nameFragment, needRefresh, item);
                }

                @Override
                public void onAdClosed() {
                    openFragment(nameFragment, needRefresh, item);
                }

                @Override
                public void onAdShown() {
                    getAdManager(MainActivity.this).load(getApplicationContext());
                }
            });
            adManager.show(this);
        } else {
            openFragment(nameFragment, needRefresh, item);
        }
    }

    /**
     * FRAGMENT_DEFAULT is ignored. With needRefresh true the fragment replaces the content as a
     * tagged back stack entry with slide animations. With false it replaces the content with a
     * fade and no back stack entry, which is what tab switches use. The app bar change is posted
     * 100 ms later.
     */
    public void openFragment(final Screen nameFragment,
                             final boolean needRefresh, final Item item) {
        if (nameFragment != Screen.FRAGMENT_DEFAULT) {
            fragmentHandler.postDelayed(() -> updateAppBarForFragment(nameFragment), 100);

            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            Fragment fragment = createFragment(nameFragment, item);

            if (needRefresh) {
                // The tag is built from the screen name, so the same screen always gets the same
                // back stack name.
                fragmentTransaction.addToBackStack(fragmentTag(nameFragment));
                fragmentTransaction.setCustomAnimations(
                        drarono.nekuru.R.anim.enter, drarono.nekuru.R.anim.exit, drarono.nekuru.R.anim.enter_p, drarono.nekuru.R.anim.exit_p);

                if (fragment != null) {
                    fragmentTransaction.replace(drarono.nekuru.R.id.frame_content, fragment, fragmentTag(nameFragment));
                }
            } else {
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                if (fragment != null) {
                    fragmentTransaction.replace(drarono.nekuru.R.id.frame_content, fragment);
                }
            }
            fragmentTransaction.commit();
        }
    }

    /**
     * Maps each Screen to a new fragment instance. Detail screens take item.name or the whole item
     * as their argument. Screens without a case return null.
     */
    private Fragment createFragment(Screen nameFragment, Item item) {
        switch (nameFragment) {
            case FRAGMENT_MAIN:
                return MainCountersFragment.newInstance();
            case FRAGMENT_WAY_QUIT:
                return AssistanceFragment.newInstance();
            case FRAGMENT_HEALTH:
                return HealthFragment.newInstance();
            case FRAGMENT_RESETS:
                return ResetCalendarFragment.newInstance();
            case FRAGMENT_TARGET_LIST:
                return TargetListFragment.newInstance();
            case FRAGMENT_STATISTICS:
                return ResultFragment.newStatisticsInstance();
            case FRAGMENT_SICKS:
                return ItemListFragment.newInstance();
            case FRAGMENT_MOTIVATIONS:
                return MotivationFragment2.newInstance();
            case FRAGMENT_CALCS:
                return CalcListFragment.newInstance();
            case FRAGMENT_TESTS:
                return TestsFragment.newInstance();
            case FRAGMENT_GALLERY:
                return GalleryFragment.newInstance();
            case FRAGMENT_SICK:
                return SickFragment.newInstance(item.name);
            case FRAGMENT_MOTIVATION:
                return MotivationFragment.newInstance(item.name);
            case FRAGMENT_CALC_HARM:
                return CalcHarmFragment.newInstance();
            case FRAGMENT_CALC_PROFIT:
                return ProfitNotSmokingFragment.newInstance();
            case FRAGMENT_CALC_HARM_RESULT:
            case FRAGMENT_CALC_PROFIT_RESULT:
                return ResultFragment.newInstance(item);
            case FRAGMENT_CALC_INDEX:
                return IndexOfSmokerFragment.newInstance();
            case FRAGMENT_TEST:
                return TestFragment.newInstance(item.name);
            case FRAGMENT_IMAGE_VIEWER:
                return ImageViewerFragment.newInstance(item);
            case FRAGMENT_GALLERY_IMAGE:
                return GalleryFragment2.newInstance();
            case FRAGMENT_GALLERY_VIDEO:
                return VideoListFragment.newInstance();
            case FRAGMENT_STATS_COMMUNITY:
                return CommunityStatsFragment.newInstance(item);
            case FRAGMENT_RATING:
                return RatingFragment.newInstance(item);
            case FRAGMENT_MEMBERS:
                return SubscribersFragment.newInstance(item);
            case FRAGMENT_MY_PROFILE:
                return ProfileListFragment.newInstance(item);
            case FRAGMENT_CHAT:
                return ChatFragment.newInstance(item);
            case FRAGMENT_NEWS:
                return NewsFragment.newInstance(item);
            case FRAGMENT_NOTIFICATIONS:
                return NotificationsFragment.newInstance(item);
            case FRAGMENT_TROLLS:
                return ComplainsFragment.newInstance(item);
            case FRAGMENT_PROFILE:
                return ProfileFragment2.newInstance(item);
            case FRAGMENT_LIKES:
                return LikesFragment.newInstance(item);
            case FRAGMENT_SUBSCRIBERS:
                return SubscribersFragment2.newInstance(item);
            case FRAGMENT_COMMENTS:
                return CommentsFragment.newInstance(item);
            case FRAGMENT_BLACK_LIST:
                return BlackListFragment.newInstance(item);
            case FRAGMENT_IGNOR_LIST:
                return IgnoreListFragment.newInstance(item);
        }
        return null;
    }

    private String fragmentTag(Screen nameFragment) {
        return "fragment:" + nameFragment;
    }

    /**
     * List and community screens collapse the app bar with animation. The main screen and the
     * detail screens leave it as it is.
     */
    private void updateAppBarForFragment(Screen nameFragment) {
        switch (nameFragment) {
            case FRAGMENT_STATS_COMMUNITY:
            case FRAGMENT_RATING:
            case FRAGMENT_MEMBERS:
            case FRAGMENT_MY_PROFILE:
            case FRAGMENT_CHAT:
            case FRAGMENT_NEWS:
            case FRAGMENT_NOTIFICATIONS:
            case FRAGMENT_TROLLS:
            case FRAGMENT_WAY_QUIT:
            case FRAGMENT_HEALTH:
            case FRAGMENT_RESETS:
            case FRAGMENT_TARGET_LIST:
            case FRAGMENT_STATISTICS:
            case FRAGMENT_SICKS:
            case FRAGMENT_MOTIVATIONS:
            case FRAGMENT_CALCS:
            case FRAGMENT_TESTS:
            case FRAGMENT_GALLERY:
                appBar.setExpanded(false, true);
                break;
        }
    }

    /*
    Данные
     */
    private void loadAllPrefs() {
        resetLastSmokeDate();
        loadCigarettesPerDay();
        loadPackPrice();
        loadCurrency();
        loadTar();
        loadNicotine();
    }

    /**
     * Posts the skin load 10 ms later. loadSkinBackground calls this again until the drawer has a
     * non-zero size, so the load waits for the first layout pass.
     */
    public void loadSkinDelayed() {
        measureHandler.postDelayed(this::loadSkinBackground, 10);
    }

    private void loadSkinBackground() {
        int width = drawerLayout.getWidth();
        int height = drawerLayout.getHeight();
        if (height != 0 && width != 0) {
            int headerWidth = headerImage.getWidth();
            int headerHeight = headerImage.getHeight();
            // If the header image has not been measured yet, a 300 by 200 dp target size is used
            // instead.
            if (headerWidth == 0 || headerHeight == 0) {
                headerWidth = AppUtils.dpToPx(getApplicationContext(), 300);
                headerHeight = AppUtils.dpToPx(getApplicationContext(), 200);
            }
            // The skin source and index come from preferences, with 0 and 4 used when unset.
            new SkinLoadTask(width, height, headerWidth, headerHeight,
                    App.preferences.getInt("skin_source", 0), App.preferences.getInt("skin_res_num", 4)).execute();
        } else {
            loadSkinDelayed();
        }
    }

    /**
     * Each loader copies one preference into its cache field. The defaults apply when the key is
     * absent: 0 for price, count and currency index, 0.5 for nicotine and 5 for tar.
     */
    private void loadPackPrice() {
        packPrice = App.preferences.getFloat("cenapachki", 0f);
    }

    private void loadNicotine() {
        nicotineAmount = App.preferences.getFloat("nicotin", 0.5f);
    }

    private void loadCigarettesPerDay() {
        cigarettesPerDay = App.preferences.getInt("kolsigsutki", 0);
    }

    private void loadCurrency() {
        currencyIndex = App.preferences.getInt("valuta", 0);
    }

    private void loadTar() {
        tarAmount = App.preferences.getInt("smola", 5);
    }

    /**
     * A cached value of -1 means "not loaded". If the stored value were exactly -1, the getters
     * would reload it on every call but still return -1.
     */
    public float getNicotine() {
        if (nicotineAmount != -1f) {
            return nicotineAmount;
        }
        loadNicotine();
        return nicotineAmount;
    }

    public float getPackPrice() {
        if (packPrice != -1f) {
            return packPrice;
        }
        loadPackPrice();
        return packPrice;
    }

    public int getCigarettesPerDay() {
        if (cigarettesPerDay != -1) {
            return cigarettesPerDay;
        }
        loadCigarettesPerDay();
        return cigarettesPerDay;
    }

    public int getTar() {
        if (tarAmount != -1) {
            return tarAmount;
        }
        loadTar();
        return tarAmount;
    }

    public int getCurrency() {
        if (currencyIndex != -1) {
            return currencyIndex;
        }
        loadCurrency();
        return currencyIndex;
    }

    /**
     * Loaded lazily once and kept until resetLastSmokeDate forces a reload.
     */
    public Date getLastSmokeDate() {
        if (lastSmokeDate != null) {
            return lastSmokeDate;
        }
        return lastSmokeDate = AppUtils.loadLastSmokeDate();
    }

    public void resetLastSmokeDate() {
        lastSmokeDate = AppUtils.loadLastSmokeDate();
    }

    /**
     * Opens and closes its own ResetStore per call. The seven money and health fields come from
     * AppUtils.getResetData; the reason text and timestamp are added to them. A failed insert
     * shows the generic error message.
     */
    private void saveSmokeRecord(long timestamp, String name) {
        ResetStore resetStore = new ResetStore(getApplicationContext());
        String[] moneyData = AppUtils.getResetData(getApplicationContext());
        if (!resetStore.addReset(
                moneyData[0], moneyData[1], moneyData[2], moneyData[3], moneyData[4], moneyData[5], moneyData[6],
                name, timestamp)) {
            showMessage(getString(drarono.nekuru.R.string.error2));
        }
        resetStore.close();
    }

    /**
     * The neutral "disruptions" button exists on every dialog but is only visible when
     * showDisruptions is true. The reason text is read in onResetConfirm through getInputEditText.
     */
    public void showResetDialog(boolean showDisruptions) {
        new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .title(drarono.nekuru.R.string.i_broke)
                .content(drarono.nekuru.R.string.reset_counter)
                .iconRes(drarono.nekuru.R.drawable.mem_face_ok)
                .positiveText(drarono.nekuru.R.string.yes)
                .negativeText(drarono.nekuru.R.string.no)
                .input(getString(drarono.nekuru.R.string.reason_for_disruption), "",
                        (dialog, input) -> onReasonInput(dialog, input))
                .onPositive((dialog, which) -> onResetConfirm(dialog, which))
                .neutralText(drarono.nekuru.R.string.disruptions)
                .onNeutral((dialog, which) -> openResets(dialog, which))
                .show()
                .getActionButton(DialogAction.NEUTRAL)
                .setVisibility(showDisruptions ? View.VISIBLE : View.GONE);
    }

    private static void onReasonInput(MaterialDialog dialog, CharSequence input) {
    }

    /**
     * Records a relapse at the current time, then moves the quit date to now.
     * first_time_last_smoke is saved once, from the date before the reset, so it must be read
     * before the date preferences are overwritten and resetLastSmokeDate reloads them.
     */
    private void onResetConfirm(MaterialDialog dialog, DialogAction which) {
        Calendar calendar = Calendar.getInstance();
        saveSmokeRecord(calendar.getTimeInMillis(),
                dialog.getInputEditText() != null ? dialog.getInputEditText().getText().toString() : "");
        if (App.preferences.getLong("first_time_last_smoke", 0L) == 0L) {
            App.prefsEditor.putLong("first_time_last_smoke", getLastSmokeDate().getTime()).commit();
        }
        // Calendar.MONTH is zero-based, so January is stored as 0; whoever reads these keys must
        // use the same convention.
        App.prefsEditor.putInt("year", calendar.get(Calendar.YEAR))
                .putInt("month", calendar.get(Calendar.MONTH))
                .putInt("day", calendar.get(Calendar.DAY_OF_MONTH))
                .putInt("hour", calendar.get(Calendar.HOUR_OF_DAY))
                .putInt("minute", calendar.get(Calendar.MINUTE)).commit();
        resetLastSmokeDate();
        refreshNotifBadges();
        Fragment fragment = getSupportFragmentManager().findFragmentById(drarono.nekuru.R.id.frame_content);
        if (fragment instanceof MainCountersFragment) {
            ((MainCountersFragment) fragment).resetAchievTag();
        } else if (fragment instanceof ResetCalendarFragment) {
            ((ResetCalendarFragment) fragment).refreshCalendar();
        }
        // For signed-in users the sync flag is cleared before uploading, so that an interrupted
        // upload is retried by syncDataIfNeeded.
        if (AppUtils.hasCredentials()) {
            App.prefsEditor.putBoolean("sinchronize", false).commit();
            new AccountSyncLoader(getApplicationContext(), Action.SET_DATAS).loadInBackground();
        }
    }

    private void openResets(MaterialDialog dialog, DialogAction which) {
        openFragmentDelayed(Screen.FRAGMENT_RESETS, true, new Item("", true));
    }

    private void refreshCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(drarono.nekuru.R.id.frame_content);

        if (fragment instanceof MainCountersFragment) {
            MainCountersFragment homeFragment = (MainCountersFragment) fragment;
            homeFragment.resetAchievTag();
        } else if (fragment instanceof TargetListFragment) {
            TargetListFragment targetFragment = (TargetListFragment) fragment;
            targetFragment.refreshTargets();
        }
    }

    /**
     * Schedules the delayed ad step 3000 ms later, and only for users without ad-free status;
     * onDestroy cancels it through adHandler.
     */
    private void startDelayedAdLoad() {
        if (!AppUtils.isAdFree()) {
            scheduledAdLoad();
        }
    }

    private void scheduledAdLoad() {
        adHandler.postDelayed(this::onAdDelayElapsed, 3000);
    }

    private void onAdDelayElapsed() {
    }

    /**
     * Builds the congratulation dialog. Achievements map to action "achievment" with their id;
     * completed targets map to "target" with their count and an icon picked by kind. Any other
     * Parcelable leaves the layout's default icon and texts. The action and id are kept in fields
     * for the Open button.
     */
    public void showAchievement(Parcelable parcelable) {
        int iconRes;
        String title;
        String text;
        if (parcelable instanceof Achievement) {
            Achievement achievement = (Achievement) parcelable;
            achievAction = "achievment";
            achievId = achievement.id;
            iconRes = achievement.iconRes;
            title = getString(drarono.nekuru.R.string.achiev_completed) + "!";
            text = AppUtils.getAchievementText(getApplicationContext(), achievement);
        } else if (parcelable instanceof Consumption) {
            Consumption consumption = (Consumption) parcelable;
            achievAction = "target";
            achievId = consumption.getCount();
            iconRes = QuitData.benefitIcons[consumption.getKind()];
            title = getString(drarono.nekuru.R.string.target_completed) + "!";
            text = consumption.format(getApplicationContext(), false);
        } else {
            title = "";
            text = "";
            iconRes = -1;
        }
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .title(drarono.nekuru.R.string.congratulations)
                .positiveText(drarono.nekuru.R.string.open)
                .negativeText(drarono.nekuru.R.string.cancel)
                .customView(drarono.nekuru.R.layout.dialog_achiev_opened, true)
                .onPositive((d, which) -> openAchievementAction(d, which))
                .build();
        ImageView icon = (ImageView) dialog.findViewById(drarono.nekuru.R.id.iv_icon);
        if (iconRes != -1) {
            icon.setImageResource(iconRes);
        }
        if (!title.isEmpty()) {
            ((TextView) dialog.findViewById(drarono.nekuru.R.id.tv_title)).setText(title);
        }
        if (!text.isEmpty()) {
            ((TextView) dialog.findViewById(drarono.nekuru.R.id.tv_text)).setText(text);
        }
        dialog.show();
    }

    private void openAchievementAction(MaterialDialog dialog, DialogAction which) {
        openAchievement(null, achievAction, achievId);
    }

    /**
     * With a source view it starts a shared-element transition on the "detail:header:image" name;
     * without one it starts normally. Both use request code 5.
     */
    public void openAchievement(View view, String action, int id) {
        Intent intent = new Intent(getApplicationContext(), AchievmentActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("id", id);
        if (view != null) {
            ActivityCompat.startActivityForResult(this, intent, 5,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                            new Pair<>(view, "detail:header:image")).toBundle());
        } else {
            startActivityForResult(intent, 5);
        }
    }

    /**
     * Time targets get a pluralised unit hint on each of the three fields. Count categories use
     * one hint: cigarettes pluralised for 0, the currency name for 2, milligrams of tar for 3,
     * milligrams of nicotine for 4, and an empty hint for any other category.
     */
    private void updateTargetHints(int category, int[] values) {
        String lang = getString(drarono.nekuru.R.string.lang);
        if (AppUtils.isTimeTarget(category)) {
            inputLayout1.setHint(AppUtils.pluralize(getApplicationContext(), values[0], drarono.nekuru.R.array.amount_years, lang));
            inputLayout2.setHint(AppUtils.pluralize(getApplicationContext(), values[1], drarono.nekuru.R.array.amount_months, lang));
            inputLayout3.setHint(AppUtils.pluralize(getApplicationContext(), values[2], drarono.nekuru.R.array.amount_days, lang));
        } else {
            String text;
            switch (category) {
                default:
                    text = "";
                    break;
                case 0:
                    text = AppUtils.pluralize(getApplicationContext(), values[0], drarono.nekuru.R.array.amount_cigarettes, lang);
                    break;
                case 2:
                    text = AppUtils.getCurrencyName(getApplicationContext(), App.preferences.getInt("valuta", 0));
                    break;
                case 4:
                    text = getString(drarono.nekuru.R.string.mg_nicotines);
                    break;
                case 3:
                    text = getString(drarono.nekuru.R.string.mg_tars);
                    break;
            }
            inputLayout1.setHint(text);
        }
    }

    static void setRequestInProgress(MainActivity activity, Action action, boolean inProgress) {
        activity.onRequestProgress(action, inProgress);
    }

    /**
     * Starting a post or status send disables the inline editor; starting an avatar upload shows a
     * modal dialog; other actions show nothing. Finishing always re-enables the editor and
     * dismisses any dialog, moving both onto the UI thread since callbacks arrive from OkHttp
     * threads.
     */
    private void onRequestProgress(Action action, boolean inProgress) {
        if (inProgress) {
            switch (action) {
                case SEND_POST:
                case SEND_POST_AND_IMAGE:
                case SEND_STATUS:
                case SEND_EDIT_POST:
                case SEND_EDIT_POST_AND_IMAGE:
                    setSending(true);
                    break;
                case SET_AVATAR:
                    showProgressDialog(action);
                    break;
            }
        } else {
            enableInputAsync();
            dismissProgressOnUi();
        }
    }

    /**
     * The dialog cannot be cancelled by touch or Back, so its Cancel button is the only way out.
     * Cancelling a call makes OkHttp report onFailure, which then shows error 22.
     */
    private void showProgressDialog(final Action action) {
        progressDialog = new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .content(action == Action.SET_AVATAR ? drarono.nekuru.R.string.avatar_loaded
                        : drarono.nekuru.R.string.please_wait)
                .progress(true, 0)
                .negativeText(drarono.nekuru.R.string.cancel)
                .onNegative((dialog, which) -> onCancelRequest(action, dialog, which))
                .cancelable(false)
                .show();
    }

    private void onCancelRequest(Action action, MaterialDialog dialog, DialogAction which) {
        AppUtils.cancelCallsByTag(httpClient, action);
    }

    private void enableInputAsync() {
        runOnUiThread(() -> enableInput());
    }

    private void dismissProgressOnUi() {
        runOnUiThread(() -> dismissProgressDialog());
    }

    /**
     * The dialog only exists after an avatar upload, so this step is skipped for other requests.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void enableInput() {
        setSending(false);
    }

    static void closeFromBroadcast(MainActivity activity) {
        activity.finishWithOk();
    }

    private void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    static void updateNotifEntry(final MainActivity activity, int action) {
        activity.onUpdateNotif(action);
    }

    static void refreshFragment(MainActivity activity) {
        activity.refreshCurrentFragment();
    }

    /**
     * Badges are always redrawn; -1 stops there. Positive codes play the notification sound. The
     * main screen only refreshes its adapter. Elsewhere ±14 reloads subscribers, 15 the profile
     * list and 16 complaints. Chat reacts only to 4 or 5 and comments only to 1, 2 or 3; the
     * notifications list reloads for any other code.
     */
    private void onUpdateNotif(int action) {
        refreshTabBadges();
        if (action != -1) {
            if (action > 0) {
                playSound(QuitData.SoundType.SOUND_NOTIF);
            }

            Fragment fragment = getSupportFragmentManager().findFragmentById(drarono.nekuru.R.id.frame_content);

            if (fragment instanceof MainCountersFragment) {
                MainCountersFragment mainCountersFragment = (MainCountersFragment) fragment;
                mainCountersFragment.refreshItemAdapter();
            } else {
                switch (action) {
                    case -14:
                    case 14:
                        if (fragment instanceof SubscribersFragment) {
                            SubscribersFragment subscribersFragment = (SubscribersFragment) fragment;
                            subscribersFragment.refreshIfSubscribers();
                        }
                        break;
                    case 15:
                        if (fragment instanceof ProfileListFragment) {
                            ProfileListFragment profileFragment = (ProfileListFragment) fragment;
                            profileFragment.reloadIfOwnProfile();
                        }
                        break;
                    case 16:
                        if (fragment instanceof ComplainsFragment) {
                            ComplainsFragment complainsFragment = (ComplainsFragment) fragment;
                            complainsFragment.reloadData();
                        }
                        break;
                    default:
                        BaseChatFragment listFragment;
                        if (fragment instanceof ChatFragment) {
                            // For example, code 2 while chat is visible returns without an update,
                            // while code 4 reaches requestUpdate.
                            if (action != 4 && action != 5) {
                                return;
                            }
                            listFragment = (ChatFragment) fragment;
                        } else if (fragment instanceof CommentsFragment) {
                            if (action != 1 && action != 2 && action != 3) {
                                return;
                            }
                            listFragment = (CommentsFragment) fragment;
                        } else {
                            if (fragment instanceof NotificationsFragment) {
                                NotificationsFragment notificationsFragment = (NotificationsFragment) fragment;
                                notificationsFragment.loadNotifications();
                            }
                            return;
                        }
                        listFragment.requestUpdate();
                        break;
                }
            }
        }
    }

    static void updateEditorStatic(final MainActivity activity,
                                   final int id, final String message, String img) {
        activity.updateEditor(id, message, img);
    }

    private void updateEditor(final int id, final String message, String img) {
        runOnUiThread(() -> updateProfilePost(id, message, img));
    }

    /**
     * Counts as unsaved when the message box has text or the image preview is not GONE. Before any
     * editor has been shown, both views are null and the result is false.
     */
    private boolean hasUnsavedContent() {
        if (messageEdit == null || messageEdit.getText().toString().isEmpty()) {
            return imageLayout != null && imageLayout.getVisibility() != View.GONE;
        }
        return true;
    }

    /**
     * The warning text is chosen by the editor's action, with a generic "canceling" message for
     * any other action. It relies on editorData being set, which holds while the editor container
     * is visible.
     */
    private void confirmCancelEditor() {
        new MaterialDialog.Builder(this)
                .theme(Theme.DARK)
                .title(drarono.nekuru.R.string.attention)
                .content(
                        editorData.action == Action.CREATE_POST ? drarono.nekuru.R.string.cancel_sending_message
                                : editorData.action == Action.EDIT_POST ? drarono.nekuru.R.string.cancel_editing_message
                                : editorData.action == Action.SET_AVATAR ? drarono.nekuru.R.string.cancel_sending_avatar
                                : editorData.action == Action.EDIT_STATUS ? drarono.nekuru.R.string.cancel_editing_status
                                : drarono.nekuru.R.string.canceling)
                .positiveText(drarono.nekuru.R.string.yes)
                .negativeText(drarono.nekuru.R.string.no)
                .onPositive(this::onCancelEditorConfirm)
                .show();
    }

    private void onCancelEditorConfirm(final MaterialDialog dialog, final DialogAction which) {
        hideEditorAnimated();
    }

    /**
     * Fades the dark overlay from 1 to 0 over 600 ms and removes the editor when the fade ends.
     * The cached bitmap is dropped right away, not after the animation.
     */
    private void hideEditorAnimated() {
        AppUtils.hideKeyboard(this);
        if (animDarkLayout != null) {
            Animator animation = createFadeAnimator(1, 0, animDarkLayout);
            animation.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animator) {
                    hideMessageEditor(MainActivity.this);
                }
            });
            animation.start();
        } else {
            hideMessageEditorNow();
        }
        App.removeBitmap("bitmap_cache");
    }

    private void hideEditorAsync() {
        runOnUiThread(() -> hideEditorAnimated());
    }

    /**
     * Called from network callbacks after a successful upload; the editor is hidden on the UI
     * thread.
     */
    static void onUploadDone(final MainActivity activity) {
        activity.hideEditorAsync();
    }

    static void hideMessageEditor(MainActivity activity) {
        activity.hideMessageEditorNow();
    }

    /**
     * Removes the inflated editor and clears editorData. The editor view fields still point at the
     * removed views until the next showMessageEditor rebinds them.
     */
    private void hideMessageEditorNow() {
        bottomContainer.removeAllViews();
        bottomContainer.setVisibility(View.GONE);
        editorData = null;
    }

    static void refreshProfileStatic(final MainActivity activity) {
        activity.refreshProfileFragmentAsync();
    }

    private void refreshProfileFragmentAsync() {
        runOnUiThread(() -> refreshProfileFragment());
    }

    /**
     * Only ProfileFragment reacts; if any other fragment is visible the call does nothing.
     */
    private void refreshProfileFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(drarono.nekuru.R.id.frame_content);

        if (fragment instanceof ProfileFragment) {
            ProfileFragment profileFragment = (ProfileFragment) fragment;
            profileFragment.reloadIfOwnProfile();
        }
    }

    /**
     * img is empty for a text-only edit, or the server's new image name after an edit that
     * included an image.
     */
    private void updateProfilePost(int id, String text, String img) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(drarono.nekuru.R.id.frame_content);

        if (fragment instanceof ProfileFragment) {
            ProfileFragment profileFragment = (ProfileFragment) fragment;
            profileFragment.updatePostItem(id, text, img);
        }
    }

    static void updateStatus(MainActivity activity, String status) {
        activity.updateProfileStatusAsync(status);
    }

    private void updateProfileStatusAsync(String status) {
        runOnUiThread(() -> updateProfileStatus(status));
    }

    private void updateProfileStatus(String status) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(drarono.nekuru.R.id.frame_content);

        if (fragment instanceof ProfileFragment) {
            ProfileFragment profileFragment = (ProfileFragment) fragment;
            profileFragment.updateStatus(status);
        }
    }

    /**
     * Each entry point builds an EditorData for its action and opens the shared editor: a new post
     * on a wall, an avatar change, an edit of an existing post, or a status edit.
     */
    public void createPost(String ownerWall) {
        showMessageEditor(new EditorData(Action.CREATE_POST, ownerWall, ""));
    }

    public void setAvatar(String avatar, int gender) {
        showMessageEditor(new EditorData(Action.SET_AVATAR, avatar, gender));
    }

    public void editPost(int id, Comment comment) {
        showMessageEditor(new EditorData(Action.EDIT_POST, id, comment.id, comment.text, comment.image));
    }

    public void editStatus(String status) {
        showMessageEditor(new EditorData(Action.EDIT_STATUS, status));
    }

    /**
     * Inflating with the container as root attaches the layout and returns the container, so view
     * lookups below search inside bottomContainer. All editor fields are rebound here. The action
     * then decides which controls, hints and preview are shown. The overlay fades in last.
     */
    private void showMessageEditor(EditorData editorData) {
        this.editorData = editorData;
        bottomContainer.removeAllViews();
        bottomContainer.setVisibility(View.VISIBLE);
        View view = getLayoutInflater().inflate(drarono.nekuru.R.layout.view_message_editor, bottomContainer);
        View inputTextLayout = view.findViewById(drarono.nekuru.R.id.ll_input_text);
        animDarkLayout = (LinearLayout) findViewById(drarono.nekuru.R.id.ll_anim_dark);
        doneText = (TextView) view.findViewById(drarono.nekuru.R.id.tv_done_bottom_sheet);
        emojiButton = (ImageView) view.findViewById(drarono.nekuru.R.id.btn_emoji);
        addImageInputButton = (ImageView) view.findViewById(drarono.nekuru.R.id.btn_add_image_input);
        addImagePanelButton = (ImageView) view.findViewById(drarono.nekuru.R.id.btn_add_image_panel);
        openImageText = (TextView) view.findViewById(drarono.nekuru.R.id.tv_open_image);
        sendButton = (ImageView) view.findViewById(drarono.nekuru.R.id.btn_send);
        messageEdit = (EmojiconEditText) view.findViewById(drarono.nekuru.R.id.et_message);
        progressBar = (MyProgressBar) view.findViewById(drarono.nekuru.R.id.progress_bar);
        imageLayout = (LinearLayout) view.findViewById(drarono.nekuru.R.id.ll_add_image);
        addImageView = (ImageView) view.findViewById(drarono.nekuru.R.id.iv_add_image);
        rotateLeftButton = (ImageView) view.findViewById(drarono.nekuru.R.id.btn_rotate_left);
        rotateRightButton = (ImageView) view.findViewById(drarono.nekuru.R.id.btn_rotate_right);
        cropButton = (ImageView) view.findViewById(drarono.nekuru.R.id.btn_crop);
        removeButton = (ImageView) view.findViewById(drarono.nekuru.R.id.btn_remove);
        addImageInputButton.setVisibility(View.VISIBLE);
        messageEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getMessageTextSize(getApplicationContext()));
        messageEdit.setEmojiconSize(AppUtils.getEmojiSize(getApplicationContext()));
        // The send icon is tinted as inactive while the text is empty and as active once any text
        // exists.
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                getSendButton(MainActivity.this).setColorFilter(ContextCompat.getColor(getApplicationContext(),
                        editable.toString().isEmpty() ? drarono.nekuru.R.color.text_primary
                                : drarono.nekuru.R.color.send_active));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        addImageView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        addImageInputButton.setOnClickListener(this);
        addImagePanelButton.setOnClickListener(this);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        openImageText.setOnClickListener(this);
        doneText.setOnClickListener(this);
        view.findViewById(drarono.nekuru.R.id.tv_close_bottom_sheet).setOnClickListener(this);
        doneText.setVisibility(View.GONE);
        openImageText.setVisibility(View.GONE);
        inputTextLayout.setVisibility(View.VISIBLE);
        RequestCreator requestCreator;
        switch (this.editorData.action) {
            case CREATE_POST:
                addImagePanelButton.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
                messageEdit.setHint(getString(drarono.nekuru.R.string.new_record));
                break;
            case EDIT_POST:
                addImagePanelButton.setVisibility(View.GONE);
                // When editing a post, its current image is loaded from the server by name with an
                // hourglass placeholder.
                imageLayout.setVisibility(this.editorData.image.isEmpty() ? View.GONE : View.VISIBLE);
                messageEdit.setText(this.editorData.text);
                messageEdit.setHint(getString(drarono.nekuru.R.string.edit_record));
                if (this.editorData.image.isEmpty()) {
                    imageLayout.setVisibility(View.GONE);
                    break;
                }
                imageLayout.setVisibility(View.VISIBLE);
                requestCreator = Picasso.get().load("http://server.example/img/image/" + this.editorData.image).noFade();
                requestCreator.placeholder(drarono.nekuru.R.drawable.ic_sand_clock_large_white).into(addImageView);
                break;
            case EDIT_STATUS:
                addImageInputButton.setVisibility(View.GONE);
                addImagePanelButton.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
                messageEdit.setText(this.editorData.text);
                messageEdit.setHint(getString(drarono.nekuru.R.string.edit_status));
                break;
            case SET_AVATAR:
                inputTextLayout.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                addImageView.getLayoutParams().height = getResources()
                        .getDimensionPixelSize(drarono.nekuru.R.dimen.avatar_height);
                // Only a custom avatar is loaded into the preview with Done visible. An empty name
                // or one of the two default avatar names shows the "open image" prompt instead.
                if (!this.editorData.avatar.isEmpty() && !this.editorData.avatar.equals("avatar_male.jpg")
                        && !this.editorData.avatar.equals("avatar_female.jpg")) {
                    imageLayout.setVisibility(View.VISIBLE);
                    doneText.setVisibility(View.VISIBLE);
                    openImageText.setVisibility(View.GONE);
                    requestCreator = Picasso.get().load("http://server.example/img/avatars/" + this.editorData.avatar).noFade();
                    // Gender 1 uses the male placeholder; any other value uses the female one.
                    requestCreator.placeholder(this.editorData.gender == 1 ? drarono.nekuru.R.drawable.ic_avatar_male
                            : drarono.nekuru.R.drawable.ic_avatar_female).into(addImageView);
                    break;
                }
                imageLayout.setVisibility(View.GONE);
                doneText.setVisibility(View.GONE);
                openImageText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The emoji panel toggles between keyboard and smile icons and opens inside the shared
        // bottom sheet layout.
        EmojIconActions emojIconActions = new EmojIconActions(getApplicationContext(), bottomSheetLayout, messageEdit, emojiButton);
        emojIconActions.setIconsIds(drarono.nekuru.R.drawable.ic_keyboard, drarono.nekuru.R.drawable.ic_smile);
        emojIconActions.ShowEmojIcon();
        messageEdit.requestFocus();
        int averageColor = App.preferences.getInt("color_averrage_bg", -16445406);
        // The progress bar is tinted from the stored background color and a darkened shade of it,
        // so it matches the current skin.
        progressBar.setColors(averageColor, Color.WHITE, AppUtils.darkenColor(averageColor), Color.WHITE);
        if (animDarkLayout != null) {
            createFadeAnimator(0, 1, animDarkLayout).start();
        }
    }

    /**
     * Handler for Done in avatar mode. It uploads whatever bitmap the preview holds with empty
     * text, and asks for an image when the preview is empty.
     */
    private void readImageBitmap() {
        Bitmap bitmap;
        if (addImageView != null && addImageView.getDrawable() != null) {
            bitmap = ((BitmapDrawable) addImageView.getDrawable()).getBitmap();
        } else {
            bitmap = null;
        }
        if (bitmap != null) {
            sendRequest(new EditorData(Action.SET_AVATAR), "", bitmap);
        } else {
            showMessage(getString(drarono.nekuru.R.string.enter_image));
        }
    }

    /**
     * Turns the editor action plus its content into a send action. For example, CREATE_POST with
     * text and no image becomes SEND_POST, and EDIT_POST with an image becomes
     * SEND_EDIT_POST_AND_IMAGE whether or not there is text. Empty content, or an empty status,
     * shows "enter text". ACTION_DEFAULT itself shows the generic error.
     */
    private void submitEditor() {
        Action defaultAction = Action.ACTION_DEFAULT;
        int messageRes;
        if (editorData.action != defaultAction) {
            String text = messageEdit != null ? messageEdit.getText().toString() : "";
            Bitmap bitmap;
            // Any drawable in the preview counts as an image, including one loaded for an existing
            // post, so editing a post that already has an image sends the image variant.
            if (addImageView != null && addImageView.getDrawable() != null) {
                bitmap = ((BitmapDrawable) addImageView.getDrawable()).getBitmap();
            } else {
                bitmap = null;
            }
            Action sendAction;
            if (editorData.action == Action.CREATE_POST) {
                if (text.isEmpty()) {
                    sendAction = bitmap == null ? defaultAction : Action.SEND_POST_AND_IMAGE;
                } else {
                    sendAction = bitmap == null ? Action.SEND_POST : Action.SEND_POST_AND_IMAGE;
                }
            } else if (editorData.action == Action.EDIT_POST) {
                if (text.isEmpty()) {
                    sendAction = bitmap == null ? defaultAction : Action.SEND_EDIT_POST_AND_IMAGE;
                } else {
                    sendAction = bitmap == null ? Action.SEND_EDIT_POST : Action.SEND_EDIT_POST_AND_IMAGE;
                }
            } else if (editorData.action == Action.EDIT_STATUS && !text.isEmpty()) {
                sendAction = Action.SEND_STATUS;
            } else {
                sendAction = defaultAction;
            }
            if (sendAction != defaultAction) {
                sendRequest(new EditorData(sendAction, editorData), text, bitmap);
                return;
            }
            messageRes = drarono.nekuru.R.string.enter_text;
        } else {
            messageRes = drarono.nekuru.R.string.error2;
        }
        showMessage(getString(messageRes));
    }

    /**
     * Needs stored credentials (code 24 otherwise) and a network connection (code 23 otherwise).
     * Builds the multipart form for the action, cancels any earlier call with the same tag,
     * switches the editor into progress state and queues the request. Callbacks run off the UI
     * thread and hand all view work back through the static forwarders.
     */
    private void sendRequest(final EditorData data, String text, Bitmap bitmap) {
        final String message = AppUtils.encodeText(text);
        Bitmap scaledBitmap = AppUtils.scaleBitmap(bitmap, 720);
        String url = "";
        String userName = App.preferences.getString("username", "");
        String password = App.preferences.getString("password", "");
        int errorCode;
        if (!userName.isEmpty() && !password.isEmpty()) {
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("username", userName)
                        .addFormDataPart("password", password);
                switch (data.action) {
                    case SET_AVATAR:
                        builder.addFormDataPart("uploadedfile", "uploadedfile",
                                RequestBody.create(MediaType.parse("image/jpeg"), AppUtils.bitmapToBytes(scaledBitmap)));
                        url = "https://server.example/notsmoke/community/account/set_avatar.php";
                        break;
                    case SEND_POST:
                        builder.addFormDataPart("ownerwall", data.ownerWall);
                        builder.addFormDataPart("post", message);
                        url = "https://server.example/notsmoke/community/user/add_post.php";
                        break;
                    case SEND_POST_AND_IMAGE:
                        builder.addFormDataPart("ownerwall", data.ownerWall);
                        builder.addFormDataPart("post", message);
                        builder.addFormDataPart("uploadedfile", "uploadedfile",
                                RequestBody.create(MediaType.parse("image/jpeg"), AppUtils.bitmapToBytes(scaledBitmap)));
                        url = "https://server.example/notsmoke/community/user/add_post_and_image.php";
                        break;
                    case SEND_EDIT_POST:
                        builder.addFormDataPart("pid", String.valueOf(data.postId));
                        builder.addFormDataPart("post", message);
                        url = "https://server.example/notsmoke/community/user/edit_post.php";
                        break;
                    case SEND_EDIT_POST_AND_IMAGE:
                        builder.addFormDataPart("pid", String.valueOf(data.postId));
                        builder.addFormDataPart("post", message);
                        builder.addFormDataPart("uploadedfile", "uploadedfile",
                                RequestBody.create(MediaType.parse("image/jpeg"), AppUtils.bitmapToBytes(scaledBitmap)));
                        url = "https://server.example/notsmoke/community/user/edit_post_and_image.php";
                        break;
                    case SEND_STATUS:
                        builder.addFormDataPart("status", message);
                        url = "https://server.example/notsmoke/community/account/set_status.php";
                        break;
                    default:
                        break;
                }
                // The tag is the send action, which is how onCancelRequest and the
                // cancel-before-send step find this call.
                Request request = new Request.Builder().url(url).tag(data.action).post(builder.build()).build();
                AppUtils.cancelCallsByTag(httpClient, data.action);
                onRequestProgress(data.action, true);
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        setRequestInProgress(MainActivity.this, Action.ACTION_DEFAULT, false);
                        showErrorOnUi(22);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Progress is cleared before the result is inspected, so the editor is
                        // re-enabled on every outcome: 20 for a non-2xx reply, 21 for unparsable
                        // JSON, or a server code.
                        setRequestInProgress(MainActivity.this, Action.ACTION_DEFAULT, false);
                        if (response.isSuccessful()) {
                            String responseData = response.body().string();
                            try {
                                JSONObject json = new JSONObject(responseData);
                                int success = json.getInt("success");
                                // New posts and avatars close the editor and fall through to a
                                // full profile refresh. Post and status edits close it and patch
                                // the visible item in place, returning before the refresh.
                                if (success == 1) {
                                    switch (data.action) {
                                        case SET_AVATAR:
                                            onUploadDone(MainActivity.this);
                                            break;
                                        case SEND_POST:
                                        case SEND_POST_AND_IMAGE:
                                            onUploadDone(MainActivity.this);
                                            break;
                                        case SEND_EDIT_POST:
                                            onUploadDone(MainActivity.this);
                                            updateEditorStatic(MainActivity.this, data.id, message, "");
                                            return;
                                        case SEND_EDIT_POST_AND_IMAGE:
                                            onUploadDone(MainActivity.this);
                                            updateEditorStatic(MainActivity.this, data.id, message,
                                                    json.getString("new_image"));
                                            return;
                                        case SEND_STATUS:
                                            onUploadDone(MainActivity.this);
                                            updateStatus(MainActivity.this, message);
                                            return;
                                        default:
                                            return;
                                    }
                                } else if (success != 13) {
                                    showErrorOnUi(success);
                                    return;
                                }
                                refreshProfileStatic(MainActivity.this);
                            } catch (JSONException e) {
                                showErrorOnUi(21);
                            }
                        } else {
                            response.close();
                            showErrorOnUi(20);
                        }
                    }
                });
                return;
            }
            errorCode = 23;
        } else {
            errorCode = 24;
        }
        showError(errorCode);
    }

    /**
     * Maps server and client error codes to text. Codes 20 to 24 are produced by this class: a
     * non-2xx reply, a JSON parse failure, a transport failure, no network, and no credentials.
     * Unknown codes get the generic text plus the number; for example, 99 gives the generic error,
     * a newline, the "error code" label and " 99".
     */
    public static String getErrorText(Context context, int code) {
        switch (code) {
            case 4:
                return context.getString(drarono.nekuru.R.string.error_param);
            case 5:
                return context.getString(drarono.nekuru.R.string.error_save_file);
            case 6:
                return context.getString(drarono.nekuru.R.string.error_not_access);
            case 7:
                return context.getString(drarono.nekuru.R.string.incorrect_password_contact_admin);
            case 8:
                return context.getString(drarono.nekuru.R.string.email_not_registered);
            case 9:
                return context.getString(drarono.nekuru.R.string.email_already_registered);
            case 10:
                return context.getString(drarono.nekuru.R.string.login_not_registered);
            case 11:
                return context.getString(drarono.nekuru.R.string.error_only_read);
            case 12:
                return context.getString(drarono.nekuru.R.string.error_email_not_confirm);
            case 13:
                return context.getString(drarono.nekuru.R.string.error_account_blocked);
            case 14:
            case 15:
                return context.getString(drarono.nekuru.R.string.error_login_or_password);
            case 16:
                return context.getString(drarono.nekuru.R.string.error_account_blocked);
            case 20:
                return context.getString(drarono.nekuru.R.string.error_response);
            case 21:
                return context.getString(drarono.nekuru.R.string.error_parse_json);
            case 22:
                return context.getString(drarono.nekuru.R.string.error_http);
            case 23:
                return context.getString(drarono.nekuru.R.string.error_connect_internet);
            case 24:
                return context.getString(drarono.nekuru.R.string.signin_community);
            case 25:
                return context.getString(drarono.nekuru.R.string.signin_community);
            case 26:
                return context.getString(drarono.nekuru.R.string.signin_community);
            default:
                return context.getString(drarono.nekuru.R.string.error2) + "\n"
                        + context.getString(drarono.nekuru.R.string.error_code) + " " + code;
        }
    }

    /**
     * Code 24 gets a Sign-in action that opens login, and code 12 gets a Confirm action that opens
     * the user's own profile settings. All other codes show plain text.
     */
    public void showError(int code) {
        Snackbar snackbar = Snackbar.make(drawerLayout, getErrorText(getApplicationContext(), code), Snackbar.LENGTH_LONG);
        if (code == 24 || code == 12) {
            snackbar.setAction(getString(code == 24 ? drarono.nekuru.R.string.sign_in : drarono.nekuru.R.string.confirm),
                    view -> onSnackbarAction(code, view)).setActionTextColor(Color.WHITE);
        }
        snackbar.show();
    }

    private void onSnackbarAction(int code, View view) {
        if (code != 12) {
            if (code == 24) {
                startLoginActivity();
            }
        } else {
            openOwnProfileSettings();
        }
    }

    private void showErrorNow(int code) {
        showError(code);
    }

    /**
     * Entry point for background threads; the snackbar is created on the UI thread.
     */
    public void showErrorOnUi(int code) {
        runOnUiThread(() -> showErrorNow(code));
    }

    @Override
    public void showMessage(String message) {
        Snackbar.make(drawerLayout, message, Snackbar.LENGTH_LONG).show();
    }

    private void showMessageNow(String message) {
        showMessage(message);
    }

    public void showMessageOnUi(String message) {
        runOnUiThread(() -> showMessageNow(message));
    }

    /**
     * Sizes the popup to the drawer, using 300 by 400 dp before the first layout. The popup is
     * created focusable, so it takes key input such as Back while shown. Tapping its root element
     * dismisses it through onClick. Any failure is printed and no popup is shown.
     */
    public void showStatusPopup(View view, String status) {
        try {
            int width = drawerLayout.getWidth();
            int height = drawerLayout.getHeight();

            if (width == 0 || height == 0) {
                width = AppUtils.dpToPx(getApplicationContext(), 300);
                height = AppUtils.dpToPx(getApplicationContext(), 400);
            }

            final LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = inflater.inflate(drarono.nekuru.R.layout.popup_status,
                    (ViewGroup) findViewById(drarono.nekuru.R.id.popup_element));

            statusPopup = new PopupWindow(
                    layout, width, height, true);

            statusPopup.showAtLocation(view, Gravity.CENTER, 0, 0);

            TextView statusTextView = (TextView) layout.findViewById(drarono.nekuru.R.id.tv_status);
            TextStyler.apply(statusTextView);
            statusTextView.setText(status);
            statusTextView.setMovementMethod(new ScrollingMovementMethod());
            layout.findViewById(drarono.nekuru.R.id.popup_element).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress bar and disables every editor control while sending, then reverses both.
     * It needs an inflated editor, since all these views come from showMessageEditor.
     */
    private void setSending(boolean isSending) {
        progressBar.setVisibility(isSending ? View.VISIBLE : View.GONE);
        emojiButton.setEnabled(!isSending);
        addImageInputButton.setEnabled(!isSending);
        addImagePanelButton.setEnabled(!isSending);
        sendButton.setEnabled(!isSending);
        messageEdit.setEnabled(!isSending);
        rotateLeftButton.setEnabled(!isSending);
        rotateRightButton.setEnabled(!isSending);
        cropButton.setEnabled(!isSending);
        removeButton.setEnabled(!isSending);
        addImageView.setEnabled(!isSending);
    }

    /**
     * Static, so it does not hold an implicit reference to the activity; it keeps only the context
     * passed in. One task plays one raw sound off the UI thread. MediaPlayer.create returns null
     * when it cannot prepare the resource, in which case nothing plays. The player is released
     * when playback completes.
     */
    private static class SoundTask extends AsyncTask<Void, Void, Void> {

        private MediaPlayer mediaPlayer;
        private Context context;
        private int sound;

        SoundTask(Context context, int sound) {
            this.context = context;
            this.sound = sound;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }

            try {
                mediaPlayer = MediaPlayer.create(context, sound);
                mediaPlayer.setLooping(false);
            } catch (Exception ignored) {
            }
            if (mediaPlayer == null)
                return null;

            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setOnCompletionListener(mp -> releasePlayer(mp));
            mediaPlayer.start();
            return null;
        }

        private void releasePlayer(MediaPlayer mp) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    /**
     * Decodes the chosen skin in the background and applies it on the UI thread. Source 0 is a
     * bundled image picked by index; source 2 is a file in the skin folder. Any other source, or a
     * missing file, leaves both drawables null, so the plain average color is used.
     */
    private class SkinLoadTask extends AsyncTask<Void, Void, Void> {

        private Drawable background = null;
        private Drawable headerBackground = null;
        private int measuredWidth, measuredHeight,
                headerWidth, headerHeight,
                skinSource, skinIndex;

        SkinLoadTask(int measuredWidth, int measuredHeight,
                     int headerWidth, int headerHeight,
                     int skinSource, int skinIndex) {
            this.measuredWidth = measuredWidth;
            this.measuredHeight = measuredHeight;
            this.headerWidth = headerWidth;
            this.headerHeight = headerHeight;
            this.skinSource = skinSource;
            this.skinIndex = skinIndex;
        }

        @Override
        protected void onPreExecute() {
            // Status and navigation bars are set to black on the UI thread before decoding starts,
            // and get the themed color in applyTheme.
            getWindow().setStatusBarColor(Color.BLACK);
            getWindow().setNavigationBarColor(Color.BLACK);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap bitmap;
            switch (skinSource) {
                case 0:
                    // One decoded bitmap is scaled twice, once to the drawer size and once to the
                    // header size, so both backgrounds come from the same image.
                    bitmap = BitmapFactory.decodeResource(getResources(), QuitData.backgroundImages[skinIndex][0]);
                    background = new BitmapDrawable(getResources(),
                            AppUtils.scaleToSize(bitmap, measuredWidth, measuredHeight, false));
                    headerBackground = new BitmapDrawable(getResources(),
                            AppUtils.scaleToSize(bitmap, headerWidth, headerHeight, false));
                    break;
                case 2:
                    String path = FileUtils.getSkinDir() + File.separator
                            + App.preferences.getString("skin_file", "");
                    if (new File(path).exists()) {
                        bitmap = BitmapFactory.decodeFile(path);
                        background = new BitmapDrawable(getResources(),
                                AppUtils.scaleToSize(bitmap, measuredWidth, measuredHeight, false));
                        headerBackground = new BitmapDrawable(getResources(),
                                AppUtils.scaleToSize(bitmap, headerWidth, headerHeight, false));
                    }
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            applyTheme(result);
        }

        private void applyTheme(Void result) {
            // Marks the splash as finished first; the splash loop then fades out once it has
            // passed its last frame.
            setSplashFinished(MainActivity.this, true);
            int averageColor = App.preferences.getInt("color_averrage_bg", -16445406);
            int darkAverageColor = AppUtils.darkenColor(averageColor);
            int backAverageColor = AppUtils.getBackColor(averageColor);
            if (background != null) {
                ViewCompat.setBackground(drawerLayout, background);
            } else {
                drawerLayout.setBackgroundColor(averageColor);
            }
            if (headerBackground != null) {
                getHeaderImage(MainActivity.this).setImageDrawable(headerBackground);
            } else {
                getHeaderImage(MainActivity.this).setImageBitmap(null);
                getHeaderImage(MainActivity.this).setBackgroundColor(averageColor);
            }
            bottomSheetLayout.setBackgroundColor(backAverageColor);
            getAdBannerFrame(MainActivity.this).setBackgroundColor(darkAverageColor);
            tabBar.setBgColor(AppUtils.getTabBarColor(averageColor));
            getHeaderLayout(MainActivity.this).setBackgroundColor(AppUtils.getHeaderColor(averageColor));
            // ColorStateList picks the first matching state, so enabled items, pressed or not, get
            // the darkened color; light gray only applies to a pressed item that is not enabled.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_enabled},
                            new int[]{android.R.attr.state_pressed}
                    }, new int[]{
                    AppUtils.darkenColor(averageColor),
                    Color.LTGRAY
            });
            getNavigationView(MainActivity.this).setItemIconTintList(colorStateList);
            getNavigationView(MainActivity.this).setItemTextColor(colorStateList);
            getWindow().setStatusBarColor(darkAverageColor);
            getWindow().setNavigationBarColor(darkAverageColor);

            for (NavigationTabBar.Model model : tabBar.getModels()) {
                model.setColor(averageColor);
            }
            startFadeOutSplash(MainActivity.this);
            // The broadcast tells other app components that the theme colors have changed.
            getApplicationContext().sendBroadcast(new Intent("action_set_theme"));
        }


    }

    /**
     * Static accessors used by the inner classes and lambdas above to reach private fields of a
     * specific activity instance.
     */
    static ImageView getSendButton(MainActivity activity) {
        return activity.sendButton;
    }

    static ImageView getHeaderImage(MainActivity activity) {
        return activity.headerImage;
    }

    static LinearLayout getHeaderLayout(MainActivity activity) {
        return activity.headerLayout;
    }

    static NavigationView getNavigationView(MainActivity activity) {
        return activity.navigationView;
    }

    static EditText getValueEdit3(MainActivity activity) {
        return activity.valueEdit3;
    }

    static FrameLayout getAdBannerFrame(MainActivity activity) {
        return activity.adBannerFrame;
    }

    static FrameLayout getSplashLayout(MainActivity activity) {
        return activity.splashFrame;
    }

    static TargetModel getTargetModel(MainActivity activity) {
        return activity.targetModel;
    }

    static AdManager getAdManager(MainActivity activity) {
        return activity.adManager;
    }

    static void setSplashFinished(MainActivity activity, boolean value) {
        activity.splashFinished = value;
    }

    static void refreshTargetHints(MainActivity activity, int category, int[] values) {
        activity.updateTargetHints(category, values);
    }

    static void startFadeOutSplash(MainActivity activity) {
        activity.fadeOutSplash();
    }

    /**
     * Fades the splash to transparent over 1000 ms and then sets it GONE, so it stops covering and
     * intercepting the content.
     */
    private void fadeOutSplash() {
        ObjectAnimator fadeOutSplashAnimator = ObjectAnimator.ofFloat(splashFrame, "alpha", 0f);
        fadeOutSplashAnimator.setDuration(1000);
        fadeOutSplashAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                getSplashLayout(MainActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        fadeOutSplashAnimator.start();
    }

    //закончить анимацию сплеш скрина
    private void animateSplash(final int i) {
        if (i == 0) {
            splashImage.setVisibility(View.VISIBLE);
        }

        splashHandler.postDelayed(() -> animateSplashStep(i), 150);
    }

    /**
     * Frames 1 to 10 are shown in turn, after which the last frame stays while the loop keeps
     * ticking. The fade starts on the first step past 12 after splashFinished is set. For example,
     * if the skin is ready at 500 ms, step 13 at about 1950 ms starts the fade. If the skin never
     * loads, the loop runs until onDestroy clears splashHandler.
     */
    private void animateSplashStep(final int i) {
        int j = i + 1;
        if (j <= 10) {
            splashImage.setImageBitmap(AppUtils.getSplashFrame(getApplicationContext(), j));
        }

        if (splashFinished && j > 12) {
            fadeOutSplash();
        } else {
            animateSplash(j);
        }
    }

    /**
     * Animates the view's ALPHA between the two values over 600 ms, used for the editor's dark
     * overlay in both directions; the int arguments widen to float.
     */
    private Animator createFadeAnimator(int start, int end, View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, start, end);
        animator.setDuration(600);
        return animator;
    }

}
