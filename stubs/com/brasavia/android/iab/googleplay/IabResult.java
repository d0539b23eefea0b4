/*
 * Part of the billing stand-in (Google Play billing is a store service, not rebuilt here; see
 * IabHelper): the outcome of a billing call, a response code and a message.
 */
package com.brasavia.android.iab.googleplay;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
