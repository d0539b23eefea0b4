/*
 * Stand-in for React Native's I18nUtil (React Native's runtime needs native libraries that cannot load on
 * the JVM): the right-to-left setting is for React's own layout, and no React view is laid out here.
 */
package com.facebook.react.modules.i18nmanager;

import android.content.Context;

public class I18nUtil {

    private static final I18nUtil sInstance = new I18nUtil();

    public static I18nUtil getInstance() {
        return sInstance;
    }

    /**
     * Saves nothing; React Native's version stores the choice in shared preferences.
     */
    public void allowRTL(Context context, boolean allowRTL) {
    }
}
