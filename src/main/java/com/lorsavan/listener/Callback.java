/*
 * A one-method listener with no arguments and no result.
 */
package com.lorsavan.listener;

public interface Callback {
    void onCall();
}
