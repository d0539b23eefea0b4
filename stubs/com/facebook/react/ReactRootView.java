/*
 * Stand-in for React Native's ReactRootView (React Native's runtime needs native libraries that cannot
 * load on the JVM): an empty view that starts the React context and keeps the main component's name and
 * the launch options it was started with, where the JavaScript side (a test, the example) reads them.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    private String mJSModuleName;
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * The instance manager is only asked for a context, not kept, unlike React Native's root view.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        reactInstanceManager.createReactContext();
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }
}
