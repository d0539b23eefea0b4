/*
 * Pins all access to one private preference file and exposes public wrappers for presence,
 * removal, and string, boolean and int values. Each wrapper forwards to the SPUtils method that
 * takes a file name. These statics share names with SPUtils, so a three-argument getString here
 * means (context, key, default) and hides the inherited (context, spName, key) form. No long
 * accessor is wrapped.
 */
package com.library.preferences;

import android.content.Context;

// Shared preferences to store the user application preferences.
public class SPWeather extends SPUtils {

    /**
     * The key strings below are the names written on disk, so changing one makes values saved
     * under the old name unreachable.
     */
    public static final String SENSOR_LAYER_KEY = "OTHER_PRODUCT";
    public static final String WARNING_LAYER_KEY = "WARNING_PRODUCT";
    public static final String WEATHER_LAYER_KEY = "WEATHER_PRODUCT";
    public static final String WEATHER_LAYER_NAME = "WEATHER_PRODUCT_NAME";
    public static final String MEASUREMENT_SYSTEM = "MEASUREMENT_SYSTEM";
    public static final String MAP_TRANSPARENCY = "TRANSPARENCY";
    public static final String MAP_TYPE_KEY = "MAP_TYPE_KEY";
    /**
     * Name of the single preference file that every wrapper in this class uses.
     */
    private static final String VELOCITY = "VELOCITY_WEATHER_SAMPLE_PREFERENCES";

    public static boolean contains(Context context, String key) {
        return contains(context, VELOCITY, key);
    }

    public static void remove(Context context, String key) {
        remove(context, VELOCITY, key);
    }

    public static String getString(Context context, String key) {
        // Resolves to this class's (context, key, default) overload rather than the hidden SPUtils
        // one, so NONE acts as the default and not as a file name.
        return getString(context, key, NONE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(context, VELOCITY, key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        setString(context, VELOCITY, key, value);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getBoolean(context, VELOCITY, key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        setBoolean(context, VELOCITY, key, value);
    }

    public static int getInteger(Context context, String key) {
        return getInteger(context, key, 0);
    }

    public static int getInteger(Context context, String key, int defaultValue) {
        return getInteger(context, VELOCITY, key, defaultValue);
    }

    public static void setInteger(Context context, String key, int value) {
        setInteger(context, VELOCITY, key, value);
    }

}
