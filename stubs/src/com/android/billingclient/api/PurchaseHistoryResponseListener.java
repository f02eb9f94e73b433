// Stand-in for Google Play Billing Library 3 (not available here; the served 4.x lacks
// Purchase.getSku): PurchaseHistoryResponseListener.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<Purchase> purchases);
}
