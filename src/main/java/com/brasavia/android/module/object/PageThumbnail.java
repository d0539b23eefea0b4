/*
 * Holds the values one thumbnail cell needs, all given to the constructor except shownPage.
 * shownPage stays null until setShownPage is called. Every other field is fixed at construction,
 * so marking a different page as selected means building new thumbnails.
 */
package com.brasavia.android.module.object;

/**
 * Thumbnail of one page: the low.jpg under the server URL and its local copy beside the issue
 * database, the page's section and label, and whether it is the current page or a double truck.
 */
public class PageThumbnail {
    private String remoteUrl;
    private String localPath;
    private String sectionName;
    private String pageString;
    private int pageId;
    private boolean selected;
    private boolean doubleTruck;
    private String shownPage;

    /**
     * sectionName and pageString are both Strings, so passing them in swapped order compiles and
     * goes unnoticed.
     */
    public PageThumbnail(String remoteUrl, String localPath, String sectionName, String pageString, int pageId, boolean selected, boolean doubleTruck) {
        this.remoteUrl = remoteUrl;
        this.localPath = localPath;
        this.sectionName = sectionName;
        this.pageString = pageString;
        this.pageId = pageId;
        this.selected = selected;
        this.doubleTruck = doubleTruck;
    }

    public String getRemoteURL() {
        return remoteUrl;
    }

    /**
     * Returns the localPath given to the constructor as it is; despite the name, nothing here
     * turns it into a URL.
     */
    public String getlocalURL() {
        return localPath;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getPageString() {
        return pageString;
    }

    public int getPageId() {
        return pageId;
    }

    public boolean getSelected() {
        return selected;
    }

    public boolean getDoubleTruck() {
        return doubleTruck;
    }

    public String getShownPage() {
        return shownPage;
    }

    public void setShownPage(String shownPage) {
        this.shownPage = shownPage;
    }
}
