/*
 * Stand-in for the old Google Mobile Ads API (com.google.android.gms.ads, not served in the version
 * the code calls; an ad service is not rebuilt here): an ad request. No ad is fetched, so the test
 * devices it is built with go nowhere.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
