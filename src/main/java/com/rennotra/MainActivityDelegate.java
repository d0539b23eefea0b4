/*
 * Supplies the React root view and the launch options for MainActivity. manageIntent turns intent
 * extras into a Bundle of initial props, filled only when both machine and pSetup are present.
 * onCreate runs it before super.onCreate, so getLaunchOptions returns the bundle for the first
 * render. On a new intent the props are rebuilt and, if not empty, broadcast within the package as
 * com.rennotra.brasavia.onnewintent.
 */
package com.rennotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

public class MainActivityDelegate extends ReactActivityDelegate {

  private Bundle mInitialProps = null;
  private Activity mActivity;

  public MainActivityDelegate(Activity activity, String mainComponentName) {
    super(activity, mainComponentName);
    mActivity = activity;
  }

  @Override
  protected ReactRootView createRootView() {
   return new RNGestureHandlerEnabledRootView(mActivity);
  }

  @Override
  public boolean onNewIntent(Intent intent) {
    manageIntent(intent.getExtras());
    // mInitialProps is not null here because manageIntent assigns it on both branches, and it
    // stays empty unless the extras held both machine and pSetup.
    if(!mInitialProps.isEmpty()) {
      Intent broadConfigChange = new Intent();
      broadConfigChange.setAction("com.rennotra.brasavia.onnewintent");
      broadConfigChange.putExtra("data", mInitialProps);
      broadConfigChange.setPackage(mActivity.getPackageName());
      mActivity.sendBroadcast(broadConfigChange);
    }
    return super.onNewIntent(intent);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    manageIntent(mActivity.getIntent().getExtras());
    super.onCreate(savedInstanceState);
  }

  private void manageIntent(Bundle data){

    if (data != null) {

      mInitialProps = new Bundle();

      if (data.containsKey("machine") && data.containsKey("pSetup")) {

        // Missing optional keys become empty strings, so every prop key is present in the bundle
        // once machine and pSetup exist.
        mInitialProps.putString("language", data.getString("language", ""));
        mInitialProps.putString("pSetup", data.getString("pSetup", ""));
        mInitialProps.putString("machine", data.getString("machine", ""));
        // isHelperApp is true only when isStartedFromAnotherApp is exactly "1"; a missing key
        // defaults to "0" and so gives false.
        mInitialProps.putBoolean("isHelperApp", "1".equals(data.getString("isStartedFromAnotherApp", "0")));
        mInitialProps.putString("selDate", data.getString("selDate", ""));
        mInitialProps.putString("date", data.getString("date", ""));
        mInitialProps.putString("issue", data.getString("issue", ""));
        mInitialProps.putString("goTo", data.getString("goTo", ""));
        mInitialProps.putString("artid", data.getString("artid", ""));
        mInitialProps.putString("token", data.getString("token", ""));
      }

    } else {
      mInitialProps = new Bundle();
    }
  }

  @Override
  protected Bundle getLaunchOptions() {
    return mInitialProps;
  }

}
