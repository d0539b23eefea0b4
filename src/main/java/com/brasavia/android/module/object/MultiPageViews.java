/*
 * Groups three PageThumbnail references, a doubleTruck flag and a section name, all set once by
 * the constructor and exposed only through getters. The fields have package access, so code in
 * this package can still change them.
 */
package com.brasavia.android.module.object;

public class MultiPageViews {
	PageThumbnail th1, th2, thDb;
	boolean doubleTruck;
	String sectionName;

	public MultiPageViews(PageThumbnail th1, PageThumbnail th2, PageThumbnail thDb, boolean doubleTruck, String sectionName) {
		super();
		this.th1 = th1;
		this.th2 = th2;
		this.thDb = thDb;
		this.doubleTruck = doubleTruck;
		this.sectionName = sectionName;
	}

	public PageThumbnail getThumbnail1() {
		return th1;
	}

	public PageThumbnail getThumbnail2() {
		return th2;
	}

	public PageThumbnail getThumbnailDoubleTruck() {
		return thDb;
	}

	public boolean getDoubleTruck() {
		return doubleTruck;
	}

	public String getSectionName() {
		return sectionName;
	}
}
