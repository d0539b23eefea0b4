/*
 * Holds the fields common to every gallery entry as plain bean properties with no checks;
 * subclasses add their own image fields.
 */
package com.lanbetec.model;

import java.io.Serializable;

/**
 * One entry of a gallery; the whole list travels to GalleryActivity as the extra "gallery_item",
 * so every item is Serializable.
 */
public abstract class GalleryItem implements Serializable {

	private String url;
	private String type;
	/**
	 * Stays 0 until setIndex is called.
	 */
	private int index;

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * The position in the source gallery; GalleryActivity puts it into the analytics screen path.
	 */
	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}
}
