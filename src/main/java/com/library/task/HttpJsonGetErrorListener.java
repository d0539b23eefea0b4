/*
 * Receives the last HTTP status and a readable message when fetching fails.
 */
package com.library.task;

public interface HttpJsonGetErrorListener {
    void onError(int responseCode, String message);
}
