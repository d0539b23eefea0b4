/*
 * Process-wide Application that boots React Native and holds state shared across the app. onCreate
 * installs multidex, observes the process lifecycle, starts Volley, enables WebView debugging on
 * debuggable builds, forces the locale from UtilsLang, allows RTL and initialises SoLoader, and
 * only then publishes the singleton, so getInstance returns null before that point. The
 * ReactNativeHost supplies the native package list and runs bundled JS without developer support.
 * Static fields act as global state read and written by other components. setupServices starts and
 * binds two background services whose Messengers stay null until each connection reports in.
 */
package com.rennotra;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.os.LocaleList;
import android.os.Messenger;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import cl.json.ShareApplication;

import com.brentvatne.react.ReactVideoPackage;
import com.chirag.RNMail.RNMail;
import com.lorsavan.UtilsLang;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.i18nmanager.I18nUtil;
import com.facebook.soloader.SoLoader;
import com.github.amarcruz.rntextsize.RNTextSizePackage;
import com.idehub.GoogleAnalyticsBridge.GoogleAnalyticsBridgePackage;
import com.krazylabs.OpenAppSettingsPackage;
import com.levelasquez.androidopensettings.AndroidOpenSettingsPackage;
import com.library.task.VolleyInstance;
import com.library.utilities.AppUtils;
import com.lugg.ReactNativeConfig.ReactNativeConfigPackage;
import com.brasavia.android.iab.googleplay.IabHelper;
import com.brasavia.android.module.advertisements.AdvertisementService;
import com.brasavia.android.module.analytics.AnalyticsService;
import com.brasavia.android.module.object.Advertisements;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.module.object.IndexItem;
import com.brasavia.android.module.object.Page;
import com.oblador.vectoricons.VectorIconsPackage;
import com.reactnativecommunity.imageeditor.ImageEditorPackage;
import com.rnfs.RNFSPackage;
import com.rtmalone.volumecontrol.RNVolumeControlPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;

import io.github.traviskn.rnuuidgenerator.RNUUIDGeneratorPackage;
import io.invertase.firebase.RNFirebasePackage;
import io.invertase.firebase.admob.RNFirebaseAdMobPackage;
import io.invertase.firebase.analytics.RNFirebaseAnalyticsPackage;
import io.invertase.firebase.fabric.crashlytics.RNFirebaseCrashlyticsPackage;
import io.invertase.firebase.messaging.RNFirebaseMessagingPackage;
import io.invertase.firebase.notifications.RNFirebaseNotificationsPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.no_mad.tts.TextToSpeechPackage;

import org.pgsqlite.SQLitePluginPackage;

/**
 * ShareApplication supplies the provider authority to the sharing library, ReactApplication
 * exposes the host, and LifecycleObserver lets the annotated method receive process events.
 */
public class MainApplication extends MultiDexApplication implements ShareApplication, ReactApplication, LifecycleObserver {
    public static final String TAG = "SHARED.VARIABLES";

    /**
     * These are public and non-final, so the defaults hold only until other code reassigns them.
     */
    public static String buildServer = "https://app-server.example";
    public static String buildPSetup = "usatodaysportsweekly_rn_3251";
    /**
     * Fields without an initializer start as null, false or 0 until other code sets them, while
     * several strings start empty instead, so callers must check for the matching case.
     */
    public static String splashPortraitUrl;
    public static String splashLandscapeUrl;
    public static String splashPageMachine = "";
    public static String splashPagePsetup = "";
    public static String activeAppSide;

    public static boolean loggedInThroughPaywall = false;
    public static boolean backToRssAfterLogin = false;
    public static boolean backToRssAfterClose = false;
    public static boolean comingFromSplashPage = false;
    public static boolean comingFromBrasaVia = false;
    public static String startUpMode = "";
    public static String externalId = "";
    public static String toLoad;
    public static String customIndexHTML = "";
    public static String baseFileDir; // base directory to files path
    public static String mCurrentIssuePagesDbPath; //path to the SQLite data base
    public static String gaBreakout; // the section default value for GA objects
    public static boolean search = false;
    public static boolean executeLogout = false;
    /**
     * The issue content lists are never filled in this class and stay null until other code
     * assigns them.
     */
    public static ArrayList<Advertisements> allAdvertisements;
    public static ArrayList<Editorial> allEditorials;
    public static ArrayList<Editorial> searchItems;
    public static ArrayList<Editorial> allEditorialsWithoutPageLayouts;
    public static ArrayList<Page> allPages; //all issue pages
    public static ArrayList<IndexItem> allIndexItems; //all issue index items

    // holder arrays for editorials and ads (allEditorialsAndAds) and editorials and graphic pages (allEditorialsAndGraphic)
    public static ArrayList<Editorial> editorialsAndAds, editorialsAndGraphic;
    public static HashMap<String, Editorial> editorialsHash;
    public static ArrayList<Editorial> editorials;


    // which array to use on the viewPager
    public static  int mWhichArrayToUse = 0;


    public static int size, sizeThumbnail;
    public static boolean isTablet, isTenInchesTablet;
    public static double diag_inches;
    public static float screenDensity;
    public static FontModel regular;
    public static FontModel bold;
    public static FontModel medium;

    public static boolean downloadFileTask = false; // запущен процес загрузки архива issue

    public static boolean isRSSRunning = false; // индекс который показываем/читаем запущен (не нужно дублировать)

    public static boolean isPaywallEnabled = false;
    public static boolean brasaviaStartupNavigator = false;

    /**
     * These start true, unlike the other flags above.
     */
    public static boolean triggerCheck = true;
    public static boolean triggerCheckBrasavia = true;
    public static boolean shouldSetTriggerFlag = true;

    /**
     * Each Messenger is set when its ServiceConnection connects and reset to null on disconnect,
     * so callers must null-check before sending.
     */
    public static Messenger mAdvertisementMessenger;
    public static ServiceConnection mServiceConnection;
    public static Messenger mAnalyticsMessenger;
    public static ServiceConnection mAnalyticsServiceConnection;

    public static boolean isHTTPS;

    // Google Play
    public static IabHelper iabGooglePlayHelper;



    /**
     * Request code passed when asking for storage permission; the result callback matches on it,
     * so it must differ from other request codes handled there.
     */
    public static final int EXTERNAL_STORAGE_REQUEST = 1440;
    public static final String[] EXTERNAL_STORAGE_PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static MainApplication mInstance;

    /**
     * Built once per application; getPackages runs when React Native creates its instance, and the
     * list starts from the autolinked packages.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            @SuppressWarnings("UnnecessaryLocalVariable")
            List<ReactPackage> packages = new PackageList(this).getPackages();
            // Packages that cannot be autolinked yet are added manually here
            packages.add(new RNVolumeControlPackage());
            packages.add(new AndroidOpenSettingsPackage());
            packages.add(new ImageEditorPackage());
            packages.add(new OpenAppSettingsPackage());
            packages.add(new RNMail());
            packages.add(new RNUUIDGeneratorPackage());
            packages.add(new RNTextSizePackage());
            packages.add(new TextToSpeechPackage());
            packages.add(new GoogleAnalyticsBridgePackage());
            packages.add(new RNFirebasePackage());
            packages.add(new RNFirebaseAnalyticsPackage());
            packages.add(new RNFirebaseAdMobPackage());
            packages.add(new RNFirebaseMessagingPackage());
            packages.add(new RNFirebaseNotificationsPackage());
            packages.add(new RNFirebaseCrashlyticsPackage());
            packages.add(new RNGestureHandlerPackage());
            packages.add(new RNFSPackage());
            packages.add(new ReactNativeConfigPackage());
            packages.add(new SQLitePluginPackage());
            packages.add(new ReactVideoPackage());
            packages.add(new VectorIconsPackage());
            // Lives in this package, so it needs no import.
            packages.add(new ActivityStarterReactPackage());
            return packages;
        }

        @Override
        protected String getJSMainModuleName() {
            // Name of the JS entry module that the bundle is built from.
            return "index";
        }

        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, JS runs from the bundle packaged into the app and no dev
            // menu is offered.
            return false;
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public String getFileProviderAuthority() {
        // Must match the FileProvider authority declared in the app manifest, or building content
        // URIs for sharing fails.
        return "com.rennotra.provider";
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // bindService returns true only when a binding was made, and the unbind runs only then,
        // because unbinding a connection that is not registered throws IllegalArgumentException;
        // the analytics connection below is handled the same way.
        if (MainApplication.getInstance().getApplicationContext()
                .bindService(new Intent(getApplicationContext(), AdvertisementService.class), mServiceConnection,
                        Context.BIND_AUTO_CREATE)
        ) {
            MainApplication.getInstance().getApplicationContext().unbindService(mServiceConnection);
        }

        if (getInstance().getApplicationContext()
                .bindService(new Intent(getApplicationContext(), AnalyticsService.class), mAnalyticsServiceConnection,
                        Context.BIND_AUTO_CREATE)) {
            getInstance().getApplicationContext().unbindService(mAnalyticsServiceConnection);
        }
    }

    @Override
    public void onCreate() {

        // Runs before super.onCreate so that classes in secondary dex files can load during the
        // rest of startup.
        MultiDex.install(this);
        super.onCreate();

        // Makes onAppForegrounded run on each ON_RESUME of the whole process, that is, when an
        // activity resumes after all had been paused, not on every switch between activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        VolleyInstance.start(this);

        // Enable remote debugging -> FOR DEBUGGING WEBVIEW
        WebView.setWebContentsDebuggingEnabled(
                (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Forces the locale returned by UtilsLang both as the Locale default, which drives
        // formatting, and for app resources, whatever the device language is.
        Locale locale = UtilsLang.getLanguage(this);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        // LocaleList exists only from API 24, so older devices keep the single locale given by
        // setLocale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(new LocaleList(locale));
        }
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        I18nUtil sharedI18nUtilInstance = I18nUtil.getInstance();

        // Stores the preference so React Native lays out right to left when the locale is RTL.
        sharedI18nUtilInstance.allowRTL(this, true);

        // Must run before React Native loads its native libraries; false turns off native
        // exopackage loading.
        SoLoader.init(this, false);

        // Set last, so any code run by the earlier steps sees getInstance return null.
        mInstance = this;
    }

    private static void handleUncaughtException(Thread thread, final Throwable e) {
        e.printStackTrace();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onAppForegrounded() {
        // Carries no extras; receivers registered for this action learn that the process came to
        // the foreground.
        Intent intent = new Intent();
        intent.setAction("com.rennotra.APP_FOREGROUNDED");
        sendBroadcast(intent);
    }

    public static synchronized MainApplication getInstance() {
        return mInstance;
    }

    /**
     * Each service is started before it is bound, so it keeps running after an unbind until it is
     * stopped. The two blocks are independent: a SecurityException or IllegalStateException in
     * one, such as startService refusing a background start, is printed and the other block still
     * runs.
     */
    public static void setupServices(Application application) {

        try {
            Intent mIntent = new Intent(application, AdvertisementService.class);
            application.startService(mIntent);
            // Created after startService and passed to bindService. The callbacks arrive later on
            // the main thread, so the Messenger is still null when this method returns.
            mServiceConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    mAdvertisementMessenger = new Messenger(service);
                }

                public void onServiceDisconnected(ComponentName className) {
                    // This should not happen
                    mAdvertisementMessenger = null;
                }
            };
            application.bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException | IllegalStateException e) {
            e.printStackTrace();
        }

        try {
            Intent mIntent = new Intent(application, AnalyticsService.class);
            application.startService(mIntent);
            mAnalyticsServiceConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    mAnalyticsMessenger = new Messenger(service);
                }

                public void onServiceDisconnected(ComponentName className) {
                    // This should not happen
                    mAnalyticsMessenger = null;
                }
            };
            application.bindService(mIntent, mAnalyticsServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException | IllegalStateException e) {
            e.printStackTrace();
        }

        // Runs after both attempts, whether or not they failed.
        AppUtils.enabledCookies();
    }

    // Flipper is not initialized in this build
    private static void initializeFlipper(Context context) {
    }
}
