/*
 * Opens InAppBrowser with a link given without a scheme and checks the URL it loads. It also
 * checks that links followed in the page stay in its WebView, and how the back button first goes
 * back in history and then closes the browser.
 */
package com.brasavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.maz.usasport.R;
import com.rennotra.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InAppBrowserTest {

    @Test
    public void browsesTheLinkInsideTheAppAndBackStepsOutOfIt() {
        MainApplication.isHTTPS = false;
        // The reader passes links as the page gives them, without a protocol at times.
        InAppBrowser browser = Robolectric.buildActivity(InAppBrowser.class,
                new Intent().putExtra("URLTOLOAD", "www.example.com/story")).setup().get();
        WebView webView = browser.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://www.example.com/story", shadow.getLastLoadedUrl());

        // A link followed in the page stays in this web view (an ad would hand it to the system).
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.example.com/next"));
        // No intent was started, so the followed link was not handed to another app.
        assertNull(shadowOf(browser).getNextStartedActivity());
        // Two history entries give the WebView a page to go back to, so the first back calls
        // goBack instead of finishing.
        shadow.pushEntryToHistory("http://www.example.com/story");
        shadow.pushEntryToHistory("http://www.example.com/next");

        // Back returns to the earlier page, then leaves the browser.
        browser.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }
}
