/*
 * Fetches a URL with HTTP GET on a background thread and parses the body as a JSON object, with
 * retries, extra headers, timeouts and an optional progress dialog tied to a weakly held Activity.
 * Callers configure it through the chained setters, then call load once, which records the URL and
 * runs the task. onPreExecute shows the dialog, and doInBackground calls readUrl up to attempt
 * times until parsing succeeds. onPostExecute hides the dialog and calls the finish listener with
 * a parsed object or the error listener on null. readUrl follows 301, 302 and 303 redirects and
 * leaves the last HTTP status in responseCode, which selects the error message.
 */
package com.library.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lorsavan.Log;
import com.library.utilities.StringUtils;
import com.maz.usasport.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonGet extends AsyncTask<String, Void, JSONObject> {

    private static final String TAG = "HTTP_JSON_GET";
    /**
     * Lowest retry count; setAttempt ignores values not above it, so by default there is a single
     * try.
     */
    private static final int MIN_ATTEMPT = 1;
    private static final int READ_TIMEOUT = 10 * 1000;  // miliseconds
    private static final int CONNECTION_TIMEOUT = 10 * 1000;  // miliseconds

    /**
     * Held weakly so a running request does not keep a closed Activity alive; each use either
     * checks it or sits inside a NullPointerException catch.
     */
    private WeakReference<Activity> activityWeakReference;
    private Map<String, String> headers;
    private ProgressDialog progress;
    private HttpJsonGetErrorListener errorListener;
    private HttpJsonGetFinishListener finishListener;
    private boolean showProgress = false;
    private int attempt;
    /**
     * Status of the last response readUrl received; it stays 0 if no response arrived, and
     * getErrorMessage then reports a connection error.
     */
    private int responseCode;
    private int readTimeout;
    private int connectionTimeout;
    private String url;

    public HttpJsonGet(Activity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.headers = new HashMap<>();
        attempt = MIN_ATTEMPT;
        readTimeout = READ_TIMEOUT;
        connectionTimeout = CONNECTION_TIMEOUT;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground. The dialog is built only when requested
        // and while the Activity is alive, and the catch covers the Activity being collected
        // between the check and the later get() calls.
        try {
            if (showProgress && isActivityRunning()) {
                progress = new ProgressDialog(activityWeakReference.get());
                progress.setMessage(activityWeakReference.get().getString(R.string.msg_loading_message));
                progress.setCancelable(false);
                progress.setIndeterminate(true);
                progress.show();
            }
        } catch (NullPointerException e) {
            Log.log(TAG, "Failed to get activity weak reference");
        }
    }

    @Override
    protected JSONObject doInBackground(String ... urls) {
        JSONObject jsonObject = null;
        if (urls != null && urls.length > 0) {
            // The request goes to the URL after addProtocolDefault, while the finish listener
            // later receives the unchanged string stored by load.
            String httpUrl = StringUtils.addProtocolDefault(urls[0]);
            // Stops at the first parsed object; with attempt = 3 and two failed parses, the third
            // try runs, and if it also fails null is returned.
            for (int index = 0; index < attempt && jsonObject == null; index++) {
                try {
                    Log.log( TAG,"try to get json -> url = " + httpUrl + ", attempt = " + (index+1));
                    // readUrl returns an empty string when the connection fails, and parsing that
                    // throws JSONException, so a network failure also counts as a failed attempt.
                    jsonObject = new JSONObject(readUrl(httpUrl));
                } catch (JSONException e) {
                    Log.log( TAG, "Failed to parse json -> attempt =  " + (index+1));
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        try {
            // The dialog is dismissed only while the Activity is alive; the listeners below run
            // even when it is gone.
            if (showProgress && progress != null && isActivityRunning()) {
                progress.dismiss();
            }
        } catch (NullPointerException e) {
            Log.log(TAG, "Failed to get activity weak reference");
        }
        // Listeners run on the main thread; a null result with no error listener, or a parsed one
        // with no finish listener, ends silently.
        if (json != null && finishListener != null) {
            finishListener.onFinish(json, url);
        }
        if (json == null && errorListener != null) {
            errorListener.onError(responseCode, getErrorMessage());
        }
    }

    private boolean isActivityRunning() {
        Activity activity = activityWeakReference.get();
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    private String getErrorMessage() {
        Activity activity = activityWeakReference.get();
        if (activity != null) {
            // HTTP 401 gets the API-key message; any other failure, including a parse error on a
            // 200 response, gets the connection message.
            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return activity.getString(R.string.error_auth_api_key);
            }
            else {
                return activity.getString(R.string.error_internet_connection);
            }
        }
        return "";
    }

    /**
     * An AsyncTask executes only once, so each instance serves a single load; set listeners,
     * headers and options before calling it.
     */
    public void load(String urlStr) {
        this.url = urlStr;
        this.execute(urlStr);
    }

    public HttpJsonGet addErrorListener(HttpJsonGetErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public HttpJsonGet addFinishListener(HttpJsonGetFinishListener finishListener) {
        this.finishListener = finishListener;
        return this;
    }

    public HttpJsonGet setReadTimeout(int milliseconds) {
        if (milliseconds > 0) {
            this.readTimeout = milliseconds;
        }
        return this;
    }

    public HttpJsonGet setConnectionTimeout(int milliseconds) {
        if (milliseconds > 0) {
            this.connectionTimeout = milliseconds;
        }
        return this;
    }

    /**
     * Values of 1 or less are ignored, so setAttempt(0) keeps the single try.
     */
    public HttpJsonGet setAttempt(int value) {
        if (value > MIN_ATTEMPT) {
            this.attempt = value;
        }
        return this;
    }

    public HttpJsonGet showProgress(boolean value) {
        this.showProgress = value;
        return this;
    }

    // Every header param added to this object will be used on readUrl method
    public HttpJsonGet addHeaderParam(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * Returns the body with each line followed by the platform line separator. If an exception
     * occurs, it is logged and swallowed, and whatever was read before it is returned.
     */
    public String readUrl(String urlStr) {
        BufferedReader reader = null;
        StringBuilder stringBuilder = new StringBuilder();
        String sep = System.getProperty("line.separator");
        try {
            URL url = new URL(urlStr);
            boolean redirect;
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            int status;
            do {
                // add headers to connection
                for (String key: this.headers.keySet()) {
                    conn.setRequestProperty(key, this.headers.get(key));
                    Log.log(TAG, "Add param -> key = " + key);
                }
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(this.connectionTimeout);
                conn.setReadTimeout(this.readTimeout);
                // getResponseCode sends the request, so the method, header and timeout settings
                // above must come before it.
                status = conn.getResponseCode();
                this.responseCode = status;
                if(status != HttpURLConnection.HTTP_OK) {
                    // Only 301, 302 and 303 repeat the loop, using a connection opened to the
                    // Location URL.
                    redirect = (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER);
                    String newUrl = conn.getHeaderField("Location");
                    conn = (HttpURLConnection) new URL(newUrl).openConnection();
                }
                else {
                    redirect = false;
                }
            }
            while (redirect);
            // Reads the body of the final connection, after any redirects have been followed.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append(sep);
            }
        } catch (Exception e) {
            Log.log(TAG, "Connection failed -> " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }


}
