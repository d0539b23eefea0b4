/*
 * Shadows WebView for the tests through Robolectric's @Implements. Every evaluated script is
 * appended to one static list, and the layout bounds are stored on the view itself.
 */
package com.rennotra;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A WebView as on a device, for the reader's web app: it keeps every script the app evaluates, in
 * order (Robolectric's shadow keeps only the last), and it takes the size its layout gives it
 * (Robolectric's stays 0x0; the reader sizes its pages from the web view). A test class takes it
 * with @Config(shadows = EvaluatedJavascript.class) and clears {@link #scripts} before each test.
 */
@Implements(WebView.class)
public class EvaluatedJavascript extends ShadowWebView {
    /**
     * Static, so it spans every WebView in the process; the copy-on-write list lets a test iterate
     * it while scripts are still being added.
     */
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    @RealObject
    private WebView webView;

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        // Passing the call on keeps the parent shadow's record of the last script and its handling
        // of the callback.
        super.evaluateJavascript(script, callback);
    }

    // WebView hands its frame to its provider, which Robolectric does not have: the view keeps it.
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Worked out before the setters change the edges: the result is true only if at least one
        // edge moved.
        boolean changed = webView.getLeft() != left || webView.getTop() != top || webView.getRight() != right || webView.getBottom() != bottom;
        webView.setLeft(left);
        webView.setTop(top);
        webView.setRight(right);
        webView.setBottom(bottom);
        return changed;
    }
}
