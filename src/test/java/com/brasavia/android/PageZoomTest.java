/*
 * Checks how the reader shows a zoomed page at full resolution, places highlights and hotspots on
 * it, and what each kind of hotspot does when clicked. Tests call the reader's functions through
 * host.local, as the web app would, then read the PageView's children by fixed index along with
 * their RelativeLayout margins and sizes. Started activities are read from Robolectric's shadow of
 * the reader activity. Scripts sent to the web app are read from the EvaluatedJavascript list,
 * which is cleared before each test. Each test starts a ReaderHost and stops it in finally.
 */
package com.brasavia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasavia.android.views.Extra;
import com.brasavia.android.views.PageView;
import com.lanbetec.GalleryActivity;
import com.library.utilities.StringUtils;
import com.rennotra.EvaluatedJavascript;
import com.rennotra.ReaderHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Zoom, full-resolution pages, highlights and hotspots on page A04 (pageId 3, the fourth
 * position) of the sample issue 20240105, in the reader's 320x437 web view with 384x512 slots.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EvaluatedJavascript.class)
public class PageZoomTest {
    /**
     * The folder of page A04's files, with a leading "./": substring(2) gives the path under the
     * files directory, substring(1) the path appended to the server URL.
     */
    private static final String A04 = "./newsmemvol/sportsweekly/20240105/sw20240105_A04/";
    // A PageView's children: three mid-resolution layers, the full-page layer, the highlight, then the hotspots.
    private static final int FULL_PAGE = 3, HIGHLIGHT = 4;

    @Before
    public void clearScripts() {
        EvaluatedJavascript.scripts.clear();
    }

    /**
     * Collects the Extra children in child order, which the assertions below rely on being the
     * order the hotspots were given in.
     */
    private static List<Extra> hotspots(PageView page) {
        List<Extra> extras = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++)
            if (page.getChildAt(i) instanceof Extra)
                extras.add((Extra) page.getChildAt(i));
        return extras;
    }

    /**
     * Left and top margins, then width and height, as the reader laid the view out inside its
     * page.
     */
    private static int[] bounds(View view) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        return new int[]{lp.leftMargin, lp.topMargin, lp.width, lp.height};
    }

    @Test
    public void aZoomedPageShowsItsFullResolutionImagesHighlightAndHotspots() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            host.openEdition("20240105");
            host.local("xc_scrollToPage", "pageId=3");
            // The web app zooms to an area: it fills the view (320/200 = 1.6), above zoomForHR, so the page goes full page.
            host.local("xc_setZoom", "pageId=3&x=20&y=40&w=200&h=150");
            assertEquals(1.6f, host.reader.actualScale, 0.001);
            // The PageView at position 3. It becomes full page asynchronously, hence the wait.
            PageView page = host.reader.getPageView(3);
            assertTrue(ReaderHost.idleUntil(() -> page.isFullPage, 5_000));

            // The page's graphics archive is fetched; the full-resolution image is read from it.
            assertTrue(new File(host.reader.getFilesDir(), A04.substring(2) + "graph.jpg").delete());
            // Downloads the page's archive.zip with type=graph. What is kept from it ends up under
            // the archive's name with "graph" appended.
            host.local("xcj_loadFullPage", "toLoad=" + StringUtils.encode(host.server.getBaseUrl() + A04.substring(1) + "archive.zip")
                    + "&localUrl=" + StringUtils.encode(A04 + "archive.zip") + "&type=graph&timestamp=1704412800");
            assertTrue(ReaderHost.idleUntil(() -> EvaluatedJavascript.scripts.stream().anyMatch(s -> s.contains("xc_ajax_process_finished(")), 20_000));
            assertTrue(new File(host.reader.getFilesDir(), A04.substring(2) + "archive.zipgraph").isFile());
            // A separate call, spelled with a lower-case p, draws the full-resolution image into
            // the full-page layer, which then holds one ImageView.
            host.local("xcj_loadFullpage", "pageId=3&localUrl=" + StringUtils.encode(A04 + "graph.jpg"));
            ViewGroup fullPage = (ViewGroup) page.getChildAt(FULL_PAGE);
            assertTrue(ReaderHost.idleUntil(() -> fullPage.getChildCount() == 1 && ((ImageView) fullPage.getChildAt(0)).getDrawable() != null, 10_000));
            // The full-resolution image is 480 wide, the size the hotspots below are given in,
            // against the slot's 384.
            assertEquals(480, ((BitmapDrawable) ((ImageView) fullPage.getChildAt(0)).getDrawable()).getBitmap().getWidth());

            // The highlight covers the area at the scale; the hotspots are placed from the 480x640 page they were made on.
            host.local("xc_highlight", "pageId=3&x=20&y=40&w=200&h=150");
            View highlight = page.getChildAt(HIGHLIGHT);
            assertEquals(View.VISIBLE, highlight.getVisibility());
            // The area scaled by 1.6: 20, 40, 200 and 150 become 32, 64, 320 and 240.
            assertArrayEquals(new int[]{32, 64, 320, 240}, bounds(highlight));
            // The link holds a comma, which separates a hotspot's fields, so it is encoded before
            // the whole list is encoded again.
            String link = StringUtils.encode("http://example.org/scores?a=1,2");
            // Each hotspot is type, x, y, w, h, then the width and height of the page it was made
            // on, then its target. Hotspots are joined by ";".
            host.local("xc_showExtra", "pageid=3&extralinks=" + StringUtils.encode("url,100,100,50,40,480,640," + link
                    + ";mailto:desk@example.org,10,10,20,20,480,640,mailto:desk@example.org") + "&label=A04&date=20240105&edition=Main");
            List<Extra> extras = hotspots(page);
            assertEquals(2, extras.size());
            // The hotspot is placed at 384 * 1.6 / 480 = 1.28 screen pixels per unit: 100, 100, 50
            // and 40 become 128, 128, 64, and 51.2 rounded to 51.
            assertArrayEquals(new int[]{128, 128, 64, 51}, bounds(extras.get(0)));
            // 10, 10, 20 and 20 become 12.8 and 25.6, shown as 13 and 26, so values are rounded,
            // not truncated.
            assertArrayEquals(new int[]{13, 13, 26, 26}, bounds(extras.get(1)));

            // A link hotspot opens its link.
            extras.get(0).performClick();
            Intent opened = shadowOf(host.reader).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("http://example.org/scores?a=1,2", opened.getDataString());

            // Zoomed back out the page leaves full page; a highlight elsewhere clears this one.
            host.local("xc_setZoom", "pageId=3&x=0&y=0&scale=0.5");
            assertEquals(320f / 384, host.reader.actualScale, 0.001);
            assertTrue(ReaderHost.idleUntil(() -> !page.isFullPage, 5_000));
            // Leaving full page removes the full-resolution image.
            assertEquals(0, fullPage.getChildCount());
            host.local("xc_highlight", "pageId=1&x=0&y=0&w=10&h=10");
            // A highlight on page 1 hides page 3's, so only one highlight shows.
            assertEquals(View.GONE, highlight.getVisibility());
        } finally {
            host.stop();
        }
    }

    @Test
    public void eachHotspotTypeGoesToItsHandler() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            host.openEdition("20240105");
            String gallery = host.server.getBaseUrl() + "/gallery.php?id=finals";
            // Six hotspots of different types on page 1, each a 10x10 square at the origin of a
            // 480x640 page; the clicks below take them in this order.
            host.local("xc_showExtra", "pageid=1&extralinks=" + StringUtils.encode(String.join(";",
                    "mailto:desk@example.org,0,0,10,10,480,640,mailto:desk@example.org",
                    "page,0,0,10,10,480,640,A04",
                    "youtube,0,0,10,10,480,640," + StringUtils.encode("http://youtube.com/v/r-VlHaymWJA"),
                    "gallery,0,0,10,10,480,640," + StringUtils.encode(gallery),
                    "pointer,0,0,10,10,480,640,x",
                    "addon,0,0,10,10,480,640," + StringUtils.encode("addon.php?pSetup=sportsweekly_sample")))
                    + "&label=A01&date=20240105&edition=Main");
            // Page 1 is shown at position 0.
            List<Extra> extras = hotspots(host.reader.getPageView(0));
            assertEquals(6, extras.size());

            extras.get(0).performClick();
            Intent mail = shadowOf(host.reader).getNextStartedActivity();
            // A mailto hotspot starts a send intent addressed to what follows "mailto:".
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertArrayEquals(new String[]{"desk@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

            EvaluatedJavascript.scripts.clear();
            // A page hotspot asks the web app for the page id of its label, here A04, and nothing
            // else is evaluated.
            extras.get(1).performClick();
            assertEquals("[try{ art_getPageId('A04');}catch(e){console.log(e);}]", EvaluatedJavascript.scripts.toString());

            extras.get(2).performClick();
            // A video link in its /v/ form opens as the matching watch?v= address.
            assertEquals("http://youtube.com/watch?v=r-VlHaymWJA", shadowOf(host.reader).getNextStartedActivity().getDataString());

            extras.get(3).performClick();
            // Holds the intent found inside the lambda, which can capture only effectively final
            // variables. The gallery starts only after an asynchronous step, hence the 20 s wait.
            Intent[] started = new Intent[1];
            assertTrue(ReaderHost.idleUntil(() -> (started[0] = shadowOf(host.reader).getNextStartedActivity()) != null, 20_000));
            assertEquals(GalleryActivity.class.getName(), started[0].getComponent().getClassName());

            extras.get(4).performClick();
            // A pointer hotspot starts no activity.
            assertNull(shadowOf(host.reader).getNextStartedActivity());

            extras.get(5).performClick();
            Intent addon = shadowOf(host.reader).getNextStartedActivity();
            assertEquals(OptionPage.class.getName(), addon.getComponent().getClassName());
            // An addon hotspot opens OptionPage with its relative target turned into a full url;
            // the check is only that the path is contained in it.
            assertTrue(addon.getStringExtra("url"), addon.getStringExtra("url").contains("/addon.php?pSetup=sportsweekly_sample"));
        } finally {
            host.stop();
        }
    }
}
