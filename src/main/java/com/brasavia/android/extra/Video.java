/*
 * Plays a video link in an external player. The URL is decoded and parsed, analytics are sent, and
 * then an HTTP connection is followed hop by hop through its Location header until the content
 * type mentions video. That content type and the decoded URI go into a VIEW intent. Any exception
 * along the way shows a short toast instead of starting a player.
 */
package com.brasavia.android.extra;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.rennotra.MainApplication;

import java.net.HttpURLConnection;
import java.net.URL;

public class Video extends ExtraHandler {

    private String _date = "";
    private String _edition = "";
    private String _pageNumber = "";

    public Video(String pageNumber, String edition, String date) {
        _date = date;
        _edition = edition;
        _pageNumber = pageNumber;
    }

    @Override
    public void handle(String url) {

        // The URL is decoded once. The same string feeds the analytics URI, the first connection
        // and the intent data.
        final String urlToStartWith = StringUtils.decode(url);
        try {
            Uri uri = Uri.parse(urlToStartWith);
            buildAnalytics(uri);

            HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlToStartWith).openConnection();
            // With automatic redirects off, the first response's own headers are visible, so the
            // loop can read content-type and Location itself. The first getHeaderField call is
            // what opens the connection.
            urlConnection.setInstanceFollowRedirects(false);

            // follow redirects by hand until the response is a video
            while (!urlConnection.getHeaderField("content-type").contains("video")) {
                urlConnection = (HttpURLConnection) new URL(urlConnection.getHeaderField("Location")).openConnection();
            }

            final Intent videoIntent = new Intent(Intent.ACTION_VIEW);
            // The intent carries the original decoded URI, not the last redirect target, together
            // with the content type of the final response.
            videoIntent.setDataAndType(uri, urlConnection.getHeaderField("content-type"));
            BrasaVia.getInstance().startActivity(videoIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(BrasaVia.getInstance(), "This video could not be loaded.", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    String getScreenPath(String lastPathSegment) {
        // For example, page "3", edition "city" and last segment "clip.mp4" give "/", then the
        // breakout value, "/", the date, and "/city/3/video/clip.mp4".
        return "/" + MainApplication.gaBreakout + "/" + _date + "/" + _edition + "/" + _pageNumber + "/video/" + lastPathSegment;
    }

    private void buildAnalytics(Uri uri) {
        final String realUrl = uri.toString();

        String screenPath = getScreenPath(uri.getLastPathSegment());
        // Slashes in the URL become "|" so the whole URL stays a single path segment.
        String previousScreen = "/" + MainApplication.gaBreakout + "/clickThroughs/" + realUrl.replaceAll("/", "|") + "/" + _date + "/" + _edition + "/" + _pageNumber + "/fullpage/browse";

        // getScreenPath always returns a concatenated string, never null, so the base class does
        // send this screen event.
        sendAnalytics(BrasaVia.getInstance(), previousScreen, screenPath, new GoogleAnalyticsModel().setValue("event", "epaper_enrichment_video")
                .setValue("issue", _date).setValue("edition", _edition).setValue("page", _pageNumber)
                .setValue("video_id", uri.getLastPathSegment())
                .setValue("action", "video").setValue("url", realUrl.replaceAll("/", "|"))
                .setValue("screen", screenPath).setValue("action", "video").setValue("type", "video").setValue("screen_tecnavia", previousScreen));
    }
}
