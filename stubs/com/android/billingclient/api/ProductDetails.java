// Stand-in for com.android.billingclient.api.ProductDetails (the app only passes it along).
package com.android.billingclient.api;

public class ProductDetails {
}
