/*
 * Stand-in for the community React Native package RNFirebaseAdMobPackage, which MainApplication registers: its modules
 * need React Native's native libraries, which cannot load on the JVM, and no JavaScript calls them here,
 * so it has none.
 */
package io.invertase.firebase.admob;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class RNFirebaseAdMobPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
