/*
 * Tests how MainActivity hands data to the JavaScript app. The extras of the launch intent become
 * the root view's initial props, a later intent is emitted as the onNewIntent device event, and
 * each BrasaVia broadcast is relayed to its own JavaScript event. listen registers a Java listener
 * on the current context's RCTDeviceEventEmitter and collects each event's map, which the tests
 * count after idling the main looper. The last test checks that broadcasts are ignored while the
 * instance manager has no React context.
 */
package com.rennotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static ReactInstanceManager instanceManager() {
        // The application's React instance manager, shared by every activity in the process.
        return ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    /** Listens to a device event as JavaScript's DeviceEventEmitter.addListener does. */
    private static List<ReadableMap> listen(String eventName) {
        // Filled on the main looper as events are emitted; the tests idle the looper before they
        // count it.
        final List<ReadableMap> received = new ArrayList<>();
        instanceManager().getCurrentReactContext().getJSModule(RCTDeviceEventEmitter.class)
                .addListener(eventName, data -> received.add((ReadableMap) data));
        return received;
    }

    @Test
    public void launchPropsComeFromTheIntentAndANewIntentReachesJavaScript() {
        // The extras another app would send; the test expects isStartedFromAnotherApp "1" to
        // appear as the boolean prop isHelperApp set to true.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("machine", "m1").putExtra("pSetup", "sportsweekly_sample")
                .putExtra("isStartedFromAnotherApp", "1").putExtra("issue", "20240105");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();

        ReactRootView rootView = (ReactRootView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("RennoTra", rootView.getJSModuleName());
        Bundle props = rootView.getAppProperties();
        assertEquals("sportsweekly_sample", props.getString("pSetup"));
        assertEquals("m1", props.getString("machine"));
        assertTrue(props.getBoolean("isHelperApp"));
        assertEquals("20240105", props.getString("issue"));
        // artid was not in the intent, yet the props hold it as an empty string.
        assertEquals("", props.getString("artid"));

        List<ReadableMap> newIntents = listen("onNewIntent");
        // No isStartedFromAnotherApp this time, so the emitted map must have isHelperApp false.
        controller.newIntent(new Intent().putExtra("machine", "m2").putExtra("pSetup", "sportsweekly_sample")
                .putExtra("issue", "20240112").putExtra("artid", "a7"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, newIntents.size());
        assertEquals("m2", newIntents.get(0).getString("machine"));
        assertEquals("20240112", newIntents.get(0).getString("issue"));
        assertEquals("a7", newIntents.get(0).getString("artid"));
        assertFalse(newIntents.get(0).getBoolean("isHelperApp"));

        // without a paper setup the props are empty and nothing is broadcast
        controller.newIntent(new Intent().putExtra("machine", "m3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, newIntents.size());
    }

    @Test
    public void relaysEachBrasaViaBroadcastToItsJavaScriptEvent() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Each pair is a broadcast action suffix and the JavaScript event it must produce; the
        // order matters because only the first five are checked for the data bundle.
        String[][] actionsAndEvents = {
                {"onnewintent", "onNewIntent"}, {"onlogin", "onBrasaViaLogin"},
                {"onanalyticsevent", "onBrasaViaAnalyticsEvent"}, {"onanalyticsscreen", "onBrasaViaAnalyticsScreen"},
                {"onuserndemo", "onBrasaViaSetRnDemo"}, {"ongotorss", "onBrasaViaGoToRss"},
                {"onclose", "onBrasaViaClose"}, {"onlogout", "onBrasaViaLogout"},
                {"onanalyticsclear", "onBrasaViaAnalyticsClear"}};
        for (int i = 0; i < actionsAndEvents.length; i++) {
            // A new listener for each event, so each list sees only its own event.
            List<ReadableMap> received = listen(actionsAndEvents[i][1]);
            Bundle data = new Bundle();
            data.putString("userid", "42");
            // sent the way the reader's screens send them (BaseActivity.sendBrasaViaBroadcast)
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent("com.rennotra.brasavia." + actionsAndEvents[i][0]).putExtra("data", data));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(actionsAndEvents[i][1], 1, received.size());
            // the first five carry the sender's values, the others an empty map
            assertEquals(actionsAndEvents[i][1], i < 5, received.get(0).hasKey("userid"));
            if (i < 5) {
                assertEquals("42", received.get(0).getString("userid"));
            }
        }
    }

    @Test
    public void dropsBroadcastsUntilTheReactContextExists() {
        // MainActivity builds its receiver on the instance manager, whose context JavaScript may not have yet
        BrasaViaReceiver receiver = new BrasaViaReceiver(instanceManager());
        assertNull(instanceManager().getCurrentReactContext());
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(BrasaViaReceiver.BROADCAST_ON_CLOSE));

        Robolectric.buildActivity(MainActivity.class).setup();
        List<ReadableMap> closes = listen("onBrasaViaClose");
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(BrasaViaReceiver.BROADCAST_ON_CLOSE));
        // Only the close sent after the context exists arrives; the one dropped earlier was not
        // kept for later.
        assertEquals(1, closes.size());
    }
}
