package com.lorsavan;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPMainValues;
import com.library.preferences.SPOptionPage;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.maz.usasport.R;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.brasavia.android.module.object.RomanNumeral;
import com.rennotra.MainApplication;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File with shared function used by different classes
 */
public class SharedFunctions {

    public enum Fontstyle {
        BOLD, MEDIUM, REGULAR
    }

    // ====================== Common methods ======================

    public static void sendAdvertisementMessage(int arg, String string, int articlePosition) {
        Bundle bundle = new Bundle();
        bundle.putString("UpdatedValue", string);
        bundle.putInt("ArticlePosition", articlePosition);
        sendMessage(arg, bundle);
    }

    public static void sendAdvertisementMessage(int arg) {
        Bundle bundle = new Bundle();
        sendMessage(arg, bundle);
    }

    /**
     * Each map entry becomes a String extra; a null map sends an empty Bundle, just like the
     * one-argument overload.
     */
    public static void sendAdvertisementMessage(int arg, HashMap<String, String> extras) {
        Bundle bundle = new Bundle();
        if (extras != null) {
            for (String key : extras.keySet()) {
                bundle.putString(key, extras.get(key));
            }
        }
        sendMessage(arg, bundle);
    }

    /**
     * Synchronized so that messages from different threads are built and sent one at a time. A
     * null messenger drops the message silently, and send failures are only logged, never thrown
     * to the caller.
     */
    private synchronized static void sendMessage(int arg, Bundle bundle) {
        try {
            // The message "what" is arg; the three sendAdvertisementMessage overloads differ only
            // in the Bundle they attach.
            Message msg = Message.obtain(null, arg);
            msg.setData(bundle);
            if (MainApplication.mAdvertisementMessenger != null) {
                MainApplication.mAdvertisementMessenger.send(msg);
            }
        } catch (Exception rex) {
            rex.printStackTrace();
        }
    }

    /**
     * Broadcasts the model bundle and also sends the same model to the analytics messenger with
     * "what" 5. A null model is replaced by an empty one so that both paths always receive a
     * value.
     */
    public static void sendAnalyticsScreen(Context context, String screenName, GoogleAnalyticsModel googleAnalyticsModel) {
        final Intent intent = new Intent();
        intent.setAction("com.rennotra.brasavia" + ".onanalyticsscreen");
        if (googleAnalyticsModel == null) {
            googleAnalyticsModel = new GoogleAnalyticsModel();
        }
        intent.putExtra("data", googleAnalyticsModel.getBundle());
        context.sendBroadcast(intent);
        sendAnalyticsMessage(5, screenName, googleAnalyticsModel);
    }

    public static void sendClearAnalitycsVisited(Context context) {
        final Intent intent = new Intent();
        intent.setAction("com.rennotra.brasavia" + ".onanalyticsclear");
        context.sendBroadcast(intent);
    }

    private static void sendAnalyticsMessage(int arg, String screenName, GoogleAnalyticsModel extras) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extras", extras);
        bundle.putString("screenName", screenName);
        sendAnalytics(arg, bundle);
    }

    /**
     * Unlike sendMessage this is not synchronized. A null messenger drops the message and failures
     * are only logged.
     */
    private static void sendAnalytics(int arg, Bundle bundle) {
        try {
            Message msg = Message.obtain(null, arg);
            msg.setData(bundle);
            if (MainApplication.mAnalyticsMessenger != null) {
                MainApplication.mAnalyticsMessenger.send(msg);
            }
        } catch (Exception rex) {
            rex.printStackTrace();
        }
    }

    private static RequestQueue sRempQueue;

    private static synchronized RequestQueue getRempQueue(Context context) {
        if (sRempQueue == null) {
            sRempQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRempQueue;
    }

    /**
     * Fire-and-forget GET. One queue is created on the first call and reused. The success listener only logs
     * responses longer than 500 characters, truncated to the first 500; shorter responses are
     * ignored.
     */
    public static void sendRempAccountAddressMessage(String address, Context context) {
        RequestQueue queue = getRempQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, address, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && response.length() > 500) {
                    Log.log("D", "SharedFunctionsDebug sendRempAccountAddressMessage error = " + response.substring(0, 500));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.log("D", "SharedFunctionsDebug sendRempAccountAddressMessage error = " + error.getMessage());
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Splits the label into letters and non-letters, puts all letters first, then drops the
     * leading zeros of the rest. "A007" gives "A7", "07B" gives "B7", "100" stays "100" and "000"
     * gives "A" for "A000" or "" for "000". Any exception returns the input unchanged, and a null
     * page is returned as null.
     */
    public static String normalizePage(String page) {
        try {
            StringBuilder numbers = new StringBuilder();
            StringBuilder characters = new StringBuilder();

            for (int i = 0; i < page.length(); i++) {
                if (isLetter(page.charAt(i))) {
                    characters.append(page.charAt(i));
                } else {
                    numbers.append(page.charAt(i));
                }
            }
            StringBuilder numbersWithoutZeros = new StringBuilder();
            // Stays false until the first non-zero character; zeros before it are dropped and
            // zeros after it are kept.
            boolean first0Found = false;
            String numbersString = numbers.toString();
            for (int i = 0; i < numbersString.length(); i++) {
                if (numbersString.charAt(i) == '0') {
                    if (first0Found) {
                        numbersWithoutZeros.append(numbersString.charAt(i));
                    }
                } else {
                    first0Found = true;
                    numbersWithoutZeros.append(numbersString.charAt(i));
                }
            }
            page = characters + numbersWithoutZeros.toString();
        } catch (Exception e) {
        }
        return page;
    }

    private static boolean isLetter(char ch) {
        return Character.isLetter(ch);
    }

    /**
     * Returns the label of the page after the given one. Arabic numbers are tried first, then
     * Roman numerals; "" is returned when neither applies or both throw, so callers must handle an
     * empty result.
     */
    public static String getNextShownPage(String page) {
        try {
            // The match starts at the first non-zero digit, so leading zeros and any prefix stay
            // in the prefix. "A09" gives prefix "A0" and "A010".
            Pattern pattern = Pattern.compile("[1-9][0-9]*");
            Matcher matcher = pattern.matcher(page);
            if (matcher.find()) {
                // Parses everything from the match to the end, so a suffix after the digits, as in
                // "12B", throws and falls through to the Roman attempt. A number too large for int
                // also throws here.
                int increment = Integer.parseInt(page.substring(matcher.start())) + 1;
                Log.log("D", "GetNextShownPage Normal shownPage " + page + " increment = " + page.substring(0, matcher.start()).concat(String.valueOf(increment)));
                return page.substring(0, matcher.start()).concat(String.valueOf(increment));
            }
        } catch (Exception e) {
            Log.log("D", "GetNextShownPage error method 1 " + e);
        }
        try {
            // Anchored at the start and able to match an empty string, so find() succeeds for any
            // input that gets here. An empty or non-Roman page is then left to RomanNumeral to
            // reject by throwing, which makes the method return "".
            Pattern pattern = Pattern.compile("^M{0,4}(CM|CD|D?C{0,3})(XC|XL|L?X{0,3})(IX|IV|V?I{0,3})");
            Matcher matcher = pattern.matcher(page);
            if (matcher.find()) {
                // Starts at the match start, which is always 0 here, so this is the whole label
                // and any prefix is not kept in the result.
                String room = page.substring(matcher.start());
                int increment = new RomanNumeral(room).toInt() + 1;
                RomanNumeral rNumeral = new RomanNumeral(increment);
                Log.log("D", "GetNextShownPage Roman Numeral shownPage " + page + " rNumeral = " + rNumeral.toString());
                return rNumeral.toString();
            }
        } catch (Exception e) {
            Log.log("D", "GetNextShownPage error method 2 " + e);
        }
        return "";
    }

    // ====================== Getters ======================

    /**
     * True if the layout style of the app is 1.0
     *
     * @param context
     * @return
     */
    public static boolean is1_0(Context context) {
        // The "null" default never equals a style name, so a missing preference gives false.
        String layout = SPEnter2.getString(context, "app_template_style", "null");
        return layout.equals("1.0");
    }

    /**
     * True if the layout style of the app is 1.1_lvrj
     *
     * @param context
     * @return
     */
    public static boolean is1_1_lvrj(Context context) {
        String layout = SPEnter2.getString(context, "app_template_style", "null");
        return layout.equals("1.1_lvrj");
    }

    /**
     * Get the app's color
     *
     * @param context
     * @return
     */
    public static int getSupportColor(Context context) {
        // Color.parseColor throws IllegalArgumentException on a malformed stored value; only a
        // missing value falls back to black.
        String supportColor = SPEnter2.getString(context, "SupportColor", "#000000");
        return Color.parseColor(supportColor);
    }

    /**
     * Returns the first "opt.<letters/digits>.<digits>" token found in the option page URL, or
     * "n/a" when there is none.
     */
    private static String getOptionPageVersion() {
        String optionPageUrl = PSetup.getInstance().get("optionPageUrl");
        Matcher match = StringUtils.matchRegEx(optionPageUrl, "opt\\.[a-zA-Z0-9]+\\.[0-9]+");
        if (match != null)
            return match.group(0);
        else
            return "n/a";
    }

    /**
     * Get the text version summary of this app
     *
     * @param context
     * @return
     */
    public static String getTextVersionHiddenValues(Context context) {
        String textVersion;
        int[] screenResolution = Utils.getScreenResolution(context);
        String android = "n/a";
        try {
            // Looks up the codename by indexing the fields of Build.VERSION_CODES with SDK_INT +
            // 1, so the result depends on the field order reflection returns. An index past the
            // end throws and leaves "n/a".
            android = Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT + 1].getName();
        } catch (Exception e) {
        }
        String pushEnabled = "declined";
        if (SPEnter2.getBoolean(context, "gcmUserEnabled")) {
            pushEnabled = "enabled";
        }
        String lastPush = SPEnter2.getString(context, "pushLastServerMessage", "no message");
        String substyle = PSetup.getInstance().get("layoutSubStyle");
        // One field per line. DEVICE shows both the runtime tablet check and the R.bool.isTablet
        // resource, so a mismatch between the two is visible.
        textVersion = "PSETUP: " + PSetup.getInstance().active() + "\nSUB LAYOUT: " + substyle + "\nDOMAIN: " + getServerName(context) + "\nOPTION PAGE: "
                + getOptionPageVersion() + "\nAPP VERSION: " + AppUtils.getAppVersionName() + "\nINCHES: " + Utils.getScreenDiagonalInches(context)
                + "\nDEVICE: " + (Utils.isTablet(context) ? "tablet" : "smartphone") + " (" + (context.getResources().getBoolean(R.bool.isTablet) ? "tablet" : "smartphone") + ")"
                + "\nRESOLUTION: " + screenResolution[0] + " x " + screenResolution[1] + "\nRESOLUTION DPI: " + context.getResources().getDisplayMetrics().xdpi + " x "
                + context.getResources().getDisplayMetrics().ydpi + "\nDENSITY: " + context.getResources().getDisplayMetrics().densityDpi + "\nSCALE DENSITY: " + context.getResources().getDisplayMetrics().density
                + "\nANDROID SDK: " + Build.VERSION.SDK_INT + "\nANDROID VERSION: " + android + "\nBRAND: "
                + Build.MANUFACTURER + "\nMODEL: " + Build.MODEL + "\nMACHINEID: " + AppUtils.getMachineId(context) + "\nPUSH NOTIFICATION: " + pushEnabled
                + " \"" + lastPush + "\"";
        return textVersion;
    }

    /**
     * Return an Integer representing the default type of network used by the app
     *
     * @param context
     */
    public static int getSelectedNetwork(Context context) {
        int index = 1;
        if (MainApplication.isTablet) {
            if (StringUtils.isInt(PSetup.getInstance().get("defaultConnectivity"))) {
                index = Integer.parseInt(PSetup.getInstance().get("defaultConnectivity"));
            }
            String storedNetwork = SPEnter2.getString(context, "network");
            if (StringUtils.isInt(storedNetwork)) {
                index = Integer.parseInt(storedNetwork);
            }
        }
        return index;
    }

    /**
     * Set the default type of network allowed by the app
     *
     * @param context
     * @param index
     */
    public static void setSelectedNetwork(Context context, int index) {
        if (MainApplication.isTablet) {
            SPEnter2.setString(context, "network", String.valueOf(index));
        }
    }

    /**
     * If the server name don't have a protocol add it
     *
     * @return The default server name with protocol
     */
    public static String getServerNameWithDefaultProtocol(@NonNull Context context) {
        return StringUtils.addProtocolDefault(getServerName(context));
    }

    /**
     * Return the server domain with the protocol
     * If the domain is not found in psetup use the server name
     *
     * @return
     */
    public static String getSiteDomainWithDefaultProtocol(Context context) {
        return StringUtils.addProtocolDefault(getSiteDomain(context));
    }

    /**
     * Return the server domain
     * If the domain is not found in psetup use the server name
     *
     * @return The domain, or the server name if not found
     */
    private static String getSiteDomain(Context context) {
        String siteDomain = "";
        if (PSetup.getInstance() != null) {
            siteDomain = PSetup.getInstance().get("siteDomain");
        }
        return StringUtils.removeProtocol(StringUtils.isStringNullOrEmpty(siteDomain) ? getServerName(context) : siteDomain);
    }

    /**
     * Get the active psetup
     * <p>
     * If no active psetup is stored return the default one
     *
     * @return
     */
    public static String getBuildPSetup(Context context) {
        String active = SPMainValues.getString(context, "activePSetup");
        if (StringUtils.isStringNullOrEmpty(active)) {
            active = SharedFunctions.defaultPSetup();
        }
        return active;
    }

    /**
     * Return the build psetup, or the default one if not set
     *
     * @return
     */
    public static String defaultPSetup() {
        return MainApplication.buildPSetup != null ? MainApplication.buildPSetup : "usatodaysportsweekly_rn_3251";
    }

    /**
     * Return the build server, or the default one if not set
     *
     * @return
     */
    public static String defaultServer() {
        return MainApplication.buildServer != null ? MainApplication.buildServer : "https://sportsweekly-app.example";
    }

    /**
     * Get default server used by the app
     * <p>
     * If no server is stored return the default one
     *
     * @param context
     * @return
     */
    public static String getServerName(Context context) {
        String serverName = SPMainValues.getString(context, "mainServer");
        if (StringUtils.isStringNullOrEmpty(serverName)) {
            serverName = SharedFunctions.defaultServer();
        }
        return StringUtils.removeProtocol(serverName);
    }

    /**
     * Store in user preferences the code of the last read edition
     *
     * @param context
     * @param edition  Name of Edition
     */
    public static void setLastEdition(Context context, String edition) {
        SPEnter2.setString(context, "last_edition", edition);
    }

    /**
     * Returns the code of the last read edition
     *
     * @param context
     * @return code of edition or an empty string if not found
     */
    public static String getLastEdition(Context context) {
        return SPEnter2.getString(context, "last_edition", "");
    }

    /**
     * Store in the user preferences the id of the last read issue
     *
     * @param context
     * @param issue
     */
    public static void setLastIssue(Context context, String issue) {
        SPEnter2.setString(context, "last_issue", issue);
    }

    /**
     * Returns the id of the last read issue
     *
     * @param context
     * @return id of the current issue or an empty string if not found
     */
    public static String getLastIssue(Context context) {
        return SPEnter2.getString(context, "last_issue", "");
    }

    /**
     * Returns the id of the last page read
     *
     * @param context
     * @return id of the current page or -1 if not found
     */
    public static int getLastPageId(Context context) {
        return SPEnter2.getInteger(context, "lastPageId", -1);
    }

    /**
     * Removes the id of the last page read
     *
     * @param context
     */
    public static void removeLastPageId(Context context) {
        SPEnter2.remove(context, "lastPageId");
    }

    /**
     * Save the id of the latest page read
     *
     * @param context
     * @param pageId  Id of page
     */
    public static void setLastPageId(Context context, int pageId) {
        SPEnter2.setInteger(context, "lastPageId", pageId);
    }

    /**
     * Returns the id of the last article read
     *
     * @param context
     * @return id of the current article or -1 if not found
     */
    public static int getLastArticleId(Context context) {
        return SPEnter2.getInteger(context, "lastArtId", -1);
    }

    /**
     * Removes the id of the last article read
     *
     * @param context
     */
    public static void removeLastArticleId(Context context) {
        SPEnter2.remove(context, "lastArtId");
    }

    /**
     * Save the id of the last article read
     *
     * @param context
     * @param articleId
     */
    public static void setLastArticleId(Context context, int articleId) {
        SPEnter2.setInteger(context, "lastArtId", articleId);
    }

    /**
     * Returns the last search made
     *
     * @param context
     * @return search text or ""  if not found
     */
    public static String getLastSearch(Context context) {
        return SPEnter2.getString(context, "lastSearch", "");
    }

    /**
     * Removes the last search made
     *
     * @param context
     */
    public static void removeLastSearch(Context context) {
        SPEnter2.remove(context, "lastSearch");
    }

    /**
     * Get language currently selected for an edition
     *
     * @param context
     * @return
     */
    public static String getLanguageCurrentlySelected(Context context) {
        return SPEnter2.getString(context, "languageCurrentlySelected", "");
    }

    /**
     * Set language currently selected for an edition
     *
     * @param context
     * @param language
     */
    public static void setLanguageCurrentlySelected(Context context, String language) {
        SPEnter2.setString(context, "languageCurrentlySelected", language);
    }

    /**
     * Set article open in full screen
     *
     * @param context
     * @param bool
     */
    public static void setOpenInFullScreen(Context context, boolean bool) {
        SPEnter2.setBoolean(context, "openInFullScreen", bool);
    }

    /**
     * Return a list  of languages (separated by comma)
     *
     * @param context
     * @param edition
     * @return
     */
    public static String getUdbLanguages(Context context, String edition) {
        return SPEnter2.getString(context, edition + "_languages", "");
    }

    /**
     * Set a list of languages (separated by comma)
     *
     * @param context
     * @param edition
     * @param languages
     */
    public static void setUdbLanguages(Context context, String edition, String languages) {
        SPEnter2.setString(context, edition + "_languages", languages);
    }

    /**
     * True if the preference is present
     *
     * @param context
     * @param edition
     * @return
     */
    public static boolean containsUdbLanguages(Context context, String edition) {
        return SPEnter2.contains(context, edition + "_languages");
    }

    /**
     * Return the last option page used
     *
     * @param context
     * @return
     */
    public static String getLastOptionPageUrl(Context context) {
        return SPEnter2.getString(context, "lastOptionPageUrl", "");
    }

    /**
     * Set last option page used
     *
     * @param context
     * @param page
     */
    public static void setLastOptionPageUrl(Context context, String page) {
        SPEnter2.setString(context, "lastOptionPageUrl", page);
    }

    /**
     * Get url used for the first time the app is open
     *
     * @param server
     * @param pSetup
     * @param action
     * @return
     */
    static String defaultAndroidCall(String server, String pSetup, String action) {
        // Parameters are concatenated without URL encoding, and "isAndroid" carries the app
        // version name.
        String address = server + "/default_android.php?pSetup=" + pSetup + "&isAndroid=" + AppUtils.getAppVersionName() + "&action=" + action;
        return address;
    }

    /**
     * Return the time of the last creation of this issue
     * @param context
     * @return
     */
    public static String getLastBuildTime(Context context) {
        return SPEnter2.getString(context, "lastBuildTime", "");
    }

    /**
     * Set the time of the last creation of this issue
     * @param context
     * @param buildTime
     */
    public static void setLastBuildTime(Context context, String buildTime) {
        SPEnter2.setString(context, "lastBuildTime", buildTime);
    }

    /**
     * Return true if the splash screen is turned off
     * @param context
     * @return
     */
    public static boolean getNoSplashScreen(Context context) {
        return SPEnter2.getBoolean(context, "noSplashScreen", false);
    }

    /**
     * Set the preference for the splash screen
     * @param context
     * @param isTurnedOff
     */
    public static void setNoSplashScreen(Context context, boolean isTurnedOff) {
        SPEnter2.setBoolean(context, "noSplashScreen", isTurnedOff);
    }

    /**
     * Return a font from the data contained in the configuration file
     * @param fontstyle font style
     * @param fontNames font names
     * @return
     */
    public static Typeface getTypefaceFromConfiguration(Context context, Fontstyle fontstyle, String fontNames) {
        Typeface result = null;
        Typeface defaultTypeface = null;

        if (fontstyle != null) {
            switch (fontstyle) {
                case BOLD:
                    defaultTypeface = Typeface.DEFAULT_BOLD;
                    break;
                case MEDIUM:
                    // MEDIUM has no platform medium weight here and falls back to the regular
                    // default.
                    defaultTypeface = Typeface.DEFAULT;
                    break;
                case REGULAR:
                    defaultTypeface = Typeface.DEFAULT;
                    break;
            }
        }

        if (!StringUtils.isStringNullOrEmpty(fontNames)) {
            String[] values = fontNames.split(",");

            result = getTypeFaceFromSystem(values);

            if (result == null) {
                result = getTypeFaceFromAsset(context, values);
            }
        }

        if (result == null && fontstyle != null) {
            switch (fontstyle) {
                case BOLD:
                    result = getTypeFaceFromAsset(context, new String[]{"Nunito-Bold"});
                    break;
                case MEDIUM:
                    result = getTypeFaceFromAsset(context, new String[]{"Nunito-Medium"});
                    break;
                case REGULAR:
                    result = getTypeFaceFromAsset(context, new String[]{"Nunito-Regular"});
                    break;
            }
        }

        if (result != null) {
            return result;
        }

        if (defaultTypeface != null) {
            return defaultTypeface;
        }
        return Typeface.SANS_SERIF;
    }

    /**
     * Try to retrieve a font file from the system (and create its Typeface)
     */
    private static Typeface getTypeFaceFromSystem(String[] fontNames) {
        try {
            // Relative path; it resolves against the process working directory, not an absolute
            // "/system/fonts".
            File fontFolder = new File("system/fonts");

            if (fontFolder.exists() && fontFolder.isDirectory()) {
                File[] files = fontFolder.listFiles();

                if (files != null) {
                    for (File file : files) {
                        // A file name without a dot makes lastIndexOf return -1 and substring
                        // throw. The catch below then ends the whole search with null instead of
                        // skipping that file.
                        String baseName = file.getName().substring(0, file.getName().lastIndexOf("."));
                        if (StringUtils.isItemInArray(fontNames, baseName)) {
                            return Typeface.createFromFile(file.getPath());
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Try to retrieve a font file from asset (and create its Typeface)
     */
    private static Typeface getTypeFaceFromAsset(Context context, String[] fontNames) {
        try {
            AssetManager assetManager = context.getAssets();
            String fontFolder = "fonts";
            String[] files = assetManager.list(fontFolder);

            if (files != null) {
                for (String file : files) {
                    // As with system fonts, an asset name without a dot throws and stops the asset
                    // search with null.
                    String baseName = file.substring(0, file.lastIndexOf("."));
                    if (StringUtils.isItemInArray(fontNames, baseName)) {
                        return Typeface.createFromAsset(assetManager, fontFolder + "/" + file);
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Run javascript avoiding crash on Android < 4.4
     * @param javascript
     */
    public static void executeJS(WebView view, String javascript) {
        // Every "javascript:" occurrence is removed, not only a leading one. The code is wrapped
        // in try/catch so that a script error is logged in the page console instead of breaking
        // the evaluation. evaluateJavascript exists only from KITKAT, so older versions use a
        // javascript: URL.
        if (view != null && javascript != null) {
            javascript = javascript.replace("javascript:", ""); // strip the "javascript:" prefix before wrapping the code
            javascript = "try{ " + javascript + "}catch(e){console.log(e);}";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(javascript, null);
            } else {
                view.loadUrl("javascript: " + javascript);
            }
        }
    }

    /**
     * Return the path to the internal folder where the elements are stored
     *
     * @param context
     * @return
     */
    public static String getFilesDirPath(Context context) {
        String path;
        // Add-on builds keep files in a subfolder named after the active psetup.
        if (SPMainValues.getBoolean(context, "isAddon")) {
            path = context.getFilesDir().getPath() + "/" + SPMainValues.getString(context, "activePSetup") + "/";
        } else {
            path = context.getFilesDir().getPath() + "/";
        }
        return path;
    }

    /**
     * Get the current language used by the app
     *
     * @param context
     * @return
     */
    static String getBuildLanguage(Context context) {
        String language = SPMainValues.getString(context, "mainLanguage");
        return StringUtils.isStringNullOrEmpty(language) ? "en" : language;
    }

    /**
     * Return paper name
     *
     * @return
     */
    public static String getPaperName() {
        // Returns "NoPaperName" when the psetup has no "paperName"; a present value is decoded
        // first.
        return PSetup.getInstance().has("paperName") ? StringUtils.decode(PSetup.getInstance().get("paperName")) : "NoPaperName";
    }

    /**
     * Return the maximum number of edition allowed
     *
     * @param context
     * @return
     */
    public static int getMaxNumberOfEditionToStore(Context context) {
        // Throws NumberFormatException if the option page stores a non-integer "limit"; a missing
        // value gives 4.
        int totalCopiesToStore = Integer.valueOf(SPOptionPage.getString(context, "limit", "4"));
        return totalCopiesToStore;
    }
}
