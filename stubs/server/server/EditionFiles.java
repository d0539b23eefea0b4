/*
 * Part of the replacement for the paper's content server, which cannot be had (see ContentServer): builds
 * the files it sends from the sample data. The web app zip (exec/ipad.php with its "var <key> = " lines,
 * the layout JSON files), the hybrid folder zip, the edition zip (the SQLite issue database with the
 * tables DatabaseHandler reads, and one folder of page images per page) and solid-colour placeholder
 * images. Runs inside the Robolectric JVM, where android.database.sqlite writes the database.
 */
package server;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class EditionFiles {

    /** Values BrasaVia.startApplication puts into PSetup before it fills ipad.php. */
    private static final List<String> RUNTIME_VARS = Arrays.asList("width", "height", "orientation", "androidServerName",
            "androidVersion", "androidVersionName", "androidApplicationVersion", "machineId", "mips",
            "online", "network", "isAndroidTablet", "screenDensity", "screenSize");
    /** startApplication writes these without quotes. */
    private static final List<String> NUMERIC_VARS = Arrays.asList("online", "network", "isAndroidTablet", "screenDensity", "screenSize");

    /** Bars that BrasaVia.parseImages reads under "buttonBarPhoneArticle" (codes 4, 5, 6); the rest use "buttonBarPhoneBrowse". */
    private static final List<String> ARTICLE_BARS = Arrays.asList("buttonBarArticlePhone", "buttonBarIndexPhone", "buttonBarSearchPhone");
    private static final List<String> BROWSE_BARS = Arrays.asList("buttonBarBrowsePhone", "buttonBarTabletSeven", "buttonBarTabletTen",
            "buttonBarTabletLite", "buttonBarPhoneLite", "buttonBarTabletHybrid", "buttonBarPhoneHybrid");

    private EditionFiles() {
    }

    /** get_application.php: the exec/ folder. */
    static byte[] webApp(Map<String, String> psetup, JSONObject layout) throws JSONException, IOException {
        Set<String> vars = new LinkedHashSet<>(psetup.keySet());
        vars.addAll(RUNTIME_VARS);
        StringBuilder ipad = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(psetup.get("paperName")).append("</title>\n<script>\n");
        for (String var : vars)
            ipad.append("var ").append(var).append(" = ").append(NUMERIC_VARS.contains(var) ? "0" : "''").append(";\n");
        ipad.append("</script>\n</head><body></body></html>\n");

        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("ipad.php", ipad.toString().getBytes(StandardCharsets.UTF_8));
        entries.putAll(layoutFiles("layout/", layout, false));
        entries.put("hybrid/css/" + psetup.get("cssFilesToAdd") + ".css", layout.getString("articleCss").getBytes(StandardCharsets.UTF_8));
        entries.put("code/images/article-banner.png", image(480, 60, layout.getString("backgroundColor"), "png"));
        return zip(entries);
    }

    /** get_ipad.php: the exec/hybrid/ folder, with the button icons the bars name as "local:". */
    static byte[] hybrid(JSONObject layout) throws JSONException, IOException {
        Map<String, byte[]> entries = layoutFiles("hybrid/", layout, true);
        for (String function : functions(layout.getJSONArray("browseButtons"), layout.getJSONArray("articleButtons"))) {
            entries.put("hybrid/buttons/ipad/" + function + "_on.png", image(48, 48, layout.getString("buttonHighlightColor"), "png"));
            entries.put("hybrid/buttons/ipad/" + function + "_off.png", image(48, 48, layout.getString("defaultButtonHighlightColor"), "png"));
        }
        return zip(entries);
    }

    private static Map<String, byte[]> layoutFiles(String folder, JSONObject layout, boolean icons) throws JSONException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (String bar : ARTICLE_BARS)
            files.put(folder + bar + ".json", buttonBar("buttonBarPhoneArticle", layout, layout.getJSONArray("articleButtons"), icons));
        for (String bar : BROWSE_BARS)
            files.put(folder + bar + ".json", buttonBar("buttonBarPhoneBrowse", layout, layout.getJSONArray("browseButtons"), icons));
        JSONArray more = new JSONArray();
        for (int i = 0; i < layout.getJSONArray("moreMenu").length(); i++) {
            JSONArray item = layout.getJSONArray("moreMenu").getJSONArray(i);
            more.put(new JSONObject().put("id", i + 1).put("function", item.getString(0)).put("text", item.getString(1))
                    .put("forceText", "1").put("iconUrlOn", ""));
        }
        byte[] moreMenu = new JSONObject().put("moreMenu", new JSONObject().put("buttons", more)).toString().getBytes(StandardCharsets.UTF_8);
        files.put(folder + "moreMenuTablet.json", moreMenu);
        files.put(folder + "moreMenuPhone.json", moreMenu);
        byte[] article = articleMode(layout);
        files.put(folder + "articleModeTablet.json", article);
        files.put(folder + "articleModePhone.json", article);
        return files;
    }

    /** {"<key>": {colours, enableHighlighting, buttons:[{function, text, forceText, iconUrlOn, iconUrlOff, …}]}} */
    private static byte[] buttonBar(String key, JSONObject layout, JSONArray buttons, boolean icons) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < buttons.length(); i++) {
            String function = buttons.getJSONArray(i).getString(0);
            String on = icons ? "local:" + function + "_on.png" : "";
            list.put(new JSONObject().put("function", function).put("text", buttons.getJSONArray(i).getString(1)).put("forceText", "0")
                    .put("iconUrlOn", on).put("iconUrlOff", icons ? "local:" + function + "_off.png" : "")
                    .put("iconUrlPortraitSpecial", on).put("iconUrlLandscapeSpecial", on));
        }
        JSONObject bar = new JSONObject().put("backgroundColor", layout.getString("backgroundColor"))
                .put("textColor", layout.getString("textColor"))
                .put("buttonHighlightColor", layout.getString("buttonHighlightColor"))
                .put("defaultButtonHighlightColor", layout.getString("defaultButtonHighlightColor"))
                .put("enableHighlighting", String.valueOf(!icons))
                .put("buttons", list);
        return new JSONObject().put(key, bar).toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The article header ArticleMode and Index read: headerButtonTablet with headerTop, hrTop, hrBottom and the button sides. */
    private static byte[] articleMode(JSONObject layout) throws JSONException {
        JSONObject rule = new JSONObject().put("color", layout.getString("backgroundColor")).put("height", "3").put("percentWidth", "100");
        JSONObject header = new JSONObject()
                .put("headerTop", new JSONObject().put("url", "").put("function", "").put("padding", "0").put("alignment", "center"))
                .put("hrTop", rule).put("hrBottom", rule)
                .put("leftSectionButton", new JSONObject().put("leftButtons", headerButtons(layout.getJSONArray("articleLeft"))))
                .put("rightSectionButton", new JSONObject().put("rightButtons", headerButtons(layout.getJSONArray("articleRight"))));
        return new JSONObject().put("headerButtonTablet", header).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONArray headerButtons(JSONArray functions) throws JSONException {
        JSONArray buttons = new JSONArray();
        for (int i = 0; i < functions.length(); i++)
            buttons.put(new JSONObject().put("function", functions.getString(i)).put("padding", "5")
                    .put("iconUrlOn", "").put("iconUrlOff", "").put("width", "35").put("height", "35"));
        return buttons;
    }

    private static Set<String> functions(JSONArray... lists) throws JSONException {
        Set<String> functions = new LinkedHashSet<>();
        for (JSONArray list : lists)
            for (int i = 0; i < list.length(); i++)
                functions.add(list.getJSONArray(i).getString(0));
        return functions;
    }

    /**
     * The edition: "<issue>_pages.db" with tables issues, pages, articles and an empty images table, and
     * "<filename>/low.jpg|graph.jpg|text.gif" for every page. pageId runs 1..N in reading order.
     */
    static byte[] edition(JSONObject issue, String paperCode, int[] frame) throws JSONException, IOException {
        File file = File.createTempFile("edition", ".db");
        Files.delete(file.toPath());
        Map<String, byte[]> entries = new LinkedHashMap<>();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL("CREATE TABLE issues (issueId INTEGER, issue TEXT, paper TEXT)");
            // type holds 0, 1/3 (double truck) or 'IX', so the column has no declared type
            db.execSQL("CREATE TABLE pages (pageId INTEGER, issueId INTEGER, type, edition TEXT, filename TEXT, page TEXT, shownpage TEXT,"
                    + " section TEXT, mtime TEXT)");
            db.execSQL("CREATE TABLE articles (pageId INTEGER, xmlId INTEGER, title TEXT, html TEXT, type TEXT, boxes TEXT, inc INTEGER)");
            db.execSQL("CREATE TABLE images (pageId INTEGER, type TEXT, base64image TEXT, sizeX INTEGER, sizeY INTEGER)");
            db.execSQL("INSERT INTO issues VALUES (?, ?, ?)", new Object[]{1, issue.getString("issue"), paperCode});
            JSONArray pages = issue.getJSONArray("pages");
            for (int p = 0; p < pages.length(); p++) {
                JSONObject page = pages.getJSONObject(p);
                db.execSQL("INSERT INTO pages VALUES (?, 1, ?, ?, ?, ?, ?, ?, ?)", new Object[]{p + 1, page.getInt("type"),
                        issue.getString("edition"), page.getString("filename"), page.getString("page"), page.getString("shownpage"),
                        page.getString("section"), issue.getString("mtime")});
                JSONArray articles = page.getJSONArray("articles");
                for (int a = 0; a < articles.length(); a++) {
                    JSONObject article = articles.getJSONObject(a);
                    db.execSQL("INSERT INTO articles VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{p + 1, article.getInt("xmlId"),
                            article.getString("title"), ContentServer.html(article), article.getString("type"), boxes(article, page, frame), a});
                }
                for (Map.Entry<String, byte[]> e : pageFiles(page, frame).entrySet())
                    entries.put(page.getString("filename") + "/" + e.getKey(), e.getValue());
            }
        } finally {
            db.close();
        }
        Map<String, byte[]> zip = new LinkedHashMap<>();
        zip.put(issue.getString("issue") + "_pages.db", Files.readAllBytes(file.toPath()));
        zip.putAll(entries);
        Files.delete(file.toPath());
        return zip(zip);
    }

    /** "id,x,y,w,h@<19 page values>" as ArticleUtility reads it: page size twice, 72 dpi, no offsets or padding. */
    private static String boxes(JSONObject article, JSONObject page, int[] frame) throws JSONException {
        JSONArray box = article.getJSONArray("box");
        int width = frame[0] * (page.getInt("type") == 1 ? 2 : 1);
        StringBuilder s = new StringBuilder().append(article.getInt("xmlId"));
        for (int i = 0; i < 4; i++)
            s.append(',').append(box.getInt(i));
        s.append('@').append(width).append(',').append(frame[1]).append(',').append(width).append(',').append(frame[1]).append(",72");
        for (int i = 5; i < 19; i++)
            s.append(",0");
        return s.toString();
    }

    /** low.jpg, graph.jpg (the page colour) and text.gif (white); a double truck (type 1) is twice as wide. */
    static Map<String, byte[]> pageFiles(JSONObject page, int[] frame) throws JSONException, IOException {
        int width = frame[0] * (page.getInt("type") == 1 ? 2 : 1);
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("low.jpg", image(width / 4, frame[1] / 4, page.getString("color"), "jpg"));
        files.put("graph.jpg", image(width, frame[1], page.getString("color"), "jpg"));
        files.put("text.gif", image(width, frame[1], "#FFFFFF", "gif"));
        return files;
    }

    static byte[] image(int width, int height, String color, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
