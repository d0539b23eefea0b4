/*
 * Stand-in for the page-view tracker library MListener drives (served by no registry): a small
 * working replacement. Each tracked event becomes one HTTP GET to the collector URL it is given,
 * with the tracker's, the device's and the event's fields as query parameters (the event's JSON
 * "context" base64url-encoded when base64 is on), sent on the tracker's own threads. It keeps the
 * device user id (duid) in its SharedPreferences.
 */
package com.obbetro.listener.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.obbetro.listener.tracker.events.MEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MTracker {
    private static final String TAG = "MTracker";
    private final Builder mConfig;
    private final ExecutorService mExecutor;
    private final SharedPreferences mPrefs;

    private MTracker(Builder builder) {
        mConfig = builder;
        mExecutor = Executors.newFixedThreadPool(Math.max(1, builder.threadCount));
        mPrefs = builder.context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public static class Builder {
        private final String collectorUrl;
        private final MConstants.HttpMethod httpMethod;
        private final String namespace;
        private final String appId;
        private final Context context;
        private final String customerId;
        private final String market;
        private MLogger.LogLevel level = MLogger.LogLevel.OFF;
        private boolean base64;
        private MDevice device;
        private int threadCount = 1;
        private MConstants.RequestSecurity requestSecurity = MConstants.RequestSecurity.HTTP;

        public Builder(String collectorUrl, MConstants.HttpMethod httpMethod, String namespace, String appId,
                       Context context, String customerId, String market) {
            this.collectorUrl = collectorUrl;
            this.httpMethod = httpMethod;
            this.namespace = namespace;
            this.appId = appId;
            this.context = context;
            this.customerId = customerId;
            this.market = market;
        }

        public Builder level(MLogger.LogLevel level) {
            this.level = level;
            return this;
        }

        public Builder base64(boolean base64) {
            this.base64 = base64;
            return this;
        }

        public Builder device(MDevice device) {
            this.device = device;
            return this;
        }

        public Builder threadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        public Builder requestSecurity(MConstants.RequestSecurity requestSecurity) {
            this.requestSecurity = requestSecurity;
            return this;
        }

        public MTracker build() {
            return new MTracker(this);
        }
    }

    /** Sends the event (name is the tracker's label for it) to the collector. */
    public void track(MEvent event, String name) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event", event.getEvent());
        params.put("name", name);
        params.put("namespace", mConfig.namespace);
        params.put("appId", mConfig.appId);
        params.put("customerId", mConfig.customerId);
        params.put("market", mConfig.market);
        params.put("duid", getDuid());
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        if (mConfig.device != null) {
            params.putAll(mConfig.device.getFields());
        }
        for (Map.Entry<String, String> field : event.getFields().entrySet()) {
            String value = field.getValue();
            if (mConfig.base64 && "context".equals(field.getKey()) && value != null) {
                value = Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            }
            params.put(field.getKey(), value);
        }
        final String url = buildUrl(params);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                send(url);
            }
        });
    }

    // scheme://collectorUrl, with a "/" path when the collector URL names only the host.
    private String buildUrl(Map<String, String> params) {
        StringBuilder url = new StringBuilder(mConfig.requestSecurity == MConstants.RequestSecurity.HTTPS ? "https://" : "http://");
        url.append(mConfig.collectorUrl);
        if (mConfig.collectorUrl.indexOf('/') < 0) {
            url.append('/');
        }
        char separator = '?';
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    separator = '&';
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    private void send(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(mConfig.httpMethod.name());
            int status = connection.getResponseCode();
            connection.disconnect();
            log("GET " + url + " -> " + status);
        } catch (IOException e) {
            log("GET " + url + " failed: " + e);
        }
    }

    private void log(String message) {
        if (mConfig.level != MLogger.LogLevel.OFF) {
            Log.d(TAG, message);
        }
    }

    /** The map stored under key: none, as this tracker reads no answers from the collector and stores no map. */
    public Object loadPerfsMap(String key) {
        return null;
    }

    /** The device user id, made up on first use and kept. */
    public String getDuid() {
        String duid = mPrefs.getString("duid", null);
        if (duid == null) {
            duid = UUID.randomUUID().toString();
            setDuid(duid);
        }
        return duid;
    }

    public void setDuid(String duid) {
        mPrefs.edit().putString("duid", duid).apply();
    }
}
