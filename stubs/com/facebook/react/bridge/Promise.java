/*
 * Stand-in for React Native's Promise (React Native's runtime needs native libraries that cannot load on
 * the JVM): the answer to a JavaScript call; the caller (a test, the example) implements it.
 */
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    void reject(Throwable throwable);

    void reject(String code, String message);

    void reject(String message);
}
