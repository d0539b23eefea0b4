/*
 * Runs the offline search in an opened edition and the web app's search popup. search types a
 * term, fires the IME search action and waits briefly. row reads a result row's page number and
 * title into one string. The first test goes from an empty result, through a list of two stories,
 * to one story opened in article mode. The second checks that the web app's search URL loads in a
 * popup window of its own.
 */
package com.brasavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavia.android.module.articlemode.ArticleMode;
import com.brasavia.android.module.searchmode.SearchModeOffline;
import com.library.utilities.StringUtils;
import com.maz.usasport.R;
import com.rennotra.ReaderHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The offline search (the button bar's openSearch) in the stored edition; the web app's search popup. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Setting the text alone does not search; the editor action does. The never-true condition is
     * waited out in full, a fixed 200 ms for results to appear.
     */
    private static void search(EditText box, String term) {
        box.setText(term);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ReaderHost.idleUntil(() -> false, 200);
    }

    /**
     * The row's page number and title text, joined by a space.
     */
    private static String row(ListView results, int position) {
        View row = results.getChildAt(position);
        return ((TextView) row.findViewById(R.id.searchResultArticlePageNumber)).getText() + " "
                + ((TextView) row.findViewById(R.id.searchResultArticleTitle)).getText();
    }

    @Test
    public void offlineSearchListsTheStoriesFoundAndOpensOneWithTheTermMarked() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            host.openEdition("20240105");
            // Calls openSearch by name, which shows SearchModeOffline in the newspaper fragment.
            host.reader.parseAndCallFunction("openSearch");
            View search = host.shown(R.id.newspaperFragment, SearchModeOffline.class).getView();
            EditText box = search.findViewById(R.id.searchBox);
            ListView results = search.findViewById(R.id.searchResults);

            // Nothing found: a dialog says so.
            search(box, "hockey");
            AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog's message is the zero-results text, a space, then the term.
            assertEquals(host.reader.getString(R.string.msg_search_dialog_zero_results) + " hockey", shadowOf(none).getMessage().toString());

            // The front-page story mentions the coach too.
            search(box, "coach");
            // The header gives the term, the count of 2 and the results label, and the A01 story
            // is listed first.
            assertEquals("coach - 2 " + host.reader.getString(R.string.search_results),
                    ((TextView) search.findViewById(R.id.searchResultsQueryTerm)).getText().toString());
            assertEquals("A01 ∙ Season opener recap", row(results, 0));
            assertEquals("A02 ∙ Coach: we start from defence", row(results, 1));
            View row = results.getChildAt(1);

            // The result opens in article mode among the results, the term marked in its text.
            row.findViewById(R.id.searchResultContainer).performClick();
            ArticleMode article = host.shown(R.id.articleFragment, ArticleMode.class);
            // Position 1 matches the index of the clicked row.
            assertEquals(0, article.whichArrayToUse);
            assertEquals(1, article.mCurrentPosition);
            // Each page's text WebView is tagged with its position followed by "text"; its HTML is
            // read back from the shadow.
            String text = shadowOf((WebView) article.mViewPager.findViewWithTag("1text")).getLastLoadDataWithBaseURL().data;
            // The term matches regardless of case: searching "coach" marks "Coach" in the title,
            // wrapped in a red anchor.
            assertTrue(text, text.contains("<h1><a style='color:red;'>Coach</a>: we start from defence</h1>"));
        } finally {
            host.stop();
        }
    }

    @Test
    public void webAppsSearchOpensInAPopup() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            String url = host.server.getBaseUrl() + "/eebrowser/ipad/html5.develop.android.17/search.php?q=coach";
            // The web app asks for its search page by URL; the popup's view is then read from a
            // static field of BrasaVia.
            host.local("xc_openSearch", "url=" + StringUtils.encode(url));
            View popup = BrasaVia.searchPopupLayout;
            // The popup shows asynchronously, so the test waits until the view is attached.
            assertTrue(ReaderHost.idleUntil(popup::isAttachedToWindow, 5_000));
            // A root view other than the activity's decor view means the popup sits in a window of
            // its own.
            assertTrue(popup.getRootView() != host.reader.getWindow().getDecorView());
            ShadowWebView page = shadowOf((WebView) popup.findViewById(R.id.popupwebview));
            // The popup's WebView loads exactly the requested URL.
            assertEquals(url, page.getLastLoadedUrl());
        } finally {
            host.stop();
        }
    }
}
