/*
 * Reuses the ad screen's layout and close handling and changes only the web view's client and what
 * back does.
 */
package com.brasavia.android;

import android.os.Bundle;
import android.webkit.WebView;

import com.brasavia.android.module.advertisements.AdvertisementWebViewActivity;
import com.lorsavan.CustomWebViewClient;
import com.maz.usasport.R;

/**
 * Shows the link of the extra "URLTOLOAD" inside the app. The screen is the web-page ad screen
 * (same layout, loading and close button); unlike an ad, links and redirects stay in this view
 * and back steps through the pages visited before it closes.
 */
public class InAppBrowser extends AdvertisementWebViewActivity {

    private static final String TAG = "IN_APP_BROWSER";
    private static final int DEFAULT_RESULT = 1000;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate, which must have set a layout holding R.id.webView.
        webView = (WebView) findViewById(R.id.webView);
        // Setting this client replaces any client the superclass set.
        webView.setWebViewClient(new CustomWebViewClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // As for an ad, the close button is shown once a page is loaded.
                initAfterLoaded();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Each press steps one page back; the screen closes only when no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // DEFAULT_RESULT is the code handed to the ad screen's closeActivity.
            closeActivity(DEFAULT_RESULT);
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
