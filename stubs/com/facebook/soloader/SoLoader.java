/*
 * Stand-in for SoLoader, React Native's native library loader: React Native's runtime needs native
 * libraries that cannot load on the JVM, and with the stand-ins in stubs/com/facebook/react none is needed.
 */
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

    public static void init(Context context, boolean nativeExopackage) {
    }
}
