/*
 * Downloads a zip archive into a temporary file and extracts its entries under a local folder,
 * retrying the whole download-and-extract pass when it fails. Progress runs from 0 to 100 across
 * both phases. downloadZipFile calls publishProgress, which AsyncTask delivers to onProgressUpdate
 * on the UI thread, and that hands the value to the subclass's updateProgress. Subclasses decide
 * per entry, through overrideFileIfExists, whether it is written. isInsideFolder keeps every
 * written file under the folder given as localPath.
 */
package com.brasavia.android.task;

import android.os.AsyncTask;

import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

abstract class BaseDownloadExecTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * Each call to downloadZipFile makes up to this many full download-and-extract passes and
     * stops at the first one that succeeds.
     */
    private static final int MAX_ATTEMPTS = 3;

    /**
     * Receives every published progress value, 0 to 100, on the UI thread through
     * onProgressUpdate.
     */
    abstract void updateProgress(int progress);

    /**
     * Called with each zip entry name before extraction; returning false skips that entry, which
     * still counts toward extraction progress.
     */
    abstract boolean overrideFileIfExists(String filePath);

    /**
     * Returns true only when a pass produced an archive that passed the zip check and was
     * extracted without an exception; entry names are appended to localPath directly, and cacheDir
     * holds the temporary archive.
     */
    boolean downloadZipFile(String remoteUrl, String localPath, File cacheDir) {
        boolean downloadStatus = false;
        int attempt = 0;

        while(attempt < MAX_ATTEMPTS && !downloadStatus) {
            int BUFFER_SIZE = 8192;
            byte[] data = new byte[BUFFER_SIZE];
            ZipFile zipFile = null;
            BufferedInputStream in = null;
            FileOutputStream out = null;

            // Assumed successful until a failed zip check or an exception clears it, and only a
            // cleared value sends the loop into another pass.
            downloadStatus = true;
            publishProgress(0);

            try {
                File temporaryApk = File.createTempFile("application", null, cacheDir);
                // The download fills the first half of the progress, the extraction the second half
                int progress = 0;

                try {
                    URL url = new URL(remoteUrl);
                    // The expected size comes from this custom header on its own connection, while
                    // openStream below fetches the body over a separate one.
                    String contentLength = url.openConnection().getHeaderField("X-Content-Length");

                    int length = 0;

                    if (!StringUtils.isStringNullOrEmpty(contentLength)) {
                        if (StringUtils.isInt(contentLength))
                            length = Integer.parseInt(contentLength);
                    }

                    // With a missing, empty or non-numeric header the body is never fetched, so
                    // the temporary file stays empty and the zip check below decides the pass.
                    if (length > 0) {
                        in = new BufferedInputStream(url.openStream());
                        out = new FileOutputStream(temporaryApk);

                        int total = 0;
                        int count;

                        while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) {
                            out.write(data, 0, count);
                            total += count;
                            // Example: 4096 of 8192 bytes gives 25; a value is published only when
                            // it exceeds the last one by more than 2 points, which limits UI
                            // updates.
                            int downloadProgress = (int) (((float) total / length) * 50);

                            if (downloadProgress > progress + 2) {
                                progress = downloadProgress;
                                publishProgress(progress);
                            }
                        }

                    }
                } catch (Exception ex) {
                    // Download errors are only logged, so control still reaches the zip check,
                    // which decides whether this pass failed.
                    ex.printStackTrace();
                } finally {
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                }

                // Only an archive that passes this check is opened; otherwise the pass is marked
                // failed and the loop retries.
                if (FileUtils.zipIsValid(temporaryApk)) {
                    zipFile = new ZipFile(temporaryApk);

                    Enumeration zipEnum = zipFile.entries();
                    int current = 0;

                    while (zipEnum.hasMoreElements()) {
                        ZipEntry elemToFolder = (ZipEntry) zipEnum.nextElement();

                        // isInsideFolder rejects entries whose resolved path falls outside the
                        // base folder, such as names with ../ segments.
                        if (overrideFileIfExists(elemToFolder.getName()) && isInsideFolder(localPath, elemToFolder.getName())) {
                            BufferedInputStream mInZip = new BufferedInputStream(zipFile.getInputStream(elemToFolder));

                            // Parent directories are created first so that nested entries such as
                            // a/b/c.js can be written.
                            FileUtils.forceMkdir(new File(localPath + elemToFolder.getName()).getParent());
                            FileUtils.copyInputStreamToFile(zipFile.getInputStream(elemToFolder), localPath + elemToFolder.getName());
                            mInZip.close();
                        }
                        current++;
                        // Maps extraction onto 50 to 100: after 3 of 10 entries, 50 + 0.3 * 50
                        // gives 65.
                        int progressDecompression = (int) (50 + ((float) current / zipFile.size()) * 50);

                        if (progressDecompression > progress) {
                            progress = progressDecompression;
                            publishProgress(progress);
                        }
                    }
                    zipFile.close();
                    FileUtils.forceDelete(localPath + "application.zip");
                    downloadStatus = true;
                } else
                    downloadStatus = false;

                if (temporaryApk.exists())
                    FileUtils.forceDelete(temporaryApk);
            } catch (Exception ex) {
                ex.printStackTrace();
                downloadStatus = false;
            } finally {
                // Closes the archive when an exception left it open; on the normal path it has
                // already been closed.
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            attempt++;
        }

        return downloadStatus;
    }

    /**
     * Canonicalizes localPath + "_" and takes its parent, so /data/web/ gives the base /data/web/
     * while /data/web gives /data/. The canonical target must start with that base plus a
     * separator: /data/web/ with the entry ../x resolves to /data/x and is rejected.
     */
    private static boolean isInsideFolder(String localPath, String entryName) throws IOException {
        File base = new File(localPath + "_").getCanonicalFile().getParentFile();
        String basePath = base == null ? File.separator : base.getPath();
        if (!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        String targetPath = new File(localPath + entryName).getCanonicalPath();
        return targetPath.startsWith(basePath);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the UI thread for each publishProgress call and passes only the first value on.
        if (progress != null && progress.length > 0)
            updateProgress(progress[0]);
    }
}
