package com.obbetro.listener.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.util.Base64;

import com.obbetro.listener.tracker.events.MPageView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MListenerTest {
    private HttpServer collector;

    @After
    public void stopCollector() {
        if (collector != null) {
            collector.stop(0);
        }
    }

    @Test
    public void pageViewReachesTheCollectorWithItsFields() throws Exception {
        final BlockingQueue<String> requests = new ArrayBlockingQueue<>(4);
        collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        collector.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery());
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        collector.start();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MListener listener = new MListener.Builder(activity, "customer7", "us")
                .collectorUrl("127.0.0.1:" + collector.getAddress().getPort())
                .build();
        String context = "{\"category\":{\"categories\":[[\"/android/2024-05-01/main//3/page/\"]]}}";
        listener.track(new MPageView.Builder()
                .section("")
                .pageUrl("http://papers.example/android/2024-05-01/main//3/Sports/")
                .context(context)
                .pageTitle("Sports")
                .userId("reader-1")
                .pageType("page")
                .build());

        String request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull("the collector got no request", request);
        assertEquals("GET", request.substring(0, request.indexOf(' ')));
        Map<String, String> query = new HashMap<>();
        for (String pair : request.substring(request.indexOf(' ') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        assertEquals("pv", query.get("event"));
        assertEquals("customer7", query.get("customerId"));
        assertEquals("us", query.get("market"));
        assertEquals("http://papers.example/android/2024-05-01/main//3/Sports/", query.get("pageUrl"));
        assertEquals("Sports", query.get("pageTitle"));
        assertEquals("reader-1", query.get("userId"));
        assertEquals("page", query.get("pageType"));
        assertEquals(listener.getDuid(), query.get("duid"));
        assertEquals(context, new String(Base64.decode(query.get("context"), Base64.URL_SAFE), StandardCharsets.UTF_8));
    }
}
