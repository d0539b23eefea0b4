/*
 * Reads and writes typed values in a named private SharedPreferences file, with the file name
 * passed on each call as spName. Every method checks the Context first. With a null Context, reads
 * return the caller's default (or false, or an empty map), and writes, removes and clears do
 * nothing. The getters catch ClassCastException, so a key stored under a different type also
 * yields the default. Writes use Editor.apply(), which updates the in-memory values at once and
 * writes to disk in the background, so a read right after a set already sees the new value.
 */
package com.library.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

// Utility to handle set/get shared preferences
class SPUtils {

    /**
     * Default that the three-argument getString returns when the key is absent, holds another
     * type, or the Context is null.
     */
    static final String NONE = "";

    // Check if key exists
    static boolean contains(Context context, String spName, String key) {
        // A null Context answers false instead of throwing, the same answer as for a missing key.
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            return preferences.contains(key);
        }
        return false;
    }

    // Remove key
    static void remove(Context context, String spName, String key) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            // apply() returns without waiting for the disk write; removing a key that is not there
            // leaves the file unchanged.
            preferences.edit().remove(key).apply();
        }
    }

    // Get this String preference
    static String getString(Context context, String spName, String key) {
        return getString(context, spName, key, NONE);
    }

    // Get this String preference with a default value
    static String getString(Context context, String spName, String key, String defaultValue) {
        String result = defaultValue;
        if (context != null) {
            try {
                SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
                result = preferences.getString(key, defaultValue);
            } catch (ClassCastException e) {
                result = defaultValue;
            }
        }
        return result;
    }

    // Set this String preference
    static void setString(Context context, String spName, String key, String value) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // SharedPreferences treats a null value here like remove(key), so a later getString
            // returns its default.
            editor.putString(key, value);
            editor.apply();
        }
    }

    // Get this Boolean preference
    static boolean getBoolean(Context context, String spName, String key) {
        return getBoolean(context, spName, key, false);
    }

    // Get this Boolean preference with default value
    static boolean getBoolean(Context context, String spName, String key, boolean defaultValue) {
        boolean result = defaultValue;
        if (context != null) {
            try {
                SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
                // Same fallback as getString: a missing key, a value of another type or a null
                // Context all give defaultValue, which is false in the shorter overload.
                result = preferences.getBoolean(key, defaultValue);
            } catch (ClassCastException e) {
                result = defaultValue;
            }
        }
        return result;
    }

    // Set this Boolean preference
    static void setBoolean(Context context, String spName, String key, boolean value) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    // Get this Integer preference
    static int getInteger(Context context, String spName, String key) {
        return getInteger(context, spName, key, 0);
    }

    // Get this Integer preference with default value
    static int getInteger(Context context, String spName, String key, int defaultValue) {
        int result = defaultValue;
        if (context != null) {
            try {
                SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
                // Returns straight from the try; result is only used when the Context is null or
                // the catch runs, and on both paths it still holds defaultValue.
                return preferences.getInt(key, defaultValue);
            } catch (ClassCastException e) {
                result = defaultValue;
            }
        }
        return result;
    }

    // Set this Integer preference
    static void setInteger(Context context, String spName, String key, int value) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    // Get this Long preference
    static long getLong(Context context, String spName, String key) {
        return getLong(context, spName, key, 0);
    }

    // Get this Long preference with default value
    static long getLong(Context context, String spName, String key, long defaultValue) {
        long result = defaultValue;
        if (context != null) {
            try {
                SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
                // A stored int is not widened here: getLong throws ClassCastException for it, and
                // defaultValue comes back.
                return preferences.getLong(key, defaultValue);
            } catch (ClassCastException e) {
                result = defaultValue;
            }
        }
        return result;
    }

    // Set this Long preference
    static void setLong(Context context, String spName, String key, long value) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    static void clearSharedPreferences(Context context, String spName) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // clear() removes every key in this one file only; other preference files are left as
            // they are.
            editor.clear().apply();
        }
    }

    /**
     * Returns a new empty HashMap for a null Context, otherwise the map from getAll(), whose
     * values keep their stored types such as String, Boolean, Integer or Long.
     */
    static Map<String, ?> getAll(Context context, String spName) {
        Map<String, ?> map = new HashMap<>();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            map = preferences.getAll();
        }
        return map;
    }

}
