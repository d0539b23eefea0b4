/*
 * Tests Log's crash-log upload end to end against an HTTP server that setUp starts on a free local
 * port. The handler keeps each request body as ISO-8859-1 text, so the multipart bytes can be
 * searched with contains, and answers 200. Before each test, Log's singleton is cleared through
 * reflection and PSetup is set up on a temporary folder; only then is Log.initInstance bound to
 * this test's application. send turns Log's callback into a return value by idling the main looper
 * until the callback fires.
 */
package com.lorsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsavan.listener.CallbackResult;
import com.rennotra.ReaderHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread; the copy-on-write list
     * lets both touch it.
     */
    private final List<String> uploads = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which the test reads back with getAddress to
        // build the crash URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/crash", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
                byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        server.start();
        // Log keeps the context of its first initInstance for the process; each test has its own.
        Field instance = Log.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PSetup.init("sample", "sample", tmp.getRoot().getPath());
        Log.initInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
        PSetup.reset();
    }

    private Boolean send() {
        // A one-element array so that the anonymous callback can set it; null means the callback
        // has not answered yet.
        final Boolean[] result = new Boolean[1];
        Log.getInstance().sendLogFile(new CallbackResult() {
            @Override
            public void onResult(boolean success) {
                result[0] = success;
            }
        });
        // Returns null if no answer came within ten seconds, and the Boolean asserts then fail.
        ReaderHost.idleUntil(() -> result[0] != null, 10_000);
        return result[0];
    }

    /**
     * "Send debug info": with the psetup's crash URL the log is kept
     * in a file and uploaded as the multipart field "uploadedfile"; without it the button is
     * hidden and a send reports failure.
     */
    @Test
    public void sendLogFileUploadsTheLogToTheCrashUrl() {
        // Percent-encoded as a stored psetup value would be, pointing at this test's /crash
        // context; PSetup.get decodes it.
        PSetup.getInstance().put(PSetupKeysAndValues.ANDROID_CRASH_URL,
                "http%3A%2F%2F127.0.0.1%3A" + server.getAddress().getPort() + "%2Fcrash");
        assertTrue(Log.isLogFileEnabled());
        Log.log("READER", "page 3 failed to load");

        assertEquals(Boolean.TRUE, send());
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0).contains("name=\"uploadedfile\""));
        assertTrue(uploads.get(0).contains("READER: page 3 failed to load"));

        // An empty crash URL turns the log file off. The send must fail without reaching the
        // server, so the upload count stays at one.
        PSetup.getInstance().put(PSetupKeysAndValues.ANDROID_CRASH_URL, "");
        assertFalse(Log.isLogFileEnabled());
        assertEquals(Boolean.FALSE, send());
        assertEquals(1, uploads.size());
    }
}
