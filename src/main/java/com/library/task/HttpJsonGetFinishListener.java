/*
 * Receives the parsed JSON and the URL string given to load.
 */
package com.library.task;

import org.json.JSONObject;

public interface HttpJsonGetFinishListener {
    void onFinish(JSONObject json, String url);
}
