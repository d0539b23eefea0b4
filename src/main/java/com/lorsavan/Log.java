/*
 * initInstance stores one Log, which holds a log file in the files folder. The static log methods
 * write to logcat first. Then, whenever PSetup names a crash URL, they append a timestamped line
 * to that file through the instance. sendLogFile uploads the same file to the same URL.
 */
package com.lorsavan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.library.utilities.FileUploader;
import com.library.utilities.StringUtils;
import com.lorsavan.listener.CallbackResult;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The app's logger. Every line goes to android.util.Log. While the paper setup names a crash URL
 * (androidCrashUrl), lines also go to a log file in the files folder, which the reader's "send
 * debug info" button uploads to that URL.
 */
public class Log {

    private static final String TAG = "BRASAVIA";
    private static final String LOG_FILE_NAME = "log.txt";
    private static Log instance;

    private final File logFile;

    private Log(Context context) {
        logFile = new File(context.getFilesDir(), LOG_FILE_NAME);
    }

    public static void initInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the singleton holds no activity; later calls keep
            // the first instance.
            instance = new Log(context.getApplicationContext());
        }
    }

    public static Log getInstance() {
        return instance;
    }

    public static boolean isLogFileEnabled() {
        return instance != null && !StringUtils.isStringNullOrEmpty(getCrashUrl());
    }

    private static String getCrashUrl() {
        // Read on every call, so file logging starts or stops as soon as the setup changes. An
        // invalid setup means no file.
        return PSetup.isValid() ? PSetup.getInstance().get(PSetupKeysAndValues.ANDROID_CRASH_URL) : "";
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null msg into "null". Before initInstance, only logcat gets the
        // line.
        android.util.Log.d(tag, String.valueOf(msg));
        if (isLogFileEnabled()) {
            instance.append(tag + ": " + msg);
        }
    }

    /**
     * synchronized so lines from several threads do not interleave. The file is reopened in append
     * mode for each line, which starts with the epoch time in milliseconds.
     */
    private synchronized void append(String line) {
        try (Writer writer = new FileWriter(logFile, true)) {
            writer.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (IOException e) {
            android.util.Log.e(TAG, "log file: " + e.getMessage());
        }
    }

    /**
     * Uploads the log file to the crash URL on a background thread, then reports on the main
     * thread whether it was sent.
     */
    public void sendLogFile(final CallbackResult callback) {
        final String url = getCrashUrl();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception from the upload leaves sent false, and a null callback is allowed.
                boolean sent = false;
                try {
                    new FileUploader(url).upload(logFile);
                    sent = true;
                } catch (Exception e) {
                    android.util.Log.e(TAG, "sendLogFile: " + e.getMessage());
                }
                final boolean result = sent;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }).start();
    }
}
