/*
 * One shared instance whose synchronized put and get any thread may call. put replaces the value
 * under the same key, get gives null for an unknown key, and nothing removes entries, so stored
 * objects stay referenced.
 */
package com.brasavia.android;

import java.util.HashMap;

/**
 * Process-wide map from a name to an object, so one screen can reach another (OptionPage registers
 * itself under its class name).
 */
public class Registry {
    private static final Registry instance = new Registry();
    private final HashMap<String, Object> objects = new HashMap<>();

    public static Registry getInstance() {
        return instance;
    }

    public synchronized void put(String key, Object value) {
        objects.put(key, value);
    }

    public synchronized Object get(String key) {
        return objects.get(key);
    }
}
