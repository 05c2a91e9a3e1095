/*
 * Immutable row holder: the constructor assigns its three arguments to public final fields that
 * readers access directly.
 */
package billing;

import com.android.billingclient.api.ProductDetails;

/**
 * A product row: the store's details and two ints the callers give (0 and 0 in every call).
 */
public class ProductItem {
    public final ProductDetails details;
    public final int type;
    public final int state;

    public ProductItem(ProductDetails details, int type, int state) {
        this.details = details;
        this.type = type;
        this.state = state;
    }
}
