/*
 * Abstract AsyncTask taking Object parameters and producing a Boolean, holding an optional
 * download-finish listener for subclasses to notify.
 */
package com.library.task;

import android.os.AsyncTask;

import com.library.listener.OnDownloadFinishListener;

public abstract class BaseAsyncTask extends AsyncTask<Object, Void,Boolean>{

    protected OnDownloadFinishListener listener;

    public BaseAsyncTask() {
        super();
    }

    public BaseAsyncTask(OnDownloadFinishListener listener) {
        super();
        this.listener = listener;
    }
}
