// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing): it connects, offers no
// product and finds no purchase, so a purchase flow ends as not available. Only a test's own call to
// addPurchase records a bought product.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
    }

    private static final List<Purchase> purchases = new ArrayList<>();

    /** Tests only: the store then reports this purchase as owned. */
    public static void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /** Tests only: forgets the recorded purchases. */
    public static void clearPurchases() {
        purchases.clear();
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        // Always answers OK with an empty list, whatever the params name, whereas the real client
        // returns the details Google Play holds for those products.
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>());
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Fails at once with ITEM_UNAVAILABLE and calls the listener synchronously with null
        // purchases, while the real client opens Google Play's purchase screen.
        BillingResult result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "");
        listener.onPurchasesUpdated(result, null);
        return result;
    }
}
