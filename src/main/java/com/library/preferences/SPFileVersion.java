/*
 * Forwards string, boolean and integer reads and writes, plus contains and remove, to SPUtils
 * under the fixed store name "file_version". It declares no key constants, so callers supply their
 * own key strings. Getters without a default forward with "", false or 0.
 */
package com.library.preferences;

import android.content.Context;

public class SPFileVersion extends SPUtils{

    /**
     * Private, so this store name is reachable only through these wrappers.
     */
    private static final String FILE_VERSION = "file_version";

    //wrappers

    public static boolean contains(Context context, String key) {
        return contains(context, FILE_VERSION, key);
    }

    public static void remove(Context context, String key) {
        remove(context, FILE_VERSION, key);
    }

    public static String getString(Context context, String key){
        // An unset key reads as "", the same as a key set to "".
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue){
        return getString(context, FILE_VERSION, key, defValue);
    }

    public static void setString(Context context, String key, String value){
        setString(context, FILE_VERSION, key, value);
    }

    public static boolean getBoolean(Context context, String key){
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue){
        return getBoolean(context, FILE_VERSION, key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value){
        setBoolean(context, FILE_VERSION, key, value);
    }

    public static int getInteger(Context context, String key){
        // A missing key yields 0, so a version that was never recorded compares as 0.
        return getInteger(context, key, 0);
    }

    public static int getInteger(Context context, String key, int defValue){
        return getInteger(context, FILE_VERSION, key, defValue);
    }

    public static void setInteger(Context context, String key, int value){
        setInteger(context, FILE_VERSION, key, value);
    }

}
