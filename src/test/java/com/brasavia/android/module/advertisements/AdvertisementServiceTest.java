/*
 * Runs the reader against a local test server and follows two kinds of notice. One is configured
 * on the server to show between pages; the other is an image ad the web app asks for. The splash
 * must already have loaded the enabled notices into MainApplication. Scrolling the web app's page
 * loader past the labelled page must start the web-view ad activity, whose page closes it through
 * a local URL. xc_showAdv must then start the splash ad screen with the decoded tap link.
 */
package com.brasavia.android.module.advertisements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.brasavia.android.SplashAdvActivity;
import com.brasavia.android.module.object.Advertisements;
import com.maz.usasport.R;
import com.rennotra.MainApplication;
import com.rennotra.ReaderHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementServiceTest {

    @Test
    public void theServersBetweenPagesNoticeOpensOnThePageAfterItsLabelAndClosesFromItsPage() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            List<String> notices = new ArrayList<>();
            for (Advertisements notice : MainApplication.allAdvertisements)
                notices.add(notice.getConfig_name());
            // Only the notice names are compared, in the order the list holds them.
            assertEquals("the splash loads the enabled notices", Arrays.asList("config_1", "config_2"), notices);

            // the web app lays out the latest issue's pages; the notice is set to show after page A2
            host.reader.handleLocal("local://pageloader_init?pageIds=1,2,3&pageNumbers=A01,A02,A03&frameWidth=480&frameHeight=640&doubleTruck=0,0,0&lun=1");
            host.reader.handleLocal("local://xc_scrollToPage?pageId=2&lun=2");
            // Idling a full second with a condition that never holds shows that reaching page 2,
            // the labelled page itself, starts nothing.
            ReaderHost.idleUntil(() -> false, 1_000);
            assertNull(shadowOf(app).getNextStartedActivity());
            // Page 3 comes after A02, so the notice must start now; the wait stores the found
            // intent in a one-element array because the lambda can only write through an
            // effectively final reference.
            host.reader.handleLocal("local://xc_scrollToPage?pageId=3&lun=3");
            Intent[] started = new Intent[1];
            assertTrue(ReaderHost.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 10_000));
            assertEquals(AdvertisementWebViewActivity.class.getName(), started[0].getComponent().getClassName());
            String template = host.server.getBaseUrl() + "/eeLayout/sportsweekly/standard/optionspage/template/splash1.html";
            assertEquals(template, started[0].getStringExtra("URLTOLOAD"));

            AdvertisementWebViewActivity ad = Robolectric.buildActivity(AdvertisementWebViewActivity.class, started[0]).setup().get();
            WebView webView = ad.findViewById(R.id.webView);
            assertEquals(template, shadowOf(webView).getLastLoadedUrl());
            // The close command is fed to the activity's own WebViewClient, the same path a
            // navigation inside the template page takes.
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "local://closeInterstitial");
            assertTrue(ad.isFinishing());

            // the web app's own image ad
            host.reader.handleLocal("local://xc_showAdv?urlTap=http%3A%2F%2Fshop.example%2Foffer&urlImage=" + host.server.getBaseUrl() + "/adv.png");
            Intent image = shadowOf(app).getNextStartedActivity();
            assertEquals(SplashAdvActivity.class.getName(), image.getComponent().getClassName());
            assertEquals("http://shop.example/offer", image.getStringExtra("URLTOLOAD"));
        } finally {
            // Stopping in finally keeps the host and its server from outliving a failed assertion.
            host.stop();
        }
    }
}
