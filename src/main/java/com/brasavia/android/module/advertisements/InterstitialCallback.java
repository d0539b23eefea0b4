/*
 * Callbacks reporting the load, reload, close and failure of a native interstitial identified by
 * an int ID.
 */
package com.brasavia.android.module.advertisements;

interface InterstitialCallback {
    void onAdReloaded(int nativeInterstitialID);

    void onAdClosed(int nativeInterstitialID);

    void onAdLoaded(int nativeInterstitialID);

    void onAdFailed(int nativeInterstitialID);
}
