/*
 * Forwards string, boolean and integer accessors, contains, remove and clearSharedPreferences to
 * SPUtils under the fixed store name "user_settings". It declares no key constants, so callers
 * bring their own keys. Getters without a default forward with "", false or 0.
 */
package com.library.preferences;

import android.content.Context;

public class SPUserSettings extends SPUtils {

    /**
     * Private, so code outside this class reaches this store only through these wrappers.
     */
    private static final String USER_SETTINGS = "user_settings";

    //wrappers

    public static boolean contains(Context context, String key) {
        return contains(context, USER_SETTINGS, key);
    }

    public static void remove(Context context, String key) {
        remove(context, USER_SETTINGS, key);
    }

    public static String getString(Context context, String key){
        // Chains to the three-argument overload with "", which then passes "user_settings" on to
        // SPUtils.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue){
        return getString(context, USER_SETTINGS, key, defValue);
    }

    public static void setString(Context context, String key, String value){
        setString(context, USER_SETTINGS, key, value);
    }

    public static boolean getBoolean(Context context, String key){
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue){
        return getBoolean(context, USER_SETTINGS, key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value){
        setBoolean(context, USER_SETTINGS, key, value);
    }

    public static int getInteger(Context context, String key){
        return getInteger(context, key, 0);
    }

    public static int getInteger(Context context, String key, int defValue){
        return getInteger(context, USER_SETTINGS, key, defValue);
    }

    public static void setInteger(Context context, String key, int value){
        setInteger(context, USER_SETTINGS, key, value);
    }

    public static void clearSharedPreferences(Context context) {
        // Names only "user_settings", so the other SP classes' stores are left to their own clear
        // calls.
        clearSharedPreferences(context, USER_SETTINGS);
    }

}
