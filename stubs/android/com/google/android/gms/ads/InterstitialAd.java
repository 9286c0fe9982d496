// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is served by no registry here): the code only declares one.
package com.google.android.gms.ads;

public class InterstitialAd {
}
