/*
 * Checks the bridge that lets the web app run SQL through local URLs and keep key-value pairs. url
 * wraps a statement in the query form the handler reads. The first test seeds a database file by
 * hand, then compares both the script answer and the raw JSON rows. The second writes, overwrites,
 * reads and wipes stored values, then opens a fresh handler to prove the wipe.
 */
package com.brasavia.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class SqlHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * URLEncoder escapes spaces, quotes and semicolons, so the statement travels as one query
     * parameter; the lun of 7 comes back as the first quoted argument of the answer.
     */
    private static String url(String sql) throws Exception {
        return "local://xc_sqlLite?query=" + URLEncoder.encode(sql, "UTF-8") + "&databaseName=database.db&lun=7";
    }

    @Test
    public void answersAQueryUrlWithTheRowsAndRunsStatements() throws Exception {
        File dir = new File(context.getFilesDir(), "sql");
        dir.mkdirs();
        // Try-with-resources closes this connection before the handler opens the same file, so the
        // handler sees the created table and both rows.
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "database.db"), null)) {
            db.execSQL("CREATE TABLE favorites (psetup TEXT, name TEXT, st INTEGER)");
            db.execSQL("INSERT INTO favorites VALUES ('paper1', 'The Paper', 3), ('paper2', 'Other', NULL)");
        }
        SqlHandler handler = new SqlHandler(new JavascriptDatabases(dir));

        // The answer hands the web app the lun and the rows, each in single quotes.
        String answer = handler.execute(url("SELECT * FROM favorites ORDER BY psetup;"));
        // Splitting on the single quote yields the prefix, the lun, the comma between them and the
        // rows, so pieces[3] is the JSON array; this holds only while the rows hold no unescaped
        // quote.
        String[] pieces = answer.split("'");
        assertEquals("xc_ajax_process_finished(", pieces[0]);
        assertEquals("7", pieces[1]);
        JSONArray rows = new JSONArray(pieces[3]);
        assertEquals(2, rows.length());
        assertEquals("The Paper", rows.getJSONObject(0).getString("name"));
        assertEquals(3, rows.getJSONObject(0).getInt("st"));
        // A SQL NULL must come back as a JSON null, not as a missing key or a zero.
        assertEquals(true, rows.getJSONObject(1).isNull("st"));

        // A statement that returns no rows is run too (deleteResultFromFavorite).
        handler.execute(url("DELETE FROM favorites WHERE psetup = 'paper1';"));
        rows = handler.executeReturningRows(url("SELECT psetup FROM favorites;"));
        assertEquals("[{\"psetup\":\"paper2\"}]", rows.toString());

        // A text with an apostrophe stays inside the script's quoted rows.
        handler.execute(url("INSERT INTO favorites VALUES ('paper3', 'Coach''s pick', 1);"));
        // The doubled quote in the INSERT stores one apostrophe, which the answer escapes with a
        // backslash so the script's single-quoted argument ends only at its real end.
        assertEquals("xc_ajax_process_finished('7','[{\"name\":\"Coach\\'s pick\"}]');",
                handler.execute(url("SELECT name FROM favorites WHERE psetup = 'paper3';")));

        // A failing query answers no rows.
        assertEquals(0, handler.executeReturningRows(url("SELECT * FROM missing;")).length());
    }

    @Test
    public void storesReadsAndClearsLocalStorageValues() {
        SqlHandler handler = new SqlHandler(new JavascriptDatabases(context.getFilesDir()));
        // Nothing is stored under the key yet, so the lookup must give null.
        assertNull(handler.getValueFromKeyFromLocalStorageDB("last_main_issue"));

        handler.putValueIntoLocalStorageDB("last_main_issue", "2024-01-02");
        // The second put under the same key replaces the first, as the read below shows.
        handler.putValueIntoLocalStorageDB("last_main_issue", "2024-01-03");
        // A key with an apostrophe and a JSON value check that quotes on either side are stored as
        // given.
        handler.putValueIntoLocalStorageDB("store_it's", "{\"a\":1}");
        assertEquals("2024-01-03", handler.getValueFromKeyFromLocalStorageDB("last_main_issue"));
        assertEquals("{\"a\":1}", handler.getValueFromKeyFromLocalStorageDB("store_it's"));

        // All open databases are closed before the static clear runs; the handler built after it
        // must find the key gone.
        handler._databases.closeAll();
        SqlHandler.clearLocalStorageAfterUpdate(context);
        handler = new SqlHandler(new JavascriptDatabases(context.getFilesDir()));
        assertNull(handler.getValueFromKeyFromLocalStorageDB("last_main_issue"));
    }
}
