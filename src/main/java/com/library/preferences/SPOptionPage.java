/*
 * Forwards string, boolean and integer accessors, contains, remove, clearSharedPreferences and
 * getAll to SPUtils under the fixed store name "option_page_settings". It also declares key
 * strings for callers to use. Getters without a default forward to their three-argument sibling
 * with "", false or 0, while getAll returns the whole store as a map for callers that need every
 * key at once.
 */
package com.library.preferences;

import android.content.Context;

import java.util.Map;

public class SPOptionPage extends SPUtils {

    /**
     * Private, so this store name is reachable only through these wrappers.
     */
    private static final String OPTION_PAGE_SETTINGS = "option_page_settings";
    public static final String UDB_DG_TEST_TOKEN = "udb_dg_test_TOKEN";
    public static final String LIMIT="limit";
    public  static final String PREFEDI_KEY_REGEX = "udb_[.]*_prefEdi";

    public static final String LANG = "lang";

    public static final String RECEIPT = "receipt";
    public static final String CONNECTIVITY= "connectivity";
    public static final String FAVORITE_EDITION = "favoriteEdition";

    public static boolean contains(Context context, String key) {
        return contains(context, OPTION_PAGE_SETTINGS, key);
    }

    public static void remove(Context context, String key) {
        remove(context, OPTION_PAGE_SETTINGS, key);
    }

    public static String getString(Context context, String key){
        // "" is the default, so use contains to tell an absent key from an empty one.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue){
        return getString(context, OPTION_PAGE_SETTINGS, key, defValue);
    }

    public static void setString(Context context, String key, String value){
        setString(context, OPTION_PAGE_SETTINGS, key, value);
    }

    public static boolean getBoolean(Context context, String key){
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue){
        return getBoolean(context, OPTION_PAGE_SETTINGS, key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value){
        setBoolean(context, OPTION_PAGE_SETTINGS, key, value);
    }

    public static int getInteger(Context context, String key){
        return getInteger(context, key, 0);
    }

    public static int getInteger(Context context, String key, int defValue){
        return getInteger(context, OPTION_PAGE_SETTINGS, key, defValue);
    }

    public static void setInteger(Context context, String key, int value){
        setInteger(context, OPTION_PAGE_SETTINGS, key, value);
    }



    public static void clearSharedPreferences(Context context) {
        // Passes only this store's name, leaving the stores of the other SP classes as they were.
        clearSharedPreferences(context, OPTION_PAGE_SETTINGS);
    }

    /**
     * Values come back typed as a wildcard because one store can hold strings, booleans and
     * integers under different keys. Callers check or cast each entry by its key.
     */
    public static Map<String, ?> getAll(Context context) {
        return getAll(context, OPTION_PAGE_SETTINGS);
    }

}
