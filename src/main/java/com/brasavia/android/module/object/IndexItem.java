/*
 * Holds one index row through plain getters and setters that store and return values unchanged.
 * The same class serves article rows and header rows, and isHeader is the field that tells them
 * apart. Unset strings stay null and unset ints stay 0.
 */
package com.brasavia.android.module.object;

/**
 * One row of the index: an article, or a page header (isHeader) or the special-section placeholder.
 */
public class IndexItem {
    private int pageId;
    private String title;
    /**
     * xmlId and pageId are separate ids, and nothing here ties one to the other.
     */
    private int xmlId;
    private String filename;
    private String issue;
    private String page;
    private String section;
    private String type;
    /**
     * Defaults to false, so a row counts as an article until setIsHeader(true) is called.
     */
    private boolean isHeader;

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getXmlId() {
        return xmlId;
    }

    public void setXmlId(int xmlId) {
        this.xmlId = xmlId;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }
}
