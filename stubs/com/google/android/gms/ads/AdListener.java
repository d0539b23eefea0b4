/*
 * Stand-in for the old Google Mobile Ads API (com.google.android.gms.ads, not served in the version
 * the code calls; an ad service is not rebuilt here): the listener an InterstitialAd reports to.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
