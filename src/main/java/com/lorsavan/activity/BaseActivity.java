package com.lorsavan.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lorsavan.Log;
import com.lorsavan.PSetup;
import com.lorsavan.TaPaywallUserException;
import com.lorsavan.TaPaywallUserModel;
import com.lorsavan.UtilsLang;
import com.library.preferences.SPMainValues;
import com.library.preferences.SPMeteredPaywall;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.maz.usasport.R;
import com.rennotra.MainActivity;
import com.rennotra.MainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Base activity to handle basic functionalities (observer, logs, activity lifecycle, etc.)
 */
public abstract class BaseActivity extends AppCompatActivity implements Observer {

    private static final int RESULT_DEFAULT = -2; //no result constant
    private List<LifeCycle> activityStates; // to track activity lifecycle states

    private boolean isStartingUp;

    /**
     * RESULT CODE
     * <p>
     * resultCode is -2 (RESULT_DEFAULT) until a result code is set.
     */
    private int resultCode = RESULT_DEFAULT;
    private Intent data = null;

    BroadcastReceiver networkListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    onNetworkChangeListener(Utils.isNetworkAvailable(context));
                }
            }
        }
    };

    public void onNetworkChangeListener(boolean state) {
        log("Network state: " + state);
    }

    public boolean isRTL() {
        Configuration config = getResources().getConfiguration();

        return config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        log("onCreate");

        super.onCreate(savedInstanceState);

        MainApplication.screenDensity = getResources().getDisplayMetrics().density;
        MainApplication.diag_inches = Utils.getScreenDiagonalInches(this);
        MainApplication.isTablet = Utils.isTablet(this);
        MainApplication.isTenInchesTablet = Utils.isTenInchTablet(this);
        // These screen metrics are static and shared by the whole app. They are recomputed each
        // time any activity is created.
        MainApplication.gaBreakout = MainApplication.isTablet ? "AndroidTablet" : "AndroidPhone";

        setLastActivityState(LifeCycle.ON_CREATE);
        setupPSetup();

        //setup window transitions for api +21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = TransitionInflater.from(this).inflateTransition(android.R.transition.fade);
            getWindow().setExitTransition(transition);
            getWindow().setEnterTransition(transition);
        }

        // Set true here and cleared in onPause, so isStartedUp is true only between creation and
        // the first pause.
        isStartingUp = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        log("onRestart");

        setLastActivityState(LifeCycle.ON_RESTART);
    }

    @Override
    protected void onStart() {
        super.onStart();

        log("onStart");

        setLastActivityState(LifeCycle.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();

        log("onResume");

        setLastActivityState(LifeCycle.ON_RESUME);
        setupPSetup();

        /**
         * NETWORK BROADCAST RECEIVER
         */
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // This is registered on every resume and paired with the unregister in onPause, so the
        // receiver is active only while the activity is in the foreground.
        registerReceiver(networkListener, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        log("onPause");

        setLastActivityState(LifeCycle.ON_PAUSE);
        try {
            // Unregistering throws if the receiver was not registered, for example when onPause
            // runs without a matching onResume. That case is only logged so onPause can still
            // complete.
            unregisterReceiver(networkListener);
        } catch (RuntimeException e) {
            log(e.getMessage());
        }
        isStartingUp = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        log("onStop");

        setLastActivityState(LifeCycle.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        log("onDestroy");

        setLastActivityState(LifeCycle.ON_DESTROY);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Resources res = getResources();

        // The resources configuration is updated before the super call, so code running in the
        // super implementation sees the new configuration.
        res.getConfiguration().updateFrom(newConfig);

        super.onConfigurationChanged(newConfig);

        log("onConfigurationChanged");

        setupPSetup();
    }

    /**
     * PSetup is created only once, the first time any activity finds no instance. It is built from
     * the last stored default and active values and the app files directory. Calling this again is
     * a no-op while an instance exists.
     */
    public void setupPSetup() {
        //setup psetup if it does not exists.
        if (PSetup.getInstance() == null) {
            String defaultPsetup = SPMainValues.getString(getApplicationContext(), "lastDefaultPsetup");
            String activePsetup = SPMainValues.getString(getApplicationContext(), "activePSetup");

            // psetup must be init.
            PSetup.init(defaultPsetup, activePsetup, this.getFilesDir().getPath());

            log("psetup default -> " + PSetup.getInstance().getDefault());
            log("psetup active -> " + PSetup.getInstance().active());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        log("onActivityResult");

        setLastActivityState(LifeCycle.ON_ACTIVITY_RESULT);
    }

    /**
     * This methods closes application by returning to the main activity and finishing this one.
     */
    protected void closeApplication() {
        //sends a broadcast to the brasavia library informing about the application close event.
        sendBrasaViaBroadcast("com.rennotra.brasavia.onclose");

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context applies the app language to this activity's resources before
        // any of them are loaded.
        super.attachBaseContext(UtilsLang.changeLang(newBase));
    }

    // region Message
    public abstract String getTag();

    /**
     * Display a toast (from string resource) msg.
     *
     * @param id String resource id
     */
    public void displayToast(int id) {
        Toast.makeText(getApplicationContext(), id, Toast.LENGTH_SHORT).show();
    }

    /**
     * Display a toast msg.
     *
     * @param message Message to display
     */
    public void displayToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    //endregion

    // region Startup
    @Override
    public void update(Observable observable, final Object data) {
    }
    //endregion

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            log(e.getMessage());
        }
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            // Every plain startActivity is routed through startActivityForResult with request code
            // 1. Results from activities started this way therefore arrive in onActivityResult,
            // which records ON_ACTIVITY_RESULT for isOnResumeAfterAnotherActivityIsClosed.
            super.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            log(e.getMessage());
        }

    }

    /**
     * Set returning code (used to return resultCode when finishing)
     *
     * @param resultCode Result code
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Set returning code (used to return resultCode when finishing)
     *
     * @param resultCode Result code
     */
    public void setResultCode(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public void finish() {
        //no data was set then an empty intent is set.
        if (this.data == null) {
            // An empty Intent is passed so setResult never receives a null data intent. resultCode
            // stays RESULT_DEFAULT (-2) unless setResultCode was called.
            this.data = new Intent();
        }
        setResult(this.resultCode, this.data);
        super.finish();
    }

    public void share(final String message) {
        if (!StringUtils.isStringNullOrEmpty(message)) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else {
            displayToast(R.string.error_sharing);
        }
    }

    /**
     * This method check if the user is logged in ta paywall or in rss paywall.
     *
     * @return true if logged in with a valid subscription, false otherwise
     */
    public boolean checkPaywallLogin() throws TaPaywallUserException {
        String isRssPaywallEnabled = PSetup.getInstance().get("rssIsEnable");
        String paywallAppId = PSetup.getInstance().get("paywallAppId");
        boolean isLogged;

        // The paywall check applies when rssIsEnable is "1", or when it is "3" and a paywallAppId
        // is set. Any other value means not logged in.
        if ("1".equals(isRssPaywallEnabled) || ("3".equals(isRssPaywallEnabled) && !StringUtils.isStringNullOrEmpty(paywallAppId))) {
            // On logout the user model is kept and marked as logged out in RSS instead of being deleted.
            if (SPMeteredPaywall.isLoggedOutInRSS(this, paywallAppId)) {
                // A user explicitly marked as logged out in RSS is reported by the exception
                // rather than a false return, so callers can tell it apart from a user who never
                // logged in.
                throw new TaPaywallUserException();
            } else {
                isLogged = false;

                String userModelString = SPMeteredPaywall.getUserLogin(this, paywallAppId);

                if (!StringUtils.isStringNullOrEmpty(userModelString)) {
                    TaPaywallUserModel userModel = new TaPaywallUserModel();
                    userModel.fromJson(userModelString);

                    // Both a valid subscription and a user are required. A stored model missing
                    // either one counts as not logged in.
                    if (userModel.hasValidSubscription() && userModel.hasUser()) {
                        isLogged = true;
                    }
                }
            }
        } else {
            isLogged = false;
        }

        log("checkPaywallLogin = " + isLogged);
        return isLogged;
    }

    //region Activity lifecycle
    private void setLastActivityState(LifeCycle state) {
        if ((activityStates == null)) {
            activityStates = new ArrayList<>();
        }

        // Entries are appended for the activity's whole lifetime and never removed, so the list
        // grows with each lifecycle event.
        activityStates.add(state);
    }

    /**
     * Method to be sure there is no other stopping events before the activity is properly resuming.
     * This is importat when another activity was open and after pressing back the current activity
     * resumes
     *
     * @return true if an activity result was received after the last pause, stop or destroy event
     */
    public boolean isOnResumeAfterAnotherActivityIsClosed() {
        boolean result = true;

        int i;
        // activityStates is filled lazily by setLastActivityState. onCreate always adds an entry,
        // so the list is non-null after creation. Calling this before onCreate would throw.
        int size = activityStates.size();

        int onActivityResult = -1;

        // Walks the recorded states backwards from the newest. The loop stops at the latest pause,
        // stop or destroy, so i is left at that index, or at -1 when there is none.
        // onActivityResult ends up holding the earliest ON_ACTIVITY_RESULT index found after that
        // point.
        for (i = size - 1; i >= 0; i--) {
            if (activityStates.get(i) == LifeCycle.ON_ACTIVITY_RESULT) {
                onActivityResult = i;
            } else if (activityStates.get(i) == LifeCycle.ON_PAUSE || activityStates.get(i) == LifeCycle.ON_STOP || activityStates.get(i) == LifeCycle.ON_DESTROY) {
                break;
            }
        }

        // The result is true only when an activity result was recorded after the last pause, stop
        // or destroy. Example: [CREATE, PAUSE, ACTIVITY_RESULT, RESUME] stops at i=1 with
        // onActivityResult=2, so it returns true. With no activity result, onActivityResult stays
        // -1 and i is at least -1, so it returns false. An empty list also gives false.
        if (i >= onActivityResult) {
            result = false;
        }

        return result;
    }
    //endregion

    /**
     * This method help us to know when the activity is loading for the first time.
     * The value is set in onCreate and cleared in onPause.
     *
     * @return true if is started for the first time
     */
    public boolean isStartedUp() {
        log("isStartedUp: " + isStartingUp);
        return isStartingUp;
    }

    public void log(final String message) {
        Log.log(getTag(), getLocalClassName() + ": "  + message);
    }

    public boolean isActivityRunning() {
        return (!isDestroyed() && !isFinishing());
    }

    @TargetApi(23)
    public void requestPermissionsSafely(@NonNull String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }

    @TargetApi(23)
    public boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    //region Events
    public void sendBrasaViaBroadcast(String event) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(event);
        sendBroadcast(broadcastIntent);
    }

    public void sendBrasaViaBroadcast(String event, Bundle params) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(event);
        broadcastIntent.putExtra("data", params);
        sendBroadcast(broadcastIntent);
    }
    //endregion

    enum LifeCycle {ON_CREATE, ON_RESTART, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ACTIVITY_RESULT}
}
