/*
 * Fetches the web application bundle for a given server and version as a zip and extracts every
 * entry into webAppUrl, using the base class's retry and progress logic. Before the download it
 * collapses the scroll view and shows the progress bar. It only moves the bar forward, and in the
 * end it reports the result to the listener.
 */
package com.brasavia.android.task;

import android.widget.RelativeLayout;

import com.lorsavan.Log;
import com.lorsavan.PSetup;
import com.library.listener.OnDownloadFinishListener;
import com.brasavia.android.ProgressBarViewController;
import com.brasavia.android.views.TwoDScrollView;

import java.io.File;

public class DownloadJavascript extends BaseDownloadExecTask {
    private static final String TAG = "DOWNLOAD_JAVASCRIPT";

    private String serverName;
    private File baseFileDir;
    private String webAppUrl;
    private String javascriptVersion;
    private ProgressBarViewController progressBarViewController;
    /**
     * Highest value shown so far; it is never reset, so a retry that publishes 0 again leaves the
     * bar where it was.
     */
    private int lastProgress = 0;
    private OnDownloadFinishListener listener;
    private TwoDScrollView scrollView;

    public DownloadJavascript(String serverName,
        String javascriptVersion, File baseFileDir, String webAppUrl,
        ProgressBarViewController progressBarViewController, TwoDScrollView scrollView, OnDownloadFinishListener listener)
    {
        this.serverName = serverName;
        this.javascriptVersion = javascriptVersion;
        this.baseFileDir = baseFileDir;
        this.progressBarViewController = progressBarViewController;
        this.webAppUrl = webAppUrl;
        this.scrollView = scrollView;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {

        // Zeroes the scroll view's width, height and left margin through its existing params,
        // which must be RelativeLayout params or the cast fails.
        if(scrollView != null) {
            final RelativeLayout.LayoutParams scrollViewParam = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();

            scrollViewParam.width = 0;
            scrollViewParam.height = 0;
            scrollViewParam.leftMargin = 0;
        }

        if (progressBarViewController != null)
            progressBarViewController.showBar();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Built as serverName/javascriptVersion/get_application.php followed by the active pSetup,
        // isAndroid=1 and isXcode=1.
        String url = serverName + "/" + javascriptVersion + "/get_application.php?pSetup=" + PSetup.getInstance().active() + "&isAndroid=1&isXcode=1";

        Log.log(TAG, url);

        // webAppUrl is the extraction target and entry names are appended to it directly, so it
        // needs a trailing separator; baseFileDir holds the temporary archive.
        return downloadZipFile(url, webAppUrl, baseFileDir);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Only the result is reported, with an empty path.
        if (listener != null)
            listener.onDownloadFinished(result, "");
    }

    @Override
    void updateProgress(int progress) {
        if (progress > lastProgress) {
            if (progressBarViewController != null)
                progressBarViewController.setProgress(progress);

            lastProgress = progress;
        }

        Log.log(TAG, "Download zip file = " + progress);
    }

    @Override
    boolean overrideFileIfExists(String filePath) {
        // Every entry is offered for extraction, and the base class's folder check still applies.
        return true;
    }
}
