/*
 * Single-method listener that receives a downloaded image as a Drawable.
 */
package com.brasavia.android.callback;

import android.graphics.drawable.Drawable;

public interface JsonDownloadImageCallback {
    /**
     * Executed when image is downloaded.
     */
    public void callback(Drawable image);
}
