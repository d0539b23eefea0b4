package com.brasavia.android.module.object;

/**
 * One display position of the page strip, as DatabaseHandler reads it from the pages table.
 */
public class Page {
    private int pageId;
    private int pageDisplayed;
    private int doubleTruck;
    private String edition;
    private String filename;
    private String pageString;
    private String shownPage;
    private String section;
    private String mtime;

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setPageDisplayed(int pageDisplayed) {
        this.pageDisplayed = pageDisplayed;
    }

    public void setDoubleTruck(int doubleTruck) {
        this.doubleTruck = doubleTruck;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPageString() {
        return pageString;
    }

    public void setPageString(String pageString) {
        this.pageString = pageString;
    }

    public String getShownPage() {
        return shownPage;
    }

    public void setShownPage(String shownPage) {
        this.shownPage = shownPage;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }
}
