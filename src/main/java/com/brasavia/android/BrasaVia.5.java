package com.brasavia.android;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.lorsavan.activity.SplashActivity;
import com.library.listener.OnDownloadFinishListener;
import com.library.preferences.SPEnter2;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.library.views.FontTextView;
import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.module.Share;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.task.LoadZippedFullPageThread;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.TaskQueue;
import com.brasavia.android.views.PageView;
import com.rennotra.MainApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener,
        OnThumbnailListener, OnArticleModeCallback, OnIndexCallback,
        OnSearchCallback {

    // TTS
    public static TextToSpeech textToSpeech;

    // Globals
    public static WebView wbvJavascriptCore;
    public RelativeLayout myStartupViewController;
    public WebView wbvLandingPage;
    public FontTextView pageNumberTextViewRight;
    public String currentIssuePath;
    Intent optionPageIntent;

    public static boolean javascriptExecDead = false;

    // Database Handler
    public SqlHandler sqlHandler;
    private JavascriptDatabases database;
    public DatabaseHandler mDatabaseHandler;

    //The queues for all the tasks doing on the web view
    public LinkedList<String> zippedImagesDownloadQueue;
    public LinkedList<String> multiZippedImagesDownloadQueue;
    public TaskQueue backgroundQueue;
    public TaskQueue[] myTaskQueue;
    private int loadImgPointer;

    // state variables to keep track of the app while doing stuff
    boolean didSplashShow;
    public int pageShowed;
    public float zoomForHR;
    public Boolean killFromOptionPage;
    public boolean shareDialogOpen;
    public String issueFromSetIssuePath;
    public String editionFromSetIssuePath;
    public boolean openIndexAfterSplash;
    public String indexURLToLoad;
    public boolean openIndexAfterLoading;
    public boolean resizeFragments;
    public void handleLocal(String url) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        HashMap<String, String> params = StringUtils.fetchParams(url);
        log("handleLocal " + url);
        // link to switch
        if (url.startsWith("local://xc_sqlLite")) {
            String results;
            try {
                results = sqlHandler.execute(url);
                executeJavascript(results);
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("local://xc_autoLoginSuccess")) {

            Bundle intentbundle = new Bundle();
            try {
                intentbundle.putString("TAUID", params.get("TAUID"));
                intentbundle.putString("extid", params.get("extid"));
                intentbundle.putString("extraUserInfo",params.get("extraUserInfo"));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            BrasaVia.this.sendBrasaViaBroadcast("com.rennotra.brasavia.onlogin", intentbundle);

            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_autoLoginFailed")) {
            BrasaVia.this.sendBrasaViaBroadcast("com.rennotra.brasavia.onlogout");
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://xc_closeLandingPage")) {

            TranslateAnimation anim = new TranslateAnimation(0f, 0f, 0f,
                    -wbvLandingPage.getHeight());
            anim.setDuration(500);
            anim.setFillAfter(false);
            wbvLandingPage.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    log("landing page -> hide");
                    wbvLandingPage.setVisibility(View.GONE);

                }
            });

            if (openIndexAfterSplash) {
                openIndexAfterSplash = false;
                openIndex(indexURLToLoad);
                resizeFragments = true;
                resizeFragments("open",false);
            }
            if (SPEnter2.getString(mContext, "showLandingPageAnymore", "").equals(
                    "yes")) {
                SPEnter2.setString(mContext, "showLandingPageAnymore", "no");

            }
            confirmJavascriptChannel(params.get("lun"));
            if (didSplashShow) {
                didSplashShow = false;
                startActivity(optionPageIntent);
            }

        } else if (url
                .startsWith("local://xc_initPage_setExternalNewspaper")) {
            OptionPage.HandleLocalUrl.dispatch(wbvJavascriptCore, url);
            confirmJavascriptChannel(params.get("lun"));

        } else if (url
                .startsWith("local://xc_initPage_setNewspaperAndRead")) {
            OptionPage.HandleLocalUrl.dispatch(wbvJavascriptCore, url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url
                .startsWith("local://setNewspaperFromSpecialSection")) {
            setNewspaperFromSpecialSection(url);
        } else if (url
                .startsWith("local://toastXandY")) {
            Toast.makeText(getInstance(),"x: " + params.get("x") + "& y: " + params.get("y"),Toast.LENGTH_LONG).show();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url
                .startsWith("local://stopDownloading")) {
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://art_getEditorials")) {
            mDatabaseHandler.getEditorials();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_doNotShowLandingPageAnymore")) {
            if (params.get("doNotShow").equals("true")) {
                SPEnter2.setString(mContext, "showLandingPageAnymore", "no");
            } else {
                SPEnter2.setString(mContext, "showLandingPageAnymore", "yes");
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://storeOffset")) {
            String edition = "";
            String issue = "";
            int offset = 0;
            try {
                edition = StringUtils.decode(params.get("edition"));
                issue = StringUtils.decode(params.get("issue"));
                offset = Integer.parseInt(params.get("offset"));
            } catch (Exception e) {
                edition = params.get("edition");
                issue = params.get("issue");
            }
            String sKey = edition + ":" + issue;
            SPEnter2.setInteger(mContext, sKey, offset);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_setDefaultDb")) {
            database.setDefaultDb(params.get("db"));
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://saveLastIssueAndEdition")) {
            try {
                String lastIssue = StringUtils.decode(params.get("issue"));
                String lastEdition = StringUtils.decode(params.get("edition"));
                issueFromSetIssuePath = lastIssue;
                editionFromSetIssuePath = lastEdition;
                SharedFunctions.setLastIssue(mContext,lastIssue);
                SharedFunctions.setLastEdition(mContext,lastEdition);
                pagesDbFunctions();
            } catch (Exception e) {
                e.printStackTrace();
            }
            containsSpecialSection();
            try {
                containsCustomIndex();
            } catch (Exception e) {
                e.printStackTrace();
            }
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://unzipHighResImages")) {

            if (isInsideIssueFolder(getInstance().currentIssuePath, getInstance().currentIssuePath + params.get("filename"))) {
                boolean shouldUnzip = SPEnter2.getBoolean(mContext, getInstance().currentIssuePath + params.get("filename"), true);
                File unzippedTextFolder = new File(getInstance().currentIssuePath + params.get("filename") + "/archive.ziptext");
                File unzippedGraphFolder = new File(getInstance().currentIssuePath + params.get("filename") + "/archive.zipgraph");
                if (unzippedTextFolder.exists() && shouldUnzip) {
                    SPEnter2.setBoolean(mContext, getInstance().currentIssuePath + params.get("filename"), false);
                    HelperFileUtil.unzip(getInstance().currentIssuePath + params.get("filename") + "/archive.ziptext", new File(getInstance().currentIssuePath + params.get("filename")));

                }
                if (unzippedGraphFolder.exists() && shouldUnzip) {
                    SPEnter2.setBoolean(mContext, getInstance().currentIssuePath + params.get("filename"), false);
                    HelperFileUtil.unzip(getInstance().currentIssuePath + params.get("filename") + "/archive.zipgraph", new File(getInstance().currentIssuePath + params.get("filename")));
                }
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://showArticle")) {

            articleCurrentlyOpen = true;
            currentState = CurrentState.ARTICLE;
            changeButtonIcon();
            queryDatabaseForPageNumber(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://toggleFitState")) {
            if (params.containsKey("onOrOff")) {

                if (params.get("onOrOff").equals("on")) {
                    fitMode = true;
                    if(MainApplication.isTablet && !BrasaViaUtil.isPortrait()) {
                        this.setPageLabelVisibility(this.pageNumberTextViewRight, View.INVISIBLE);
                    }
                } else {
                    fitMode = false;
                    if(MainApplication.isTablet && !BrasaViaUtil.isPortrait()) {
                        this.setPageLabelVisibility(this.pageNumberTextViewRight, View.VISIBLE);
                    }
                }
                changeFitModeButtonState();
            }
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://displayDownloadButton")) {
            handleDownloadButton(true);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://hideDownloadButton")) {
            handleDownloadButton(false);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_execJavascriptInMainApplication")) {
            String jsCode = params.get("js");
            if (jsCode != null) {
                jsCode = StringUtils.decode(jsCode);
            }
            executeJavascript(jsCode);
        } else if (url.startsWith("local://executeSqlQuery")) {
            localexecuteSqlQuery(url);
        } else if (url.startsWith("local://xc_checkIfShouldLoadPaper")) {
            if (MainApplication.comingFromSplashPage && !StringUtils.isStringNullOrEmpty(MainApplication.splashPageMachine) && !StringUtils.isStringNullOrEmpty(MainApplication.splashPagePsetup)) {
                loadPaper(new OnDownloadFinishListener() {
                    @Override
                    public void onDownloadFinished(boolean success, Object result) {
                        HashMap<String, String> paperParams = StringUtils.getParams((String) result);
                        String xpaper = paperParams.get("xpaper");
                        String paperName = paperParams.get("paperName");

                        SharedFunctions.executeJS(BrasaVia.wbvJavascriptCore, "xc_setNewspaperAndRead('" + MainApplication.splashPagePsetup + "','" + MainApplication.splashPageMachine + "','null','null','" + paperName + "','" + xpaper + "')");
                        confirmJavascriptChannel(params.get("lun"));

                    }
                });
            } else {
                executeJavascript("continue_st_init();");
                confirmJavascriptChannel(params.get("lun"));
            }
        } else if (url.startsWith("local://showPage")) {
            showPage(url);
        } else if (url.startsWith("local://hideStartupView")) {
            hideStartupView();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://closeArticleFragment")) {

            closingArticleMode();
            resizeFragments = true;
            resizeFragments("close",false);
            resizeFragments = false;
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://getFromKey")) {

            int questionMarkIndex = url.indexOf("?");
            String keyQuery = url.substring(questionMarkIndex + 1);
            getFromKey(keyQuery);

        } else if (url.startsWith("local://displayToast")) {

            String message = params.get("message");
            message = message.replace("%20", " ");
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://xc_startTextToSpeech")) {
            String pageId = params.get("pageId");
            String articleId = params.get("artId");
            String DB = params.get("paper");
            String issue = params.get("issue");
            String retardFactor = params.get("rate");
            String title = params.get("title");
            String subtitle = params.get("subtitle");
            if (textToSpeech == null) {
                initTTS();
            }
            if (textToSpeech != null) {
                startTextToSpeech(pageId, articleId, DB, issue, retardFactor, title, subtitle);
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_stopTextToSpeech")) {
            if (textToSpeech != null && textToSpeech.isSpeaking()) {
                stopText();
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xcj_loadImage")) {
            Thread handleLoadImageThread = new Thread(){
                @Override
                public void run() {
                    handleLoadImage(url);
                }
            };
            PageView pageView = getPageView(getPageIdFromUrl(url));
            loadImgPointer = (loadImgPointer+1) % myTaskQueue.length;
            // pages currently on screen get their images loaded first
            if(pageView == null || !pageView.getLocalVisibleRect(new Rect()))
                 myTaskQueue[loadImgPointer].addTask(handleLoadImageThread);
            else
                myTaskQueue[loadImgPointer].addTaskFirst(handleLoadImageThread);
        } else if (url.startsWith("local://getResultsFromFavorites")) {

            getResultsFromFavorites();
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://xcj_loadZippedImages")) {

            zippedImagesDownloadQueue.addLast(url);
            checkIfZippedImagesDownloadQueueIsEmpty();

        }
        else if (url.startsWith("local://xcj_loadMultiZippedImages")) {

            multiZippedImagesDownloadQueue.addLast(url);
            checkIfMultiZipDownloadQueueIsEmpty();

        } else if (url.startsWith("local://xcj_loadFullPage")) {
            backgroundQueue.addTask(new LoadZippedFullPageThread(
                    url));
        } else if (url.startsWith("local://xc_resetZoomForHR?")) {

            String newZoomForHR = params.get("ZOOM_FOR_HR");
            String currentZoomForHR = params.get("zoomForHR");
            if (Float.parseFloat(currentZoomForHR) > zoomForHR) {
                zoomForHR = Float.parseFloat(newZoomForHR);
            }

        } else if (url.startsWith("local://pageloader_window")) {
            handleWindowResize(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://openArticle")) {
            if (!getInstance().isLiteEdition()) {
                resizeFragments = true;
                log("local://openArticle url = " + url);
                String currentPageId = params.get("pageId");
                String currentArticleId = params.get("articleId");
                if (!currentPageId.equals("null") && !currentArticleId.equals("null")) {
                    try {
                        articleCurrentlyOpen = true;
                        currentState = CurrentState.ARTICLE;
                        changeButtonIcon();
                        openArticle(url, false);
                        resizeFragments("open",SPEnter2.getBoolean(mContext, "openInFullScreen", false));
                        setupJsonButtons(true,false, false);
                    } catch (Exception e) {
                        articleCurrentlyOpen = false;
                        currentState = CurrentState.BROWSE;
                        changeButtonIcon();
                    }
                }

            }

            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://openIndex")) {


            if (!getInstance().isLiteEdition()) {
                try {
                    String issue = params.get("issue");
                    String lastIssue = SharedFunctions.getLastIssue(mContext);

                    if (!issue.equals("null")) {
                        openIndex(url);
                        resizeFragments = true;
                        resizeFragments("open",false);

                    } else if (lastIssue.equals("") == false
                            || issue.equals("null")) {
                        if (MainApplication.isTablet && !BrasaViaUtil.isPortrait()) {
                            openIndexAfterLoading = true;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                fitMode = false;
                changeFitModeButtonState();
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_getImage_draw")) {
            handleImageDraw(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://pageloader_init")) {
            handlePageInit(url);
        } else if (url.startsWith("local://xcj_loadFullpage")) {
            handleFullPage(url);
        } else if (url.startsWith("local://xc_scrollToPage")) {
            try {
                int newPage = Integer.parseInt(params.get("pageId"));
                if (newPage != pageShowed && pageShowed != -1 && newPage != -1)
                    scrollToPage(url);
                else
                    confirmJavascriptChannel(params.get("lun"));
            } catch (Exception e) {
                scrollToPage(url);
            }

        } else if (url.startsWith("local://xc_setZoom")) {
            setZoom(url);
        } else if (url.startsWith("local://xc_highlight")) {
            handleHighlight(url);
        } else if (url.startsWith("local://openSelect")) {
            openSelect(url);
        } else if (url.startsWith("local://xc_openBrowser")) {

            openBrowser(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_confirmLatest")) {

            getLatestIssue();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_confirmLoadLatest")) {

            confirmLoadLatest();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_WithContent")
                || url.startsWith("local://openEmail")
                || url.startsWith("local://xc_writeEmail")) {

            new Share(this, getCurrentEditorial(), determineShareType()).share(4);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_indexLoaded")) {

            SharedFunctions.executeJS(wbvJavascriptCore, "comingFromSplashPage = " + MainApplication.comingFromSplashPage + ";");
            SharedFunctions.executeJS(wbvJavascriptCore, "splashPagePsetup =  '" + MainApplication.splashPagePsetup + "';");
            SharedFunctions.executeJS(wbvJavascriptCore, "splashPageMachine =  '" + MainApplication.splashPageMachine + "';");

            if (MainApplication.loggedInThroughPaywall) {
                MainApplication.loggedInThroughPaywall = false;
                SharedFunctions.executeJS(wbvJavascriptCore, "xc_localStorageX_setItem('openStore', '" + PSetup.getInstance().active() + "');");
                SharedFunctions.executeJS(wbvJavascriptCore, "xc_localStorageX_setItem('store_" + PSetup.getInstance().active() + "', '" + StringUtils.encode(PSetup.getInstance().toString()) + "');");
                SharedFunctions.executeJS(wbvJavascriptCore, "paywallLogin = '1';");
                SharedFunctions.executeJS(wbvJavascriptCore, "firstTimeValidation = '1';");
                SharedFunctions.executeJS(wbvJavascriptCore, "checkPage('','');");
            }

            loadIndex();
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://xc_deleteAllIssues")) {
            deleteAllIssues();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_showAdv")) {
            intentShowAd(url);
        } else if (url.startsWith("local://xc_deleteIssue")
                || url.startsWith("local://deleteIssue")) {
            deleteIssue(url);
        } else if (url.startsWith("local://xc_openLogin")) {
            confirmJavascriptChannel(params.get("lun"));
            int questionMarkIndex = url.indexOf("?");
            String parameterString = url.substring(questionMarkIndex + 1);
            try {
                if (parameterString.contains("fromButton=1") || getStoredIssues().size() > 0) {
                    killFromOptionPage = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!Utils.isNetworkAvailable(getApplicationContext())) {
                showOfflineMenu();
            } else {
                try {
                    if (params.containsKey("trackStartOfNetmetrix") && params.get("trackStartOfNetmetrix").equals("1")) {
                        getInstance().sendMainThreadMessageDelayed(36, 1000, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intentOptionPage(parameterString);
            }

        } else if (url.startsWith("local://xc_openOptionPage")) {

            confirmJavascriptChannel(params.get("lun"));
            killFromOptionPage = false;
            intentOptionPage(params.get("url"));
        } else if (url.startsWith("local://xc_openSearch")) {
            openSearchPopup(params.get("url"));
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_openStore")) {

            String decodedUrl = StringUtils.decode(url);

            String appVersionName = AppUtils.getAppVersionName();
            if (MainApplication.isTablet) {
                intentOptionPage(decodedUrl.split("\\?")[1] + "?" + decodedUrl.split("\\?")[2] + "&isTablet=1&isPhone=0&isAndroid=" + appVersionName);
            } else {
                intentOptionPage(decodedUrl.split("\\?")[1] + "?" + decodedUrl.split("\\?")[2] + "&isPhone=1&isTablet=0&isAndroid=" + appVersionName);
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_fetchNewspaperData")) {

            refreshLayoutForPSetup(params.get("pSetup"),params.get("machine"),new OnDownloadFinishListener() {
                @Override
                public void onDownloadFinished(boolean success, Object result) {
                    executeJavascript("xc_localStorageX_setItem('store_"+ PSetup.getInstance().active()+"', '" + StringUtils.encode((String) result) + "');");
                    confirmJavascriptChannel(params.get("lun"));
                }
            });
        } else if (url.startsWith("local://xcj_loadDatabase")) {
            downloadDatabase(params);
        } else if (url.startsWith("local://xc_showExtra")) {
            handleExtra(url);
        } else if (url.startsWith("local://update_application")) {
            myStartupViewController.post(new Runnable() {
                @Override
                public void run() {
                    showStartupView();
                }
            });
            log("UPDATE DEBUG 6");
            ApplicationUpdate.downloadJavascript(this);
        } else if (url.startsWith("local://xc_setIssuePath")) {
            setIssuePath(url);
        } else if (url.startsWith("local://xc_playVideo")) {
            playVideo(params);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_sendPathToGoogleAnalytics")) {
            sendPathToGoogleAnalytics(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_closeApp")) {
            System.exit(0);

        } else if (url.startsWith("local://savedIssueResults")) {
            OptionPage op = (OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage");
            if (op != null) {
                op.loadUrlFromBrasaVia(url);
            }
        } else if (url.startsWith("local://alert")) {
            localAlert(url);
        } else if (url.startsWith("local://confirm")) {
            localConfirm(url);
        } else if (url.startsWith("local://xc_printContent")) {
            String printHTML = url.split("html=")[1].split("&title")[0];
            String title = StringUtils.decode(url.split("&title=")[1].split("&lun=")[0]);

            String filename = "tempPrintFile";
            String fileextension = ".html";
            File outputFile = null;
            try {
                outputFile = File.createTempFile(filename, fileextension);

                BufferedWriter bw = new BufferedWriter(new FileWriter(outputFile));
                bw.write(StringUtils.decode(printHTML));
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent printIntent = new Intent(this,
                    PrintDialogActivity.class);
            printIntent.setDataAndType(Uri.fromFile(outputFile), "text/html");

            if (!title.equals("")) {
                printIntent.putExtra("title", title);
            } else {
                Date today = new Date();

                printIntent.putExtra("title", today.toString());
            }
            startActivity(printIntent);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://nativeLocalConfirm")) {
            nativeLocalConfirm(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://showOfflineMenu")) {
            showOfflineMenu();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://showLoading")) {
            showLoading();
            confirmJavascriptChannel(params.get("lun"));
        }
        else if (url.startsWith("local://hideLoading")) {
            hideLoading();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://shareDialogOpened")) {
            shareDialogOpen = true;
            confirmJavascriptChannel(params.get("lun"));
        }  else if (url.startsWith("local://shareDialogClosed")) {
            shareDialogOpen = false;
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://hideMidResView")) {
            handleMidResView(View.GONE);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://showMidResView")) {
            handleMidResView(View.VISIBLE);
            confirmJavascriptChannel(params.get("lun"));
        }
        else if (url.startsWith("local://xc_heartbeat")) {
            javascriptExecDead = false;
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://closeBrasaVia")) {
            MainApplication.comingFromBrasaVia = true;
            if(MainApplication.isRSSRunning) {
                getInstance().sendMainThreadMessage(29, null);
                finish();
            }
            else {
                startActivity(new Intent(mContext,SplashActivity.class));
                finish();
            }
        }
        else {
            confirmJavascriptChannel(params.get("lun"));

        }
    }

    private static boolean isInsideIssueFolder(String basePath, String childPath) {
        try {
            String base = String.valueOf(basePath);
            File baseDir = (base.isEmpty() || base.endsWith("/") || base.endsWith(File.separator))
                    ? new File(base).getAbsoluteFile()
                    : new File(base).getAbsoluteFile().getParentFile();
            String baseCanonical = baseDir.getCanonicalPath();
            String childCanonical = new File(childPath).getAbsoluteFile().getCanonicalPath();
            String prefix = baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator;
            return childCanonical.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean fitMode,articleCurrentlyOpen;

    public CurrentState currentState;

    public enum CurrentState {
        NONE(5),
        THUMB(4),
        SEARCH(3),
        ARTICLE(2),
        BROWSE(1);
        private final int state;
        CurrentState(int state) {this.state = state;}
    }
}
