package com.obbetro.listener.tracker;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.obbetro.listener.tracker.events.MEvent;
import com.obbetro.listener.tracker.events.MPagePing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class is the listener class created in the client app to set regular app events. It also exposes the duid (device ID) of a user.
 */
public class MListener {

    private final static String TAG = "MListener";
    protected String collectorUrl;
    protected MConstants.RequestSecurity requestSecurity;
    protected Activity activity;
    protected Context appContext;
    public String customerId;
    public String market;
    protected String appId;
    protected Boolean enableActivityTracking;
    protected Boolean scrollDetection;
    protected Integer activityTrackingMinVisitTime;
    protected Integer activityTrackingMinHeartBeatTime;
    protected Boolean enableLocationTracking;
    protected MRequestCallback eventCompleteCallback;
    protected MLogger.LogLevel logLevel;
    private View activityView;
    private Boolean appActive = true;
    private MTracker tracker;
    private Integer scrollCount = 0;
    private Integer scrollPercent = -1;
    private Integer lastScrollPercent = scrollPercent;
    private ScheduledThreadPoolExecutor scheduler;

    /**
     * Instantiates a new M listener.
     *
     * @param builder the builder
     */
    public MListener(Builder builder) {
        this.collectorUrl = builder.collectorUrl;
        this.requestSecurity = builder.requestSecurity;
        this.activity = builder.activity;
        this.appContext = builder.appContext;
        this.customerId = builder.customerId;
        this.market = builder.market;
        this.appId = builder.appId;
        this.enableActivityTracking = builder.enableActivityTracking;
        this.scrollDetection = builder.scrollDetection;
        this.activityTrackingMinVisitTime = builder.activityTrackingMinVisitTime;
        this.activityTrackingMinHeartBeatTime = builder.activityTrackingMinHeartBeatTime;
        this.enableLocationTracking = builder.enableLocationTracking;
        this.eventCompleteCallback = builder.eventCompleteCallback;
        this.logLevel = builder.logLevel;

        // The activity's simple class name is passed to the device info. A null activity fails
        // here.
        MDevice device = new MDevice(this.appContext, this.activity.getClass().getSimpleName(), this.enableLocationTracking);
        // The tracker always sends base64-encoded GET requests on a single thread. The callback
        // and appId set on the builder are not passed to it.
        this.tracker = new MTracker.Builder(this.collectorUrl, MConstants.HttpMethod.GET, "Beacon", "v1", this.appContext, this.customerId, this.market)
                .level(this.logLevel)
                .base64(true)
                .device(device)
                .threadCount(1)
                .requestSecurity(this.requestSecurity)
                .build();
    }

    /**
     * Sends a page ping of the given type when activity tracking is enabled
     *
     * @param eventType type of the page ping
     */
    private void sendPagePing(String eventType) {
        if (this.enableActivityTracking) {
            MPagePing event = new MPagePing.Builder().type(eventType).scrollPercent(scrollPercent).build();
            this.tracker.track(event, "Page Ping");
        }
    }

    /**
     * Sends a scroll ping if the page was scrolled since the last check, then schedules itself again after the heart beat time
     *
     * @param scheduler ScheduledThreadPoolExecutor instance
     */
    private void pagePing(final ScheduledThreadPoolExecutor scheduler) {
        // Pings only while the app is in focus, and only if there were scroll callbacks or a known
        // percent (not -1) that differs from the last check. Boxed Integers are compared with !=,
        // so this compares references, which matches equal values only for small cached values
        // such as -128..127.
        if (appActive && (scrollCount > 0 || ((scrollPercent != -1) && scrollPercent != lastScrollPercent))) {
            // The type carries the count when scroll callbacks happened, for example "scroll_3"
            // for three callbacks. It is plain "scroll" when only the percent changed.
            sendPagePing("scroll" + (scrollCount > 0 ? "_" + scrollCount.toString() : ""));
        }
        // Resets the counters after every check, whether or not a ping was sent, so each check
        // covers only its own interval.
        scrollCount = 0;
        lastScrollPercent = scrollPercent;
        // Re-arms itself every heart-beat interval. The chain stops only when the scheduler is
        // shut down.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                pagePing(scheduler);
            }
        }, this.activityTrackingMinHeartBeatTime, TimeUnit.SECONDS);
    }

    /**
     * Initiates our activity tracking flow
     */
    private void startActivityTracking() {
        // The null check on scheduler keeps repeated onResume calls from starting a second ping
        // chain.
        if (this.enableActivityTracking && this.scheduler==null) {
            //activity tracking
            if (this.activity != null) {
                if (this.scrollDetection) {
                    ViewGroup contentView = (ViewGroup) this.activity.findViewById(android.R.id.content);
                    // Scroll changes are observed on the first child of the content frame. If the
                    // layout has no child, tracking never starts.
                    activityView = contentView.getChildAt(0);
                    if (activityView != null) {
                        activityView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                            @Override
                            public void onScrollChanged() {
                                // Runs on the UI thread while pagePing reads and resets the
                                // counter on the scheduler thread, with no synchronization between
                                // them.
                                scrollCount++;
                            }
                        });
                        // The single-thread scheduler runs the ping chain serially. The first ping
                        // waits the minimum visit time, and later pings follow at the heart-beat
                        // interval.
                        scheduler = new ScheduledThreadPoolExecutor(1);
                        //schedule the first page ping
                        scheduler.schedule(new Runnable() {
                            @Override
                            public void run() {
                                pagePing(scheduler);
                            }
                        }, this.activityTrackingMinVisitTime, TimeUnit.SECONDS);

                    }
                }
            }
        }
    }

    /**
     * This method should be called by the app's life cycle methods, in order to indicate to the tracker, that the user has this app in focus
     *
     * @return the MListener object
     */
    public MListener setAppActive() {
        // Sends a "focus" ping only on an idle-to-active transition, so repeated calls stay
        // silent.
        if (!appActive) {
            appActive = true;
            sendPagePing("focus");
        }
        return this;
    }

    /**
     * This method should be called by the app's life cycle methods, in order to indicate to the tracker, that the user suspended the app
     *
     * @return the MListener object
     */
    public MListener setAppIdle() {
        // Sends a "blur" ping only on an active-to-idle transition. Because of this, onPause
        // followed by onStop yields a single ping.
        if (appActive) {
            appActive = false;
            sendPagePing("blur");
        }
        return this;
    }

    /**
     * This method should be called by the app's life cycle methods, in order to indicate to the tracker, that the user suspended the app
     */
    public void onPause() {
        setAppIdle();
    }

    /**
     * This method should be called by the app's life cycle methods, in order to indicate to the tracker, that the user suspended the app
     */
    public void onStop() {
        setAppIdle();
    }

    /**
     * This method should be called by the app's life cycle methods, in order to indicate to the tracker, that the user resumed to use the app
     */
    public void onResume() {
        // Tracking is started before the app is marked active, so the first resume both starts the
        // scheduler and, after an idle period, sends "focus".
        startActivityTracking();
        setAppActive();
    }

    /**
     * This method should be called by the app's life cycle methods, in order to stop the activity tracking
     */
    public void onDestroy() {
        // activityView is non-null only once the scheduler was created, so this guard avoids
        // calling shutdownNow on null. The scheduler field is not cleared, so a later onResume
        // will not restart tracking.
        if (activityView != null) {
            scheduler.shutdownNow();
            activityView = null;
        }
    }

    /**
     * This setter is used for instrumenting app events or customized views
     *
     * @param perc the percentage of the page scrolled
     * @return the M listener
     */
    public MListener setScrollPercent(Integer perc) {
        this.scrollPercent = perc;
        return this;
    }

    /**
     * This method is used to expose the segments stored in the UserDB data
     *
     * @return empty collection if there is nothing set at the storage
     */
    public List getUserDBSegments() {
        MUtil.MapDef userDBMap = (MUtil.MapDef) this.tracker.loadPerfsMap("UserDB");
        List<MUtil.MapDef> segmentDefs = new ArrayList<>();
        if (userDBMap != null) {
            Object segments = userDBMap.get("segments");
            // Only list entries of type MapDef are kept. Other values are dropped, and an empty
            // list is returned when nothing is stored.
            if (segments != null && segments instanceof List) {
                for (Object s : (List) segments) {
                    if (s instanceof MUtil.MapDef) {
                        segmentDefs.add((MUtil.MapDef) s);
                    }
                }
            }
        }
        return segmentDefs;
    }

    /**
     * This method is used to track events happen in the app. User DB data changes are also handled here.
     *
     * @param evt Event object extending MEvent
     * @see MEvent
     */
    public void track(MEvent evt) {
        //track evt
        this.tracker.track(evt, evt.getClass().getSimpleName());
        // -1 means the event carries no scroll percent. In that case only a "pv" event resets the
        // scroll state, so the next page starts with no known percent.
        if(evt.getScrollPercent()== -1) {
          // The comparison uses ==, which is reference equality on Strings, so it matches only
          // when the same String instance is returned.
          if (evt.getEvent() == "pv") {
            scrollPercent = -1;
            lastScrollPercent = scrollPercent;
          }
        }
        else{
          scrollPercent = evt.getScrollPercent();
        }
        // If the event carries UserDB data, it is handed on for processing after tracking.
        MUserDB userDB = evt.getUserDB();
        if(userDB!=null) {
          userDB.getUserDBData();
        }
    }

    /**
     * getTracker method can be used for advanced functionality, if needed
     *
     * @return returns the instantiated tracker object
     */
    public MTracker getTracker() {
        return tracker;
    }

    /**
     * Returns the duid used by the tracker
     *
     * @return the user's duid
     */
    public String getDuid() {
        return this.tracker.getDuid();
    }

    /**
     * Sets the duid used by the tracker
     *
     * @param newDuid the new duid
     */
    public void setDuid(String newDuid) {
        this.tracker.setDuid(newDuid);
    }

    /**
     * The type Builder.
     */
    public static class Builder {

        protected String collectorUrl;
        protected MConstants.RequestSecurity requestSecurity;
        protected final Activity activity;
        protected final Context appContext;
        protected final String customerId;
        protected final String market;
        protected String appId;
        protected Boolean enableActivityTracking;
        protected Boolean scrollDetection;
        protected Integer activityTrackingMinVisitTime;
        protected Integer activityTrackingMinHeartBeatTime;
        protected Boolean enableLocationTracking;
        protected MRequestCallback eventCompleteCallback;
        protected MLogger.LogLevel logLevel;

        /**
         * Instantiates a new Builder with default parameters
         *
         * @param activity   provides typical required application services (and their API) to the SDK
         * @param customerId the customerId
         * @param market     the market
         */
        public Builder(Activity activity, String customerId, String market) {
            // These defaults apply unless overridden: HTTP, activity tracking off, scroll
            // detection on, first ping after 30 s, then every 10 s, logging off.
            this.collectorUrl = "www.collector.example";
            this.requestSecurity = MConstants.RequestSecurity.HTTP;
            this.appId = "v1";
            this.enableActivityTracking = false;
            this.scrollDetection = true;
            this.activityTrackingMinVisitTime = 30;
            this.activityTrackingMinHeartBeatTime = 10;
            this.enableLocationTracking = false;
            this.eventCompleteCallback = defaultCallback();
            this.logLevel = MLogger.LogLevel.OFF;
            this.activity = activity;
            this.appContext = activity.getApplicationContext();
            this.customerId = customerId;
            this.market = market;
        }

        /**
         * @param collectorUrl the collector url - this is the url where the events will be tracked; null keeps the current one
         * @return this builder
         */
        public Builder collectorUrl(String collectorUrl) {
            this.collectorUrl = collectorUrl == null ? this.collectorUrl : collectorUrl;
            return this;
        }

        /**
         * @param isHttps value of https security use
         * @return this builder
         */
        public Builder requestSecurity(Boolean isHttps) {
            // Passing a null Boolean throws here, because it is unboxed.
            this.requestSecurity = isHttps ? MConstants.RequestSecurity.HTTPS : MConstants.RequestSecurity.HTTP;
            return this;
        }

        /**
         * @param appId applicationId in the form of a string
         * @return this builder
         */
        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * @param enabled whether user activity is tracked
         * @return this builder
         */
        public Builder enableActivityTracking(Boolean enabled) {
            this.enableActivityTracking = enabled;
            return this;
        }

        /**
         * @param time the minimum visit time in seconds before the first page ping
         * @return this builder
         */
        public Builder activityTrackingMinVisitTime(Integer time) {
            this.activityTrackingMinVisitTime = time;
            return this;
        }

        /**
         * @param enable basic scroll detection option
         * @return this builder
         */
        public Builder scrollDetection(Boolean enable) {
            this.scrollDetection = enable;
            return this;
        }

        /**
         * @param time activity check interval in seconds - set regular updates of user activity
         * @return this builder
         */
        public Builder activityTrackingMinHeartBeatTime(Integer time) {
            this.activityTrackingMinHeartBeatTime = time;
            return this;
        }

        /**
         * @param enable whether location tracking is enabled
         * @return this builder
         */
        public Builder enableLocationTracking(Boolean enable) {
            this.enableLocationTracking = enable;
            return this;
        }

        /**
         * @param callback the event complete callback; null keeps the current one
         * @return this builder
         */
        public Builder setEventCompleteCallback(MRequestCallback callback) {
            if (callback != null)
                this.eventCompleteCallback = callback;

            return this;
        }

        /**
         * @param logLevel the log level of the SDK which determines if the SDK should report anything to the Android log or not
         * @return this builder
         */
        public Builder logLevel(MLogger.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        /**
         * Build mListener.
         *
         * @return the m listener
         */
        public MListener build() {
            return new MListener(this);
        }

        /**
         * Default callback which does nothing.
         *
         * @return the m request callback
         */
        private MRequestCallback defaultCallback() {
            return new MRequestCallback() {

                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onFailure(String resultStatus, Object response) {
                }
            };
        }
    }
}
