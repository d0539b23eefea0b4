/*
 * Checks the start end to end through ReaderHost: the screens open as MainActivity, SplashActivity
 * and BrasaVia, and the splash screen finishes. The psetup must name the content server's paper
 * and machine, and the reader must have written exec/ipad.php and an ipadstart.html carrying the
 * machine values, which it loads from a file URL. The EvaluatedJavascript shadow collects the
 * scripts the web views run, so the last step can show that leaving and returning to the app sends
 * xc_applicationRestarted to the web app.
 */
package com.rennotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasavia.android.BrasaVia;
import com.library.preferences.SPEnter2;
import com.lorsavan.PSetup;
import com.lorsavan.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EvaluatedJavascript.class)
public class StartFlowTest {

    @Test
    public void startBrasaviaOpensTheReaderOnTheServersPaper() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            assertEquals(Arrays.asList(MainActivity.class, SplashActivity.class, BrasaVia.class),
                    host.screens.stream().map(Object::getClass).collect(Collectors.toList()));
            assertTrue(host.screens.get(1).isFinishing());

            String machine = host.server.getBaseUrl().substring("http://".length());
            assertEquals("Sports Weekly", PSetup.getInstance().get("paperName"));
            assertEquals(machine, PSetup.getInstance().get("machine"));
            assertEquals("brasavia", SPEnter2.getString(host.reader, "startupMode"));

            File files = host.reader.getFilesDir();
            assertTrue(new File(files, "exec/ipad.php").isFile());
            String start = new String(Files.readAllBytes(new File(files, "ipadstart.html").toPath()), StandardCharsets.UTF_8);
            assertTrue(start.contains("var machine = '" + machine + "';"));
            assertTrue(start.contains("var machineId = 'robolectric-start';"));
            assertTrue(host.loadedUrl().startsWith("file://") && host.loadedUrl().endsWith("/ipadstart.html"));

            // back from the background, the app's foreground broadcast reaches the reader, which tells the web app
            EvaluatedJavascript.scripts.clear();
            // The script list was emptied just before, so a match below can only come from this
            // return to the foreground.
            host.leaveAndReturn();
            // idleUntil gives false when no collected script calls xc_applicationRestarted within
            // its 20_000 limit, which fails the test.
            assertTrue(ReaderHost.idleUntil(() -> EvaluatedJavascript.scripts.stream()
                    .anyMatch(s -> s.contains("xc_applicationRestarted(")), 20_000));
        } finally {
            host.stop();
        }
    }
}
