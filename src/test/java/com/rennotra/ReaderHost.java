/*
 * Runs a whole reader start under Robolectric, then lets tests act as the web app. start resets
 * the process lifecycle counters, creates the content providers and binds two services, then
 * creates MainActivity and calls startBrasavia. It then builds SplashActivity and BrasaVia from
 * the intents the app started and waits for ipadstart.html. screens and controllers keep every
 * created activity in order; leaveAndReturn and stop go through them newest first. local and sql
 * share the lun counter, and openEdition chains them to download and open an issue; idleUntil is
 * the one waiting loop.
 */
package com.rennotra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.advertisements.AdvertisementService;
import com.brasavia.android.module.analytics.AnalyticsService;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.library.utilities.StringUtils;
import com.lorsavan.PSetup;
import com.lorsavan.activity.SplashActivity;
import com.maz.usasport.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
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
    /**
     * Kept in the same order as screens, so the lifecycle of each screen can be driven later.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    private ReaderHost(ContentServer server, ActivityController<MainActivity> main) {
        this.server = server;
        this.controllers.add(main);
        this.screens.add(main.get());
        // Read once here: MainActivity's setup must already have a React context, or start fails
        // with a null pointer at getNativeModule.
        this.reactContext = ((ReactApplication) main.get().getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
    }

    /** Starts the sample paper and returns once BrasaVia has loaded ipadstart.html in R.id.webview. */
    public static ReaderHost start() throws Exception {
        // A start is a new process, whose lifecycle owner has counted no screen yet; in Robolectric that owner
        // is a static that outlives a test, with the counts the tests before it left.
        for (String name : new String[]{"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
            field.setAccessible(true);
            // Counters go back to 0 and the pause and stop flags to true, the state of a process
            // with no started screen.
            field.set(ProcessLifecycleOwner.get(), name.endsWith("Counter") ? (Object) 0 : true);
        }
        // Android creates the content providers the manifest declares before any screen; Robolectric does not.
        Application app = RuntimeEnvironment.getApplication();
        // GET_PROVIDERS fills providers with those declared in the manifest; each is built and
        // created with its own info, as at process start.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers)
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        // Drops the services of an earlier start before fresh ones are bound.
        services.clear();
        serve(AdvertisementService.class);
        serve(AnalyticsService.class);
        ReaderHost host = new ReaderHost(ContentServer.start(), Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup());
        JsPromise answer = new JsPromise();
        ((ActivityStarterModule) host.reactContext.getNativeModule("ActivityStarter"))
                .startBrasavia(Arguments.makeNativeMap(host.options()), answer);
        // The promise is read at once, and only the answer "Opened" counts as success.
        if (!"Opened".equals(answer.value))
            throw new AssertionError("startBrasavia answered " + answer.value + ", rejected " + answer.rejection);
        // With timeout 0, idleUntil checks once or twice, so the splash must already have been
        // started.
        host.openStartedActivity(SplashActivity.class, 0);
        // BrasaVia has up to 30 seconds to be started by the splash.
        host.reader = host.openStartedActivity(BrasaVia.class, 30_000);
        File start = new File(host.reader.getFilesDir(), "ipadstart.html");
        // Both the file in the files folder and the web view's last URL must match; the file alone
        // does not show that it was loaded.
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
        // machineId is the key startBrasavia rejects the options without.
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
        // create runs before onBind so the binder exists; from then on every bindService for this
        // intent gets that binder.
        Service service = Robolectric.buildService(type, intent).create().get();
        services.add(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    /** Creates the next activity the app started, from its intent, as Android would. */
    private <T extends Activity> T openStartedActivity(Class<T> type, long timeoutMillis) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // Assigning inside the lambda keeps the intent that passed the check.
        // getNextStartedActivity removes it from Robolectric's queue, so each call uses up one
        // started intent.
        if (!idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMillis))
            throw new AssertionError("no activity started; expected " + type.getSimpleName());
        // A different activity started first is an error; it is not skipped.
        if (!type.getName().equals(started[0].getComponent().getClassName()))
            throw new AssertionError("started " + started[0].getComponent().getClassName() + ", expected " + type.getName());
        // Built from the very intent that was started, so the activity reads its extras as on a
        // device.
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        controllers.add(controller);
        screens.add(controller.get());
        return controller.get();
    }

    /** BrasaVia's R.id.webview, where the web app runs (its shadow records the URLs and JavaScript it got). */
    public WebView webView() {
        return reader.findViewById(R.id.webview);
    }

    public String loadedUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** The fragment the reader shows in a container (R.id.articleFragment, newspaperFragment) once it is a T, else null. */
    public <T extends Fragment> T shown(int container, Class<T> type) {
        // Waits up to 10 seconds, then reads the container again, so a timeout gives null rather
        // than an exception.
        idleUntil(() -> type.isInstance(reader.getSupportFragmentManager().findFragmentById(container)), 10_000);
        Fragment fragment = reader.getSupportFragmentManager().findFragmentById(container);
        return type.isInstance(fragment) ? type.cast(fragment) : null;
    }

    /** The web app numbers its local:// calls (lun); each call here takes the next number. */
    private int lun = 100;

    /** Plays the web app's part: sends local://<command>?<query>&lun=<next> to the reader. */
    public void local(String command, String query) {
        reader.handleLocal("local://" + command + "?" + query + (query.isEmpty() ? "" : "&") + "lun=" + (++lun));
    }

    /** Runs SQL through xc_sqlLite, as the web app does; databaseName is relative to the files folder. */
    public JSONArray sql(String databaseName, String query) {
        // Both the query and the name are encoded, so SQL that holds spaces, quotes or '&' stays
        // one parameter; the rows come back as a JSON array.
        return reader.sqlHandler.executeReturningRows("local://xc_sqlLite?query=" + StringUtils.encode(query)
                + "&databaseName=" + StringUtils.encode(databaseName) + "&lun=" + (++lun));
    }

    /** database.db's table of stored editions, as the web app creates it. */
    public static final String DATABASES = "CREATE TABLE IF NOT EXISTS databases (db_filename TEXT, db_issue TEXT,"
            + " db_edition TEXT, db_paper TEXT, db_status INTEGER DEFAULT 0, db_downtime INTEGER)";

    /**
     * Opens an issue of the sample paper (edition "Main") as the web app does once it is chosen:
     * xc_setIssuePath, its row in database.db's table databases, xcj_loadDatabase (purge, download,
     * unzip, integrity check, page images into the images table), the row marked stored (status 5),
     * saveLastIssueAndEdition, and pageloader_init with the issue's pages (as the pages table lists
     * them). Returns the issue database's path once the reader has it open
     * (MainApplication.mCurrentIssuePagesDbPath, BrasaVia.pages); throws AssertionError if the
     * download failed.
     */
    public String openEdition(String issue) {
        String folder = "newsmemvol/sportsweekly/" + issue + "/";
        String db = folder + issue + "_pages.db";
        String row = "db_filename = '" + db + "'";
        // The path is sent without its trailing slash.
        local("xc_setIssuePath", "path=" + StringUtils.encode(folder.substring(0, folder.length() - 1)));
        sql("database.db", DATABASES);
        // INSERT with WHERE NOT EXISTS keeps one row per database file, so opening the same issue
        // twice adds no copy; db_downtime gets the current time in seconds.
        sql("database.db", "INSERT INTO databases (db_filename, db_issue, db_edition, db_paper, db_status, db_downtime) SELECT '"
                + db + "', '" + issue + "', 'Main', 'sportsweekly', 0, " + System.currentTimeMillis() / 1000
                + " WHERE NOT EXISTS (SELECT 1 FROM databases WHERE " + row + ")");
        // toLoad is the zip on the content server, and localUrl is where the zip goes, relative to
        // the files folder.
        local("xcj_loadDatabase", "toLoad=" + StringUtils.encode(server.getBaseUrl() + "/" + folder + issue + "_pages.zip?adtype=" + issue)
                + "&localUrl=" + StringUtils.encode("./" + folder + issue + "_pages.zip"));
        String path = new File(reader.getFilesDir(), db).getAbsolutePath();
        // Waits for the download flag to clear, then needs the reader's current issue database to
        // be this one. String.valueOf turns a null path into the text "null", which compares
        // unequal instead of throwing.
        if (!idleUntil(() -> !reader.currentlyDownloadingPagesDb, 60_000)
                || !new File(path).equals(new File(String.valueOf(MainApplication.mCurrentIssuePagesDbPath))))
            throw new AssertionError("edition " + issue + " not opened; issue database " + MainApplication.mCurrentIssuePagesDbPath);
        // The row is marked stored only after the download has succeeded.
        sql("database.db", "UPDATE databases SET db_status = 5 WHERE " + row);
        local("saveLastIssueAndEdition", "issue=" + issue + "&edition=Main");
        JSONArray pages = sql(db, "SELECT pageId, page, type FROM pages ORDER BY pageId");
        StringBuilder ids = new StringBuilder(), numbers = new StringBuilder(), doubleTrucks = new StringBuilder();
        // Builds three comma-joined lists in one order, so the n-th entries describe the same
        // page. For example, rows (1,'1',0) and (2,'2',1) give pageIds=1,2, pageNumbers=1,2 and
        // doubleTruck=0,1.
        for (int i = 0; i < pages.length(); i++) {
            String comma = i == 0 ? "" : ",";
            JSONObject page = pages.optJSONObject(i);
            ids.append(comma).append(page.optInt("pageId"));
            numbers.append(comma).append(page.optString("page"));
            // Page types 1 and 3 give 1 and every other type gives 0.
            doubleTrucks.append(comma).append(page.optInt("type") == 1 || page.optInt("type") == 3 ? 1 : 0);
        }
        local("pageloader_init", "pageIds=" + ids + "&pageNumbers=" + numbers + "&frameWidth=" + PSetup.getInstance().get("ipadFrameWidth")
                + "&frameHeight=" + PSetup.getInstance().get("ipadFrameHeight") + "&doubleTruck=" + doubleTrucks);
        // Runs what pageloader_init posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return path;
    }

    /**
     * Runs the main looper until the condition holds, its clock moving on with the real time as on a
     * device (delayed messages run); false if the condition still fails after the timeout.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        // passed is how far the looper clock has been moved so far.
        long start = System.currentTimeMillis(), passed = 0;
        while (true) {
            // the clock catches up with the real time passed, however slowly this loop turns on a busy machine
            long now = System.currentTimeMillis() - start;
            // Moves the clock only by the wall time since the last turn, so looper time never runs
            // ahead of real time and delayed messages fire when they would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - passed));
            passed = now;
            if (condition.getAsBoolean())
                return true;
            // Tested after the condition, so a condition that holds on the last pass still wins.
            if (now > timeoutMillis)
                return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports that the condition was not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The user leaves the app (home button) and comes back to the reader, each screen paused and stopped, then the reader shown again. */
    public void leaveAndReturn() {
        // Newest screen first, each one paused and then stopped.
        for (int i = controllers.size() - 1; i >= 0; i--)
            controllers.get(i).pause().stop();
        // the process counts as in the background once no screen has resumed for 700 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the newest screen is restarted and resumed.
        controllers.get(controllers.size() - 1).restart().resume();
    }

    /** Closes the app as Android does, its screens destroyed newest first (their views detach), and stops the server. */
    public void stop() {
        try {
            // Destroys every screen newest first; the finally block still stops the server if a
            // destroy throws.
            for (int i = controllers.size() - 1; i >= 0; i--)
                controllers.get(i).destroy();
        } finally {
            server.stop();
        }
    }
}
