/*
 * Catches local URLs on both paths a web view takes, navigation and resource loads, and passes
 * each one to the reader instance.
 */
package com.brasavia.android;

import android.content.Context;
import android.webkit.WebView;

import com.lorsavan.CustomWebViewClient;

/**
 * WebViewClient of the reader's web app (R.id.webview): every "local…" URL the web app opens or
 * loads is a command for BrasaVia.handleLocal.
 */
public class BrasaViaWebViewClient extends CustomWebViewClient {
    public BrasaViaWebViewClient(Context context) {
        super(context);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("local")) {
            BrasaVia.getInstance().handleLocal(url);
            // true keeps the web view from navigating to the command URL.
            return true;
        }
        return false;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Resource requests, such as an image source, skip shouldOverrideUrlLoading, so local URLs
        // loaded that way are caught here.
        if (url != null && url.startsWith("local")) {
            BrasaVia.getInstance().handleLocal(url);
        }
    }
}
