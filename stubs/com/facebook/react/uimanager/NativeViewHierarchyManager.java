/*
 * Stand-in for React Native's NativeViewHierarchyManager (React Native's runtime needs native libraries
 * that cannot load on the JVM): finds a view by its tag, which is the view's id in the activity in front.
 */
package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;

public class NativeViewHierarchyManager {

    private final ReactApplicationContext mReactContext;

    NativeViewHierarchyManager(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
    }

    /** Throws when no activity is in front or it holds no view with that tag. */
    public View resolveView(int tag) {
        Activity activity = mReactContext.getCurrentActivity();
        View view = activity != null ? activity.findViewById(tag) : null;
        if (view == null) {
            // Throws IllegalArgumentException where React Native throws
            // IllegalViewOperationException.
            throw new IllegalArgumentException("No view with tag " + tag);
        }
        return view;
    }
}
