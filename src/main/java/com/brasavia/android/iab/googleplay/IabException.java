/*
 * Exception that carries an in-app billing result. Every constructor funnels into the one that
 * takes a result and a cause, which uses the result's message as the exception message and keeps
 * the result for getResult.
 */
package com.brasavia.android.iab.googleplay;

public class IabException extends Exception {
    static final long serialVersionUID = 0L;
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, (Exception)null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        // A null result throws NullPointerException here, before mResult is assigned.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabResult getResult() {
        return mResult;
    }
}
