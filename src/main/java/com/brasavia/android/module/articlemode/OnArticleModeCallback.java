/*
 * Declares one callback, onArticleClose, for a listener to implement.
 */
package com.brasavia.android.module.articlemode;

public interface OnArticleModeCallback {

    void onArticleClose();
}
