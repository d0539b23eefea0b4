/*
 * Stand-in for the PackageList that React Native's autolinking generates at build time (React Native's
 * runtime needs native libraries that cannot load on the JVM): nothing is autolinked here, so the list
 * starts empty and MainApplication adds its packages by hand.
 */
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

public class PackageList {

    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public List<ReactPackage> getPackages() {
        // Empty here; the generated list always starts with MainReactPackage.
        return new ArrayList<>();
    }
}
