/*
 * Part of the page-view tracker stand-in (the tracker library MListener drives is served by no
 * registry): a small working replacement that builds each event and sends it with an HTTP GET to
 * the collector URL it is given. See MTracker.
 */
package com.obbetro.listener.tracker;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** What every event tells about the device and the screen it was sent from. */
public class MDevice {
    private final Map<String, String> mFields = new LinkedHashMap<>();

    public MDevice(Context context, String screenName, Boolean locationTracking) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mFields.put("screenName", screenName);
        mFields.put("osVersion", Build.VERSION.RELEASE);
        mFields.put("deviceModel", Build.MODEL);
        mFields.put("resolution", metrics.widthPixels + "x" + metrics.heightPixels);
        mFields.put("language", Locale.getDefault().toString());
        // No location is collected here, whatever locationTracking says.
    }

    Map<String, String> getFields() {
        return mFields;
    }
}
