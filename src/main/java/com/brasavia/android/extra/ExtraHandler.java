/*
 * Base class for handlers that act on a link tapped in page content. Each subclass implements
 * handle(url), and this class supplies the device-type segment, a default screen path and a
 * guarded analytics screen send.
 */
package com.brasavia.android.extra;

import android.content.Context;

import com.lorsavan.SharedFunctions;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.rennotra.MainApplication;

abstract public class ExtraHandler {
    public abstract void handle(String url);

    String getDeviceType() {
        return MainApplication.gaBreakout;
    }

    void sendAnalytics(Context c, String previousScreenPath, GoogleAnalyticsModel analyticsModel) {
        // Passes a null screen path, so the four-argument form below sends no screen event for
        // this call.
        sendAnalytics(c, previousScreenPath, null, analyticsModel);
    }

    void sendAnalytics(Context c, String previousScreenPath, String screenPath, GoogleAnalyticsModel analyticsModel) {
        try {
            // A send happens only when screenPath is non-null. Any exception from the send is
            // printed and swallowed, so analytics can never abort the handler that called it.
            if (screenPath != null) {
                SharedFunctions.sendAnalyticsScreen(c, screenPath, analyticsModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default is an empty path. Subclasses that track a screen override this.
     */
    String getScreenPath(String lastPathSegment) {
        return "";
    }
}
