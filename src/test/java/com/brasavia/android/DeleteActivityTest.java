package com.brasavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.library.utilities.StringUtils;
import com.lorsavan.SharedFunctions;
import com.maz.usasport.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DeleteActivityTest {

    private static final String ISSUE_DB = "newsmemvol/sportsweekly_sample/20240105/20240105_pages.db";

    @Test
    public void clearStorageDeletesEveryStoredEdition() throws Exception {
        BrasaVia reader = Robolectric.buildActivity(BrasaVia.class).create().get();
        File files = new File(SharedFunctions.getFilesDirPath(reader));

        // A stored edition: its folder with the issue database and a page image, and its row in
        // database.db, written through the reader's SQL channel as the web app writes them.
        File pageFolder = new File(files, "newsmemvol/sportsweekly_sample/20240105/p1");
        assertTrue(pageFolder.mkdirs());
        new FileOutputStream(new File(pageFolder, "low.jpg")).close();
        sql(reader, ISSUE_DB, "CREATE TABLE pages (pageId INTEGER, filename TEXT)");
        sql(reader, "database.db", "CREATE TABLE databases (db_filename TEXT, db_issue TEXT, db_edition TEXT, db_paper TEXT, db_status INTEGER, db_downtime INTEGER)");
        sql(reader, "database.db", "INSERT INTO databases VALUES ('" + ISSUE_DB + "', '20240105', '1', 'sportsweekly_sample', 5, 0)");
        assertEquals(1, sql(reader, "database.db", "SELECT db_filename FROM databases").length());

        DeleteActivity delete = Robolectric.buildActivity(DeleteActivity.class).create().get();

        assertFalse(new File(files, "newsmemvol").exists());
        assertFalse(new File(files, "database.db").exists());
        // The web app asks again which editions are stored: none.
        assertEquals(0, sql(reader, "database.db", "SELECT db_filename FROM databases").length());
        assertEquals(reader.getString(R.string.msg_operation_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(delete.isFinishing());
    }

    private static JSONArray sql(BrasaVia reader, String database, String query) {
        return reader.sqlHandler.executeReturningRows("local://xc_sqlLite?query=" + StringUtils.encode(query)
                + "&databaseName=" + StringUtils.encode(database));
    }
}
