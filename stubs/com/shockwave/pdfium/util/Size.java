/*
 * Replacement for Pdfium Android's Size (the served library needs native code that cannot load on the
 * JVM; see PdfiumCore here): a page size.
 */
package com.shockwave.pdfium.util;

/**
 * Unlike Pdfium Android's Size, this has no equals or hashCode, so two sizes with the same width
 * and height do not compare equal.
 */
public class Size {

    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
