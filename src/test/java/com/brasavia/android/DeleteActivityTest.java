package com.brasavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsavan.SharedFunctions;
import com.maz.usasport.R;
import com.rennotra.ReaderHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeleteActivityTest {

    @Test
    public void clearStorageDeletesEveryStoredEdition() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            File files = new File(SharedFunctions.getFilesDirPath(host.reader));
            // A stored edition: its folder with the issue database and page images, and its row in database.db.
            assertTrue(new File(host.openEdition("20240105")).isFile());
            assertEquals(1, host.sql("database.db", "SELECT db_filename FROM databases").length());

            DeleteActivity delete = Robolectric.buildActivity(DeleteActivity.class).create().get();

            assertFalse(new File(files, "newsmemvol").exists());
            assertFalse(new File(files, "database.db").exists());
            // The web app asks again which editions are stored: none.
            assertEquals(0, host.sql("database.db", "SELECT db_filename FROM databases").length());
            assertEquals(host.reader.getString(R.string.msg_operation_completed), ShadowToast.getTextOfLatestToast());
            assertTrue(delete.isFinishing());
        } finally {
            host.stop();
        }
    }
}
