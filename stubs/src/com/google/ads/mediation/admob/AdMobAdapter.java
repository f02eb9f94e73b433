// Stand-in for Google Mobile Ads' AdMob mediation adapter (not available here): AdMobAdapter, only
// used as the key of an AdRequest's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
