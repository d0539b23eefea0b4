/*
 * Stand-in for React Native's WritableMap (React Native's runtime needs native libraries that cannot load
 * on the JVM): a map built on the Java side and sent to JavaScript.
 */
package com.facebook.react.bridge;

import java.util.Map;

/**
 * Has no put methods, unlike React Native's WritableMap.
 */
public class WritableMap extends ReadableMap {

    WritableMap(Map<String, Object> map) {
        super(map);
    }
}
