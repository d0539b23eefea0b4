/*
 * Binds every inherited SPUtils accessor to the one store name "sp_advertisement", so callers pass
 * only a context and a key. Each getter or setter that takes a key forwards to the SPUtils form
 * that also takes a store name, with this name put in. Each getter without a default forwards to
 * its sibling with a fixed default of "", false, 0 or 0L. The public constants are key strings for
 * these wrappers, and they share one namespace with any other key passed here.
 */
package com.library.preferences;

import android.content.Context;

public class SPAdvertisement extends SPUtils{

    /**
     * Private, so other classes reach this store only through these wrappers or by repeating the
     * literal.
     */
    private static final String SP_ADVERTISEMENT = "sp_advertisement";
    //const
    public static final String LAST_TIME_RSS_INTERSTITIAL_WAS_SHOWN = "lastTimeRssInterstitialWasShown";
    public static final String LAST_TIME_PRESTITIAL_WAS_SHOWN = "lastTimePrestitialWasShown";
    public static final String LAST_TIME_BRASAVIA_INTERSTITIAL_WAS_SHOWN = "lastTimeBrasaViaInterstitialWasShown";

    /**
     * Holds a key name, not a count; the number lives under this key and is read with getInteger
     * or getLong below.
     */
    public static final String N_PAGE_SHOWED = "nPageShowed";
    public static final String N_ARTICLE_SHOWN = "nArticleShown";


    //wrappers

    public static boolean contains(Context context, String key) {
        return contains(context, SP_ADVERTISEMENT, key);
    }

    public static void remove(Context context, String key) {
        remove(context, SP_ADVERTISEMENT, key);
    }

    public static String getString(Context context, String key) {
        // The default passed is "", so an empty result on its own does not show whether the key
        // exists; contains answers that.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getString(context, SP_ADVERTISEMENT, key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        setString(context, SP_ADVERTISEMENT, key, value);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getBoolean(context, SP_ADVERTISEMENT, key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        setBoolean(context, SP_ADVERTISEMENT, key, value);
    }

    public static int getInteger(Context context, String key) {
        return getInteger(context, key, 0);
    }

    public static int getInteger(Context context, String key, int defValue) {
        return getInteger(context, SP_ADVERTISEMENT, key, defValue);
    }

    public static void setInteger(Context context, String key, int value) {
        setInteger(context, SP_ADVERTISEMENT, key, value);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getLong(context, SP_ADVERTISEMENT, key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        setLong(context, SP_ADVERTISEMENT, key, value);
    }

}
