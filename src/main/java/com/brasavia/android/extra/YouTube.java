/*
 * Opens a YouTube link with a VIEW intent. The embed form "/v/ID" is first rewritten to
 * "/watch?v=ID" so that the video id becomes a query parameter. Analytics built from that id are
 * sent before the activity starts.
 */
package com.brasavia.android.extra;

import android.content.Intent;
import android.net.Uri;

import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.rennotra.MainApplication;

public class YouTube extends ExtraHandler {
    private String _date = "";
    private String _edition = "";
    private String _pageNumber = "";

    public YouTube(String pageNumber, String edition, String date) {
        _date = date;
        _edition = edition;
        _pageNumber = pageNumber;
    }

    @Override
    public void handle(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        String urlToStartWith = StringUtils.decode(url);
        // Example: http://youtube.com/v/r-VlHaymWJA
        if (urlToStartWith.contains("/v/")) {
            // replaceFirst takes a regex, but "/v/" has no special characters, so only the first
            // literal occurrence changes. For example, ".../v/ID" becomes ".../watch?v=ID".
            urlToStartWith = urlToStartWith.replaceFirst("/v/", "/watch?v=");
        }
        Uri uri = Uri.parse(urlToStartWith);
        buildAnalytics(uri);
        intent.setData(uri);
        BrasaVia.getInstance().startActivity(intent);
    }

    @Override
    String getScreenPath(String VideoId) {
        // Uses the device-type segment from the base class.
        return "/" + getDeviceType() + "/" + _date + "/" + _edition + "/" + _pageNumber + "/video/" + VideoId;
    }

    private void buildAnalytics(Uri uri) {
        final String realUrl = uri.toString();

        // The id is read from the v query parameter. A URL without it gives null, which shows as
        // "null" in the screen path and as a null video_id.
        String screenPath = getScreenPath(uri.getQueryParameter("v"));
        // Slashes become "|" so the full URL stays one segment of the capture path.
        String urlForCapture = "/" + MainApplication.gaBreakout + "/clickThroughs/" + realUrl.replaceAll("/", "|") + "/" + _date + "/" + _edition + "/" + _pageNumber + "/fullpage/browse";

        sendAnalytics(BrasaVia.getInstance(), urlForCapture, screenPath, new GoogleAnalyticsModel().setValue("event", "epaper_enrichment_video").setValue("issue", _date).setValue("edition", _edition).setValue("page", _pageNumber).setValue("video_id", uri.getQueryParameter("v")).setValue("url", realUrl.replaceAll("/", "|")).setValue("screen", screenPath).setValue("action", "video").setValue("type", "youtube").setValue("screen_tecnavia", urlForCapture));
    }
}
