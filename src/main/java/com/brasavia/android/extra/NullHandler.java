package com.brasavia.android.extra;

/**
 * Null object pattern
 */
public class NullHandler extends ExtraHandler {
    @Override
    public void handle(String url) {
        // no-op
    }
}
