/*
 * Replacement for the paper's content server, which cannot be had. A small HTTP server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 on a free port, serving the sample paper in
 * stubs/server/data/paper.json. It answers only the requests the app's own code makes (routes in
 * answer()), each computed from the request and the data; every URL in its answers is built from the
 * request's Host. It runs inside the Robolectric JVM only (tests and the start example), where
 * android.database.sqlite builds the edition databases (EditionFiles).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

    private static final Pattern LANDING = Pattern.compile("/eeLayout/([^/]+)/appLandingPageAndroid/landingPage\\.(json|html)");
    private static final Pattern SPLASH = Pattern.compile("/eeLayout/([^/]+)/[^/]+/optionspage/template/splash(\\d+)\\.html");
    private static final Pattern EDITION = Pattern.compile("/newsmemvol/([^/]+)/([^/]+)/(.+)");
    private static final Pattern GALLERY_IMAGE = Pattern.compile("/gallery/([^/]+)/(\\d+)(_thumb)?\\.jpg");

    private final JSONObject paper;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "content-server");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer http;
    private final List<String> trackerHits = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> shares = new ConcurrentHashMap<>();
    private final AtomicInteger shareCount = new AtomicInteger();

    /** Starts the server for the sample paper; the data path is relative to the checkout root. */
    public static ContentServer start() throws IOException {
        return new ContentServer(new File("stubs/server/data/paper.json"));
    }

    private ContentServer(File data) throws IOException {
        try {
            paper = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(threads);
        http.start();
    }

    /** The app's buildServer (with isHTTPS false): http://127.0.0.1:port */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Every request the tracker sent to the collector route, as "path?query", in arrival order. */
    public List<String> getTrackerHits() {
        return Collections.unmodifiableList(trackerHits);
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    // ---- requests

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            a = answer(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), host != null ? host : "127.0.0.1:" + http.getAddress().getPort());
        } catch (Exception e) {
            a = text(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Connection", "close");
        ex.getResponseHeaders().set("Content-Type", a.type);
        for (Map.Entry<String, String> h : a.headers.entrySet())
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
        if (a.body.length > 0)
            ex.getResponseBody().write(a.body);
        ex.close();
    }

    private Answer answer(String path, String rawQuery, String host) throws Exception {
        Map<String, List<String>> q = query(rawQuery);
        Matcher m;
        if (path.equals("/default_android.php"))
            return defaultAndroid(q, host);
        if (path.endsWith("/get_application.php"))  // DownloadJavascript: <subPath>/get_application.php
            return isPaper(q) ? zip(EditionFiles.webApp(psetup(host), paper.getJSONObject("layout"))) : notFound();
        if (path.endsWith("/get_ipad.php"))         // DownloadJson: the hybrid folder
            return isPaper(q) ? zip(EditionFiles.hybrid(paper.getJSONObject("layout"))) : notFound();
        if (path.endsWith("/ajax-request.php"))
            return isPaper(q) ? ajax(q, host) : notFound();
        if ((m = LANDING.matcher(path)).matches())
            return landingPage(m.group(1), m.group(2), host);
        if ((m = SPLASH.matcher(path)).matches())
            return noticeTemplate(m.group(1), m.group(2));
        if ((m = EDITION.matcher(path)).matches())
            return editionFile(m.group(1), m.group(2), m.group(3), one(q, "filenames"));
        if (path.equals("/publink.php") || path.startsWith("/p/"))
            return sharedArticle(path.equals("/publink.php") ? one(q, "shareid") : path.substring(3));
        if (path.equals("/gallery.php"))
            return gallery(one(q, "id"), host);
        if ((m = GALLERY_IMAGE.matcher(path)).matches())
            return galleryImage(m.group(1), Integer.parseInt(m.group(2)), m.group(3) != null);
        if (path.startsWith("/collector")) {
            trackerHits.add(path + (rawQuery != null ? "?" + rawQuery : ""));
            return text(200, "");
        }
        return notFound();
    }

    /** default_android.php: action message (the psetup), validate_paper_setup, advertisements. */
    private Answer defaultAndroid(Map<String, List<String>> q, String host) throws Exception {
        String action = one(q, "action");
        if (action.equals("validate_paper_setup"))
            return text(200, isPaper(q) ? "1" : "0");
        if (!isPaper(q))
            return notFound();
        if (action.equals("message")) {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> e : psetup(host).entrySet())
                text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(encode(e.getValue()));
            return text(200, text.toString());
        }
        if (action.equals("advertisements")) {
            List<String> types = q.get("notice_types[]");
            JSONObject result = new JSONObject();
            for (String file : q.containsKey("config_file_list[]") ? q.get("config_file_list[]") : Collections.<String>emptyList()) {
                JSONObject config = paper.getJSONObject("notices").optJSONObject(file);
                if (config == null)
                    continue;
                JSONObject notices = new JSONObject();
                for (Iterator<String> it = config.keys(); it.hasNext(); ) {
                    String name = it.next();
                    JSONObject notice = new JSONObject(config.getJSONObject(name).toString());
                    // a custom URL given as a path is a page of this server
                    if (notice.optString("custom_url").startsWith("/"))
                        notice.put("custom_url", "http://" + host + notice.getString("custom_url"));
                    if (types == null || types.contains(notice.optString("type")))
                        notices.put(name, notice);
                }
                result.put(file, notices);
            }
            return json(new JSONObject().put("result", result).put("success", 1));
        }
        return notFound();
    }

    /** ajax-request.php: login, share, languages, translate, indexspecial, hrimage. */
    private Answer ajax(Map<String, List<String>> q, String host) throws Exception {
        switch (one(q, "action")) {
            case "login": {
                JSONObject user = null;
                JSONArray users = paper.getJSONArray("users");
                for (int i = 0; i < users.length(); i++)
                    if (users.getJSONObject(i).getString("username").equals(one(q, "username"))
                            && users.getJSONObject(i).getString("password").equals(one(q, "password")))
                        user = users.getJSONObject(i);
                JSONObject answer = new JSONObject().put("protError", user != null ? "0" : "1")
                        .put("userid", user != null ? user.getString("userid") : "-1")
                        .put("token", user != null ? UUID.randomUUID().toString() : "")
                        .put("username", user != null ? user.getString("username") : "")
                        .put("password", user != null ? one(q, "password") : "")
                        .put("extid", user != null ? user.optString("extid", null) : "")
                        .put("extra_user_info", user != null ? user.optString("extra_user_info", null) : "");
                return json(answer);
            }
            case "share": {
                JSONObject article = article(one(q, "issue"), one(q, "filename"), one(q, "article"));
                if (article == null)
                    return json(new JSONObject().put("error", "article not found"));
                String id = "s" + shareCount.incrementAndGet();
                shares.put(id, article);
                // no publinkURL: the reader builds the link from the shareid (publink.php)
                return json(new JSONObject().put("shareid", id).put("publinkShortURL", "http://" + host + "/p/" + id));
            }
            case "languages":
                return json(new JSONObject().put("languages", paper.getJSONArray("languages")));
            case "translate": {
                // Stand-in for the translation service: the article comes back marked with the target
                // language, its text unchanged.
                JSONObject article = article(one(q, "issue"), one(q, "filename"), one(q, "artid"));
                boolean known = paper.getJSONArray("languages").toString().contains("\"language\":\"" + one(q, "target") + "\"");
                if (article == null || !known)
                    return json(new JSONObject().put("text", "").put("error", article == null ? "article not found" : "language not available"));
                return json(new JSONObject().put("text", "<div lang=\"" + one(q, "target") + "\">" + html(article) + "</div>").put("error", ""));
            }
            case "indexspecial": {
                JSONObject issue = issue(one(q, "issue"));
                if (issue == null)
                    return notFound();
                StringBuilder page = new StringBuilder("<html><body>");
                JSONArray sections = issue.optJSONArray("specialSections");
                if (sections != null && sections.length() > 0) {
                    page.append("<!-- Special Section --><ul>");
                    for (int i = 0; i < sections.length(); i++) {
                        JSONObject s = sections.getJSONObject(i);
                        page.append("<li><a href=\"local://setNewspaperFromSpecialSection?pSetup=").append(encode(paper.getString("pSetup")))
                                .append("&machine=").append(encode(host)).append("&issue=").append(encode(s.getString("issue")))
                                .append("&edition=").append(encode(s.getString("edition"))).append("\">")
                                .append(s.getString("title")).append("</a></li>");
                    }
                    page.append("</ul>");
                }
                return html(page.append("</body></html>").toString());
            }
            case "hrimage": {
                JSONObject issue = issue(one(q, "issue"));
                JSONObject page = issue == null ? null : page(issue, one(q, "filename"));
                return page == null ? notFound() : new Answer(200, "image/jpeg", EditionFiles.pageFiles(page, frame()).get("graph.jpg"));
            }
            default:
                return notFound();
        }
    }

    private Answer landingPage(String layoutStyle, String kind, String host) throws Exception {
        if (!layoutStyle.equals(paper.getJSONObject("psetup").getString("layoutStyle")))
            return notFound();
        JSONObject landing = paper.getJSONObject("landingPage");
        if (kind.equals("html"))
            return html("<html><body><h1>" + landing.getString("title") + "</h1><a href=\"local://xc_closeLandingPage\">Continue</a></body></html>");
        return json(new JSONObject().put("landingPageVersion", landing.getString("landingPageVersion"))
                .put("openWithAnimation", landing.getString("openWithAnimation"))
                .put("landingPageURL", "http://" + host + "/eeLayout/" + layoutStyle + "/appLandingPageAndroid/landingPage.html")
                .put("showLandingPageOnce", landing.getString("showLandingPageOnce")));
    }

    /** The web notice page AdvertisementParser builds for a notice "<name>_<n>" without unit_id. */
    private Answer noticeTemplate(String layoutStyle, String number) throws Exception {
        if (!layoutStyle.equals(paper.getJSONObject("psetup").getString("layoutStyle")))
            return notFound();
        JSONObject files = paper.getJSONObject("notices");
        for (Iterator<String> f = files.keys(); f.hasNext(); ) {
            JSONObject config = files.getJSONObject(f.next());
            for (Iterator<String> it = config.keys(); it.hasNext(); ) {
                String name = it.next();
                if (name.endsWith("_" + number)) {
                    JSONObject notice = config.getJSONObject(name);
                    return html("<html><body style=\"margin:0;background:" + notice.optString("bgcolor", "#FFFFFF") + "\"><p>"
                            + notice.optString("name") + "</p></body></html>");
                }
            }
        }
        return notFound();
    }

    /** newsmemvol/<xpaper>/<issue>/: <issue>_pages.zip (the edition), pages.zip?filenames=a,b, <filename>/<file>. */
    private Answer editionFile(String xpaper, String issueId, String rest, String filenames) throws Exception {
        JSONObject issue = xpaper.equals(paper.getJSONObject("psetup").getString("xpaper")) ? issue(issueId) : null;
        if (issue == null) {
            Answer a = notFound();
            a.headers.put("Ta-Validation-Error", "\"issue not found\"");
            return a;
        }
        if (rest.equals(issueId + "_pages.zip"))
            return zip(EditionFiles.edition(issue, xpaper, frame()));
        if (rest.equals("pages.zip")) {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (String filename : filenames.split(",")) {
                JSONObject page = page(issue, filename);
                if (page == null)
                    return notFound();
                for (Map.Entry<String, byte[]> e : EditionFiles.pageFiles(page, frame()).entrySet())
                    entries.put(filename + "/" + e.getKey(), e.getValue());
            }
            return zip(EditionFiles.zip(entries));
        }
        String[] parts = rest.split("/");
        JSONObject page = parts.length == 2 ? page(issue, parts[0]) : null;
        if (page == null)
            return notFound();
        if (parts[1].startsWith("archive.zip"))
            return zip(EditionFiles.zip(EditionFiles.pageFiles(page, frame())));
        byte[] file = EditionFiles.pageFiles(page, frame()).get(parts[1]);
        return file == null ? notFound() : new Answer(200, parts[1].endsWith(".gif") ? "image/gif" : "image/jpeg", file);
    }

    private Answer sharedArticle(String id) throws Exception {
        JSONObject article = shares.get(id);
        return article == null ? notFound() : html("<html><body>" + html(article) + "</body></html>");
    }

    /** The gallery JSON GalleryIntentLauncher reads: {title, id, media:[{image, thumb, hd_summary}]}. */
    private Answer gallery(String id, String host) throws Exception {
        JSONObject gallery = paper.getJSONObject("galleries").optJSONObject(id);
        if (gallery == null)
            return notFound();
        JSONArray media = new JSONArray();
        for (int i = 0; i < gallery.getJSONArray("media").length(); i++) {
            String base = "http://" + host + "/gallery/" + id + "/" + (i + 1);
            media.put(new JSONObject().put("image", base + ".jpg").put("thumb", base + "_thumb.jpg")
                    .put("hd_summary", gallery.getJSONArray("media").getJSONObject(i).getString("hd_summary")));
        }
        return json(new JSONObject().put("id", id).put("title", gallery.getString("title")).put("media", media));
    }

    private Answer galleryImage(String id, int number, boolean thumb) throws Exception {
        JSONObject gallery = paper.getJSONObject("galleries").optJSONObject(id);
        JSONArray media = gallery == null ? new JSONArray() : gallery.getJSONArray("media");
        if (number < 1 || number > media.length())
            return notFound();
        int[] frame = frame();
        return new Answer(200, "image/jpeg", EditionFiles.image(thumb ? frame[0] / 4 : frame[0], thumb ? frame[1] / 4 : frame[1],
                media.getJSONObject(number - 1).getString("color"), "jpg"));
    }

    // ---- data

    private boolean isPaper(Map<String, List<String>> q) throws JSONException {
        return paper.getString("pSetup").equals(one(q, "pSetup"));
    }

    /** The paper's setup values, {host} replaced, plus the pSetup name and the latest issue. */
    private Map<String, String> psetup(String host) throws JSONException {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("pSetup", paper.getString("pSetup"));
        JSONObject psetup = paper.getJSONObject("psetup");
        for (Iterator<String> it = psetup.keys(); it.hasNext(); ) {
            String key = it.next();
            values.put(key, psetup.getString(key).replace("{host}", host));
        }
        JSONObject latest = null;
        JSONArray issues = paper.getJSONArray("issues");
        for (int i = 0; i < issues.length(); i++)
            if (latest == null || issues.getJSONObject(i).getString("issue").compareTo(latest.getString("issue")) > 0)
                latest = issues.getJSONObject(i);
        values.put("issue", latest.getString("issue"));
        values.put("lastIssue", latest.getString("issue"));
        values.put("edition", latest.getString("edition"));
        return values;
    }

    private int[] frame() throws JSONException {
        JSONObject psetup = paper.getJSONObject("psetup");
        return new int[]{Integer.parseInt(psetup.getString("ipadFrameWidth")), Integer.parseInt(psetup.getString("ipadFrameHeight"))};
    }

    private JSONObject issue(String id) throws JSONException {
        JSONArray issues = paper.getJSONArray("issues");
        for (int i = 0; i < issues.length(); i++)
            if (issues.getJSONObject(i).getString("issue").equals(id))
                return issues.getJSONObject(i);
        return null;
    }

    private static JSONObject page(JSONObject issue, String filename) throws JSONException {
        JSONArray pages = issue.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++)
            if (pages.getJSONObject(i).getString("filename").equals(filename))
                return pages.getJSONObject(i);
        return null;
    }

    private JSONObject article(String issueId, String filename, String xmlId) throws JSONException {
        JSONObject issue = issue(issueId);
        JSONObject page = issue == null ? null : page(issue, filename);
        JSONArray articles = page == null ? new JSONArray() : page.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++)
            if (String.valueOf(articles.getJSONObject(i).getInt("xmlId")).equals(xmlId))
                return articles.getJSONObject(i);
        return null;
    }

    static String html(JSONObject article) throws JSONException {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < article.getJSONArray("html").length(); i++)
            html.append(article.getJSONArray("html").getString(i));
        return html.toString();
    }

    // ---- helpers

    private static Map<String, List<String>> query(String raw) throws UnsupportedEncodingException {
        Map<String, List<String>> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            q.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static String one(Map<String, List<String>> q, String key) {
        return q.containsKey(key) ? q.get(key).get(0) : "";
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static Answer text(int status, String text) {
        return new Answer(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Answer html(String html) {
        return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Answer json(JSONObject json) {
        return new Answer(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** BaseDownloadExecTask reads nothing without header X-Content-Length. */
    private static Answer zip(byte[] zip) {
        Answer a = new Answer(200, "application/zip", zip);
        a.headers.put("X-Content-Length", String.valueOf(zip.length));
        return a;
    }

    private static Answer notFound() {
        return new Answer(404, "text/plain", new byte[0]);
    }
}
