/*
 * Robolectric checks of what DatabaseHandler queries return, or leave in MainApplication's static
 * lists and maps, for the issue 20240105 opened by the running reader host. The @Before step must
 * run first: it starts the host and opens the issue, and that makes
 * MainApplication.mCurrentIssuePagesDbPath and the stored page images available. Some handlers are
 * built with an empty string and others with that database path. Results are flattened into joined
 * strings, so one assertion checks contents, order and duplicates together. @After stops the host
 * so no reader state carries into the next test.
 */
package com.brasavia.android.module.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.module.object.IndexItem;
import com.brasavia.android.module.object.Page;
import com.brasavia.android.module.object.PageThumbnail;
import com.rennotra.MainApplication;
import com.rennotra.ReaderHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader's queries on the sample issue 20240105 (A01; A02, a double truck; A04), opened in the started
 * reader from the content server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    private static final String ISSUE = "20240105";
    private ReaderHost host;
    private String editionUrl;

    @Before
    public void openEdition() throws Exception {
        host = ReaderHost.start();
        host.openEdition(ISSUE);
        // The thumbnail test compares remote image URLs against this value, so it must match the
        // path under which the replacement server serves the edition.
        editionUrl = host.server.getBaseUrl() + "/newsmemvol/sportsweekly/" + ISSUE;
    }

    @After
    public void stopReader() {
        host.stop();
    }

    /**
     * Formats each editorial as pageId/xmlId in list order, so page 2 item 4 becomes "2/4". The
     * assertions compare whole strings, so a change in order fails them.
     */
    private static String editorials(List<Editorial> list) {
        List<String> ids = new ArrayList<>();
        for (Editorial e : list)
            ids.add(e.getPageId() + "/" + e.getXmlId());
        return ids.toString();
    }

    @Test
    public void articleModeReadsPagesWithBothDoubleTruckHalvesAndEditorialsByType() {
        // The return value is not used. The assertions below read the static MainApplication lists
        // that this call fills, so it must run before them.
        new DatabaseHandler("").getEditorials();

        // The double truck A02 (shown page 2) fills two positions; its right half shows page 3.
        List<String> pages = new ArrayList<>();
        // Three pages give four rows here, because A02 takes two display positions. Shown page 3
        // exists only as A02's second row, and A04 shows 4.
        for (Page p : MainApplication.allPages)
            pages.add(p.getPageId() + " " + p.getFilename() + " " + p.getPageString() + " " + p.getShownPage());
        assertEquals("[1 sw20240105_A01 A01 1, 2 sw20240105_A02 A02 2, 2 sw20240105_A02 A02 3, 3 sw20240105_A04 A04 4]", pages.toString());

        // allEditorials also holds each page's layout row (xmlId 0). editorials keeps only the
        // Editorial items 1, 4 and 6. The next lists add the Graphic 2/3, the Advertisement 3/5,
        // or both with the layouts dropped.
        assertEquals("[1/0, 1/1, 2/0, 2/3, 2/4, 3/0, 3/5, 3/6]", editorials(MainApplication.allEditorials));
        assertEquals("[1/1, 2/4, 3/6]", editorials(MainApplication.editorials));
        assertEquals("[1/1, 2/3, 2/4, 3/6]", editorials(MainApplication.editorialsAndGraphic));
        assertEquals("[1/1, 2/4, 3/5, 3/6]", editorials(MainApplication.editorialsAndAds));
        assertEquals("[1/1, 2/3, 2/4, 3/5, 3/6]", editorials(MainApplication.allEditorialsWithoutPageLayouts));

        // The key is xmlId then pageId: the coach story is page 2, item 4, so its key is "4,2".
        Editorial coach = MainApplication.editorialsHash.get("4,2");
        assertEquals("Coach: we start from defence", coach.getTitle());
        assertEquals("Editorial 20240105 sportsweekly Main A02 Features 2 sw20240105_A02",
                String.join(" ", coach.getType(), coach.getIssue(), coach.getEdition(), coach.getEditionName(), coach.getPage(),
                        coach.getSection(), coach.getShownPage(), coach.getFilename()));
        // The actual boxes string is passed as the failure message, so a mismatch shows the full
        // value and not just false.
        assertTrue(coach.getBoxes(), coach.getBoxes().startsWith("4,500,40,420,200@"));
    }

    @Test
    public void indexListsTheArticlesOfTheAskedIssueByPage() {
        DatabaseHandler handler = new DatabaseHandler("");
        // getEditorials runs before each getIndexItems call, both here and again for the second
        // issue.
        handler.getEditorials();
        handler.getIndexItems(ISSUE);

        List<String> items = new ArrayList<>();
        for (IndexItem i : MainApplication.allIndexItems)
            items.add(i.getPage() + " " + i.getSection() + " " + i.getPageId() + "/" + i.getXmlId() + " " + i.getType() + " " + i.getTitle());
        assertEquals("[A01 Front 1/0 Page Layout Page Layout, A01 Front 1/1 Editorial Season opener recap,"
                + " A02 Features 2/0 Page Layout Page Layout, A02 Features 2/3 Graphic League standings, A02 Features 2/4 Editorial Coach: we start from defence,"
                + " A04 Features 3/0 Page Layout Page Layout, A04 Features 3/5 Advertisement Stadium shop, A04 Features 3/6 Editorial Youth league results]",
                items.toString());

        // Another issue's index finds nothing in this issue's database.
        handler.getEditorials();
        // An issue date not in this database empties the list. The eight items from the previous
        // call do not remain, so the list is replaced and not appended to.
        handler.getIndexItems("20240112");
        assertEquals(0, MainApplication.allIndexItems.size());
    }

    @Test
    public void thumbnailsMarkTheDoubleTruckAndTheSelectedPage() {
        // openEdition set this path in @Before. The local thumbnail paths below are resolved next
        // to it.
        String dbPath = MainApplication.mCurrentIssuePagesDbPath;

        // Display position 3 (zero-based) is A04, the third row: the right half of A02, which
        // pageloader_init flagged a double truck, comes before it.
        List<PageThumbnail> thumbs = new DatabaseHandler(dbPath).getThumbnails(editionUrl, 3);
        List<String> rows = new ArrayList<>();
        for (PageThumbnail t : thumbs)
            rows.add(t.getPageId() + " " + t.getSectionName() + " " + t.getPageString() + " " + t.getShownPage()
                    + (t.getDoubleTruck() ? " double" : "") + (t.getSelected() ? " selected" : ""));
        assertEquals("[1 Front A01 1, 2 Features A02 2 double, 3 Features A04 4 selected]", rows.toString());

        PageThumbnail a04 = thumbs.get(2);
        // The remote URL is editionUrl, then the page filename, then /low.jpg.
        assertEquals(editionUrl + "/sw20240105_A04/low.jpg", a04.getRemoteURL());
        // The local copy uses the same filename/low.jpg path under the database file's folder.
        assertEquals(new File(new File(dbPath).getParent(), "sw20240105_A04/low.jpg").getAbsolutePath(), a04.getlocalURL());
        // The file must exist, so opening the edition stored the low-resolution image locally.
        assertTrue(new File(a04.getlocalURL()).isFile());
    }

    @Test
    public void searchFindsOnlyEditorialsByTitleOrHtml() {
        DatabaseHandler handler = new DatabaseHandler(MainApplication.mCurrentIssuePagesDbPath);

        // "standings" is the Graphic's title and is in the html of the front-page story: only the Editorial counts.
        ArrayList<Editorial> found = handler.getEditorialsForSearchTerm("STANDINGS");
        assertEquals("[1/1]", editorials(found));
        // The same results are also kept in MainApplication.searchItems.
        assertEquals(found, MainApplication.searchItems);
        Editorial e = found.get(0);
        assertEquals("Season opener recap 20240105 sportsweekly Main A01 Front sw20240105_A01",
                String.join(" ", e.getTitle(), e.getIssue(), e.getEdition(), e.getEditionName(), e.getPage(), e.getSection(), e.getFilename()));

        // The advertisement "Stadium shop" is left out; the story mentioning the stadium is found.
        assertEquals("[1/1]", editorials(handler.getEditorialsForSearchTerm("stadium")));
        // The colon is matched as typed, and case is ignored against the title "Coach: we start
        // from defence".
        assertEquals("[2/4]", editorials(handler.getEditorialsForSearchTerm("coach:")));
        // A phrase found in no Editorial title or html gives an empty list, not null.
        assertEquals(0, handler.getEditorialsForSearchTerm("Front page").size());
    }
}
