/*
 * Tests two methods of the ActivityStarterModule React Native module, reached through the React
 * context of a MainActivity that Robolectric creates and sets up. startBrasavia must reject
 * options that lack machineId and start no activity. setCustomNativeProps must apply a map of
 * props to the view whose id matches the target tag, and must reject the call when no such view
 * exists. Both methods answer through a JsPromise, read right after the call or after the main
 * looper idles.
 */
package com.rennotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityStarterModuleTest {

    private static ActivityStarterModule activityStarter(ReactApplicationContext reactContext) {
        // Gives the module instance registered in this React context, the same object JavaScript
        // calls.
        return reactContext.getNativeModule(ActivityStarterModule.class);
    }

    @Test
    public void startBrasaviaRejectsOptionsWithoutAMachineIdAndStartsNothing() {
        // The test relies on setup leaving the instance manager with a current React context,
        // which is read next.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext reactContext = ((MainApplication) activity.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        // A font map with the four keys the options carry, its file and source left empty.
        Map<String, Object> font = new HashMap<>();
        font.put("font", "sans-serif");
        font.put("fontWeb", "Arial");
        font.put("fileName", "");
        font.put("src", "");
        Map<String, Object> options = new HashMap<>();
        // the app's own values, so that the fields startBrasavia sets before it fails keep them
        options.put("buildServer", MainApplication.buildServer);
        options.put("buildPSetup", MainApplication.buildPSetup);
        options.put("isHTTPS", MainApplication.isHTTPS);
        options.put("backToRssAfterLogin", MainApplication.backToRssAfterLogin);
        options.put("isPaywallEnabled", MainApplication.isPaywallEnabled);
        options.put("startupNavigator", MainApplication.brasaviaStartupNavigator);
        options.put("splashPortrait", "");
        options.put("splashLandscape", "");
        options.put("fontBold", font);
        options.put("fontMedium", font);
        options.put("fontRegular", font);

        JsPromise promise = new JsPromise();
        activityStarter(reactContext).startBrasavia(Arguments.makeNativeMap(options), promise);
        // Read without await: the rejection must already be recorded when startBrasavia returns.
        assertNull(promise.value);
        assertTrue(String.valueOf(promise.rejection).contains("machineId"));
        // Robolectric records every started activity; null means the failed start launched
        // nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void setCustomNativePropsSetsThePropsOnTheViewWithTheTag() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext reactContext = ((MainApplication) activity.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        // the view JavaScript laid out under tag 5
        View view = new View(activity);
        // The target tag is matched against a view id. This plain View goes under the first child
        // of the content root so the lookup can find it.
        view.setId(5);
        ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).addView(view);

        Map<String, Object> props = new HashMap<>();
        props.put("alpha", 0.5);
        props.put("keepScreenOn", true);
        Map<String, Object> call = new HashMap<>();
        // Numbers cross the bridge as doubles, so the tag is given as 5.0.
        call.put("target", 5.0);
        call.put("props", props);
        JsPromise promise = new JsPromise();
        activityStarter(reactContext).setCustomNativeProps(Arguments.makeNativeMap(call), promise);
        // The props are applied on the main looper; idling it runs that work before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(promise.rejection);
        assertEquals(0.5f, view.getAlpha(), 0f);
        assertTrue(view.getKeepScreenOn());

        // The same props with a tag that no view has; the promise must be rejected.
        call.put("target", 6.0);
        JsPromise noView = new JsPromise();
        activityStarter(reactContext).setCustomNativeProps(Arguments.makeNativeMap(call), noView);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(noView.rejection);
    }
}
