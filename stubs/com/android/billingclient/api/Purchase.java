// Stand-in for com.android.billingclient.api.Purchase: a bought product list (the billing stand-in creates none unless a test adds one).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final List<String> products;

    /**
     * Built from a product list here; the real Purchase is parsed from purchase JSON and a
     * signature.
     */
    public Purchase(List<String> products) {
        this.products = products;
    }

    public List<String> getProducts() {
        return products;
    }
}
