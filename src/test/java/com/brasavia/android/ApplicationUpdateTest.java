/*
 * Starts the reader through ReaderHost and checks how it fetches the web app and the hybrid button
 * bars from the test server. The EvaluatedJavascript shadow records every script a web view
 * evaluates. Each test triggers a web-app command with host.local, then polls with
 * ReaderHost.idleUntil until a file, preference or recorded script shows the result. Each test
 * stops its host in finally, so a failed assertion does not leave the reader running.
 */
package com.brasavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.library.preferences.SPEnter2;
import com.maz.usasport.R;
import com.lorsavan.PSetup;
import com.rennotra.EvaluatedJavascript;
import com.rennotra.ReaderHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The web app's and the hybrid button bars' updates from the server, through the started reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EvaluatedJavascript.class)
public class ApplicationUpdateTest {

    @Before
    public void clearScripts() {
        // scripts is static and outlives each test, so clearing it first keeps one test's scripts
        // from satisfying another's anyMatch checks.
        EvaluatedJavascript.scripts.clear();
    }

    /**
     * Reads the whole file as UTF-8; a missing file throws, so a read also fails the test when the
     * file was never written.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void updateApplicationFetchesTheWebAppAgainAndTheServerLearnsItsVersion() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            // The server's landing page is newer than none: the reader shows it, and keeps its animation setting.
            assertTrue(shadowOf((WebView) host.reader.findViewById(R.id.wbv_landing_page)).getLastLoadedUrl().endsWith("/appLandingPageAndroid/landingPage.html"));
            assertEquals("yes", SPEnter2.getString(host.reader, SPEnter2.OPEN_WITH_ANIMATION));

            File exec = new File(host.reader.getFilesDir(), "exec");
            // The version written to exec/version.txt must equal PSetup's subPath value, and the
            // later fetch of the paper's setup must carry the same value.
            String version = PSetup.getInstance().get("subPath");
            assertEquals(version, read(new File(exec, "version.txt")));

            // The web app asks for its update: it is fetched again and the reader starts on it.
            Files.write(new File(exec, "ipad.php").toPath(), "stale".getBytes(StandardCharsets.UTF_8));
            // ipad.php now holds "stale" and ipadstart.html is gone, so the content checks below
            // only pass if the update wrote both files again; the asserted delete also proves
            // start-up had created the start page.
            File start = new File(host.reader.getFilesDir(), "ipadstart.html");
            assertTrue(start.delete());
            host.local("update_application", "");
            // idleUntil returns false on timeout, so asserting it turns a fetch that never
            // finishes within 30 s into a failure.
            assertTrue(ReaderHost.idleUntil(start::exists, 30_000));
            assertTrue(read(new File(exec, "ipad.php")).contains("var paperName = "));
            assertTrue(read(start).contains("var paperName = 'Sports Weekly';"));

            // The paper's setup is fetched with the version of the web app in use.
            host.local("xc_fetchNewspaperData", "pSetup=sportsweekly_sample&machine=" + host.server.getBaseUrl());
            assertTrue(ReaderHost.idleUntil(() -> EvaluatedJavascript.scripts.stream()
                    .anyMatch(s -> s.startsWith("try{ xc_localStorageX_setItem('store_sportsweekly_sample', 'pSetup%3Dsportsweekly_sample%26")), 20_000));
            // Bounding the version with & on both sides keeps a longer version containing this one
            // from matching.
            assertTrue(SPEnter2.getString(host.reader, "defaultAndroidUrl").contains("&version=" + version + "&"));
        } finally {
            host.stop();
        }
    }

    @Test
    public void aChangedSubLayoutFetchesTheHybridButtonBars() throws Exception {
        // The sub layout stored by an earlier start differs from the paper's ("standard").
        SPEnter2.setString(RuntimeEnvironment.getApplication(), "lastSubLayout", "classic");
        // The preference is written to the application before start, so start-up already sees the
        // differing sub layout.
        ReaderHost host = ReaderHost.start();
        try {
            // Start-up only raises the download flag; the missing bar file shows nothing has been
            // fetched yet.
            assertTrue(SPEnter2.getBoolean(host.reader, SPEnter2.DOWNLOAD_HYBRID_JSON));
            File bar = new File(host.reader.getFilesDir(), "exec/hybrid/buttonBarBrowsePhone.json");
            assertFalse(bar.exists());

            host.local("xc_indexLoaded", "");
            // The flag drops back to false once the bars are fetched, so waiting on it waits for
            // the download.
            assertTrue(ReaderHost.idleUntil(() -> !SPEnter2.getBoolean(host.reader, SPEnter2.DOWNLOAD_HYBRID_JSON), 30_000));
            assertTrue(read(bar).contains("\"iconUrlOn\":\"local:openBrowse_on.png\""));
            // The bar's "local:" icon name must resolve to an image stored under
            // exec/hybrid/buttons/ipad.
            assertTrue(new File(host.reader.getFilesDir(), "exec/hybrid/buttons/ipad/openBrowse_on.png").isFile());
        } finally {
            host.stop();
        }
    }
}
