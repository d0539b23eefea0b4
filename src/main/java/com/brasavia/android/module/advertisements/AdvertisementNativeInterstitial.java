/*
 * Rotates among several interstitials made from one config string of ad unit ids separated by ";".
 * Each ad gets its list index as id and this object as callback, and the callbacks record a loaded
 * flag per index. Only the first ad is loaded in the constructor. Each showAdvertisement shows the
 * current ad, then moves to the next, clears its failure count and requests it, so that ad loads
 * before the following show.
 */
package com.brasavia.android.module.advertisements;

import android.content.Context;

import com.brasavia.android.module.object.Advertisements;

import java.util.ArrayList;
import java.util.List;

class AdvertisementNativeInterstitial implements InterstitialCallback {
    private static final String AD_UNIT_ID_SEPARATOR = ";";
    private int positionOfCurrentInterstitialToShow = 0;
    private List<AdvertisementInterstitialAd> mInterstitialAds;
    private List<Boolean> mInterstitialAdsStatus;

    AdvertisementNativeInterstitial(Context context, Advertisements mConfig) {
        String[] adInterstitialHeaderUnitIds = mConfig.getAdUnitId().split(AD_UNIT_ID_SEPARATOR);

        // A config made only of separators, such as ";", splits to an empty array, leaving both
        // lists null so every method below does nothing.
        if (adInterstitialHeaderUnitIds.length > 0) {
            mInterstitialAds = new ArrayList<>(adInterstitialHeaderUnitIds.length);
            mInterstitialAdsStatus = new ArrayList<>(adInterstitialHeaderUnitIds.length);
            for (int i = 0; i < adInterstitialHeaderUnitIds.length; i++) {
                mInterstitialAds.add(new AdvertisementInterstitialAd(context, adInterstitialHeaderUnitIds[i], i, this));
                mInterstitialAdsStatus.add(false);
            }
            requestNewInterstitial();
        }
    }

    private void goToNextAdvertisement() {
        if (mInterstitialAds != null) {
            positionOfCurrentInterstitialToShow++;
            // The position wraps around: with 3 ads, position 2 advances to 3 and is reset to 0.
            if (positionOfCurrentInterstitialToShow == mInterstitialAds.size()) {
                positionOfCurrentInterstitialToShow = 0;
            }
        }
    }

    private void requestNewInterstitial() {
        if (mInterstitialAds != null) {
            mInterstitialAds.get(positionOfCurrentInterstitialToShow).requestInterstitial();
        }
    }

    private void resetInterstitialAttempts() {
        if (mInterstitialAds != null) {
            mInterstitialAds.get(positionOfCurrentInterstitialToShow).resetInterstitialAttempts();
        }
    }

    void showAdvertisement() {
        if (mInterstitialAds != null) {
            mInterstitialAds.get(positionOfCurrentInterstitialToShow).showAdvertisement();
        }
        // Advancing happens even if the current ad was not shown, so an ad that failed to load is
        // skipped on the next call.
        goToNextAdvertisement();
        resetInterstitialAttempts();
        requestNewInterstitial();
    }

    @Override
    public void onAdLoaded(int id) {
        // The index comes from the id given at construction, so it always lies within the list;
        // only a load sets true, and every other event sets false.
        mInterstitialAdsStatus.set(id, true);
    }

    @Override
    public void onAdFailed(int id) {
        mInterstitialAdsStatus.set(id, false);
    }

    @Override
    public void onAdClosed(int id) {
        mInterstitialAdsStatus.set(id, false);
    }

    @Override
    public void onAdReloaded(int id) {
        mInterstitialAdsStatus.set(id, false);
    }
}
