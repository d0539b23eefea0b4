/*
 * Checks that PrintDialogActivity loads the HTML file given as its intent data into a WebView. It
 * must hand that page to the print manager, named by the "title" extra, only after the page has
 * finished loading. RecordingPrintManager shadows PrintManager.print and keeps the job name in a
 * static field, which the test resets first because it outlives a single test.
 */
package com.brasavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintDialogActivityTest.RecordingPrintManager.class)
public class PrintDialogActivityTest {

    /** Records the print request; the JVM has no print service. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static so the test can read what the shadow instance recorded; null means print was
         * never called.
         */
        static String printJobName;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            printJobName = name;
            return null;
        }
    }

    @Test
    public void printsTheHtmlFileUnderItsTitleOnceLoaded() throws Exception {
        // A real file, so the activity receives a file: URI to load.
        File html = File.createTempFile("tempPrintFile", ".html");
        try (FileWriter writer = new FileWriter(html)) {
            writer.write("<html><body>Article</body></html>");
        }
        String url = Uri.fromFile(html).toString();
        Intent intent = new Intent().setDataAndType(Uri.fromFile(html), "text/html").putExtra("title", "Front page");
        RecordingPrintManager.printJobName = null;

        PrintDialogActivity activity = Robolectric.buildActivity(PrintDialogActivity.class, intent).setup().get();
        // The WebView is found as the first child of the activity's content frame.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Loading the page alone does not print.
        assertNull(RecordingPrintManager.printJobName);

        // The shadow WebView does not finish loading on its own, so the test calls the client's
        // onPageFinished itself to trigger the print.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals("Front page", RecordingPrintManager.printJobName);
    }
}
