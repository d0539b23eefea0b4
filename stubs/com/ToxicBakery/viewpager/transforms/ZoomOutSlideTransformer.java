/*
 * Stand-in for the page-transformer library's ZoomOutSlideTransformer: the served 2.0.24 is built
 * on the old support ViewPager, which the code's androidx ViewPager cannot take. An androidx
 * ViewPager.PageTransformer that shrinks and fades the pages beside the current one as they slide.
 */
package com.ToxicBakery.viewpager.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutSlideTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = .85f;
    private static final float MIN_ALPHA = .5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0);
            return;
        }
        // 1 for the current page, MIN_SCALE for a page one width away.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float margin = page.getWidth() * (1 - scale) / 2;
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight() / 2f);
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Slides the shrunk page towards the current one to close the gap its shrinking leaves.
        page.setTranslationX(position < 0 ? margin : -margin);
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
