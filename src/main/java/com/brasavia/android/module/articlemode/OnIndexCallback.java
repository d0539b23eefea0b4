/*
 * Declares one callback, onIndexClose, for a listener to implement.
 */
package com.brasavia.android.module.articlemode;

public interface OnIndexCallback{

    void onIndexClose();
}
