/*
 * Bound service that receives tracking requests through a Messenger. Each message goes through
 * IncomingMessageHandler to handleMessage, which works only outside debug builds. It first creates
 * the tracker through setUpAdTags if there is none yet. For MSG_TRACK_SCREEN it then turns the
 * GoogleAnalyticsModel stored under "extras" into a page view, builds its URL, title and category
 * context, and sends it to the tracker. The tracker stays null until PSetup holds a customer id, a
 * site id and obbeTroEnable equal to "1", so setup is tried again on every message until that
 * holds.
 */
package com.brasavia.android.module.analytics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import androidx.annotation.Nullable;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.obbetro.listener.tracker.events.MPageView;
import com.brasavia.android.BrasaVia;
import com.rennotra.MainApplication;

import java.lang.ref.WeakReference;

import static com.brasavia.android.module.analytics.GoogleAnalyticsModel.ACTION;
import static com.brasavia.android.module.analytics.GoogleAnalyticsModel.ARTICLE_ID;
import static com.brasavia.android.module.analytics.GoogleAnalyticsModel.EDITION;
import static com.brasavia.android.module.analytics.GoogleAnalyticsModel.ISSUE;
import static com.brasavia.android.module.analytics.GoogleAnalyticsModel.PAGE;
import static com.brasavia.android.module.analytics.GoogleAnalyticsModel.TITLE;

public class AnalyticsService extends Service {
    private Messenger mMessenger;
    /**
     * Stays null until setUpAdTags succeeds, and trackScreen sends nothing while it is null.
     */
    private AnalyticsObject obbeTro;
    public static final int MSG_TRACK_SCREEN = 5;

    @Override
    public void onCreate() {
        // The messenger is created here so that onBind can return its binder to every client that
        // binds.
        mMessenger = new Messenger(new IncomingMessageHandler(this));
    }

    private void setUpAdTags() {
        try {
            // The tracker is built only when BrasaVia has an instance and all three config keys
            // exist, with obbeTroEnable exactly "1".
            if (BrasaVia.getInstance() != null && PSetup.getInstance().has("matherCustomerId") && PSetup.getInstance().has("matherSiteId") &&
                    PSetup.getInstance().has("obbeTroEnable") &&
                    "1".equals(PSetup.getInstance().get("obbeTroEnable"))) {
                obbeTro = new AnalyticsObject(BrasaVia.getInstance(),PSetup.getInstance().get("matherCustomerId"), PSetup.getInstance().get("matherSiteId"));
            }
        } catch (Exception e) {
            // If building the tracker throws, the service binds itself through the application's
            // shared connection and unbinds again only when that bind call returns true.
            if (getApplicationContext().bindService
                    (new Intent(getApplicationContext(), AnalyticsService.class), MainApplication.mAnalyticsServiceConnection, Context.BIND_AUTO_CREATE)) {
                getApplicationContext().unbindService(MainApplication.mAnalyticsServiceConnection);
            }
        }
    }

    private void trackScreen(GoogleAnalyticsModel model) {
        try {
            if (obbeTro != null) {
                String context;
                // The model constructor always stores three entries, so this branch needs more
                // than five further distinct keys. With issue, edition, page, action and title
                // set, the size is 8, and the article-id form below is used.
                if (model.size() > 8) {
                    context = "{\"category\":{\"categories\":[[\"/android/" + model.getValue(ISSUE) + "/" + model.getValue(EDITION) + "//" + model.getValue(PAGE) + "/" + model.getValue(ACTION) + "\"]]}}";
                } else {
                    context = "{\"category\":{\"categories\":[[\"/android/" + model.getValue(ISSUE) + "/" + model.getValue(EDITION) + "/" + model.getValue(ARTICLE_ID) + "/\"]]}}";
                }
                // Without a title, the action is used as it is. Otherwise slashes, colons,
                // question marks and ampersands become underscores, so "A/B: now?" becomes "A_B_
                // now_".
                String title = StringUtils.isStringNullOrEmpty(model.getValue(TITLE)) ? model.getValue(ACTION) : model.getValue(TITLE).replaceAll("[/:?&]", "_");
                String url;
                String rootUrl = SharedFunctions.getServerNameWithDefaultProtocol(getBaseContext());
                // Both forms use the page value. The larger model only adds an empty path segment
                // before it.
                if (model.size() > 8) {
                    url = rootUrl + "/android/" + model.getValue(ISSUE) + "/" + model.getValue(EDITION) + "//" + model.getValue(PAGE) + "/" + title + "/";
                } else {
                    url = rootUrl + "/android/" + model.getValue(ISSUE) + "/" + model.getValue(EDITION) + "/" + model.getValue(PAGE) + "/" + title + "/";
                }
                url = StringUtils.addProtocolDefault(url);
                MPageView mPageView = new MPageView.Builder()
                        .section("")
                        .pageUrl(url)
                        .context(context)
                        .pageTitle(title)
                        .userId(MainApplication.externalId)
                        .pageType(model.getValue(ACTION))
                        .build();
                obbeTro.getListener().track(mPageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the service only weakly, so queued messages do not keep it alive. Messages that arrive
     * after it has been collected go to the default Handler, which does nothing with them.
     */
    private static class IncomingMessageHandler extends Handler {
        private final WeakReference<AnalyticsService> mService;

        IncomingMessageHandler(AnalyticsService mService) {
            this.mService = new WeakReference<>(mService);
        }

        @Override
        public void handleMessage(Message msg) {
            AnalyticsService theService = mService.get();
            if (theService != null)
                theService.handleMessage(msg);
            else
                super.handleMessage(msg);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * Analytics run only while AppUtils.isDebug() returns false.
     */
    private boolean isAnalyticsEnable() {
        return !AppUtils.isDebug();
    }

    private void handleMessage(Message message) {
        if (isAnalyticsEnable()) {
            if (obbeTro == null) {
                setUpAdTags();
            }
            // Setup has already been attempted by this point, even for message codes other than
            // MSG_TRACK_SCREEN, which are otherwise ignored.
            switch (message.what) {
                case MSG_TRACK_SCREEN: {
                    if (message.getData() != null) {
                        trackScreen((GoogleAnalyticsModel) message.getData().getSerializable("extras"));
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
    }
}
