/*
 * Downloads one remote file to a local path over HttpURLConnection and unzips it when asked,
 * making up to two attempts. doInBackground drives the retries and the unzip steps, and
 * downloadFile performs a single HTTP fetch, recording the response code and any validation error
 * message in fields. onPostExecute runs on the UI thread and passes that state to the registered
 * callbacks. It also clears the global busy flag that doInBackground set. Callbacks are added
 * through chained register calls.
 */
package com.brasavia.android.task;

import android.os.AsyncTask;

import com.lorsavan.Log;
import com.library.preferences.SPEnter2;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.callback.Callback;
import com.brasavia.android.callback.ErrorCallback;
import com.brasavia.android.model.DownloadFileParams;
import com.brasavia.android.util.HelperFileUtil;
import com.rennotra.MainApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class DownloadFileTask extends AsyncTask<DownloadFileParams, Integer, Boolean> {
    private static final String TAG = "DOWNLOAD_FILE_TASK";
    /**
     * Two attempts in total, and each one repeats the full download and any unzip step.
     */
    private static final int MAX_ATTEMPTS = 2;
    /**
     * Both timeouts are in milliseconds, 30 seconds each.
     */
    private static final int CONNECTION_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 30000;

    private ArrayList<Callback> mCallbacks = new ArrayList<Callback>();
    private ArrayList<ErrorCallback> mErrorCallback = new ArrayList<ErrorCallback>();
    /**
     * Starts at 200, so when the connection fails before any response, error callbacks still
     * receive 200 with a null message.
     */
    private int mResponseCode = 200;
    private String mErrorMessage;

    @Override
    protected Boolean doInBackground(DownloadFileParams... p) {
        // Static flag set on the background thread and cleared in onPostExecute, marking that a
        // download task is running.
        MainApplication.downloadFileTask = true;
        // Names the worker thread from a stored preference value.
        Thread.currentThread().setName(SPEnter2.getString(BrasaVia.getInstance().mContext, "last_issue", "defaultThreadName"));
        // Only the first params object is used, and any extra ones are ignored.
        DownloadFileParams params = p[0];
        int attempt = 0;
        boolean downloadStatus = false;

        Log.log(TAG, params.toString());

        while(attempt < MAX_ATTEMPTS && !downloadStatus) {
            attempt++;
            Log.log(TAG, "attempt -> " + attempt);

            try {
                downloadStatus = downloadFile(params);

                if (downloadStatus) {
                    // The unzip result replaces the download result, so a failed unzip sends the
                    // loop into another full download.
                    if (params.isZipFile()) {
                        downloadStatus = HelperFileUtil.unzip(params.getLocalFile().getAbsolutePath(), params.getLocalFile().getParentFile());
                            FileUtils.forceDelete(params.getLocalFile());
                    }

                    String filePath = params.getLocalFile().toString();

                    // A path containing _pagesZip triggers a second unzip of the matching _pages
                    // file if it exists; for example, /x/12_pagesZip/a.zip becomes
                    // /x/12_pages/a.zip.
                    if (filePath.contains("_pagesZip")) {
                        filePath = filePath.replace("_pagesZip", "_pages");

                        File file = new File(filePath);
                        if (file.exists()) {
                            downloadStatus = HelperFileUtil.unzip(file.getAbsolutePath(), file.getParentFile());

                            Log.log(TAG, "Unzip -> " + filePath + " status -> " + downloadStatus);
                            FileUtils.forceDelete(file);
                        }
                    }
                }
            } catch(Exception ex) {
                // Any exception, including one from unzip or delete, fails this attempt without
                // stopping the loop.
                Log.log(TAG, "exception -> " + ex.getMessage());
                downloadStatus = false;
            }
        }

        Log.log(TAG, "download result -> " + downloadStatus);
        return downloadStatus;
    }

    private boolean downloadFile(DownloadFileParams params) {
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        FileOutputStream out = null;

        try {
            urlConnection = (HttpURLConnection) params.getRemoteUrl().openConnection();
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            urlConnection.setReadTimeout(READ_TIMEOUT);

            // Stored before it is checked so that the error callbacks can report it.
            setResponseCode(urlConnection.getResponseCode());

            Log.log(TAG, "response code -> " + mResponseCode);

            if (urlConnection.getResponseCode() == 200) {
                String length;

                // Length-If-Chunked takes precedence over Content-Length, and both may be absent.
                if (urlConnection.getHeaderField("Length-If-Chunked") != null)
                    length = urlConnection.getHeaderField("Length-If-Chunked");
                else
                    length = urlConnection.getHeaderField("Content-Length");

                Log.log(TAG, "length -> " + length);
                Log.log(TAG, "downloadFile -> try to download file " + params.getRemoteUrl());
                in = new BufferedInputStream(urlConnection.getInputStream());

                File f = new File(params.getLocalFile().toString());

                if (!f.exists() && !isCancelled())
                        f.createNewFile();

                out = new FileOutputStream(params.getLocalFile());

                if (StringUtils.isStringNullOrEmpty(length)) {
                    HelperFileUtil.writeFile(in, out);
                } else {
                    // Non-digits are stripped before parsing, so "1,024" becomes 1024; a value
                    // with no digits leaves an empty string, parseInt throws, and the catch below
                    // makes this return false.
                    int fileSize = Integer.parseInt(length.replaceAll("[^0-9]", ""));
                    HelperFileUtil.writeFile(in, out, fileSize);
                }

                // Streams are closed here on success and again in finally, and the return value is
                // fixed before finally runs.
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                if (out != null)
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                return true;
            } else {
                // On any non-200 code the Ta-Validation-Error header, which may be null, becomes
                // the message passed to error callbacks.
                setErrorMessage(urlConnection.getHeaderField("Ta-Validation-Error"));
                Log.log(TAG, "error message -> " + mErrorMessage);
                urlConnection.disconnect();
                return false;
            }
        } catch(Exception e) {
            Log.log(TAG, "exception -> " + e.getMessage());
        } finally {

            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            if (urlConnection != null)
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        // Reached only after an exception, once finally has closed the streams and the connection.
        return false;
    }

    private void setErrorMessage(String message) {
        mErrorMessage = message;
    }

    private void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        MainApplication.downloadFileTask = false;

        // Error callbacks get the last response code and message and run only on failure, before
        // the general callbacks, which always run.
        if(!result) {
            for (ErrorCallback callback: mErrorCallback) {
                callback.setErrorMessage(mErrorMessage);
                callback.setResponseCode(mResponseCode);
                callback.execute(result);
            }
        }

        for (Callback callback: mCallbacks)
            callback.execute(result);

        // Runs after every callback, whatever the result.
        BrasaVia.getPageNumbersInDb();
    }

    /**
     * Returns this so that registrations can be chained; a callback added after onPostExecute has
     * run is never called.
     */
    public DownloadFileTask registerCallback (Callback callback) {
        mCallbacks.add(callback);
        return this;
    }

    public DownloadFileTask registerErrorCallback (ErrorCallback callback) {
        mErrorCallback.add(callback);
        return this;
    }
}
