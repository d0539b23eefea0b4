/*
 * Wraps one Google Mobile Ads interstitial for a single ad unit and reports its load, failure,
 * reload and close events to an InterstitialCallback, tagged with id. The constructor builds the
 * ad and its listener but loads nothing; loading starts only with requestInterstitial. Load
 * failures are counted in attempts, which the listener increments and only
 * resetInterstitialAttempts clears. Closing an ad immediately requests the next one.
 */
package com.brasavia.android.module.advertisements;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.library.utilities.AppUtils;

public class AdvertisementInterstitialAd {
    private static final String TAG = "INTERSTITIAL_AD";
    /**
     * With 3, the first and second failures retry and report onAdReloaded, and the third reports
     * onAdFailed and makes isValid false.
     */
    private static final int MAX_RETRY = 3;
    private InterstitialAd interstitial;
    private int attempts = 0;
    private Context context;
    private String adUnitId = "";
    /**
     * The owner's index for this ad, echoed back in every callback.
     */
    private int id;
    private InterstitialCallback callback;

    AdvertisementInterstitialAd(Context context, String adUnitId, int id, InterstitialCallback callback) {
        this.adUnitId = adUnitId;
        this.context = context;
        this.callback = callback;
        this.id = id;
        initAd();
    }

    private void initAd() {
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                com.lorsavan.Log.log(TAG, "closed: adUnitId = " + adUnitId + " id = " + id);
                // The reload starts before the callback runs and leaves attempts unchanged.
                requestInterstitial();
                if (callback != null) {
                    callback.onAdClosed(id);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                com.lorsavan.Log.log(TAG, "failed: adUnitId = " + adUnitId + " attempt = " + attempts + " errorCode = " + errorCode + " id = " + id);
                // The counter is raised before the comparison, so attempts going 0 to 1 to 2
                // retry, while 2 to 3 stops.
                attempts++;
                if (attempts >= MAX_RETRY) {
                    if (callback != null) {
                        callback.onAdFailed(id);
                    }

                } else {
                    requestInterstitial();
                    if (callback != null) {
                        callback.onAdReloaded(id);
                    }
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                com.lorsavan.Log.log(TAG, "loaded: adUnitId = " + adUnitId + " attempt = " + attempts + " id = " + id);
                if (callback != null) {
                    callback.onAdLoaded(id);
                }
            }
        });
    }

    public boolean isValid() {
        return !(attempts >= MAX_RETRY);
    }

    void resetInterstitialAttempts() {
        attempts = 0;
    }

    void requestInterstitial() {
        if (interstitial != null) {
            AdRequest.Builder adBuider = AdvertisementTestDevice.getAdRequestBuildWithTestDevices(AppUtils.isDebug());
            interstitial.loadAd(adBuider.build());
        }
    }

    void showAdvertisement() {
        // Shows the ad only when it is loaded or loading and fewer than MAX_RETRY failures were
        // counted; otherwise the call does nothing.
        if (null != interstitial && (interstitial.isLoaded() || interstitial.isLoading())) {
            if (isValid()) {
                interstitial.show();
            }
        }
    }
}
