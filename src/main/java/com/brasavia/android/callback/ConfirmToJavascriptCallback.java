/*
 * Finishes a page db download: it clears the JavaScript confirm halt, reports the inverted ok flag
 * as an error flag for mLun, and then clears the downloading flag.
 */
package com.brasavia.android.callback;

import com.brasavia.android.BrasaVia;

public class ConfirmToJavascriptCallback implements Callback {
    private String mLun;

    public ConfirmToJavascriptCallback(String lun) {
        mLun = lun;
    }

    @Override
    public void execute(Boolean ok) {
        boolean error = !ok;
        BrasaVia.getInstance().haltJSConfirm = false;
        BrasaVia.getInstance().confirmJavascriptChannel(mLun, error);
        BrasaVia.getInstance().currentlyDownloadingPagesDb = false;
    }
}
