/*
 * Routes reads and writes for feedback keys to the store named "sp_feedback" by adding that name
 * to each inherited SPUtils accessor. It also declares the key strings callers use with these
 * wrappers. Getters without a default forward to their three-argument sibling with "", false, 0 or
 * 0L, and every other wrapper passes the name straight through.
 */
package com.library.preferences;

import android.content.Context;

public class SPFeedback extends SPUtils {

    /**
     * Private, so code outside this class reaches this store only through these wrappers.
     */
    private static final String SP_FEEDBACK = "sp_feedback";

    //keys for wrappers
    public static final String USER_LEFT_REVIEW_APP_VERSION = "userLeftReviewAppVersion";
    /**
     * A separate entry from USER_LEFT_REVIEW_APP_VERSION; writing one does not update the other.
     */
    public static final String USER_LEFT_REVIEW = "userLeftReview";
    /**
     * ACTIVE_DAYS_NEAR and ACTIVE_DAYS_TOTAL are two independent entries, so a caller that changes
     * one must update the other itself.
     */
    public static final String ACTIVE_DAYS_NEAR = "activeDaysNear";
    public static final String USER_NO_SHOW_REVIEW_DIALOG = "userNoShowReviewDialog";
    public static final String ACTIVE_DAYS_TOTAL = "activeDaysTotal";
    public static final String DATE_SESSION = "dateSession";

    public static boolean contains(Context context, String key) {
        return contains(context, SP_FEEDBACK, key);
    }

    public static void remove(Context context, String key) {
        remove(context, SP_FEEDBACK, key);
    }

    public static String getString(Context context, String key) {
        // Uses "" as the default; check contains to tell an absent key from an empty one.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getString(context, SP_FEEDBACK, key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        setString(context, SP_FEEDBACK, key, value);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getBoolean(context, SP_FEEDBACK, key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        setBoolean(context, SP_FEEDBACK, key, value);
    }

    public static int getInteger(Context context, String key) {
        return getInteger(context, key, 0);
    }

    public static int getInteger(Context context, String key, int defValue) {
        return getInteger(context, SP_FEEDBACK, key, defValue);
    }

    public static void setInteger(Context context, String key, int value) {
        setInteger(context, SP_FEEDBACK, key, value);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getLong(context, SP_FEEDBACK, key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        setLong(context, SP_FEEDBACK, key, value);
    }
}
