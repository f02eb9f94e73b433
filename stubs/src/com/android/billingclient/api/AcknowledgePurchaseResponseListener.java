// Stand-in for Google Play Billing Library 3 (not available here; the served 4.x lacks
// Purchase.getSku): AcknowledgePurchaseResponseListener.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
