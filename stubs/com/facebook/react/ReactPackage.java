/*
 * Stand-in for React Native's ReactPackage (React Native's runtime needs native libraries that cannot
 * load on the JVM): a package gives the ReactInstanceManager its native modules. View managers are left
 * out: no JavaScript UI is laid out here.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {

    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
