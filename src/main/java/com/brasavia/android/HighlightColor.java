/*
 * Holds four public channels. The four-argument constructor takes red, green, blue, alpha in that
 * order, which differs from the field order.
 */
package com.brasavia.android;

/**
 * Fill colour of the hotspot rectangles on a page. The no-argument colour is fully transparent.
 */
public class HighlightColor {
    public int alpha, red, green, blue;

    public HighlightColor() {
    }

    public HighlightColor(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }
}
