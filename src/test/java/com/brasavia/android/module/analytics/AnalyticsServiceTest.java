/*
 * Follows one article read from the web app's command to two outlets: a page-view hit on the test
 * server's collector, and a screen event sent to the JavaScript side. It then checks that pausing
 * the reader sends a blur ping. hit scans the recorded tracker hits in arrival order and decodes
 * each query string. The waits and assertions can then look up fields by name and event type.
 */
package com.brasavia.android.module.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.rennotra.ReaderHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest {

    /** The first tracker hit of the event type at the server's collector route, as its decoded query fields. */
    private static Map<String, String> hit(ReaderHost host, String event) {
        for (String hit : host.server.getTrackerHits()) {
            Map<String, String> fields = new HashMap<>();
            // Everything after the first question mark is the query; each pair splits on its first
            // equals sign only, so a value holding = stays whole and a bare key maps to an empty
            // string.
            for (String pair : hit.substring(hit.indexOf('?') + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
            if (event.equals(fields.get("event")))
                return fields;
        }
        return null;
    }

    @Test
    public void aReadArticleReachesTheCollectorAndJavaScriptAndLeavingTheReaderPings() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            List<ReadableMap> screens = new ArrayList<>();
            // The listener is registered before the command is sent, so the screen event cannot
            // arrive unheard.
            host.reactContext.getJSModule(RCTDeviceEventEmitter.class)
                    .addListener("onBrasaViaAnalyticsScreen", data -> screens.add((ReadableMap) data));

            // The hit fields below are built from these parameters: the title becomes pageTitle
            // and the last path segment, and text mode is expected to show as pageType read.
            host.reader.handleLocal("local://xc_sendPathToGoogleAnalytics?label=A01&date=20240112&edition=Main&article=1&title=Late%20goal&mode=text&lun=4");
            assertTrue("no page view reached the collector: " + host.server.getTrackerHits(),
                    ReaderHost.idleUntil(() -> hit(host, "pv") != null && !screens.isEmpty(), 30_000));
            Map<String, String> pageView = hit(host, "pv");
            assertEquals("sample-customer", pageView.get("customerId"));
            assertEquals("sample-site", pageView.get("market"));
            // The empty segment between edition and label gives the double slash in the expected
            // path.
            assertEquals(host.server.getBaseUrl() + "/android/20240112/Main//A01/Late goal/", pageView.get("pageUrl"));
            assertEquals("Late goal", pageView.get("pageTitle"));
            assertEquals("read", pageView.get("pageType"));
            // The context field is URL-safe Base64 of a JSON category whose path ends in read
            // instead of the title.
            assertEquals("{\"category\":{\"categories\":[[\"/android/20240112/Main//A01/read\"]]}}",
                    new String(Base64.getUrlDecoder().decode(pageView.get("context")), UTF_8));
            assertEquals("epaper_read_article", screens.get(0).getString("event"));

            // the reader goes to the background: the tracker is told the page lost the focus
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.reader);
            assertTrue("no blur ping: " + host.server.getTrackerHits(),
                    ReaderHost.idleUntil(() -> hit(host, "pp") != null, 30_000));
            assertEquals("blur", hit(host, "pp").get("type"));
        } finally {
            host.stop();
        }
    }
}
