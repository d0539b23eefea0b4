/*
 * Starts the reader through ReaderHost and checks how it picks a paper and issue, downloads an
 * edition's page zip into a database, and purges old editions. Commands go in through host.local.
 * Results are read in three places: the scripts recorded by the EvaluatedJavascript shadow, SQL
 * run with host.sql on the reader's databases, and files under the reader's files folder.
 * openEdition downloads and opens an edition, returning its pages database path. It is called once
 * or several times to set up what a test needs stored.
 */
package com.brasavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.library.preferences.SPOptionPage;
import com.library.utilities.StringUtils;
import com.lorsavan.SharedFunctions;
import com.rennotra.EvaluatedJavascript;
import com.rennotra.MainApplication;
import com.rennotra.ReaderHost;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/** Choosing a paper and issue, and downloading an edition, through the started reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EvaluatedJavascript.class)
public class EditionTest {

    @Before
    public void clearScripts() {
        // The recorded scripts are static; without clearing, a script from an earlier test would
        // satisfy evaluated().
        EvaluatedJavascript.scripts.clear();
    }

    private static String machine(ReaderHost host) {
        return host.server.getBaseUrl().substring("http://".length());
    }

    private static boolean evaluated(String prefix) {
        // Recorded scripts arrive wrapped as "try{ ...}catch(e){console.log(e);}", so a prefix
        // must include "try{ " to match the start of the call.
        return EvaluatedJavascript.scripts.stream().anyMatch(s -> s.startsWith("try{ " + prefix));
    }

    @Test
    public void anIssueChosenOnTheOptionPageIsStoredAndHandedToTheWebApp() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            host.local("xc_openOptionPage", "url=" + StringUtils.encode("optionspage.php?pSetup=sportsweekly_sample"));
            // Robolectric records the intent instead of starting the activity, so the test builds
            // OptionPage from that intent to have the page that the choice should close.
            Intent intent = shadowOf(host.reader).getNextStartedActivity();
            ActivityController<OptionPage> controller = Robolectric.buildActivity(OptionPage.class, intent).setup();
            OptionPage optionPage = controller.get();

            // Sent as the option page would; the reader first fetches the paper's setup and only
            // then tells the web app to read.
            host.local("xc_initPage_setNewspaperAndRead", "pSetup=sportsweekly_sample&machine=" + machine(host) + "&issue=20240112&edition=Main");
            assertTrue(ReaderHost.idleUntil(() -> evaluated("xc_setNewspaperAndRead"), 20_000));

            // The paper's setup came back from default_android.php and the web app is told to read the issue.
            assertTrue(evaluated("xc_localStorageX_setItem('store_sportsweekly_sample', '"));
            // The expected arguments are the pSetup, machine, issue, edition, display name and
            // paper id, matched exactly.
            assertTrue(EvaluatedJavascript.scripts.contains("try{ xc_setNewspaperAndRead('sportsweekly_sample','" + machine(host)
                    + "','20240112','Main','Sports Weekly','sportsweekly')}catch(e){console.log(e);}"));
            assertEquals("20240112", SharedFunctions.getLastIssue(host.reader));
            assertEquals("Main", SharedFunctions.getLastEdition(host.reader));
            assertTrue(optionPage.isFinishing());
            // Once the closed option page is gone the reader checks that the web app still runs.
            controller.destroy();
            assertTrue(ReaderHost.idleUntil(() -> evaluated("xc_send_heartbeat()"), 5_000));
        } finally {
            host.stop();
        }
    }

    @Test
    public void checkIfShouldLoadPaperReadsTheSplashPaperOnlyWhenComingFromTheSplash() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            // The splash left its paper and server: the web app is told to read that paper's latest issue.
            host.local("xc_checkIfShouldLoadPaper", "");
            assertTrue(ReaderHost.idleUntil(() -> evaluated("xc_setNewspaperAndRead"), 20_000));
            // Passing the scripts as the message prints everything that ran when the exact match
            // fails.
            assertTrue(EvaluatedJavascript.scripts.toString(), EvaluatedJavascript.scripts.contains("try{ xc_setNewspaperAndRead('sportsweekly_sample','"
                    + MainApplication.splashPageMachine + "','null','null','Sports Weekly','sportsweekly')}catch(e){console.log(e);}"));

            // Otherwise the web app goes on with its own start.
            MainApplication.comingFromSplashPage = false;
            // Cleared so the negative check below only sees scripts from the second call.
            EvaluatedJavascript.scripts.clear();
            host.local("xc_checkIfShouldLoadPaper", "");
            // The result is not asserted here; this only waits, and the next line makes the check.
            ReaderHost.idleUntil(() -> evaluated("continue_st_init"), 5_000);
            assertTrue(evaluated("continue_st_init();"));
            assertFalse(evaluated("xc_setNewspaperAndRead"));
        } finally {
            // comingFromSplashPage is static, so it is reset even after a failure to keep later
            // tests from taking the splash path.
            MainApplication.comingFromSplashPage = false;
            host.stop();
        }
    }

    @Test
    public void loadDatabaseStoresTheEditionWithItsPageImages() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            // db is the path of the stored pages database; its parent folder is the edition's
            // folder.
            String db = host.openEdition("20240105");

            // The zip is unpacked and deleted; each page folder's images are rows of the images table.
            File folder = new File(db).getParentFile();
            assertFalse(new File(folder, "20240105_pagesZip.zip").exists());
            // host.sql returns the rows as a JSONArray of objects keyed by column name.
            JSONArray images = host.sql("newsmemvol/sportsweekly/20240105/20240105_pages.db",
                    "SELECT pageId, type, base64image, sizeX, sizeY FROM images ORDER BY pageId, type");
            List<String> rows = new ArrayList<>();
            // Each row becomes "pageId type WxH". In the expected list each page has LG, LL and LT
            // rows. LL is a quarter of LG on each side, 120x160 against 480x640. Page 2 is twice
            // as wide, 960x640.
            for (int i = 0; i < images.length(); i++)
                rows.add(images.getJSONObject(i).getInt("pageId") + " " + images.getJSONObject(i).getString("type") + " "
                        + images.getJSONObject(i).getInt("sizeX") + "x" + images.getJSONObject(i).getInt("sizeY"));
            assertEquals("[1 LG 480x640, 1 LL 120x160, 1 LT 480x640, 2 LG 960x640, 2 LL 240x160, 2 LT 960x640,"
                    + " 3 LG 480x640, 3 LL 120x160, 3 LT 480x640]", rows.toString());
            // Row 3 in pageId, type order is page 2's LG. Its base64image column holds a relative
            // file path, not image data, and the next line checks that the file is there.
            assertEquals("./newsmemvol/sportsweekly/20240105/sw20240105_A02/graph.jpg", images.getJSONObject(3).getString("base64image"));
            assertTrue(new File(folder, "sw20240105_A02/graph.jpg").isFile());

            // The integrity check confirmed the web app's call without error; the reader reads the edition.
            assertTrue(evaluated("xc_msg_process_finished("));
            // A finished call ending in ",true)" is the form used to report an error; none may
            // appear.
            assertFalse(EvaluatedJavascript.scripts.toString(), EvaluatedJavascript.scripts.stream()
                    .anyMatch(s -> s.contains("xc_msg_process_finished(") && s.contains(",true)")));
            assertEquals(4, MainApplication.allPages.size());
            // Three pages fill four slots: the -1 follows page 2, the double-width page, matching
            // the four entries of allPages.
            assertEquals("[1, 2, -1, 3]", Arrays.toString(host.reader.pages));

            // The bar's download button is not offered for the stored edition, only for one not stored.
            host.local("displayDownloadButton", "");
            assertEquals(View.INVISIBLE, host.reader.downloadButtonLayout.getVisibility());
            // With every row's db_status set to 0, the same call makes the download button
            // visible.
            host.sql("database.db", "UPDATE databases SET db_status = 0");
            host.local("displayDownloadButton", "");
            assertEquals(View.VISIBLE, host.reader.downloadButtonLayout.getVisibility());
        } finally {
            host.stop();
        }
    }

    @Test
    public void anIssueTheServerDoesNotKnowReportsItsValidationErrorAndStoresNothing() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            host.sql("database.db", ReaderHost.DATABASES);
            // Both URLs are URL-encoded because they travel as values inside the command's query.
            // 20991231 is an issue the server rejects.
            host.local("xcj_loadDatabase", "toLoad=" + StringUtils.encode(host.server.getBaseUrl()
                    + "/newsmemvol/sportsweekly/20991231/20991231_pages.zip?adtype=20991231")
                    + "&localUrl=" + StringUtils.encode("./newsmemvol/sportsweekly/20991231/20991231_pages.zip"));
            // currentlyDownloadingPagesDb falls back to false when the failed download ends. The
            // later wait gives the confirmation script time to run and is not asserted.
            assertTrue(ReaderHost.idleUntil(() -> !host.reader.currentlyDownloadingPagesDb, 30_000));
            ReaderHost.idleUntil(() -> evaluated("xc_msg_process_finished("), 5_000);

            // The server's Ta-Validation-Error goes to the web app, and the call is confirmed with an error.
            assertTrue(EvaluatedJavascript.scripts.toString(), evaluated("xc_validationErrorCheck(\"issue not found\");"));
            assertTrue(EvaluatedJavascript.scripts.toString(), EvaluatedJavascript.scripts.stream()
                    .anyMatch(s -> s.contains("xc_msg_process_finished(") && s.contains(",true)")));
            assertEquals("", MainApplication.mCurrentIssuePagesDbPath);
            File folder = new File(host.reader.getFilesDir(), "newsmemvol/sportsweekly/20991231");
            // folder.list() would be null for a missing folder, so this also asserts that the
            // folder exists but is empty.
            assertEquals(0, folder.list().length);
        } finally {
            host.stop();
        }
    }

    @Test
    public void aDownloadPurgesTheEditionsBeyondTheLimit() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            host.openEdition("20240105");
            // An older stored edition (a copy of this one), downloaded long ago.
            Path editions = new File(host.reader.getFilesDir(), "newsmemvol/sportsweekly").toPath();
            Path old = editions.resolve("20231229");
            try (Stream<Path> files = Files.walk(editions.resolve("20240105"))) {
                // Files.walk yields each directory before its contents, so Files.copy creates a
                // directory before copying the files into it. Renaming "20240105_pages" files to
                // "20231229_pages" makes the copied database match the row inserted below.
                for (Path p : (Iterable<Path>) files::iterator)
                    Files.copy(p, old.resolve(editions.resolve("20240105").relativize(p).toString().replace("20240105_pages", "20231229_pages")));
            }
            // db_downtime 1 makes this row the earliest download, so it is the one the limit
            // removes.
            host.sql("database.db", "INSERT INTO databases (db_filename, db_issue, db_edition, db_paper, db_status, db_downtime)"
                    + " VALUES ('newsmemvol/sportsweekly/20231229/20231229_pages.db', '20231229', 'Main', 'sportsweekly', 5, 1)");

            // One edition to keep: besides it, two more stay (the places of today's and yesterday's), newest first.
            SPOptionPage.setString(host.reader, SPOptionPage.LIMIT, "1");
            // Downloading another edition is what runs the purge against the stored limit.
            host.openEdition("20240112");

            // The copy loses both its folder and its databases row, while the two real editions
            // keep theirs.
            assertFalse(Files.exists(old));
            assertTrue(Files.isRegularFile(editions.resolve("20240105/sw20240105_A01/low.jpg")));
            JSONArray stored = host.sql("database.db", "SELECT db_issue FROM databases ORDER BY db_issue");
            assertEquals("[{\"db_issue\":\"20240105\"},{\"db_issue\":\"20240112\"}]", stored.toString());
        } finally {
            host.stop();
        }
    }
}
