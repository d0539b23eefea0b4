/*
 * Exercises article mode on a stored sample issue through a running ReaderHost. Each test opens an
 * edition, sends the web app's openArticle command and waits for the ArticleMode fragment, then
 * drives its header buttons or further local commands. The EvaluatedJavascript shadow records
 * every script the reader evaluates into a static list, and clearScripts empties it before each
 * test. button finds a header button by the function named in the JSON it holds as its tag. page
 * reads what a pager page last loaded, and nextStarted drains started activities until one has the
 * wanted action.
 */
package com.brasavia.android.module.articlemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.PrintDialogActivity;
import com.google.gson.JsonObject;
import com.library.preferences.SPEnter2;
import com.lorsavan.PSetup;
import com.maz.usasport.R;
import com.rennotra.EvaluatedJavascript;
import com.rennotra.ReaderHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Article mode (local://openArticle from the web app, the header buttons) and sharing,
 * on the sample issue 20240105 (A01: stories 1 and 2; A02, a double truck: the Graphic 3 and story 4).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EvaluatedJavascript.class)
public class ArticleModeTest {

    @Before
    public void clearScripts() {
        // The list is static, so without clearing, scripts from an earlier test in the same JVM
        // could satisfy this test's checks.
        EvaluatedJavascript.scripts.clear();
    }

    /** Opens an article as the web app does and returns the article-mode fragment once it shows it. */
    private static ArticleMode openArticle(ReaderHost host, int pageId, int articleId) {
        // The command goes through the same local-URL path the web app uses, with page and article
        // ids as its query.
        host.local("openArticle", "pageId=" + pageId + "&articleId=" + articleId);
        return host.shown(R.id.articleFragment, ArticleMode.class);
    }

    /** The header button for a function of articleMode<Phone|Tablet>.json (each button keeps its JSON as tag). */
    private static ImageView button(ArticleMode article, String function) {
        // The left side is searched before the right, the first button whose tag names the
        // function wins, and a missing function fails the test with its name.
        for (LinearLayout side : new LinearLayout[]{article.leftSectionButton, article.rightSectionButton})
            for (int i = 0; i < side.getChildCount(); i++)
                if (((JsonObject) side.getChildAt(i).getTag()).get("function").getAsString().equals(function))
                    return (ImageView) side.getChildAt(i);
        throw new AssertionError("no header button " + function);
    }

    /**
     * Functions are listed in the order the buttons sit in the row, so the layout checks also fix
     * their order.
     */
    private static List<String> functions(LinearLayout side) {
        List<String> functions = new ArrayList<>();
        for (int i = 0; i < side.getChildCount(); i++)
            functions.add(((JsonObject) side.getChildAt(i).getTag()).get("function").getAsString());
        return functions;
    }

    private static ShadowWebView.LoadDataWithBaseURL page(ArticleMode article, String tag) {
        // Pages are tagged with their pager position and mode, such as 0text or 1graphic; the
        // result is the last loadDataWithBaseURL call the shadow recorded for that view, or a null
        // pointer if no view has the tag.
        return shadowOf((WebView) article.mViewPager.findViewWithTag(tag)).getLastLoadDataWithBaseURL();
    }

    /**
     * The shadow application queues every started activity, so each pass drains the whole queue
     * and keeps the last intent with the action, skipping others such as a chooser; after ten
     * seconds with no match the test fails.
     */
    private static Intent nextStarted(String action) {
        Intent[] found = new Intent[1];
        ReaderHost.idleUntil(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (action.equals(next.getAction()))
                    found[0] = next;
            return found[0] != null;
        }, 10_000);
        assertNotNull("nothing started with " + action, found[0]);
        return found[0];
    }

    @Test
    public void articleShowsItsTextWithTheHybridCssUnderTheLayoutButtons() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            host.openEdition("20240105");
            // Page id 1 and article id 1 name the first story of A01.
            ArticleMode article = openArticle(host, 1, 1);

            // The buttons of exec/hybrid/articleModePhone.json, the translate button first (translationAvailable=1).
            assertEquals("[closeArticle]", functions(article.leftSectionButton).toString());
            assertEquals("[translate, share, fontDecrease, fontIncrease, toggleGraphic, toggleTextToSpeech, print]",
                    functions(article.rightSectionButton).toString());

            // The story in text mode: asset base (fonts/), the app's fonts, the paper's CSS from exec/hybrid/css.
            ShadowWebView.LoadDataWithBaseURL text = page(article, "0text");
            // The asset base lets the relative fonts/ URL in the CSS resolve to the fonts shipped
            // in the app's assets.
            assertEquals("file:///android_asset/", text.baseUrl);
            assertTrue(text.data, text.data.contains("<h1>Season opener recap</h1>"));
            assertTrue(text.data, text.data.contains("src: url('fonts/Nunito-Regular.ttf')"));
            assertTrue(text.data, text.data.contains("body { font-family: serif; color: #212121; }"));
            // Below the story, the paper's in-story notice: its page on the server.
            assertTrue(text.data, text.data.contains("data=\"" + host.server.getBaseUrl() + "/eeLayout/sportsweekly/standard/optionspage/template/splash2.html\""));
            // The reader must ask the web app to align its page to the opened article, passing
            // page id 1, article id 1 and false.
            assertTrue(EvaluatedJavascript.scripts.toString(), EvaluatedJavascript.scripts.stream().anyMatch(s -> s.contains("xc_alignPageToArticle(1, 1, false);")));
            assertEquals("Page 1        (1/3)", article.pageInfoTitle.getText().toString());

            // Font size: 12 by default, 5 more per tap, kept for the next articles.
            button(article, "fontIncrease").performClick();
            WebView textView = article.mViewPager.findViewWithTag("0text");
            assertEquals(17, textView.getSettings().getDefaultFontSize());
            assertEquals(17, SPEnter2.getInteger(host.reader, "articleFontSize", 0));

            // Print: the story's HTML goes to the print screen as a file, under its title.
            button(article, "print").performClick();
            // Print starts its screen at once, so the intent is read straight from the
            // application's queue without idling.
            Intent print = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PrintDialogActivity.class.getName(), print.getComponent().getClassName());
            assertEquals("text/html", print.getType());
            assertEquals("Season opener recap", print.getStringExtra("title"));
            // The intent's data is a file path; reading the file back shows the heading and body
            // come first, with no CSS or wrapper before them.
            String printed = new String(Files.readAllBytes(new File(print.getData().getPath()).toPath()), StandardCharsets.UTF_8);
            assertTrue(printed, printed.startsWith("<h1>Season opener recap</h1><p>The season opened under the lights"));
        } finally {
            host.stop();
        }
    }

    @Test
    public void offlineTheStoryDropsItsImageAndKeepsTheTextAfterIt() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            host.openEdition("20240105");
            // The network is removed after the edition opens but before the article does, so the
            // article's text is built offline from the start.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            String text = page(openArticle(host, 1, 1), "0text").data;
            // The image tag must be gone while the paragraph after it remains.
            assertFalse(text, text.contains("<img"));
            assertTrue(text, text.contains("The visitors answered with a long drive"));
        } finally {
            host.stop();
        }
    }

    @Test
    public void graphicArticleOpensInGraphicModeFromTheStoredPage() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            host.openEdition("20240105");
            // The Graphic "League standings" is the second of the articles without page layouts.
            ArticleMode article = openArticle(host, 2, 3);
            // The pager opens at slot 1, the Graphic's place, not at slot 0.
            assertEquals(1, article.mCurrentPosition);

            // The template's values are checked as they land in its script: fitArticle on, the
            // article's boxes string, the server's browser path and the paper's file path, with no
            // ~ left anywhere in the page.
            String graphic = page(article, "1graphic").data;
            assertFalse(graphic, graphic.contains("~"));
            assertTrue(graphic, graphic.contains("var fitArticle = \"1\" === \"1\";"));
            assertTrue(graphic, graphic.contains("\"boxes\":\"3,40,60,880,500@960,640,960,640,72,"));
            assertTrue(graphic, graphic.contains("var serverName = \"" + host.server.getBaseUrl() + "/eebrowser/ipad/html5.develop.android.17/\";"));
            assertTrue(graphic, graphic.contains("var filePath = \"/newsmemvol/sportsweekly\";"));

            // The page image the template asks for comes from the stored issue.
            WebView view = article.mViewPager.findViewWithTag("1graphic");
            // A non-null response means the WebViewClient answers the page image request from the
            // stored issue instead of leaving it to the network.
            assertNotNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view,
                    host.server.getBaseUrl() + "/newsmemvol/sportsweekly/20240105/sw20240105_A02/graph.jpg"));

            // The toggle shows the same article as text.
            button(article, "toggleGraphic").performClick();
            // After the toggle, the same pager slot 1 holds a page tagged 1text with the article's
            // heading.
            assertTrue(page(article, "1text").data.contains("<h1>League standings</h1>"));
        } finally {
            host.stop();
        }
    }

    @Test
    public void textToSpeechReadsTheArticleFromTheButtonAndForTheWebApp() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            host.openEdition("20240105");
            ArticleMode article = openArticle(host, 1, 1);
            // A paper in German, a language the device's speech engine lacks: it reads on and says so.
            PSetup.getInstance().put("language", "de");

            button(article, "toggleTextToSpeech").performClick();
            assertEquals("Text to speech does not support the language de_DE.", ShadowToast.getTextOfLatestToast());
            PSetup.getInstance().put("language", "");
            // The shadow speech engine records every utterance; the last one must start with the
            // title followed by the body.
            List<String> spoken = shadowOf(BrasaVia.textToSpeech).getSpokenTextList();
            assertTrue(spoken.toString(), spoken.get(spoken.size() - 1).startsWith("Season opener recap The season opened under the lights"));
            // After it starts speaking, the reader must switch the web app's speech button on
            // within five seconds.
            assertTrue(ReaderHost.idleUntil(() -> EvaluatedJavascript.scripts.stream().anyMatch(s -> s.contains("art_turnTextToSpeechButtonOn();")), 5_000));

            // The web app's call reads the article from the issue database: the title, then the rest.
            host.local("xc_startTextToSpeech", "pageId=2&artId=4&paper=sportsweekly&issue=20240105&rate=0.2"
                    + "&title=Coach%3A%20we%20start%20from%20defence&subtitle=");
            spoken = shadowOf(BrasaVia.textToSpeech).getSpokenTextList();
            // The last two utterances are the title and then the body; the body starts with a
            // space, which the list's comma separator shows as a double blank.
            assertEquals("[Coach: we start from defence,  An interview after the opener.]", spoken.subList(spoken.size() - 2, spoken.size()).toString());
        } finally {
            host.stop();
        }
    }

    @Test
    public void translateLoadsTheServersTranslationAndReturnsToTheOriginal() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            host.openEdition("20240105");
            ArticleMode article = openArticle(host, 1, 1);
            // The bottom sheet belongs to the reader's layout and is found once; each tap on
            // translate refills it.
            LinearLayout sheet = host.reader.findViewById(R.id.rly_bottom_sheet);

            // The languages come from the server once (action=languages), then the bottom sheet offers them.
            button(article, "translate").performClick();
            // Three rows are the return option plus the two languages the server answered with.
            assertTrue(ReaderHost.idleUntil(() -> sheet.getChildCount() == 3, 10_000));
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < sheet.getChildCount(); i++)
                rows.add(((TextView) sheet.getChildAt(i).findViewById(R.id.imv_epaper_bottom_sheet_line_text)).getText().toString());
            assertEquals("[Return to original language, Español, Français]", rows.toString());

            // Row 1 is the first language, Español; the translated page arrives wrapped in a div
            // marked lang es and keeps the original heading.
            sheet.getChildAt(1).performClick();
            assertTrue(ReaderHost.idleUntil(() -> page(article, "0text").data.startsWith("<div lang=\"es\"><h1>Season opener recap</h1>"), 10_000));

            // Back to the original: the stored text again, with no request and no error.
            button(article, "translate").performClick();
            // Row 0 returns to the original. With nothing to wait for, half a second passes; then
            // the text page must be reloaded from the asset base, and no toast may have shown.
            sheet.getChildAt(0).performClick();
            ReaderHost.idleUntil(() -> false, 500);
            assertEquals("file:///android_asset/", page(article, "0text").baseUrl);
            assertEquals(0, ShadowToast.shownToastCount());
        } finally {
            host.stop();
        }
    }

    @Test
    public void shareSendsTheServersLinkToTheArticleByTheSystemAndByEmail() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            host.openEdition("20240105");
            // Article 4 on page 2 is the interview whose title the share text must carry.
            ArticleMode article = openArticle(host, 2, 4);

            // The header's share button: the server's public link in the system share sheet.
            button(article, "share").performClick();
            Intent send = nextStarted(Intent.ACTION_SEND);
            assertEquals("Sports Weekly: Coach: we start from defence", send.getStringExtra(Intent.EXTRA_SUBJECT));
            // The text has three lines: a fixed lead, the title and a link, and the link is then
            // fetched from the test server and must serve the article.
            String[] text = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
            assertEquals("Read this article in the e-paper:", text[0]);
            assertEquals("Coach: we start from defence", text[1]);
            try (InputStream in = new URL(text[2]).openStream()) {
                // The \\A delimiter makes Scanner return the whole stream as one token.
                String shared = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                assertTrue(shared, shared.contains("<h1>Coach: we start from defence</h1>"));
            }

            // The web app's e-mail command: the same article in an e-mail.
            host.local("xc_writeEmail", "");
            // The e-mail goes out through a chooser, so the mail intent is its EXTRA_INTENT; it
            // carries HTML and the same subject and opening lines as the share, with a publink
            // shareid link.
            Intent email = nextStarted(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/html", email.getType());
            assertEquals("Sports Weekly: Coach: we start from defence", email.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Read this article in the e-paper:\nCoach: we start from defence\n"
                    + host.server.getBaseUrl() + "/publink.php?shareid="));
        } finally {
            host.stop();
        }
    }
}
