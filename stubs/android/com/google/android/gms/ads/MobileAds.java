// Stand-in for Google Mobile Ads' MobileAds (play-services-ads is served by no registry here): initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) { }
}
