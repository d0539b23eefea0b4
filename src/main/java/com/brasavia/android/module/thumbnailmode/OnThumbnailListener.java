/*
 * Callbacks for thumbnail events: a local URL to handle, or a tapped page.
 */
package com.brasavia.android.module.thumbnailmode;

public interface OnThumbnailListener {
    public void onThumbnailHandleLocal(String localURL);
    public void onThumbnailPageClick(int page);
}
