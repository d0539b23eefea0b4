/*
 * Shows advertisements from MainApplication.allAdvertisements in response to Messenger messages
 * sent by activities. It handles three kinds: a prestitial when an e-paper opens, interstitials
 * between RSS articles or e-paper pages, and small popups over chosen e-paper pages. Every message
 * first retries a one-time setup, and messages are dropped until setup succeeds and while the list
 * is null or empty. Each display path picks a candidate ad and checks it against the device and
 * orientation, the active activity ("rss" or "epaper") and count or time rules kept in
 * SPAdvertisement preferences. Display is then handed to AppUtils.handleFunction. All state is
 * static, so it outlives and is shared across service instances.
 */
package com.brasavia.android.module.advertisements;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import androidx.annotation.Nullable;

import com.lorsavan.Log;
import com.library.listener.HandleFinishListener;
import com.library.preferences.SPAdvertisement;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.object.Advertisements;
import com.brasavia.android.module.popup.PopupOverView;
import com.brasavia.android.views.PageView;
import com.rennotra.MainApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AdvertisementService extends Service {

    /**
     * Codes 0 to 2 only change service state; codes 16 to 18 ask for a display, and each is
     * checked against the rules before anything is shown.
     */
    public static final int MSG_SET_ACTIVE_ACTIVITY = 0; // the activity might have changed
    public static final int MSG_DISABLE_PRESTITIAL = 1; // prevent prestitial (e.g. on pause)
    public static final int MSG_ENABLE_PRESTITIAL = 2; // allow prestitial after pause
    public static final int MSG_SHOW_INTERSTITIAL = 16; // showing page / article in a RSS feed
    public static final int MSG_SHOW_PRESTITIAL = 17; // opening epaper
    public static final int MSG_SHOW_AD_OVER_PAGE = 18; // changing page in Brasavia

    // Messenger handler for incoming messages
    private Messenger mMessenger;

    // map containing all Google ads in native view
    static Map<String, AdvertisementNativeInterstitial> nativeInterstitial = new HashMap<String, AdvertisementNativeInterstitial>();

    /**
     * Keyed by the ad's showOverPage label and created lazily in showAdOverPage, so each label
     * gets a single popup that is reused.
     */
    public static HashMap<String, PopupOverView> popupAds;

    /**
     * Set by the first successful setup and never cleared here; while false, every incoming
     * message runs setup again.
     */
    public static boolean adsSetUp = false;

    private static final String TAG = "ADS_SERVICE";

    /**
     * Only "rss" and "epaper" let ads through in canShowAdInCurrentActivity; with the initial
     * empty value nothing is shown until MSG_SET_ACTIVE_ACTIVITY arrives.
     */
    static String activeActivity = ""; // should be rss or epaper

    /**
     * Set to true during setup when an ad of that type exists in the list; nothing in this class
     * sets them back to false.
     */
    public static boolean instory_top = false;
    public static boolean instory_middle = false;
    public static boolean instory_bottom = false;

    // define default delay for interstitials

    // if time is not set use a default value to display delay
    private static long getBrasaViaInterstitialDefaultWaitTime(){
        // 2 * 60 * 1000 = 120000 ms, used by the section and page rules, which always pass an
        // empty time config.
        return 2 * 60 * 1000; // every 2 minutes
    }

    private static long getPrestitialDefaultWaitTime(){
        // 600000 ms, used when a prestitial has no time_to_show_after_first.
        return 10 * 60 * 1000; // every 10 minutes
    }
    // if Google value is not set use -1 as default value (= every time)
    private static long getRssInterstitialDefaultWaitTime(){
        // A wait of -1 ms makes lastTime - 1 <= now hold for any stored time at or before now, so
        // the article rule then depends only on the count.
        return -1;
    }


    // Needs variable because it is static
    private static boolean isPrestitialEnabled = true;

    /**
     * Handler to receive different message types from Activities and other ModuleServices
     */
    private static class IncomingMessageHandler extends Handler {
        /**
         * A weak reference, so the static handler does not keep the service alive.
         */
        private final WeakReference<AdvertisementService> mService;

        IncomingMessageHandler(AdvertisementService _service) {
            mService = new WeakReference<AdvertisementService>(_service);
        }

        @Override
        public void handleMessage(Message msg) {
            // This can be null once the service is gone; setup then skips creating native ads and
            // resetting the counters.
            Context ctx = mService.get();

            // if setup is not completed
            if (!adsSetUp) {
                Log.log(TAG, "setup completed");
                // A failed setup leaves adsSetUp false, so the next message tries again.
                adsSetUp = setUpAdsAndRules(ctx);
            }

            if (adsSetUp) {
                // With no ads, every message is dropped here, including the state changes for the
                // active activity and for prestitial enabling.
                if (MainApplication.allAdvertisements != null && MainApplication.allAdvertisements.size() > 0) {
                    switch (msg.what) {
                        case MSG_SET_ACTIVE_ACTIVITY:
                            // in this case the message given by the activities is to set the value correct
                            activeActivity = msg.getData().getString("UpdatedValue");
                            Log.log(TAG, "set active activity " + activeActivity);
                            break;
                        case MSG_DISABLE_PRESTITIAL:
                            Log.log(TAG, "disable prestitial");
                            isPrestitialEnabled = false;
                            break;
                        case MSG_ENABLE_PRESTITIAL:
                            Log.log(TAG, "enable prestitial");
                            isPrestitialEnabled = true;
                            break;
                        case MSG_SHOW_INTERSTITIAL:
                            Log.log(TAG, "show interstitial");
                            manageInterstitial(ctx, msg.getData());
                            break;
                        case MSG_SHOW_PRESTITIAL:
                            // showWebPageAd also clears this flag after any web ad, so another
                            // prestitial needs MSG_ENABLE_PRESTITIAL first.
                            if (isPrestitialEnabled) {
                                Log.log(TAG, "show prestitial");
                                managePrestitial(ctx);
                            }
                            break;
                        case MSG_SHOW_AD_OVER_PAGE:
                            Log.log(TAG, "show ad over page");
                            manageAdOverPage(ctx, msg.getData());
                            break;
                        default:
                            // Unknown codes go to the default Handler behaviour.
                            super.handleMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Walks the list once, returning false when the list is null or when any entry throws. Entries
     * handled before a failure stay registered, and a retry replaces them by name.
     */
    private static boolean setUpAdsAndRules(Context _ctx) {
        boolean success = MainApplication.allAdvertisements != null;
        if (MainApplication.allAdvertisements != null) {
            for (int i = 0; i < MainApplication.allAdvertisements.size(); i++) {
                try {
                    final Advertisements ads = MainApplication.allAdvertisements.get(i);
                    switch (ads.getType()) {
                        case "between_pages":
                            // A native object is made only when there is an ad unit id and a
                            // context. Other between_pages ads fall back to the web page ad when
                            // they are shown.
                            if (!StringUtils.isStringNullOrEmpty(ads.getAdUnitId()) && _ctx != null) {
                                // Keyed by name: if two ads share a name, the later one in the
                                // list replaces the earlier one.
                                nativeInterstitial.put(ads.getName(), new AdvertisementNativeInterstitial(_ctx, ads));
                            }
                            break;
                        case "instory_top":
                            instory_top = true;
                            break;
                        case "instory_middle":
                            instory_middle = true;
                            break;
                        case "instory_bottom":
                            instory_bottom = true;
                            break;
                    }
                } catch (Exception e) {
                    Log.log(TAG, "Caught exception setting up advertisement. Message = " + e.getMessage());
                    // One failing entry marks the whole setup as failed, but the loop still
                    // processes the remaining entries.
                    success = false;
                }
            }


            // Counters restart at zero when setup succeeds.
            if (success) {
                // The counters start from zero only once setup has succeeded.
                resetArticleAndPageCounter(_ctx);
            }
        }
        return success;
    }

    /**
     * Also called when a prestitial is approved, so article counting restarts after every
     * prestitial.
     */
    private static void resetArticleAndPageCounter(Context _ctx) {
        if (_ctx != null) {
            SPAdvertisement.setInteger(_ctx, "nArticleShown", 0);
            SPAdvertisement.setInteger(_ctx, "nPageShowed", 0);
        }
    }

    /**
     * The left label is checked before the right one. Example: pageTextLeft "A3" with
     * pageNumberLeft "5" and key "A3" returns 5. A label matching neither side, or a null key,
     * gives -1.
     */
    private static int pageNumberFromCorrectPageLabel(Bundle mBundle, String _key) {
        // compare page labels from PageView with server setup in ID field (show_over_page)
        if (!StringUtils.isStringNullOrEmpty(mBundle.getString("pageTextLeft")) && mBundle.getString("pageTextLeft").equals(_key)) {
            return Integer.parseInt(mBundle.getString("pageNumberLeft"));
        } else if (!StringUtils.isStringNullOrEmpty(mBundle.getString("pageTextRight")) && mBundle.getString("pageTextRight").equals(_key)) {
            return Integer.parseInt(mBundle.getString("pageNumberRight"));
        } else {
            return -1;
        }
    }

    /**
     * Returns the first match in list order, so only one prestitial is ever used.
     */
    private static Advertisements findPrestitial() {
        if (MainApplication.allAdvertisements != null) {
            for (Advertisements ads : MainApplication.allAdvertisements) {
                if (ads.getType().equals("between_pages") && ads.isPrestitial() && !ads.isAdShowOverPage()) {
                    return ads;
                }
            }
        }
        return null;
    }

    /**
     * Returns every matching ad in list order, or an empty list when the list is null or has no
     * match.
     */
    private static ArrayList<Advertisements> findInterstitial() {
        ArrayList<Advertisements> _ads = new ArrayList<Advertisements>();
        if (MainApplication.allAdvertisements != null) {
            for (Advertisements ads : MainApplication.allAdvertisements) {
                if (ads.getType().equals("between_pages") && !ads.isPrestitial() && !ads.isAdShowOverPage()) {
                    _ads.add(ads);
                }
            }
        }
        return _ads;
    }

    // small ads shown over the page for new papers
    private static Advertisements findAdOverPage() {
        // Popups over pages apply only while the e-paper is the active activity; otherwise this
        // returns null.
        if (MainApplication.allAdvertisements != null && "epaper".equals(activeActivity)) {
            for (Advertisements ads : MainApplication.allAdvertisements) {
                if (ads.getType().equals("between_pages") && ads.isAdShowOverPage()) {
                    return ads;
                }
            }
        }
        return null;
    }

    // small ads shown over the page for new papers
    private static void manageAdOverPage(final Context _ctx, Bundle _arguments) {
        // check if all conditions are fulfilled
        final Advertisements _finalAds = findAdOverPage();
        // isDeviceOkForAds returns false for a null ad, so a missing popup ad stops here.
        if (isDeviceOkForAds(_finalAds, _ctx)) {
            if (canDisplayAdOverPage(_finalAds, _arguments)) {
                final Bundle mBundle = _arguments;
                // Display goes through AppUtils.handleFunction with a delay of 0 ms instead of
                // running inline.
                AppUtils.handleFunction(new HandleFinishListener() {
                    @Override
                    public void onFinish() {
                        showAdOverPage(_finalAds, _ctx, mBundle);
                    }
                }, 0);
            }
        }
    }

    private static void managePrestitial(final Context _ctx) {
        // check if all conditions are fulfilled
        final Advertisements _finalAds = findPrestitial();
        if (isDeviceOkForAds(_finalAds, _ctx)) {
            // When this passes, it has already stored the show time and reset the counters, before
            // the delayed display runs.
            if (canDisplayPrestitial(_finalAds, _ctx)) {
                // time_to_show_first is in seconds: "5" gives 5000 ms, and a non-integer value
                // gives 0.
                int mTimeToWait = StringUtils.isInt(_finalAds.getTime_to_show_first()) ?  Integer.parseInt(_finalAds.getTime_to_show_first()) * 1000 : 0;
                AppUtils.handleFunction(new HandleFinishListener() {
                    @Override
                    public void onFinish() {
                        // The native ad is tried first; the web page ad is used only when
                        // showNativeAd returns false.
                        if (!showNativeAd(_finalAds)) {
                            showWebPageAd(_finalAds, _ctx);
                        }
                    }
                }, mTimeToWait);
            }
        }
    }

    /**
     * Tries the candidates in list order and displays the first one that passes. The article
     * counter goes up at most once per message, even when several ads count articles.
     */
    private static void manageInterstitial(final Context _ctx, final Bundle _arguments) {
        // check if all conditions are fulfilled
        Advertisements _finalAds = null;
        ArrayList<Advertisements> ads = findInterstitial();
        // Checks run in order and have side effects: the shared article counter is bumped once
        // per message, and a showAfterNArticles call may reset it.
        boolean counted = false;
        for (Advertisements a : ads) {
            if (isDeviceOkForAds(a, _ctx)) {
                // Only an ad that fits the device and the activity and has an integer
                // show_after_x_articles bumps the counter. Example: two RSS ads set to 3 and 5
                // still add 1 per article, not 2.
                if (!counted && canShowAdInCurrentActivity(a) && StringUtils.isInt(a.getShow_after_x_articles())) {
                    SPAdvertisement.setInteger(_ctx, "nArticleShown", SPAdvertisement.getInteger(_ctx, "nArticleShown") + 1);
                    counted = true;
                }
                // A passing rule stores its timestamp and may reset the article counter as it
                // decides.
                if (canDisplayInterstitial(a, _ctx, _arguments)) {
                    _finalAds = a;
                    // Later candidates are not evaluated, so their rules and timestamps stay
                    // untouched.
                    break;
                }
            }
        }
        if (_finalAds != null) {
            // The ad is copied into a final variable so the anonymous listener can use it.
            final Advertisements __finalAds = _finalAds;
            AppUtils.handleFunction(new HandleFinishListener() {
                @Override
                public void onFinish() {
                    if (!showNativeAd(__finalAds)) {
                        showWebPageAd(__finalAds, _ctx);
                    }
                }
            }, 0);
        }

    }

    /**
     * Needs the flag "1" for the exact pair of tablet or phone with landscape or portrait.
     * Example: a tablet held upright needs is_device_tabletPortrait_Android = "1". Any orientation
     * other than landscape counts as portrait.
     */
    private static boolean isDeviceOkForAds(Advertisements advertisements, Context _ctx) {
        boolean isLandscape = _ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return advertisements != null && ((isLandscape && ((MainApplication.isTablet && "1".equals(advertisements.getIs_device_tabletLandscape_Android())) || (!MainApplication.isTablet && "1".equals(advertisements.getIs_device_phoneLandscape_Android())))) || (!isLandscape && ((MainApplication.isTablet && "1".equals(advertisements.getIs_device_tabletPortrait_Android())) || (!MainApplication.isTablet && "1".equals(advertisements.getIs_device_phonePortrait_Android())))));
    }

    private static boolean canDisplayPrestitial(Advertisements ads, Context _ctx) {
        boolean returnValue = false;
        if (ads != null) {
            if (canShowAdInCurrentActivity(ads)) {
                // All prestitials share one timestamp key. time_to_show_after_first is read in
                // seconds, and the 10-minute default applies when it is empty or unparsable.
                returnValue = hasEnoughTimePassedToDisplayAdvertisement(_ctx, "lastTimePrestitialWasShown", getPrestitialDefaultWaitTime(), ads.getTime_to_show_after_first());
                if (returnValue) {
                    // Zeroing the counters here makes article-based interstitials count again from
                    // the prestitial.
                    resetArticleAndPageCounter(_ctx);
                    return true;
                }
            }
        }
        return returnValue;
    }

    /**
     * True when the ad suits the activity and its showOverPage label matches the left or right
     * page label.
     */
    private static boolean canDisplayAdOverPage(Advertisements ads, Bundle _arguments) {
        boolean returnValue = false;
        if (ads != null) {
            if (canShowAdInCurrentActivity(ads)) {
                return pageNumberFromCorrectPageLabel(_arguments, ads.getShowOverPage()) > -1;
            }
        }
        return returnValue;
    }

    /**
     * Checks and records in one step: a passing check stores now under spID. Example: last =
     * 1000000 and config "60" give a wait of 60000 ms, which passes at now = 1060000. An
     * unparsable config is logged and the default wait is used.
     */
    private static boolean hasEnoughTimePassedToDisplayAdvertisement(Context _ctx, String spID, long timeToWaitDefault, String timeConfig) {
        long lastTimeDisplayed = SPAdvertisement.getLong(_ctx, spID);
        long currentTime = new Date().getTime();
        long timeToWaitLong = timeToWaitDefault;

        if (!StringUtils.isStringNullOrEmpty(timeConfig)) {
            try {
                timeToWaitLong = Long.parseLong(timeConfig) * 1000;
            } catch (Exception e) {
                Log.log(TAG, "Caught exception parsing long - use default time. Message = " + e.getMessage());
            }
        }

        // The comparison uses <=, so a wait that ends exactly now passes.
        if ((lastTimeDisplayed + timeToWaitLong <= currentTime)) {
            SPAdvertisement.setLong(_ctx, spID, currentTime);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The rules are tried in order: article count, then section start, then specific page. The
     * last two need a BrasaVia instance and a left page label.
     */
    private static boolean canDisplayInterstitial(Advertisements ads, Context _ctx, Bundle _arguments) {
        boolean returnValue = false;
        if (ads != null) {
            if (canShowAdInCurrentActivity(ads)) {
                // The article rule uses one timestamp key shared by all interstitials.
                if (showAfterNArticles(_ctx, "lastTimeRssInterstitialWasShown", ads.getShow_after_x_articles(), ads.getTime_to_show_after_first())) {
                    Log.log(TAG, "ShowAfterNArticles = true. Display " + ads.getName());
                    returnValue = true;
                } else {
                    // different Page Numbers
                    final String pageTextLeft = _arguments.getString("pageTextLeft");

                    if (BrasaVia.getInstance() != null && pageTextLeft != null) {
                        // Example: an ad named "mid" uses
                        // "lastTimeBrasaViaInterstitialWasShown_mid", a key shared by the section
                        // and page rules of that ad only.
                        String spID = "lastTimeBrasaViaInterstitialWasShown" + "_" + ads.getName();
                        if (showAfterSection(_ctx, spID, pageTextLeft, ads.getShow_after_section())) {
                            Log.log(TAG, "ShowAfterSection = true. Display " + ads.getName());
                            returnValue = true;
                        } else if (showAfterPage(_ctx, spID, pageTextLeft, ads.getShow_after_page())) {
                            Log.log(TAG, "ShowAfterPage = true. Display " + ads.getName());
                            returnValue = true;
                        }
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * A non-integer show_after_x_articles returns false without touching the counter.
     */
    private static boolean showAfterNArticles(Context _ctx, String spID_time, String showXArticles, String time) {
        boolean state = false;
        int nArticlesShowAd;
        try {
            nArticlesShowAd = Integer.parseInt(showXArticles);
        } catch (Exception e) {
            // no parameter for numberOfArticles set
            return state;
        }

        // The counter already includes the current article: with showXArticles = 3, the third
        // article reaches 3 and may show.
        int nArticleShown = SPAdvertisement.getInteger(_ctx, "nArticleShown");

        // Once the threshold is reached but the wait has not passed, the counter keeps its value,
        // so the next article checks again.
        if (nArticleShown >= nArticlesShowAd) {
            // check if time between (prestitial) was long enough
            if (hasEnoughTimePassedToDisplayAdvertisement(_ctx, spID_time, getRssInterstitialDefaultWaitTime(), time)) {
                // A successful show starts the count over.
                SPAdvertisement.setInteger(_ctx, "nArticleShown", 0);
                state = true;
            }
        } else {
            SPAdvertisement.setInteger(_ctx, "nArticleShown", nArticleShown);
        }
        return state;
    }

    /**
     * Shows on page 1 of the section after the configured one, with the default 2-minute spacing.
     * Example: config "B" looks for "C1"; "C10" does not match because the number must be exactly
     * "1".
     */
    private static boolean showAfterSection(Context _ctx, String spID, String pageTextLeft, String config_showAfterSection) {
        boolean state = false;
        if (StringUtils.isStringNullOrEmpty(config_showAfterSection)) {
            // no parameter for section set
            return state;
        }
        // Only the first character of the config is used, moved up by one character code, so 'B'
        // becomes 'C'.
        String updatedSection = String.valueOf((char)(config_showAfterSection.charAt(0) + 1));
        String updatedPageNumber = pageTextLeft.substring(1); // page number without the section letter
        if (updatedSection.equals(pageTextLeft.substring(0, 1)) && updatedPageNumber.equals("1")) {
            // don't check for showXPages - only specific page where Ads should be displayed
            if (hasEnoughTimePassedToDisplayAdvertisement(_ctx, spID, getBrasaViaInterstitialDefaultWaitTime(), "")) {
                state = true;
            }
        }
        return state;
    }

    /**
     * The config is a section letter followed by a page number, and the ad shows on the next page
     * of that section. Example: "A4" matches pageTextLeft "A5". A null, too short or non-numeric
     * config returns false.
     */
    private static boolean showAfterPage(Context _ctx, String spID, String pageTextLeft, String config_showAfterPage) {
        boolean state = false;
        int configPage;
        try {
            configPage = Integer.parseInt(config_showAfterPage.substring(1));
        } catch (Exception e) {
            // no parameter for page set
            return state;
        }
        String updatedPageNumber = pageTextLeft.substring(1);
        // Page numbers are compared as strings, so "A05" does not match a computed "5".
        if (config_showAfterPage.substring(0, 1).equals(pageTextLeft.substring(0, 1)) && updatedPageNumber.equals(String.valueOf(configPage + 1))) {
            // don't check for showXPages - only specific page where Ads should be displayed
            if (hasEnoughTimePassedToDisplayAdvertisement(_ctx, spID, getBrasaViaInterstitialDefaultWaitTime(), "")) {
                state = true;
            }
        }

        return state;
    }

    /**
     * Returns true when the ad suits the activity and has an ad unit id, which stops the web page
     * fallback. showAdvertisement runs only if setup registered an object under this name.
     */
    private static boolean showNativeAd(Advertisements _ad) {
        if (_ad != null) {
            if (canShowAdInCurrentActivity(_ad) && !StringUtils.isStringNullOrEmpty(_ad.getAdUnitId())) {
                if (nativeInterstitial.get(_ad.getName()) != null) {
                    nativeInterstitial.get(_ad.getName()).showAdvertisement();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The Intent has no target component; it only carries the ad settings into PopupOverView. The
     * page view comes from the matching label, or else from "displayedPage".
     */
    private static void showAdOverPage(Advertisements ads, Context _ctx, Bundle args) {
        if (ads != null) {
            if (canShowAdInCurrentActivity(ads)) {
                final String autoCloseTime = ads.getRemove_after_x_seconds();
                final String urlToLoad = ads.getAd_url();
                final String showCloseAfterXSeconds = ads.getShow_button_after_x_seconds();
                final String bgColor = ads.getBgcolor();
                final boolean waitAdLoad = ads.getShouldWaitForLocal();

                Intent i = new Intent();
                i.putExtra("autoCloseAfterXSeconds", autoCloseTime);
                i.putExtra("URLTOLOAD", urlToLoad);
                i.putExtra("showCloseAfterXSeconds", showCloseAfterXSeconds);
                i.putExtra("bgColor", bgColor);
                i.putExtra("waitAdLoad", waitAdLoad);

                if (BrasaVia.getInstance() != null) {
                    int pageNumber = pageNumberFromCorrectPageLabel(args, ads.getShowOverPage());
                    // if page number could not be found in epaper
                    if (pageNumber == -1 && StringUtils.isInt(args.getString("displayedPage", "0"))) {
                        pageNumber = Integer.valueOf(args.getString("displayedPage", "0"));
                    }

                    PageView view = BrasaVia.getInstance().getPageView(pageNumber);

                    if (popupAds == null) {
                        popupAds = new HashMap<String, PopupOverView>();
                    }

                    // The first popup made for a label keeps its Intent and view; later calls only
                    // reschedule it.
                    if (!popupAds.containsKey(ads.getShowOverPage())) {
                        popupAds.put(ads.getShowOverPage(), new PopupOverView(_ctx, i, view));
                    }

                    popupAds.get(ads.getShowOverPage()).scheduleShowAd();
                }
            }
        }
    }


    /**
     * The extra keys match the ones read by AdvertisementWebViewActivity.
     */
    private static void showWebPageAd(Advertisements ads, Context _ctx) {
        if (ads != null) {
            if (canShowAdInCurrentActivity(ads)) {

                final String autoCloseTime = ads.getRemove_after_x_seconds();
                final String urlToLoad = ads.getAd_url();
                final String showCloseAfterXSeconds = ads.getShow_button_after_x_seconds();
                final String bgColor = ads.getBgcolor();
                final boolean waitAdLoad = ads.getShouldWaitForLocal();

                Intent i = new Intent(_ctx, AdvertisementWebViewActivity.class);
                // The service context is not an Activity, and Android requires
                // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("autoCloseAfterXSeconds", autoCloseTime);
                i.putExtra("URLTOLOAD", urlToLoad);
                i.putExtra("showCloseAfterXSeconds", showCloseAfterXSeconds);
                i.putExtra("bgColor", bgColor);
                i.putExtra("waitAdLoad", waitAdLoad);
                _ctx.startActivity(i);

                // This runs for interstitials too, so any web ad blocks prestitials until
                // MSG_ENABLE_PRESTITIAL arrives.
                isPrestitialEnabled = false;
            }
        }
    }

    // get current activity from RSS (class) or EPaper (BrasaVia)
    private static boolean canShowAdInCurrentActivity(Advertisements _ads) {
        // Matches the active activity against the ad's is_rss or is_brasavia flag; any other
        // activity value gives false.
        boolean returnValue = false;
        if (activeActivity.equals("rss") && _ads.is_rss)
            returnValue = true;
        else if (activeActivity.equals("epaper") && _ads.is_brasavia)
            returnValue = true;
        return returnValue;
    }

    public static Advertisements getInstoryAdTop() {
        return getInstoryAdByType("instory_top");
    }

    public static Advertisements getInstoryAdMiddle() {
        return getInstoryAdByType("instory_middle");
    }

    public static Advertisements getInstoryAdBottom() {
        return getInstoryAdByType("instory_bottom");
    }

    /**
     * Returns the first ad of the given type in list order, or null when there is none or the list
     * is null.
     */
    public static Advertisements getInstoryAdByType(String type) {
        if (MainApplication.allAdvertisements != null) {
            for (Advertisements ads : MainApplication.allAdvertisements) {
                // get Ads only where specific instory is available
                if (ads.getType().equals(type))
                    return ads;
            }
        }
        return null;
    }

    // set up the messenger for incoming messages
    @Override
    public void onCreate() {
        // The handler created here receives every message that clients send through the binder
        // returned by onBind.
        mMessenger = new Messenger(new IncomingMessageHandler(this));
    }

    // This one is needed for incoming messages
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // return message instance
        return mMessenger.getBinder();
    }

}
