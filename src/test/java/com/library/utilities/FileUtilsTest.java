/*
 * Robolectric checks of FileUtils against a JUnit TemporaryFolder, which is removed after each
 * test. They cover zipping a folder and looking up entries, deleting a folder tree, and replacing
 * and reading text files. Paths are joined as strings, and the true results from write show it
 * creates missing parent folders.
 */
package com.library.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The debug copy (SplashActivity.copyBrasavia) zips the whole files folder; the zip checks
     * find an entry in a real archive and refuse a missing or broken one.
     */
    @Test
    public void zipChecks() throws Exception {
        File files = tmp.newFolder("files");
        // pSetup does not exist yet, so the true result shows write creates the missing folders.
        assertTrue(FileUtils.write(files + "/pSetup/sample", "pa1=sample&x=1"));
        assertTrue(FileUtils.write(files + "/newsmemvol/sample/20240105/page.xml", "<page/>"));
        String zip = tmp.getRoot() + "/brasavia.zip";

        // The archive is written beside the files folder, not inside it, so it cannot end up among
        // its own entries.
        FileUtils.zipFileAtPath(files.getPath(), zip);

        assertTrue(FileUtils.zipIsValid(new File(zip)));
        // Entry names are relative to the zipped folder, without the files/ prefix.
        assertTrue(FileUtils.zipContainsFile(zip, "pSetup/sample"));
        assertTrue(FileUtils.zipContainsFile(zip, "newsmemvol/sample/20240105/page.xml"));
        // A bare file name does not match a nested entry, so lookup compares the full relative
        // path.
        assertFalse(FileUtils.zipContainsFile(zip, "page.xml"));
        // A missing archive gives false and does not throw.
        assertFalse(FileUtils.zipContainsFile(tmp.getRoot() + "/missing.zip", "page.xml"));

        // The extension plays no part: the text content alone makes the archive invalid.
        File broken = tmp.newFile("archive.ziptext");
        FileUtils.write(broken.getPath(), "not a zip");
        assertFalse(FileUtils.zipIsValid(broken));
        assertFalse(FileUtils.zipContainsFile(broken.getPath(), "page.xml"));
    }

    /**
     * deleteIssue / deleteAllIssues / PurgeTask remove an issue folder with everything below it;
     * a folder that is not there is no error.
     */
    @Test
    public void deleteFolderRemovesTheWholeTree() throws Exception {
        File newsmemvol = tmp.newFolder("newsmemvol");
        FileUtils.write(newsmemvol + "/sample/20240105/1/page.xml", "<page/>");
        FileUtils.write(newsmemvol + "/sample/20240105/issue.db", "db");
        FileUtils.write(newsmemvol + "/sample/20240112/issue.db", "db");

        // The nested 1/page.xml goes along with its folder, while the sibling issue 20240112
        // stays.
        assertTrue(FileUtils.deleteFolder(newsmemvol + "/sample/20240105"));

        assertFalse(new File(newsmemvol, "sample/20240105").exists());
        assertTrue(new File(newsmemvol, "sample/20240112/issue.db").exists());
        // Deleting a folder that is no longer there returns false.
        assertFalse(FileUtils.deleteFolder(newsmemvol + "/sample/20240105"));
    }

    /**
     * The psetup file (SplashActivity.savePSetupFile, read back at :179): write replaces the
     * content and reports a failure; readFile returns the text as written, "" when missing.
     */
    @Test
    public void writeThenReadFile() throws Exception {
        String path = tmp.getRoot() + "/pSetup/sample";

        assertTrue(FileUtils.write(path, "pa1=old&a=1\nline2"));
        assertEquals("pa1=old&a=1\nline2", FileUtils.readFile(path));
        // A shorter second write leaves no trailing text from the first.
        assertTrue(FileUtils.write(path, "pa1=new"));
        assertEquals("pa1=new", FileUtils.readFile(path));

        // A directory cannot be written as a file, so write returns false.
        assertFalse(FileUtils.write(tmp.getRoot().getPath(), "a directory"));
        assertEquals("", FileUtils.readFile(tmp.getRoot() + "/pSetup/missing"));
    }
}
