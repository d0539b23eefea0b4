/*
 * Opens a hotspot link and reports it as a click-through. handle decodes the link once, and that
 * decoded link is used for both the report and the open. The report is built from the link plus
 * the page number, edition and issue date fixed at construction, and it is sent before the link
 * opens. The "url" value and the screen path carry the link with every "/" turned into "|", while
 * the opened link keeps its slashes.
 */
package com.brasavia.android.extra;

import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;

/**
 * Opens a hotspot's web link (types "url" and "externalurl") the way the reader opens links
 * (BrasaVia.openLink) and records the click-through.
 */
public class Url extends ExtraHandler {
    private String _date = "";
    private String _edition = "";
    private String _pageNumber = "";

    public Url(String pageNumber, String edition, String date) {
        _date = date;
        _edition = edition;
        _pageNumber = pageNumber;
    }

    @Override
    public void handle(String url) {
        String link = StringUtils.decode(url);
        buildAnalytics(link);
        BrasaVia.getInstance().openLink(link);
    }

    @Override
    String getScreenPath(String link) {
        // Slashes in the link become "|" so it fits in one path segment.
        return "/" + getDeviceType() + "/clickThroughs/" + link.replaceAll("/", "|") + "/" + _date + "/" + _edition + "/" + _pageNumber + "/fullpage/browse";
    }

    private void buildAnalytics(String link) {
        String screenPath = getScreenPath(link);
        // The same screen path goes to sendAnalytics twice and again as the "screen" value, so all
        // three always match.
        sendAnalytics(BrasaVia.getInstance(), screenPath, screenPath, new GoogleAnalyticsModel().setValue("event", "epaper_enrichment_url")
                .setValue("issue", _date).setValue("edition", _edition).setValue("page", _pageNumber)
                .setValue("url", link.replaceAll("/", "|")).setValue("screen", screenPath).setValue("action", "url").setValue("type", "url"));
    }
}
