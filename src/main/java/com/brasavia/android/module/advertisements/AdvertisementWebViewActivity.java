package com.brasavia.android.module.advertisements;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorsavan.CustomWebViewClient;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.library.listener.HandleFinishListener;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.maz.usasport.R;

public class AdvertisementWebViewActivity extends BaseActivity {

    /**
     * The background colour script is injected only on the first finished page.
     */
    private boolean firstLoadAd = true;

    /**
     * Both timers are created through AppUtils.handleFunction and cancelled in closeActivity so
     * they cannot fire after finishing.
     */
    private CountDownTimer autoCloseTimer, closeButtonTimer;

    private static final String TAG = "ADS_WEB_ACTIVITY";
    private static final int DEFAULT_RESULT = 1000;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_generic);

        final String urlToLoad = getIntent().getStringExtra("URLTOLOAD");
        final String bgColor = getIntent().getStringExtra("bgColor");

        // A missing URL asks the activity to close right away.
        if (StringUtils.isStringNullOrEmpty(urlToLoad)) {
            closeActivity(DEFAULT_RESULT);
        }

        final String URLToLoad = StringUtils.addProtocolDefault(urlToLoad);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl(URLToLoad);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new CustomWebViewClient(this) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean retVal = true;
                // Returning true for every URL keeps all navigation out of this view; the markers
                // are matched with contains, not equality.
                if (url.contains("local://ad_loaded")) {
                    // ad finished loading, nothing to do
                } else if (url.contains("local://closeInterstitial")) {
                    closeActivity(DEFAULT_RESULT);
                } else {
                    // open any other link outside of the ad
                    Intent l_intent = new Intent(Intent.ACTION_VIEW);
                    l_intent.setData(Uri.parse(url));
                    try {
                        startActivity(l_intent);
                    } catch (ActivityNotFoundException e) {
                        // no app handles this link; stay on the ad
                    }
                }
                return retVal;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                closeActivity(DEFAULT_RESULT);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(firstLoadAd){
                    String javascript;
                    javascript = "( function(){";

                    //Feature to set background color of advertisement
                    if(!StringUtils.isStringNullOrEmpty(bgColor)){
                        // Example: bgColor "#fff" produces document.body.style.background =
                        // '#fff'; inside the wrapper function.
                        javascript += "document.body.style.background = '" + bgColor +"';";
                    }

                    javascript += "})()";

                    SharedFunctions.executeJS(view, javascript);
                    firstLoadAd = false;
                }

                // Runs on every finished page, each time starting new timers stored in the same
                // fields.
                initAfterLoaded();
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(DEFAULT_RESULT);
            }
        });
    }

    protected void initAfterLoaded() {
        String autoCloseAfterXSeconds, showCloseAfterXSeconds;
        autoCloseAfterXSeconds = getIntent().getStringExtra("autoCloseAfterXSeconds");
        showCloseAfterXSeconds = getIntent().getStringExtra("showCloseAfterXSeconds");

        // The value is in seconds: "15" closes the ad after 15000 ms, while 0 or a non-integer
        // means no auto-close.
        final int closeTime = StringUtils.isInt(autoCloseAfterXSeconds) ? Integer.parseInt(autoCloseAfterXSeconds) : 0;
        if(!StringUtils.isStringNullOrEmpty(autoCloseAfterXSeconds) && closeTime > 0) {
            autoCloseTimer = AppUtils.handleFunction(new HandleFinishListener() {
                @Override
                public void onFinish() {
                    closeActivity(DEFAULT_RESULT);
                }
            }, closeTime* 1000);
        }

        final int showButtonXSeconds = StringUtils.isInt(showCloseAfterXSeconds) ? Integer.parseInt(showCloseAfterXSeconds) : 0;
        // With a positive delay the close button is hidden until its timer fires; otherwise it is
        // shown at once.
        if(!StringUtils.isStringNullOrEmpty(showCloseAfterXSeconds) && showButtonXSeconds > 0) {
            findViewById(R.id.btnClose).setVisibility(View.GONE);
            closeButtonTimer = AppUtils.handleFunction(new HandleFinishListener() {
                @Override
                public void onFinish() {
                    findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
                }
            }, showButtonXSeconds* 1000);
        } else {
            findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
        }
    }

    /**
     * super is not called, so the back key does nothing and only the close button, a close marker,
     * an error or the timer can end the ad.
     */
    @Override
    public void onBackPressed() {
        // To overwrite close button when necessary - do not leave the section
    }

    /**
     * Cancels any running timers before setting the result and finishing.
     */
    public void closeActivity(int _result) {
        if(closeButtonTimer != null){
            closeButtonTimer.cancel();
        }

        if(autoCloseTimer != null){
            autoCloseTimer.cancel();
        }

        setResultCode(_result);
        finish();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
