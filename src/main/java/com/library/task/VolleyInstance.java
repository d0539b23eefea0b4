/*
 * Holds one process-wide Volley request queue behind static start, stop and getInstance. It queues
 * GET string, GET JSON and form-encoded POST requests whose results reach a VolleyCallback. start
 * must run before getInstance is used, since getInstance returns null until then, and each call to
 * start replaces the instance with a new one and a new queue. Every request passes through
 * addToQueue, which applies the same timeout and retry policy before queuing it.
 */
package com.library.task;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class VolleyInstance {

    /**
     * Set only by start; stop leaves it in place, so getInstance still returns the stopped
     * instance.
     */
    private static VolleyInstance instance;
    private RequestQueue queue;
    private static final int MAX_ATTEMPTS = 3;

    private VolleyInstance() {

    }

    /**
     * The new instance always has a null queue, so startQueue always builds one; the previous
     * instance's queue is not stopped here.
     */
    public static void start(Context context) {
        instance = new VolleyInstance();
        instance.startQueue(context);
    }

    public static void stop() {
        if (instance != null) {
            instance.stopQueue();
        }
    }

    public static VolleyInstance getInstance() {
        return instance;
    }

    /**
     * Volley calls the listeners below with the result, on the main thread by default, and they
     * pass it to the callback.
     */
    public void stringRequest(String url, final VolleyCallback callback){
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onStringResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailed(error);
            }
        });

        addToQueue(request);
    }

    public JSONObject syncJsonRequest(String url){
        RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        // Sent as GET with no body, the same as the async variant.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, requestFuture, requestFuture);
        addToQueue(request);
        try {
            // Blocks until a response or error arrives, so this must run off the main thread,
            // where Volley delivers results by default. Errors and interruption both give null.
            return requestFuture.get(); // this will block
        } catch (InterruptedException | ExecutionException e) {
            return null;
        }
    }

    public void jsonRequest(String url, final VolleyCallback callback){
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onJsonObjectResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailed(error);
            }
        });

        addToQueue(request);
    }

    /**
     * The params map becomes the URL-encoded form body; Volley reads it through getParams when it
     * builds the request body.
     */
    public void postStringRequest(String url, final Map<String, String> params, final VolleyCallback callback) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onStringResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailed(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as URL-encoded form data, matching how Volley encodes the
                // getParams map.
                return "application/x-www-form-urlencoded";
            }
        };

        addToQueue(request);
    }

    private void addToQueue(Request request){
        // Every request gets Volley's default timeout, MAX_ATTEMPTS passed as its retry count, and
        // the default backoff multiplier applied to the timeout on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                MAX_ATTEMPTS,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    private void startQueue(Context context) {
        if (queue == null) {
            // Assigns through the static instance, which start has just set to this object, so it
            // is the same field as queue.
            instance.queue = Volley.newRequestQueue(context);
        }
        queue.start();
    }

    private void stopQueue() {
        if (queue != null) {
            // Stops the queue but keeps the instance set, so a later start creates a fresh
            // instance instead of reusing this one.
            queue.stop();
        }
    }

}
