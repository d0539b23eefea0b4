/*
 * Both methods swap the touch listener of the static reader web view. The change is posted to that
 * view's thread, since JavaScript-interface calls arrive on another thread.
 */
package com.brasavia.android;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * JavaScript interface "WebViewScrollHandler": turns the dragging of the reader's web view
 * (BrasaVia.wbvJavascriptCore) on and off. BrasaVia turns it on when the web app starts.
 */
public class WebViewScrollHandler {
    // Consumes drags, so the web view does not scroll; taps still reach the page.
    private static final View.OnTouchListener NO_SCROLL = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return event.getAction() == MotionEvent.ACTION_MOVE;
        }
    };

    @JavascriptInterface
    public void enableWebViewScroll() {
        // A null listener restores the web view's default touch handling, scrolling included.
        setTouchListener(null);
    }

    @JavascriptInterface
    public void disableWebViewScroll() {
        setTouchListener(NO_SCROLL);
    }

    private static void setTouchListener(final View.OnTouchListener listener) {
        // Read at call time; while it is null, the call does nothing.
        final WebView webView = BrasaVia.wbvJavascriptCore;
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.setOnTouchListener(listener);
                }
            });
        }
    }
}
