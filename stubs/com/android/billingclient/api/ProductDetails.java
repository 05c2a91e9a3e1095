// Stand-in for com.android.billingclient.api.ProductDetails (the billing stand-in offers none).
package com.android.billingclient.api;

public class ProductDetails {

    private String productId;

    /**
     * Always null here, since nothing sets it; real details carry the product ID.
     */
    public String getProductId() {
        return productId;
    }
}
