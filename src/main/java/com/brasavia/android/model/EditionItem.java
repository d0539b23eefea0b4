/*
 * Record for one edition, filled field by field through setters after the no-argument constructor.
 * Besides plain accessors, it builds a display label from the edition name and the issue date. The
 * date is formatted with the setup's DATE_FORMAT and SHOW_WEEK values and the language of the
 * given context.
 */
package com.brasavia.android.model;

import android.content.Context;

import com.lorsavan.PSetup;
import com.lorsavan.UtilsLang;
import com.library.utilities.DateUtils;

public class EditionItem {

    private String dbFilename;
    private String dbIssue;
    private String dbPaper;
    private String dbEdition;
    private String pSetup;
    private String xpaper;
    /**
     * Unset numeric fields stay 0, and unset strings stay null, which toString prints as "null".
     */
    private long dbDowntime;
    private int dbStatus;

    public EditionItem() {
        super();
    }

    public String getDbFilename() {
        return dbFilename;
    }

    public void setDbFilename(String dbFilename) {
        this.dbFilename = dbFilename;
    }

    public String getDbIssue() {
        return dbIssue;
    }

    public void setDbIssue(String dbIssue) {
        this.dbIssue = dbIssue;
    }

    public String getDbPaper() {
        return dbPaper;
    }

    public void setDbPaper(String dbPaper) {
        this.dbPaper = dbPaper;
    }

    public String getDbEdition() {
        return dbEdition;
    }

    public void setDbEdition(String dbEdition) {
        this.dbEdition = dbEdition;
    }

    public long getDbDowntime() {
        return dbDowntime;
    }

    public void setDbDowntime(long dbDowntime) {
        this.dbDowntime = dbDowntime;
    }

    public int getDbStatus() {
        return dbStatus;
    }

    public void setDbStatus(int dbStatus) {
        this.dbStatus = dbStatus;
    }

    public String getpSetup() {
        return pSetup;
    }

    public void setpSetup(String pSetup) {
        this.pSetup = pSetup;
    }

    public String getXpaper() {
        return xpaper;
    }

    public void setXpaper(String xpaper) {
        this.xpaper = xpaper;
    }

    public String getFormattedDate(Context context) {
        // Setup values are read on every call, so a changed setup applies to the next label.
        String dateFormat = PSetup.getInstance().get("DATE_FORMAT");
        // Week display is on only when SHOW_WEEK is exactly "1". A missing value counts as off
        // without throwing, because the literal is the receiver of equals.
        boolean showWeek = "1".equals(PSetup.getInstance().get("SHOW_WEEK"));
        // For example, edition "Metro" gives "Metro - " followed by the issue date formatted for
        // the context's language.
        return  getDbEdition() + " - " + DateUtils.formatDateAndDisplay(getDbIssue(), UtilsLang.getLanguage(context), dateFormat, showWeek);
    }

    @Override
    public String toString() {
        return "EditionItem{" +
                "dbFilename='" + dbFilename + '\'' +
                ", dbIssue='" + dbIssue + '\'' +
                ", dbPaper='" + dbPaper + '\'' +
                ", dbEdition='" + dbEdition + '\'' +
                ", pSetup='" + pSetup + '\'' +
                ", xpaper='" + xpaper + '\'' +
                ", dbDowntime=" + dbDowntime +
                ", dbStatus=" + dbStatus +
                '}';
    }
}
