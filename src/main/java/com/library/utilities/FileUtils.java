/*
 * Static helpers over java.io and commons-io for the app's local files: reading, deleting, making
 * folders, checking and writing zip files, a plain HTTP download and a chmod call. Most methods
 * report failure through their return value or a log line. forceMkdir, copyInputStreamToFile,
 * readFileFromAssets and zipFileAtPath let IOException through to the caller. The methods share no
 * state.
 */
package com.library.utilities;

import android.content.Context;

import com.brasavia.android.util.HelperFileUtil;
import com.library.listener.OnProgressListener;
import com.lorsavan.Log;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The app's file helpers. Not commons-io's FileUtils, which does the recursive work here.
 */
public class FileUtils {

    private static final String TAG = "FILE_UTILS";

    public static String readFile(String path) {
        return HelperFileUtil.readFile(path);
    }

    /**
     * Deletes a folder with everything in it (or a single file). False when nothing was deleted.
     */
    public static boolean deleteFolder(String path) {
        // deleteQuietly never throws; any failure simply returns false.
        return org.apache.commons.io.FileUtils.deleteQuietly(new File(path));
    }

    /**
     * Deletes a file or a whole folder; a failure is only logged.
     */
    public static void forceDelete(File file) {
        try {
            org.apache.commons.io.FileUtils.forceDelete(file);
        } catch (IOException e) {
            Log.log(TAG, "forceDelete " + file + " -> " + e.getMessage());
        }
    }

    public static void forceDelete(String path) {
        forceDelete(new File(path));
    }

    public static boolean exists(String path) {
        // A null path gives false instead of an exception.
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        // File.delete removes only a file or an empty folder.
        return new File(path).delete();
    }

    public static void forceMkdir(String path) throws IOException {
        org.apache.commons.io.FileUtils.forceMkdir(new File(path));
    }

    /**
     * Makes the folder a path names: the path itself when it ends with a separator, else the
     * folder that holds the file.
     */
    public static boolean mkDir(String path) {
        // "a/b/" names the folder a/b, and "a/b/c.txt" also gives a/b. A bare "c.txt" has no
        // parent, so the result is false.
        File dir = path.endsWith(File.separator) ? new File(path) : new File(path).getParentFile();
        // An existing folder counts as success; mkdirs also creates any missing parents.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean zipContainsFile(String zipPath, String entryName) {
        List<String> names = HelperFileUtil.getFileList(zipPath);
        // A null list gives false, and the entry name must match an entry's full name exactly.
        return names != null && names.contains(entryName);
    }

    /**
     * True when the file opens as a zip archive.
     */
    public static boolean zipIsValid(File file) {
        // Opening the archive is the whole test; try-with-resources closes it at once, and any
        // IOException, including a ZipException, gives false.
        try (ZipFile ignored = new ZipFile(file)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The path of the first ".db" file found in the folder or below it, or null when there is
     * none.
     */
    public static String traverseDirectoryAndReturnDatabaseFile(File dir) {
        // listFiles returns null for a path that is not a folder or cannot be read. The search
        // goes depth-first in the order listFiles returns, so which .db file counts as first
        // depends on that order.
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            String found = null;
            if (file.isDirectory()) {
                found = traverseDirectoryAndReturnDatabaseFile(file);
            } else if (file.getName().endsWith(".db")) {
                found = file.getPath();
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The size in bytes of everything in the folder, 0 when it does not exist.
     */
    public static long getSizeOfDirectory(File dir) {
        // The check is needed because sizeOfDirectory throws on a path that is not a folder.
        return dir.isDirectory() ? org.apache.commons.io.FileUtils.sizeOfDirectory(dir) : 0;
    }

    public static void copyInputStreamToFile(InputStream in, String path) throws IOException {
        org.apache.commons.io.FileUtils.copyInputStreamToFile(in, new File(path));
    }

    /**
     * True when the path is a folder with nothing in it.
     */
    public static boolean isEmpty(String dir) {
        // A missing path or a file gives a null list, and so false.
        String[] files = new File(dir).list();
        return files != null && files.length == 0;
    }

    /**
     * Downloads remoteUrl into the local file, reporting the percent done when the size is known.
     * Returns true only for a complete download; a failed one leaves no file behind.
     */
    public static boolean downloadFile(String localPath, String remoteUrl, boolean followRedirects, OnProgressListener listener) {
        File file = new File(localPath);
        HttpURLConnection conn = null;
        boolean complete = false;
        try {
            conn = (HttpURLConnection) new URL(StringUtils.addProtocolDefault(remoteUrl)).openConnection();
            conn.setInstanceFollowRedirects(followRedirects);
            // Only status 200 counts. When followRedirects is false, a redirect comes back as 3xx
            // and the download fails.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // getContentLength is -1 when the server sends no length, and then no progress is
                // reported.
                long length = conn.getContentLength();
                long total = 0;
                try (InputStream in = new BufferedInputStream(conn.getInputStream());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        total += count;
                        if (length > 0 && listener != null) {
                            // The multiplication is done in long so large files do not overflow.
                            // For example, 4096 of 16384 bytes reports 25.
                            listener.onProgressUpdate((int) (total * 100 / length));
                        }
                    }
                }
                // With no known length, whatever arrived is accepted; a body shorter than the
                // stated length fails.
                complete = length < 0 || total == length;
            }
        } catch (IOException e) {
            Log.log(TAG, "downloadFile " + remoteUrl + " -> " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Runs on every unsuccessful path, including a non-200 status, so the file at localPath is
        // removed even if nothing was written.
        if (!complete) {
            file.delete();
        }
        return complete;
    }

    /**
     * Sets the permissions of a file with chmod, for example mode "777".
     */
    public static void changePermissionOn(String path, String mode) {
        try {
            // The array form keeps a path with spaces as a single argument. waitFor blocks until
            // chmod ends, and the exit code is not read.
            Runtime.getRuntime().exec(new String[]{"chmod", mode, path}).waitFor();
        } catch (IOException | InterruptedException e) {
            Log.log(TAG, "changePermissionOn " + path + " -> " + e.getMessage());
        }
    }

    public static String readFileFromAssets(String name, Context context) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            // The asset is decoded as UTF-8 and closed by try-with-resources.
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads a "k=v&k=v" file into a map; the values stay encoded.
     */
    public static HashMap<String, String> readDefaultConfigFile(String path) {
        return StringUtils.getParamsNoDecode(readFile(path));
    }

    /**
     * Writes the text as UTF-8, replacing the file. False when it could not be written.
     */
    public static boolean write(String path, String content) {
        try {
            // commons-io creates any missing parent folders before writing.
            org.apache.commons.io.FileUtils.writeStringToFile(new File(path), content, StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            Log.log(TAG, "write " + path + " -> " + e.getMessage());
            return false;
        }
    }

    /**
     * Zips a folder (its contents, with paths relative to it) or a single file into zipPath.
     */
    public static void zipFileAtPath(String sourcePath, String zipPath) throws IOException {
        File source = new File(sourcePath);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            if (source.isDirectory()) {
                // A null extension list with recursive set to true lists the files in every
                // subfolder. Folders get no entries of their own, so empty folders are left out.
                for (File file : org.apache.commons.io.FileUtils.listFiles(source, null, true)) {
                    // For example, source /data/x and file /data/x/a/b.txt give the entry
                    // "a/b.txt".
                    addToZip(zip, file, source.toURI().relativize(file.toURI()).getPath());
                }
            } else {
                addToZip(zip, source, source.getName());
            }
        }
    }

    private static void addToZip(ZipOutputStream zip, File file, String entryName) throws IOException {
        // Each entry is opened, filled with the file's bytes and closed before the next one
        // begins; closing the ZipOutputStream at the end finishes the archive.
        zip.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            IOUtils.copy(in, zip);
        }
        zip.closeEntry();
    }
}
