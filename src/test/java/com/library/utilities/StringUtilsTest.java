package com.library.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brasavia.android.util.BrasaViaUtil;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.rennotra.MainApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    /**
     * A new folder for each test, deleted after it; PSetup.init keeps its psetup file under it, so
     * the file never outlives the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Read when the test instance is created, before any test body changes the statics, so
     * tearDown can put the built values back.
     */
    private final String buildServer = MainApplication.buildServer;
    private final boolean isHTTPS = MainApplication.isHTTPS;

    @After
    public void tearDown() {
        // Clears PSetup so the next test starts again from init; the server statics are restored
        // because other tests read them.
        PSetup.reset();
        MainApplication.buildServer = buildServer;
        MainApplication.isHTTPS = isHTTPS;
    }

    /**
     * The psetup text is stored as it came (SplashActivity) and written to the psetup file;
     * only PSetup.get decodes, so an encoded '&' survives the file and the reload.
     */
    @Test
    public void psetupTextKeepsItsEncodingUntilRead() throws Exception {
        String base = tmp.getRoot().getPath();
        PSetup.reset(); // an earlier test's reader may have left its psetup
        PSetup.init("sample", "sample", base);
        // Splitting on '&' gives four pieces: pa1, paperName, androidCrashUrl and a bare flag
        // without '='. The size check expects three, so a piece without '=' gives no entry. The
        // %26 inside paperName must not split its pair, which is why splitting comes before any
        // decoding.
        String content = "pa1=sample&paperName=Sports%20%26%20Games&androidCrashUrl=http%3A%2F%2F127.0.0.1%2Fup%3Fa%3D1&flag";

        HashMap<String, String> params = StringUtils.getParamsNoDecode(content);
        assertEquals(3, params.size());
        // Stores the still-encoded values and drops the in-memory instance; the second init reads
        // them back from the file, so the asserts below see the reloaded values.
        PSetup.getInstance().puts(params);
        PSetup.reset();
        PSetup.init("sample", "sample", base);

        // get decodes on the way out: %20 becomes a space and %26 an ampersand.
        assertEquals("Sports & Games", PSetup.getInstance().get("paperName"));
        assertEquals("http://127.0.0.1/up?a=1", PSetup.getInstance().get("androidCrashUrl"));
        // nothing downloaded and no stored file: SplashActivity must see no parameters
        assertTrue(StringUtils.getParamsNoDecode(null).isEmpty());
        assertTrue(StringUtils.getParamsNoDecode("").isEmpty());
    }

    /**
     * local:// commands from the reader's web app: the part after '?' (or the whole text),
     * values decoded, '=' inside a value kept, bad escapes left as they are.
     */
    @Test
    public void localUrlParametersAreDecoded() {
        // The text before '?' is not a key, '+' decodes to a space, and only the first '=' splits
        // key from value, so expr keeps a=b. The invalid escape %zz comes back as given, empty=
        // gives an empty string and a bare flag gives no key.
        HashMap<String, String> params = BrasaViaUtil.fetchParams(
                "local://openUrl?url=http%3A%2F%2Fx.example%2Fa%3Fb%3Dc&title=Sports+%26+Games&expr=a=b&pct=100%zz&empty=&flag");
        assertEquals("http://x.example/a?b=c", params.get("url"));
        assertEquals("Sports & Games", params.get("title"));
        assertEquals("a=b", params.get("expr"));
        assertEquals("100%zz", params.get("pct"));
        assertEquals("", params.get("empty"));
        assertFalse(params.containsKey("flag"));
        assertFalse(params.containsKey("local://openUrl?url"));

        // With no '?' the whole text is read as the query, which gives three pairs here.
        HashMap<String, String> noQuestionMark = StringUtils.fetchParams("lun=1&issue=20240105&newspaper=sample");
        assertEquals("20240105", noQuestionMark.get("issue"));
        assertEquals(3, noQuestionMark.size());
    }

    /**
     * The server name is kept without a protocol and gets the default one back as
     * MainApplication.isHTTPS says; a URL with a scheme is left alone and "" stays ""
     * (SplashActivity falls back on it).
     */
    @Test
    public void serverNameGetsTheDefaultProtocol() {
        Context context = RuntimeEnvironment.getApplication();
        // getServerName keeps only the host and port. The default-protocol variant puts http or
        // https in front according to isHTTPS, not the scheme that was stored.
        MainApplication.buildServer = "https://news.example:8443";

        assertEquals("news.example:8443", SharedFunctions.getServerName(context));
        MainApplication.isHTTPS = false;
        assertEquals("http://news.example:8443", SharedFunctions.getServerNameWithDefaultProtocol(context));
        MainApplication.isHTTPS = true;
        assertEquals("https://news.example:8443", SharedFunctions.getServerNameWithDefaultProtocol(context));

        MainApplication.isHTTPS = false;
        // Null stays null and "" stays "". Anything that already has a scheme, including tel: with
        // no slashes, comes back unchanged.
        assertEquals("", StringUtils.addProtocolDefault(""));
        assertNull(StringUtils.addProtocolDefault(null));
        assertEquals("https://x.example/a", StringUtils.addProtocolDefault("https://x.example/a"));
        assertEquals("tel:+15551234", StringUtils.addProtocolDefault("tel:+15551234"));
        assertEquals("market://details?id=a.b", StringUtils.addProtocolDefault("market://details?id=a.b"));
        // Only the leading scheme is removed; the one inside the query stays.
        assertEquals("x.example/a?u=http://y", StringUtils.removeProtocol("http://x.example/a?u=http://y"));
    }

    /**
     * OptionPage hands a native protocol to another app; web schemes stay in the web view,
     * and an app-id scheme (with dots) must reach the branch after it.
     */
    @Test
    public void nativeProtocolsAreTheNonWebSchemes() {
        // Native means any scheme except http or https (in any case) and javascript. A scheme with
        // dots, as an app id has, does not count, and neither does text with no scheme.
        assertTrue(StringUtils.containsNativeProtocol("tel:+15551234"));
        assertTrue(StringUtils.containsNativeProtocol("market://details?id=a.b"));
        assertTrue(StringUtils.containsNativeProtocol("whatsapp://send?text=hi"));
        assertFalse(StringUtils.containsNativeProtocol("http://x.example"));
        assertFalse(StringUtils.containsNativeProtocol("HTTPS://x.example"));
        assertFalse(StringUtils.containsNativeProtocol("javascript:void(0)"));
        assertFalse(StringUtils.containsNativeProtocol("com.example.app:open?pSetup=a"));
        assertFalse(StringUtils.containsNativeProtocol("x.example/page"));
    }
}
