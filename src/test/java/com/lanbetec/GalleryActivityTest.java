/*
 * Robolectric check of the photo gallery flow. GalleryIntentLauncher gets a gallery URL on the
 * replacement server and starts an activity from the reader; the test catches that intent and
 * builds GalleryActivity from it. It then checks the pager's pages and captions, the thumbnail
 * strip, which thumbnail is marked, and the analytics screen broadcasts, both on opening and after
 * a thumbnail tap. The helpers read captions from the pager's image pages, check that only the
 * selected thumbnail has a background, and collect screen names from the broadcasts the
 * application has sent.
 */
package com.lanbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brasavia.android.extra.GalleryIntentLauncher;
import com.maz.usasport.R;
import com.rennotra.ReaderHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private ReaderHost host;

    @Before
    public void startReader() throws Exception {
        host = ReaderHost.start();
    }

    @After
    public void stopReader() {
        host.stop();
    }

    @Test
    public void galleryHotspotOpensThePagerWithThumbnailsAndAScreenPerPage() {
        // The reader hands a "gallery" hotspot of page 3 to the launcher, which fetches the gallery.
        new GalleryIntentLauncher("3", "1", "20240105").handle(host.server.getBaseUrl() + "/gallery.php?id=finals");
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the lambda stores the first
        // non-null one in the array while polling.
        assertTrue("no gallery opened", ReaderHost.idleUntil(() -> (started[0] = shadowOf(host.reader).getNextStartedActivity()) != null, 10_000));

        // Robolectric only records started activities, so the gallery is built from the caught
        // intent. setup() takes it through create, start and resume.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The views are found by position, so reordering the gallery's layout would break these
        // casts.
        LinearLayout content = (LinearLayout) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        ViewPager pager = (ViewPager) content.getChildAt(0);
        RecyclerView strip = (RecyclerView) content.getChildAt(1);

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(List.of("The opening tip-off.", "Celebrations after the final whistle."), captions(pager));
        assertEquals(2, strip.getAdapter().getItemCount());
        assertSelectedThumbnail(strip, 0);
        // The screen path holds the issue, the launcher's second and first arguments, the gallery
        // title, then the image index.
        String base = "/AndroidPhone/20240105/1/3/gallery/Finals in pictures/";
        // Opening the gallery sends a screen only for the first image.
        assertEquals(List.of(base + "0"), screens());

        // A tap on the second thumbnail turns the pager to it and sends its screen.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Idling lets the pager turn and the second screen broadcast arrive.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertSelectedThumbnail(strip, 1);
        assertEquals(List.of(base + "0", base + "1"), screens());
    }

    /** The captions of the image pages the pager holds, in page order. */
    private static List<String> captions(ViewPager pager) {
        List<String> captions = new ArrayList<>();
        // Only pager children present as views are read, and pages without the gallery image view
        // are skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.imv_gallery_image) != null) {
                captions.add(((TextView) page.findViewById(R.id.txv_gallery_caption)).getText().toString());
            }
        }
        return captions;
    }

    private static void assertSelectedThumbnail(RecyclerView strip, int selected) {
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for a position with no bound holder,
            // so every thumbnail must be laid out.
            View thumbnail = strip.findViewHolderForAdapterPosition(i).itemView;
            if (i == selected) {
                assertNotNull("thumbnail " + i + " not marked", thumbnail.getBackground());
            } else {
                assertNull("thumbnail " + i + " marked", thumbnail.getBackground());
            }
        }
    }

    /** The analytics screens sent so far, as the JavaScript side receives them. */
    private static List<String> screens() {
        List<String> screens = new ArrayList<>();
        // getBroadcastIntents lists every broadcast the application has sent, in order; only the
        // analytics screen action is kept.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.rennotra.brasavia.onanalyticsscreen".equals(broadcast.getAction())) {
                screens.add(broadcast.getBundleExtra("data").getString("screen"));
            }
        }
        return screens;
    }
}
