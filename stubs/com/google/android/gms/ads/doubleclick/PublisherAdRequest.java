/*
 * Stand-in for the old Google Mobile Ads API (com.google.android.gms.ads, not served in the version
 * the code calls; an ad service is not rebuilt here): the builder of a publisher ad request, which
 * here only collects test devices.
 */
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.List;

public class PublisherAdRequest {

    public static class Builder {
        private final List<String> mTestDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }
    }
}
