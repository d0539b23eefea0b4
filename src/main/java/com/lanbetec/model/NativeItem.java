/*
 * Plain holder of a native item's thumbnail URL, caption, file extension and title;
 * GalleryActivity uses the thumbnail URL for the strip.
 */
package com.lanbetec.model;

/**
 * An item the app shows itself (image or video), with a thumbnail, a title and a caption.
 */
public abstract class NativeItem extends GalleryItem {

	/**
	 * Protected rather than private, so subclasses can set it without going through the setter.
	 */
	protected String urlThumbnail;
	private String caption;
	private String extension;
	private String title;

	public String getUrlThumbnail()
	{
		return urlThumbnail;
	}

	public void setUrlThumbnail(String urlThumbnail)
	{
		this.urlThumbnail = urlThumbnail;
	}

	public String getCaption()
	{
		return caption;
	}

	public void setCaption(String caption)
	{
		this.caption = caption;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
