/*
 * Part of the page-view tracker stand-in (the tracker library MListener drives is served by no
 * registry): a small working replacement that builds each event and sends it with an HTTP GET to
 * the collector URL it is given. See MTracker.
 */
package com.obbetro.listener.tracker;

import java.util.HashMap;

public class MUtil {
    /** A stored map (MListener reads the user DB segments as a list of these). */
    public static class MapDef extends HashMap<String, Object> {
    }
}
