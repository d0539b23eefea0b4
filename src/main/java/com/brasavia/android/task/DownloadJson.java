/*
 * Downloads a zip of JSON files in the background while a horizontal progress dialog is shown,
 * then reports the outcome to a listener. onPreExecute builds and shows the dialog on the UI
 * thread. doInBackground builds the request URL and passes it, with the web app path and target
 * folder, to the inherited downloadZipFile. updateProgress feeds the dialog as the download
 * advances, and onPostExecute dismisses it and calls the listener.
 */
package com.brasavia.android.task;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lorsavan.Log;
import com.lorsavan.PSetup;
import com.library.listener.OnDownloadFinishListener;
import com.maz.usasport.R;

import java.io.File;

public class DownloadJson extends BaseDownloadExecTask {
    private static final String TAG = "DOWNLOAD_JSON";

    private File baseFileDir;
    private String webAppUrl;

    // UI
    private Activity context;
    private ProgressDialog progressDialog;

    /**
     * Highest value pushed to the dialog so far; starting at zero means any positive progress gets
     * shown.
     */
    private int lastProgress = 0;
    private String serverName;
    private String javascriptVersion;

    private OnDownloadFinishListener listener;

    public DownloadJson(Activity context, String serverName, String javascriptVersion, File baseFileDir, String webAppUrl, OnDownloadFinishListener listener) {
        this.serverName = serverName;
        this.javascriptVersion = javascriptVersion;
        this.baseFileDir = baseFileDir;
        this.webAppUrl = webAppUrl;

        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.msg_download_dialog_json_button));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The URL joins server, script version and the current PSetup active value, so a different
        // setup or version fetches a different zip.
        String getZip = serverName + "/" + javascriptVersion + "/get_ipad.php?pSetup=" + PSetup.getInstance().active() + "&isAndroid=1&isXcode=1";

        Log.log(TAG, getZip);

        return downloadZipFile(getZip, webAppUrl, baseFileDir);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The activity-state check keeps the dismiss away from a dialog whose activity is
        // finishing or already destroyed.
        if (progressDialog != null && (!context.isDestroyed() && !context.isFinishing())) {
            progressDialog.dismiss();
        }

        if (listener != null) {
            // The listener gets the boolean from doInBackground and an empty string as its second
            // argument.
            listener.onDownloadFinished(result, "");
        }
    }

    @Override
    boolean overrideFileIfExists(String file) {
        // Answers true for every file name.
        return true;
    }

    @Override
    void updateProgress(int progress) {
        // Only rising values reach the dialog, so a repeated or lower value never moves the bar
        // back; every call is still logged.
        if (progress > lastProgress) {
            if (progressDialog != null)
                progressDialog.setProgress(progress);
            lastProgress = progress;
        }
        Log.log(TAG, "Download zip with json files = " + progress);
    }
}
