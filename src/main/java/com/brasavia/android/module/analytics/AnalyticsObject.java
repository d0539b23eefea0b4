/*
 * Builds an MListener tracker for an activity from a customer id, a site id and a collector URL
 * read from PSetup, with debug logging and activity tracking switched on, and relays the
 * activity's resume, pause, stop and destroy events to it. The observer reads the listener field
 * each time an event arrives, so a listener passed to setListener later receives the events that
 * follow.
 */
package com.brasavia.android.module.analytics;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.lorsavan.PSetup;
import com.obbetro.listener.tracker.MListener;
import com.obbetro.listener.tracker.MLogger;

class AnalyticsObject {
    public MListener getListener() {
        return listener;
    }

    public void setListener(MListener listener) {
        this.listener = listener;
    }

    public MListener listener;

    /**
     * The activity must also be a LifecycleOwner, or the cast below throws a ClassCastException
     * before any observer is added.
     */
    AnalyticsObject(Activity activity,String customerId, String siteId) {
        this.listener = new MListener.Builder(activity,customerId,siteId)
                .collectorUrl(PSetup.getInstance().get("matherCollectorUrl"))
                .logLevel(MLogger.LogLevel.DEBUG)
                .enableActivityTracking(true)
                .build();
        // The tracked activity's life cycle calls the listener's, which sends the page pings.
        ((LifecycleOwner) activity).getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            void onResume() {
                listener.onResume();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            void onPause() {
                listener.onPause();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            void onStop() {
                listener.onStop();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void onDestroy() {
                listener.onDestroy();
            }
        });
    }
}
