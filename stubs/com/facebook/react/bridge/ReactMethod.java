/*
 * Stand-in for React Native's ReactMethod annotation (React Native's runtime needs native libraries that
 * cannot load on the JVM): marks the module methods JavaScript calls.
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Has no isBlockingSynchronousMethod element, unlike React Native's annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
