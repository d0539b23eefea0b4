/*
 * Video thumbnails return urlThumbnail as is, with no fallback, so they may be null.
 */
package com.lanbetec.model;

public class VideoItem extends NativeItem {

	@Override
	public String getUrlThumbnail()
	{
		return urlThumbnail;
	}
}
