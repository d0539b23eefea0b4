/*
 * Callback reporting which thumbnail position the user tapped.
 */
package com.lanbetec.callback;

public interface OnThumbnailClickListener {
    void onThumbmailClick(int position);
}
