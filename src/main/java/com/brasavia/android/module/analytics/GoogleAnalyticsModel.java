/*
 * Serializable map of string keys to string values that describes one analytics hit. The constants
 * name the keys, and getBundle copies the entries out as string extras. Every new model starts
 * with the device model, MainApplication.gaBreakout and an app_side of "epaper". The class has no
 * way to remove an entry, so size() never drops below 3, and AnalyticsService's size test counts
 * these defaults.
 */
package com.brasavia.android.module.analytics;

import android.os.Build;
import android.os.Bundle;

import com.rennotra.MainApplication;

import java.io.Serializable;
import java.util.HashMap;

public class GoogleAnalyticsModel implements Serializable {
    public static final String REMP = "remp";
    public static final String GALLERY_ID = "gallery_id";
    public static final String MODEL = "model";
    public static final String URL = "url";
    public static final String TYPE = "type";
    public static final String DEVICE = "device";
    public static final String MODE = "mode";
    public static final String ISSUE = "issue";
    public static final String SCREEN = "screen";
    public static final String ARTICLE_ID = "article_id";
    public static final String PAGE = "page";
    public static final String ACTION = "action";
    public static final String INDEX = "index";
    public static final String EDITION = "edition";
    public static final String SCREEN_TECNAVIA = "screen_tecnavia";
    public static final String VIDEO_ID = "video_id";
    public static final String TITLE = "title";
    public static final String APP_SIDE = "app_side";
    public static final String ZOOM = "zoom";
    public static final String PLATFORM = "platform";
    public static final String ID = "id";
    /**
     * Unlike the other keys, this string is upper case, so it never collides with a lower-case
     * "section" key.
     */
    public static final String SECTION="SECTION";
    public static final String EVENT="event";

    /**
     * Created in the constructor and serialized with the model, which lets the model travel inside
     * a Bundle to AnalyticsService.
     */
    private HashMap<String, String> value;

    /**
     * Each entry is copied into a fresh Bundle, so later calls to setValue do not change a bundle
     * already returned.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        if (value != null) {
            for (String key : value.keySet()) {
                bundle.putString(key, value.get(key));
            }
        }
        return bundle;
    }

    /**
     * Returns null for a key that was never set.
     */
    public String getValue(String key) {
        return value.get(key);
    }

    /**
     * Setting a key again overwrites its value without changing size(). The method returns this so
     * that calls can be chained.
     */
    public GoogleAnalyticsModel setValue(String key, String value) {
        this.value.put(key, value);
        return this;
    }

    public int size() {
        return this.value.size();
    }

    public GoogleAnalyticsModel() {
        value = new HashMap<>();
        setValue(MODEL, Build.MODEL);
        setValue(DEVICE, MainApplication.gaBreakout);
        setValue(APP_SIDE,"epaper");
    }
}
