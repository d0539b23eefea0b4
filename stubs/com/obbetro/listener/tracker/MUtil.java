/*
 * Part of the page-view tracker stand-in (the tracker library MListener drives is served by no
 * registry): a small working replacement that builds each event and sends it with an HTTP GET to
 * the collector URL it is given. See MTracker.
 */
package com.obbetro.listener.tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MUtil {
    /** A stored map: JSON objects inside it are MapDefs, arrays are Lists. */
    public static class MapDef extends HashMap<String, Object> {
    }

    static MapDef toMapDef(JSONObject json) throws JSONException {
        MapDef map = new MapDef();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMapDef((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value;
    }
}
