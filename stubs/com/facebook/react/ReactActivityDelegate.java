/*
 * Stand-in for React Native's ReactActivityDelegate (React Native's runtime needs native libraries that
 * cannot load on the JVM): creates the root view, starts the main component in it with the launch
 * options, and tells the React context which activity is in front.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ReactActivityDelegate {

    private final Activity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(mActivity);
    }

    /**
     * Starts the component even when its name is null; React Native's delegate loads the app only
     * when a name is set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        ReactRootView rootView = createRootView();
        rootView.startReactApplication(getReactInstanceManager(), mMainComponentName, getLaunchOptions());
        mActivity.setContentView(rootView);
    }

    protected void onResume() {
        getReactInstanceManager().onHostResume(mActivity);
    }

    /**
     * Builds the instance manager if none exists yet; React Native's delegate acts only when the
     * host already has one.
     */
    protected void onDestroy() {
        getReactInstanceManager().onHostDestroy(mActivity);
    }

    /** No JavaScript receives new intents here, so the intent is left to the activity. */
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }
}
