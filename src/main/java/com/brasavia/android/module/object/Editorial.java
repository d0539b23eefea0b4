/*
 * Carries one article's values between DatabaseHandler and its users and has no logic of its own.
 * Every setter stores what it is given and every getter returns it unchanged, so unset strings
 * stay null and unset ints stay 0. Gson serialises the fields themselves, not the getters, so each
 * field appears in the JSON under its own name, including fields that have only a setter, and
 * renaming a field renames its JSON key.
 */
package com.brasavia.android.module.object;

/**
 * One article of an issue as DatabaseHandler reads it. Serialised with Gson for the graphic mode,
 * which reads the field "boxes".
 */
public class Editorial {
    private String html;
    private int pageId;
    private int xmlId;
    private String title;
    private String type;
    /**
     * Kept as the int that was read; nothing here turns it into a boolean.
     */
    private int doubleTruck;
    private String shownPage;
    private String filename;
    /**
     * The graphic mode looks this up as "boxes" in the Gson output, so the field name is part of
     * that contract; the string passes through here without being parsed.
     */
    private String boxes;
    private String issue;
    private String edition;
    private String editionName;
    private String page;
    private String section;
    /**
     * parsedHtml and parsedImage sit beside html and filename with no link between them here:
     * setting one never changes another.
     */
    private String parsedHtml;
    private String parsedImage;

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getXmlId() {
        return xmlId;
    }

    public void setXmlId(int xmlId) {
        this.xmlId = xmlId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDoubleTruck(int doubleTruck) {
        this.doubleTruck = doubleTruck;
    }

    public String getShownPage() {
        return shownPage;
    }

    public void setShownPage(String shownPage) {
        this.shownPage = shownPage;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getBoxes() {
        return boxes;
    }

    public void setBoxes(String boxes) {
        this.boxes = boxes;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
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

    public void setParsedHtml(String parsedHtml) {
        this.parsedHtml = parsedHtml;
    }

    public void setParsedImage(String parsedImage) {
        this.parsedImage = parsedImage;
    }
}
