/*
 * Stand-in for React Native's ReactApplication (React Native's runtime needs native libraries that cannot
 * load on the JVM): the application that holds the ReactNativeHost.
 */
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
