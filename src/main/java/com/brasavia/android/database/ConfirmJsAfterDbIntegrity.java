/*
 * Derives a database path from a zip path, runs SQLite's integrity check on that database, and
 * passes the outcome to the JavaScript confirmation callback. The incoming ok flag is ignored: the
 * result is true only when the first row of the check reads "ok".
 */
package com.brasavia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsavan.Log;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.callback.Callback;
import com.brasavia.android.callback.ConfirmToJavascriptCallback;

public class ConfirmJsAfterDbIntegrity implements Callback {
    private final static String TAG = "JS_AFTER_DB_INTEGRITY";
    private String localFile;
    private ConfirmToJavascriptCallback confirmToJavascriptCallback;

    public ConfirmJsAfterDbIntegrity(String localFile, ConfirmToJavascriptCallback confirmToJavascriptCallback) {
        this.localFile = localFile;
        this.confirmToJavascriptCallback = confirmToJavascriptCallback;
    }

    @Override
    public void execute(Boolean ok) {
        Boolean ok2 = false;
        String dbPath;

        // For example "x_pagesZip.zip" becomes "x_pages.db", while "issue.zip" becomes "issue.db".
        if (localFile.contains("_pagesZip")) {
            dbPath = localFile.replace("Zip.zip", ".db");
        } else {
            dbPath = localFile.replace(".zip", ".db");
        }

        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS)) {
            try (Cursor cursor = database.rawQuery("pragma integrity_check", null)) {
                if (cursor.moveToFirst()) {
                    ok2 = cursor.getString(0).equals("ok");
                }
                // Runs whenever the check query succeeded, whatever its result.
                BrasaVia.getPageNumbersInDb();
            }
        } catch (Exception e) {
            Log.log(TAG, "4 page db error ".concat(e.toString()));
            e.printStackTrace();
        }
        // On any open or query error ok2 stays false, so JavaScript is told of an error.
        this.confirmToJavascriptCallback.execute(ok2);
    }
}
