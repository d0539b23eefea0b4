/*
 * Static string helpers for the app: URL encoding and query parsing, protocol checks, number and
 * JSON checks, hex digests and SQL IN lists. The protocol methods rest on two regexes. PROTOCOL
 * only asks whether any scheme is present. NATIVE_PROTOCOL captures the scheme so
 * containsNativeProtocol can look it up in WEB_PROTOCOLS. Most methods map null input to null,
 * false or an empty map instead of throwing; the digest and IN-list builders need non-null input.
 */
package com.library.utilities;

import android.text.TextUtils;
import android.util.Patterns;

import com.brasavia.android.util.BrasaViaUtil;
import com.lorsavan.SharedFunctions;
import com.rennotra.MainApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final String UTF_8 = "UTF-8";
    /**
     * A scheme followed by ':' at the start, as in "https:" or "mailto:". Without dots, so that a
     * host with a port, as in "news.example:8443", is not taken for a scheme.
     */
    private static final Pattern PROTOCOL = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+\\-]*:");
    /**
     * A scheme without dots, so that app-id schemes such as "com.example.app:" are not native
     * protocols.
     */
    private static final Pattern NATIVE_PROTOCOL = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+\\-]*):");
    /**
     * Looked up with the captured scheme lowercased, so "HTTPS:" counts as web while "tel:" or
     * "market:" does not.
     */
    private static final String[] WEB_PROTOCOLS = {"http", "https", "file", "about", "data", "javascript"};

    public static boolean isStringNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * URL-decodes as UTF-8. Text that is not validly encoded is returned unchanged, and so is null.
     */
    public static String decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            // URLDecoder turns "+" into a space and "%41" into "A"; a stray "%" or a short "%4"
            // raises IllegalArgumentException, which is why the raw text comes back then.
            return URLDecoder.decode(value, UTF_8);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * URL-encodes as UTF-8, so a space becomes "+". Null is returned unchanged.
     */
    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Characters other than letters, digits and ".-*_" become %XX of their UTF-8 bytes, so
            // "é" gives "%C3%A9".
            return URLEncoder.encode(value, UTF_8);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Parses "a=b&c=d" into a map with decoded values. Pairs without '=' are skipped.
     */
    public static HashMap<String, String> getParams(String query) {
        return parseQuery(query, true);
    }

    /**
     * Same as getParams, but the values stay encoded.
     */
    public static HashMap<String, String> getParamsNoDecode(String query) {
        return parseQuery(query, false);
    }

    private static HashMap<String, String> parseQuery(String query, boolean decodeValues) {
        HashMap<String, String> params = new HashMap<>();
        // Null gives an empty map, and so does "", because its single piece has no '='.
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            // Only the first '=' splits, so "a=b=c" stores key "a" with value "b=c".
            int equals = pair.indexOf('=');
            // Requiring equals > 0 also drops a pair with an empty name such as "=x". A later pair
            // with the same name overwrites an earlier one.
            if (equals > 0) {
                String value = pair.substring(equals + 1);
                params.put(pair.substring(0, equals), decodeValues ? decode(value) : value);
            }
        }
        return params;
    }

    /**
     * The decoded parameters after the '?', or of the whole string when it has none.
     */
    public static HashMap<String, String> fetchParams(String url) {
        return BrasaViaUtil.fetchParams(url);
    }

    /**
     * Puts "https://" or "http://" (as MainApplication.isHTTPS says) before a URL that has no
     * protocol. Null and "" are returned unchanged.
     */
    public static String addProtocolDefault(String url) {
        if (isStringNullOrEmpty(url) || PROTOCOL.matcher(url).find()) {
            return url;
        }
        return (MainApplication.isHTTPS ? "https://" : "http://") + url;
    }

    /**
     * Drops a leading "scheme://", so "https://host/path" gives "host/path".
     */
    public static String removeProtocol(String url) {
        if (url == null) {
            return null;
        }
        // Unlike PROTOCOL, this pattern allows dots but needs "://", so "mailto:x" comes back
        // unchanged.
        return url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.\\-]*://", "");
    }

    /**
     * Integer.parseInt throws NumberFormatException for null too, so null gives false. " 5" (no
     * trim) and "2147483648" (beyond int range) also give false, while "-5" and "+5" give true.
     */
    public static boolean isInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The page label as shown to the reader: the same rule as SharedFunctions.normalizePage.
     */
    public static String replaceZeroInPageString(String page) {
        return SharedFunctions.normalizePage(page);
    }

    /**
     * Returns a matcher already on its first match, or null when the regex does not occur.
     */
    public static Matcher matchRegEx(String input, String regex) {
        if (input == null) {
            return null;
        }
        // The regex is compiled on every call, and an invalid one throws PatternSyntaxException. A
        // returned matcher can be read with group() at once or moved on with find().
        Matcher matcher = Pattern.compile(regex).matcher(input);
        return matcher.find() ? matcher : null;
    }

    public static boolean isItemInArray(String[] array, String item) {
        // List.contains compares with equals, so the check is case-sensitive and a null item
        // matches a null element.
        return array != null && Arrays.asList(array).contains(item);
    }

    /**
     * Parses each element, trimmed, as an int. Returns null when the array is null or an element
     * is not an int.
     */
    public static int[] convertStringArrayToIntArray(String[] values) {
        if (values == null) {
            return null;
        }
        // {" 1", "2 "} gives [1, 2], and an empty array gives an empty int array. One bad element
        // such as "x" discards the whole result.
        int[] result = new int[values.length];
        try {
            for (int i = 0; i < values.length; i++) {
                result[i] = Integer.parseInt(values[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return result;
    }

    /**
     * SHA-256 of the UTF-8 text, as lowercase hex.
     */
    public static String generateHash(String value) {
        return hexDigest("SHA-256", value);
    }

    /**
     * MD5 of the UTF-8 text, as lowercase hex.
     */
    public static String md5(String value) {
        return hexDigest("MD5", value);
    }

    private static String hexDigest(String algorithm, String value) {
        try {
            // Fixing UTF-8 keeps the hash independent of the device's default charset.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0–255 makes every byte exactly two hex digits, so -1 gives "ff". The
                // result is 64 characters for SHA-256 and 32 for MD5.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Failure gives "" instead of an exception.
            return "";
        }
    }

    /**
     * Builds the list of an SQL IN condition: {"a","b"} gives "('a','b')". A quote inside a value
     * is doubled.
     */
    public static String joinStringArrayForInCondition(String[] values) {
        // An empty array gives "()". A value such as O'Brien becomes 'O''Brien', the SQL way of
        // writing a quote inside a literal.
        StringBuilder condition = new StringBuilder("(");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                condition.append(",");
            }
            condition.append("'").append(values[i].replace("'", "''")).append("'");
        }
        return condition.append(")").toString();
    }

    public static boolean isJsonArray(String value) {
        if (value == null) {
            return false;
        }
        try {
            // Parsed only to see whether org.json accepts it; the parsed value is dropped.
            new JSONArray(value);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean isJsonObject(String value) {
        if (value == null) {
            return false;
        }
        try {
            new JSONObject(value);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Joins the map's values with the separator.
     */
    public static String join(Map<String, String> map, String separator) {
        // The values come in the map's iteration order, and for a HashMap such as getParams
        // returns, that is not the insertion order.
        return TextUtils.join(separator, map.values());
    }

    public static boolean isUrl(String url) {
        // matches() needs the whole string to fit Android's WEB_URL pattern, so text around a link
        // gives false.
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * True when the URL starts with a scheme that opens an app rather than a web page, such as
     * "tel:", "sms:" or "market:".
     */
    public static boolean containsNativeProtocol(String url) {
        if (url == null) {
            return false;
        }
        Matcher matcher = NATIVE_PROTOCOL.matcher(url);
        return matcher.find() && !isItemInArray(WEB_PROTOCOLS, matcher.group(1).toLowerCase());
    }

    /**
     * True when pSetup is one of the comma-separated entries of list.
     */
    public static boolean isPSetupSpecialSection(String pSetup, String list) {
        if (isStringNullOrEmpty(pSetup) || isStringNullOrEmpty(list)) {
            return false;
        }
        // Entries are trimmed but pSetup is not, so the list "a, b" matches "b" but not " b".
        for (String item : list.split(",")) {
            if (item.trim().equals(pSetup)) {
                return true;
            }
        }
        return false;
    }
}
