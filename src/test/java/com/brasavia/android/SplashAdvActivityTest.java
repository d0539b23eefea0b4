/*
 * Drives the splash ad screen under Robolectric. start builds the activity with an image address,
 * a tap link and a display time as extras. One test lets the paused main looper reach the display
 * time. The other taps the content view's first child, which must start a view intent for the link
 * and close the screen.
 */
package com.brasavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashAdvActivityTest {

    /**
     * The display time is given in milliseconds, as the looper steps in closesItselfAfterDuration
     * show.
     */
    private SplashAdvActivity start(int duration) {
        Intent intent = new Intent()
                .putExtra("IMAGETOLOAD", "http://127.0.0.1:1/adv.png")
                .putExtra("URLTOLOAD", "http://example.com/offer")
                .putExtra("DURATION", duration);
        return Robolectric.buildActivity(SplashAdvActivity.class, intent).setup().get();
    }

    @Test
    public void closesItselfAfterDuration() {
        SplashAdvActivity activity = start(3000);

        // 2900 ms is just short of the 3000 passed to start, so the screen must still be open; the
        // next 100 ms reach exactly 3000 and must close it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOpensTheAdLinkAndCloses() {
        SplashAdvActivity activity = start(3000);

        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();

        // The tap starts the link synchronously, so the intent is already queued in the activity's
        // shadow without any idling.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com/offer", opened.getDataString());
        assertTrue(activity.isFinishing());
    }
}
