/*
 * Stand-in for React Native's NativeModule (React Native's runtime needs native libraries that cannot
 * load on the JVM): a module the React context hands out, known to JavaScript by its name.
 */
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
