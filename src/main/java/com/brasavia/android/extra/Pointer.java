/*
 * Link handler that ignores the URL it receives.
 */
package com.brasavia.android.extra;

public class Pointer extends ExtraHandler {
    @Override
    public void handle(String url) {
        // no-op
    }
}
