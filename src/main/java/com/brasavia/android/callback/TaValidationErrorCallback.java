/*
 * Ignores the ok flag and the stored response code. On execute it clears the JavaScript confirm
 * halt and calls xc_validationErrorCheck in the web view, with the message pasted in as raw script
 * text.
 */
package com.brasavia.android.callback;

import com.lorsavan.SharedFunctions;
import com.brasavia.android.BrasaVia;

public class TaValidationErrorCallback implements ErrorCallback {
    private String mMessage = null;
    private int mResponseCode = 200;

    @Override
    public void setErrorMessage(String errorMessage) {
        mMessage = errorMessage;
    }

    @Override
    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    @Override
    public void execute(Boolean ok) {
        BrasaVia.getInstance().haltJSConfirm = false;
        // The message is not quoted, so it must already be a JavaScript expression; an unset
        // message produces "xc_validationErrorCheck(null);".
        String jsString = "xc_validationErrorCheck(" + mMessage + ");";
        SharedFunctions.executeJS(BrasaVia.wbvJavascriptCore, jsString);
    }
}
