package com.brasavia.android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.lorsavan.CustomWebViewClient;
import com.lorsavan.Log;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.lorsavan.listener.CallbackResult;
import com.library.preferences.SPEnter2;
import com.library.utilities.AppUtils;
import com.library.views.FontTextView;
import com.maz.usasport.R;
import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.TaskQueue;
import com.brasavia.android.views.TwoDScrollView;
import com.rennotra.MainApplication;
import java.io.File;
import java.util.LinkedList;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback, OnSearchCallback {
    private static BrasaVia instance;

    public static float screenDensity;

    GestureDetector myGestureDetector;
    ScaleGestureDetector myScaleGestureDetector;

    public int screenHeight, screenWidth;
    public float actualScale;
    float minimumScale;

    private Boolean disableSplash;

    public static String userAgent;
    static SparseIntArray pageNumbers;

    public RelativeLayout myStartupViewController;
    public FontTextView loadingText;

    boolean didSplashShow;

    public ProgressBarViewController myAppProgressBarViewController;

    public int pageViewed;

    public String applicationId;

    public TwoDScrollView myScrollView;

    public static WebView wbvJavascriptCore;
    WebViewScrollHandler myWebViewScrollHandler;

    public TaskQueue[] myTaskQueue;
    public TaskQueue hrQueue;
    public TaskQueue backgroundQueue;

    public RelativeLayout midResView;

    public LinkedList<String> zippedImagesDownloadQueue;
    public LinkedList<String> multiZippedImagesDownloadQueue;

    static SparseArray<String> pagesSectionName;

    public ProgressDialog _progressDialog;

    String serverName;
    String webAppUrl;

    public WebView wbvLandingPage;
    ProgressBar pgrLandingPage;

    ImageButton scrollBackPageButton;
    ImageButton scrollForwardPageButton;
    ImageButton scrollForwardSectionButton;
    static ImageButton scrollBackSectionButton;

    BitmapFactory.Options myBitmapOptions;
    AQuery aq;

    public boolean offline;
    public static Context mContext2;

    boolean TTSInitializedCorrectly;

    public boolean containsSpecialSections;

    public SqlHandler sqlHandler;
    private JavascriptDatabases database;

    public static TextToSpeech textToSpeech;

    public String[] pages;

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        PSetup p = PSetup.getInstance();
        p.useDefault(false);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            if (getIntent().hasExtra("offline")) {
                offline = getIntent().getBooleanExtra("offline", false);
            }

            actionBar.hide();
        }

        instance = this;

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        // also reset any progress from last time
        SharedFunctions.removeLastPageId(mContext);
        SharedFunctions.removeLastArticleId(mContext);

        initTTS();

        aq = new AQuery(this);
        mContext2 = this;


        _progressDialog = new ProgressDialog(mContext);

        for (TaskQueue r : myTaskQueue) {
            r.start();
        }
        hrQueue.start();
        backgroundQueue.start();

        zippedImagesDownloadQueue = new LinkedList<String>();
        multiZippedImagesDownloadQueue = new LinkedList<String>();
        pagesSectionName = new SparseArray<String>();
        pageNumbers = new SparseIntArray();

        applicationId = AppUtils.getApplicationId();

        DatabaseHandler.purgeMissingDbIssueFromDatabases(this);

        pagesDbFunctions();

        database = new JavascriptDatabases(new File(SharedFunctions.getFilesDirPath(this).concat(File.separator)));
        sqlHandler = new SqlHandler(database);

        String lastBuildTime = SharedFunctions.getLastBuildTime(mContext);

        boolean outfromDevelopment = false;

        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            outfromDevelopment = true;
        }

        if(!lastBuildTime.equals(getString(R.string.last_build_time)) && outfromDevelopment) {
            try {
                String buildTime = getString(R.string.last_build_time);
                SharedFunctions.setLastBuildTime(mContext,buildTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SharedFunctions.removeLastSearch(mContext);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        BrasaVia.screenDensity = metrics.density;
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        myBitmapOptions = new BitmapFactory.Options();
        myBitmapOptions.inScaled = false;
        myBitmapOptions.inDither = false;

        myBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.format = PixelFormat.RGBA_8888;
        getWindow().setAttributes(params);

        setContentView(R.layout.main);

        serverName = SharedFunctions.getServerNameWithDefaultProtocol(getBaseContext());

        wbvJavascriptCore = (WebView) findViewById(R.id.webview);
        if (wbvJavascriptCore != null) wbvJavascriptCore.invalidate();

        myWebViewScrollHandler = new WebViewScrollHandler();

        if (wbvJavascriptCore != null) {
            wbvJavascriptCore.addJavascriptInterface(myWebViewScrollHandler, "WebViewScrollHandler");
            wbvJavascriptCore.addJavascriptInterface(this, "IBrasavia");
        }

        pgrLandingPage = (ProgressBar) findViewById(R.id.pgr_landing_page);
        wbvLandingPage = (WebView) findViewById(R.id.wbv_landing_page);

        try {
            if (BrasaViaUtil.isPortrait()) {
                ImageView imageView = (ImageView) findViewById(R.id.splash_image);
                Glide.with(this)
                        .asDrawable()
                        .load(MainApplication.splashPortraitUrl)
                        .into(imageView);
            } else {
                ImageView imageView = (ImageView) findViewById(R.id.splash_image);
                Glide.with(this)
                        .asDrawable()
                        .load(MainApplication.splashLandscapeUrl)
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean show = false;

        if (!SPEnter2.getString(mContext, "landingPageURL", "").equals("")) {

            String isLandingPageVersionIncreased = SPEnter2.getString(mContext, "landingPageVersionIncreased", "no");

            if ("yes".equals(isLandingPageVersionIncreased)) {
                show = true;

                SPEnter2.setString(mContext, "landingPageVersionIncreased", "no");

                SPEnter2.setString(mContext, "showLandingPageAnymore", "yes");
            } else {
                if ("no".equals(SPEnter2.getString(mContext, "showLandingPageAnymore"))) {
                    show = false;
                } else {
                    show = true;
                }
            }
        }

        if (show) {
            wbvLandingPage.setWebViewClient(new SplashPageWebViewClient(this));

            wbvLandingPage.setWebChromeClient(new BrasaViaWebChromeClient());

            WebSettings settings = wbvLandingPage.getSettings();
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            wbvLandingPage.setVerticalScrollBarEnabled(false);
            wbvLandingPage.setHorizontalScrollBarEnabled(false);

            final String splashUrl = SPEnter2.getString(mContext, "landingPageURL", "");

            if (!"".equals(splashUrl)) {
                didSplashShow = true;

                wbvLandingPage.setVisibility(View.VISIBLE);

                log("landing page -> show url = " + splashUrl);
                wbvLandingPage.loadUrl(splashUrl);

                pgrLandingPage.setVisibility(View.VISIBLE);
            }
        }

        loadingText = (FontTextView) findViewById(R.id.loadingText);

        if (SharedFunctions.getNoSplashScreen(mContext)) {
            SharedFunctions.setNoSplashScreen(mContext, false);

            disableSplash = true;

            myStartupViewController = (RelativeLayout) findViewById(R.id.startup_view_controller);
            if (myStartupViewController != null) myStartupViewController.setVisibility(View.GONE);
        } else {
            myStartupViewController = (RelativeLayout) findViewById(R.id.startup_view_controller);
            try {
                myStartupViewController.setBackgroundColor(Color.parseColor(""));
                loadingText.setTextColor(Color.parseColor(""));
            } catch (Exception e) {
                myStartupViewController.setBackgroundColor(Color.BLACK);
            }
            myStartupViewController.setVisibility(View.VISIBLE);
        }

        midResView = (RelativeLayout) findViewById(R.id.scene_container);

        ProgressBar progBar = (ProgressBar) findViewById(R.id.app_progress_bar);
        Drawable progBarDrawable = ContextCompat.getDrawable(mContext, R.drawable.progress_bar);
        myAppProgressBarViewController = new ProgressBarViewController(progBar, progBarDrawable);
        wbvJavascriptCore.addJavascriptInterface(myAppProgressBarViewController, "IssueProgressBar");

        myScaleGestureDetector = new ScaleGestureDetector(this, new BrasaViaScaleListener());
        myGestureDetector = new GestureDetector(this, new BrasaViaTouchListener() {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();

                if (pages != null) {
                    if (pages.length - 1 == pageViewed) {
                        if (containsSpecialSections) {
                            if (actualScale <= minimumScale) {
                                openSpecialSectionsOptionPage();
                            }
                        }
                    }
                }
            }
        });

        WebSettings webSettings = wbvJavascriptCore.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setUseWideViewPort(true);

        wbvJavascriptCore.setVerticalScrollBarEnabled(false);
        wbvJavascriptCore.setHorizontalScrollBarEnabled(false);

        userAgent = webSettings.getUserAgentString();

        myScrollView = (TwoDScrollView) findViewById(R.id.scene_scroller);
        if (myScrollView != null) myScrollView.setOnTouchListener(this);

        webAppUrl = SharedFunctions.getFilesDirPath(this) + File.separator + "exec/";

        scrollForwardPageButton = (ImageButton) findViewById(R.id.scroll_forward_page_button);
        if (scrollForwardPageButton != null) {
            scrollForwardPageButton.setAlpha(0);
            scrollForwardPageButton.setVisibility(View.INVISIBLE);
        }

        scrollBackPageButton = (ImageButton) findViewById(R.id.scroll_back_page_button);
        if (scrollBackPageButton != null) {
            scrollBackPageButton.setAlpha(0);
            scrollBackPageButton.setVisibility(View.INVISIBLE);
        }

        scrollForwardSectionButton = (ImageButton) findViewById(R.id.scroll_forward_section_button);
        if (scrollForwardSectionButton != null) {
            scrollForwardSectionButton.setAlpha(0);
            scrollForwardSectionButton.setVisibility(View.INVISIBLE);
        }

        RelativeLayout rssBackContainer = (RelativeLayout) findViewById(R.id.rssBackButtonContainer);
        if (rssBackContainer != null) rssBackContainer.setVisibility(View.INVISIBLE);

        scrollBackSectionButton = (ImageButton) findViewById(R.id.scroll_back_section_button);
        if (scrollBackSectionButton != null) {
            scrollBackSectionButton.setAlpha(0);
            scrollBackSectionButton.setVisibility(View.INVISIBLE);
        }

        wbvJavascriptCore.setWebChromeClient(new BrasaViaWebChromeClient());
        wbvJavascriptCore.setWebViewClient(new BrasaViaWebViewClient(this));

        initVariables();

        initApplication();

        if (SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection")) {
            RelativeLayout specialSectionBackContainer = (RelativeLayout) findViewById(R.id.specialSectionBackButtonContainer);
            if (specialSectionBackContainer != null) specialSectionBackContainer.setVisibility(View.VISIBLE);
        }

        checkForAdvertisement(new String[]{"top_of_page", "mobile_top_of_page"}, (LinearLayout) findViewById(R.id.top_advertisement_container));
        checkForAdvertisement(new String[]{"bottom"}, (LinearLayout) findViewById(R.id.footer_advertisement_container));

        Button myButton = (Button) findViewById(R.id.btn_send_debug_info);
        myButton.setVisibility(Log.isLogFileEnabled() ? View.VISIBLE : View.INVISIBLE);
        myButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Log.getInstance().sendLogFile(new CallbackResult() {
                                                @Override
                                                public void onResult(boolean success) {
                                                    displayToast(success ? "Sent" : "Error, retry later!");
                                                }
                                            });
                                        }
                                    }
        );
    }

    public void initTTS() {
        try {

            textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.ERROR) {
                        TTSInitializedCorrectly = true;

                        if (textToSpeech != null) {
                            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                                @Override
                                public void onDone(String utteranceId) {
                                    // called when the text has been played completely by the text-to-speech engine
                                    stopText();

                                    executeJavascript("art_turnTextToSpeechButtonOff();");
                                }

                                @Override
                                public void onError(String utteranceId) {
                                }

                                @Override
                                public void onStart(String utteranceId) {
                                }
                            });
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class SplashPageWebViewClient extends CustomWebViewClient {
        public SplashPageWebViewClient(Context context) {
            super(context);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                if (view.getOriginalUrl().equals(url)) {
                    pgrLandingPage.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.startsWith("local")) {
                    getInstance().handleLocal(url);
                    return true; // like we opened the page here.
                } else {
                    // like saying we didn't handle this URL (so we didn't open it here).
                    pgrLandingPage.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (url != null) {
                if (url.startsWith("local")) {
                    getInstance().handleLocal(url);
                }
            }
        }

    }

}
