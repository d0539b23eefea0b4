/*
 * Holds one section of the thumbnail grid. The name and page count are fixed by the constructor.
 * The first page label and the row count start as null and 0 and are set later through their
 * setters. getSectionName and getmSectionName return the same value.
 */
package com.brasavia.android.module.object;

/**
 * One section of the thumbnail grid: its name, its number of pages, the label of its first page
 * and the number of rows (MultiPageViews) it takes.
 */
public class ThumbnailSections {
    private String mSectionName;
    private int mNumberOfPages;
    private String mPageId;
    /**
     * Stays 0 until set, because nothing here derives it from the page count.
     */
    private int numberMulitPageViewsPerSection;

    public ThumbnailSections(String sectionName, int numberOfPages) {
        this.mSectionName = sectionName;
        this.mNumberOfPages = numberOfPages;
    }

    public String getSectionName() {
        return mSectionName;
    }

    public String getmSectionName() {
        return mSectionName;
    }

    public String getmPageId() {
        return mPageId;
    }

    public void setmPageId(String pageId) {
        this.mPageId = pageId;
    }

    public int getNumberMulitPageViewsPerSection() {
        return numberMulitPageViewsPerSection;
    }

    public void setNumberMulitPageViewsPerSection(int numberMulitPageViewsPerSection) {
        this.numberMulitPageViewsPerSection = numberMulitPageViewsPerSection;
    }
}
