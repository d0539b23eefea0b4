package com.brasavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennotra.EvaluatedJavascript;
import com.rennotra.MainApplication;
import com.rennotra.ReaderHost;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs 7 and 8: choosing a paper and issue, and downloading an edition, through the started reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EvaluatedJavascript.class)
public class EditionTest {

    @Before
    public void clearScripts() {
        EvaluatedJavascript.scripts.clear();
    }

    @Test
    public void loadDatabaseStoresTheEditionWithItsPageImages() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            String db = host.openEdition("20240105");

            // The zip is unpacked and deleted; each page folder's images are rows of the images table.
            File folder = new File(db).getParentFile();
            assertFalse(new File(folder, "20240105_pagesZip.zip").exists());
            JSONArray images = host.sql("newsmemvol/sportsweekly/20240105/20240105_pages.db",
                    "SELECT pageId, type, base64image, sizeX, sizeY FROM images ORDER BY pageId, type");
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < images.length(); i++)
                rows.add(images.getJSONObject(i).getInt("pageId") + " " + images.getJSONObject(i).getString("type") + " "
                        + images.getJSONObject(i).getInt("sizeX") + "x" + images.getJSONObject(i).getInt("sizeY"));
            assertEquals("[1 LG 480x640, 1 LL 120x160, 1 LT 480x640, 2 LG 960x640, 2 LL 240x160, 2 LT 960x640,"
                    + " 3 LG 480x640, 3 LL 120x160, 3 LT 480x640]", rows.toString());
            assertEquals("./newsmemvol/sportsweekly/20240105/sw20240105_A02/graph.jpg", images.getJSONObject(3).getString("base64image"));
            assertTrue(new File(folder, "sw20240105_A02/graph.jpg").isFile());

            // The integrity check confirmed the web app's call without error; the reader reads the edition.
            assertTrue(EvaluatedJavascript.scripts.toString(), EvaluatedJavascript.scripts.stream()
                    .noneMatch(s -> s.contains("xc_msg_process_finished(") && s.contains(",true)")));
            assertEquals(4, MainApplication.allPages.size());
            assertEquals("[1, 2, -1, 3]", java.util.Arrays.toString(host.reader.pages));
        } finally {
            host.stop();
        }
    }
}
