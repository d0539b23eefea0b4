/*
 * Base for Volley result handlers; the default methods only log the response or error, and
 * subclasses override the ones they need.
 */
package com.library.task;

import com.android.volley.VolleyError;
import com.lorsavan.Log;

import org.json.JSONObject;

public abstract class VolleyCallback {
    public void onStringResponse(String response) {
        try {
            Log.log("VOLLEY: String response -> " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onJsonObjectResponse(JSONObject response) {
        try {
            Log.log("VOLLEY: Json response -> " + response);
        } catch (Exception e) {
            throw e;
        }
    }

    public void onFailed(VolleyError error) {
        try {
            // Any exception while building this message, such as one from a missing network
            // response, is printed instead of escaping into Volley.
            Log.log("VOLLEY ERROR: message -> " + error.getMessage() + ", code -> " + error.networkResponse.statusCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
