/*
 * Frees storage by deleting older issues, each an issue database plus the page folders it lists,
 * and removing their rows from a central index database. onPreExecute opens the index that later
 * steps share. doInBackground picks issues to keep and to drop, turns both into page-folder lists
 * and spares folders shared with kept issues. It then deletes folders, issue databases, empty
 * parents and index rows in that order, and finally sweeps leftovers not tied to a kept issue.
 * onPostExecute closes the index and calls onFinish whether or not the run failed.
 */
package com.brasavia.android.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.library.utilities.DateUtils;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PurgeTask extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = "PURGE_TASK";

    /**
     * Base count of issues to keep, the stored-edition maximum minus one; initIssuesStored adds
     * the dated issues on top of it.
     */
    private int nIssuesToLeave;
    private String basePath;
    private String baseEditionPath;
    private String databasesPath;
    private SQLiteDatabase databases = null;
    /**
     * Absolute paths (basePath plus db_filename) of issue databases to keep; issuesToRemove holds
     * those to delete in the same form.
     */
    private List<String> issuesToLeave;
    private List<String> issuesToRemove;
    /**
     * Page folder paths read from the issue databases; the to-leave list protects folders both
     * during removal and during the sweep.
     */
    private List<String> foldersToRemove;
    private List<String> foldersToLeave;
    /**
     * The sweep never enters anything under this path and runs only if it exists.
     */
    private final String issueToDownloadPath;

    private PurgeCallback callback = null;

    public PurgeTask(Context context, String issueToDownload, PurgeCallback callback) {
        basePath = SharedFunctions.getFilesDirPath(context);
        databasesPath = basePath + "database.db";
        baseEditionPath = basePath + "newsmemvol";
        issueToDownloadPath = basePath + issueToDownload;

        nIssuesToLeave = getNIssuesToLeave(context);

        issuesToLeave = new ArrayList<>();
        issuesToRemove = new ArrayList<>();
        foldersToRemove = new ArrayList<>();
        foldersToLeave = new ArrayList<>();

        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        log(" ======== START ======= ");
        // Opened before doInBackground and shared by initIssuesStored and
        // deleteIssueFromDatabases.
        databases = SQLiteDatabase.openDatabase(databasesPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    protected void onPostExecute(Boolean state) {
        log("finish with error -> " + !state);
        log(" ======== STOP ======= ");

        if (databases != null)
            databases.close();

        if (callback != null)
            callback.onFinish();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            // Exactly two dates, matching the two "?" placeholders in both queries.
            initIssuesStored(getToday(), getYesterday());

            // With nothing to remove, no folder lists are built and no sweep runs.
            if (isThereSomethingToPurge()) {
                initFolderToLeave();
                initFolderToRemove();
                // Must follow both init calls and precede deleteFolders, or pages shared with a
                // kept issue would be deleted.
                cleanFolderToRemoveFromSharePage();

                deleteFolders();
                deleteIssueDatabase();
                deleteParentFolderIfEmpty();
                deleteIssueFromDatabases();

                checkAndDeleteZombie();
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isThereSomethingToPurge() {
        return issuesToRemove.size() > 0;
    }

    private String attachBasePath(String in) {
        return basePath + in;
    }

    private void log(String value) {
    }

    private void deleteFolders() {
        log("DELETE ISSUE FOLDERS");

        for (String file : foldersToRemove) {
            log("folder -> " + file + " -> " + FileUtils.deleteFolder(file));
        }
    }

    private void deleteIssueDatabase() {
        log("DELETE ISSUES DATABASE");

        for (String file : issuesToRemove) {
            boolean result = SQLiteDatabase.deleteDatabase(new File(file));
            if (callback != null && result)
                callback.onDeleteIssueDatabase(file.replace(basePath, ""));
            log("issue -> " + file + " -> " + result);
        }
    }

    private void deleteParentFolderIfEmpty() {
        log("DELETE PARENT EMPTY FOLDERS");

        for (String file : issuesToRemove) {
            File base = new File(file);
            String parent = base.getParent();
            // Runs after the databases are gone, so a folder that held only an issue database can
            // now be empty.
            if (FileUtils.isEmpty(parent))
                log("folder -> " + parent + " -> " + FileUtils.deleteFolder(parent));
        }
    }

    private void deleteIssueFromDatabases() {
        log("DELETE ISSUES FROM DATABASES");

        for (String file : issuesToRemove) {
            // Stripping basePath reverses attachBasePath, matching the stored db_filename value.
            log("database -> " + file + " -> " + databases.delete("databases", "db_filename = ?", new String[] { file.replace(basePath, "") }));
        }
    }

    /**
     * True when no listed path's canonical form contains the folder's canonical path as a
     * substring. Because of the substring test, any ancestor of a kept folder counts as listed, so
     * the sweep descends into it instead of deleting it. Entries that cannot be resolved count as
     * non-matching.
     */
    private boolean fileNotExistsInList(File folder, List<String> where) {
        boolean exists = false;

        for (String file : where) {
            try {
                if (new File(file).getCanonicalPath().contains(folder.getCanonicalPath())) {
                    exists = true;
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return !exists;
    }

    /**
     * Directories under issueToDownloadPath are skipped; a directory with no kept folder inside it
     * is deleted whole, others are descended into. Among files only ".db" files are considered,
     * and those not tied to a kept issue are deleted.
     */
    private void recursiveFolderNavigation(File path) {
        if (path.exists()) {
            for (File file : path.listFiles()) {
                if (!file.isFile()) {
                    if (! file.getPath().contains(issueToDownloadPath)) {
                        if (fileNotExistsInList(file, foldersToLeave)) {
                            log("zombie -> " + file.getPath());
                            FileUtils.deleteFolder(file.getPath());
                        } else
                            recursiveFolderNavigation(file);
                    }

                } else {
                    if (file.getName().endsWith(".db")) {
                        if (fileNotExistsInList(file, issuesToLeave)) {
                            log("zombie -> " + file.getPath());
                            SQLiteDatabase.deleteDatabase(file);
                        }
                    }
                }
            }
        }
    }

    private boolean isPossibleToCheckZombie() {
        return ! StringUtils.isStringNullOrEmpty(issueToDownloadPath) && new File(issueToDownloadPath).exists();
    }

    private void checkAndDeleteZombie() {
        log("CHECK ZOMBIE");
        if (isPossibleToCheckZombie())
            recursiveFolderNavigation(new File(baseEditionPath));
    }

    private String getToday() {
        return DateUtils.formatDateByPattern("yyyyMMdd");
    }

    private String getYesterday() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return DateUtils.formatDateByPattern(calendar.getTime(), "yyyyMMdd");
    }

    private void initIssuesStored(String... editionsDate) {
        Cursor today = null;
        Cursor allToday = null;

        try {
            // issues of the given dates are always kept; the others, newest first, fill up to the limit
            today = databases.rawQuery("SELECT * FROM databases WHERE db_issue IN ( ?, ? );", editionsDate);

            allToday = databases.rawQuery("SELECT * FROM databases WHERE db_issue NOT IN ( ?, ? ) ORDER BY db_downtime DESC;", editionsDate);

            today.moveToFirst();

            // Computed only for the log; the keep limit is max_two_week below.
            int n = nIssuesToLeave + 2 - today.getCount();

            log("issue to leave -> " + n + " main issue -> " + today.getCount() + " in download -> 1");

            log("ISSUE");
            log("in download -> " + issueToDownloadPath);
            for (int i = 0; i < today.getCount(); i ++) {
                String file = attachBasePath(today.getString(today.getColumnIndex("db_filename")));

                issuesToLeave.add(file);

                log("main to leave -> " + file);

                today.moveToNext();
            }

            // Total kept is nIssuesToLeave plus the larger of the dated count and two. With
            // nIssuesToLeave 4 and one dated issue the limit is 6, so the five newest others stay;
            // with three dated issues it is 7, keeping four others.
            int max_two_week = (issuesToLeave.size() > editionsDate.length) ? nIssuesToLeave + issuesToLeave.size() : nIssuesToLeave + editionsDate.length;

            allToday.moveToFirst();

            for (int i = 0; i < allToday.getCount(); i++) {
                String file = attachBasePath(allToday.getString(allToday.getColumnIndex("db_filename")));

                // allToday is ordered by db_downtime descending, so the newest undated issues fill
                // the remaining slots.
                if (issuesToLeave.size() < max_two_week) {
                    issuesToLeave.add(file);

                    log("to leave -> " + file);
                } else {
                    issuesToRemove.add(file);

                    log("to remove -> " + file);
                }

                allToday.moveToNext();
            }
        } catch (Exception e) {
            // A query failure is only logged and leaves the lists partly filled; with
            // issuesToRemove empty the run then deletes nothing.
            Log.log(TAG, e.getMessage());
        } finally {
            if (allToday != null)
                allToday.close();
            if (today != null)
                today.close();
        }
    }

    private void initFolderToLeave() {
        foldersToLeave = initFolderListFromEditions(issuesToLeave);
    }

    private void initFolderToRemove() {
        foldersToRemove = initFolderListFromEditions(issuesToRemove);
    }

    private void cleanFolderToRemoveFromSharePage() {
        log("REMOVED SHARED PAGES FROM TO BE REMOVED LIST");

        for (String fileLeft : foldersToLeave) {
            int i=0;
            while (i < foldersToRemove.size()) {
                try {
                    // Equal canonical paths mean a shared folder. remove(i) shifts the next entry
                    // into slot i, so i advances only when nothing was removed, and on an
                    // exception it advances so the loop cannot spin.
                    if (new File(fileLeft).getCanonicalPath().equals(new File(foldersToRemove.get(i)).getCanonicalPath()))
                        log("shared pages -> " + foldersToRemove.remove(i));
                    else
                        i++;
                } catch (Exception e) {
                    e.printStackTrace();
                    i++;
                }
            }
        }
    }

    /**
     * Reads the filename column of each issue's pages table and resolves it beside the database:
     * ".../a/issue.db" with "p1" gives ".../a/p1". Rows are skipped when the table has no such
     * column.
     */
    private List<String> initFolderListFromEditions(List<String> currentList) {
        List<String> toUpdate = new ArrayList<>();

        for (String file : currentList) {
            SQLiteDatabase issueDatabase = null;
            Cursor query = null;

            try {
                issueDatabase = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY);
                query = issueDatabase.rawQuery("SELECT * FROM pages;", null);
                query.moveToFirst();

                for (int i = 0; i < query.getCount(); i++) {
                    if (query.getColumnIndex("filename") > -1)
                        toUpdate.add(new File(file).getParent() + "/" + query.getString(query.getColumnIndex("filename")));
                    query.moveToNext();
                }
            } catch (Exception e) {
                Log.log(TAG, e.getMessage());
                // An existing kept issue that cannot be read aborts the purge, since its folders
                // would be missing from the keep list and could be swept; unreadable issues to
                // remove are just skipped.
                if (currentList == issuesToLeave && new File(file).exists())
                    throw new RuntimeException(e);
            } finally {
                if (query != null)
                    query.close();

                if (issueDatabase != null)
                    issueDatabase.close();
            }
        }

        return toUpdate;
    }

    private int getNIssuesToLeave(Context context) {
        return SharedFunctions.getMaxNumberOfEditionToStore(context) - 1;
    }

    public interface PurgeCallback {
        void onFinish();
        void onDeleteIssueDatabase(String database_filename);
    }
}
