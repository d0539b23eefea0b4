/*
 * Tracks whether the reader is logged in to a protected site. The state lives in SPEnter2
 * preferences under isUserLoggedIn, TAUID (the user id, "-1" when there is none) and
 * lastActionLoginUrl, and the id is mirrored into the page's localStorageX through injected
 * JavaScript. checkLogin first decides whether login matters at all, from an SPEnter2 flag or the
 * protectSite value in PSetup; if it does, the last login URL is queried again and its JSON answer
 * rewrites all three preferences. rememberMeIsValid and deleteLoginInformation expire and clear
 * that state when the user did not ask to be remembered.
 */
package com.lorsavan;

import android.content.Context;
import android.os.Process;
import android.webkit.WebView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.listener.CallbackResult;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.rennotra.MainApplication;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class LoginManager {
    public static boolean mustLoginToViewArticle (Context context) {
        return "1".equals(SPEnter2.getString(context, "mustLoginToViewArticle"));
    }
    
    public static boolean mustLoginToViewPaper () {
        // PSetup must be initialised, and protectSite must parse as an integer; any value of 1 or
        // more means the whole site needs a login.
        return (PSetup.getInstance().has("protectSite")) && (Integer.parseInt(PSetup.getInstance().get("protectSite"))>=1);
    }
    
    public static boolean isUserLoggedIn (Context context) {
        boolean isLogged = false;
        
        try {
            if (SPEnter2.getBoolean(context, "isUserLoggedIn")) {
                // Counts as logged in only when the flag is set, the stored id is not "-1" and a
                // login URL is stored; any preference error leaves the result false.
                if ((!"-1".equals(SPEnter2.getString(context, "TAUID"))) && (!"".equals(SPEnter2.getString(context, "lastActionLoginUrl")))) {
                    isLogged = true;
                }
            }
        } catch (Exception e) {
            // Nothing we need to do here
        }
        
        return isLogged;
    }
    
    private static void checkIfStillLoggedIn (final Context context, final WebView webView, final CallbackResult callback) {
        AQuery aq = new AQuery(context);
        String lastActionLoginUrl = SPEnter2.getString(context, "lastActionLoginUrl");
        
        // With no network or no stored URL, no request is made and the callback is never called;
        // once a failed check has cleared the URL, later checks skip the request as well.
        if (Utils.isNetworkAvailable(context) && !StringUtils.isStringNullOrEmpty(lastActionLoginUrl)) {
            aq.ajax(lastActionLoginUrl, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback (String url, JSONObject json, AjaxStatus status) {
                    // Responses other than HTTP 200 are ignored, so both the stored state and the
                    // callback stay untouched.
                    if (status.getCode() == HttpURLConnection.HTTP_OK) {
                        try {
                            boolean isLoggedIn = false;
                            
                            if (json != null) {
                                if (json.has("protError")) {
                                    // Logged in only when protError is present and equals the
                                    // string "0". Example: {"protError":"0","userid":"42"} stores
                                    // TAUID "42" and keeps url, while {"protError":"3"} stores
                                    // "-1" and clears the saved url.
                                    if (json.getString("protError").equals("0")) {
                                        isLoggedIn = true;
                                    }
                                }
                            }
                            // If a successful answer has no userid, getString throws
                            // JSONException, and the catch prints it before any preference is
                            // written.
                            String userId = ((isLoggedIn && (json.has("protError"))) ? json.getString("userid") : "-1");
                            String saveThisUrl = (!isLoggedIn ? "" : url);
                            
                            SPEnter2.setBoolean(context, "isUserLoggedIn", isLoggedIn);
                            SPEnter2.setString(context, "TAUID", userId);
                            SPEnter2.setString(context, "lastActionLoginUrl", saveThisUrl);
                            
                            if (webView != null) {
                                // udbDatabase is resolved inside the page; both the plain key and
                                // the database-prefixed key get the same id so the page reads it
                                // under either name.
                                String JScript = "( function(){" +
                                        "    localStorageX.setItem('TAUID','" + userId + "');" +
                                        "   localStorageX.setItem( udbDatabase + '_TAUID','" + userId + "');" +
                                        "})();";
                                SharedFunctions.executeJS(webView, JScript);
                            }
                            
                            if (callback != null) {
                                // Reports true only when a real id was stored, which matches the
                                // login tests used elsewhere in this class.
                                callback.onResult(!"-1".equals(userId) && !StringUtils.isStringNullOrEmpty(userId));
                            }
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
    
    public static boolean rememberMeIsValid (Context context, WebView webView, String maxMinutes) {
        boolean xReturn = true;
        
        try {
            // Only sessions whose rememberFlag exists and is false can expire; if the flag is true
            // or was never set, the method returns true and changes nothing.
            if ((SPEnter2.contains(context, "rememberFlag")) && (!SPEnter2.getBoolean(context, "rememberFlag"))) {
                String timeChecked = SPEnter2.getString(context, "lastTimeChecked");
                int pid = Process.myPid();
                
                if ((!StringUtils.isStringNullOrEmpty(timeChecked)) && (!StringUtils.isStringNullOrEmpty(maxMinutes)) && StringUtils.isInt(maxMinutes)) {
                    long currentTimestamp = (System.currentTimeMillis()) / 1000;
                    long lastTimestamp = Long.valueOf(timeChecked);
                    // Timestamps are epoch seconds. Example: last check 1000 and now 4000 gives
                    // 3000 / 60 = 50 minutes, so with maxMinutes "30" the login is deleted and
                    // false is returned.
                    long differenceInMinutes = (currentTimestamp - lastTimestamp) / 60;
                    
                    if (differenceInMinutes >= Integer.valueOf(maxMinutes)) {
                        deleteLoginInformation(context, webView, false);
                        xReturn = false;
                    }
                }
                
                // A process id different from the one recorded means the app process has started
                // again since the last check, and that also ends a non-remembered session.
                if (pid != SPEnter2.getInteger(context, "appTaskId")) {
                    deleteLoginInformation(context, webView, false);
                    xReturn = false;
                }
                
                // Both markers are refreshed on every call, so idle time is counted from the
                // latest check rather than from the login.
                SPEnter2.setString(context, "lastTimeChecked", Long.toString((System.currentTimeMillis()) / 1000));
                SPEnter2.setInteger(context, "appTaskId", Process.myPid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return xReturn;
    }

    public static void checkLogin (Context context, WebView webView, boolean forceCheck, CallbackResult callback) {
        String userId = SPEnter2.getString(context, "TAUID");

        if (mustLoginToViewArticle(context) || mustLoginToViewPaper()) {
            // The server is queried when a real user id is stored, or whenever
            // MainApplication.backToRssAfterClose is false; otherwise the user is reported as not
            // logged in without making a request.
            if ((!userId.equals("-1") && !StringUtils.isStringNullOrEmpty(userId)) || !MainApplication.backToRssAfterClose) {
                checkIfStillLoggedIn(context, webView, callback);
            } else {
                callback.onResult(false);
            }
        } else {
            callback.onResult(true);
        }

    }
    
    public static void deleteLoginInformation (Context context, WebView webView, boolean forceDelete) {
        try {
            // Without forceDelete, nothing is cleared while rememberFlag is true.
            if (forceDelete || !SPEnter2.getBoolean(context, "rememberFlag")) {
                if (webView != null) {
                    String JScript = "( function(){" +
                            "    localStorageX.setItem('TAUID','-1');" +
                            "   localStorageX.setItem( udbDatabase + '_TAUID','-1');" +
                            "   localStorageX.removeItem('TOKEN');" +
                            "   localStorageX.removeItem( udbDatabase + '_TOKEN');" +
                            "})();";
                    SharedFunctions.executeJS(webView, JScript);
                }
                
                SPEnter2.setBoolean(context, "isUserLoggedIn", false);
                // Restores exactly the values that isUserLoggedIn treats as logged out, and drops
                // the stored TOKEN as well.
                SPEnter2.setString(context, "TAUID", "-1");
                SPEnter2.setString(context, "lastActionLoginUrl", "");
                SPEnter2.remove(context, "TOKEN");
            }
        } catch (Exception e) {
            // Nothing to do here
        }
    }
}
