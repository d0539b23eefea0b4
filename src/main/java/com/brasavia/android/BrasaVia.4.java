package com.brasavia.android;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.lorsavan.CustomWebViewClient;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.library.listener.OnDownloadFinishListener;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.library.views.FontTextView;
import com.maz.usasport.R;
import com.brasavia.android.module.articlemode.ArticleMode;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.object.Advertisements;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.views.TwoDScrollView;
import com.rennotra.MainApplication;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Application main Activity that initializes the entire application
 */
public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback, OnSearchCallback {

    public String version;
    public String[] pages;
    public int screenHeight;
    public int screenWidth;
    public boolean indexLoaded;
    public boolean firstIndexOpened;
    public boolean fitMode;
    boolean enableHighlighting;
    public String statusOfPopup;
    public boolean articleCurrentlyOpen;
    public FontTextView loadingText;
    public boolean online;
    public static WebView wbvJavascriptCore;
    @SuppressWarnings("WeakerAccess")
    public TwoDScrollView myScrollView;
    public ImageView searchImage;
    public boolean appStarted;
    int defaultButtonHighlightColor;
    @SuppressWarnings("WeakerAccess")
    public RelativeLayout midResView;
    public boolean justRotatedScreenResizeBug;
    public ProgressBarViewController myAppProgressBarViewController;
    public boolean resizeFragments;
    public boolean clearArticleViewPager;
    int buttonHighlightColor;
    public String whichButtonClicked;
    @SuppressWarnings("WeakerAccess")
    public String pageToScrollTo;
    public static float screenDensity;
    private static BrasaVia instance;
    public CurrentState currentState;
    public int network;
    String webAppUrl;
    boolean searchPopupIsShowing;
    static View searchPopupLayout;
    static String lastLoadedUrlForSearch = "";


    public enum CurrentState {
        NONE(5),
        THUMB(4),
        SEARCH(3),
        ARTICLE(2),
        BROWSE(1);

        private final int state;

        CurrentState(final int state) {
            this.state = state;
        }
    }


    /**
     * Opens the search results in a floating WebView popup. It does nothing while one is already
     * showing. The size depends on orientation: in portrait it is full content width and half the
     * screen height, in landscape it spans the full height.
     */
    public void openSearchPopup(String myURL) {
        if (!searchPopupIsShowing) {
            whichButtonClicked = "neither";
            statusOfPopup = "expanded";
            if (searchImage != null && enableHighlighting) {
                searchImage.setColorFilter(buttonHighlightColor);
            }
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenDensity = displayMetrics.density;
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
            int width;
            int height;
            if (BrasaViaUtil.isPortrait()) {
                width = myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2;
                height = screenHeight / 2;

            } else {
                // In landscape a narrow scroll view gives a popup as wide as the content plus both
                // side margins. A wide one gives half of it plus one margin. For example, with
                // width 1600 and left 40 the result is 800 + 40 = 840.
                if (myScrollView.getMeasuredWidth() < screenWidth / 2) {
                    width = myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2;
                } else {
                    width = (myScrollView.getMeasuredWidth() / 2) + myScrollView.getLeft();
                }
                height = screenHeight;
            }
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            final PopupWindow popup = new PopupWindow(BrasaVia.getInstance());
            searchPopupLayout = inflater.inflate(R.layout.popup_webview, (ViewGroup) findViewById(android.R.id.content));
            final WebView wv = searchPopupLayout.findViewById(R.id.popupwebview);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            wv.getSettings().setDatabaseEnabled(true);
            wv.getSettings().setDomStorageEnabled(true);
            wv.getSettings().setAppCacheEnabled(true);
            wv.setVerticalScrollBarEnabled(true);
            wv.setHorizontalScrollBarEnabled(false);
            wv.getSettings().setSupportZoom(false);
            wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            final ProgressBar pg = searchPopupLayout.findViewById(R.id.progBar);
            wv.setWebViewClient(new CustomWebViewClient(this) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links starting with "local" are handed to the app instead of the WebView.
                    // Other links show the spinner and hide the page until onPageFinished, and are
                    // remembered as the page to restore.
                    if (url.startsWith("local")) {
                        BrasaVia.getInstance().handleLocal(url);
                    } else {
                        pg.setVisibility(View.VISIBLE);
                        wv.setVisibility(View.INVISIBLE);
                        view.loadUrl(url);
                        BrasaVia.lastLoadedUrlForSearch = url;
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    pg.setVisibility(View.GONE);
                    wv.setVisibility(View.VISIBLE);
                }
            });
            myURL = StringUtils.addProtocolDefault(myURL);
            // lastLoadedUrlForSearch is static, so a later open returns to the last page viewed
            // rather than to myURL. myURL is only used while nothing has been loaded yet.
            if (lastLoadedUrlForSearch.equals("")) {
                wv.loadUrl(StringUtils.decode(myURL));
                lastLoadedUrlForSearch = StringUtils.decode(myURL);
            } else {
                wv.loadUrl(lastLoadedUrlForSearch);
            }
            ImageView close = searchPopupLayout.findViewById(R.id.closebutton);

            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    whichButtonClicked = "dismiss";
                    statusOfPopup = "gone";
                    popup.dismiss();
                    if (searchImage != null && enableHighlighting) {
                        searchImage.setColorFilter(defaultButtonHighlightColor);
                    }

                }
            });
            final ImageView minimize = searchPopupLayout.findViewById(R.id.minimize);
            minimize.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    whichButtonClicked = "minimize";
                    popup.dismiss();
                }
            });

            // Set content view
            popup.setContentView(searchPopupLayout);

            // Set size of the popupwindow
            int ourWidth = width;
            int ourHeight = height;
            popup.setWidth(ourWidth);
            popup.setHeight(ourHeight);

            popup.setBackgroundDrawable(new ShapeDrawable());
            popup.setOutsideTouchable(false);
            popup.setFocusable(true);
            popup.setTouchable(true);
            popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, 0);

            //When the popup is dismised this will trigger
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onDismiss() {
                    // The dismiss listener also runs when minimize is tapped, because dismissing
                    // is what triggers it. Only the close button sets whichButtonClicked to
                    // "dismiss", which really ends the popup. Every other dismissal toggles
                    // between expanded and minimized and shows the popup again.
                    if (whichButtonClicked.equals("dismiss")) {
                        searchPopupIsShowing = false;
                        popup.dismiss();
                    } else {
                        if (statusOfPopup.equals("gone") || statusOfPopup.equals("minimized")) {
                            wv.loadUrl(lastLoadedUrlForSearch);
                            minimize.setImageDrawable(getResources().getDrawable(R.drawable.closethumbs));
                            statusOfPopup = "expanded";
                            popup.setFocusable(true);
                            if (BrasaViaUtil.isPortrait()) {
                                popup.setWidth(myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2);
                                popup.setHeight(screenHeight / 2);
                            } else {
                                if (myScrollView.getMeasuredWidth() < screenWidth / 2) {
                                    popup.setWidth(myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2);
                                } else {
                                    popup.setWidth((myScrollView.getMeasuredWidth() / 2) + myScrollView.getLeft());
                                }
                                popup.setHeight(screenHeight);
                            }
                            popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, 0);
                        } else {
                            // In the minimized state the page is swapped for a blank grey
                            // document, so the 200x200 box shows no clipped content. The real URL
                            // is kept in lastLoadedUrlForSearch and reloaded when the popup
                            // expands.
                            String stringToLoad = "<HTML><body style='color: #636363; background-color: #636363'></body></HTML>";
                            String base64 = Base64.encodeToString(stringToLoad.getBytes(StandardCharsets.UTF_8), 0);
                            wv.loadData(base64, "text/html; charset=utf-8", "base64");
                            statusOfPopup = "minimized";
                            minimize.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.closethumbs_up));
                            popup.setFocusable(false);
                            popup.setWidth(200);
                            popup.setHeight(200);
                            if (BrasaViaUtil.isPortrait()) {
                                // Places the 200-pixel box at the top-right edge of the content in
                                // portrait, and at the bottom-left corner in landscape.
                                popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2 - 200, 0);
                            } else {
                                popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, screenHeight - 200);
                            }
                        }

                    }
                }
            });

            searchPopupIsShowing = true;
        }
    }

    public static BrasaVia getInstance() {
        return instance;
    }

    public void loadPaper(OnDownloadFinishListener callback) {
        try {
            // Exceptions from the refresh are printed and then swallowed, so the callback may
            // never be called.
            refreshLayoutForPSetup(MainApplication.splashPagePsetup, MainApplication.splashPageMachine, callback);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void clearSharedVariables() {
        resizeFragments = true;
        resizeFragments("close", false);
        executeJavascript("art_closeTextArticle()");
        clearArticleViewPager = true;
        pages = new String[0];
        if (midResView != null) {
            midResView.removeAllViews();
        }
        MainApplication.editorialsHash = new HashMap<>();
        MainApplication.allEditorials = new ArrayList<>();
        MainApplication.allEditorialsWithoutPageLayouts = new ArrayList<>();
        MainApplication.editorialsAndGraphic = new ArrayList<>();
        MainApplication.editorialsAndAds = new ArrayList<>();
        MainApplication.editorials = new ArrayList<>();
        MainApplication.allIndexItems = new ArrayList<>();
        MainApplication.mCurrentIssuePagesDbPath = "";
        SharedFunctions.sendClearAnalitycsVisited(this);
    }

    public boolean setNewspaperFromSpecialSection(String url) {
        log("setNewspaperFromSpecialSection");
        final String value = url;
        HashMap<String, String> params = BrasaViaUtil.fetchParams(value);
        final String pSetup = params.get("pSetup");
        SPEnter2.setString(getApplicationContext(), "xpSetup", pSetup);
        String pageToScroll = params.get("pageToLoad");
        // Only a real page name replaces the scroll target. The text forms "null" and "undefined"
        // that JavaScript can send are ignored, as is an empty value, so any earlier target is
        // kept.
        if (pageToScroll != null && !pageToScroll.equals("") && !pageToScroll.equals("null") && !pageToScroll.equals("undefined") ) {
            pageToScrollTo = pageToScroll;
        }
        final String machine = params.get("machine");
        final String edition = params.get("edition");
        final String issue = params.get("issue");
        final HashMap<String, String> myParams = params;
        // The shared editorial lists are reset before the new setup is requested, so the callback
        // below always starts from empty collections.
        clearSharedVariables();
        try {

            refreshLayoutForPSetup(pSetup, machine, new OnDownloadFinishListener() {

                @Override
                public void onDownloadFinished(boolean ok, Object data) {
                    String result = (String) data;
                    PSetup.getInstance().puts(StringUtils.getParamsNoDecode(result));
                    // The script call is made only when the downloaded setup filled PSetup. An
                    // empty or failed result leaves the current paper in place.
                    if (!PSetup.getInstance().isEmpty()) {
                        String xpaper = PSetup.getInstance().get("xpaper");
                        String paperName = SharedFunctions.getPaperName();
                        // Every value placed between the quotes goes through escapeJsString,
                        // because pSetup, machine, issue and edition come straight from the URL
                        // parameters.
                        String js = "xc_setNewspaperAndRead('" + escapeJsString(pSetup) + "','" + escapeJsString(machine) + "','"
                                + escapeJsString(issue) + "','" + escapeJsString(edition) + "','"
                                + escapeJsString(paperName) + "','" + escapeJsString(xpaper) + "');";
                        resizeFragments = true;
                        resizeFragments("close", false);
                        browseButtonFunction();
                        executeJavascript(js);
                        confirmJavascriptChannel(myParams.get("lun"));
                        BrasaVia.getInstance().hideShowBackButtonFromSpecilaSection();

                    }

                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string literal. Backslash must be
     * doubled before anything else is appended, otherwise the escapes added for quotes and
     * newlines would be read back incorrectly.
     */
    private static String escapeJsString(String value) {
        // String.valueOf turns a null parameter into the text "null", so missing params are passed
        // to the script as the literal string 'null' and never throw here.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    private void initApplication() {
        online = Utils.isNetworkAvailable(getApplicationContext());
        // When offline, an existing local ipad.php lets the app start from the files it already
        // has. Without it the offline-download alert is shown instead. Once the index is loaded,
        // the script is only told that it is offline.
        if (!online) {
            executeJavascript("alert('" + getString(R.string.offline) + "');");
            network = 1;
            if (appStarted) {
                if (indexLoaded) {
                    executeJavascript("online = 0;");
                } else {
                    if (!new File(webAppUrl + "ipad.php").exists()) {
                        String msg = "alert('" + getString(R.string.offline_download) + "');";
                        wbvJavascriptCore.loadUrl(msg);
                    } else {
                        readDefaultParams();
                        startApplication();
                    }
                }

            } else {
                if (!new File(webAppUrl + "ipad.php").exists()) {
                    String msg = "alert('" + getString(R.string.offline_download) + "');";
                    wbvJavascriptCore.loadUrl(msg);
                } else {
                    readDefaultParams();
                    startApplication();
                }

            }


        } else {
            network = SharedFunctions.getSelectedNetwork(getBaseContext());
            readDefaultParams();
            // When online and the web app files are not present, they are downloaded first.
            // Otherwise only an update check is run.
            if (!new File(webAppUrl + "ipad.php").exists()) {
                if (StringUtils.isStringNullOrEmpty(version)) {
                    version = PSetup.getInstance().get("subPath");
                }
                try {
                    loadingText.setText(getString(R.string.msg_download_and_initialize));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ApplicationUpdate.downloadJavascript(BrasaVia.this);

            } else {
                loadingText.setText(getString(R.string.msg_loading_message));
                ApplicationUpdate.checkAndroidUpdate(BrasaVia.this);
            }
        }
        resizeFragments("close", false);
        resizeFragments = false;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final View view = findViewById(R.id.startup_view_controller);
        if (view != null) {
            // Work that needs the new sizes waits for the next layout pass. The listener removes
            // itself after its first run, so each configuration change acts only once.
            view.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {

                            // get screen dimensions
                            Rect r = new Rect();
                            Window window = BrasaVia.this.getWindow();
                            window.getDecorView().getWindowVisibleDisplayFrame(r);
                            // Get other dimensions of the screen
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            // End of getting screen dimensions
                            int delay = 500;
                            sendMainThreadMessageDelayed(35, delay, null);

                            View view = findViewById(R.id.startup_view_controller);
                            if (view != null) {
                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            if (myAppProgressBarViewController != null) {
                                if (myAppProgressBarViewController.myProgressBarView.getVisibility() == View.VISIBLE) {
                                    myAppProgressBarViewController.showBar();
                                }
                            }
                            setupJsonButtons(articleCurrentlyOpen, firstIndexOpened, false);
                            justRotatedScreenResizeBug = true;
                            setLayoutByOrientation(newConfig);
                        }
                    }
            );
        }
        // Rotation closes the open popup through its close button, which marks it not showing. The
        // flag is then set back to true, so afterwards the popup counts as showing even though it
        // was dismissed, and a new openSearchPopup call does nothing.
        if (searchPopupIsShowing) {
            ImageView close = searchPopupLayout.findViewById(R.id.closebutton);
            if (close != null) {
                close.performClick();
            }
            searchPopupIsShowing = true;

        }
        sendMainThreadMessageDelayed(34, 2000, null);

    }

    private void setLayoutByOrientation(Configuration newConfig) {
        resizeFragments = true;

        if (articleCurrentlyOpen || firstIndexOpened) {
            resizeFragments("open", false);
        } else {
            //noinspection ConstantConditions
            if (MainApplication.isTablet && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !isLiteEdition()) {
                // On a tablet in landscape with no article or index open, the index of the last
                // issue is opened. changeFitModeButtonState is called twice after fitMode is set
                // to false.
                openIndex("local://openIndex?issue=" + SharedFunctions.getLastIssue(mContext));
                currentState = CurrentState.ARTICLE;
                fitMode = false;
                changeFitModeButtonState();
                changeFitModeButtonState();
                resizeFragments = true;
                resizeFragments("open", false);
            } else {
                executeJavascript("art_closeTextArticle();");
                currentState = CurrentState.BROWSE;
                changeButtonIcon();
                resizeFragments("close", false);
            }
        }
        getInstance().changeFitModeButtonState();
    }

    public String determineShareType() {
        String share_type = "text";
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
            Fragment frag = fragment;
            // Any failure, such as a missing fragment or no graphic view for the current position,
            // leaves the share type as "text".
            WebView webview = ((ArticleMode)frag).mViewPager.findViewWithTag(((ArticleMode)fragment).mCurrentPosition + "graphic");
            if (webview.getMeasuredHeight() > 0) {
                share_type = "graphic";
            }
        } catch (Exception ignored) {
        }
        return share_type;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public boolean setupAdvertisement(Advertisements ad, LinearLayout layout) {
        log("setupAdvertisement");
        boolean success = false;
        int height = 0;
        int width = 0;
        if (StringUtils.isInt(ad.getHeight())) {
            height = Integer.parseInt(ad.getHeight());
        }
        if (StringUtils.isInt(ad.getWidth())) {
            width = Integer.parseInt(ad.getWidth());
        }
        if (layout != null) {
            try {
                layout.setVisibility(View.VISIBLE);
                WebView webView = new WebView(this);
                layout.addView(webView);
                LinearLayout.LayoutParams myParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
                // Ad sizes are in dp and are scaled by the screen density. For example, 320x50 at
                // density 2.0 gives 640x100 pixels. A size that is not an integer counts as 0.
                myParams.width = (int) (width * getResources().getDisplayMetrics().density);
                myParams.height = (int) (height * getResources().getDisplayMetrics().density);
                webView.setLayoutParams(myParams);
                // only reported as loaded once the whole setup below has completed
                boolean loaded = false;
                // Inline ad HTML takes priority over an ad URL. If neither is present, loaded
                // stays false and the method reports failure even though an empty WebView was
                // still added to the layout.
                if (!StringUtils.isStringNullOrEmpty(ad.getAdHTML())) {
                    webView.loadDataWithBaseURL("http://www.google.com", ad.getAdHTML(), "text/html", "utf-8", null);
                    loaded = true;
                } else if (!StringUtils.isStringNullOrEmpty(ad.getAd_url())) {
                    webView.loadUrl(ad.getAd_url());
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                    loaded = true;
                }
                webView.getSettings().setAppCacheEnabled(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setHorizontalScrollBarEnabled(false);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webView.setVerticalScrollBarEnabled(false);
                webView.setWebViewClient(new CustomWebViewClient(this) {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        SharedFunctions.executeJS(view, "document.body.style.margin = 0;");
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        BrasaVia.this.openLink(url);
                        return true;
                    }
                });
                webView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean cancelTouch = false;
                        // Move events are consumed so that dragging over the ad does not scroll
                        // its WebView. Taps still reach the page, and its links are opened through
                        // openLink.
                        if (event.getAction() == MotionEvent.ACTION_MOVE){
                            cancelTouch = true;
                        }
                        return cancelTouch;
                    }
                });
                success = loaded;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null layout counts as success, because there is nothing to fill.
            success = true;
        }
        return success;
    }

    public void hideAdvertisement(LinearLayout layout) {
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }
}
