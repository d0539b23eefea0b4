/*
 * Stand-in for the gesture handler package's RNGestureHandlerEnabledRootView (it needs React Native's
 * native libraries, which cannot load on the JVM): a React root view; no JavaScript gestures run here.
 */
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {

    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
