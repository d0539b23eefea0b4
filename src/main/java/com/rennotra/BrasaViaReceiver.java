/*
 * Receives broadcasts, picks a handler by the intent's action and forwards each one to JS as a
 * named React Native device event. Five actions carry an optional Bundle under the "data" extra,
 * which is converted to a JS map; the other four send no payload. All handlers go through
 * sendEvent, which emits through the current React context of the injected ReactInstanceManager,
 * so nothing reaches JS while no context exists. The handler methods are public and can also be
 * called directly.
 */
package com.rennotra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Relays BrasaVia broadcasts to JS as device events through the current React context.
 */
public class BrasaViaReceiver extends BroadcastReceiver {

    public static final String BROADCAST_ON_NEW_INTENT = "com.rennotra.brasavia.onnewintent";
    /**
     * Extra key under which senders put the payload Bundle; it is read with getBundleExtra, so a
     * payload stored under this key as any other type comes back null.
     */
    public static final String BUNDLE_EXTRA = "data";
    public static final String BROADCAST_ON_GOTORSS = "com.rennotra.brasavia.ongotorss";
    public static final String BROADCAST_ON_CLOSE = "com.rennotra.brasavia.onclose";
    public static final String BROADCAST_ON_LOGIN = "com.rennotra.brasavia.onlogin";
    public static final String BROADCAST_ON_LOGOUT = "com.rennotra.brasavia.onlogout";
    public static final String BROADCAST_ON_ANALYTICS_EVENT = "com.rennotra.brasavia.onanalyticsevent";
    public static final String BROADCAST_ON_ANALYTICS_SCREEN = "com.rennotra.brasavia.onanalyticsscreen";
    public static final String BROADCAST_ON_ANALYTICS_CLEAR = "com.rennotra.brasavia.onanalyticsclear";
    public static final String BROADCAST_ON_USE_RN_DEMO = "com.rennotra.brasavia.onuserndemo";

    /**
     * May be null; sendEvent then drops every event instead of failing.
     */
    private ReactInstanceManager instanceManager;

    public BrasaViaReceiver(ReactInstanceManager instanceManager) {
        this.instanceManager = instanceManager;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent with no action cannot match any case, so it is ignored; actions not listed
        // below fall through the switch and are ignored as well.
        if (action == null) {
            return;
        }
        switch (action) {
            case BROADCAST_ON_NEW_INTENT:
                sendOnNewIntent(intent.getBundleExtra(BUNDLE_EXTRA));
                break;
            case BROADCAST_ON_GOTORSS:
                sendGoToRss();
                break;
            case BROADCAST_ON_CLOSE:
                sendClose();
                break;
            case BROADCAST_ON_LOGIN:
                // Example: a login broadcast with "data" = {token: "t1"} emits onBrasaViaLogin
                // with {token: "t1"}; without the extra, JS receives {}.
                sendLogin(intent.getBundleExtra(BUNDLE_EXTRA));
                break;
            case BROADCAST_ON_LOGOUT:
                sendLogout();
                break;
            case BROADCAST_ON_ANALYTICS_EVENT:
                sendAnalyticsEvent(intent.getBundleExtra(BUNDLE_EXTRA));
                break;
            case BROADCAST_ON_ANALYTICS_SCREEN:
                sendAnalyticsScreen(intent.getBundleExtra(BUNDLE_EXTRA));
                break;
            case BROADCAST_ON_ANALYTICS_CLEAR:
                sendAnalyticsClear();
                break;
            case BROADCAST_ON_USE_RN_DEMO:
                sendUseRnDemo(intent.getBundleExtra(BUNDLE_EXTRA));
                break;
        }

    }

    public void sendUseRnDemo(Bundle dataBundle){
        sendEvent(instanceManager, "onBrasaViaSetRnDemo", dataBundle != null ? Arguments.fromBundle(dataBundle) : null);
    }

    public void sendAnalyticsClear(){
        sendEvent(instanceManager, "onBrasaViaAnalyticsClear", null);
    }
    public void sendAnalyticsScreen(Bundle dataBundle){
        sendEvent(instanceManager, "onBrasaViaAnalyticsScreen", dataBundle != null ? Arguments.fromBundle(dataBundle) : null);
    }
    public void sendAnalyticsEvent(Bundle dataBundle){
        sendEvent(instanceManager, "onBrasaViaAnalyticsEvent", dataBundle != null ? Arguments.fromBundle(dataBundle) : null);
    }
    public void sendLogout(){
        sendEvent(instanceManager, "onBrasaViaLogout", null);
    }
    public void sendLogin(Bundle dataBundle){
        sendEvent(instanceManager, "onBrasaViaLogin", dataBundle != null ? Arguments.fromBundle(dataBundle) : null);
    }
    public void sendClose(){
        sendEvent(instanceManager, "onBrasaViaClose", null);
    }
    public void sendGoToRss(){
        sendEvent(instanceManager, "onBrasaViaGoToRss", null);
    }

    /**
     * Unlike the other handlers, this one converts the bundle itself and catches
     * NullPointerException from the conversion, so onNewIntent is still sent, with an empty map.
     */
    public void sendOnNewIntent(Bundle dataBundle){
        WritableMap data;
        try {
            data = Arguments.fromBundle(dataBundle);
        } catch (java.lang.NullPointerException e) {
            data = Arguments.createMap();
        }
        sendEvent(instanceManager, "onNewIntent", data);
    }

    /**
     * Emits only when a React context is current; otherwise the event is dropped, not queued. A
     * null payload becomes an empty map, so JS listeners always get an object. Any exception
     * during emit is printed and swallowed, so onReceive never propagates it.
     */
    private void sendEvent(ReactInstanceManager instanceManager, String eventName, WritableMap data) {
        try {
            if (instanceManager != null && instanceManager.getCurrentReactContext() != null) {
                if(data == null){
                    data = Arguments.createMap();
                }
                instanceManager.getCurrentReactContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(eventName, data);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
