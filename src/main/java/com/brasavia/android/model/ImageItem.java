/*
 * Carries one image to insert for a page: its type, base64 data and pixel size. The numeric page
 * id, width and height are returned as decimal strings, so a width of 800 comes back as "800".
 */
package com.brasavia.android.model;

public class ImageItem {

	int pageIdForInsert;
	String imageType;
	String base64Image;
	int width;
	int height;
	
	public ImageItem(int pageId, String imageType, String base64Image, int width, int height) {
		this.pageIdForInsert = pageId;
		this.imageType = imageType;
		this.base64Image = base64Image;
		this.width = width;
		this.height = height;
	}
	
	public String getPageIdForInsert() {
		return String.valueOf(pageIdForInsert);
	}

	public String getImageType() {
		return imageType;
	}
	
	public String getBase64Image() {
		return base64Image;
	}

	public String getWidth() {
		return String.valueOf(width);
	}

	public String getHeight() {
		return String.valueOf(height);
	}
	
}
