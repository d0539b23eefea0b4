/*
 * Drives the issue index through ReaderHost. openIndex sends the web app's openIndex command and
 * waits for the Index fragment; rows reads what the list shows. tap clicks a row as a user would,
 * and pull sends a downward drag to the swipe container. The first test walks sections, a
 * section's stories and an article, then a double-truck edition. The second writes a custom HTML
 * index into the stored issue database and follows one of its links.
 */
package com.brasavia.android.module.articlemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.maz.usasport.R;
import com.rennotra.EvaluatedJavascript;
import com.rennotra.MainApplication;
import com.rennotra.ReaderHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The issue index (local://openIndex from the web app). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EvaluatedJavascript.class)
public class IndexTest {

    @Before
    public void clearScripts() {
        // The shadow's script list is static, so it is emptied so that only this test's scripts
        // count.
        EvaluatedJavascript.scripts.clear();
    }

    private static Index openIndex(ReaderHost host, String issue) {
        host.local("openIndex", "issue=" + issue);
        return host.shown(R.id.articleFragment, Index.class);
    }

    /** The rows the list shows below its header: their text, or the special sections' page. */
    private static List<String> rows(ListView list) {
        // A short idle lets the list lay out its rows after the last change; the condition never
        // holds, so it always waits the full 200 ms.
        ReaderHost.idleUntil(() -> false, 200);
        List<String> rows = new ArrayList<>();
        // Child 0 is the list's header, so reading starts at 1; a WebView child is the
        // special-sections row and is reported by the URL it loaded, any other row by its section
        // text; only rows laid out as children are seen.
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(row instanceof WebView ? "special " + shadowOf((WebView) row).getLastLoadedUrl()
                    : ((TextView) row.findViewById(R.id.indexItemSection)).getText().toString());
        }
        return rows;
    }

    private static void tap(ListView list, int position) {
        // Positions count the header as 0, matching getChildAt, so a row found at index i of rows
        // is tapped at i + 1.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** A finger pulling the list down from its top. */
    private static void pull(View layout) {
        // All events share one down time; moves 50 ms apart carry the finger from y 10 to y 400 at
        // x 100, and the release comes at 200 ms, a 390-pixel drag from near the top.
        long now = SystemClock.uptimeMillis();
        float[] ys = {10, 200, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < ys.length; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, actions[i], 100, ys[i], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void indexListsTheSectionsThenASectionsStoriesAndOpensOne() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            host.openEdition("20240112");
            // The edition has special sections: the server's indexspecial page says so.
            assertTrue(ReaderHost.idleUntil(() -> host.reader.containsSpecialSections, 10_000));
            Index index = openIndex(host, "20240112");
            ListView list = index.getView().findViewById(R.id.indexModeListView);

            List<String> sections = rows(list);
            assertEquals("•Front", sections.get(0));
            assertEquals("•Scores", sections.get(1));
            assertTrue(sections.get(2), sections.get(2).startsWith("special " + host.server.getBaseUrl()
                    + "/eebrowser/ipad/html5.develop.android.17/ajax-request.php?action=indexspecial&issue=20240112&edition=Main&"));
            assertEquals(3, sections.size());

            // A section: the reader goes to its first page, the list shows its stories page by page.
            tap(list, 2);
            // The reader must scroll the web app's page strip to page 2, the section's first page.
            assertTrue(ReaderHost.idleUntil(() -> EvaluatedJavascript.scripts.stream().anyMatch(s -> s.contains("pl_scrollToPage(2)")), 5_000));
            // The story list interleaves page labels and bulleted story titles.
            assertEquals("[A2, •Injury update, B1, •Fixtures ahead]", rows(list).toString());

            // Pulling the list goes back to the sections.
            pull(index.getView().findViewById(R.id.indexSwipeContainer));
            // After the pull, the list must be back to the same three rows, special row included.
            assertEquals(sections, rows(list));

            // A story opens in article mode.
            tap(list, 2);
            rows(list);
            tap(list, 4);
            assertNotNull(host.shown(R.id.articleFragment, ArticleMode.class));
            // The reader's current editorial must now be the tapped story.
            assertEquals("Fixtures ahead", host.reader.getCurrentEditorial().getTitle());

            // In an edition with a double truck, a page's row goes to its slot in the page strip: A04 after A02's two.
            host.openEdition("20240105");
            ListView features = openIndex(host, "20240105").getView().findViewById(R.id.indexModeListView);
            rows(features);
            // Row 2 opens a section so that its page rows are listed next.
            tap(features, 2);
            // A01 takes slot 0 and the double truck's halves take slots 1 and 2, so the A4 row
            // must land on slot 3.
            tap(features, rows(features).indexOf("A4") + 1);
            assertEquals(3, host.reader.pageViewed);
        } finally {
            host.stop();
        }
    }

    @Test
    public void customIndexLinksGoToThePageOfTheirNumber() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            String db = host.openEdition("20240105");
            // An edition whose index is its own HTML: the 'IX' page named index holds it.
            String issueDb = "newsmemvol/sportsweekly/20240105/20240105_pages.db";
            // The added page has id 4 and type IX, and its article holds the index HTML whose link
            // calls gotoPageAllMode.
            host.sql(issueDb, "INSERT INTO pages (pageId, issueId, type, edition, filename, page, shownpage, section, mtime)"
                    + " VALUES (4, 1, 'IX', 'Main', 'index', '', '', '', '1704412800')");
            host.sql(issueDb, "INSERT INTO articles (pageId, xmlId, title, html, type, boxes, inc)"
                    + " VALUES (4, 1, 'Index', '<a href=\"javascript:gotoPageAllMode(4, 6)\">Youth league results</a>', 'html', '', 0)");
            // The issue and edition are saved as the web app would save them before the index is
            // opened.
            host.local("saveLastIssueAndEdition", "issue=20240105&edition=Main");

            Index index = openIndex(host, "20240105");
            WebView page = index.getView().findViewById(R.id.indexModeWebView);
            File custom = new File(host.reader.getFilesDir(), "customIndex.html");
            assertEquals(custom.getCanonicalFile(), new File(shadowOf(page).getLastLoadedUrl().replaceFirst("^file://", "")).getCanonicalFile());

            // Its link to page 3 (no page is labelled "3"): page id 3, A04, in the slot after the double truck's two.
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "local://xc_scrollToPage?pageId=3"));
            assertEquals(3, host.reader.pageViewed);
        } finally {
            // MainApplication keeps the custom index for the JVM's later tests.
            MainApplication.customIndexHTML = "";
            host.stop();
        }
    }
}
