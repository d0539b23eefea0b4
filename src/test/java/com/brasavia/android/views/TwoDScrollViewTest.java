/*
 * Robolectric check that TwoDScrollView, laid out at 100x200 around a 500x800 child, clamps scroll
 * and scrollTo on both axes to child size minus view size.
 */
package com.brasavia.android.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwoDScrollViewTest {
    @Test
    public void clampsAScrollToTheChildInBothAxes() {
        Context ctx = RuntimeEnvironment.getApplication();
        TwoDScrollView v = new TwoDScrollView(ctx);
        View child = new View(ctx);
        v.addView(child, new FrameLayout.LayoutParams(500, 800));
        v.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        v.layout(0, 0, 100, 200);

        // X is clamped to 500 - 100 = 400, and the negative Y to 0.
        v.scroll(1000, -50);
        assertEquals(400, v.getAbsScrollX());
        assertEquals(0, v.getScrollY());
        // scrollTo clamps the same way: -5 becomes 0, and 5000 becomes 800 - 200 = 600.
        v.scrollTo(-5, 5000);
        assertEquals(0, v.getAbsScrollX());
        assertEquals(600, v.getScrollY());

        // The reader grows the child and scrolls before the next layout.
        child.getLayoutParams().width = 1000;
        // 850 is over the old X limit of 400 yet is kept, so the clamp follows the widened child
        // before any new layout.
        v.scroll(850, 100);
        assertEquals(850, v.getAbsScrollX());
        assertEquals(100, v.getScrollY());
    }
}
