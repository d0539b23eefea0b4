package com.rennotra;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every script the app evaluates in a WebView, in order (Robolectric's shadow keeps only the
 * last). A test class takes it with @Config(shadows = EvaluatedJavascript.class) and clears
 * {@link #scripts} before each test.
 */
@Implements(WebView.class)
public class EvaluatedJavascript extends ShadowWebView {
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }
}
