/*
 * Opens a photo gallery referenced by a page link. When the app is online, the decoded URL is
 * fetched as a string through Volley. The response is parsed into a gallery and a gallery id is
 * chosen, then GalleryActivity is started with the gallery, a screen-path template and an
 * analytics event model. With no connection, or when the request fails, the offline message is
 * shown instead. The page number, edition and date passed to the constructor feed every path and
 * analytics value.
 */
package com.brasavia.android.extra;

import android.content.Intent;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.lorsavan.Log;
import com.lanbetec.GalleryActivity;
import com.lanbetec.factory.GalleryFactory;
import com.lanbetec.factory.GalleryParser;
import com.library.task.VolleyCallback;
import com.library.task.VolleyInstance;
import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.rennotra.MainApplication;

import java.io.Serializable;
import java.util.HashMap;

public class GalleryIntentLauncher extends ExtraHandler {
    /**
     * Page context set at construction and inserted verbatim into paths and analytics values. A
     * null value appears as the text "null" in the concatenated paths.
     */
    private String _pageNumber;
    private String _edition;
    private String _date;

    public GalleryIntentLauncher(String pageNumber, String edition, String date) {
        _pageNumber = pageNumber;
        _edition = edition;
        _date = date;
    }

    @Override
    public void handle(String url) {
        if (BrasaVia.getInstance().online) {
            // The link arrives encoded and is decoded only for the request. The raw url is still
            // what the id fallback, the extra model and buildAnalytics receive.
            VolleyInstance.getInstance().stringRequest(StringUtils.decode(url), new VolleyCallback() {
                @Override
                public void onStringResponse(String response) {
                    super.onStringResponse(response);
                    Intent i = new Intent(BrasaVia.getInstance(), GalleryActivity.class);

                    MainApplication.shouldSetTriggerFlag = false;

                    GalleryParser galleryParser = GalleryFactory.brasaViaGallery().parse(response, "", "", "");

                    // The id comes from the parsed gallery extras and falls back to the URL's last
                    // path segment.
                    String galleryId = getGalleryId(galleryParser.getExtras(), url);
                    String screenPath = getScreenPath(galleryId);
                    // The gallery travels as a Serializable extra, so the object returned by
                    // gallery() must implement Serializable or this cast fails at runtime.
                    i.putExtra("gallery_item", (Serializable) galleryParser.gallery());
                    i.putExtra("analyticsScreenBasePath", screenPath);
                    // The screen path and the event model both embed the same galleryId, which
                    // keeps the two values consistent.
                    i.putExtra("analyticsScreenExtra", getExtraModel(url, galleryId));

                    BrasaVia.getInstance().startActivity(i);
                    buildAnalytics(url);
                }

                @Override
                public void onFailed(VolleyError error) {
                    super.onFailed(error);
                    BrasaVia.getInstance().showOfflineMessage();
                }
            });

        } else {
            BrasaVia.getInstance().showOfflineMessage();
        }

    }

    /**
     * Picks the id in priority order: the "title" extra, then "id", then the last path segment of
     * the URL. For example, with neither key present and a URL ending in "/galleries/42", the
     * result is "42". Any exception, such as null extras, is logged and leaves the empty string.
     */
    private String getGalleryId(HashMap<String, Object> galleryExtras, String url) {
        String galleryId = "";
        try {
            if (galleryExtras.containsKey("title")) {
                galleryId = String.valueOf(galleryExtras.get("title"));
            } else if (galleryExtras.containsKey("id")) {
                galleryId = String.valueOf(galleryExtras.get("id"));
            } else {
                galleryId = Uri.parse(url).getLastPathSegment();
            }
        } catch (Exception e) {
            Log.log("Extra", e.getMessage());
        }
        return galleryId;
    }

    private void buildAnalytics(String url) {
        // Slashes in the URL become "|" so it stays one path segment. For example, "a/b" yields
        // ".../photoGallery/a|b/" followed by date, edition, page and "/fullpage/browse".
        String previousScreen = "/" + MainApplication.gaBreakout + "/photoGallery/" + url.replaceAll("/", "|") + "/" + _date + "/" + _edition + "/" + _pageNumber + "/fullpage/browse";
        sendAnalytics(BrasaVia.getInstance(), previousScreen, null);
    }

    @Override
    String getScreenPath(String galleryId) {
        // The "{index}" placeholder is kept literal here. It is handed to GalleryActivity as the
        // base path.
        return "/" + getDeviceType() + "/" + _date + "/" + _edition + "/" + _pageNumber + "/gallery/" + galleryId + "/{index}";
    }

    GoogleAnalyticsModel getExtraModel(String url, String galleryId) {
        // Each setValue returns the model, which is what lets the chain build the event in one
        // expression. The URL is stored with slashes replaced by "|".
        return new GoogleAnalyticsModel().setValue("event", "epaper_enrichment_gallery").setValue("issue", _date).setValue("edition", _edition).setValue("page", _pageNumber).setValue("gallery_id", galleryId).setValue("action", "gallery").setValue("url", url.replaceAll("/", "|"));
    }
}
