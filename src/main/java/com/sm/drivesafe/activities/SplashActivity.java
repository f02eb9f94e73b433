/*
 * Runs the start screen. onCreate starts a billing query, stores whether the app came from the
 * store and calls startSplash, which loads an interstitial when allowed and starts a fallback
 * timer. Whichever comes first calls requestPermissionsAndNavigate: the ad loading, the ad failing
 * followed by a 3000 ms wait, or the timer finishing. permissionRequested and navigated keep later
 * arrivals from asking or navigating again. Missing permissions are asked for once, and the answer
 * comes back through onRequestPermissionsResult or onActivityResult, which navigate or show the
 * rationale dialog. Billing results rewrite the ad preferences and call refresh, which runs
 * startSplash again.
 */
package com.sm.drivesafe.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.common.module.storage.AppPref;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.sm.drivesafe.R;
import com.sm.drivesafe.callback.Refreshable;
import com.sm.drivesafe.utils.AppUtils;
import com.sm.drivesafe.utils.PermissionDialogs;
import com.sm.drivesafe.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Start screen. It checks subscriptions, loads an interstitial when allowed, asks for the
 * permissions in requiredPermissions, then opens the next screen. Leaving before that ends the
 * process.
 */
public class SplashActivity extends ConsentActivityBase implements Refreshable {

    @BindView(R.id.tvAppVersion)
    TextView tvAppVersion;

    /**
     * Set on the first goToNextScreen call. Later calls from timers, ad callbacks or permission
     * results then do nothing.
     */
    boolean navigated = false;
    /**
     * True once navigation has happened or the app settings screen has been opened. While it is
     * false, onStop and onBackPressed end the process.
     */
    boolean navigationDone = false;
    /**
     * Set when the system permission request is made, so a second trigger cannot raise it again.
     */
    boolean permissionRequested = false;

    /**
     * Milliseconds until the fallback timer finishes, chosen by chooseDelay.
     */
    int delayMillis;

    /**
     * Set when the ad loads and reset to null when loading fails. goToNextScreen shows it only if
     * it is non-null.
     */
    InterstitialAd interstitialAd;
    /**
     * Cancelled and cleared when an ad callback arrives first, so its onFinish does not trigger
     * navigation as well.
     */
    CountDownTimer countDownTimer;

    /**
     * When shouldShowRationale returns false, the system prompt is skipped and app settings open
     * instead. The result comes back to onActivityResult under the same request code.
     * navigationDone is set so that leaving for settings stops this screen without ending the
     * process.
     */
    private void requestPermission(int requestCode, View view) {
        if (!PermissionDialogs.shouldShowRationale(this, requiredPermissions)) {
            AppUtils.openAppSettings(this, requestCode);
            navigationDone = true;
        } else {
            PermissionDialogs.requestPermissions(this, requiredPermissions, requestCode);
        }
    }

    /**
     * Any open dialog is hidden first, so only one shows. Its first button asks again through
     * requestPermission; the second goes on to the next screen without the permissions.
     */
    private void showPermissionRationale(int requestCode, String title, String description) {
        PermissionDialogs.hideDialog();
        PermissionDialogs.showPermissionDialog(this, title, description,
                view -> requestPermission(requestCode, view),
                view -> onContinueClicked(view));
    }
    private void onContinueClicked(View view) {
        onPermissionsReady();
    }
    private BillingClient billingClient;


    /**
     * Connects billing, acknowledges unacknowledged subscriptions and sets the ad preferences from
     * the owned ones. The refresh calls can run startSplash again; navigated keeps that from
     * navigating twice.
     */
    public void buildConnectivityFilter() {
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Reads the owned subscriptions once setup finishes, whatever the setup result.
                // Unacknowledged ones are acknowledged, and each answer goes to
                // applyPurchaseResult.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

                if(purchasesResult!=null && purchasesResult.getPurchasesList()!=null ) {
                    for (Purchase purchases : purchasesResult.getPurchasesList()) {
                        if (!purchases.isAcknowledged()) {
                            // billingClient is rebuilt, without a purchase listener, only if the
                            // field has been cleared.
                            if (billingClient == null) {
                                billingClient = BillingClient.newBuilder(SplashActivity.this).enablePendingPurchases().build();
                            }

                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams
                                    .newBuilder()
                                    .setPurchaseToken(purchases.getPurchaseToken())
                                    .build();

                            billingClient.acknowledgePurchase(params, acknowledgeListener);

                            Logger.debug("Acknoledgement", "GO" + purchases.getPurchaseToken());
                        }
                        Logger.debug("Acknoledgement", "NotGO" + purchases.getPurchaseToken());
                    }
                }

                // The history callback decides only on the owned list from queryPurchases, not on
                // the history list. No owned subscription enables ads; any owned one removes ads
                // and deletes the messaging token.
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (billingResult1, list) -> {
                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (purchasesResult.getPurchasesList().isEmpty()) {
                            AppPref.getInstance(SplashActivity.this).setValue("ADS_CONSENT_SET_KEY", true);
                            AppPref.getInstance(SplashActivity.this).setValue("REMOVE_ADS_KEY", false);
                            AppPref.getInstance(SplashActivity.this).setValue("IS_PURCHASE_PENDING", false);
                            if (getConsentCallback() != null) {
                                getConsentCallback().refresh();
                            }
                        } else {
                            AppPref.getInstance(SplashActivity.this).setValue("EEA_USER", false);
                            AppPref.getInstance(SplashActivity.this).setValue("ADS_CONSENT_SET_KEY", false);
                            AppPref.getInstance(SplashActivity.this).setValue("REMOVE_ADS_KEY", true);
                            AppPref.getInstance(SplashActivity.this).setValue("IS_PURCHASE_PENDING", false);
                            deleteMessagingToken();
                            if (getConsentCallback() != null) {
                                getConsentCallback().refresh();
                            }
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }


    AcknowledgePurchaseResponseListener acknowledgeListener = this::applyPurchaseResult;

    /**
     * Only an OK acknowledgement marks ads as removed, using the same preference writes as the
     * owned branch above. Other response codes change nothing.
     */
    private void applyPurchaseResult(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            AppPref.getInstance(this).setValue("EEA_USER", false);
            AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", false);
            AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", true);
            AppPref.getInstance(this).setValue("IS_PURCHASE_PENDING", false);
            deleteMessagingToken();
            if (getConsentCallback() != null) {
                getConsentCallback().refresh();
            }
        }
    }

    /**
     * Does nothing while tvAppVersion is unbound. chooseDelay must set delayMillis before the
     * timer is built. The timer acts only on finish, as a fallback when no ad callback comes
     * first.
     */
    private void startSplash() {
        if (tvAppVersion != null) {
            setVersionText();
            loadInterstitialAd();
            chooseDelay();
            // The tick interval has no effect because onTick is empty. Only onFinish acts, after
            // delayMillis.
            countDownTimer = new CountDownTimer(delayMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    requestPermissionsAndNavigate();
                }
            }.start();
        }
    }

    private void chooseDelay() {
        // The stored value is read, but the short delay is always used.
        AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", true);
        boolean removeads = true;
        if (removeads) {
            delayMillis = 3000;
        } else {
            delayMillis = 15000;
        }

        // No network, or an install not from the store, also gives the short 3000 ms delay.
        if (!AppUtils.isNetworkAvailable(this))
            delayMillis = 3000;

        // onCreate stores IS_FROM_PLAY_STORE before any startSplash call, so this read and the one
        // in loadInterstitialAd see that stored value rather than their defaults.
        if (!AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", true)) {
            delayMillis = 3000;
        }
    }

    private void loadInterstitialAd() {
        // Loads only for store installs with ad consent. Otherwise only the timer leads to
        // navigation.
        if (AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)
                && AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false)) {
            AdRequest adRequest;
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            // With the non-personalized flag set, the npa extra goes to the AdMob adapter to ask
            // for non-personalized ads. Otherwise a plain request is built.
            if (AppPref.getInstance(this).getValue("SHOW_NON_PERSONALIZE_ADS_KEY", false)) {
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                adRequest = new AdRequest.Builder().build();
            }
            Logger.debug("Testing", "firebaseCall Interstitial");
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    // Navigation starts at once on load, and goToNextScreen shows the ad later.
                    SplashActivity.this.interstitialAd = interstitialAd;
                    cancelCountdown();
                    requestPermissionsAndNavigate();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // This assigns the activity's field. The timer is cancelled, and navigation
                    // instead waits a fixed 3000 ms, whatever delayMillis was.
                    interstitialAd = null;
                    cancelCountdown();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cancelCountdown();
                            requestPermissionsAndNavigate();
                        }
                    }, 3000);
                }
            });
        }
    }

    /**
     * Both branches open the dashboard; offline with isStatusChanged set it is started plainly. The
     * interstitial is shown after the next screen starts, only for store installs and only once
     * loaded.
     */
    private void goToNextScreen() {
        if (!navigated) {
            navigated = true;

            if (!AppUtils.isNetworkAvailable(this) && AppPref.getInstance(this).getValue("isStatusChanged", false)) {
                startActivity(new Intent(this, CarLauncherActivity.class));
                finish();
            } else {
                launchActivity(new Intent(this, CarLauncherActivity.class));
            }

            if (AppPref.getInstance(SplashActivity.this).getValue("IS_FROM_PLAY_STORE", false) && interstitialAd != null) {
                interstitialAd.show(this);
            }

            // Set before finish so that the onStop that follows does not end the process.
            navigationDone = true;
            finish();
        }
    }

    /**
     * Clearing the field makes further calls do nothing.
     */
    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void setVersionText() {
        // The label is the version string resource followed by a fixed literal.
        tvAppVersion.setText(this.getString(R.string.version).concat("1.0.1"));
    }

    /**
     * With no permissions listed, or all of them granted, it navigates at once. Otherwise it
     * requests them once with defaultRequestCode. Later calls do nothing, and the answer arrives
     * in onRequestPermissionsResult.
     */
    private void requestPermissionsAndNavigate() {
        if (!permissionRequested) {
            if (requiredPermissions.length > 0) {
                if (PermissionDialogs.hasPermissions(SplashActivity.this, requiredPermissions)) {
                    goToNextScreen();
                } else {
                    permissionRequested = true;
                    PermissionDialogs.hideDialog();
                    PermissionDialogs.requestPermissions(this, requiredPermissions, defaultRequestCode);
                }
            } else
                goToNextScreen();
        }
    }

    private void onPermissionsReady() {
        goToNextScreen();
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected Refreshable getConsentCallback() {
        return this;
    }

    @Override
    public void refresh() {
        startSplash();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // defaultRequestCode also returns here from app settings. The permissions are checked
        // again, and the dialog comes back while any is missing.
        if (requestCode == defaultRequestCode) {
            if (PermissionDialogs.hasPermissions(this, requiredPermissions))
                onPermissionsReady();
            else {
                showPermissionRationale(requestCode, this.getString(R.string.contact_permission_msg), this.getString(R.string.allow_read_phone_state_permission_text_2));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back before navigation ends the whole process; after navigation, the normal back
        // handling runs.
        if (!navigationDone)
            exitApp();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Billing starts first. Its callbacks may call refresh, and so startSplash, later, on top
        // of the call below.
        buildConnectivityFilter();
        // Stored before startSplash, which reads it for the delay and the ad load.
        AppPref.getInstance(this).setValue("IS_FROM_PLAY_STORE", AppUtils.isInstalledFromStore(this));
        if (!AppUtils.isNetworkAvailable(this)) {
            startSplash();
        } else {
            if (!AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false)) {
                // The stored value is read, but start-up always continues.
                AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false);
                boolean removeAds = true;
                if (!removeAds) {
                    return;
                }
            }
            startSplash();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == defaultRequestCode) {
            // All must be granted to go on. An empty result, as from a cancelled request, neither
            // navigates nor shows the dialog.
            List<String> listGranted = new ArrayList<>();
            // Example: two permissions with one denied give a listGranted size of 1 against 2
            // results, so the rationale dialog appears.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    listGranted.add(permissions[i]);
                }
            }
            if (listGranted.size() == grantResults.length) {
                if (grantResults.length > 0)
                    onPermissionsReady();
            } else {
                showPermissionRationale(requestCode, this.getString(R.string.contact_permission_msg), this.getString(R.string.allow_read_phone_state_permission_text_2));
            }
        }
    }

    @Override
    protected void onStop() {
        // Leaving the screen before navigation, for example to the home screen, ends the process.
        if (!navigationDone)
            exitApp();
        super.onStop();
    }

    /**
     * Sends the task back, finishes this screen and kills the app's own process.
     */
    private void exitApp() {
        moveTaskToBack(true);
        this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
