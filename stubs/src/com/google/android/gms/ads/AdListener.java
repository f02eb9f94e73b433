// Stand-in for Google Mobile Ads (AdMob, not available here): AdListener, a banner's events.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
