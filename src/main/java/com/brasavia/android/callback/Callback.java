/*
 * The single method takes a boxed Boolean, so true, false or null may arrive.
 */
package com.brasavia.android.callback;

/**
 * Told when a job (a download, adding pages to the database) has ended, and whether it succeeded.
 */
public interface Callback {
    void execute(Boolean ok);
}
