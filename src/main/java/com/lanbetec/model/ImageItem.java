/*
 * Image thumbnails fall back to getUrl() when urlThumbnail is null or empty.
 */
package com.lanbetec.model;

public class ImageItem extends NativeItem {

	@Override
	public String getUrlThumbnail()
	{
		if(urlThumbnail != null && !urlThumbnail.equals(""))
			return urlThumbnail;
		else
			return getUrl();
	}

}
