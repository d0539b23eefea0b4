/*
 * A one-method listener for a boolean outcome, such as Log.sendLogFile's upload result.
 */
package com.lorsavan.listener;

public interface CallbackResult {
    void onResult(boolean result);
}
