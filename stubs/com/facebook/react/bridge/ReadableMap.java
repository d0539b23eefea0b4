/*
 * Stand-in for React Native's ReadableMap (React Native's runtime needs native libraries that cannot load
 * on the JVM): a JavaScript object held as a plain Java map. Reading a missing key throws.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class ReadableMap {

    private final Map<String, Object> mMap;

    ReadableMap(Map<String, Object> map) {
        mMap = map;
    }

    public boolean hasKey(String name) {
        return mMap.containsKey(name);
    }

    public String getString(String name) {
        return (String) get(name);
    }

    public boolean getBoolean(String name) {
        return (Boolean) get(name);
    }

    /** JavaScript numbers are doubles; any Number is read. */
    public int getInt(String name) {
        return ((Number) get(name)).intValue();
    }

    public double getDouble(String name) {
        return ((Number) get(name)).doubleValue();
    }

    public ReadableMap getMap(String name) {
        return (ReadableMap) get(name);
    }

    public HashMap<String, Object> toHashMap() {
        // A shallow copy: nested maps stay ReadableMap objects, while React Native's toHashMap
        // turns them into HashMaps too.
        return new HashMap<>(mMap);
    }

    private Object get(String name) {
        if (!mMap.containsKey(name)) {
            throw new NoSuchElementException("No key " + name + " in the map");
        }
        return mMap.get(name);
    }
}
