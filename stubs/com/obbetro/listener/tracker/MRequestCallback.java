/*
 * Part of the page-view tracker stand-in (the tracker library MListener drives is served by no
 * registry): a small working replacement that builds each event and sends it with an HTTP GET to
 * the collector URL it is given. See MTracker.
 */
package com.obbetro.listener.tracker;

public interface MRequestCallback {
    void onSuccess(Object result);

    void onFailure(String resultStatus, Object response);
}
