/*
 * Downloads the app's update APK to a fixed path under the files directory, while a horizontal
 * progress dialog shows how far it has got. onPreExecute shows the dialog on the UI thread.
 * doInBackground builds the request URL, makes up to three download attempts, and reports progress
 * through publishProgress. onPostExecute closes the dialog and passes the result and local path to
 * the listener.
 */
package com.brasavia.android.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.library.listener.OnDownloadFinishListener;
import com.library.listener.OnProgressListener;
import com.library.utilities.AppUtils;
import com.library.utilities.FileUtils;
import com.maz.usasport.R;

import java.io.File;

public class DownloadApk extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = "DOWNLOAD_APK";
    private static final int MAX_ATTEMPTS = 3;

    private Context mContext;
    private ProgressDialog mProgressDialog;
    private String mLocalApkFilePath;
    private OnDownloadFinishListener mOnDownloadFinishListener;

    public DownloadApk(Context context,  OnDownloadFinishListener onDownloadFinishListener) {
        mContext = context;
        mOnDownloadFinishListener = onDownloadFinishListener;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getString(R.string.msg_download_dialog_apk));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean downloadStatus = false;
        // The query carries the build's pSetup value and autoDownload=1, and Kindle devices also
        // get amazon=1.
        String remoteFileFullPath = mContext.getString(R.string.side_load_update) + "?pSetup=" + SharedFunctions.getBuildPSetup(mContext) + "&autoDownload=1";

        if (AppUtils.isKindle()) {
            remoteFileFullPath = remoteFileFullPath + "&amazon=1";
        }

        // Fixed target path, which onPostExecute also reports to the listener.
        mLocalApkFilePath = SharedFunctions.getFilesDirPath(mContext) + File.separator + "apk" + File.separator + "brasavia.apk";

        // The target path is prepared and cleared once before the first attempt, not between
        // retries.
        FileUtils.mkDir(mLocalApkFilePath);
        FileUtils.deleteFile(mLocalApkFilePath);
        Log.log(TAG, remoteFileFullPath);

        int attempt = 0;

        // Up to three attempts, ending as soon as downloadFile reports success.
        while(attempt < MAX_ATTEMPTS && !downloadStatus) {

            downloadStatus = FileUtils.downloadFile(mLocalApkFilePath, remoteFileFullPath, true, new OnProgressListener() {
                @Override
                public void onProgressUpdate(int progress) {
                    // Called from the download work; publishProgress queues the value for
                    // onProgressUpdate on the UI thread.
                    publishProgress(progress);
                }
            });
            attempt++;
        }

        // The 777 permission change is applied only after a successful download.
        if (downloadStatus)
            FileUtils.changePermissionOn(mLocalApkFilePath, "777");

        return downloadStatus;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Values go straight to the dialog, whose default maximum is 100.
        if (values != null && values.length > 0) {
            if (mProgressDialog != null)
                mProgressDialog.setProgress(values[0]);

            Log.log(TAG, "Download apk = " + values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The listener is called even on failure, with the path set in doInBackground.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        if (mOnDownloadFinishListener != null)
            mOnDownloadFinishListener.onDownloadFinished(result, mLocalApkFilePath);
    }
}
