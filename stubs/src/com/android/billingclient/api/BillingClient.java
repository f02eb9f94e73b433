// Stand-in for Google Play Billing Library 3 (not available here; the served 4.x lacks
// Purchase.getSku): BillingClient. It connects at once and answers from TEST_PURCHASES and
// TEST_PRODUCTS, which only a test fills: the app stays unpaid and is offered no product, and its
// purchase flow ends cancelled, with no purchase.
// Every answer comes on the main thread, after the current message.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /**
     * Test hook: the purchases the store holds for this user. Empty unless a test adds some; the
     * app never touches it.
     */
    public static final List<Purchase> TEST_PURCHASES = new ArrayList<>();
    /**
     * Test hook: the products the store offers, product id to price. Empty unless a test adds some.
     */
    public static final Map<String, String> TEST_PRODUCTS = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This stub builds even with no listener or without enablePendingPurchases, while the
         * library's build throws in both cases. A missing listener here only silences
         * launchBillingFlow.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // This stub is ready at once and always reports OK. The library first binds to the store
        // service and can report a failure or a disconnect.
        ready = true;
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * Before the connection is up the answer has no list, as in the library.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(null);
        }
        return new Purchase.PurchasesResult(new ArrayList<>(TEST_PURCHASES));
    }

    /**
     * This stub answers even before startConnection and ignores the type. The library reports
     * SERVICE_DISCONNECTED when it is not connected.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        List<Purchase> history = new ArrayList<>(TEST_PURCHASES);
        handler.post(() -> historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), history));
    }

    /**
     * Details only for the asked-for products that the store offers.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            if (TEST_PRODUCTS.containsKey(sku)) {
                details.add(new SkuDetails(sku, TEST_PRODUCTS.get(sku)));
            }
        }
        handler.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * Acknowledges the held purchase with the token; a token held by none is not owned.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : TEST_PURCHASES) {
            if (params.purchaseToken != null && params.purchaseToken.equals(purchase.getPurchaseToken())) {
                purchase.setAcknowledged();
                code = BillingResponseCode.OK;
            }
        }
        int result = code;
        handler.post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(result)));
    }

    /**
     * No store sheet can be shown here: the flow ends as if the user cancelled it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (listener != null) {
            handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return new BillingResult(BillingResponseCode.OK);
    }
}
