/*
 * Stand-in for the old Google Mobile Ads API (com.google.android.gms.ads, not served in the version
 * the code calls; an ad service is not rebuilt here): the builder of a publisher ad request. No ad
 * is fetched, so the test devices it is given go nowhere.
 */
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }
    }
}
