/*
 * Exposes a React Native bridge module named ActivityStarter that JavaScript calls to launch the
 * native SplashActivity, finish the running BrasaVia activity and query device traits.
 * startBrasavia copies its options into static fields of MainApplication and builds three
 * FontModel objects before it starts the splash screen, so those statics are already set when that
 * activity runs. Results go back through the Promise argument: device queries resolve with
 * booleans, a number or strings, and failures arrive as rejections. setCustomNativeProps hands its
 * map and promise to a UI block that runs later on the UI manager's queue.
 */
package com.rennotra;

import android.app.Activity;
import android.content.Intent;

import com.CustomNativeProps;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.SplashActivity;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.library.utilities.AppUtils;
import com.library.utilities.Utils;
import com.brasavia.android.BrasaVia;

/**
 * React Native module "ActivityStarter": launches the native BrasaVia screens and reports device
 * traits.
 */
public class ActivityStarterModule extends ReactContextBaseJavaModule {

    public ActivityStarterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * An exception from any step, such as reading a key from options, is turned into a rejection
     * by the catch below, but MainApplication fields assigned before the failing step keep their
     * new values.
     */
    @ReactMethod
    public void startBrasavia(ReadableMap options, Promise promise) {

        try {
            MainApplication.buildServer = options.getString("buildServer");
            MainApplication.buildPSetup = options.getString("buildPSetup");
            MainApplication.isHTTPS = options.getBoolean("isHTTPS");
            MainApplication.backToRssAfterLogin = options.getBoolean("backToRssAfterLogin");
            MainApplication.isPaywallEnabled = options.getBoolean("isPaywallEnabled");
            MainApplication.brasaviaStartupNavigator = options.getBoolean("startupNavigator");

            MainApplication.splashPortraitUrl = options.getString("splashPortrait");
            MainApplication.splashLandscapeUrl = options.getString("splashLandscape");

            ReactApplicationContext reactContext = getReactApplicationContext();

            // Each FontModel resolves its Typeface in its constructor, so font loading happens
            // here, before the splash activity is started.
            MainApplication.bold = new FontModel(reactContext, options.getMap("fontBold"), SharedFunctions.Fontstyle.BOLD);
            MainApplication.medium = new FontModel(reactContext, options.getMap("fontMedium"), SharedFunctions.Fontstyle.MEDIUM);
            MainApplication.regular = new FontModel(reactContext, options.getMap("fontRegular"), SharedFunctions.Fontstyle.REGULAR);

            Intent splashIntent = new Intent(reactContext, SplashActivity.class);
            splashIntent.putExtra("machineId", options.getString("machineId"));
            // tab is optional and is forwarded only when present, while machineId is always read
            // and put into the intent.
            if(options.hasKey("tab"))
                splashIntent.putExtra("optionPageTab", options.getString("tab"));

            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
            // application context rather than on an Activity.
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reactContext.startActivity(splashIntent);

            // The promise resolves once the launch request is made, not when the splash screen
            // actually appears.
            promise.resolve("Opened");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void closeNativeBrasaVia(Promise promise) {
        // finish only asks the activity to close, and the promise resolves right away without
        // waiting for it to be destroyed.
        Activity brasaVia = BrasaVia.getInstance();
        if (brasaVia != null) {
            brasaVia.finish();
            promise.resolve("Finished BrasaVia");
        }else{
            // Rejects when no BrasaVia instance is live.
            promise.reject(new NullPointerException("BrasaVia not found"));
        }
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this name, and isKindle also uses it as the
        // rejection code.
        return "ActivityStarter";
    }

    @ReactMethod
    public void isGooglePlayServiceAvailable(Promise promise) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int resultCome = api.isGooglePlayServicesAvailable(this.getReactApplicationContext());
        // SERVICE_UPDATING counts as available. Disabled, missing or invalid services reject with
        // one message, and an outdated version rejects with another.
        switch (resultCome){
            case ConnectionResult.SUCCESS:
            case ConnectionResult.SERVICE_UPDATING:
                promise.resolve("google play service available");
                break;
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_INVALID:
                promise.reject(new Exception("Missing google play service"));
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                promise.reject(new Exception("Must update google play service"));
                break;
        }
    }

    @ReactMethod
    public void isKindle(Promise promise) {
        // A non-Kindle device is reported as a rejection with code ActivityStarter, so JavaScript
        // callers must catch it to learn the answer.
        if(AppUtils.isKindle()){
            promise.resolve("Is kindle");
        }else{
            promise.reject(getName(),"Is not kindle");
        }
    }


    @ReactMethod
    public void isTablet(Promise promise){
        promise.resolve(Utils.isTablet(getReactApplicationContext()));
    }

    @ReactMethod
    public void isTabletTenInches(Promise promise){
        promise.resolve(Utils.isTenInchTablet(getReactApplicationContext()));
    }

    @ReactMethod
    public void getInches(Promise promise){
        // The measurement uses the current Activity rather than the application context that the
        // two tablet checks above use.
        promise.resolve(Utils.getScreenDiagonalInches(getCurrentActivity()));
    }

    @ReactMethod
    public void setCustomNativeProps(ReadableMap customNativeProps, Promise promise) {
        // The UI block runs on the UI manager's queue after this method returns, and the promise
        // is passed along for CustomNativeProps to use there.
        UIManagerModule uiManager = this.getReactApplicationContext().getNativeModule(UIManagerModule.class);
        uiManager.addUIBlock(new CustomNativeProps(customNativeProps, promise));
    }
}
