/*
 * A pinch runs onScaleBegin, a series of onScale steps and onScaleEnd. They share state through
 * the BrasaVia instance: isScaling marks the pinch, actualScale holds the current scale, and
 * didJustFinishPinching lets the touch listener ignore the closing fling.
 */
package com.brasavia.android;

import android.view.ScaleGestureDetector;

import java.util.HashMap;

/**
 * Pinch zoom on the reader's page strip (BrasaVia.myScaleGestureDetector): the pages follow the
 * fingers between minimumScale and maximumScale and the point between the fingers stays in place;
 * when the pinch ends the reader takes the scale (BrasaVia.setScale, which tells the web app).
 */
public class BrasaViaScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        BrasaVia.getInstance().isScaling = true;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        BrasaVia nm = BrasaVia.getInstance();
        float oldScale = nm.actualScale;
        // Clamped: at scale 2 with maximumScale 3, a factor of 2 gives 3, not 4.
        float newScale = Math.max(nm.minimumScale, Math.min(oldScale * detector.getScaleFactor(), nm.maximumScale));
        float focusX = nm.isRTL() ? nm.myScrollView.getWidth() - detector.getFocusX() : detector.getFocusX();
        HashMap<String, Float> zoom = new HashMap<>();
        zoom.put("newScale", newScale);
        // This keeps the content under the focus fixed. At scale 1, scroll 100 and focus 50, point
        // 150 becomes 300 at scale 2, and scrollX 300 - 50 = 250 leaves it under the fingers.
        zoom.put("scrollX", (nm.myScrollView.getAbsScrollX() + focusX) * newScale / oldScale - focusX);
        zoom.put("scrollY", (nm.myScrollView.getScrollY() + detector.getFocusY()) * newScale / oldScale - detector.getFocusY());
        // Stored before zooming, so the next step multiplies from this one.
        nm.actualScale = newScale;
        nm.performZoomToScale(zoom);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        BrasaVia nm = BrasaVia.getInstance();
        nm.isScaling = false;
        BrasaVia.didJustFinishPinching = true;
        nm.setScale(nm.actualScale);
    }
}
