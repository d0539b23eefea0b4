package com.lorsavan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.LoginManager;
import com.lorsavan.SharedFunctions;
import com.library.listener.OnDownloadFinishListener;
import com.library.preferences.SPEnter2;
import com.library.utilities.AppUtils;
import com.brasavia.android.BrasaVia;
import com.rennotra.MainApplication;

import java.net.HttpURLConnection;

/**
 * Base activity for application activities (main and pclass)
 */
public abstract class BaseMainActivity extends BaseActivity {

    private BroadcastReceiver appStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only when this activity is alive and is the side that was last started, since
            // several activities may receive the same broadcast.
            if (isActivityRunning() && MainApplication.activeAppSide.equals(getAppSide())) {
                onAppForegrounded();
            }
        }
    };

    //reference to be used inside of inner classes where (this) does not points the
    //activity.
    public Context mContext;

    protected abstract String getAppSide();

    // region Activity lifecycle
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log("onCreate");

        mContext = this;

        // Registered in onCreate and unregistered in onDestroy, so the receiver also gets
        // foreground events while this activity is stopped in the background.
        // Not exported, as MainActivity's receiver: the broadcast comes from this app alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(appStateReceiver, new IntentFilter("com.rennotra.APP_FOREGROUNDED"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(appStateReceiver, new IntentFilter("com.rennotra.APP_FOREGROUNDED"), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        log("onPostCreate");
    }

    @Override
    public void startActivity(Intent intent) {
        log("startActivity " + intent.toString());

        SharedFunctions.sendAdvertisementMessage(1);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        log("startActivityForResult " + intent.toString());

        SharedFunctions.sendAdvertisementMessage(1);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        if (!keyBack()) {
            Intent intent = getIntent();

            // For a launch from another app, close actions run and the app is hard-closed.
            // openStartupActivity still follows, because there is no return here.
            if (intent != null && "1".equals(getIntent().getStringExtra("isStartedFromAnotherApp"))) {
                onCloseActions();
                AppUtils.hardCloseApp();
            }
            openStartupActivity();
        }
    }

    protected abstract boolean keyBack();

    /**
     * Open the startup activity when going back.
     */
    protected abstract void openStartupActivity();


    @Override
    protected void onStart() {
        super.onStart();

        log("onStart");

        //save activeAppSide for broadcast categories reception on bg
        MainApplication.activeAppSide = this.getAppSide();

        Intent intent = getIntent();
        boolean disablePrestitial = false;

        if (intent != null)
            disablePrestitial = intent.getBooleanExtra("disablePrestitial", false);

        // Advertisement messages are sent in this order: side info, then the optional prestitial
        // (17), then message 2.
        SharedFunctions.sendAdvertisementMessage(0, this.getAppSide(), 0);
        if (disablePrestitial == false) {
            SharedFunctions.sendAdvertisementMessage(17); //launch prestitial unless disabled by the intent
        }
        SharedFunctions.sendAdvertisementMessage(2);
    }

    @Override
    protected void onResume() {
        super.onResume();

        log("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        log("onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();

        log("onStop");
    }

    @Override
    protected void onDestroy() {
        log("onDestroy");

        // Login information is cleared every time an activity of this type is destroyed. This
        // happens before the receiver is unregistered and before super.onDestroy.
        LoginManager.deleteLoginInformation(getApplicationContext(), BrasaVia.wbvJavascriptCore, false);

        if (appStateReceiver != null) {
            unregisterReceiver(appStateReceiver);
        }

        super.onDestroy();
    }
    //endregion

    /**
     * Method to report that the user closed the application either with the hompage
     * button or back then the user closes the application
     */
    protected abstract void onCloseActions();

    protected abstract void onAppForegrounded();

    /**
     * Download the default psetup to see if we need to recreate the activity
     */
    protected void checkForPSetupChange(final OnDownloadFinishListener listener) {
        String url = SPEnter2.getString(this, "defaultAndroidUrl");

        // With no default URL configured, the listener is still told the download succeeded, with
        // an empty psetup, so the splash flow continues.
        if (!"".equals(url)) {
            AQuery aq = new AQuery(this);
            aq.ajax(url, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String psetup, AjaxStatus status) {
                    if (!url.equals("www.google.com") && status.getCode() == HttpURLConnection.HTTP_OK) {
                        if (listener != null) {
                            listener.onDownloadFinished(true, psetup);
                        }
                    } else if (listener != null) {
                        listener.onDownloadFinished(false, "");
                    }
                }
            });
        } else {
            // still iterate splash
            if (listener != null) {
                listener.onDownloadFinished(true, "");
            }
        }
    }
}
