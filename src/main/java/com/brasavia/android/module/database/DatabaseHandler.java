/*
 * Reads issue data out of SQLite files: a master database.db whose databases table lists the
 * downloaded issue files, and per-issue files holding pages, articles and issues tables. An
 * instance is bound to one per-issue file through path. When path is empty, most readers first
 * copy MainApplication.mCurrentIssuePagesDbPath into it. Several readers return nothing and
 * instead replace shared lists on MainApplication, so callers read those lists after the call.
 * getEditorials runs getPageObjects first so that pages and articles come from the same file.
 * Every method that opens a connection closes it before returning.
 */
package com.brasavia.android.module.database;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;

import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.library.utilities.StringUtils;
import com.maz.usasport.R;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.model.EditionItem;
import com.brasavia.android.module.object.ArticleModeFunctions;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.module.object.IndexItem;
import com.brasavia.android.module.object.Page;
import com.brasavia.android.module.object.PageThumbnail;
import com.rennotra.MainApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class DatabaseHandler {

    private static final String TAG = "DATABASE_HANDLER";
    /**
     * File path of the per-issue database this instance reads. Most readers replace an empty value
     * with MainApplication.mCurrentIssuePagesDbPath on first use and keep that replacement, so a
     * later change to the shared path does not reach an instance that has already resolved it.
     */
    private String path = "";

    /**
     * An empty databasePath is accepted and means the current issue's database is used once a
     * reader resolves it.
     */
    public DatabaseHandler(String databasePath) {
        this.path = databasePath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    /**
     * Removes the entries of the databases table that have
     * no corresponding database file in the files directory
     */
    public static void purgeMissingDbIssueFromDatabases(Context context) {

        // Get database path
        String masterDatabasePath = SharedFunctions.getFilesDirPath(context) + File.separator + "database.db";

        // Go through all entries, if the database file of an entry is missing - remove the entry
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(masterDatabasePath, null, SQLiteDatabase.OPEN_READWRITE)) {
            // The master file is opened read-write because matching rows are deleted through this
            // same connection once the scan is done.
            try (Cursor cursor = db.rawQuery("SELECT * FROM databases;", new String[]{})) {
                // Filenames are gathered during the scan and removed afterwards in one statement,
                // so the table is not changed while the cursor is still walking it.
                List<String> filenamesToBeRemoved = new ArrayList<>();
                cursor.moveToFirst();
                // The loop is bounded by the row count rather than by moveToFirst's result, so
                // with zero rows the body never runs.
                for (int i = 0; i < cursor.getCount(); i++) {

                    // Check if database  exists
                    String dbFilename = cursor.getString(cursor.getColumnIndex("db_filename"));
                    // The stored filename is appended straight to MainApplication.baseFileDir with
                    // no separator added, so that directory string must end with one; a row with
                    // db_filename "x.db" is checked at baseFileDir + "x.db".
                    String dbPath = MainApplication.baseFileDir + dbFilename;
                    File databaseFile = new File(dbPath);

                    if (!databaseFile.exists()) {
                        filenamesToBeRemoved.add(dbFilename);
                    }
                    cursor.moveToNext();
                }
                // The helper's result is placed directly after IN, so it has to render the
                // collected names as a parenthesised SQL list.
                String deleteSql = "DELETE FROM databases WHERE db_filename IN " + StringUtils.joinStringArrayForInCondition(filenamesToBeRemoved.toArray(new String[filenamesToBeRemoved.size()]));
                db.execSQL(deleteSql);
            }
        } catch (Exception e) {
            // Any failure, including a missing master file or databases table, is printed and
            // swallowed; the table stays as it was unless the delete had already run.
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds MainApplication.allPages from the pages table in pageId order, turning each row
     * into one display page, or two when its type is 1 or 3. Display positions run consecutively
     * from 1 across the whole issue: rows with types 0, 1, 0 give positions 1, then 2 and 3, then
     * 4. Errors are printed, and the pages added before the failure stay in the list.
     */
    public void getPageObjects() {
        MainApplication.allPages = new ArrayList<>();
        String pageName;
        int pageId;
        // Running display counter. It goes up once per row and once more per split row, so it ends
        // at the total number of display pages.
        int doubleTimes = 0;
        String edition = "";
        String filename = "";
        int doubleTruck;
        String section;
        String miscellaneous;
        String pageAfter = "";
        // When the instance was built with an empty path, the current issue's database is used
        // from here on.
        if (this.path.equals("")) {
            this.setPath(MainApplication.mCurrentIssuePagesDbPath);
        }
        SQLiteDatabase db = null;
        Cursor myCursor = null;
        try {
            db = SQLiteDatabase.openDatabase(this.path, null, SQLiteDatabase.OPEN_READONLY);
            String pageSelectQuery = "select * from pages order by pageId asc";
            myCursor = db.rawQuery(pageSelectQuery, null);

            // An empty pages table leaves allPages as the new empty list.
            if (myCursor.moveToFirst()) {

                // Column positions are looked up once. A missing column gives -1, and the reads
                // below then substitute 0 or an empty string.
                int pageIdColumn = myCursor.getColumnIndex("pageId");
                int typeColumn = myCursor.getColumnIndex("type");
                int editionColumn = myCursor.getColumnIndex("edition");
                int filenameColumn = myCursor.getColumnIndex("filename");
                int pageColumn = myCursor.getColumnIndex("page");
                int shownPageColumn = myCursor.getColumnIndex("shownpage");
                int sectionColumn = myCursor.getColumnIndex("section");

                while (true) {
                    doubleTimes++;
                    Page p = new Page();

                    // The type column is read as an integer into doubleTruck; its value decides
                    // below whether the row is split.
                    pageId = (pageIdColumn == -1) ? 0 : myCursor.getInt(pageIdColumn);
                    doubleTruck = (typeColumn == -1) ? 0 : myCursor.getInt(typeColumn);
                    edition = (editionColumn == -1) ? "" : myCursor.getString(editionColumn);
                    filename = (filenameColumn == -1) ? "" : myCursor.getString(filenameColumn);
                    pageAfter = (pageColumn == -1) ? "" : myCursor.getString(pageColumn);
                    miscellaneous = (shownPageColumn == -1) ? "" : myCursor.getString(shownPageColumn);
                    section = (sectionColumn == -1) ? "" : myCursor.getString(sectionColumn);


                    p.setPageId(pageId);

                    // pageDisplayed is the running counter, not pageId, so after the first split
                    // row the two numbers no longer match.
                    p.setPageDisplayed(doubleTimes);
                    p.setDoubleTruck(doubleTruck);
                    p.setEdition(edition);
                    p.setFilename(filename);
                    p.setPageString(pageAfter);
                    // The shownpage value becomes the visible label after
                    // SharedFunctions.normalizePage, while the page column is kept separately as
                    // pageString.
                    pageName = SharedFunctions.normalizePage(miscellaneous);
                    p.setShownPage(pageName);
                    p.setSection(section);


                    MainApplication.allPages.add(p);


                    // Type 1 or 3 marks a row that stands for two facing pages, so a second Page
                    // is added right after it with the next display position and a derived label.
                    // It shares pageId, filename, edition, section and pageString with the first
                    // half but gets doubleTruck 0.
                    if (doubleTruck == 1 || doubleTruck == 3) {
                        doubleTimes++;
                        Page p2 = new Page();
                        // The second half's label comes from the first half's label. A label that
                        // normalizes to "5" becomes "6", while a non-numeric one such as "A"
                        // becomes "Ab" before the final normalizePage call. A null label stays
                        // null.
                        String pName = p.getShownPage();
                        pName = SharedFunctions.normalizePage(pName);
                        if (pName != null) {
                            if (StringUtils.isInt(pName)) {
                                int var = Integer.parseInt(pName) + 1;
                                pName = Integer.toString(var);
                            } else
                                pName = pName.concat("b");
                        }
                        p2.setPageDisplayed(doubleTimes);
                        p2.setShownPage(SharedFunctions.normalizePage(pName));

                        // Both halves keep the same pageId, so a search of allPages by pageId
                        // finds two entries for a split row.
                        p2.setPageId(pageId);

                        p2.setDoubleTruck(0);
                        p2.setEdition(edition);
                        p2.setFilename(filename);
                        p2.setSection(section);
                        p2.setPageString(pageAfter);


                        MainApplication.allPages.add(p2);

                    }


                    // moveToNext returns false after the last row, which ends the loop.
                    if (!myCursor.moveToNext())
                        break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cursor and connection are closed in finally, so an exception while reading does not
            // leave the file open.
            if (myCursor != null)
                myCursor.close();
            if (db != null)
                db.close();
        }
    }

    /**
     * Loads the custom index html of the given issue, if there is one,
     * and writes it to customIndex.html in the files directory
     */
    public void checkIfCustomIndex(Context context, String issue) {


        Log.log(TAG, "checkIfCustomIndex issue = " + issue);
        // Unlike most readers here, this method has no catch block, so SQLite errors reach the
        // caller; the finally block below still closes the cursor and the database.
        SQLiteDatabase db = null;
        Cursor myCursor = null;

        if ("".equals(this.path))
            this.setPath(MainApplication.mCurrentIssuePagesDbPath);

        // Selects the html article of the issue's index page: the page with filename 'index', type
        // 'IX' and an empty page and section, joined to the issue row whose issue value equals the
        // argument. LIMIT 1 means at most one row comes back, so the loop below runs at most once.
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT pages.pageId, articles.html ");
        builder.append("           FROM articles, pages, issues  ");
        builder.append("           WHERE articles.pageId = pages.pageId  ");
        builder.append("           AND articles.type = 'html'  ");
        builder.append("           AND issues.issueId = pages.issueId  ");
        builder.append("           AND issues.issue = ? ");
        builder.append("           AND pages.filename='index'  ");
        builder.append("           AND pages.type = 'IX'  ");
        builder.append("           AND pages.page = ''  ");
        builder.append("           AND pages.section = '' ");
        builder.append("           LIMIT 1;");

        try {
            db = SQLiteDatabase.openDatabase(this.path, null, SQLiteDatabase.OPEN_READONLY);
            // The issue is bound as a parameter. String.valueOf turns a null argument into the
            // text "null" instead of failing.
            myCursor = db.rawQuery(builder.toString(), new String[]{String.valueOf(issue)});

            // When no index row matches, nothing is written and MainApplication.customIndexHTML
            // keeps its previous value.
            if (myCursor.moveToFirst()) {

                int htmlColumn = myCursor.getColumnIndex("html");
                String html = "";
                do {
                    html = (htmlColumn == -1) ? "" : myCursor.getString(htmlColumn);
                } while (myCursor.moveToNext());

                // The raw html is stored on MainApplication before it is wrapped, so readers of
                // that field get the unwrapped markup.
                MainApplication.customIndexHTML = html;

                // The written page is a head carrying the default article CSS, then the stored
                // html, then the iframe and function definitions from ArticleModeFunctions, joined
                // in that order.
                String indexArticlesDefaultCSS = "<head><style>" + ArticleModeFunctions.getDefaultArticleCSS() + "</style></head>";
                String finalHtmlString = indexArticlesDefaultCSS + MainApplication.customIndexHTML + ArticleModeFunctions.getCustomIndexIframeDefinition() +
                        ArticleModeFunctions.getCustomIndexFunctionDefinition();
                // Written as customIndex.html in the files directory, replacing any earlier copy.
                generateNoteinDirectory("customIndex.html", finalHtmlString, SharedFunctions.getFilesDirPath(context));

            }
        } finally {
            if (myCursor != null)
                myCursor.close();
            if (db != null)
                db.close();
        }
    }

    /**
     * Writes sBody to sFileName inside sFilePath, creating the directory chain first when it is
     * absent. FileWriter without an append flag truncates an existing file, so the call replaces
     * the contents instead of adding to them. I/O failures are printed and swallowed, so the
     * caller cannot tell whether the file was written.
     */
    private void generateNoteinDirectory(String sFileName, String sBody, String sFilePath) {
        try {
            File root = new File(sFilePath);
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, sFileName);
            FileWriter writer = null;
            writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * checks if column exists in the table
     */
    private boolean checkIfColumnExist(String columnToCheck, String tableName) {

        boolean doesExist = false;
        SQLiteDatabase db = null;
        Cursor myCursor = null;

        try {
            // Opens its own read-only connection to path even when the caller already has one open
            // on the same file, and does not apply the empty-path fallback itself.
            db = SQLiteDatabase.openDatabase(this.path, null, SQLiteDatabase.OPEN_READONLY);
            // LIMIT 0 returns no rows, but the cursor still carries the column names, and
            // getColumnIndex needs only those. tableName is concatenated into the SQL, so it has
            // to be a table name supplied by code, as in the call with "articles".
            myCursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);

            int indexOfMagazine = myCursor.getColumnIndex(columnToCheck);
            if (indexOfMagazine != -1) {
                doesExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (myCursor != null)
                myCursor.close();
            if (db != null)
                db.close();
        }

        // False both when the column is absent and when the file or table could not be read.
        return doesExist;

    }

    /**
     * Rebuilds the shared editorial collections from the articles of this file joined with pages
     * and issues, after first rebuilding allPages through getPageObjects. It also replaces
     * allIndexItems with an empty list. There is no catch, so failures to open or query propagate
     * to the caller once the resources are closed.
     */
    public void getEditorials() {
        MainApplication.allIndexItems = new ArrayList<>();
        if (this.path.equals("")) {
            this.setPath(MainApplication.mCurrentIssuePagesDbPath);
        }
        int pageId;
        int articleIndex;
        String title;
        String filename = "";
        String issue = "";
        String pageName;
        String section;
        String boxes;

        MainApplication.allPages = new ArrayList<>();
        // getPageObjects resolves and reads the same path, so the page list and the article lists
        // describe the same issue file.
        this.getPageObjects();
        Log.log(TAG, "PATH DEBUG SETTING PATH HERE 5 MAKING QUERY FOR ARTICLES WITH PATH = " + this.path);
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(this.path, null, SQLiteDatabase.OPEN_READONLY)) {
            // Both probes shape the query. shownpage is selected only when the pages table has it,
            // and inc is selected and used as a secondary sort key only when the articles table
            // has it.
            boolean shownPageColumn = checkIfShownPage(db);
            final boolean incColumnExists = checkIfColumnExist("inc", "articles");
            // Add 'inc' column to the fist part of the query if it exists

            final String incFragment = incColumnExists ? "articles.inc, " : "";
            // With inc present, rows are ordered by page, then inc, then xmlId; without it, by
            // page and then xmlId.
            final String incOrderByFragment = incColumnExists ? "articles.inc ASC, " : "";
            String query;
            if (!shownPageColumn) {
                query = "SELECT pages.edition as editionName, articles.pageId, articles.title, articles.html, articles.type, pages.type as doubletruck, articles.boxes, articles.xmlId, " + incFragment + " pages.filename, issues.issue,issues.paper, pages.page, pages.section " +
                        "FROM articles,pages,issues " +
                        "WHERE articles.pageId = pages.pageId " +
                       "ORDER BY pages.page ASC, " + incOrderByFragment + " articles.xmlId ASC ;";
            } else {
                query = "SELECT pages.shownpage, pages.edition as editionName, articles.pageId, articles.title, articles.html, articles.type, pages.type as doubletruck, articles.boxes, articles.xmlId, " + incFragment + " pages.filename, issues.issue,issues.paper, pages.page, pages.section " +
                        "FROM articles,pages,issues " +
                        "WHERE articles.pageId = pages.pageId " +
                        "ORDER BY pages.page ASC, " + incOrderByFragment + " articles.xmlId ASC ;";
            }
            try (Cursor cursor = db.rawQuery(query, null)) {
                // All six shared collections are replaced before reading, so an empty result
                // leaves them empty instead of holding the previous issue's entries.
                MainApplication.allEditorials = new ArrayList<Editorial>();
                MainApplication.editorials = new ArrayList<Editorial>();
                MainApplication.editorialsAndAds = new ArrayList<Editorial>();
                MainApplication.editorialsAndGraphic = new ArrayList<Editorial>();
                MainApplication.allEditorialsWithoutPageLayouts = new ArrayList<Editorial>();
                MainApplication.editorialsHash = new HashMap<String, Editorial>();

                if (cursor.moveToFirst()) {

                    int pageIdColumn = cursor.getColumnIndex("pageId");
                    int xmlIdColumn = cursor.getColumnIndex("xmlId");
                    int titleColumn = cursor.getColumnIndex("title");
                    int shownColumn = cursor.getColumnIndex("shownpage");
                    int htmlColumn = cursor.getColumnIndex("html");
                    int typeColumn = cursor.getColumnIndex("type");
                    int doubletruckColumn = cursor.getColumnIndex("doubletruck");
                    int boxesColumn = cursor.getColumnIndex("boxes");
                    int filenameColumn = cursor.getColumnIndex("filename");
                    int issueColumn = cursor.getColumnIndex("issue");
                    int editionColumn = cursor.getColumnIndex("paper");
                    int pageColumn = cursor.getColumnIndex("page");
                    int sectionColumn = cursor.getColumnIndex("section");
                    int editionNameColumn = cursor.getColumnIndex("editionName");

                    while (true) {
                        Editorial editorial = new Editorial();
                        pageId = (pageIdColumn == -1) ? 0 : cursor.getInt(pageIdColumn);
                        articleIndex = (xmlIdColumn == -1) ? 0 : cursor.getInt(xmlIdColumn);
                        title = (titleColumn == -1) ? "" : cursor.getString(titleColumn);
                        // pageName comes from shownpage when the query selected it; otherwise the
                        // index is -1 and it stays empty.
                        pageName = (shownColumn == -1) ? "" : cursor.getString(shownColumn);
                        String html = (htmlColumn == -1) ? "" : cursor.getString(htmlColumn);
                        String type = (typeColumn == -1) ? "" : cursor.getString(typeColumn);
                        int doubleTruck = (doubletruckColumn == -1) ? 0 : cursor.getInt(doubletruckColumn);
                        boxes = (boxesColumn == -1) ? "" : cursor.getString(boxesColumn);
                        filename = (filenameColumn == -1) ? "" : cursor.getString(filenameColumn);
                        issue = (issueColumn == -1) ? "" : cursor.getString(issueColumn);
                        String paper = (editionColumn == -1) ? "" : cursor.getString(editionColumn);
                        String page = (pageColumn == -1) ? "" : cursor.getString(pageColumn);
                        section = (sectionColumn == -1) ? "" : cursor.getString(sectionColumn);
                        String editionName = (editionNameColumn == -1) ? "" : cursor.getString(editionNameColumn);

                        editorial.setHtml(html);
                        editorial.setPageId(pageId);
                        editorial.setTitle(title);
                        editorial.setType(type);
                        editorial.setDoubleTruck(doubleTruck);
                        editorial.setXmlId(articleIndex);
                        editorial.setShownPage(pageName);

                        editorial.setFilename(filename);

                        editorial.setBoxes(boxes);
                        editorial.setIssue(issue);
                        editorial.setEdition(paper);
                        editorial.setPage(page);
                        editorial.setSection(section);
                        editorial.setEditionName(editionName);

                        // Rows whose html is exactly the pair of hidden top and bottom ad
                        // paragraphs carry no content and are left out of every collection and of
                        // the hash.
                        if (!editorial.getHtml().equals("<p id=\"articleAds_top\" style=\"display:none;\"></p><p id=\"articleAds_bot\" style=\"display:none;\"></p>")) {
                            MainApplication.allEditorials.add(editorial);
                            // The hash key is xmlId and pageId joined by a comma, such as "3,12"
                            // for xmlId 3 on page 12. A later row with the same pair replaces the
                            // earlier entry.
                            MainApplication.editorialsHash.put(articleIndex + "," + pageId, editorial);
                            // Type matching is case-insensitive and by substring, and one article
                            // can land in several lists. An "Editorial" goes to
                            // editorialsAndGraphic, editorialsAndAds, editorials and the list
                            // without page layouts. An "Advertisement" goes only to
                            // editorialsAndAds and the list without page layouts. A "Page Layout"
                            // goes only to allEditorials.
                            if (type.toLowerCase().contains("graphic")
                                    || type.toLowerCase().contains("editorial"))
                                MainApplication.editorialsAndGraphic.add(editorial);
                            if (type.toLowerCase().contains("advertisement")
                                    || type.toLowerCase().contains("editorial"))
                                MainApplication.editorialsAndAds.add(editorial);
                            if (type.toLowerCase().contains("editorial"))
                                MainApplication.editorials.add(editorial);
                            // This test is an exact lowercase match, so only a type equal to "page
                            // layout" in any capitalisation is kept out of this list.
                            if (!type.toLowerCase().equals("page layout"))
                                MainApplication.allEditorialsWithoutPageLayouts.add(editorial);
                        }
                        if (!cursor.moveToNext())
                            break;
                    }

                }
            }
        }
    }

    /**
     * @param db sqlite database instances
     * @return true if database includes shownpage column
     */
    private boolean checkIfShownPage(SQLiteDatabase db) {
        boolean shownPage = false;

        // The query runs only so that the column names can be read from the cursor; its rows are
        // never stepped through. It uses the caller's connection, which stays open afterwards.
        String query = "Select * from pages";
        try (Cursor cursor = db.rawQuery(query, null)) {
            if (cursor.getColumnIndex("shownpage") != -1) {
                return true;
            }
        } catch (Exception e) {
            // Failures are passed back to the caller unchanged.
            throw e;
        }

        return shownPage;
    }

    /**
     * Appends one IndexItem to MainApplication.allIndexItems for each article on this file's pages
     * whose issue row matches currentHour, ordered by page and then xmlId. The list is not cleared
     * here; getEditorials and getArticles are the methods in this class that replace it with a new
     * list. Errors are printed and swallowed, and items already appended stay in the list.
     */
    public void getIndexItems(String currentHour) {
        Log.log(TAG, "INDEX DEBUG CALLING GET INDEX ITEMS MAKING QUERY WITH 1 PATH = " + this.path);

        int pageId;
        int articleIndex;
        String title;
        String filename = "";
        String issue = "";
        String page = "";
        String section;
        String type;

        // This functions needs the path to be set
        if ("".equals(this.path))
            this.setPath(MainApplication.mCurrentIssuePagesDbPath);

        Log.log(TAG, "INDEX DEBUG CALLING GET INDEX ITEMS MAKING QUERY WITH 3 PATH = " + this.path);

        String query = "SELECT pages.page, pages.section, pages.pageId, pages.filename, articles.title, articles.xmlid, issues.issue, articles.type " +
                "FROM articles, pages, issues " +
                "WHERE articles.pageId = pages.pageId " +
                "AND issues.issueId = pages.issueId " +
                "AND issues.issue = ? " +
                "ORDER BY pages.page, articles.xmlId;";

        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(this.path, null, SQLiteDatabase.OPEN_READONLY)) {
            // currentHour is bound as the value compared with issues.issue.
            try (Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(currentHour)})) {

                if (cursor.moveToFirst()) {

                    int typeColumn = cursor.getColumnIndex("type");
                    int sectionColumn = cursor.getColumnIndex("section");
                    int pageColumn = cursor.getColumnIndex("page");
                    int pageIdColumn = cursor.getColumnIndex("pageId");
                    int filenameColumn = cursor.getColumnIndex("filename");
                    int xmlIdColumn = cursor.getColumnIndex("xmlId");
                    int titleColumn = cursor.getColumnIndex("title");
                    int issueColumn = cursor.getColumnIndex("issue");

                    while (true) {
                        IndexItem indexItem = new IndexItem();
                        pageId = (pageIdColumn == -1) ? 0 : cursor.getInt(pageIdColumn);
                        articleIndex = (xmlIdColumn == -1) ? 0 : cursor.getInt(xmlIdColumn);

                        title = (titleColumn == -1) ? "" : cursor.getString(titleColumn);
                        issue = (issueColumn == -1) ? "" : cursor.getString(issueColumn);
                        filename = (filenameColumn == -1) ? "" : cursor.getString(filenameColumn);

                        page = (pageColumn == -1) ? "" : cursor.getString(pageColumn);
                        section = (sectionColumn == -1) ? "" : cursor.getString(sectionColumn);
                        type = (typeColumn == -1) ? "" : cursor.getString(typeColumn);

                        indexItem.setPageId(pageId);
                        indexItem.setTitle(title);
                        indexItem.setXmlId(articleIndex);

                        indexItem.setFilename(filename);
                        indexItem.setIssue(issue);
                        indexItem.setPage(page);
                        indexItem.setSection(section);
                        indexItem.setType(type);

                        MainApplication.allIndexItems.add(indexItem);

                        if (!cursor.moveToNext())
                            break;
                    }
                }
            } catch (Exception e) {
                // The inner catch only rethrows; the outer catch is the one that prints the error.
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the editorial articles of this file whose html is longer than 1000 characters,
     * ordered by pageId and xmlId, each with its body text and first image source extracted. The
     * shared editorial collections and allIndexItems are replaced with empty lists, and only the
     * returned list is filled here. Both catch blocks rethrow, so any SQLite or parsing error
     * reaches the caller.
     */
    public ArrayList<Editorial> getArticles() {
        MainApplication.allIndexItems = new ArrayList<>();
        Log.log(TAG, "PATH DEBUG SETTING PATH HERE 5 MAKING QUERY FOR ARTICLES WITH PATH = " + this.path + " and from shared = " + MainApplication.mCurrentIssuePagesDbPath);
        ArrayList<Editorial> articles = new ArrayList<>();
        int pageId;
        int articleIndex;
        String title;
        String boxes;
        String filename = "";
        String issue = "";
        String section = "";

        // Make sure the path is set properly
        if ("".equals(this.path))
            this.setPath(MainApplication.mCurrentIssuePagesDbPath);

        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(this.path, null, SQLiteDatabase.OPEN_READONLY)) {
            // The filters are exact comparisons. The type must equal "Editorial" with that
            // capitalisation, and only a title of exactly "Page Layout " with its trailing space
            // is excluded.
            try (Cursor cursor = db.rawQuery(
                    "SELECT articles.pageId, articles.xmlId, articles.title, articles.html, articles.type, articles.boxes, pages.filename, issues.issue,issues.paper, pages.page, pages.section " +
                            "FROM articles,pages,issues " +
                            "WHERE articles.pageId = pages.pageId " +
                            "AND articles.title != \"Page Layout \" " +
                            "AND articles.type == \"Editorial\" " +
                            "ORDER BY articles.pageId ASC, xmlId ASC;", null)) {
                MainApplication.allEditorials = new ArrayList<Editorial>();
                MainApplication.editorials = new ArrayList<Editorial>();
                MainApplication.editorialsAndAds = new ArrayList<Editorial>();
                MainApplication.editorialsAndGraphic = new ArrayList<Editorial>();
                MainApplication.allEditorialsWithoutPageLayouts = new ArrayList<Editorial>();
                if (cursor.moveToFirst()) {

                    int pageIdColumn = cursor.getColumnIndex("pageId");
                    int xmlIdColumn = cursor.getColumnIndex("xmlId");
                    int titleColumn = cursor.getColumnIndex("title");
                    int htmlColumn = cursor.getColumnIndex("html");
                    int typeColumn = cursor.getColumnIndex("type");
                    int boxesColumn = cursor.getColumnIndex("boxes");
                    int filenameColumn = cursor.getColumnIndex("filename");
                    int issueColumn = cursor.getColumnIndex("issue");
                    int editionColumn = cursor.getColumnIndex("paper");
                    int pageColumn = cursor.getColumnIndex("page");
                    int sectionColumn = cursor.getColumnIndex("section");

                    while (true) {
                        Editorial editorial = new Editorial();
                        pageId = (pageIdColumn == -1) ? 0 : cursor.getInt(pageIdColumn);
                        articleIndex = (xmlIdColumn == -1) ? 0 : cursor.getInt(xmlIdColumn);
                        title = (titleColumn == -1) ? "" : cursor.getString(titleColumn);
                        String html = (htmlColumn == -1) ? "" : cursor.getString(htmlColumn);
                        String type = (typeColumn == -1) ? "" : cursor.getString(typeColumn);
                        boxes = (boxesColumn == -1) ? "" : cursor.getString(boxesColumn);
                        filename = (filenameColumn == -1) ? "" : cursor.getString(filenameColumn);
                        issue = (issueColumn == -1) ? "" : cursor.getString(issueColumn);
                        String paper = (editionColumn == -1) ? "" : cursor.getString(editionColumn);
                        String page = (pageColumn == -1) ? "" : cursor.getString(pageColumn);
                        section = (sectionColumn == -1) ? "" : cursor.getString(sectionColumn);

                        // Jsoup parses each article's html once, and the resulting document
                        // supplies both the first img element and the plain body text.
                        Document doc1 = Jsoup.parse(html);

                        // First image of the article, if any
                        Element image = doc1.select("img").first();

                        // Only a non-empty src is kept. An article whose first image has no src
                        // gets no parsed image, even when a later image has one.
                        if (image != null && !"".equals(image.attr("src"))) {
                            Log.log(TAG, "IMAGE DB DEBUG GETTING FIRST IMAGE WITH IMAGE ELEMENT = " + image.attr("src"));
                            editorial.setParsedImage(image.attr("src"));
                        }


                        editorial.setHtml(html);
                        editorial.setPageId(pageId);
                        editorial.setTitle(title);
                        editorial.setType(type);
                        editorial.setXmlId(articleIndex);
                        editorial.setParsedHtml(doc1.body().text());

                        editorial.setFilename(filename);
                        editorial.setBoxes(boxes);
                        editorial.setIssue(issue);
                        editorial.setEdition(paper);
                        editorial.setPage(page);
                        editorial.setSection(section);

                        // Articles with 1000 characters of html or fewer are dropped from the
                        // result; 1001 characters is the shortest length kept.
                        if (html.length() > 1000) {
                            articles.add(editorial);
                        }
                        if (!cursor.moveToNext())
                            break;
                    }

                }
            } catch (Exception e) {

                throw e;
            }
        } catch (Exception e) {
            throw e;
        }
        return articles;
    }

    /**
     * Finds editorial articles whose title or html contains term, returns them, and also replaces
     * MainApplication.searchItems with the same entries. It reads this.path as it stands, without
     * the current-issue fallback the other readers apply. Errors are logged, and whatever matched
     * before the failure is returned.
     */
    public ArrayList<Editorial> getEditorialsForSearchTerm(String term) {
        ArrayList<Editorial> editorials = new ArrayList<>();
        MainApplication.searchItems = new ArrayList<>();
        int pageId;
        int articleIndex;
        String title;
        String html;
        String type;
        String boxes;
        String filename = "";
        String issue = "";
        String paper = "";
        String page = "";
        String section = "";
        String editionName = "";

        // Joins articles to pages by pageId and selects the page's edition as editionName; only
        // rows whose type equals 'Editorial' qualify.
        String query = "SELECT articles.pageId, pages.edition as editionName, articles.xmlId, articles.title, articles.html, articles.type, articles.boxes, pages.filename, issues.issue,issues.paper, pages.page, pages.section " +
                "FROM articles,pages,issues " +
                "WHERE (articles.title like ? or articles.html like ?) " +
                "and articles.type='Editorial' " +
                "and articles.pageId = pages.pageId;";
        // The term is wrapped in % on both sides and bound twice, once for each LIKE: "fire"
        // becomes "%fire%". A % or _ inside term still acts as a LIKE wildcard, and SQLite's LIKE
        // ignores ASCII case by default.
        String likeTerm = "%" + term + "%";
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(this.path, null, SQLiteDatabase.OPEN_READONLY)) {
            try (Cursor cursor = db.rawQuery(query, new String[]{likeTerm, likeTerm})) {
                if (cursor.moveToFirst()) {

                    int pageIdColumn = cursor.getColumnIndex("pageId");
                    int xmlIdColumn = cursor.getColumnIndex("xmlId");
                    int titleColumn = cursor.getColumnIndex("title");
                    int htmlColumn = cursor.getColumnIndex("html");
                    int typeColumn = cursor.getColumnIndex("type");
                    int boxesColumn = cursor.getColumnIndex("boxes");
                    int filenameColumn = cursor.getColumnIndex("filename");
                    int issueColumn = cursor.getColumnIndex("issue");
                    int editionColumn = cursor.getColumnIndex("paper");
                    int pageColumn = cursor.getColumnIndex("page");
                    int sectionColumn = cursor.getColumnIndex("section");
                    int editionNameColumn = cursor.getColumnIndex("editionName");

                    while (true) {
                        Editorial editorial = new Editorial();
                        pageId = (pageIdColumn == -1) ? 0 : cursor.getInt(pageIdColumn);
                        articleIndex = (xmlIdColumn == -1) ? 0 : cursor.getInt(xmlIdColumn);
                        title = (titleColumn == -1) ? "" : cursor.getString(titleColumn);
                        html = (htmlColumn == -1) ? "" : cursor.getString(htmlColumn);
                        type = (typeColumn == -1) ? "" : cursor.getString(typeColumn);
                        boxes = (boxesColumn == -1) ? "" : cursor.getString(boxesColumn);
                        filename = (filenameColumn == -1) ? "" : cursor.getString(filenameColumn);
                        issue = (issueColumn == -1) ? "" : cursor.getString(issueColumn);
                        paper = (editionColumn == -1) ? "" : cursor.getString(editionColumn);
                        page = (pageColumn == -1) ? "" : cursor.getString(pageColumn);
                        section = (sectionColumn == -1) ? "" : cursor.getString(sectionColumn);
                        editionName = (editionNameColumn == -1) ? "" : cursor.getString(editionNameColumn);


                        // Parsed only to fill parsedHtml with the article's body text.
                        Document doc1 = Jsoup.parse(html);

                        editorial.setHtml(html);
                        editorial.setPageId(pageId);
                        editorial.setTitle(title);
                        editorial.setXmlId(articleIndex);
                        editorial.setParsedHtml(doc1.body().text());

                        editorial.setBoxes(boxes);
                        editorial.setPage(page);
                        editorial.setType(type);

                        editorial.setFilename(filename);
                        editorial.setIssue(issue);
                        editorial.setEdition(paper);
                        editorial.setSection(section);
                        editorial.setEditionName(editionName);

                        Log.log(TAG, "SEARCH DEBUG SETETING ===============================");
                        Log.log(TAG, "SEARCH DEBUG SETTING page = " + pageId);
                        Log.log(TAG, "SEARCH DEBUG SETTING title = " + title);
                        Log.log(TAG, "SEARCH DEBUG SETTING xml = " + articleIndex);
                        Log.log(TAG, "SEARCH DEBUG SETTING pageName = " + page);
                        Log.log(TAG, "SEARCH DEBUG SETTING TYPE = " + type);
                        Log.log(TAG, "SEARCH DEBUG SETTING filename = " + filename);
                        Log.log(TAG, "SEARCH DEBUG SETTING issue = " + issue);
                        Log.log(TAG, "SEARCH DEBUG SETTING paper = " + paper);
                        Log.log(TAG, "SEARCH DEBUG SETTING section = " + section);
                        // Html that begins with the firstindexarticle link is left out of both the
                        // returned list and searchItems.
                        if (!html.startsWith("<br/><a class=\"firstindexarticle\"")) {
                            editorials.add(editorial);
                            MainApplication.searchItems.add(editorial);
                        }
                        if (!cursor.moveToNext())
                            break;
                    }

                }
            } catch (Exception e) {

                throw e;
            }
        } catch (Exception e) {
            Log.log(TAG, "getCurrentPagesDb: " + e);
        }
        return editorials;
    }


    /**
     * Returns each distinct section value of the pages table, in the order SQLite yields them; an
     * empty section appears as an entry of its own. Errors are logged and give an empty or partial
     * list.
     */
    public ArrayList<String> getCategories() {

        String category;
        if ("".equals(this.path))
            this.setPath(MainApplication.mCurrentIssuePagesDbPath);

        String issueQuery = "select distinct section from pages;";
        ArrayList<String> categories = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(this.path, null, SQLiteDatabase.OPEN_READONLY)) {
            try (Cursor cursor = db.rawQuery(issueQuery, null)) {
                if (cursor.moveToFirst()) {
                    int sectionColumn = cursor.getColumnIndex("section");

                    while (true) {
                        category = (sectionColumn == -1) ? "" : cursor.getString(sectionColumn);
                        categories.add(category);
                        if (!cursor.moveToNext())
                            break;
                    }
                }
            } catch (Exception e) {

                throw e;
            }
        } catch (Exception e) {
            Log.log(TAG, "getCategories: " + e);
        }

        return categories;

    }

    /**
     * Returns the filename of every pages row in pageId order, one entry per row. Unlike
     * getPageObjects, it does not split two-page rows. Errors are logged and give an empty or
     * partial list.
     */
    public ArrayList<String> getPages() {
        String page;

        if ("".equals(this.path))
            this.setPath(MainApplication.mCurrentIssuePagesDbPath);

        String issueQuery = "Select filename from pages order by pageId asc;";
        ArrayList<String> pages = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(this.path, null, SQLiteDatabase.OPEN_READONLY)) {
            try (Cursor cursor = db.rawQuery(issueQuery, null)) {
                if (cursor.moveToFirst()) {
                    int filenameColumn = cursor.getColumnIndex("filename");

                    while (true) {
                        page = (filenameColumn == -1) ? "" : cursor.getString(filenameColumn);
                        pages.add(page);
                        if (!cursor.moveToNext())
                            break;
                    }
                }
            } catch (Exception e) {

                throw e;
            }
        } catch (Exception e) {
            Log.log(TAG, "getPages: " + e);
        }
        return pages;
    }

    /**
     * Looks up, in the master database, the issue file for currentIssue and paper and returns its
     * full path. It returns an empty string when no row matches or reading fails. When either
     * argument is empty, the first row of the table is used instead. The instance's path is
     * neither read nor changed, because the local path shadows it.
     */
    public String getCurrentPagesDb(Context context, String currentIssue, String paper, boolean useNewspaper) {
        String databaseFilename;
        String query;
        String[] queryArgs = null;
        String path = SharedFunctions.getFilesDirPath(context) + File.separator + "database.db";

        // A null files directory path is concatenated as the text "null", so a path containing
        // that text is replaced with one under MainApplication.baseFileDir.
        if (path.contains("null"))
            path = MainApplication.baseFileDir + "database.db";

        // With an empty issue or paper there is nothing to filter on, so the first listed file is
        // taken and queryArgs stays null.
        if (currentIssue.equals("") || paper.equals(""))
            query = "SELECT * FROM databases LIMIT 1;";
        else if (useNewspaper) {
            query = "SELECT * FROM databases where db_issue = ? AND db_paper = ? LIMIT 1;";
            queryArgs = new String[]{currentIssue, paper};
        } else {
            query = "SELECT * FROM databases where db_issue = ? AND db_edition = ? LIMIT 1;";
            queryArgs = new String[]{currentIssue, paper};
        }

        try (SQLiteDatabase sql = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
            try (Cursor cursor = sql.rawQuery(query, queryArgs)) {
                // getCount and moveToFirst both guard the read. An empty result yields an empty
                // filename, which sets off the fallback below for edition lookups.
                if (cursor.getCount() >= 1) {
                    if (cursor.moveToFirst()) {
                        int dbFilenameColumnIndex = cursor.getColumnIndex("db_filename");
                        // The same "null" guard used for the master path, applied here to the
                        // issue file's full path.
                        databaseFilename = SharedFunctions.getFilesDirPath(context) + File.separator + cursor.getString(dbFilenameColumnIndex);
                        if (databaseFilename.contains("null"))
                            databaseFilename = MainApplication.baseFileDir + cursor.getString(dbFilenameColumnIndex);
                    } else {
                        databaseFilename = "";
                    }
                } else {
                    databaseFilename = "";
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            Log.log(TAG, "getCurrentPagesDb: " + e);
            databaseFilename = "";
        }
        // Nothing found by edition: look the issue up by paper instead
        if ("".equals(databaseFilename) && !useNewspaper)
            databaseFilename = getCurrentPagesDb(context, currentIssue, paper, true);
        Log.log(TAG, "getCurrentPagesDb " + databaseFilename);
        return databaseFilename;

    }


    /**
     * Returns the page id of the given articles filename
     *
     * @return the corresponding page id
     */
    public int getPageIdFromFilePath(String filename) {
        ArrayList<Integer> pageIds = new ArrayList<>();
        int pageId;

        String query = "SELECT pageId FROM pages WHERE filename = ?";
        // Ensure the path is set properly
        if ("".equals(this.path))
            this.setPath(MainApplication.mCurrentIssuePagesDbPath);

        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(this.path, null, SQLiteDatabase.OPEN_READONLY)) {
            try (Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(filename)})) {
                Log.log(TAG, "PAGE ID FROM FILENAME DEBUG query = " + query);
                if (cursor.moveToFirst()) {
                    int pageIdColumn = cursor.getColumnIndex("pageId");
                    do {
                        pageId = (pageIdColumn == -1) ? 0 : cursor.getInt(pageIdColumn);
                        pageIds.add(pageId);
                    } while (cursor.moveToNext());

                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            Log.log(TAG, "getPageIdFromFilePath: " + e);
        }

        // All matching ids are gathered, but only the first is returned; no match, or a read
        // error, gives 0.
        return pageIds.isEmpty() ? 0 : pageIds.get(0);
    }

    /**
     * Returns an ArrayList of PageThumbnail objects with the corresponding baseUrl
     *
     * @param baseUrl - Is the url of where the pages are stored with regards to the low.jpg
     * @return an ArrayList of PageThumbnail objects
     */
    public ArrayList<PageThumbnail> getThumbnails(String baseUrl, int currentSelectedPos) {
        String url;
        String path;
        String section;
        String pageName;
        int type;
        String miscellaneous = "";
        int pageId;
        int doubleTrucksToSubtract = 0;

        // The incoming position is shifted up by one and then reduced by the number of two-page
        // spreads flagged before it, so it can be compared with pageId. For example, position 4
        // becomes 5; if the flags at indices 0 to 3 are false, true, false, true, two are
        // subtracted and the page with pageId 3 is marked current.
        currentSelectedPos++;

        if (BrasaVia.getInstance().doubleTrucks != null) {
            for (int i = 0; i < BrasaVia.getInstance().doubleTrucks.length; i++) {
                // Only flags at indices below the incoming position are counted; the loop stops at
                // the first index past that.
                if (i < currentSelectedPos - 1) {
                    if (BrasaVia.getInstance().doubleTrucks[i])
                        doubleTrucksToSubtract++;
                } else
                    break;
            }
        }
        currentSelectedPos = currentSelectedPos - doubleTrucksToSubtract;

        ArrayList<PageThumbnail> thumbsList = new ArrayList<>();


        // Fall back to the current issue database if no path is set
        if ("".equals(this.path))
            this.setPath(MainApplication.mCurrentIssuePagesDbPath);

        // A path still empty after the fallback means no current issue database is known. If the
        // activity is running, a non-cancelable error dialog is shown whose OK button calls
        // browseButtonFunction, and an empty list is returned in either case.
        if (this.path.equals("")) {
            if (BrasaVia.getInstance().isActivityRunning())
                new AlertDialog.Builder(BrasaVia.getInstance()).setTitle(R.string.error_no_database).setMessage(R.string.error_cannot_find_database).setCancelable(false).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        BrasaVia.getInstance().browseButtonFunction();
                    }
                }).create().show();
            return thumbsList;
        }


        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(this.path, null, SQLiteDatabase.OPEN_READONLY)) {
            // Rows whose page is the text 'null' and the index page are skipped, and the rest are
            // ordered by the page column.
            try (Cursor cursor = db.rawQuery("select * from pages where page != 'null' and filename != 'index' order by page asc;", null)) {
                if (cursor.moveToFirst()) {

                    do {
                        pageId = cursor.getColumnIndex("pageId") == -1 ? 0 : cursor.getInt(cursor.getColumnIndex("pageId"));
                        path = cursor.getColumnIndex("filename") == -1 ? "" : cursor.getString(cursor.getColumnIndex("filename"));
                        section = cursor.getColumnIndex("section") == -1 ? "" : cursor.getString(cursor.getColumnIndex("section"));
                        pageName = cursor.getColumnIndex("page") == -1 ? "" : cursor.getString(cursor.getColumnIndex("page"));
                        type = cursor.getColumnIndex("type") == -1 ? 0 : cursor.getInt(cursor.getColumnIndex("type"));
                        miscellaneous = cursor.getColumnIndex("shownpage") == -1 ? "" : cursor.getString(cursor.getColumnIndex("shownpage"));

                        // gather the url and the place of where the pages would be saved
                        url = path;

                        // Two image paths are built from the same filename: url points to low.jpg
                        // beside this database file, and path points to low.jpg under baseUrl. For
                        // filename "p3" and a database at /d/issue.db, url is /d/p3/low.jpg and
                        // path is baseUrl + "/p3/low.jpg"; path goes first in the constructor
                        // call.
                        url = new File(this.path).getParent().concat("/" + url + "/low.jpg");
                        path = baseUrl.concat("/" + path + "/low.jpg");

                        boolean isDoubleTruck = false;
                        boolean isCurrentPage = false;

                        // Only type 1 marks a thumbnail as double truck here, while getPageObjects
                        // also splits rows of type 3.
                        if (type == 1)
                            isDoubleTruck = true;

                        if (pageId == currentSelectedPos)
                            isCurrentPage = true;


                        PageThumbnail item = new PageThumbnail(path, url, section, pageName, pageId, isCurrentPage, isDoubleTruck);
                        item.setShownPage(miscellaneous);
                        thumbsList.add(item);

                        if (!cursor.moveToNext())
                            // No more rows to query
                            break;

                    } while (true); // End do while
                }
            } catch (Exception e) {

                throw e;
            }
        } catch (SQLiteDiskIOException sqe) {
            // Disk I/O errors and every other failure are logged the same way, and the thumbnails
            // gathered so far are returned.
            Log.log(TAG, "getThumbnails: " + sqe);
        } catch (Exception e) {
            Log.log(TAG, "getThumbnails: " + e);
        }
        return thumbsList;

    }


    /**
     * Returns db_status of the master row matching currentIssue with db_edition equal to paper, or
     * 0 when no row matches or reading fails. The master file is opened with openOrCreateDatabase,
     * so a missing file is created empty instead of being reported.
     */
    public int getCurrentDatabaseStatus(Context context, String currentIssue, String paper) {
        int result = 0;
        String path = SharedFunctions.getFilesDirPath(context) + "database.db";
        String query = "SELECT db_status FROM databases where db_issue = ? and db_edition = ?;";

        try (SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(path, null)) {
            try (Cursor cursor = sql.rawQuery(query, new String[]{String.valueOf(currentIssue), String.valueOf(paper)})) {
                // An SQLiteException raised while reading the count or the row adds a db_status
                // column with default 0 to the databases table; that call still returns 0.
                try {
                    if (cursor.getCount() >= 1) {
                        if (cursor.moveToFirst()) {
                            int downloadedStatus = cursor.getColumnIndex("db_status");
                            result = cursor.getInt(downloadedStatus);
                        }

                    }
                } catch (SQLiteException sqe) {
                    sql.execSQL("ALTER TABLE databases ADD COLUMN db_status INTEGER DEFAULT 0");
                } catch (Exception e) {
                    // Any other read error leaves the status at 0
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;
    }


    /**
     * Each datesNeeded entry has to hold at least three comma-separated parts. For "A,B,C", every
     * master row with db_paper "B" yields an EditionItem with pSetup "A" and xpaper "B".
     */
    public List<EditionItem> getStoredIssues(Context context, String[] datesNeeded) {
        List<EditionItem> currentDownloads = new ArrayList<>();
        String listOfDownloaded = SharedFunctions.getFilesDirPath(context) + "database.db";

        try (SQLiteDatabase sqlDB = SQLiteDatabase.openDatabase(listOfDownloaded, null, SQLiteDatabase.OPEN_READONLY)) {
            for (String date : datesNeeded) {
                // An entry with fewer than three parts throws out of the loop to the outer catch,
                // which logs the message and returns the items gathered for earlier entries.
                String[] temp = date.split(",");

                String editionDate = temp[0];
                String localDate = temp[1];
                String dayOfWeek = temp[2];

                String query = "SELECT * FROM databases WHERE db_paper = ? " + ";";
                try (Cursor cursor = sqlDB.rawQuery(query, new String[]{localDate})) {
                    cursor.moveToFirst();
                    // Rows are walked by count after moveToFirst. Columns missing from the master
                    // table leave the matching EditionItem fields unset.
                    for (int i = 0; i < cursor.getCount(); i++) {

                        EditionItem item = new EditionItem();

                        if (cursor.getColumnIndex("db_filename") > -1)
                            item.setDbFilename(cursor.getString(cursor.getColumnIndex("db_filename")));
                        if (cursor.getColumnIndex("db_edition") > -1)
                            item.setDbEdition(cursor.getString(cursor.getColumnIndex("db_edition")));
                        if (cursor.getColumnIndex("db_issue") > -1)
                            item.setDbIssue(cursor.getString(cursor.getColumnIndex("db_issue")));
                        if (cursor.getColumnIndex("db_paper") > -1)
                            item.setDbPaper(cursor.getString(cursor.getColumnIndex("db_paper")));
                        if (cursor.getColumnIndex("db_status") > -1)
                            item.setDbStatus(cursor.getInt(cursor.getColumnIndex("db_status")));
                        if (cursor.getColumnIndex("db_downtime") > -1)
                            item.setDbDowntime(cursor.getLong(cursor.getColumnIndex("db_downtime")));

                        // A master row is added once for each entry that names its paper, so
                        // entries sharing a second part produce duplicate items.
                        item.setpSetup(editionDate);
                        item.setXpaper(localDate);
                        currentDownloads.add(item);
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
        } catch (Exception e) {
            Log.log(TAG, e.getMessage());

        }
        return currentDownloads;
    }


    /**
     * Returns the page whose pageId equals id, or null when no row matches or reading fails.
     * Unlike getPageObjects, it also fills mtime, leaves pageDisplayed unset and never splits
     * two-page rows.
     */
    public Page getPage(String id) {
        if (this.path.equals(""))
            this.setPath(MainApplication.mCurrentIssuePagesDbPath);

        Page page = null;
        Cursor myCursor = null;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(this.path, null, SQLiteDatabase.OPEN_READONLY);
            String pageSelectQuery = "select * from pages where pageId = ?";
            myCursor = db.rawQuery(pageSelectQuery, new String[]{id});

            if (myCursor.moveToFirst()) {
                int pageIdColumn = myCursor.getColumnIndex("pageId");
                int typeColumn = myCursor.getColumnIndex("type");
                int editionColumn = myCursor.getColumnIndex("edition");
                int filenameColumn = myCursor.getColumnIndex("filename");
                int pageColumn = myCursor.getColumnIndex("page");
                int shownPageColumn = myCursor.getColumnIndex("shownpage");
                int sectionColumn = myCursor.getColumnIndex("section");
                int mtimeColumn = myCursor.getColumnIndex("mtime");

                page = new Page();

                int pageId = (pageIdColumn == -1) ? 0 : myCursor.getInt(pageIdColumn);
                int doubleTruck = (typeColumn == -1) ? 0 : myCursor.getInt(typeColumn);
                String edition = (editionColumn == -1) ? "" : myCursor.getString(editionColumn);
                String filename = (filenameColumn == -1) ? "" : myCursor.getString(filenameColumn);
                String pageAfter = (pageColumn == -1) ? "" : myCursor.getString(pageColumn);
                String miscellaneous = (shownPageColumn == -1) ? "" : myCursor.getString(shownPageColumn);
                String section = (sectionColumn == -1) ? "" : myCursor.getString(sectionColumn);
                String mtime = (mtimeColumn == -1) ? "" : myCursor.getString(mtimeColumn);

                page.setPageId(pageId);
                page.setDoubleTruck(doubleTruck);
                page.setEdition(edition);
                page.setFilename(filename);
                page.setPageString(pageAfter);
                page.setShownPage(SharedFunctions.normalizePage(miscellaneous));
                page.setSection(section);
                page.setMtime(mtime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (myCursor != null)
                myCursor.close();
            if (db != null)
                db.close();
        }

        return page;
    }
}
