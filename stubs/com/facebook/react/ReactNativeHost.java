/*
 * Stand-in for React Native's ReactNativeHost (React Native's runtime needs native libraries that cannot
 * load on the JVM): builds the ReactInstanceManager once, from the packages getPackages() returns.
 */
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages());
        }
        return mReactInstanceManager;
    }

    public abstract boolean getUseDeveloperSupport();

    /**
     * Abstract here; React Native's host has a default, "index.android".
     */
    protected abstract String getJSMainModuleName();

    protected abstract List<ReactPackage> getPackages();
}
