/*
 * Two id lists that BillingManager reads on each query: setInAppIds stores the caller's list
 * object itself, while the subscription list starts empty and is only reachable through its
 * getter.
 */
package billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The product ids BillingManager asks the store about: one-time (in-app) products and subscriptions.
 */
public class ProductIds {
    private List<String> inAppIds = new ArrayList<>();
    private final List<String> subscriptionIds = new ArrayList<>();

    public List<String> getInAppIds() {
        return inAppIds;
    }

    public void setInAppIds(List<String> inAppIds) {
        this.inAppIds = inAppIds;
    }

    public List<String> getSubscriptionIds() {
        return subscriptionIds;
    }
}
