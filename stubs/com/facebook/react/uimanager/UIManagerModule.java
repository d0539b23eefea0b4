/*
 * Stand-in for React Native's UIManagerModule (React Native's runtime needs native libraries that cannot
 * load on the JVM): the core module that runs UI blocks on the main thread.
 */
package com.facebook.react.uimanager;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class UIManagerModule extends ReactContextBaseJavaModule {

    private final NativeViewHierarchyManager mNativeViewHierarchyManager;

    public UIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mNativeViewHierarchyManager = new NativeViewHierarchyManager(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public void addUIBlock(final UIBlock block) {
        // Posted at once; React Native runs the block with the next batch of UI operations.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                block.execute(mNativeViewHierarchyManager);
            }
        });
    }
}
