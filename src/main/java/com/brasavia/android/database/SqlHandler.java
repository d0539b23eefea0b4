/*
 * Every database call goes through JavascriptDatabases.executeQuery, and every result passes
 * through toRows, which turns it into a JSON array and closes its cursor. execute wraps those rows
 * in a call to the web app. The two local-storage methods keep a two-column table, created on
 * first use, in the default database.
 */
package com.brasavia.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.library.utilities.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * Runs the web app's SQL on the databases in JavascriptDatabases' folder and keeps the key/value
 * "local storage" table. A request is a URL such as
 * local://xc_sqlLite?query=<URL-encoded SQL>&databaseName=database.db&lun=<n>; without databaseName
 * the default database (localstorage.db) is used.
 */
public class SqlHandler {
    /**
     * Holds key TEXT PRIMARY KEY and value TEXT, as created below.
     */
    private static final String LOCAL_STORAGE_TABLE = "localstorage";

    public JavascriptDatabases _databases;

    public SqlHandler(JavascriptDatabases databases) {
        _databases = databases;
    }

    /**
     * Runs the query of the URL and returns the JavaScript that hands its rows, as a JSON array, to
     * the web app: xc_ajax_process_finished('<lun>','<rows>');
     */
    public String execute(String localUrl) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: it's becomes it\'s and a\b becomes a\\b. A URL without lun sends the
        // text null.
        return "xc_ajax_process_finished('" + StringUtils.fetchParams(localUrl).get("lun") + "','" + executeReturningRows(localUrl).toString().replace("\\", "\\\\").replace("'", "\\'") + "');";
    }

    /**
     * Runs the query of the URL and returns its rows, one JSON object per row keyed by column name;
     * an empty array for a statement that returns no rows or fails.
     */
    public JSONArray executeReturningRows(String localUrl) {
        Map<String, String> params = StringUtils.fetchParams(localUrl);
        // A null databaseName selects the default database; nothing is bound, so the query runs as
        // the web app wrote it.
        return toRows(_databases.executeQuery(params.get("databaseName"), params.get("query"), null));
    }

    public void putValueIntoLocalStorageDB(String key, String value) {
        createLocalStorageTable();
        // A second value for the same key replaces the row, since key is the primary key. Key and
        // value are bound, so quotes in them need no escaping.
        toRows(_databases.executeQuery(null, "INSERT OR REPLACE INTO " + LOCAL_STORAGE_TABLE + " (key, value) VALUES (?, ?)", new String[]{key, value}));
    }

    /**
     * The value stored under the key, or null when there is none.
     */
    public String getValueFromKeyFromLocalStorageDB(String key) {
        // Checked on every call, so the first read on a fresh database creates the table instead
        // of failing.
        createLocalStorageTable();
        JSONArray rows = toRows(_databases.executeQuery(null, "SELECT value FROM " + LOCAL_STORAGE_TABLE + " WHERE key = ?", new String[]{key}));
        return rows.length() == 0 ? null : rows.optJSONObject(0).optString("value", null);
    }

    /**
     * Deletes the local storage database, JavascriptDatabases' default database in the app's files
     * folder, after an app update.
     */
    public static void clearLocalStorageAfterUpdate(Context context) {
        SQLiteDatabase.deleteDatabase(new File(context.getFilesDir(), "localstorage.db"));
    }

    private void createLocalStorageTable() {
        // Only the default database, the null name, is checked and changed.
        if (!_databases.tableExistsOn(LOCAL_STORAGE_TABLE, null)) {
            toRows(_databases.executeQuery(null, "CREATE TABLE " + LOCAL_STORAGE_TABLE + " (key TEXT PRIMARY KEY, value TEXT)", null));
        }
    }

    /**
     * Reads every row of the result (which also runs a statement that returns none) and closes it.
     */
    private static JSONArray toRows(SqlResultSet result) {
        JSONArray rows = new JSONArray();
        // Either null gives an empty array, the same as a statement with no rows.
        if (result == null || result.getSqliteCursor() == null)
            return rows;
        SQLiteCursor cursor = result.getSqliteCursor();
        try {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Example: a row with id 1, price 2.5 and name "a" becomes
                    // {"id":1,"price":2.5,"name":"a"}. A NULL column becomes JSONObject.NULL, so
                    // its key still appears.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            row.put(cursor.getColumnName(i), JSONObject.NULL);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        default:
                            // Text and every other type are read with getString.
                            row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                rows.put(row);
            }
        } catch (JSONException e) {
            // A JSON error ends reading, and the rows read before it are returned.
            e.printStackTrace();
        } finally {
            // Runs on success and on error alike, so the cursor is always closed once reading
            // starts.
            result.closeSqliteCursor();
        }
        return rows;
    }
}
