/*
 * Stand-in for React Native's ReactInstanceManager (React Native's runtime needs native libraries that
 * cannot load on the JVM): when the first root view starts, it creates the React context with the
 * UIManager and the native modules its packages create, and keeps the context's current activity.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    /** Null until a root view has started the application. */
    public ReactApplicationContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /**
     * Builds the context at once on the calling thread; React Native creates it on a background
     * thread.
     */
    void createReactContext() {
        if (mCurrentReactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new UIManagerModule(context));
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(context));
        }
        context.initializeWithModules(modules);
        mCurrentReactContext = context;
    }

    void onHostResume(Activity activity) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    void onHostDestroy(Activity activity) {
        if (mCurrentReactContext != null && mCurrentReactContext.getCurrentActivity() == activity) {
            mCurrentReactContext.onHostDestroy();
        }
    }
}
