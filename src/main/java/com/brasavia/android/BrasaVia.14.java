package com.brasavia.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import com.lorsavan.LoginManager;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.lorsavan.listener.CallbackResult;
import com.library.listener.OnDownloadFinishListener;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPMainValues;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.maz.usasport.R;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.module.Share;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.Advertisements;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.rennotra.MainApplication;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class BrasaVia extends BaseMainActivity implements android.view.View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback, OnSearchCallback {

    public CurrentState currentState;
    public boolean articleCurrentlyOpen;

    /****************************************UI ELEMENTS********************************/
    public boolean currentlyFullScreen;

    public int pageViewed;

    public ProgressBarViewController myAppProgressBarViewController;

    /** package id of the app, sent with server requests */
    public String applicationId;

    public boolean firstIndexOpened;
    public String version;
    public boolean resizeFragments;

    public boolean indexLoaded;
    public boolean online;
    public Boolean killFromOptionPage;
    public boolean startingActivity;
    public boolean shareDialogOpen;
    public boolean comingFromUpIndexButton;


    public SqlHandler sqlHandler;




    /*************************************JAVASCRIPT ELEMENTS********************************/
    public static WebView wbvJavascriptCore;


    /** text to speech engine */
    public static TextToSpeech textToSpeech;

    public enum CurrentState {
        NONE(5), THUMB(4), SEARCH(3), ARTICLE(2), BROWSE(1);

        private final int state;
        CurrentState(int i) {
            state = i;
        }
    }




    public void parseAndCallFunction(String javascriptFunction) {
        log("parseAndCallFunction = " + javascriptFunction);

        // prefixed functions carry their argument after the name
        String functionName;
        // Prefix matching must happen before the switch, because these commands carry a payload
        // after the name and would never equal a case label.
        if (javascriptFunction.startsWith("openLink"))
            functionName = "openLink";
        else if (javascriptFunction.startsWith("openAktuell"))
            functionName = "openAktuell";
        else
            functionName = javascriptFunction;

        switch (functionName) {
            case "openMore":
                // The menu JSON is loaded once from a file chosen by tablet or phone and then
                // reused; an empty string means it has not been loaded yet.
                if (jsonButtonsMoreMenu.equals("")) {
                    if (MainApplication.isTablet)
                        jsonButtonsMoreMenu = getButtonBarContentFromFile("moreMenuTablet.json");
                    else
                        jsonButtonsMoreMenu = getButtonBarContentFromFile("moreMenuPhone.json");
                }

                parseAndDisplaySheet(jsonButtonsMoreMenu);
                break;

            case "openLiveNews":
                MainApplication.triggerCheck = false;
                MainApplication.shouldSetTriggerFlag = false;
                openRss();
                break;

            case "openIndex":
                try {
                    currentState = CurrentState.ARTICLE;
                    changeButtonIcon();
                    String lastIssue = SharedFunctions.getLastIssue(mContext);
                    // With no stored issue nothing opens, but the state and button icon have
                    // already been switched to ARTICLE.
                    if (!lastIssue.equals("")) {
                        resizeFragments = true;
                        openIndex("local://openIndex?issue=" + lastIssue);
                        resizeFragments("open", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "openIndexAlt":
                try {
                    // Once the first index has been opened, this button goes to the option page
                    // home instead of reopening the index.
                    if (firstIndexOpened) {//else open first index
                        executeJavascript("optionPageAction('home');");
                    } else {
                        currentState = CurrentState.ARTICLE;
                        changeButtonIcon();
                        comingFromUpIndexButton = true;
                        String lastIssue = SharedFunctions.getLastIssue(mContext);
                        if (!lastIssue.equals("")) {
                            String lastSection = getCurrentArticleSection();
                            resizeFragments = true;
                            // Asks the index to open its second level at the section of the
                            // current article.
                            openIndex("local://openIndex?issue=" + lastIssue + "&openSecondIndexInstead=1&sectionToOpen=" + lastSection);
                            resizeFragments("open", false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "openThumbnail":
                openThumbnail(pageViewed);
                break;

            case "openBrowse":
                browseButtonFunction();
                break;

            case "openSearch":
                resizeFragments = true;
                resizeFragments("openSearch", false);
                // For the lite edition the resize runs twice, first with false and then with true;
                // other editions get the false call twice.
                if (isLiteEdition()) {
                    resizeFragments("openSearch", true);
                } else
                    resizeFragments("openSearch", false);

                openSearchPageOffline();
                break;

            case "openAktuell":
                try {
                    // The limit of 2 keeps any later "openAktuell:" inside the URL as part of the
                    // link.
                    String[] param = javascriptFunction.split("openAktuell:", 2);
                    String linkUrl = param[param.length - 1];
                    killFromOptionPage = false;
                    // Only the text after the first "openAktuell:" is used as the link; with no
                    // such marker the whole command string is taken, and any exception is dropped
                    // silently.
                    intentOptionPage(linkUrl + "?pSetup=" + PSetup.getInstance().active());
                } catch (Exception e) {
                }
                break;

            case "openLink":
                try {
                    String[] param = javascriptFunction.split("openLink:", 2);
                    openLink(param[param.length - 1]);
                } catch (Exception e) {
                }
                break;

            case "openStore":
                String url = SPEnter2.getString(getBaseContext(), "customStoreURl");
                if (!url.isEmpty()) {
                    intentOptionPage(url + "?pSetup=" + PSetup.getInstance().active());
                }
                break;

            case "openSpecialSections":
                openSpecialSectionsOptionPage();
                break;

            case "openOptionPageEditions":
                MainApplication.backToRssAfterClose = false;
                executeJavascript("optionPageAction('home');");
                break;

            case "openOptionPageContact":
                executeJavascript("optionPageAction('contact');");
                break;

            case "openOptionPageSettings":
                if (!online) {
                    resizeFragments = true;
                    resizeFragments("open", true);
                    openOptionPageOfflineNative();
                } else {
                    MainApplication.backToRssAfterClose = false;
                    executeJavascript("optionPageAction('conn');");
                }
                break;

            case "openOptionPageHelp":
                openHelp();
                break;

            case "openOptionPageLogin":
                executeJavascript("optionPageAction('login');");
                break;

            case "previousArticle":
                changeArticle(-1);
                break;

            case "nextArticle":
                changeArticle(1);
                break;

            case "shareAlt":
                new Share(this, getCurrentEditorial(), determineShareType()).share(0);
                break;

            case "fitPageToggle":
                executeJavascript("xc_fitPageWidthToggle();");
                break;

            case "downloadEdition":
                executeJavascript("openOfflineDialog();");
                break;
        }
    }

    private void openLink(String param) {
        param = StringUtils.addProtocolDefault(param);
        if (!StringUtils.isStringNullOrEmpty(param)) {
            try {
                if ("1".equals(PSetup.getInstance().get("openLinksInAppBrowser"))) {
                    Intent i = new Intent(getApplicationContext(), InAppBrowser.class);
                    i.putExtra("URLTOLOAD", param);
                    startActivity(i);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(param)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getIndexSpecialUrl(String param) {
        boolean isInSpec = SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection");

        String externalUrl = "";
        String mainIssue = "";
        String mainEdition = "";

        // If the local-storage lookup fails, both main values stay empty and the last issue and
        // edition are used.
        try {
            mainIssue = sqlHandler.getValueFromKeyFromLocalStorageDB("last_main_issue");
            mainEdition = sqlHandler.getValueFromKeyFromLocalStorageDB("last_main_edition");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String edition = SharedFunctions.getLastEdition(mContext);
        String issue = SharedFunctions.getLastIssue(mContext);

        // Inside a special section, the stored main issue and edition win over the last ones, but
        // only when they are non-empty.
        if (isInSpec) {
            if (!StringUtils.isStringNullOrEmpty(mainEdition))
                edition = mainEdition;
            if (!StringUtils.isStringNullOrEmpty(mainIssue))
                issue = mainIssue;
        }

        // The parameter order follows the string built here; the issue and edition are the main
        // ones when inside a special section, as chosen above.
        externalUrl = externalUrl.concat(SharedFunctions.getServerNameWithDefaultProtocol(getBaseContext()));
        externalUrl = externalUrl.concat("/" + version);
        externalUrl = externalUrl.concat("/ajax-request.php");
        externalUrl = externalUrl.concat("?action=indexspecial");
        externalUrl = externalUrl.concat("&issue=" + issue);
        externalUrl = externalUrl.concat("&edition=" + edition);
        externalUrl = externalUrl.concat("&TAUID=" + SPEnter2.getString(mContext, "TAUID", "-1"));
        externalUrl = externalUrl.concat("&TOKEN=" + SPEnter2.getString(mContext, "TOKEN", "-1"));
        externalUrl = externalUrl.concat("&MACHINEID=" + AppUtils.getMachineId(mContext));
        externalUrl = externalUrl.concat("&receipt=null");
        externalUrl = externalUrl.concat("&showSections=" + param);
        externalUrl = externalUrl.concat("&remote=1");
        externalUrl = externalUrl.concat("&packageId=" + applicationId);
        externalUrl = externalUrl.concat("&useDB=1");
        // "editionfromcalling" is only sent from inside a special section.
        if (isInSpec)
            externalUrl = externalUrl.concat("&editionfromcalling=" + SPEnter2.getString(getApplicationContext(), "editionfromcalling"));

        externalUrl = externalUrl.concat("&pSetup=" + PSetup.getInstance().active());

        // the session token is masked in the log
        log("getIndexSpecialUrl " + externalUrl.replaceAll("TOKEN=[^&]*", "TOKEN=***"));

        return externalUrl;
    }

    /**
     * Only the first ad whose type is in param is used; if setting it up fails, the layout is
     * hidden and no later match is tried.
     */
    public void checkForAdvertisement(String[] param, LinearLayout adLayout) {
        ArrayList<Advertisements> advertisements = MainApplication.allAdvertisements;
        if (advertisements != null && advertisements.size() > 0) {
            for (Advertisements ad : advertisements) {
                if (ad != null && Arrays.asList(param).contains(ad.getType())) {
                    if (!setupAdvertisement(ad, adLayout))
                        hideAdvertisement(adLayout);
                    break;
                }
            }
        }
    }

    public void displayAdvPageFromPSetup() {
        if (PSetup.getInstance().has("adv")) {
            String adv = PSetup.getInstance().get("adv");
            String advUrl = PSetup.getInstance().get("advUrl");
            // This default is multiplied by 1000 below, just like a parsed value.
            int advDuration = 5000;
            try {
                if (PSetup.getInstance().has("advduration"))
                    advDuration = Integer.parseInt(PSetup.getInstance().get("advduration"));
            } catch (Exception e){}

            Intent i = new Intent(this, SplashAdvActivity.class);
            // The pSetup "advduration" value is in seconds and is turned into milliseconds here;
            // e.g. "8" becomes 8000. A value that fails to parse keeps the default 5000, which
            // then becomes 5,000,000 ms.
            i.putExtra("DURATION", advDuration * 1000);
            i.putExtra("URLTOLOAD", advUrl);
            i.putExtra("IMAGETOLOAD", adv);
            startActivity(i);
        }
    }


    public RelativeLayout downloadButtonLayout;
    public ImageView loadingImageView;
    public FontTextView loadingTextViewPercent;
    public String lastDisplayedLoadingText;
    public static boolean currentlyDownload;
    private void handleDownloadButton(boolean show) {
        String dbPath = SharedFunctions.getFilesDirPath(this) + File.separator + "database.db";
        DatabaseHandler dbHandler = new DatabaseHandler("");
        dbHandler.setPath(dbPath);

        int currentDownloadStatus = dbHandler.getCurrentDatabaseStatus(this, SharedFunctions.getLastIssue(this), SharedFunctions.getLastEdition(this));
        int selectedNetwork = SharedFunctions.getSelectedNetwork(this);

        boolean showDownloadButton = show;
        // The button stays hidden even when asked to show if the selected network is 2 or the
        // issue's database status is 5 or 13.
        if (show && (selectedNetwork == 2 || currentDownloadStatus == 5 || currentDownloadStatus == 13)) {
            showDownloadButton = false;
        }

        // The logged "currentlyDownload" uses the same expression as the field assigned below.
        log("Download Button: show = " + show + " | visible = " + showDownloadButton + " | currentlyDownload = " + (show && !showDownloadButton));

        // True only when the button was asked for but suppressed; the hide branch below then
        // leaves the progress image and text visible.
        currentlyDownload = show && !showDownloadButton;

        if (show) {
            //CLOUD
            if (downloadButtonLayout != null)
                downloadButtonLayout.setVisibility(View.VISIBLE);
            if (loadingImageView != null) {
                loadingImageView.setVisibility(View.VISIBLE);
                loadingImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_download_nam));
                loadingImageView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executeJavascript("openOfflineDialog();");
                    }
                });
            }
            if (loadingTextViewPercent != null) {
                loadingTextViewPercent.setVisibility(View.VISIBLE);
                loadingTextViewPercent.setText(getString(R.string.btn_offline));
            }
        } else {
            // Clearing this value makes the next loading text always show, even if it matches the
            // last one.
            lastDisplayedLoadingText = "";
            if (downloadButtonLayout != null)
                downloadButtonLayout.setVisibility(View.INVISIBLE);
            // While a download is in progress, the image and percent text keep showing its
            // progress, so only the button layout is hidden.
            if (!currentlyDownload) {
                if (loadingImageView != null) {
                    loadingImageView.setVisibility(View.INVISIBLE);
                }
                if (loadingTextViewPercent != null) {
                    loadingTextViewPercent.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void setupJsonButtons(boolean firstOption, boolean secondOption, boolean thirdOption) {
        // Picks the button layout variant: 0 to 3 are for tablets, 4 to 9 for phones. On phones
        // the three options are checked in order, and the first true one wins.
        int orientation = 0;
        if (MainApplication.isTablet) {
            if (isHybridEnabled()) {
                orientation = 0;
            } else {
                if (isLiteEdition())
                    orientation = 1;
                else
                    orientation = MainApplication.isTenInchesTablet ? 2 : 3;
            }
        } else {
            if (firstOption)
                orientation = 4;
            else if (secondOption)
                orientation = 5;
            else if (thirdOption)
                orientation = 6;
            else {
                if (isHybridEnabled())
                    orientation = 7;
                else if (isLiteEdition())
                    orientation = 8;
                else
                    orientation = 9;
            }
        }

        parseButtons(orientation);
    }

    // MidRes Controls
    public RelativeLayout midResView;
    static ImageButton scrollBackSectionButton;
    ImageButton scrollForwardSectionButton, scrollForwardPageButton, scrollBackPageButton;
    /**
     * This assumes midResView and all four scroll buttons were created first; a null one throws.
     */
    private void handleMidResView(final int visibility) {
            midResView.setVisibility(visibility);
            scrollForwardSectionButton.setVisibility(visibility);
            scrollForwardPageButton.setVisibility(visibility);
            scrollBackPageButton.setVisibility(visibility);
            scrollBackSectionButton.setVisibility(visibility);
    }

    @Override
    protected void openStartupActivity() {
        closeBrasaVia();
        finish();
    }

    @Override
    protected void onCloseActions() {
        executeJavascript("cp_flush();");
        if (wbvJavascriptCore != null) {
            wbvJavascriptCore.clearCache(true);
        }
    }

    String jsonButtonsMoreMenu;


    /**
     * Returns true when the back press was consumed by closing the top layer, in priority order:
     * the share dialog, then the bottom sheet, then the current mode. In BROWSE or NONE it returns
     * false.
     */
    @Override
    public boolean keyBack() {
        boolean closeApp = true;

        if (shareDialogOpen) {
            if (wbvJavascriptCore != null)
                SharedFunctions.executeJS(wbvJavascriptCore, "closeShareWin();");
            shareDialogOpen = false;
        } else if (isBottomSheetVisible())
            hideBottomSheet();
        else if (currentState == CurrentState.ARTICLE) {
            // In article state, back closes the open article first, and only then closes the
            // index.
            if (articleCurrentlyOpen) {
                onArticleClose();
            } else {
                onIndexClose();
            }
        } else if (currentState == CurrentState.THUMB) {
            browseButtonFunction();
        } else if (currentState == CurrentState.SEARCH) {
            onSearchClose();
        } else
            closeApp = false;

        return closeApp;
    }

    @Override
    public void onPause() {
        // The flag is carried into triggerCheckBrasavia, which executeJavascriptAfterJsLoaded
        // passes to the login check on return.
        if (MainApplication.shouldSetTriggerFlag) {
            MainApplication.triggerCheckBrasavia = true;
        }

        try {
            stopText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Activities started from here may switch PSetup to its default; coming back restores the
        // non-default setup.
        PSetup.getInstance().useDefault(false);
        System.gc();
        // The login check needs the JS index to be loaded; before that, nothing runs on resume.
        if (indexLoaded)
            executeJavascriptAfterJsLoaded();
    }

    @Override
    public void onAppForegrounded() {
        log("onAppForegrounded");

        String active = (PSetup.getInstance() != null ? PSetup.getInstance().active() : null);
        refreshLayoutForPSetup(active, SPMainValues.getString(this, "mainServer", ""), new OnDownloadFinishListener() {
            @Override
            public void onDownloadFinished(boolean result, Object check) {
                // The listener result is expected to be the pSetup query string; an empty one
                // keeps the current setup, but the restart hook still runs.
                String pSetup = (String) check;
                if (!StringUtils.isStringNullOrEmpty(pSetup)) {
                    PSetup.getInstance().puts(StringUtils.fetchParams(pSetup));
                    replaceJavascriptVariable();
                }

                if (wbvJavascriptCore != null)
                    SharedFunctions.executeJS(wbvJavascriptCore, "xc_applicationRestarted(" + PSetup.getInstance().get("lastIssue") + ")");
            }
        });
    }

    /**
     * A pending logout always wins. On startup, or when not returning from another activity, the
     * remember-me time limit is checked before the server login check. On a plain return only the
     * login check runs.
     */
    public void executeJavascriptAfterJsLoaded() {
        if (MainApplication.executeLogout){
            logoutAndOpenOptionPage();
        } else if (isStartedUp() || !isOnResumeAfterAnotherActivityIsClosed()) {
            if (LoginManager.rememberMeIsValid(this, wbvJavascriptCore, PSetup.getInstance().get("timeLimitNotRememberLoginOnRestart"))) {
                LoginManager.checkLogin(getApplicationContext(), wbvJavascriptCore, MainApplication.triggerCheckBrasavia, new CallbackResult() {
                    @Override
                    public void onResult(boolean result) {
                        if (!result) {
                            logoutAndOpenOptionPage();
                        }
                    }
                });
            } else {
                logoutAndOpenOptionPage();
            }
        } else {
            LoginManager.checkLogin(getApplicationContext(), wbvJavascriptCore, MainApplication.triggerCheckBrasavia, new CallbackResult() {
                @Override
                public void onResult(boolean result) {
                    if (!result) {
                        logoutAndOpenOptionPage();
                    }
                }
            });
        }
    }

    /**
     * The flag is cleared first so the next resume does not log out again.
     */
    private void logoutAndOpenOptionPage(){
        MainApplication.executeLogout = false;
        executeJavascript("lgn_logout();");
        executeJavascript("optionPageAction('login');");
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (startingActivity)
            startingActivity = false;
    }

    /**
     * Every activity launched through here sets startingActivity; onUserLeaveHint clears it.
     */
    @Override
    public void startActivity(Intent intent) {
        startingActivity = true;
        super.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        try {
            // textToSpeech is static and may already be null; the catch also covers that case.
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        } catch (Exception e){
            e.printStackTrace();
        }

        if (MainApplication.iabGooglePlayHelper != null) {
            try {
                MainApplication.iabGooglePlayHelper.dispose();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // The selected language is removed so the next session starts without it.
        SPEnter2.remove(mContext, "languageCurrentlySelected");

        super.onDestroy();
    }

    @Override
    public void onNetworkChangeListener(boolean isConnected) {
        super.onNetworkChangeListener(isConnected);
        online = isConnected;
        if (myAppProgressBarViewController != null && !isConnected) {
            myAppProgressBarViewController.hideBar();
        }
        // Keeps the JS global "online" set to 1 or 0 to match the native connection state.
        executeJavascript("online = " + (isConnected ? "1" : "0") + ";");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        executeJavascript("optionPageAction('conn')");
        return true;
    }

    @Override
    public void onSearchClose() {
        final BrasaVia brasaVia = this;
        brasaVia.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = getInstance().getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager)getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (view != null && imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                String param = null;

                // Hands closing the search to the main-thread handler as message 40 with a 500 ms
                // delay, after the keyboard is hidden.
                sendMainThreadMessageDelayed(40, 500, param);

            }
        });
    }

    @Override
    public void onArticleClose() {
        // Read these before they are removed below; they are used to align the page back to the
        // closed article.
        int lastPageId = SharedFunctions.getLastPageId(mContext);
        int lastArticleId = SharedFunctions.getLastArticleId(mContext);

        SharedFunctions.removeLastPageId(mContext);
        SharedFunctions.removeLastArticleId(mContext);
        currentState = CurrentState.BROWSE;
        articleCurrentlyOpen = false;

        currentlyFullScreen = false;
        executeJavascript("lastHighlightedArticle = 0;" +
                "lastHighlightedPage = 0;" +
                "art_closeTextArticle();" +
                "xc_alignPageToArticle(" + lastPageId + ", " + lastArticleId + ", false);");
        closingArticleMode();

        changeButtonIcon();

        resizeFragments = true;
        resizeFragments("close", false);

        if (!MainApplication.isTablet){
            checkIfRotationHappenedAndResizeWindows();
        }

        // On phones, a search fragment left in the newspaper slot has its views removed when the
        // article closes.
        if (!MainApplication.isTablet && getInstance().getSupportFragmentManager().findFragmentById(R.id.newspaperFragment) != null && getInstance().getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")){
            removeViewsFromNewspaperFragment();
        }

    }

}
