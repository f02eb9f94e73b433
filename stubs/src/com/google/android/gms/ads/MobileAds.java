// Stand-in for Google Mobile Ads (AdMob, not available here): MobileAds. There is no ad SDK to
// start here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
