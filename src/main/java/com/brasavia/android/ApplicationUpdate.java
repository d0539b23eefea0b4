/*
 * Three static entry points, each driving one download task and acting in its listener: the
 * web-app download records its version and starts the reader, the app check offers an install and
 * then starts the reader, and the button-bar check refreshes the buttons. All of them read their
 * paths, server name and version from the BrasaVia reader passed in.
 */
package com.brasavia.android;

import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.core.content.FileProvider;

import com.lorsavan.PSetup;
import com.library.listener.OnDownloadFinishListener;
import com.library.preferences.SPEnter2;
import com.library.utilities.AppUtils;
import com.maz.usasport.R;
import com.brasavia.android.task.DownloadApk;
import com.brasavia.android.task.DownloadJavascript;
import com.brasavia.android.task.DownloadJson;
import com.brasavia.android.util.HelperFileUtil;
import com.rennotra.MainApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps what the reader runs up to date: the web app in exec/ (its version is kept beside it),
 * the side-loaded app, and the hybrid button-bar files.
 */
public class ApplicationUpdate {
    /**
     * Written only after a successful download and read back by getJavascriptVersion.
     */
    private static final String VERSION_FILE = "version.txt";

    /**
     * Downloads the web app of version nm.version into exec/ and starts the reader on it; when the
     * download fails the reader starts on the web app it has, if any.
     */
    public static void downloadJavascript(final BrasaVia nm) {
        new DownloadJavascript(nm.serverName, nm.version, nm.getCacheDir(), nm.webAppUrl,
                nm.myAppProgressBarViewController, nm.myScrollView, new OnDownloadFinishListener() {
            @Override
            public void onDownloadFinished(boolean isSuccess, Object downloadedObject) {
                try {
                    if (isSuccess) {
                        // webAppUrl is joined to file names without a separator, so it must end
                        // with one. A failed download leaves the version recorded earlier.
                        HelperFileUtil.writeFile(new ByteArrayInputStream(nm.version.getBytes()), new FileOutputStream(nm.webAppUrl + VERSION_FILE));
                    }
                } catch (Exception e) {
                    // A failure writing the version is only printed; the reader still starts
                    // below.
                    e.printStackTrace();
                }
                // ipad.php marks a usable web app, whether from this download or an earlier one;
                // without it the loading text shows the offline_download string instead.
                if (new File(nm.webAppUrl + "ipad.php").exists()) {
                    nm.startApplication();
                } else {
                    nm.loadingText.setText(nm.getString(R.string.offline_download));
                }
            }
        }).execute();
    }

    /**
     * Where the paper updates the app from its own servers (psetup updateFromTAServers=1), fetches
     * the app and offers to install it when it is newer than this one; then starts the reader.
     */
    public static void checkAndroidUpdate(final BrasaVia nm) {
        // Any value other than "1", null included, skips the check and starts the reader at once.
        if (!"1".equals(PSetup.getInstance().get("updateFromTAServers"))) {
            nm.startApplication();
            return;
        }
        new DownloadApk(nm, new OnDownloadFinishListener() {
            @Override
            public void onDownloadFinished(boolean isSuccess, Object downloadedObject) {
                // A failed download, or a file getPackageArchiveInfo cannot parse, gives null and
                // counts as no update.
                PackageInfo info = isSuccess ? nm.getPackageManager().getPackageArchiveInfo((String) downloadedObject, 0) : null;
                if (info != null && info.versionCode > AppUtils.getAppVersion()) {
                    // The file is shared through FileProvider with read permission granted, so the
                    // installer can open a file in this app's storage.
                    Intent install = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(FileProvider.getUriForFile(nm, MainApplication.getInstance().getFileProviderAuthority(),
                                    new File((String) downloadedObject)), "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    nm.startActivity(install);
                }
                // Runs in every case, also right after the installer is launched, so the reader
                // does not wait for the install.
                nm.startApplication();
            }
        }).execute();
    }

    /**
     * When the paper's sub layout changed (SPEnter2 downloadHybridJson, set by StartupManager),
     * fetches its button-bar files into exec/ and shows the new buttons.
     */
    public static void checkHybridFolderUpdate(final BrasaVia nm) {
        if (!SPEnter2.getBoolean(nm, SPEnter2.DOWNLOAD_HYBRID_JSON)) {
            return;
        }
        new DownloadJson(nm, nm.serverName, nm.version, nm.getCacheDir(), nm.webAppUrl, new OnDownloadFinishListener() {
            @Override
            public void onDownloadFinished(boolean isSuccess, Object downloadedObject) {
                if (isSuccess) {
                    // The flag is cleared only on success, so a failed download is tried again at
                    // the next call.
                    SPEnter2.setBoolean(nm, SPEnter2.DOWNLOAD_HYBRID_JSON, false);
                    nm.setupJsonButtons(nm.articleCurrentlyOpen, nm.firstIndexOpened, false);
                }
            }
        }).execute();
    }

    /**
     * The version of the web app in webAppUrl, "" when none was downloaded.
     */
    public static String getJavascriptVersion(String webAppUrl) {
        // trim drops whitespace around the stored version, such as a trailing newline.
        return HelperFileUtil.readFile(webAppUrl + VERSION_FILE).trim();
    }
}
