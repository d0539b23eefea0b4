/*
 * Keeps a separate store for each payment gateway by building the store name from "paywall_" plus
 * the given id. For example, id "42" becomes "paywall_42". It reads and writes a user-login string
 * and a logout-in-RSS flag there.
 */
package com.library.preferences;

import android.content.Context;

public class SPMeteredPaywall extends SPUtils {

    private static final String TA_METERED_PAYWALL_PREFIX = "paywall_";
    private static final String TA_PREF_LOGOUT_IN_RSS = "logoutInRSS";
    public static final String TA_PREF_USER_LOGIN = "userStatus";

    public static String getUserLogin(Context context, String paymentGatewayId) {
        return getString(context, TA_METERED_PAYWALL_PREFIX + paymentGatewayId, TA_PREF_USER_LOGIN, "");
    }

    public static void setUserLogin(Context context, String paymentGatewayId, String userLogin) {
        setString(context, TA_METERED_PAYWALL_PREFIX + paymentGatewayId, TA_PREF_USER_LOGIN, userLogin);
    }

    public static boolean isLoggedOutInRSS(Context context, String paymentGatewayId) {
        // The flag is kept as the string "1" or "0". Only an exact "1" counts as true, so an
        // absent key ("") or "0" gives false.
        String value = getString(context, TA_METERED_PAYWALL_PREFIX + paymentGatewayId, TA_PREF_LOGOUT_IN_RSS, "");
        return value.equals("1");
    }

    public static void setIsLoggedoutInRSS(Context context, String paymentGatewayId, boolean b) {
        // Writes "1" or "0" so that the check in isLoggedOutInRSS can read it back.
        setString(context, TA_METERED_PAYWALL_PREFIX + paymentGatewayId, TA_PREF_LOGOUT_IN_RSS, b ? "1" : "0");
    }

}
