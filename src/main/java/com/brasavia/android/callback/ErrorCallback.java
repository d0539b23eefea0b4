/*
 * Adds two setters through which a downloader hands over error details, so one object carries both
 * those details and the outcome.
 */
package com.brasavia.android.callback;

/**
 * A Callback for a failed download: it gets the error message and the HTTP response code before
 * execute(false).
 */
public interface ErrorCallback extends Callback {
    void setErrorMessage(String errorMessage);

    void setResponseCode(int responseCode);
}
