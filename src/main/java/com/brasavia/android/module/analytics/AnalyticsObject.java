package com.brasavia.android.module.analytics;

import android.app.Activity;

import com.obbetro.listener.tracker.MListener;
import com.obbetro.listener.tracker.MLogger;

/**
 * Wraps one analytics listener built for the given customer and site, with debug logging and
 * automatic activity tracking.
 */
class AnalyticsObject {
    public MListener getListener() {
        return listener;
    }

    public void setListener(MListener listener) {
        this.listener = listener;
    }

    public MListener listener;

    AnalyticsObject(Activity activity,String customerId, String siteId) {
        this.listener = new MListener.Builder(activity,customerId,siteId)
                .logLevel(MLogger.LogLevel.DEBUG)
                .enableActivityTracking(true)
                .build();
    }
}
