/*
 * Stand-in for React Native's ReactApplicationContext and ReactContext (React Native's runtime needs
 * native libraries that cannot load on the JVM): the application context that hands out the native
 * modules the packages created, the device event emitter (the one JavaScript module called here) and
 * the activity in front.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {

    private final DeviceEventManagerModule.RCTDeviceEventEmitter mEventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter();
    private List<NativeModule> mNativeModules = new ArrayList<>();
    private volatile Activity mCurrentActivity;

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    public void initializeWithModules(List<NativeModule> modules) {
        mNativeModules = modules;
    }

    /** The first module of the given class, or null when no package created one. */
    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : mNativeModules) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    /** The module JavaScript knows by this name (NativeModules.<name>), or null when none has it. */
    public NativeModule getNativeModule(String moduleName) {
        for (NativeModule module : mNativeModules) {
            if (module.getName().equals(moduleName)) {
                return module;
            }
        }
        return null;
    }

    public <T> T getJSModule(Class<T> jsModuleClass) {
        // Every class gets the one event emitter, so asking for any other JavaScript module throws
        // ClassCastException; React Native gives a module for each interface.
        return jsModuleClass.cast(mEventEmitter);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void onHostResume(Activity activity) {
        // Only records the activity; unlike React Native, no lifecycle listeners are told.
        mCurrentActivity = activity;
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }
}
