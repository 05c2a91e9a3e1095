/*
 * setSkus replaces the in-app id list; subscription ids stay as they were.
 */
package billing;

import java.util.List;

/**
 * ProductIds under the name MainActivity uses: its skus are in-app products.
 */
public class SkuList extends ProductIds {

    public void setSkus(List<String> skus) {
        setInAppIds(skus);
    }
}
