/*
 * Shows the monthly and yearly subscription prices, starts a purchase when one is tapped, and
 * records a completed purchase in AppPref as removing ads. onCreate calls markActive, which
 * connects the BillingClient and then reads owned subscriptions and product details.
 * onSkuDetailsLoaded fills the price labels and keeps the SkuDetails that the click handler needs
 * to launch a billing flow. Purchase results come back through onPurchasesUpdated to
 * handlePurchases, which acknowledges new purchases. Acknowledgement success, or an already
 * acknowledged purchase, ends in refresh through getConsentCallback(), and refresh always closes
 * the screen.
 */
package com.sm.drivesafe.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.common.module.activity.PrivacyPolicyActivity;
import com.common.module.storage.AppPref;
import com.sm.drivesafe.R;
import com.sm.drivesafe.callback.Clearable;
import com.sm.drivesafe.callback.Refreshable;
import com.sm.drivesafe.utils.AppDialogs;
import com.sm.drivesafe.utils.AppUtils;
import com.sm.drivesafe.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SubscriptionActivity extends ConsentActivityBase implements PurchasesUpdatedListener, Refreshable, Clearable {

    /**
     * Every acknowledgePurchase call in handlePurchases passes this listener, so all
     * acknowledgement results arrive in onAcknowledgeResult.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = this::onAcknowledgeResult;
    @BindView(R.id.tvMonthlyPrice)
    AppCompatTextView tvMonthlyPrice;
    @BindView(R.id.tvYearlyPrice)
    AppCompatTextView tvYearlyPrice;
    @BindView(R.id.tvRestore)
    AppCompatTextView tvRestore;
    @BindView(R.id.viewRestore)
    View viewRestore;
    /**
     * Both stay null until onSkuDetailsLoaded matches the product ids; while null, tapping a price
     * shows a please-wait toast instead of launching a purchase.
     */
    private SkuDetails monthlySku, yearlySku;
    private BillingClient billingClient;
    /**
     * Reset in onCreate and set by handlePurchases for any PURCHASED purchase; refresh reads it to
     * decide between RESULT_OK with a success toast and a plain finish.
     */
    private boolean purchaseHandled;

    /**
     * Runs when an acknowledge request completes. Only an OK result writes the ad-removal flags,
     * clears the pending flag and calls refresh, which closes the screen. Any other result changes
     * nothing and leaves the screen open.
     */
    private void onAcknowledgeResult(BillingResult billingResult) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            AppPref.getInstance(this).setValue("EEA_USER", false);
            AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", false);
            AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", true);
            AppPref.getInstance(this).setValue("IS_PURCHASE_PENDING", false);

            // Called in the same place in both purchase branches, after the flags are written and
            // before refresh closes the activity.
            deleteMessagingToken();

            if (getConsentCallback() != null) {
                getConsentCallback().refresh();
            }
        }
    }

    /**
     * Callback from querySkuDetailsAsync in markActive. purchasesResult was read before that async
     * query started, so owned plans and prices are applied together here.
     */
    private void onSkuDetailsLoaded(Purchase.PurchasesResult purchasesResult, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        try {
            // The async reply can arrive after the user has left, so views are not touched once
            // the activity is finishing.
            if (!isFinishing()) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {

                            // Product ids must match the list queried in markActive exactly. A
                            // label becomes the price followed by "/" and the R.string.month text.
                            if ("carlauncher_monthly".equals(skuDetails.getSku())) {
                                tvMonthlyPrice.setText(skuDetails.getPrice().concat("/").concat(getString(R.string.month)));
                                monthlySku = skuDetails;
                            }

                            if ("carlaucher_yearly".equals(skuDetails.getSku())) {
                                tvYearlyPrice.setText(skuDetails.getPrice().concat("/").concat(getString(R.string.year)));
                                yearlySku = skuDetails;
                            }
                        }

                        //Check if there is any existing purchase
                        if (purchasesResult != null && purchasesResult.getPurchasesList() != null) {
                            for (Purchase purchase : purchasesResult.getPurchasesList()) {

                                if (purchase.getSku().equals("carlauncher_monthly")) {
                                    tvMonthlyPrice.setText(R.string.monthly_subscribed_plan);
                                }

                                if (purchase.getSku().equals("carlaucher_yearly")) {
                                    tvMonthlyPrice.setVisibility(View.GONE);
                                    tvYearlyPrice.setText(R.string.yearly_subscribed_plan);
                                }

                                // Only the first purchase in the list sets purchasedSku. Its
                                // auto-renew state alone decides whether the restore option
                                // appears, and later purchases are ignored.
                                if (purchasedSku == null) {

                                    //If we find a non auto renew purchase, lets show the Restore option
                                    if (!purchase.isAutoRenewing()) {
                                        tvRestore.setVisibility(View.VISIBLE);
                                        viewRestore.setVisibility(View.VISIBLE);
                                    }

                                    purchasedSku = purchase.getSku();
                                }
                            }
                        }

                    } else
                        showLongToast(getString(R.string.something_went_wrong), true);
                } else
                    showLongToast(getString(R.string.something_went_wrong), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches on each purchase's state. A PURCHASED purchase that is not yet acknowledged is
     * acknowledged asynchronously, and its flags are written later in onAcknowledgeResult. An
     * acknowledged one gets its flags written and refresh called at once. UNSPECIFIED_STATE
     * restores the ad flags, and PENDING only marks the purchase as pending.
     */
    private void handlePurchases(List<Purchase> purchases) {

        for (Purchase purchase : purchases) {

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {

                    if (billingClient == null) {
                        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
                    }

                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    // The outcome is reported asynchronously to onAcknowledgeResult through
                    // acknowledgeListener.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);

                } else {
                    AppPref.getInstance(this).setValue("EEA_USER", false);
                    AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", false);
                    AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", true);

                    deleteMessagingToken();

                    if (getConsentCallback() != null) {
                        getConsentCallback().refresh();
                    }
                }

                // Set before the async acknowledgement returns, so the refresh triggered from
                // onAcknowledgeResult already sees it as true.
                purchaseHandled = true;
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", true);
                AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", false);
                AppPref.getInstance(this).setValue("IS_PURCHASE_PENDING", false);
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                AppPref.getInstance(this).setValue("IS_PURCHASE_PENDING", true);
            }
        }
    }

    /**
     * Returning this sends every refresh triggered by billing results to this activity's own
     * refresh.
     */
    @Override
    protected Refreshable getConsentCallback() {
        return this;
    }


    /**
     * Opens the privacy policy page with the consent URL. openPrivacyPolicy passes this activity
     * to fetchConsentWithListener when Constants.consent is still null.
     */
    @Override
    public void onConsentLoaded() {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        intent.putExtra("url", Constants.consent.getData().getAccount().getUrlPp());
        startActivity(intent);
    }

    /**
     * The store link and the restore label share one action: both open subscription management.
     */
    @OnClick({R.id.ivBack, R.id.tvSubscriptionGooglePlay, R.id.tvRestore, R.id.tvPrivacy, R.id.tvYearlyPrice, R.id.tvMonthlyPrice})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:

                finish();
                break;
            case R.id.tvSubscriptionGooglePlay:
            case R.id.tvRestore:
                openSubscriptionManagement();
                break;
            case R.id.tvYearlyPrice:

                // When the label already shows the subscribed text, the click only repeats it in a
                // toast and no billing flow is launched.
                if (!tvYearlyPrice.getText().equals(getResources().getString(R.string.yearly_subscribed_plan))) {
                    if (yearlySku != null) {

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(yearlySku)
                                .build();

                        // The outcome reaches onPurchasesUpdated because the client was built with
                        // this activity as its listener.
                        billingClient.launchBillingFlow(this, billingFlowParams);
                    } else
                        showToast(getString(R.string.please_wait), true);
                } else
                    showToast(getString(R.string.yearly_subscribed_plan), true);
                break;

            case R.id.tvMonthlyPrice:

                if (!tvMonthlyPrice.getText().equals(getResources().getString(R.string.monthly_subscribed_plan))) {
                    if (monthlySku != null) {
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(monthlySku)
                                .build();

                        billingClient.launchBillingFlow(this, billingFlowParams);
                    } else
                        showToast(getString(R.string.please_wait), true);
                } else
                    showToast(getString(R.string.monthly_subscribed_plan), true);
                break;

            case R.id.tvPrivacy:

                openPrivacyPolicy();
                break;
        }
    }

    /**
     * Requires a network connection. Consent data is fetched first if it is not yet loaded, and
     * onConsentLoaded then opens the page.
     */
    private void openPrivacyPolicy() {
        if (AppUtils.isNetworkAvailable(this)) {
            if (Constants.consent == null) {
                fetchConsentWithListener(this);
            } else {
                Intent intent = new Intent(this, PrivacyPolicyActivity.class);
                intent.putExtra("url", Constants.consent.getData().getAccount().getUrlPp());
                startActivity(intent);
            }
        } else {
            AppDialogs.showInternetConnectionDialog(this);
        }
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_subscription;
    }

    /**
     * The caller must pass the SCREEN_ORIENTATION extra, because requireNonNull throws if it is
     * absent. SCREEN_ORIENTATION_LANDSCAPE, in any letter case, selects sensor landscape, and
     * every other value selects sensor portrait.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Cutomize orientation
        if (getIntent() != null && Objects.requireNonNull(getIntent().getStringExtra("SCREEN_ORIENTATION")).equalsIgnoreCase("SCREEN_ORIENTATION_LANDSCAPE"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);


        super.onCreate(savedInstanceState);

        // Cleared on each creation so only purchases handled in this instance lead to RESULT_OK.
        purchaseHandled = false;
        markActive();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * OK with a list handles those purchases. ITEM_ALREADY_OWNED reads the owned subscriptions
     * synchronously and handles them instead. Any other error except USER_CANCELED calls refresh,
     * which closes the screen without RESULT_OK unless a purchase was already handled; a cancel
     * leaves the screen open.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Purchase.PurchasesResult purchasesResult
                    = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            List<Purchase> purchases3 = purchasesResult.getPurchasesList();
            if (purchases3 != null) {
                handlePurchases(purchases3);
            }
        } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
            if (getConsentCallback() != null) {
                getConsentCallback().refresh();
            }
        }
    }

    /**
     * Builds the client only once. If the client is not ready, it starts a connection, and a
     * successful setup calls markActive again, which now finds it ready and queries. A disconnect
     * or a failed setup leaves the prices unloaded.
     */
    public void markActive() {

        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        }

        if (billingClient != null) {

            //If already ready, query the details directly
            if (billingClient.isReady()) {
                List<String> prodIds = new ArrayList<>();
                prodIds.add("carlauncher_monthly");
                prodIds.add("carlaucher_yearly");

                SkuDetailsParams.Builder skuParams = SkuDetailsParams.newBuilder();
                skuParams.setSkusList(prodIds).setType(BillingClient.SkuType.SUBS);
                // Read synchronously before the async details query, then captured in the lambda
                // so onSkuDetailsLoaded can mark owned plans.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                billingClient.querySkuDetailsAsync(skuParams.build(),
                        (billingResult, skuDetailsList) ->
                                SubscriptionActivity.this.onSkuDetailsLoaded(purchasesResult, billingResult, skuDetailsList)
                );
            }
            //If not ready, then establist connection
            else {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {

                    }

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                            markActive();
                    }
                });
            }

        }
    }

    /**
     * With no owned product, it opens the general subscriptions page. Otherwise the deep link adds
     * the product id and this app's package name as query parameters, so purchasedSku
     * "carlauncher_monthly" fills the sku parameter.
     */
    private void openSubscriptionManagement() {
        String url;
        if (purchasedSku == null) {
            // Use non-deeplink - https://play.google.com/store/account/subscriptions
            url = "https://play.google.com/store/account/subscriptions";
        } else {
            url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                    purchasedSku, getApplicationContext().getPackageName());
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Set from the first owned purchase seen in onSkuDetailsLoaded; null means
     * openSubscriptionManagement uses the general page.
     */
    private String purchasedSku;

    /**
     * Always finishes the activity. RESULT_OK and the success toast are given only when
     * handlePurchases saw a PURCHASED purchase.
     */
    @Override
    public void refresh() {

        AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", true);

        if (purchaseHandled) {
            setResult(RESULT_OK);
            showToast(getString(R.string.sub_success_msg), true);
        }
        finish();
    }
}
