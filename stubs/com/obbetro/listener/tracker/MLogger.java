/*
 * Part of the page-view tracker stand-in (the tracker library MListener drives is served by no
 * registry): a small working replacement that builds each event and sends it with an HTTP GET to
 * the collector URL it is given. See MTracker.
 */
package com.obbetro.listener.tracker;

public class MLogger {
    /** OFF writes nothing to the Android log; DEBUG writes what the tracker sends and gets back. */
    public enum LogLevel {
        OFF, DEBUG
    }
}
