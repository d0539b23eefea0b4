/*
 * Jumps to a page by running art_getPageId with the link value in the shared JavaScript web view.
 * The value is escaped first so it cannot end the single-quoted JS literal it is placed in.
 */
package com.brasavia.android.extra;

import com.lorsavan.SharedFunctions;
import com.brasavia.android.BrasaVia;

public class PageJump extends ExtraHandler {
    @Override
    public void handle(String url) {
        SharedFunctions.executeJS(BrasaVia.wbvJavascriptCore, "art_getPageId('" + escapeJsString(url) + "');");
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
