// Stand-in for Google Play Billing Library 3 (not available here; the served 4.x lacks
// Purchase.getSku): SkuDetails, a product and its price.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    /**
     * Made from its fields here, unlike the library, which parses JSON.
     */
    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
