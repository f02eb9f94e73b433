/*
 * Static ad helper shared by the screens. Each load first checks adsAllowed against three AppPref
 * flags, then builds a request whose personalization follows the stored choice. A banner goes into
 * the caller's container, which stays hidden until an ad arrives. An interstitial is loaded ahead
 * into one static slot and shown at most once, so loadInterstitialAd must run before
 * showInterstitialAd has anything to show.
 */
package com.sm.drivesafe.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.module.storage.AppPref;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * AdMob banners and interstitials for the screens. Ads are requested only for store installs
 * with ad consent and without the remove-ads purchase; the non-personalized choice adds the "npa"
 * extra. A container whose ad is not requested or does not load is hidden.
 */
public class AdUtils {

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * The interstitial loaded last and not yet shown.
     */
    private static InterstitialAd interstitialAd;

    public static void initAds(Context context) {
        // The SDK is initialized only when ads are allowed. Every load checks the flags again
        // because they can change after start-up.
        if (adsAllowed(context)) {
            MobileAds.initialize(context);
        }
    }

    private static boolean adsAllowed(Context context) {
        AppPref appPref = AppPref.getInstance(context);
        // Each flag defaults so that a fresh install, with nothing stored, gets no ads.
        return appPref.getValue("IS_FROM_PLAY_STORE", false)
                && appPref.getValue("ADS_CONSENT_SET_KEY", false)
                && !appPref.getValue("REMOVE_ADS_KEY", false);
    }

    private static AdRequest buildRequest(Context context) {
        // Example: with the non-personalized flag stored as true, the request carries npa set to
        // 1; with the flag false or unset, the request has no extras.
        if (AppPref.getInstance(context).getValue("SHOW_NON_PERSONALIZE_ADS_KEY", false)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            return new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        return new AdRequest.Builder().build();
    }

    public static void loadBannerAd(RelativeLayout container, Context context) {
        loadAdView(container, AdSize.BANNER, context);
    }

    /**
     * Shows an ad in the given frame; large asks for a medium rectangle, otherwise a banner.
     */
    public static void showNativeAd(FrameLayout container, boolean large, Context context) {
        loadAdView(container, large ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER, context);
    }

    private static void loadAdView(final ViewGroup container, AdSize adSize, Context context) {
        if (container == null) {
            return;
        }
        // Old views are removed first, so repeated calls on one container never stack two ads.
        container.removeAllViews();
        if (!adsAllowed(context)) {
            container.setVisibility(View.GONE);
            return;
        }
        final AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(AD_UNIT_ID);
        // The listener keeps the container in step with the ad: it is shown when the ad loads, and
        // emptied and hidden when loading fails.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }
        });
        container.addView(adView);
        // Hidden until the ad arrives.
        container.setVisibility(View.GONE);
        // The load starts only after the view is attached and hidden, so the listener's visibility
        // change is the only thing that reveals it.
        adView.loadAd(buildRequest(context));
    }

    public static void loadInterstitialAd(Context context) {
        if (!adsAllowed(context)) {
            // Emptying the slot here means an ad loaded earlier is not shown after ads are turned
            // off.
            interstitialAd = null;
            return;
        }
        InterstitialAd.load(context, AD_UNIT_ID, buildRequest(context), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load also empties the slot, which discards any earlier ad that was
                // never shown.
                interstitialAd = null;
            }
        });
    }

    /**
     * Shows the loaded interstitial once; without one, or once ads are removed, nothing happens.
     */
    public static void showInterstitialAd(Activity activity) {
        // adsAllowed is checked again at show time because consent or the purchase may have
        // changed since the load.
        if (interstitialAd != null && adsAllowed(activity)) {
            InterstitialAd ad = interstitialAd;
            // The slot is emptied before showing, so a second call before the next load does
            // nothing.
            interstitialAd = null;
            ad.show(activity);
        }
    }

    /**
     * The interstitial that goes with opening a screen.
     */
    public static void showAdOnLaunch(Activity activity) {
        showInterstitialAd(activity);
    }
}
