/*
 * Keeps one BillingClient for the whole process and feeds Play Billing results into LiveData that
 * screens observe. getInstance rebinds the shared instance to a screen's product ids, then either
 * queries at once or connects. When it connects, onBillingSetupFinished reports to the listener
 * and runs the query. query asks for in-app and subscription details and for the owned in-app
 * purchases; the details are also kept in a map that launchPurchase looks up by id, so a purchase
 * can only start after its details have arrived. Purchases made through the flow arrive in
 * onPurchasesUpdated and go to newPurchases.
 */
package billing;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play Billing for the app: one client, connected on first use; owned purchases, purchases
 * just made and the store's product details are published as LiveData.
 */
public class BillingManager implements BillingClientStateListener, PurchasesUpdatedListener {

    public interface Listener {
        /** billingResponseCode 1: billing is set up; any other value: purchases are off. */
        void onSetupFinished(int billingResponseCode, String message);

        /** The store has no details for the products asked for. */
        void onNoData();
    }

    /**
     * Created on the first getInstance call and reused afterwards, so every screen shares one
     * client and one details map.
     */
    private static BillingManager instance;

    private final BillingClient client;
    private ProductIds productIds;
    private Listener listener;
    private final Map<String, ProductDetails> details = new HashMap<>();
    private final MutableLiveData<List<Purchase>> ownedPurchases = new MutableLiveData<>();
    /**
     * Not final: getInstance swaps in a fresh LiveData, so observers from an earlier screen stop
     * receiving later purchases.
     */
    private MutableLiveData<List<Purchase>> newPurchases = new MutableLiveData<>();
    private final MutableLiveData<Map<String, ProductDetails>> productDetails = new MutableLiveData<>();
    private final MutableLiveData<Map<String, ProductDetails>> subscriptionDetails = new MutableLiveData<>();

    private BillingManager(Context context) {
        client = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    public static BillingManager getInstance(Context context, ProductIds productIds) {
        if (instance == null) {
            // Only the application context is kept, so the long-lived instance holds no calling
            // activity.
            instance = new BillingManager(context.getApplicationContext());
        }
        instance.productIds = productIds;
        // A new screen sets its own listener and must not get purchases an earlier screen handled.
        instance.listener = null;
        instance.newPurchases = new MutableLiveData<>();
        // When the client is already connected, the query runs now and onSetupFinished is not
        // called again. listener is null at this point, so a screen must call setListener before
        // setup completes to hear its result.
        if (instance.client.isReady()) {
            instance.query();
        } else {
            instance.client.startConnection(instance);
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Products the user owns (MainActivity's name). */
    public LiveData<List<Purchase>> getPurchases() {
        return ownedPurchases;
    }

    public LiveData<List<Purchase>> getOwnedPurchases() {
        return ownedPurchases;
    }

    public LiveData<List<Purchase>> getNewPurchases() {
        return newPurchases;
    }

    public LiveData<Map<String, ProductDetails>> getProductDetails() {
        return productDetails;
    }

    public LiveData<Map<String, ProductDetails>> getSubscriptionDetails() {
        return subscriptionDetails;
    }

    public void launchPurchase(Activity activity, String productType, String productId) {
        // details holds every product returned so far, of either type; an id not yet returned,
        // including one asked for before the query finishes, leads to onNoData and no flow.
        ProductDetails product = details.get(productId);
        if (product == null) {
            if (listener != null) listener.onNoData();
            return;
        }
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build()))
                .build());
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        boolean ok = result.getResponseCode() == BillingResponseCode.OK;
        // The listener gets 1 for OK and 0 for any other response code, together with the store's
        // debug message.
        if (listener != null) listener.onSetupFinished(ok ? 1 : 0, result.getDebugMessage());
        if (ok) query();
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Cancelled or failed flows, and a null list, post nothing.
        if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            newPurchases.postValue(purchases);
        }
    }

    private void query() {
        // The detail queries and the owned-purchase query are asynchronous and post independently,
        // so observers may see their results in any order.
        queryDetails(productIds.getInAppIds(), ProductType.INAPP, productDetails);
        queryDetails(productIds.getSubscriptionIds(), ProductType.SUBS, subscriptionDetails);
        // Only in-app purchases are listed as owned; subscriptions are not part of this query.
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build(),
                (result, purchases) -> ownedPurchases.postValue(purchases));
    }

    private void queryDetails(List<String> ids, String type, MutableLiveData<Map<String, ProductDetails>> target) {
        // An empty id list sends no request and posts nothing, e.g. a SkuList with no
        // subscriptions leaves subscriptionDetails without a value.
        if (ids.isEmpty()) return;
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
        }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, list) -> {
                    Map<String, ProductDetails> map = new HashMap<>();
                    for (ProductDetails d : list) map.put(d.getProductId(), d);
                    // putAll adds to the map shared with the other product type instead of
                    // replacing it, so launchPurchase finds products of both types.
                    details.putAll(map);
                    if (map.isEmpty() && listener != null) listener.onNoData();
                    // postValue is used because this callback may arrive off the main thread;
                    // LiveData delivers the map on the main thread.
                    target.postValue(map);
                });
    }
}
