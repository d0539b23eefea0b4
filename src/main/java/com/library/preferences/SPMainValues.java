/*
 * Forwards string, boolean and integer accessors, contains, remove and clearSharedPreferences to
 * SPUtils with the fixed store name "main_values". It also declares the key strings for them.
 * Getters without a default forward to their three-argument sibling with "", false or 0, and every
 * other wrapper passes the name through unchanged.
 */
package com.library.preferences;

import android.content.Context;

public class SPMainValues extends SPUtils{


    /**
     * Private, so this store is reachable only through these wrappers or the same literal.
     */
    private static final String MAIN_VALUES = "main_values";

    //wrapper constants
    public static final String MACHINEID = "machinedId";
    /**
     * The constants' names and values differ, for example MACHINEID maps to "machinedId". The
     * value is what reaches SPUtils.
     */
    public static final String MAIN_IS_ADDON = "isAddon";
    public static final String MAIN_SERVER = "mainServer";
    public static final String MAIN_LAST_ACTIVE_PSETUP = "activePSetup";
    public static final String MAIN_LANGUAGE = "mainLanguage";
    /**
     * LAST_DEFAULT_PSETUP and LAST_DEFAULT_SERVER are separate entries from
     * MAIN_LAST_ACTIVE_PSETUP and MAIN_SERVER, so writing one pair leaves the other as it was.
     */
    public static final String LAST_DEFAULT_PSETUP = "lastDefaultPsetup";
    public static final String LAST_DEFAULT_SERVER ="lastDefaultServer";
    public static final String IS_APPLICATION_UPDATED = "isApplicationUpdated";
    public static final String LAST_ANDROID_VERSION = "lastAndroidVersion";
    public static final String DEFAULT_PSETUP_CHANGED = "defaultPSetupChanged";

    //wrappers

    public static boolean contains(Context context, String key) {
        return contains(context, MAIN_VALUES, key);
    }

    public static void remove(Context context, String key) {
        remove(context, MAIN_VALUES, key);
    }

    public static String getString(Context context, String key) {
        // Defaults to "", so a missing key and an empty value look the same here.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getString(context, MAIN_VALUES, key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        setString(context, MAIN_VALUES, key, value);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getBoolean(context, MAIN_VALUES, key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        setBoolean(context, MAIN_VALUES, key, value);
    }

    public static int getInteger(Context context, String key){
        return getInteger(context, key, 0);
    }

    public static int getInteger(Context context, String key, int defValue){
        return getInteger(context, MAIN_VALUES, key, defValue);
    }

    public static void setInteger(Context context, String key, int value){
        setInteger(context, MAIN_VALUES, key, value);
    }

    public static void clearSharedPreferences(Context context) {
        // Hands only "main_values" to SPUtils, so the stores named by the other SP classes are
        // untouched by this call.
        clearSharedPreferences(context, MAIN_VALUES);
    }

}
