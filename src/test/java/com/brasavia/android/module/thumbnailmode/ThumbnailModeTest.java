/*
 * Robolectric checks of the thumbnail screen, with the EvaluatedJavascript shadow recording every
 * script the reader evaluates. Each test starts the host and opens an issue, then uses the helper
 * to move the reader to a page and open the thumbnails. It waits with ReaderHost.idleUntil,
 * because selection, image loading, labels and smooth scrolling all finish asynchronously. The
 * first test covers the selected cell, the labels, a remotely fetched image, and the script sent
 * back on a tap. The second covers the scroll to the current page's section. Both stop the host in
 * finally.
 */
package com.brasavia.android.module.thumbnailmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.maz.usasport.R;
import com.rennotra.EvaluatedJavascript;
import com.rennotra.ReaderHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The page thumbnails (the button bar's openThumbnail), opened on the page the reader shows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EvaluatedJavascript.class)
public class ThumbnailModeTest {

    @Before
    public void clearScripts() {
        // scripts is static and outlives a test, so it is emptied first. Otherwise an earlier
        // run's scroll script could satisfy the tap check.
        EvaluatedJavascript.scripts.clear();
    }

    /** Scrolls the reader to a page as the web app does, then taps the button bar's thumbnails button. */
    private static View openThumbnailsAt(ReaderHost host, int pageId) {
        host.local("xc_scrollToPage", "pageId=" + pageId);
        host.reader.parseAndCallFunction("openThumbnail");
        // The fragment's view is returned so callers can look up the grid or the section scroller
        // inside it.
        return host.shown(R.id.articleFragment, ThumbnailMode.class).getView();
    }

    @Test
    public void gridShowsTheEditionsPagesWithTheCurrentOneSelected() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            String db = host.openEdition("20240105");
            // A04's stored thumbnail is gone: it comes from the server instead.
            assertTrue(new File(new File(db).getParentFile(), "sw20240105_A04/low.jpg").delete());
            View thumbnails = openThumbnailsAt(host, 3);

            // One section (all pages are A): the grid scrolls to and selects the cell of A04, the page after the double truck.
            GridView grid = thumbnails.findViewById(R.id.thumbnailGridView);
            // The boolean from this wait is ignored: if no selection arrives, the next line fails
            // on a null selected view.
            ReaderHost.idleUntil(() -> grid.getSelectedItem() != null, 5_000);
            View cell = grid.getSelectedView().findViewById(R.id.thumbnailItemBase1);
            assertEquals("selected", cell.getTag());
            // Display position 3 shows page 4, because the double truck takes positions 1 and 2
            // (shown pages 2 and 3).
            assertTrue(ReaderHost.idleUntil(() -> "4".equals(((TextView) cell.findViewById(R.id.thumbnailItemText1)).getText().toString()), 10_000));
            assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.thumbnailItemImage1)).getDrawable()).getBitmap());
            // The double truck A02 is labelled with its shown page once its image is drawn.
            TextView[] spreadLabel = new TextView[1];
            // Only the grid's current child views are scanned; the double-truck container is
            // visible only in A02's cell.
            for (int i = 0; i < grid.getChildCount(); i++) {
                View spread = grid.getChildAt(i).findViewById(R.id.thumbnailItemBaseDoubleTruckContainer);
                if (spread != null && spread.getVisibility() == View.VISIBLE)
                    spreadLabel[0] = spread.findViewById(R.id.thumbnailItemTextDoubleTruck1);
            }
            assertTrue(ReaderHost.idleUntil(() -> "2".equals(spreadLabel[0].getText().toString()), 10_000));

            // Tapping a page sends the reader there.
            cell.performClick();
            // The tap sends back position 3, the same zero-based position the helper scrolled to.
            assertTrue(ReaderHost.idleUntil(() -> EvaluatedJavascript.scripts.stream().anyMatch(s -> s.contains("xcj_scrollToPageS(3);")), 5_000));
        } finally {
            host.stop();
        }
    }

    @Test
    public void sectionScrollersScrollToTheCurrentPagesSection() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            host.openEdition("20240112");
            // Sections A (A01, A02) and B (B01): one scroller each; the reader is on B01.
            View thumbnails = openThumbnailsAt(host, 3);
            NestedScrollView scroll = thumbnails.findViewById(R.id.thumbnailScrollView);

            // The screen's frames run the smooth scroll down to B's scroller, the last one.
            Canvas frame = new Canvas(Bitmap.createBitmap(thumbnails.getWidth(), thumbnails.getHeight(), Bitmap.Config.ARGB_8888));
            ReaderHost.idleUntil(() -> {
                thumbnails.draw(frame);
                // A scroll equal to the content height minus the viewport height is the furthest
                // the scroller can go, so B, the last section, is in view.
                return scroll.getScrollY() > 0 && scroll.getScrollY() == scroll.getChildAt(0).getHeight() - scroll.getHeight();
            }, 5_000);
            // The end must be above zero. If the content were no taller than the view, the
            // equality below would hold trivially at 0.
            int end = scroll.getChildAt(0).getHeight() - scroll.getHeight();
            assertTrue(end > 0);
            assertEquals(end, scroll.getScrollY());
        } finally {
            host.stop();
        }
    }
}
