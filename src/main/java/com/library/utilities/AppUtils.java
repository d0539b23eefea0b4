/*
 * Gathers static Android helpers for opening URLs and store pages, managing WebView cookies,
 * restarting or killing the process, probing installed packages and manifest entries, and reading
 * screen and heap figures. URL handling flows from openExternalUrlInNativeApp, which strips an
 * "xhttp" marker, into openNativeBrowserOrApp, which launches a VIEW intent. Build values such as
 * application id, version and debug flag come from fixed methods at the end, and isKindle and
 * enabledCookies read them. No state is kept between calls apart from the log tag.
 */
package com.library.utilities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.lorsavan.Log;
import com.library.listener.HandleFinishListener;
import com.library.preferences.SPMainValues;

import java.util.Random;

public class AppUtils {

    private static final String TAG = "APPLICATION_UTILS";

    /**
     * Failures such as no activity handling the URI are logged, not thrown.
     */
    public static void openNativeBrowserOrApp(Context ctx, String url) {//Intent outside
        try {

            // opens preapared url in an external browser
            url = StringUtils.addProtocolDefault(url);

            Uri uri = Uri.parse(url);

            Intent openInBrowser = new Intent(Intent.ACTION_VIEW, uri);
            ctx.startActivity(openInBrowser);
        } catch (Exception e) {
            Log.log(TAG, e.getMessage());
        }
    }

    /**
     * True when "xhttp" appears anywhere in the URL; a null URL throws.
     */
    public static boolean openUrlInExternalBrowser(String url) {
        return url.contains("xhttp") ? true : false;
    }

    public static void openExternalUrlInNativeApp(Context ctx, String url) {
        // replace xhttp to http for external urls in browsers.

        if (url.startsWith("xhttp")) {
            url = url.replace("xhttp", "http");
        } else if (url.contains("xhttp")) {
            // Here the marker sits later in the string, and the regex removes only its first
            // "xhttp" or "xhttps" and leaves the rest as is.
            url = url.replaceFirst("xhttps?", "");
        }

        // The cleaned URL is decoded before it is handed to an external app.
        openNativeBrowserOrApp(ctx, StringUtils.decode(url));
    }

    /**
     * Returns the started timer with a one-second tick; the listener runs once when the timer
     * finishes, and any exception it throws is printed rather than passed on.
     */
    public static MyCountDownTimer handleFunction(final HandleFinishListener listener, int delay){
        return new MyCountDownTimer(delay, 1000) {
            @Override
            public void onFinish() {
                super.onFinish();
                try {
                    if (listener != null) listener.onFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.startTimer();
    }

    public static void clearCookies(Context context) {
        // Above API 19 a single CookieManager call clears everything; older releases wrap the
        // removal in CookieSyncManager so sync() flushes it to storage.
        if (Build.VERSION.SDK_INT > 19) {
            CookieManager.getInstance().removeAllCookie();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public static void enabledCookies() {
        // for webview debug
        try {
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.setAcceptFileSchemeCookies(true);
            // Remote WebView debugging follows isDebug(), which returns false; any exception from
            // these calls is swallowed.
            WebView.setWebContentsDebuggingEnabled(isDebug());
        } catch (Exception e) {
        }
    }

    public static void enableThirdPartyCookies(WebView webView) {
        // setAcceptThirdPartyCookies exists only from API 21, so older devices are left unchanged.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    public static void restartApp(Context ctx, Class cls, boolean startFromAnotherApp, String pSetup, String machineId, String language) {
        Intent intent;
        if (startFromAnotherApp) {
            intent = getIntentToStartOtherApp(pSetup, machineId, language);
        } else {
            intent = new Intent(ctx, cls);
        }

        // The request code is random in 1000000..10999998, and FLAG_CANCEL_CURRENT replaces any
        // matching pending intent, so each restart posts a fresh one.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, new Random().nextInt(9999999) + 1000000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            // An RTC trigger time of 1 ms is already past, so the alarm fires as soon as it can
            // and starts the intent after the process exits.
            mgr.set(AlarmManager.RTC, 1, pendingIntent);
        }
        // The alarm has to be set before this call, which ends the process and never returns.
        System.exit(0);
    }

    private static Intent getIntentToStartOtherApp(String pSetup, String machineId, String language) {
        // Builds an explicit launcher intent for a fixed component in another package; every
        // extra, including the "1" flag, is a string.
        Intent intent = new Intent("com.rssreader.gridview.app");
        ComponentName cn = ComponentName.unflattenFromString("com.rssreader.gridview.app" + "/com.lorsavan.activity.SplashActivity");
        intent.setComponent(cn);
        intent.putExtra("isStartedFromAnotherApp", "1");
        intent.putExtra("pSetup", pSetup);
        intent.putExtra("machine", machineId);
        intent.putExtra("language", language);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }

    public static void hardCloseApp() {
        System.exit(0);
    }

    private static boolean validateReceiverInManifest(Context context, Class receiverClassName) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
            ActivityInfo[] receivers = packageInfo.receivers;
            String receiverName = receiverClassName.getName();
            // Returns true on the first declared receiver whose class name matches; if none are
            // declared the array is null, the loop throws, and the catch yields false.
            for (ActivityInfo receiver : receivers) {
                if (receiver.name.equals(receiverName)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static boolean validateServiceInManifest(Context context, Class serviceClassName) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SERVICES);
            ServiceInfo[] services = packageInfo.services;
            String serviceName = serviceClassName.getName();
            // Same lookup as for receivers, over the declared services.
            for (ServiceInfo service : services) {
                if (service.name.equals(serviceName)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isMarketAppInstalled(Context activity) {
        boolean isInstalled = false;
        if (activity != null) {
            // A dummy market search checks whether any activity can handle market URIs; a null
            // context gives false.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=dummy"));
            isInstalled = activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        }
        return isInstalled;
    }

    public static int getSoftButtonsBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // getMetrics gives the height usable by the app and getRealMetrics the full display,
        // reusing one object; e.g. 1920 real and 1794 usable gives 126, and 0 when the usable
        // height is not smaller.
        return realHeight > usableHeight
                ? realHeight - usableHeight
                : 0;
    }

    public static String getMachineId(Context context) {
        return SPMainValues.getString(context, "machinedId", "");
    }

    /**
     * If memory check is below average, allows to disable features of app.
     *
     * @param minBytesRemaining minimum of bytes to required for stating feature/animation.
     * @return true if enough heap is available.
     */
    public static boolean haveAvailableHeap(final int minBytesRemaining) {
        final Runtime runtime = Runtime.getRuntime();
        // Used heap is allocated minus free; e.g. max 256 MB, total 64 MB and free 16 MB leave 208
        // MB available.
        final long used = runtime.totalMemory() - runtime.freeMemory();
        final long available = runtime.maxMemory() - used;
        return available > minBytesRemaining;
    }

    /**
     * @param context     parameter
     * @param packageName to check if is installed
     * @return true if app is installed
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags of 0 fetch only basic info; a missing package shows up as
            // NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Open PlayStore in application.
     */
    public static void openMarketOnApp(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            // Without an app for market URIs the store's web page is opened instead; a failure
            // there is not caught.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static boolean isKindle() {
        // The application id is checked first, then the manufacturer and model strings; any match
        // returns true.
        if (getApplicationId().contains("amazon")) {
            return true;
        } else if (Build.MANUFACTURER.contains("Amazon")
                || (Build.MODEL.contains("Kindle") && Build.MODEL.contains("Fire"))
                || Build.MODEL.startsWith("KF")) {
            return true;
        }
        return false;
    }

    /**
     * Check if ADM Library from Amazon is available to DEVICE.
     *
     * @return true if the ADM Library is available
     */
    private static boolean isADMAvailable() {
        Boolean isADMAvailable = false;
        try {
            // Class.forName probes for the messaging class at runtime, so no compile-time
            // dependency is needed.
            Class.forName("com.amazon.device.messaging.ADM");
            isADMAvailable = true;
        } catch (ClassNotFoundException e) {
        }
        return isADMAvailable;
    }

    /**
     * Check if Device is able to receive FCM or ADM push notifications.
     */
    public static boolean isDeviceAbleToReceivePush(Context context) {
        // With the FCM check below fixed to true, this always returns true.
        return isDeviceAbleToReceiveFCM(context) ? true : isDeviceAbleToReceiveADM(context);
    }

    /**
     * Check if Device is able to receive Amazon Device Messaging.
     */
    public static boolean isDeviceAbleToReceiveADM(Context context) {
        return false;
    }

    /**
     * Check if Device is able to receive Firebase Cloud Message.
     */
    public static boolean isDeviceAbleToReceiveFCM(Context context) {
        return true;
    }

    /**
     * @return default version code of application.
     */
    public static int getAppVersion() {
        // A fixed literal, not read from the package manager.
        return 2020120440;
    }

    /**
     * @return default version name of application.
     */
    public static String getAppVersionName() {
        return "2.9.16";
    }

    /**
     * @return default application id of application.
     */
    public static String getApplicationId() {
        return "com.maz.usasport";
    }

    /**
     * @return true if debug mode of application is set up.
     */
    public static boolean isDebug() {
        return false;
    }

}
