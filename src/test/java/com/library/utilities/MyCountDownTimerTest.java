/*
 * Robolectric check that AppUtils.handleFunction calls its HandleFinishListener once after the
 * given 3000 ms. The main looper's clock is advanced with idleFor in place of real waiting.
 */
package com.library.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.library.listener.HandleFinishListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MyCountDownTimerTest {

    /**
     * The ad screens' auto close and delayed close button (AppUtils.handleFunction): the timer
     * starts where it is made and runs the listener once, when the delay ends.
     */
    @Test
    public void handleFunctionRunsTheListenerOnceWhenTheDelayEnds() {
        // AtomicInteger lets the anonymous listener change the count.
        final AtomicInteger finished = new AtomicInteger();

        AppUtils.handleFunction(new HandleFinishListener() {
            @Override
            public void onFinish() {
                finished.incrementAndGet();
            }
        }, 3000);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // At 2900 ms, just short of 3000, the listener has not run yet.
        assertEquals(0, finished.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // The clock now reaches 7900 ms, past a second 3000 ms span, yet the count is still 1, so
        // the listener does not repeat.
        assertEquals(1, finished.get());
    }
}
