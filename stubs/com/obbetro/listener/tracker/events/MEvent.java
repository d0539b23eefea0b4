/*
 * Part of the page-view tracker stand-in (the tracker library MListener drives is served by no
 * registry): a small working replacement that builds each event and sends it with an HTTP GET to
 * the collector URL it is given. See MTracker.
 */
package com.obbetro.listener.tracker.events;

import com.obbetro.listener.tracker.MUserDB;

import java.util.LinkedHashMap;
import java.util.Map;

/** An event: its type code and the fields the tracker sends with it. */
public abstract class MEvent {
    protected final Map<String, String> fields = new LinkedHashMap<>();
    protected Integer scrollPercent = -1;

    /** The event's type code, e.g. "pv" for a page view. */
    public abstract String getEvent();

    /** -1 when the event carries no scroll percent. */
    public Integer getScrollPercent() {
        return scrollPercent;
    }

    /** The user DB data the event carries; none for page views and pings. */
    public MUserDB getUserDB() {
        return null;
    }

    public Map<String, String> getFields() {
        return fields;
    }
}
