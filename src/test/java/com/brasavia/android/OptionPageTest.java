package com.brasavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.library.preferences.SPEnter2;
import com.library.preferences.SPMeteredPaywall;
import com.library.preferences.SPOptionPage;
import com.library.utilities.StringUtils;
import com.lorsavan.PSetup;
import com.lorsavan.TaPaywallUserException;
import com.maz.usasport.R;
import com.rennotra.EvaluatedJavascript;
import com.rennotra.MainApplication;
import com.rennotra.ReaderHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The option pages, the offline menu and deletion and the login check. BrasaVia
 * opens OptionPage for the web app's command; each test creates it from that intent and plays its web
 * page's part by navigating to the local:// URLs the page would, which OptionPage's WebViewClient takes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EvaluatedJavascript.class)
public class OptionPageTest {

    /**
     * Paths are relative to the server's base URL. LOGIN_PAGE already carries a query, so callers
     * append further parameters with "&"; MONTHLY is the subscription product id the store tests
     * buy and restore.
     */
    private static final String PAGES = "eebrowser/ipad/html5.develop.android.17/";
    private static final String LOGIN_PAGE = PAGES + "ipad_login.php?pSetup=sportsweekly_sample";
    private static final String MONTHLY = "sportsweekly.sub.monthly";

    /**
     * EvaluatedJavascript.scripts is static and keeps every script run so far, so without this a
     * script from an earlier test could satisfy ran() here.
     */
    @Before
    public void clearScripts() {
        EvaluatedJavascript.scripts.clear();
    }

    /** Whether a script containing part ran in a web view, idling the main looper up to 20 s for it. */
    private static boolean ran(String part) {
        // The predicate is re-checked while the looper idles and matches any recorded script, not
        // only new ones. Tests that look for a script a second time, or check that one never ran,
        // clear the list first.
        return ReaderHost.idleUntil(() -> EvaluatedJavascript.scripts.stream().anyMatch(s -> s.contains(part)), 20_000);
    }

    /** The option page BrasaVia starts for the web app's command, created from the intent it started. */
    private static OptionPage openOptionPage(ReaderHost host, String command, String query) {
        // getNextStartedActivity removes the intent it returns from the queue, so each call sees
        // only the activity started since the last one. setup() runs create, start and resume, so
        // webView exists and has loaded its page before the test navigates.
        host.local(command, query);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no option page started for " + command, intent);
        assertEquals(OptionPage.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OptionPage.class, intent).setup().get();
    }

    /** The option page's web page goes to url: its WebView asks OptionPage's WebViewClient first. */
    private static void navigate(OptionPage page, String url) {
        // Only the client's decision is exercised: the return value is ignored and the WebView
        // loads nothing, so every effect must come from OptionPage's handling of the URL.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, url);
    }

    /** The login form's submission, as the login page sends it. */
    private static void login(OptionPage page, ReaderHost host, String username, String password, int close) {
        navigate(page, "local://returnFromLogin?pSetup=sportsweekly_sample&machine=" + host.server.getBaseUrl().substring(7)
                + "&username=" + username + "&password=" + password + "&MACHINEID=robolectric-start&challenge=c1&TAUID=-1&TOKEN=null"
                + "&remember=1&close=" + close);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The recorded list holds every broadcast sent since the application started, so the loop
     * keeps overwriting found and returns the latest match, or null if none matched.
     */
    private static Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app()).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                found = intent;
        return found;
    }

    @Test
    public void theLoginPageLogsTheReaderInThroughTheServerAndLogoutForgetsHim() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            OptionPage page = openOptionPage(host, "xc_openLogin", LOGIN_PAGE + "&fromButton=1");
            // The login page is loaded from the local server, and OptionPage appends its own
            // parameters such as limit and isAndroid to the query it was given.
            String shown = shadowOf(page.webView).getLastLoadedUrl();
            assertTrue(shown, shown.startsWith(host.server.getBaseUrl() + "/" + PAGES + "ipad_login.php?pSetup=sportsweekly_sample"));
            assertTrue(shown, shown.contains("&limit=4") && shown.contains("&isAndroid=1"));

            // A wrong password: the server refuses, the reader stays logged out.
            login(page, host, "reader", "wrong", 0);
            // The server answers -1 for refused credentials. TAUID is stored as "-1", no login
            // broadcast is sent, and with close=0 the page stays open.
            assertTrue(ran("xcj_loginResults('-1','"));
            assertFalse(SPEnter2.getBoolean(page, "isUserLoggedIn"));
            assertEquals("-1", SPEnter2.getString(page, "TAUID"));
            assertNull(lastBroadcast("com.rennotra.brasavia.onlogin"));
            assertFalse(page.isFinishing());

            // The same page is reused for a second submission; close=1 here is why the page is
            // finishing once the login succeeds.
            login(page, host, "reader", "sample-pass", 1);
            assertTrue(ran("xcj_loginResults('1001','"));
            assertTrue(ran("xc_returnFromLoginEx('sportsweekly_sample','"));
            assertTrue(SPEnter2.getBoolean(page, "isUserLoggedIn"));
            assertEquals("1001", SPEnter2.getString(page, "TAUID"));
            // After a good login the reader stores the ajax-request login URL it used; logout
            // empties it again, as checked below.
            String check = SPEnter2.getString(page, "lastActionLoginUrl");
            assertTrue(check, check.startsWith(host.server.getBaseUrl() + "/" + PAGES + "ajax-request.php?action=login&pSetup=sportsweekly_sample&"));
            // The login broadcast carries the user's fields in the "data" bundle extra.
            Bundle user = lastBroadcast("com.rennotra.brasavia.onlogin").getBundleExtra("data");
            assertEquals("1001 reader ext-1001 subscriber", user.getString("TAUID") + " " + user.getString("username") + " "
                    + user.getString("extid") + " " + user.getString("extraUserInfo"));
            assertTrue(page.isFinishing());

            // Logout from the next option page.
            OptionPage settings = openOptionPage(host, "xc_openOptionPage", "url=" + StringUtils.encode(PAGES + "ipad_settings.php?pSetup=sportsweekly_sample"));
            navigate(settings, "local://xc_initPage_logout");
            assertTrue(ran("lgn_logout()"));
            // The check reads preferences through the first page's context and still sees the
            // logout, so the login state is app-wide rather than tied to one activity.
            assertFalse(SPEnter2.getBoolean(page, "isUserLoggedIn"));
            assertEquals("-1", SPEnter2.getString(page, "TAUID"));
            assertEquals("", SPEnter2.getString(page, "lastActionLoginUrl"));
            assertNotNull(lastBroadcast("com.rennotra.brasavia.onlogout"));
        } finally {
            host.stop();
        }
    }

    @Test
    public void aLoginAnswerWithoutExtidReachesTheApp() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            OptionPage page = openOptionPage(host, "xc_openLogin", LOGIN_PAGE + "&fromButton=1");
            login(page, host, "guest", "guest-pass", 1);
            assertTrue(ran("xcj_loginResults('1002','"));
            Bundle user = lastBroadcast("com.rennotra.brasavia.onlogin").getBundleExtra("data");
            // The expected text ends in a space: with no extid in the server's answer the bundle
            // holds an empty string, since a null value would have been concatenated as "null".
            assertEquals("1002 guest ", user.getString("TAUID") + " " + user.getString("username") + " " + user.getString("extid"));
        } finally {
            host.stop();
        }
    }

    @Test
    public void aPurchaseEndsNotBoughtAndLeavesNothingOwned() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            OptionPage store = openOptionPage(host, "xc_openStore", PAGES + "ipad_store.php?pSetup=sportsweekly_sample");
            // Opening the store marks the intent as in-app billing enabled.
            assertTrue(store.getIntent().getBooleanExtra("iabEnabled", false));

            // Buying the subscription with nothing owned ends in xc_failedTransaction with code 0,
            // and no invoice id is left stored under the product's purchase key.
            navigate(store, "local://xc_buy?productID=" + MONTHLY + "&type=R&invoiceID=inv-42");
            assertTrue(ran("xc_failedTransaction('" + MONTHLY + "',0);"));
            assertFalse(SPEnter2.contains(store, "purchase_" + MONTHLY + "_invoiceID"));

            navigate(store, "local://xc_buy?productID=sportsweekly.issue.20240112&type=A");
            assertTrue(ran("xc_failedTransaction('sportsweekly.issue.20240112',0);"));

            // A restore with no recorded receipt ends the restore without one and explains it in
            // an alert dialog.
            navigate(store, "local://restoreCompletedTransactions?productID=" + MONTHLY);
            assertTrue(ran("xc_restoreTransactionFinishedNoReceipt();"));
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("don't have a valid subscription"));

            navigate(store, "local://resumeTransactions?lun=7");
            // The predicate never holds, so this just idles the looper for 500 ms to let any
            // asynchronous completion run before the negative check that follows.
            ReaderHost.idleUntil(() -> false, 500);
            assertFalse(EvaluatedJavascript.scripts.stream().anyMatch(s -> s.contains("xc_completeTransaction")));
            // No per-day validation key may be written when nothing was validated.
            assertTrue(PreferenceManager.getDefaultSharedPreferences(store).getAll().keySet().stream()
                    .noneMatch(k -> k.startsWith("validatedUserOnThisDay")));
        } finally {
            host.stop();
        }
    }

    @Test
    public void whatTheUserOwnsIsCompletedAndASingleItemOnlyOnce() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            OptionPage store = openOptionPage(host, "xc_openStore", PAGES + "ipad_store.php?pSetup=sportsweekly_sample");
            // The user bought these before (a test's own call: the billing stand-in records nothing itself).
            MainApplication.iabGooglePlayHelper.recordPurchase("inapp", "sportsweekly.issue.20240112", "token-1");
            MainApplication.iabGooglePlayHelper.recordPurchase("subs", MONTHLY, "token-2");

            // The first buy of an owned single item completes with that purchase's token; the
            // second fails with code 0, because the item counts only once.
            navigate(store, "local://xc_buy?productID=sportsweekly.issue.20240112&type=A");
            assertTrue(ran("xc_completeTransaction('sportsweekly.issue.20240112','token-1','{"));
            navigate(store, "local://xc_buy?productID=sportsweekly.issue.20240112&type=A");
            assertTrue(ran("xc_failedTransaction('sportsweekly.issue.20240112',0);"));

            // An owned subscription completes with an empty token and purchase JSON whose
            // productId is the subscription.
            navigate(store, "local://xc_buy?productID=" + MONTHLY + "&type=R");
            assertTrue(ran("xc_completeTransaction('" + MONTHLY + "','','{\"productId\":\"" + MONTHLY + "\""));
        } finally {
            host.stop();
        }
    }

    @Test
    public void settingsFromTheOptionPageReachTheReaderAndTheApp() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            OptionPage page = openOptionPage(host, "xc_openOptionPage", "url=" + StringUtils.encode(PAGES + "ipad_settings.php?pSetup=sportsweekly_sample"));

            // With refresh=1 and a callback, one setFromKey runs three scripts: the store, the
            // settings refresh and the named callback.
            navigate(page, "local://setFromKey?key=fontSize&value=3&refresh=1&callback=settingsSaved");
            assertTrue(ran("localStorageX.setItem('fontSize','3');"));
            assertTrue(ran("hybrid_refresh_settings_variables();"));
            assertTrue(ran("settingsSaved();"));
            navigate(page, "local://getFromKey?key=fontSize");
            assertTrue(ran("xcj_getFromKey('3','fontSize');"));
            // The reader's web app reads the same setting.
            host.local("getFromKey", "key=fontSize");
            // Asked from the reader's web app, the same key is answered into the contentWindow,
            // showing both sides share one stored value.
            assertTrue(ran("contentWindow.xcj_getFromKey('3','fontSize');"));

            // The page's network setting: the whole query is the script for the reader.
            navigate(page, "local://xc_execJavascriptInMainApplication?localStorageX.setItem('network','2');");
            // The reader is refreshed with the new network value, and the same value is kept in
            // the option page's preferences as the string "2".
            assertTrue(ran("xc_refresh_settings_variables(2)"));
            assertEquals("2", SPOptionPage.getString(page, "network"));

            navigate(page, "local://getLanguage");
            assertTrue(ran("xcj_getLanguageResult('en');"));

            navigate(page, "local://showDebugInfo");
            // showDebugInfo shows an alert titled with the title_debug string.
            assertEquals(page.getString(R.string.title_debug), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

            // The page keeps the reader's login for the paper and reads it back; a page from elsewhere gets none of it.
            navigate(page, "local://storeUserInfo?paperName=sportsweekly_sample&username=reader&password=sample-pass&extra=x");
            navigate(page, "local://getUserInfo?paperName=sportsweekly_sample");
            assertTrue(ran("xcj_getUserInfo('reader', 'sample-pass', 'x');"));
            // Cleared so the credentials answered just above cannot satisfy the negative check
            // that follows.
            EvaluatedJavascript.scripts.clear();
            // Under Robolectric, loadUrl only changes the URL the WebView reports as current; that
            // URL is what differs when the same request is sent again.
            page.webView.loadUrl("https://elsewhere.example/form.html");
            navigate(page, "local://getUserInfo?paperName=sportsweekly_sample");
            assertFalse(EvaluatedJavascript.scripts.stream().anyMatch(s -> s.contains("sample-pass")));

            // Demo mode goes back to the React Native app.
            navigate(page, "local://setRnDemo?useRnDemo=1");
            // The demo choice reaches the app through a broadcast, and both the option page and
            // the reader activity finish.
            assertEquals("1", lastBroadcast("com.rennotra.brasavia.onuserndemo").getBundleExtra("data").getString("useRnDemo"));
            assertTrue(page.isFinishing() && host.reader.isFinishing());
        } finally {
            host.stop();
        }
    }

    @Test
    public void favoritesAreStoredListedAndDeleted() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            OptionPage page = openOptionPage(host, "xc_openOptionPage", "url=" + StringUtils.encode(PAGES + "ipad_papers.php?pSetup=sportsweekly_sample"));
            // machine is host:port, taken the same way as in login().
            String machine = host.server.getBaseUrl().substring(7);
            navigate(page, "local://setPublication?pSetup=sportsweekly_sample&machine=" + machine + "&name=Sports%20Weekly&st=null&subsc=1&icon=null");
            // After each change the page is sent the whole stored list as a JSON array, so after
            // the delete it is empty.
            assertTrue(ran("xcj_getPublicationStoredResults('[{\"psetup\":\"sportsweekly_sample\",\"machine\":\"" + machine
                    + "\",\"name\":\"Sports Weekly\""));
            navigate(page, "local://deletePublication?pSetup=sportsweekly_sample");
            assertTrue(ran("xcj_getPublicationStoredResults('[]');"));
        } finally {
            host.stop();
        }
    }

    @Test
    public void subscriptionSkusAreListedOnce() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            OptionPage store = openOptionPage(host, "xc_openStore", PAGES + "ipad_store.php?pSetup=sportsweekly_sample");
            // The store page lists its subscriptions each time it loads.
            for (int load = 0; load < 2; load++)
                navigate(store, "local://xc_save_subscription_sku?sku=" + MONTHLY + ",sportsweekly.sub.yearly");
            android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(store);
            assertEquals("2", prefs.getString("amountOfSkusStored", ""));
            assertEquals(MONTHLY + " sportsweekly.sub.yearly", prefs.getString("sub_sku_1", "") + " " + prefs.getString("sub_sku_2", ""));
        } finally {
            host.stop();
        }
    }

    @Test
    public void offlineTheLoginPageGivesWayToTheOfflineMenu() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            // With no active network the reader treats itself as offline.
            shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

            host.local("xc_openLogin", LOGIN_PAGE);
            // Offline, no login activity is started; the offline menu appears instead, with the
            // no-issues message because nothing is stored.
            assertNull(shadowOf(app()).getNextStartedActivity());
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(host.reader.getString(R.string.offline_no_issues), shadowOf(menu).getMessage().toString());
        } finally {
            host.stop();
        }
    }

    @Test
    public void storedEditionsAreListedOfferedOfflineAndDeleted() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            host.openEdition("20240105");
            host.openEdition("20240112");
            // Stored editions live under the reader's files directory, which the deletion checks
            // below inspect.
            File files = host.reader.getFilesDir();
            OptionPage page = openOptionPage(host, "xc_openOptionPage", "url=" + StringUtils.encode(PAGES + "ipad_storage.php?pSetup=sportsweekly_sample"));

            navigate(page, "local://getSavedIssues");
            // Stored editions are listed as a JSON array, here with 20240105 before 20240112.
            assertTrue(ran("xcj_getSavedIssues('[{\"edition\":\"Main\",\"issue\":\"20240105\",\"paper\":\"sportsweekly\",\"status\":\"5\","
                    + "\"filename\":\"sw20240105_A01\"},{\"edition\":\"Main\",\"issue\":\"20240112\""));
            navigate(page, "local://getIssuesUsedSpace");
            // The answer's last three arguments are the counts the trailing comment names.
            assertTrue(ran(",1,2,6)")); // one paper, two editions, six pages

            // Offline the reader offers the stored editions; OK reads the chosen one.
            shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            host.local("showOfflineMenu", "");
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            // The offline menu lists the two stored editions.
            assertEquals(2, menu.getListView().getAdapter().getCount());
            // OK is pressed without picking an item, and the reader opens 20240112, the second
            // entry in the list.
            menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(ran("xc_setNewspaperAndRead('sportsweekly_sample','" + host.server.getBaseUrl().substring(7)
                    + "','20240112','Main','Sports Weekly','sportsweekly');"));

            // Deleting one edition removes only its directory; the other edition's page directory
            // is left in place.
            host.local("xc_deleteIssue", "issue=20240105&newspaper=sportsweekly");
            assertFalse(new File(files, "newsmemvol/sportsweekly/20240105").exists());
            assertTrue(new File(files, "newsmemvol/sportsweekly/20240112/sw20240112_A01").isDirectory());

            // The storage page's "clear storage" link: every stored edition goes, and database.db with them.
            navigate(page, host.server.getBaseUrl() + "/" + PAGES + "ipad_storage.php?pSetup=sportsweekly_sample&func=dwnfunc_clearStorage");
            Intent clear = shadowOf(app()).getNextStartedActivity();
            assertEquals(DeleteActivity.class.getName(), clear.getComponent().getClassName());
            // create() alone runs the deletion; start and resume are not needed for the files to
            // go, the toast to show and the activity to finish.
            DeleteActivity delete = Robolectric.buildActivity(DeleteActivity.class, clear).create().get();
            assertFalse(new File(files, "newsmemvol").exists());
            assertFalse(new File(files, "database.db").exists());
            // The web app asks again which editions are stored: none.
            assertEquals(0, host.sql("database.db", "SELECT db_filename FROM databases").length());
            assertEquals(host.reader.getString(R.string.msg_operation_completed), ShadowToast.getTextOfLatestToast());
            assertTrue(delete.isFinishing());
        } finally {
            host.stop();
        }
    }

    @Test
    public void theLoginCheckSendsALoggedOutReaderToTheLoginPage() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            // protectSite=1 on the shared PSetup instance turns on the login check that
            // xc_indexLoaded runs.
            PSetup.getInstance().put("protectSite", "1");
            OptionPage page = openOptionPage(host, "xc_openLogin", LOGIN_PAGE);

            // Logged in: the check asks the server again and keeps the user.
            login(page, host, "reader", "sample-pass", 0);
            assertTrue(ran("xcj_loginResults('1001','"));
            EvaluatedJavascript.scripts.clear();
            // xc_indexLoaded makes the reader ask the server for the current user, write the TAUID
            // it gets into the web app's localStorage, and only ask for the login page when that
            // user is logged out.
            host.local("xc_indexLoaded", "");
            assertTrue(ran("localStorageX.setItem('TAUID','1001');"));
            assertFalse(EvaluatedJavascript.scripts.stream().anyMatch(s -> s.contains("optionPageAction('login')")));

            // After a login the server refused, the check hears "logged out" again and shows the login page.
            login(page, host, "reader", "wrong", 0);
            assertTrue(ran("xcj_loginResults('-1','"));
            EvaluatedJavascript.scripts.clear();
            host.local("xc_indexLoaded", "");
            assertTrue(ran("localStorageX.setItem('TAUID','-1');"));
            assertTrue(ran("optionPageAction('login');"));
        } finally {
            host.stop();
        }
    }

    @Test
    public void aPaywallLoginUpdatesTheStoredUserWhoStillNeedsASubscription() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            // The static paywall flag is set for this test only and cleared in the finally block
            // so other tests run without the paywall.
            MainApplication.isPaywallEnabled = true;
            PSetup.getInstance().put("rssIsEnable", "3");
            PSetup.getInstance().put("paywallAppId", "pw7");
            // The React Native app's paywall stored its user.
            SPMeteredPaywall.setUserLogin(host.reader, "pw7", "{\"TAUID\":-1,\"remember\":false,\"logged\":false}");
            OptionPage page = openOptionPage(host, "xc_openLogin", LOGIN_PAGE);

            login(page, host, "reader", "sample-pass", 0);
            assertTrue(ran("xcj_loginResults('1001','"));
            // The login rewrites the stored paywall user with the new TAUID, remember=true and the
            // submitted username under credentials.
            JSONObject user = new JSONObject(SPMeteredPaywall.getUserLogin(host.reader, "pw7"));
            assertEquals(1001, user.getInt("TAUID"));
            assertTrue(user.getBoolean("remember"));
            assertEquals("reader", user.getJSONObject("credentials").getString("user"));
            assertNotNull(lastBroadcast("com.rennotra.brasavia.onlogin"));

            // Logged in, but the paywall wants a subscription.
            assertFalse(host.reader.checkPaywallLogin());
            // Once the user is marked logged out in the RSS app, the same check throws
            // TaPaywallUserException instead of returning.
            SPMeteredPaywall.setIsLoggedoutInRSS(host.reader, "pw7", true);
            try {
                host.reader.checkPaywallLogin();
                throw new AssertionError("a user logged out in the app passed the paywall check");
            } catch (TaPaywallUserException expected) {
                // logged out in the React Native app
            }
        } finally {
            MainApplication.isPaywallEnabled = false;
            host.stop();
        }
    }
}
