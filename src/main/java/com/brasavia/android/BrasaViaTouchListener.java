/*
 * Both kinds of tap go through tapToJavascript, which turns a screen point into a page index and a
 * point on that page in unscaled units. onDown runs at the start of every gesture, which limits
 * the pinch flag to the next touch.
 */
package com.brasavia.android;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the reader's page strip (BrasaVia.myGestureDetector). A tap or a double tap goes
 * to the web app with the page and the point on it, in the units twoFingerTap uses; the web app
 * answers a double tap with local://xc_setZoom. A fling to the left calls onSwipeLeft.
 */
public class BrasaViaTouchListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
        // Reset at every new touch, so only the fling that ends a pinch is ignored.
        BrasaVia.didJustFinishPinching = false;
        return super.onDown(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return tapToJavascript("xc_clickedXY", e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        BrasaVia nm = BrasaVia.getInstance();
        nm.justDoubleTapped = true;
        nm.zoomedFromUser = true;
        return tapToJavascript("xc_doubleClickedXY", e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // the lift that ends a pinch is no swipe
        if (!BrasaVia.didJustFinishPinching && e1 != null && Math.abs(velocityX) > Math.abs(velocityY)
                && e2.getX() < e1.getX()) {
            onSwipeLeft();
        }
        // false leaves the fling unconsumed in every case.
        return false;
    }

    /**
     * A swipe to the left; the reader overrides it (special sections after the last page).
     */
    public void onSwipeLeft() {
    }

    private static boolean tapToJavascript(String function, MotionEvent e) {
        BrasaVia nm = BrasaVia.getInstance();
        // Example: slotWidth 300 at scale 2 gives a 600-pixel slot, so x 1500 is page 2 and
        // xOnPage is (1500 - 1200) / 2 = 150.
        float slot = nm.slotWidth * nm.actualScale;
        // x from the strip's start edge, which is the right one in right-to-left layouts
        float x = nm.myScrollView.getAbsScrollX() + (nm.isRTL() ? nm.myScrollView.getWidth() - e.getX() : e.getX());
        int pageId = (int) (x / slot);
        // A point past the pages calls nothing and leaves the tap unconsumed.
        if (pageId < 0 || pageId >= nm.pages.length) {
            return false;
        }
        int xOnPage = (int) ((x - pageId * slot) / nm.actualScale);
        // right half of a spread: the spread's left page
        if (nm.pages[pageId].equals("-1")) {
            // If pages[2] is "-1", the example above becomes page 1 with xOnPage 450, on the
            // spread's right half.
            pageId--;
            xOnPage += nm.slotWidth;
        }
        int yOnPage = (int) ((nm.myScrollView.getScrollY() + e.getY()) / nm.actualScale);
        int width = nm.slotWidth * (nm.doubleTrucks[pageId] ? 2 : 1);
        // Page ids are strings, pasted unquoted as the first argument.
        BrasaVia.executeJavascript(function + "(" + nm.pages[pageId] + "," + xOnPage + "," + yOnPage + ","
                + width + "," + nm.pageHeight + ")");
        return true;
    }
}
