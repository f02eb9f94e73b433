/*
 * Base activity whose subclasses supply a layout and get view binding, screen launching, toasts,
 * full-screen styling, an app-wide foreground flag, server ad caching and a server-driven
 * ad-consent dialog. onStart and onStop add and remove the class name in a static list shared by
 * every subclass, and a delayed runnable turns the list size into BaseApplication.inBackground.
 * Consent flows from fetchConsent through the Retrofit callback into showConsentDialog, whose
 * buttons set the ad consent status, store preferences, post the choice to the server and call the
 * Refreshable. consentRequestInProgress is set before the request and cleared on failure, on an
 * empty body or when the dialog is dismissed. loadServerAds replaces the stored ad JSON only when
 * the response carries at least one ad and reports the outcome through OnAdLoaded.
 */
package com.sm.drivesafe.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.common.module.model.AdDataResponse;
import com.common.module.model.AdsOfThisCategory;
import com.common.module.model.Consent;
import com.common.module.model.ConsentResponse;
import com.common.module.storage.AppPref;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sm.drivesafe.R;
import com.sm.drivesafe.application.BaseApplication;
import com.sm.drivesafe.callback.Clearable;
import com.sm.drivesafe.callback.Refreshable;
import com.sm.drivesafe.datalayers.retrofit.ApiInterface;
import com.sm.drivesafe.datalayers.retrofit.RetrofitProvider;
import com.sm.drivesafe.datalayers.serverad.OnAdLoaded;
import com.sm.drivesafe.utils.AdDataFileStore;
import com.sm.drivesafe.utils.AdUtils;
import com.sm.drivesafe.utils.AppUtils;
import com.sm.drivesafe.utils.Constants;
import com.sm.drivesafe.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Abstract base that subclasses extend to supply a layout and a consent callback; it also acts as
 * a billing purchase listener whose callback does nothing here.
 */
public abstract class ConsentActivityBase extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Shared by all subclasses and holds class names, not instances, so two started instances of
     * one class add the name twice; remove(Object) drops one occurrence per stop, so the count
     * still matches.
     */
    public static ArrayList<String> activeActivities = new ArrayList<>();
    /**
     * One handler shared by all activities, but each instance posts its own runnable, so
     * removeCallbacks in one activity never cancels a check posted by another; every check reads
     * the same shared list anyway.
     */
    public static Handler handler = new Handler();
    // Marks the app as backgrounded once no activity is started any more
    public Runnable updateForegroundRunnable = () -> {
        // Runs one second after the last start or stop of this instance, so when one screen stops
        // and another starts within that second the list is not empty at check time and the app is
        // not marked as backgrounded.
        if (activeActivities.size() == 0)
            BaseApplication.inBackground = true;
        else if (BaseApplication.inBackground)
            BaseApplication.inBackground = false;
    };
    String[] requiredPermissions = new String[0];
    /**
     * Set and cleared only by fetchConsentWithListener and independent of
     * consentRequestInProgress.
     */
    boolean consentLoading;
    Unbinder unbinder;
    final int defaultRequestCode = 1210;
    /**
     * After a successful response this stays true while the dialog is open, because only the
     * dismiss listener clears it.
     */
    boolean consentRequestInProgress = false;

    /**
     * Returning null makes onCreate skip setContentView and view binding, leaving unbinder null.
     */
    protected abstract Integer getLayoutResId();

    /**
     * The view argument is ignored; cancel() also dismisses the dialog, which fires the dismiss
     * listener and clears consentRequestInProgress.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * OR sets and AND-NOT clears only the given bits, leaving the rest; e.g. flags 0b0110 with
     * bits 0b0100 and on false gives 0b0010. The attributes must be written back for the window to
     * apply them.
     */
    public void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Plain start: no shared-element transition, no animation, no ad and the caller stays open.
     */
    public void launchActivity(Intent intent) {
        launchActivity(intent, null, "", false, false, false, 0, 0);
    }

    /**
     * With a shared view on Lollipop or later, a scene transition is used and animate, adsStart,
     * in and out are ignored; otherwise the start is plain with optional animation, launch ad and
     * finish. Any exception, such as no activity matching the intent, is printed and swallowed, so
     * the caller is not told.
     */
    public void launchActivity(Intent intent, View view, String transitionName, boolean animate, boolean finish, boolean adsStart, int in, int out) {
        try {

            if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, transitionName).toBundle());
                if (finish) {
                    finish();
                }
            } else {
                startActivity(intent);
                if (animate) {
                    // Must follow startActivity directly for the given enter and exit animations
                    // to replace the default transition.
                    overridePendingTransition(in, out);
                }
                if (adsStart) {
                    AdUtils.showAdOnLaunch(this);
                }
                if (finish) {
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform defines no such dimension, so the method then
        // returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Request to display a consent dialog to the user
     *
     * @param consentCallback
     */

    public void fetchConsent(final Refreshable consentCallback) {
        // Set before the call so it is already true while the request is in flight.
        consentRequestInProgress = true;
        HashMap<String, Object> request = new HashMap<>();
        request.put("appName", getString(R.string.app_name));
        request.put("accountName", "SampleAccount");
        // Retrofit on Android delivers enqueue callbacks on the main thread, which lets onResponse
        // build and show the dialog directly.
        Call<Consent> consentCall = RetrofitProvider.createConsentService(ApiInterface.class).getConsent(request);
        consentCall.enqueue(new Callback<Consent>() {
            @Override
            public void onFailure(Call<Consent> call, Throwable t) {
                // A network failure shows nothing and never calls consentCallback.
                consentRequestInProgress = false;
            }

            @Override
            public void onResponse(Call<Consent> call, Response<Consent> response) {
                // An error status has no body and ends the request as a failure does.
                if (response.body() == null) {
                    consentRequestInProgress = false;
                    return;
                }
                // Cached globally before the dialog opens; passing false makes the dialog
                // non-cancelable, so back or an outside tap cannot close it and only a button
                // does.
                Constants.consent = response.body();
                showConsentDialog(false, consentCallback, response.body());
            }
        });
    }

    /**
     * Loads and caches the consent data and calls onConsentLoaded without showing any dialog.
     */
    public void fetchConsentWithListener(Clearable clearable) {
        HashMap<String, Object> request = new HashMap<>();
        request.put("appName", getString(R.string.app_name));
        request.put("accountName", "SampleAccount");
        final Call<Consent> consentCall = RetrofitProvider.createConsentService(ApiInterface.class).getConsent(request);
        consentLoading = true;
        consentCall.enqueue(new Callback<Consent>() {
            @Override
            public void onFailure(Call<Consent> call, Throwable t) {

                consentLoading = false;
            }

            @Override
            public void onResponse(Call<Consent> call, Response<Consent> response) {
                if (response.body() == null) {
                    consentLoading = false;
                    return;
                }
                Constants.consent = response.body();
                // consentLoading is cleared only after this call returns, so it still reads true
                // inside onConsentLoaded.
                clearable.onConsentLoaded();
                consentLoading = false;
            }
        });
    }


    public void loadServerAds(final OnAdLoaded adLoaded) {
        // Without a network the method returns before any request and adLoaded is never called.
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        Call<AdDataResponse> adDataCall = RetrofitProvider.createAdService(ApiInterface.class).getServerAdsUsingAppKey("YOUR_AD_APP_KEY");
        adDataCall.enqueue(new Callback<AdDataResponse>() {
            @Override
            public void onFailure(Call<AdDataResponse> call, Throwable t) {
                if (adLoaded != null) {
                    adLoaded.adLoad(false);
                }
                Logger.log("error", t.getMessage() + "");
            }

            @Override
            public void onResponse(Call<AdDataResponse> call, Response<AdDataResponse> response) {
                if (response.body() != null) {
                    try {
                        AdDataResponse adDataResponse = response.body();
                        if (adDataResponse != null && !adDataResponse.getIsError() && adDataResponse.getData() != null) {
                            // An empty data list makes get(0) throw, which the catch below turns
                            // into adLoad(false).
                            List<AdsOfThisCategory> adsOfThisCategoryList = adDataResponse.getData().get(0).getAdsOfThisCategory();
                            // The flag only records whether the server sent a change status at
                            // all; its value is not read.
                            if (adDataResponse.getChangeStatus() != null) {
                                AppPref.getInstance(ConsentActivityBase.this).setValue("isStatusChanged", true);
                            } else {
                                AppPref.getInstance(ConsentActivityBase.this).setValue("isStatusChanged", false);
                            }
                            // The old stored data is deleted only when new ads arrived, so an
                            // empty list leaves the previously stored ads in place.
                            if (adsOfThisCategoryList.size() > 0) {
                                AdDataFileStore.deleteAdData(ConsentActivityBase.this);
                                Gson gson = new GsonBuilder().create();
                                // The whole response is serialized, not just the ad list, so
                                // readers of the store get the same shape the server sent.
                                String jsonAds = gson.toJson(adDataResponse);
                                AdDataFileStore.writeAdData(ConsentActivityBase.this, jsonAds);
                                if (adLoaded != null) {
                                    adLoaded.adLoad(true);
                                }
                            } else {
                                if (adLoaded != null) {
                                    adLoaded.adLoad(false);
                                }
                            }
                        } else
                            if (adLoaded != null) {
                                adLoaded.adLoad(false);
                            }

                    } catch (Exception e) {
                        // Any exception while parsing or writing the file is reported as a failed
                        // load.
                        e.printStackTrace();
                        if (adLoaded != null) {
                            adLoaded.adLoad(false);
                        }
                    }
                } else {
                    if (adLoaded != null) {
                        adLoaded.adLoad(false);
                    }
                }
            }
        });
    }

    public void showToast(String message, boolean isDebug) {
        showToast(message, isDebug, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public void showLongToast(String message, boolean isDebug) {
        showToast(message, isDebug, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    public void showToast(String message, boolean isDebug, int duration, int gravity) {
        // Nothing is shown unless isDebug is true, whatever the message.
        if (isDebug) {

            Toast toast = Toast.makeText(this, message, duration);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        }
    }

    /**
     * Builds the dialog from the account texts in consent; an empty button3 or button2 hides its
     * card, while button1 always shows. If the activity is finishing the dialog is never shown, so
     * the dismiss listener never fires and consentRequestInProgress stays true.
     */
    public void showConsentDialog(boolean cancelable, Refreshable consentCallback, Consent consent) {
        final Dialog consentDialog = new Dialog(this, R.style.TransparentBackground);
        consentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        consentDialog.setContentView(R.layout.dialog_user_consent);
        consentDialog.setCancelable(cancelable);
        TextView tvTitle = consentDialog.findViewById(R.id.tvTitle);
        TextView tvCare = consentDialog.findViewById(R.id.tvCare);
        TextView tvNonPersonalize = consentDialog.findViewById(R.id.tvNonPersonalize);
        TextView tvAskToContinue = consentDialog.findViewById(R.id.tvAskToContinue);
        TextView tvDesc = consentDialog.findViewById(R.id.tvDesc);
        TextView tvLearnMore = consentDialog.findViewById(R.id.tvLearnMore);
        TextView tvPrivacyTitle = consentDialog.findViewById(R.id.tvPrivacyTitle);
        TextView tvContinue = consentDialog.findViewById(R.id.tvContinue);
        TextView tvInApp = consentDialog.findViewById(R.id.tvInApp);
        CardView cvNonPersonalize = consentDialog.findViewById(R.id.cvNonPersonalize);
        CardView cvInApp = consentDialog.findViewById(R.id.cvInApp);
        tvLearnMore.setPaintFlags(tvLearnMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // TextUtils.isEmpty treats null and "" alike, so a missing button text hides the card too.
        if (TextUtils.isEmpty(consent.getData().getAccount().getButton3())) {
            cvInApp.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(consent.getData().getAccount().getButton2())) {
            cvNonPersonalize.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(consent.getData().getAccount().getButton3())) {
            tvInApp.setText(consent.getData().getAccount().getButton3());
        }
        tvTitle.setText(consent.getData().getAccount().getTitle());
        tvCare.setText(consent.getData().getAccount().getCareData());
        tvAskToContinue.setText(consent.getData().getAccount().getAskContinueData());
        tvDesc.setText(consent.getData().getAccount().getDescription());
        if (!TextUtils.isEmpty(consent.getData().getAccount().getButton2())) {
            tvNonPersonalize.setText(consent.getData().getAccount().getButton2());
        }
        if (!TextUtils.isEmpty(consent.getData().getAccount().getLearnMore())) {
            // Expects the text in the form "title#link text". For example, "Privacy#Learn more"
            // sets the title to "Privacy" and the link to "Learn more". Without "#" the whole text
            // is the title and the link keeps its own text.
            String[] learnMore = consent.getData().getAccount().getLearnMore().split("#");
            tvPrivacyTitle.setText(learnMore[0]);
            if (learnMore.length > 1)
                tvLearnMore.setText(learnMore[1]);
        }
        tvContinue.setText(consent.getData().getAccount().getButton1());
        tvContinue.setOnClickListener(view -> onPersonalizedClick(consentDialog, consentCallback, view));
        tvNonPersonalize.setOnClickListener(view -> onNonPersonalizedClick(consentCallback, consentDialog, view));
        // The in-app button only closes the dialog: no consent status, preference, server post or
        // callback.
        tvInApp.setOnClickListener(view -> dismissDialog(consentDialog, view));
        // Opens the account's privacy policy URL in an external viewer.
        tvLearnMore.setOnClickListener(view -> onLearnMoreClick(consent, view));
        if (!isFinishing()) {
            consentDialog.show();
        }
        // Attached after show(), which still works because dismissal can only happen later through
        // a button.
        consentDialog.setOnDismissListener(this::onDialogDismissed);
    }

    private void onPersonalizedClick(Dialog consentDialog, Refreshable consentCallback, View view) {
        // Cancelling first fires the dismiss listener, so the in-progress flag is cleared before
        // the consent is applied.
        consentDialog.cancel();
        applyPersonalizedConsent(consentCallback);
    }

    private void onDialogDismissed(DialogInterface dialog) {
        consentRequestInProgress = false;
    }

    /**
     * Method, which is invoked when the "Learn more" button is clicked
     *
     * @param consent
     * @param view
     */
    private void onLearnMoreClick(Consent consent, View view) {
        openPrivacyPolicy(consent);
    }

    private void openPrivacyPolicy(Consent consent) {
        // Uri.parse is given getUrlPp() as returned; startActivity throws if no installed app
        // handles the intent.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(consent.getData().getAccount().getUrlPp()));
        startActivity(browserIntent);
    }

    private void onNonPersonalizedClick(Refreshable consentCallback, Dialog consentDialog, View view) {
        // Applies the choice before closing, the reverse of the personalized path; the stored
        // result is the same either way.
        applyNonPersonalizedConsent(consentCallback);
        consentDialog.cancel();
    }

    private void applyNonPersonalizedConsent(final Refreshable consentCallback) {
        // Sent without waiting, so the local status and preferences below are set whatever the
        // server replies.
        postConsentSelection("button2");
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        // ADS_CONSENT_SET_KEY records that a choice was made, while SHOW_NON_PERSONALIZE_ADS_KEY
        // records which one.
        AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", true);
        AppPref.getInstance(this).setValue("SHOW_NON_PERSONALIZE_ADS_KEY", true);
        if (consentCallback != null) {
            consentCallback.refresh();
        }
    }


    private void buildConnectivityFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    private void applyPersonalizedConsent(final Refreshable consentCallback) {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);
        // Cleared so a previous non-personalized choice no longer applies.
        AppPref.getInstance(this).setValue("SHOW_NON_PERSONALIZE_ADS_KEY", false);
        postConsentSelection("button1");
        AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", true);

        if (consentCallback != null) {
            consentCallback.refresh();
        }
    }

    protected abstract Refreshable getConsentCallback();

    /**
     * Opens the subscription screen
     */
    public void openSubscription(String orientation) {
        // Request code 20 identifies this screen's result in onActivityResult; the orientation
        // string travels as an intent extra.
        Intent intent = new Intent(this, SubscriptionActivity.class);
        intent.putExtra("SCREEN_ORIENTATION", orientation);
        this.startActivityForResult(intent, 20);
    }

    /**
     * Sending user selection at consent dialog to the server.
     */
    public void postConsentSelection(String selection) {
        HashMap<String, Object> request = new HashMap<>();
        // "button1" means personalized and "button2" non-personalized, matching the dialog's
        // buttons.
        request.put("button", selection);
        request.put("packageName", getPackageName());
        request.put("accountName", "SampleAccount");

        Call<ConsentResponse> selectionCall = RetrofitProvider.createConsentService(ApiInterface.class).postSelection(request);
        // Both callbacks are empty, so neither success nor failure changes anything locally.
        selectionCall.enqueue(new Callback<ConsentResponse>() {
            @Override
            public void onFailure(Call<ConsentResponse> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<ConsentResponse> call, Response<ConsentResponse> response) {
            }
        });
    }

    private void markActive() {
        // Adding the name before scheduling means the check already sees this activity.
        activeActivities.add(this.getClass().getName());
        // Removing first keeps only one pending check for this instance, so rapid start and stop
        // calls reset the one-second wait.
        handler.removeCallbacks(updateForegroundRunnable);
        handler.postDelayed(updateForegroundRunnable, 1000L);
    }

    private void markInactive() {
        activeActivities.remove(this.getClass().getName());
        handler.removeCallbacks(updateForegroundRunnable);
        handler.postDelayed(updateForegroundRunnable, 1000L);
    }

    public void setFullScreenUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout extend under the status bar while keeping insets stable as system
            // bars show and hide.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // FLAG_TRANSLUCENT_STATUS must be cleared for setStatusBarColor to take effect, here
            // making the bar transparent over the content.
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void deleteMessagingToken() {
        AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", true);
        // Asks Firebase Messaging to delete this install's registration token; the returned task
        // is not awaited.
        FirebaseMessaging.getInstance().deleteToken();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses with a null layout get no content view and no binding.
        if (getLayoutResId() == null)
            return;

        setContentView(getLayoutResId());


        // Binding must follow setContentView, because ButterKnife looks up the views in the
        // inflated layout.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        buildConnectivityFilter();
        // Registers this activity as started so the delayed check does not mark the app as
        // backgrounded.
        markActive();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Called after super.onStop(); if no other activity starts within a second, the check
        // marks the app as backgrounded.
        markInactive();
    }

    @Override
    protected void onDestroy() {
        // unbinder is null when onCreate returned early because there was no layout.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }

}
