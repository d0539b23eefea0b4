/*
 * Adds only the preview image URL, which GalleryActivity shows as the thumbnail for items of this
 * kind.
 */
package com.lanbetec.model;

/**
 * An item whose content lives elsewhere (embedded markup or a link), shown over a preview image.
 */
public abstract class ExternalSourceItem extends GalleryItem {

	private String previewUrl;

	public String getPreviewUrl()
	{
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl)
	{
		this.previewUrl = previewUrl;
	}
}
