/*
 * Stand-in for React Native's Arguments (React Native's runtime needs native libraries that cannot load
 * on the JVM): builds maps from a Bundle, or from the plain Java map that stands for a JavaScript object
 * (the JavaScript side, a test or the example, passes its arguments through makeNativeMap).
 */
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableMap(new HashMap<String, Object>());
    }

    /** Copies the Bundle's values; a nested Bundle becomes a nested map. */
    public static WritableMap fromBundle(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Non-Bundle values are kept as they are; React Native's version converts lists and
            // arrays, and throws on types it cannot convert.
            map.put(key, value instanceof Bundle ? fromBundle((Bundle) value) : value);
        }
        return new WritableMap(map);
    }

    /** A nested Map becomes a nested map. */
    @SuppressWarnings("unchecked")
    public static WritableMap makeNativeMap(Map<String, Object> objects) {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : objects.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof Map ? makeNativeMap((Map<String, Object>) value) : value);
        }
        return new WritableMap(map);
    }
}
