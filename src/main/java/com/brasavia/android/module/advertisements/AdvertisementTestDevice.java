/*
 * Creates AdRequest or PublisherAdRequest builders for the Google Mobile Ads SDK. When asked, it
 * registers a fixed list of device IDs plus the emulator as test devices. The two methods differ
 * only in builder type.
 */
package com.brasavia.android.module.advertisements;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public class AdvertisementTestDevice {
    /**
     * Each ID is passed unchanged to addTestDevice.
     */
    private static final String[] TEST_DEVICES = new String[]{
            "DB6170B517F42A3119DBC29DB366FF52",
            "5F62187F4304916E59669255907B1517",
            "86660F1DD1803B99E2153AF5E73233B1",
            "B3EEABB8EE11C2BE770B684D95219ECB",
            "42A8E8E9C6E23E62A925EE804E63C6DB"
    };

    /**
     * Returns a new builder on each call; with false, the builder is left without any test
     * devices.
     */
    public static AdRequest.Builder getAdRequestBuildWithTestDevices(boolean addTestDevices){
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        if(addTestDevices){
            for(String sDID : TEST_DEVICES){
                adRequestBuilder.addTestDevice(sDID);
            }
            adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        }
        return adRequestBuilder;
    }

    public static PublisherAdRequest.Builder getPublisherAdRequestBuildWithTestDevices(boolean addTestDevices){
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
        if(addTestDevices){
            for(String sDID : TEST_DEVICES){
                adRequestBuilder.addTestDevice(sDID);
            }
            adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        }
        return adRequestBuilder;
    }
}
