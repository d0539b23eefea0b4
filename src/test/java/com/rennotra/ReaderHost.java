package com.rennotra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.advertisements.AdvertisementService;
import com.brasavia.android.module.analytics.AnalyticsService;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lorsavan.activity.SplashActivity;
import com.maz.usasport.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/**
 * The host's part of a start, shared by the start example and the tests: it starts the content server
 * replacement, lets Robolectric create MainActivity, calls the "ActivityStarter" module's startBrasavia
 * as the JavaScript app does, creates each activity the app starts from the intent it started it with,
 * and idles the main looper until BrasaVia has loaded ipadstart.html.
 */
public final class ReaderHost {

    public final ContentServer server;
    public final ReactApplicationContext reactContext;
    /** The screens in the order they opened: MainActivity, SplashActivity, BrasaVia. */
    public final List<Activity> screens = new ArrayList<>();
    /** The reader, set once the splash has opened it. */
    public BrasaVia reader;

    private ReaderHost(ContentServer server, MainActivity main) {
        this.server = server;
        this.screens.add(main);
        this.reactContext = ((ReactApplication) main.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
    }

    /** Starts the sample paper and returns once BrasaVia has loaded ipadstart.html in R.id.webview. */
    public static ReaderHost start() throws Exception {
        services.clear();
        serve(AdvertisementService.class);
        serve(AnalyticsService.class);
        ReaderHost host = new ReaderHost(ContentServer.start(), Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
        Object[] answer = new Object[1];
        ((ActivityStarterModule) host.reactContext.getNativeModule("ActivityStarter"))
                .startBrasavia(Arguments.makeNativeMap(host.options()), new Promise() {
                    public void resolve(Object value) { answer[0] = value; }
                    public void reject(Throwable throwable) { answer[0] = throwable; }
                    public void reject(String code, String message) { answer[0] = code + ": " + message; }
                    public void reject(String message) { answer[0] = message; }
                });
        if (!"Opened".equals(answer[0]))
            throw new AssertionError("startBrasavia answered " + answer[0]);
        host.openStartedActivity(SplashActivity.class, 0);
        host.reader = host.openStartedActivity(BrasaVia.class, 30_000);
        File start = new File(host.reader.getFilesDir(), "ipadstart.html");
        if (!idleUntil(() -> start.exists() && String.valueOf(host.loadedUrl()).endsWith("/ipadstart.html"), 60_000))
            throw new AssertionError("BrasaVia did not load ipadstart.html; last URL " + host.loadedUrl());
        return host;
    }

    /** The options the JavaScript app passes to ActivityStarter.startBrasavia for the sample paper. */
    Map<String, Object> options() {
        Map<String, Object> options = new HashMap<>();
        options.put("buildServer", server.getBaseUrl());
        options.put("buildPSetup", "sportsweekly_sample");
        options.put("isHTTPS", false);
        options.put("machineId", "robolectric-start");
        options.put("splashPortrait", server.getBaseUrl() + "/eeLayout/sportsweekly/splash_portrait.png");
        options.put("splashLandscape", server.getBaseUrl() + "/eeLayout/sportsweekly/splash_landscape.png");
        options.put("backToRssAfterLogin", false);
        options.put("isPaywallEnabled", false);
        options.put("startupNavigator", false);
        options.put("fontRegular", font("Nunito-Regular"));
        options.put("fontMedium", font("Nunito-Medium"));
        options.put("fontBold", font("Nunito-Bold"));
        return options;
    }

    /** A font as FontModel reads it: the Typeface name, the CSS family, and its file in assets/fonts. */
    private static Map<String, Object> font(String name) {
        Map<String, Object> font = new HashMap<>();
        font.put("font", name);
        font.put("fontWeb", "Nunito");
        font.put("fileName", name + ".ttf");
        font.put("src", "fonts/" + name + ".ttf");
        return font;
    }

    /** The services served to the app, held as Android holds a bound service (their handlers hold them weakly). */
    private static final List<Service> services = new ArrayList<>();

    /** Android creates a service the app binds and hands its binder to the connection; Robolectric hands null. */
    private static void serve(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        services.add(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    /** Creates the next activity the app started, from its intent, as Android would. */
    private <T extends Activity> T openStartedActivity(Class<T> type, long timeoutMillis) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        if (!idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMillis))
            throw new AssertionError("no activity started; expected " + type.getSimpleName());
        if (!type.getName().equals(started[0].getComponent().getClassName()))
            throw new AssertionError("started " + started[0].getComponent().getClassName() + ", expected " + type.getName());
        T activity = Robolectric.buildActivity(type, started[0]).setup().get();
        screens.add(activity);
        return activity;
    }

    /** BrasaVia's R.id.webview, where the web app runs (its shadow records the URLs and JavaScript it got). */
    public WebView webView() {
        return reader.findViewById(R.id.webview);
    }

    public String loadedUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /**
     * Runs the main looper until the condition holds, its clock moving on with the real time as on a
     * device (delayed messages run); false if the condition still fails after the timeout.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > deadline)
                return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public void stop() {
        server.stop();
    }
}
