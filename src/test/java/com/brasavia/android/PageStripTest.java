/*
 * Drives the reader's page strip through a started ReaderHost: it calls the reader's functions by
 * the names the web app uses, through host.local, and checks both the Android views and the
 * JavaScript the reader sends back. EvaluatedJavascript shadows script evaluation and collects
 * every script into a shared static list, which the @Before hook empties so each test sees only
 * its own output. Each test opens the sample edition, acts, waits with ReaderHost.idleUntil for
 * the asynchronous result, and stops the host in finally so a failed assertion does not leave it
 * running. Slots are found by view id in the mid-resolution view, and touch builds multi-finger
 * events for the gesture test.
 */
package com.brasavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.utilities.StringUtils;
import com.maz.usasport.R;
import com.brasavia.android.views.PageView;
import com.rennotra.EvaluatedJavascript;
import com.rennotra.ReaderHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The page strip of an opened edition (sample issue 20240105: A01, the double truck A02, A04;
 * the reader's pages [1, 2, -1, 3]) in the reader's 320x437 web view, 384x512 page slots.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EvaluatedJavascript.class)
public class PageStripTest {
    /**
     * The low-resolution image of the first page, with a leading "./": substring(2) drops "./" to
     * give the path under the files directory, while substring(1) drops only the dot so the rest
     * can be appended to the server's base URL.
     */
    private static final String A01_LOW = "./newsmemvol/sportsweekly/20240105/sw20240105_A01/low.jpg";

    /**
     * The collected scripts live in a static list that outlives a test, so each test starts from
     * an empty one.
     */
    @Before
    public void clearScripts() {
        EvaluatedJavascript.scripts.clear();
    }

    /**
     * A slot keeps its view id while the page it shows changes, so slot 0 can carry pageId 3 after
     * scrolling.
     */
    private static PageView slot(ReaderHost host, int id) {
        return host.reader.midResView.findViewById(id);
    }

    /**
     * True only if the reader evaluated exactly this script inside its try/catch wrapper; the
     * match is exact, so the expected text must include or leave out the trailing semicolon just
     * as the reader writes it.
     */
    private static boolean evaluated(String script) {
        return EvaluatedJavascript.scripts.contains("try{ " + script + "}catch(e){console.log(e);}");
    }

    @Test
    public void pageImagesLoadIntoTheirSlotsAndScrollingMovesTheSlots() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            host.openEdition("20240105");
            // pageloader_init shows the first two pages, scaled to fit the web view; the double truck is two slots wide.
            float scale = host.reader.actualScale;
            // Fitted to the width, the scale is 320 / 384 ≈ 0.833, so a 384x512 slot is drawn 320
            // wide.
            assertEquals(320f / 384, scale, 0.001);
            assertEquals(0, slot(host, 0).pageId);
            assertEquals(1, slot(host, 1).pageId);
            // Slot 1 holds the double truck, which also covers the -1 position after it, hence
            // twice slot 0's width.
            assertEquals(2 * slot(host, 0).getLayoutParams().width, slot(host, 1).getLayoutParams().width);
            // On the first page there is nothing to page back to, so the back arrow stays hidden.
            assertEquals(View.INVISIBLE, host.reader.scrollBackPageButton.getVisibility());

            // A missing image is fetched from the server and its size goes to the web app, which has it drawn.
            assertTrue(new File(host.reader.getFilesDir(), A01_LOW.substring(2)).delete());
            // Asks the reader to download the deleted file: toLoad is the server URL and localUrl
            // where to store it, while obj, pageId, imgtype, issue and filename come back as
            // arguments of xcj_loadImage_loaded.
            host.local("xcj_loadImage", "toLoad=" + StringUtils.encode(host.server.getBaseUrl() + A01_LOW.substring(1))
                    + "&localUrl=" + StringUtils.encode(A01_LOW) + "&obj=img1&pageId=1&imgtype=LL&issue=20240105&filename=sw20240105_A01");
            // The download is asynchronous, so the test waits up to 20 s for the loaded callback
            // before checking its arguments.
            assertTrue(ReaderHost.idleUntil(() -> EvaluatedJavascript.scripts.stream().anyMatch(s -> s.contains("xcj_loadImage_loaded(")), 20_000));
            // The callback carries the request's fields and a JSON with the local path and the
            // image's size, 120x160 here. The failure message prints every collected script.
            assertTrue(EvaluatedJavascript.scripts.toString(), EvaluatedJavascript.scripts.stream().anyMatch(s -> s.contains(
                    "'img1',1,'LL','20240105','sw20240105_A01',0,'{\"base64image\":\"" + A01_LOW + "\",\"sizeX\":120,\"sizeY\":160}',1000);")));
            // Drawing for the web app's page 1 puts the image into slot 0, the slot showing A01,
            // with the bitmap at its own 120x160 size.
            host.local("xc_getImage_draw", "pageId=1&imgtype=LL&localUrl=" + StringUtils.encode(A01_LOW));
            Bitmap low = ((BitmapDrawable) ((ImageView) slot(host, 0).getChildAt(0)).getDrawable()).getBitmap();
            assertEquals(120, low.getWidth());
            assertEquals(160, low.getHeight());

            // The forward arrow pages on; off the first page the back arrows show.
            host.reader.findViewById(R.id.scroll_forward_page_button).performClick();
            assertEquals(View.VISIBLE, host.reader.scrollBackPageButton.getVisibility());
            assertEquals(View.VISIBLE, host.reader.scrollBackSectionButton.getVisibility());

            // Scrolling to page 3 (the fourth position) moves the strip and reuses slot 0 for it.
            EvaluatedJavascript.scripts.clear();
            host.local("xc_scrollToPage", "pageId=3");
            // The page is shown after the scroll settles. The result of idleUntil is ignored here
            // because the next assertion reports all scripts on failure.
            ReaderHost.idleUntil(() -> evaluated("xc_pageShow(3,3,false);"), 5_000);
            assertTrue(EvaluatedJavascript.scripts.toString(), evaluated("xc_pageShow(3,3,false);"));
            // The strip's absolute scroll is the position times the scaled slot width: (int)(3 *
            // 384 * 0.8333) = 960.
            assertEquals((int) (3 * 384 * scale), host.reader.myScrollView.getAbsScrollX());
            // Slot 0, no longer on screen, now carries position 3.
            assertEquals(3, slot(host, 0).pageId);
            // The page label shows the shown page of the page's own article (xmlId 0): A04 is page 4.
            assertEquals("4", ((TextView) host.reader.findViewById(R.id.pageLabelLeft)).getText().toString());
            // Reassigning a slot clears its old image until the new page's image is drawn.
            assertNull(((ImageView) slot(host, 0).getChildAt(0)).getDrawable());
            // An image for a page no longer in its slot is not drawn.
            host.local("xc_getImage_draw", "pageId=1&imgtype=LL&localUrl=" + StringUtils.encode(A01_LOW));
            // The draw request for page 1 finds no slot showing it, so slot 0 stays empty instead
            // of showing A01 in A04's place.
            assertNull(((ImageView) slot(host, 0).getChildAt(0)).getDrawable());
        } finally {
            host.stop();
        }
    }

    @Test
    public void imagesOfSeveralPagesArriveInOneZipAndGoIntoTheImagesTable() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            // openEdition returns the edition database's path; its folder holds one subfolder per
            // page.
            String db = host.openEdition("20240105");
            // The per-issue pages database, relative to the files directory. It is emptied so
            // every row counted below comes from this download.
            String issueDb = "newsmemvol/sportsweekly/20240105/20240105_pages.db";
            host.sql(issueDb, "DELETE FROM images");
            File folder = new File(db).getParentFile();
            // Empties the folders of the two pages to be downloaded, so their files can only come
            // from the zip.
            for (String page : new String[]{"sw20240105_A01", "sw20240105_A04"})
                for (File f : new File(folder, page).listFiles())
                    assertTrue(f.delete());

            // One request fetches both pages. The filenames query picks them on the server,
            // baseLocalUrl is where they unpack, and filenamesPlusPageId joins each filename to
            // its page id with "pageID" so their images are recorded under pages 1 and 3.
            host.local("xcj_loadMultiZippedImages", "toLoad=" + StringUtils.encode(host.server.getBaseUrl()
                    + "/newsmemvol/sportsweekly/20240105/pages.zip?filenames=sw20240105_A01,sw20240105_A04")
                    + "&baseLocalUrl=newsmemvol/sportsweekly/20240105/&filenamesPlusPageId=sw20240105_A01pageID1,sw20240105_A04pageID3");
            // Waits up to 30 s for the reader to report that the download and unpacking have
            // finished.
            assertTrue(ReaderHost.idleUntil(() -> EvaluatedJavascript.scripts.stream().anyMatch(s -> s.contains("xc_ajax_process_finished(")), 30_000));

            // The page's graph.jpg is unpacked back into its own folder.
            assertTrue(new File(folder, "sw20240105_A04/graph.jpg").isFile());
            // Three image rows each for pages 1 and 3, grouped and ordered by pageId, with the
            // rows' toString compared as JSON text.
            assertEquals("[{\"pageId\":1,\"n\":3},{\"pageId\":3,\"n\":3}]",
                    host.sql(issueDb, "SELECT pageId, COUNT(*) AS n FROM images GROUP BY pageId ORDER BY pageId").toString());
            // Exactly one file ending in .zip or .db remains in the edition folder after the
            // download and unpacking.
            assertEquals(1, folder.list((dir, name) -> name.endsWith(".zip") || name.endsWith(".db")).length);
        } finally {
            host.stop();
        }
    }

    /** A touch event on the page strip with the given fingers (x of each; all at y 200). */
    private static MotionEvent touch(long downTime, long eventTime, int action, float... xs) {
        // Pointer ids follow the order of xs, so the first x is pointer 0 and the second is
        // pointer 1. This matches the index 1 shifted into the pointer-down and pointer-up
        // actions.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The remaining arguments are no meta or button state, precision 1 on both axes, device 0,
        // no edge flags, a touchscreen source and no flags.
        return MotionEvent.obtain(downTime, eventTime, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void tapsAndPinchesOnAZoomedPageReachTheWebAppInPageUnits() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            host.openEdition("20240105");
            // Zoomed into page 3 at 1.6: the strip is scrolled to 1875, 32 units into the page.
            host.local("xc_scrollToPage", "pageId=3");
            // Zooming to an area 200 wide fills the 320-wide view, so the scale becomes 320 / 200
            // = 1.6.
            host.local("xc_setZoom", "pageId=3&x=20&y=40&w=200&h=150");
            // A condition that never holds makes idleUntil run the full 1.2 s, giving the zoom
            // time to settle before its scale and scroll are read.
            ReaderHost.idleUntil(() -> false, 1_200);
            assertEquals(1.6f, host.reader.actualScale, 0.001);
            int scrollY = host.reader.myScrollView.getScrollY();
            // The expected point is in the page's 384x512 units. For x, take the tap at 100 plus
            // the strip's scroll, subtract the page's start at 3 * 384 * 1.6 = 1843.2, and divide
            // by the scale: with the scroll at 1875 that is (1875 + 100 - 1843.2) / 1.6 = 82. The
            // y is (scrollY + 200) / 1.6, 200 being the y of every touch.
            String point = "3," + (int) ((host.reader.myScrollView.getAbsScrollX() + 100 - 3 * 384 * 1.6f) / 1.6f) + ","
                    + (int) ((scrollY + 200) / 1.6f) + ",384,512)";

            // A double tap asks the web app to zoom, which answers with xc_setZoom; the zoom counts as the user's.
            EvaluatedJavascript.scripts.clear();
            // Two down/up pairs at the same x, 150 ms apart, make a double tap.
            long t = SystemClock.uptimeMillis();
            host.reader.myScrollView.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100));
            host.reader.myScrollView.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, 100));
            host.reader.myScrollView.dispatchTouchEvent(touch(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100));
            host.reader.myScrollView.dispatchTouchEvent(touch(t + 150, t + 200, MotionEvent.ACTION_UP, 100));
            ReaderHost.idleUntil(() -> evaluated("xc_doubleClickedXY(" + point), 2_000);
            assertTrue(EvaluatedJavascript.scripts.toString(), evaluated("xc_doubleClickedXY(" + point));
            // The web app's answer. The reader then reports the new scale 2.0 with the fit scale
            // 320 / 384 and true, the zoom being the user's.
            host.local("xc_setZoom", "pageId=3&x=32&y=40&scale=2");
            ReaderHost.idleUntil(() -> evaluated("xc_zoomed(2.0,0.8333333,true,false)"), 2_000);
            assertTrue(EvaluatedJavascript.scripts.toString(), evaluated("xc_zoomed(2.0,0.8333333,true,false)"));

            // A two-finger tap gives the point on the page the same way.
            host.local("xc_setZoom", "pageId=3&x=20&y=40&w=200&h=150");
            ReaderHost.idleUntil(() -> false, 1_200);
            EvaluatedJavascript.scripts.clear();
            t = SystemClock.uptimeMillis();
            // The second finger goes down at 110 while the first is at 90, and both lift without
            // moving. The expected point is that of x 100, the midpoint of the two fingers.
            host.reader.myScrollView.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 90));
            host.reader.myScrollView.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 90, 110));
            host.reader.myScrollView.dispatchTouchEvent(touch(t, t + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 90, 110));
            host.reader.myScrollView.dispatchTouchEvent(touch(t, t + 70, MotionEvent.ACTION_UP, 90));
            ReaderHost.idleUntil(() -> evaluated("xc_twoFingerClickedXY(" + point), 2_000);
            assertTrue(EvaluatedJavascript.scripts.toString(), evaluated("xc_twoFingerClickedXY(" + point));

            // Spreading two fingers zooms in, up to the maximum scale; the web app learns the scale when they lift.
            EvaluatedJavascript.scripts.clear();
            t = SystemClock.uptimeMillis();
            // The fingers start 200 apart, at 60 and 260. Each move spreads them by 10 each way,
            // reaching 300 apart at 10 and 310 after five moves. That ratio of 1.5 would take 1.6
            // to 2.4, so the check is only that the scale grew and stays within maximumScale.
            host.reader.myScrollView.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 60));
            host.reader.myScrollView.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260));
            for (int i = 1; i <= 5; i++)
                host.reader.myScrollView.dispatchTouchEvent(touch(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 60 - 10 * i, 260 + 10 * i));
            host.reader.myScrollView.dispatchTouchEvent(touch(t, t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 310));
            host.reader.myScrollView.dispatchTouchEvent(touch(t, t + 210, MotionEvent.ACTION_UP, 10));
            // The scale reaches the web app only after the fingers lift, so the wait is for
            // xc_zoomed.
            ReaderHost.idleUntil(() -> EvaluatedJavascript.scripts.stream().anyMatch(s -> s.contains("xc_zoomed(")), 2_000);
            float zoomed = host.reader.actualScale;
            assertTrue(String.valueOf(zoomed), zoomed > 1.6f && zoomed <= host.reader.maximumScale);
            // The reported scale is actualScale printed as a float, so the two must agree exactly.
            assertTrue(EvaluatedJavascript.scripts.toString(), evaluated("xc_zoomed(" + zoomed + ",0.8333333,false,false)"));
            // Slots are resized to the new scale, 384 * zoomed truncated to an int.
            assertEquals((int) (384 * zoomed), slot(host, 0).getLayoutParams().width);
        } finally {
            host.stop();
        }
    }
}
