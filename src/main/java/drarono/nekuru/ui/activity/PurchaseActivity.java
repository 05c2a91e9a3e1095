/*
 * Shows a list of purchasable items as cards: ad removal, premium and three help tiers. Tapping a
 * card flips to a detail view with a buy button. Buying goes through BillingManager, whose
 * LiveData streams of new and owned purchases come back here to set the "premium" and "adremove"
 * preference flags and show a thank-you dialog. A long press on the buy button for ad removal or
 * premium opens a code dialog instead. The code is posted to a backend with OkHttp and is granted
 * only when the hash in the response matches one computed locally. The showingCodeEntry flag
 * records which of the two views is showing, and only flipViews toggles it, so back navigation and
 * grants both rely on it to return to the list.
 */
package drarono.nekuru.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.loader.AccountSyncLoader;
import app.util.AppUtils;
import app.util.QuitData;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import com.android.billingclient.api.Purchase;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import billing.BillingManager;
import billing.ProductIds;
import billing.ProductItem;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseActivity;

/**
 * The preference writes in this class use commit(), which saves synchronously, so this lint
 * warning is suppressed.
 */
@SuppressLint("ApplySharedPref")
public class PurchaseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The cards array mirrors this order. Index 0 is the ad-removal card, which hideFirstCard
     * hides, so reordering these ids changes which card disappears.
     */
    private final int[] cardIds = new int[]{
            R.id.card_ad_remove,
            R.id.card_premium,
            R.id.card_help_1,
            R.id.card_help_3,
            R.id.card_help_5};

    /**
     * Filled in bindViews, index for index with cardIds.
     */
    private final CardView[] cards = new CardView[cardIds.length];

    private LinearLayout purchasesLayout;
    private FrameLayout purchaseFrame;
    private ImageView purchaseImage;
    private TextView purchaseText;
    private TextView purchaseButton;

    private int backgroundColor;
    private int statusBarColor;
    private int cardColor;

    private Vibrator vibrator;

    /**
     * True while the detail frame is visible instead of the card list. bindViews sets it directly,
     * and flipViews inverts it on every call.
     */
    private boolean showingCodeEntry = false;
    /**
     * Product id used as the switch key in updateProductView, onPurchaseLongClick and
     * verifyPromoCode, and passed to launchPurchase. onCreate overwrites it with the "purchase"
     * intent extra.
     */
    private String selectedProduct = "";
    private BillingManager billingManager;
    private ProductIds productIds;
    /**
     * Holds the last list delivered by the new-purchases stream, replaced whole on each update.
     */
    private final List purchases = new ArrayList<>();
    /**
     * Holds the last list delivered by the owned-purchases stream, replaced whole on each update.
     */
    private final List ownedPurchases = new ArrayList<>();

    final int zeroValue = 0;
    final int oneValue = 1;
    final int unitValue = 1;
    final int twoValue = 2;

    private OkHttpClient httpClient;

    /**
     * Builds the HTTP client once per activity, with 10-second connect, write and read timeouts.
     * The AppUtils.BACKEND interceptor is applied to every call, including the promo-code check.
     */
    public PurchaseActivity() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        int timeout = 10;
        builder.connectTimeout(timeout, TimeUnit.SECONDS);
        builder.writeTimeout(timeout, TimeUnit.SECONDS);
        builder.readTimeout(timeout, TimeUnit.SECONDS);
        builder.addInterceptor(AppUtils.BACKEND);

        httpClient = builder.build();
    }

    /**
     * Grants ad removal: clears "adremovesinchronize", sets "adremove", and starts an account sync
     * with SET_ADREMOVE when credentials exist. It shows a dialog and touches views, so it must
     * run on the UI thread; grantAdRemoveAsync covers network callbacks.
     */
    private void grantAdRemove() {
        App.prefsEditor.putBoolean("adremovesinchronize", false).commit();
        App.prefsEditor.putBoolean("adremove", true).commit();
        if (AppUtils.hasCredentials())
            new AccountSyncLoader(getApplicationContext(), QuitData.Action.SET_ADREMOVE).loadInBackground();

        showThanksDialog(getString(R.string.thanks_content_ad_remove) + getString(R.string.reload_app));
        // Returns to the card list only if the detail view is currently showing.
        updateViewState();
    }

    /**
     * When the detail view is visible, flips back to the list and hides the ad-removal card again.
     * When the list is showing, it does nothing.
     */
    private void updateViewState() {
        if (showingCodeEntry) {
            flipViews();
            hideFirstCard();
        }
    }

    /**
     * Hides cards[0], the ad-removal card. Runs at bind time and after every grant.
     */
    private void hideFirstCard() {
        cards[0].setVisibility(View.GONE);
        if (AppUtils.hasCredentials()) {
        }
    }



    /**
     * Animates between list and detail, choosing the direction from showingCodeEntry. The outgoing
     * view's listener shows the incoming view when the animation starts and hides the outgoing one
     * when it ends, so both are visible only during the flip. The flag flips immediately rather
     * than on animation end, so a second call mid-flip already animates the reverse way.
     */
    private void flipViews() {
        // Set the camera distance of both views for the flip animation.
        final float scale = AppUtils.dpToPx(getApplicationContext(), 7500);
        purchaseFrame.setCameraDistance(scale);
        purchasesLayout.setCameraDistance(scale);

        final AnimatorSet flipInAnim;
        final AnimatorSet flipOutAnim;

        // Detail to list: the list flips in and the detail frame flips out.
        if (showingCodeEntry) {
            flipInAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.in_animation_forward_y);
            flipInAnim.setTarget(purchasesLayout);
            flipOutAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.out_animation_forward_y);
            flipOutAnim.setTarget(purchaseFrame);
            flipOutAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Restores the list title, because updateProductView replaced it with the
                    // product title.
                    setTitle(getString(R.string.drawer_menu_purchases));
                    purchasesLayout.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    purchaseFrame.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationCancel(Animator animator) {}
                @Override
                public void onAnimationRepeat(Animator animator) {}
            });
            showingCodeEntry = false;
        } else {
            // List to detail: the detail frame flips in and the list flips out.
            flipInAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.in_animation_back_y);
            flipInAnim.setTarget(purchaseFrame);
            flipOutAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.out_animation_back_y);
            flipOutAnim.setTarget(purchasesLayout);
            flipOutAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    purchaseFrame.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    purchasesLayout.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationCancel(Animator animator) {}
                @Override
                public void onAnimationRepeat(Animator animator) {}
            });
            showingCodeEntry = true;
        }
        // Both animators start together so the out and in halves run in step.
        flipOutAnim.start();
        flipInAnim.start();
    }

    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_back));
        // The toolbar arrow goes through onBackPressed, so from the detail view it flips back
        // instead of closing the screen.
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.setBackgroundColor(backgroundColor);
        getWindow().setStatusBarColor(statusBarColor);
        getWindow().setNavigationBarColor(statusBarColor);
        setTitle(getString(R.string.drawer_menu_purchases));
    }

    /**
     * Binds views, tints the cards and registers their click listener. The starting view depends
     * on selectedProduct: an empty id shows the list, while any other id opens the detail view
     * directly with no animation.
     */
    private void bindViews() {
        purchasesLayout = findViewById(R.id.ll_purchases);
        purchaseFrame = findViewById(R.id.frame_purchase);
        purchaseImage = findViewById(R.id.iv_purchase);
        purchaseText = findViewById(R.id.tv_purchase_text);
        purchaseButton = findViewById(R.id.tv_purchase);

        final CardView purchaseCard = findViewById(R.id.card_purchase);
        purchaseCard.setCardBackgroundColor(cardColor);
        for (int i = 0; i < cardIds.length; ++i) {
            cards[i] = findViewById(cardIds[i]);
            cards[i].setCardBackgroundColor(cardColor);
            cards[i].setOnClickListener(this);
        }
        // A short press starts billing; a long press opens the code dialog.
        purchaseButton.setOnClickListener(this::onPurchaseClick);
        purchaseButton.setOnLongClickListener(this::onPurchaseLongClick);

        hideFirstCard();
    
        if (selectedProduct.isEmpty()) {
            purchasesLayout.setVisibility(View.VISIBLE);
            purchaseFrame.setVisibility(View.GONE);
        } else {
            // Set directly rather than through flipViews, so opening on a product skips the
            // animation.
            showingCodeEntry = true;
            purchasesLayout.setVisibility(View.GONE);
            purchaseFrame.setVisibility(View.VISIBLE);
            updateProductView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back from the detail view flips to the list; back from the list closes the activity.
        if (showingCodeEntry) {
            flipViews();
        } else {
            finish();
        }
    }

    /**
     * Maps the tapped card to its product id, fills the detail view and flips to it. For example,
     * card_help_3 sets "nekuru_key_help_three", updateProductView shows ic_coin_3 with the help
     * text, and the flip moves to detail because the flag was false. An unmatched id keeps the
     * previous product.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_premium:
                selectedProduct = "nekuru_key_premium";
                break;
            case R.id.card_ad_remove:
                selectedProduct = "nekuru_key_ad_remove";
                break;
            case R.id.card_help_1:
                selectedProduct = "nekuru_key_help_one";
                break;
            case R.id.card_help_3:
                selectedProduct = "nekuru_key_help_three";
                break;
            case R.id.card_help_5:
                selectedProduct = "nekuru_key_help_five";
                break;
        }
        // Content is filled before the flip so the detail view animates in already showing the
        // right product.
        updateProductView();
        flipViews();
    }


    /**
     * Callback from the input dialog. Empty input shows a toast and reopens the dialog; anything
     * else is sent for verification.
     */
    private void onCodeEntered(MaterialDialog dialog, CharSequence text) {
        if (text.toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.did_not_enter_code), Toast.LENGTH_LONG).show();
            showCodeDialog();
        } else {
            verifyPromoCode(text.toString());
        }
    }

    /**
     * Closing the thanks dialog with its button ends the activity.
     */
    private void onThanksDismissed(MaterialDialog d, DialogAction w) {
        finish();
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private void onPurchaseClick(View view) {
        launchPurchaseFlow();
    }

    /**
     * Only ad removal and premium accept codes; other products get no dialog. It always returns
     * true to consume the long press, so no ordinary click follows it.
     */
    private boolean onPurchaseLongClick(View view) {
        if (selectedProduct.equals("nekuru_key_ad_remove") || selectedProduct.equals("nekuru_key_premium")) {
            AppUtils.vibrateShort(vibrator);
            showCodeDialog();
        }
        return true;
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Same steps as grantAdRemove, using "premiumsinchronize", "premium" and SET_PREMIUM.
     */
    private void grantPremium() {
        App.prefsEditor.putBoolean("premiumsinchronize", false).commit();
        App.prefsEditor.putBoolean("premium", true).commit();
        if (AppUtils.hasCredentials())
            new AccountSyncLoader(getApplicationContext(), QuitData.Action.SET_PREMIUM).loadInBackground();

        showThanksDialog(getString(R.string.thanks_content_premium) + getString(R.string.reload_app));
        updateViewState();
    }



    /**
     * Sets the title, image, description and button label for selectedProduct, leaving the views
     * unchanged for an unknown id. The three help tiers share the description and label and differ
     * only in title and coin icon.
     */
    private void updateProductView() {
        switch (selectedProduct) {
            case "nekuru_key_premium":
                setTitle(R.string.premium);
                purchaseImage.setImageResource(R.drawable.ic_crown);
                purchaseText.setText(R.string.premium_description);
                purchaseButton.setText(R.string.buy);
                break;
            case "nekuru_key_ad_remove":
                setTitle(R.string.remove_ad);
                purchaseImage.setImageResource(R.drawable.ic_ad_remove);
                purchaseText.setText(R.string.remove_ad_description);
                purchaseButton.setText(R.string.ad_off);
                break;
            case "nekuru_key_help_one":
                setTitle(R.string.help_1);
                purchaseImage.setImageResource(R.drawable.ic_coin_1);
                purchaseText.setText(R.string.help_description);
                purchaseButton.setText(R.string.help);
                break;
            case "nekuru_key_help_three":
                setTitle(R.string.help_3);
                purchaseImage.setImageResource(R.drawable.ic_coin_3);
                purchaseText.setText(R.string.help_description);
                purchaseButton.setText(R.string.help);
                break;
            case "nekuru_key_help_five":
                setTitle(R.string.help_5);
                purchaseImage.setImageResource(R.drawable.ic_coin_5);
                purchaseText.setText(R.string.help_description);
                purchaseButton.setText(R.string.help);
                break;
        }
    }

    /**
     * OkHttp callbacks do not run on the main thread, so the grant is posted to the UI thread.
     */
    public void grantAdRemoveAsync() {
        runOnUiThread(this::grantAdRemove);
    }

    /**
     * Maps selectedProduct to a type code and returns silently for products other than ad removal
     * or premium. Without a network it shows a toast right away. Otherwise it enqueues a form POST
     * with type_promo_code and promo_code, and the result comes back asynchronously.
     */
    void verifyPromoCode(final String promoCode) {
        // 0 = ad removal code, 1 = premium code
        final int typePurch;
        if (selectedProduct.equals("nekuru_key_ad_remove"))
            typePurch = 0;
        else if (selectedProduct.equals("nekuru_key_premium"))
            typePurch = 1;
        else
            typePurch = -1;

        if (typePurch == -1)
            return;

        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            FormBody postData = new FormBody.Builder()
                    .add("type_promo_code", String.valueOf(typePurch))
                    .add("promo_code", promoCode)
                    .build();
            Request request = new Request.Builder()
                    .url("http://promo.example/notsmoke/community/settings/check_promo_code.php")
                    .post(postData)
                    .build();

            // Both callbacks run off the UI thread, so every reply goes through the Async helpers.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    showErrorAsync(getString(R.string.error2));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx status gets the generic error2 toast.
                    if (response.isSuccessful()) {
                        String responseData = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);
                            int success = jsonObject.getInt("success");
                            // A success of 1 still needs the hash check, and 2 means the code was
                            // refused. Any other value is shown after error1; for example, 5 shows
                            // error1 followed by " 5". A missing key raises JSONException.
                            switch (success) {
                                case 1:
                                    // The code is accepted only if the returned hash matches the local one.
                                    String request_hash = jsonObject.getString("request_hash");
                                    // Hashes the entered code with the type code as the second
                                    // argument; for example, a premium code is hashed with "1".
                                    String returning_hash = AppUtils.hashPassword(promoCode, String.valueOf(typePurch));
                                    if (request_hash.equals(returning_hash)) {
                                        // typePurch can only be 0 or 1 here because of the early
                                        // return above.
                                        switch (typePurch) {
                                            case 0:
                                                grantAdRemoveAsync();
                                                break;
                                            case 1:
                                                grantPremiumAsync();
                                                break;
                                        }
                                    } else {
                                        showErrorAsync(getString(R.string.error2) + "\nInvalid hash");
                                    }
                                    break;
                                case 2:
                                    showErrorAsync(getString(R.string.code_not_valid));
                                    break;
                                default:
                                    showErrorAsync(getString(R.string.error1) + " " + success);
                                    break;
                            }
                        } catch (JSONException e) {
                            showErrorAsync(getString(R.string.error2) + "\n" + e.getMessage());
                        } catch (NoSuchAlgorithmException e) {
                            showErrorAsync(getString(R.string.error2) + "\n" + "NoSuchAlgorithmException");
                        }
                    } else {
                        showErrorAsync(getString(R.string.error2));
                    }
                }
            });
        } else {
            // Runs on the calling thread, which is the UI thread when called from the dialog
            // callback.
            Toast.makeText(getApplicationContext(), getString(R.string.error_connect_internet), Toast.LENGTH_LONG).show();
        }
    }




    /**
     * Dark input dialog with an empty prefill. Only the send button passes the text to
     * onCodeEntered; cancel just dismisses.
     */
    void showCodeDialog() {
        new MaterialDialog.Builder(this).theme(Theme.DARK)
                .title(getString(R.string.enter_code))
                .input(getString(R.string.code), "", this::onCodeEntered)
                .negativeText(R.string.cancel)
                .positiveText(R.string.send)
                .show();
    }

    /**
     * Single close button, which also finishes the activity through onThanksDismissed.
     */
    public void showThanksDialog(String message) {
        new MaterialDialog.Builder(this).theme(Theme.DARK)
                .title(R.string.thanks_title)
                .content(message)
                .positiveText(R.string.close).onPositive(this::onThanksDismissed).show();
    }


    /**
     * Registers the five in-app ids, obtains the BillingManager for the application and attaches
     * the listener. It then observes four LiveData streams with this activity as lifecycle owner,
     * so their updates stop after the activity is destroyed. The casts are needed because the
     * streams are untyped.
     */
    public void initBilling() {
        productIds = new ProductIds();
        final List<String> inApps = new ArrayList<>();
        inApps.add("nekuru_key_premium");
        inApps.add("nekuru_key_ad_remove");
        inApps.add("nekuru_key_help_one");
        inApps.add("nekuru_key_help_three");
        inApps.add("nekuru_key_help_five");
        productIds.setInAppIds(inApps);
        billingManager = BillingManager.getInstance(getApplication(), productIds);
        billingManager.setListener(new BillingManager.Listener() {
            @Override
            public void onSetupFinished(int billingResponseCode, String message) {
                // Only response code 1 passes silently; any other code shows message_purchase_off.
                if (billingResponseCode != 1) {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_purchase_off), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNoData() {
                Toast.makeText(getApplicationContext(), getString(R.string.message_purchase_no_data), Toast.LENGTH_LONG).show();
            }
        });

        // New purchases run the full grant with a dialog, while owned purchases only restore flags
        // silently.
        billingManager.getNewPurchases().observe(this, p -> onPurchasesUpdated((List<Purchase>) p));
        billingManager.getOwnedPurchases().observe(this, p -> savePurchaseFlags((List<Purchase>) p));
        billingManager.getProductDetails().observe(this, p -> onProductDetails((Map<String, com.android.billingclient.api.ProductDetails>) p));
        billingManager.getSubscriptionDetails().observe(this, p -> onSubscriptionDetails((Map<String, com.android.billingclient.api.ProductDetails>) p));
    }

    public void grantPremiumAsync() {
        runOnUiThread(this::grantPremium);
    }

    /**
     * Walks the in-app ids in registration order, skips ids missing from the map, and wraps each
     * found entry in a ProductItem with both numeric arguments 0.
     */
    public void onProductDetails(Map<String, com.android.billingclient.api.ProductDetails> detailsMap) {
        List<ProductItem> items = new ArrayList<>();
        for (String productId : (List<String>) productIds.getInAppIds()) {
            com.android.billingclient.api.ProductDetails details = detailsMap.get(productId);
            if (details == null) {
                continue;
            }
            ProductItem item = new ProductItem(details, 0, 0);
            items.add(item);
        }
    }

    /**
     * Replaces the cached list, then checks only the first product id of each purchase. Premium
     * and ad removal run the full grant (flags, sync, thanks dialog, flip back); help tiers only
     * show thanks. Several purchases in one update each open a dialog, and an empty list only
     * clears the cache.
     */
    public void onPurchasesUpdated(List<Purchase> purchases) {
        this.purchases.clear();
        this.purchases.addAll(purchases);

        for (Purchase p : purchases) {
            switch ((String) p.getProducts().get(0)) {
                case "nekuru_key_premium":
                    grantPremium();
                    break;
                case "nekuru_key_ad_remove":
                    grantAdRemove();
                    break;
                case "nekuru_key_help_one":
                case "nekuru_key_help_three":
                case "nekuru_key_help_five":
                    showThanksDialog(getString(R.string.thanks_content_help));
                    break;
            }
        }
    }

    /**
     * Restores flags from owned purchases: sets only "premium" or "adremove", without resetting
     * the sync flags or showing a dialog, and ignores help items. It never sets a flag to false,
     * so a product missing from the list leaves its earlier flag as it was.
     */
    public void savePurchaseFlags(List<Purchase> purchases) {
        this.ownedPurchases.clear();
        this.ownedPurchases.addAll(purchases);

        for (Purchase p : purchases) {
            switch ((String) p.getProducts().get(0)) {
                case "nekuru_key_premium":
                    App.prefsEditor.putBoolean("premium", true).commit();
                    break;
                case "nekuru_key_ad_remove":
                    App.prefsEditor.putBoolean("adremove", true).commit();
                    break;
                case "nekuru_key_help_one":
                case "nekuru_key_help_three":
                case "nekuru_key_help_five":
                    break;
            }
        }
    }

    /**
     * Same walk as onProductDetails, over the subscription ids instead of the in-app ids.
     */
    public void onSubscriptionDetails(Map<String, com.android.billingclient.api.ProductDetails> detailsMap) {
        List<ProductItem> items = new ArrayList<>();
        for (String productId : (List<String>) productIds.getSubscriptionIds()) {
            com.android.billingclient.api.ProductDetails details = detailsMap.get(productId);
            if (details == null) {
                continue;
            }
            ProductItem item = new ProductItem(details, 0, 0);
            items.add(item);
        }
    }


    /**
     * Posts the toast to the UI thread, for use from network callbacks.
     */
    public void showErrorAsync(String msg) {
        runOnUiThread(() -> showToast(msg));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        // Colors come from the stored average background color, with a fixed default when none is
        // stored. The status and navigation bars use a lighter variant, and the cards use a shaded
        // one.
        backgroundColor = App.preferences.getInt("color_averrage_bg", -16445406);
        statusBarColor = AppUtils.getLightColor(backgroundColor);
        cardColor = AppUtils.getShadedColor(backgroundColor);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // The "purchase" extra chooses the product to open directly; bindViews decides the
        // starting view from it.
        selectedProduct = getIntent().getStringExtra("purchase");

        // The order matters: setupToolbar and bindViews need the colors above, and the billing
        // observers can call grant methods that use views bound in bindViews.
        setupToolbar();
        bindViews();
        initBilling();
    }

    /**
     * Starts the billing flow for selectedProduct as an "inapp" product; the result comes back
     * through the new-purchases stream.
     */
    void launchPurchaseFlow() {
        billingManager.launchPurchase(this, "inapp", selectedProduct);
    }
}
