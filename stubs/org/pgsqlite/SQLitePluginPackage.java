/*
 * Stand-in for the community React Native package SQLitePluginPackage, which MainApplication registers: its modules
 * need React Native's native libraries, which cannot load on the JVM, and no JavaScript calls them here,
 * so it has none.
 */
package org.pgsqlite;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class SQLitePluginPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Returns no modules, unlike the community package, which gives its SQLite native module
        // for JavaScript to call.
        return Collections.emptyList();
    }
}
