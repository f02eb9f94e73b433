// Stand-in for Google Play Billing Library 3 (not available here; the served 4.x lacks
// Purchase.getSku): SkuDetailsParams.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Building without a type or list gives null type and empty list here, where Play Billing's
 * build() throws.
 */
public class SkuDetailsParams {
    final List<String> skusList;
    final String skuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        this.skusList = skusList;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skusList = new ArrayList<>();
        private String skuType;

        public Builder setSkusList(List<String> skusList) {
            this.skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList, skuType);
        }
    }
}
