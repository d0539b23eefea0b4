/*
 * Keeps a cache of named SQLite databases under one base directory and runs SQL sent from
 * JavaScript against them, wrapping each outcome in an SqlResultSet. A null name always means the
 * default database, which is "localstorage.db" unless changed. Databases open lazily on first use
 * and stay in the cache until close or closeAll removes them.
 */
package com.brasavia.android.database;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JavascriptDatabases {
    /**
     * Open databases, by name.
     */
    private HashMap<String, SQLiteDatabase> mDbs;
    private File mDbsBaseDir;
    private String mDefaultDb = "localstorage.db";

    public JavascriptDatabases(File baseDir) {
        mDbs = new HashMap<>();
        mDbsBaseDir = baseDir;
        // Creates the base directory up front so that later opens with CREATE_IF_NECESSARY can
        // create their files in it.
        if (!mDbsBaseDir.exists()) {
            mDbsBaseDir.mkdirs();
        }
    }

    public JavascriptDatabases setDefaultDb(String defaultDb) {
        // A null argument keeps the current default.
        mDefaultDb = defaultDb == null ? getDefaultDb() : defaultDb;
        return this;
    }

    public String getDefaultDb() {
        return mDefaultDb;
    }

    /**
     * Returns the cached connection for the name, or else opens one (creating the file if needed)
     * and caches it.
     */
    private SQLiteDatabase getDatabase(String dbName) {
        SQLiteDatabase ret;
        if (dbName == null)
            dbName = getDefaultDb();
        if (mDbs.containsKey(dbName))
            ret = mDbs.get(dbName);
        else {
            ret = SQLiteDatabase.openDatabase(getAbsoluteDbPath(dbName), null, SQLiteDatabase.CREATE_IF_NECESSARY);
            mDbs.put(dbName, ret);
        }
        return ret;
    }

    private String getAbsoluteDbPath(String dbName) {
        return mDbsBaseDir.getAbsolutePath() + "/" + dbName;
    }

    /**
     * Sends CREATE and DROP statements through execSQL with no cursor, and everything else through
     * rawQuery. Affected rows is always reported as 1, and the last inserted id is read
     * afterwards. Any exception is printed and null is returned.
     */
    public SqlResultSet executeQuery(String dbName, String sql, String[] selectionArgs) {
        SqlResultSet ret = null;
        SQLiteDatabase db = null;
        SQLiteCursor cursor = null;
        try {
            if (isRawQuery(sql)) {
                db = getDatabase(dbName);
                if (db.isOpen()) {
                    cursor = (SQLiteCursor) db.rawQuery(sql, selectionArgs);
                    // Forces the query to run now, so SQL errors surface inside this try rather
                    // than later, when the caller reads the cursor.
                    cursor.getCount();
                    ret = new SqlResultSet(cursor, 1);
                    ret.setLastInsertedId(getLastInsertedId(dbName));
                } else {
                    // Reopens a closed cached database for this one query without putting it back
                    // in the cache.
                    db = SQLiteDatabase.openDatabase(getAbsoluteDbPath(dbName), null, SQLiteDatabase.CREATE_IF_NECESSARY);
                    cursor = (SQLiteCursor) db.rawQuery(sql, selectionArgs);
                    cursor.getCount();
                    ret = new SqlResultSet(cursor, 1);
                    ret.setLastInsertedId(getLastInsertedId(dbName));
                }
            } else { // CREATE && DROP
                db = getDatabase(dbName);
                db.execSQL(sql);
                ret = new SqlResultSet(null, 1);
                ret.setLastInsertedId(getLastInsertedId(dbName));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static boolean isRawQuery(String sql) {
        // Case-sensitive prefix test with no trimming, so "create table" or a statement with a
        // leading space takes the rawQuery path.
        return !sql.startsWith("CREATE") && !sql.startsWith("DROP");
    }

    public void close(String dbName) {
        if (dbName == null)
            dbName = getDefaultDb();
        // A name that is not yet cached is opened first and then closed.
        getDatabase(dbName).close();
        mDbs.remove(dbName);
    }

    public void closeAll() {
        // iterate over a copy, close() removes entries from mDbs
        for (String db : new ArrayList<>(mDbs.keySet())) {
            close(db);
        }
    }

    public void closeAllSafely() {
        // Only the entry keyed "two" is dropped from the cache. Removal goes through the iterator
        // so the map can change while looping, and the connection is not closed here.
        for (Iterator<Map.Entry<String, SQLiteDatabase>> it = mDbs.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, SQLiteDatabase> entry = it.next();
            if ("two".equals(entry.getKey())) {
                it.remove();
            }
        }
    }

    public File getDbDir() {
        return mDbsBaseDir;
    }

    public boolean tableExistsOn(String table, String dbName) {
        String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=?;";
        // The table name is passed as a bind argument rather than spliced into the SQL.
        SQLiteCursor cursor = (SQLiteCursor) getDatabase(dbName).rawQuery(sql, new String[]{String.valueOf(table)});
        boolean ret = cursor.moveToFirst();
        cursor.close();
        return (ret);
    }

    /**
     * Reads last_insert_rowid() on the cached connection. It gives 0 when the query fails, returns
     * no row, or yields a negative value.
     */
    public int getLastInsertedId(String dbName) {
        int nRet = 0;
        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor) getDatabase(dbName).rawQuery("SELECT last_insert_rowid()", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                nRet = cursor.getInt(0);
            }

            if (nRet < 0) {
                nRet = 0;
            }

            cursor.close();
        }
        return nRet;
    }
}
