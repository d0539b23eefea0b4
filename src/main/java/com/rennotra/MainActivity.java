/*
 * Hosts the React Native root component RennoTra and listens for the app's brasavia broadcast
 * actions through a BrasaViaReceiver tied to the React instance manager. The receiver is
 * registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
 * activity. attachBaseContext wraps the base context through UtilsLang before the activity uses
 * it. Configuration changes are copied into the resources and rebroadcast inside the package, and
 * MainActivityDelegate supplies the root view and the launch options.
 */
package com.rennotra;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.lorsavan.UtilsLang;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class MainActivity extends ReactActivity {
  private BrasaViaReceiver brasaViaReceiver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // register the receiver for the brasavia api
    brasaViaReceiver = new BrasaViaReceiver(getReactInstanceManager());
    // From Android 13 (TIRAMISU) a dynamically registered receiver must declare whether it is
    // exported, and RECEIVER_NOT_EXPORTED limits delivery to this app. Older versions instead
    // require senders to hold this package-scoped permission.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(brasaViaReceiver, getBroadcastFilter(), Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(brasaViaReceiver, getBroadcastFilter(), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // unregister the receiver for the brasavia api
    if (brasaViaReceiver != null) {
      unregisterReceiver(brasaViaReceiver);
    }
  }

  @Override
  public void invokeDefaultOnBackPressed() {
    // Runs when JavaScript leaves a back press unhandled, and finishing here closes the activity
    // in place of the default back handling.
    finish();
  }

  @Override
  protected void attachBaseContext(Context base) {
    // Swapping the context here means every resource lookup from the start goes through the
    // context UtilsLang returns.
    Context context = UtilsLang.changeLang(base);
    super.attachBaseContext(context);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // The resources' configuration is updated before the super call and before the broadcast, so
    // receivers read the new values, and setPackage keeps the broadcast inside this app.
    getResources().getConfiguration().updateFrom(newConfig);
    super.onConfigurationChanged(newConfig);
    Intent intent = new Intent("onConfigurationChanged");
    intent.putExtra("newConfig", newConfig);
    intent.setPackage(getPackageName());
    this.sendBroadcast(intent);
  }

  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "RennoTra";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}. There the RootView is created.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new MainActivityDelegate(this, getMainComponentName());
  }

  /**
   * Get the intent filter for the BrasaViaReceiver
   */
  private static IntentFilter getBroadcastFilter() {
    IntentFilter intentFilter = new IntentFilter();
    // Senders must use these exact action strings, and onnewintent is the action
    // MainActivityDelegate broadcasts on a new intent.
    intentFilter.addAction("com.rennotra.brasavia.onuserndemo");
    intentFilter.addAction("com.rennotra.brasavia.onanalyticsclear");
    intentFilter.addAction("com.rennotra.brasavia.onanalyticsevent");
    intentFilter.addAction("com.rennotra.brasavia.onanalyticsscreen");
    intentFilter.addAction("com.rennotra.brasavia.ongotorss");
    intentFilter.addAction("com.rennotra.brasavia.onlogout");
    intentFilter.addAction("com.rennotra.brasavia.onlogin");
    intentFilter.addAction("com.rennotra.brasavia.onclose");
    intentFilter.addAction("com.rennotra.brasavia.onnewintent");
    return intentFilter;
  }
}
