/*
 * An external-source item that also carries a preview text and its colour, both plain strings that
 * the getters and setters store and return unchanged.
 */
package com.lanbetec.model;

public class LinkItem extends ExternalSourceItem {

	private String previewText;
	private String previewTextColor;

	public String getPreviewText()
	{
		return previewText;
	}

	public void setPreviewText(String previewText)
	{
		this.previewText = previewText;
	}

	public String getPreviewTextColor()
	{
		return previewTextColor;
	}

	public void setPreviewTextColor(String previewTextColor)
	{
		this.previewTextColor = previewTextColor;
	}
}
