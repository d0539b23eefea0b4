/*
 * React Native asks this package for its native modules when it builds a React context. Each call
 * creates fresh module objects bound to the given ReactApplicationContext, and JavaScript then
 * reaches them through NativeModules.
 */
package com.rennotra;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.zentedor.pdf.RCTPdfUtilityModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the app's own native modules with React Native: "ActivityStarter" and "PdfUtility".
 */
public class ActivityStarterReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new ActivityStarterModule(reactContext));
        modules.add(new RCTPdfUtilityModule(reactContext));
        return modules;
    }
}
