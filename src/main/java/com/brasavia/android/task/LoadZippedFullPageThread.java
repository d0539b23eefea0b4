/*
 * Fetches, on its own thread, one page resource named by a URL's query string into the app's files
 * directory, then tells the web layer it finished. It reads toLoad, localUrl, lun, type and
 * timestamp from the part after '?' and builds the target path from localUrl and type. It refuses
 * any path resolving outside the files directory and skips the download when the file already
 * exists with the timestamp as its modification time. Otherwise it downloads with up to three
 * attempts and stamps the file. Unless haltJSConfirm is set, every path ends in the same two
 * JavaScript callbacks with lun and a true/false flag.
 */
package com.brasavia.android.task;

import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.WebUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class LoadZippedFullPageThread extends Thread {
    private static final String TAG = "LOAD_ZIPPED_FULL_PAGE";
    public String url;

    public LoadZippedFullPageThread(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        // Without a '?' indexOf gives -1, so the whole url is parsed as parameters.
        String messageTokens = url.substring(this.url.indexOf("?") + 1);
        HashMap<String, String> mapTokens = StringUtils.getParams(messageTokens);

        String toLoad = mapTokens.get("toLoad");
        String localURL = mapTokens.get("localUrl");
        String lun = mapTokens.get("lun");
        String type = mapTokens.get("type");
        // Appending "000" multiplies the timestamp by 1000, matching the millisecond scale of
        // File.lastModified; "12" becomes 12000.
        String lastModifiedFileStr = mapTokens.get("timestamp") + "000";

        String loadPercString = "false";
        long lastModifiedFile = 0L;
        try {
            // A missing or non-numeric timestamp (null gives "null000") leaves zero, and zero
            // later prevents setting the modification time.
            lastModifiedFile = Long.parseLong(lastModifiedFileStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String localPath = SharedFunctions.getFilesDirPath(BrasaVia.getInstance());

        // substring(1) drops the first character of localUrl ("/a/b" gives "a/b"), and type is
        // appended with no separator.
        String targetPath = localPath + File.separator + localURL.substring(1) + type;
        File targetFile = new File(targetPath);

        // Checked before any file access so a localUrl with ".." cannot place the download outside
        // the files directory; rejected requests still send the finished callbacks.
        if (!isInsideDir(new File(localPath), targetFile)) {
            Log.log(TAG, "run -> target outside files dir " + targetPath);
            if (!BrasaVia.getInstance().haltJSConfirm) {
                BrasaVia.executeJavascript(String.format("xc_msg_process_finished('%s',false); xc_ajax_process_finished('%s',%s);", lun, lun, loadPercString));
            }
            return;
        }

        // When haltJSConfirm is set this shortcut is never taken, so the download path runs even
        // for an up-to-date file.
        if (! BrasaVia.getInstance().haltJSConfirm && targetFile.exists() && targetFile.lastModified() == lastModifiedFile) {
            BrasaVia.executeJavascript(String.format("xc_msg_process_finished('%s',false); xc_ajax_process_finished('%s',%s);", lun, lun, loadPercString));
        } else {
            String toLoadDecoded = StringUtils.decode(toLoad);
            String localURLDecoded = StringUtils.decode(localURL);

            // for non-text pages this path never exists, so the download always runs
            File tmpFile = new File("");
            boolean isFromPagetextPdf = false;

            if (type.compareTo("text") == 0) {
                String pagePath = localPath + File.separator + localURLDecoded.substring(1);
                // The substring keeps everything up to and including the last '/', i.e. the page's
                // folder: ".../p/page1" gives ".../p/".
                isFromPagetextPdf = BrasaViaUtil.pagetextPdfAlreadyExists(pagePath.substring(0, pagePath.lastIndexOf("/") + 1));
                // Pointing tmpFile at the target means an existing text page is not downloaded
                // again.
                tmpFile = new File(targetPath);
            }

            if (!isFromPagetextPdf) {
                Log.log(TAG, "run -> try to download file " + targetPath + " type " + type);
                if (!tmpFile.exists()) {
                    // With --retry > 0 saveUrl runs at most three times (retry 3, 2, 1, then 0
                    // stops), ending early once getFileList returns a non-empty list; a failed
                    // save only prints its stack trace.
                    int retry = 3;
                    ArrayList<String> allFiles;
                    do {
                        try {
                            WebUtil.saveUrl(targetPath, toLoadDecoded, new File(localPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        allFiles = HelperFileUtil.getFileList(targetPath);
                    } while ((allFiles == null || allFiles.size() == 0) && --retry > 0);

                    // The flag becomes "true" only when every attempt left the list empty yet the
                    // target file exists.
                    if ((allFiles == null || allFiles.size() == 0) && targetFile.exists()) {
                        loadPercString = "true";
                    }
                }
            }

            // This stamp is what lets the timestamp check above skip the next request for the same
            // version.
            if (targetFile.exists() && lastModifiedFile > 0) {
                targetFile.setLastModified(lastModifiedFile);
            }

            if (!BrasaVia.getInstance().haltJSConfirm) {
                BrasaVia.executeJavascript(String.format("xc_msg_process_finished('%s',false); xc_ajax_process_finished('%s',%s);", lun, lun, loadPercString));
            }
        }

    }

    /**
     * Compares canonical paths, so ".." and links are resolved first; adding the separator keeps a
     * sibling like "/files2/x" from matching base "/files". A path that cannot be resolved counts
     * as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
