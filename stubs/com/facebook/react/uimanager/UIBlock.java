/*
 * Stand-in for React Native's UIBlock (React Native's runtime needs native libraries that cannot load on
 * the JVM): work that runs on the main thread with the native views at hand.
 */
package com.facebook.react.uimanager;

public interface UIBlock {

    void execute(NativeViewHierarchyManager nativeViewHierarchyManager);
}
