/*
 * A React Native UI block: execute resolves the view, walks the "props" map and hands each entry
 * to setProp, which finds the setter by reflection and lets convert shape the value for its
 * parameter. Any exception ends the loop and rejects the promise, so props set before the failure
 * stay set.
 */
package com;

import android.view.View;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Sets native properties that React Native does not expose on a view: {target: view tag, props:
 * {name: value}}. Each prop goes to the view's public setter of that name (keepScreenOn calls
 * setKeepScreenOn); JavaScript numbers are converted to the setter's number type. The promise resolves
 * once all are set, and rejects when the view or a setter is missing.
 */
public class CustomNativeProps implements UIBlock {

    private final ReadableMap customNativeProps;
    private final Promise promise;

    public CustomNativeProps(ReadableMap customNativeProps, Promise promise) {
        this.customNativeProps = customNativeProps;
        this.promise = promise;
    }

    @Override
    public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
        try {
            View view = nativeViewHierarchyManager.resolveView(customNativeProps.getInt("target"));
            for (Map.Entry<String, Object> prop : customNativeProps.getMap("props").toHashMap().entrySet()) {
                setProp(view, prop.getKey(), prop.getValue());
            }
            promise.resolve(null);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    private static void setProp(View view, String name, Object value) throws Exception {
        // Example: "keepScreenOn" becomes "setKeepScreenOn"; an empty name throws here, and
        // execute turns that into a rejection.
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // getMethods lists public methods, inherited ones included, in no fixed order, so when two
        // overloads accept a value the one used is not fixed.
        for (Method setter : view.getClass().getMethods()) {
            if (setter.getName().equals(setterName) && setter.getParameterTypes().length == 1) {
                Object argument = convert(setter.getParameterTypes()[0], value);
                // A null from convert means this overload cannot take the value, so the search
                // moves on.
                if (argument != null) {
                    // An exception thrown inside the setter arrives wrapped in
                    // InvocationTargetException and rejects the promise.
                    setter.invoke(view, argument);
                    return;
                }
            }
        }
        throw new NoSuchMethodException(setterName + " for " + value + " on " + view.getClass().getName());
    }

    private static Object convert(Class<?> type, Object value) {
        // Example: 0.5 for setAlpha(float) becomes 0.5f, while for an int parameter it becomes 0,
        // since intValue truncates.
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class) return number.intValue();
            if (type == float.class) return number.floatValue();
            if (type == double.class) return number.doubleValue();
            if (type == long.class) return number.longValue();
        }
        // isInstance is always false for a primitive class, so boolean parameters need their own
        // check against the boxed value.
        if (type == boolean.class && value instanceof Boolean) return value;
        return type.isInstance(value) ? value : null;
    }
}
