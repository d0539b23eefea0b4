/*
 * Runs app startup behind a splash screen: onCreate records update and launch state through
 * StartupManager, rebuilds the PSetup singleton and publishes startup values on MainApplication's
 * static fields. Then startTask optionally zips the files directory (debug builds only) and calls
 * startDownload. Control then passes through asynchronous callbacks: downloadPsetup, optional SDK
 * validation, saving the psetup file, defaultParamsCallback, then finalStep, notices, startup, and
 * finally BrasaVia is launched and the splash finishes. The startupManager field and the PSetup
 * singleton carry state between these steps. A launch with the EXIT extra skips all of this and
 * closes at once.
 */
package com.lorsavan.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.volley.VolleyError;
import com.lorsavan.Log;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.StartupManager;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.OnAlertButtonClickListener;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPMainValues;
import com.library.task.VolleyCallback;
import com.library.task.VolleyInstance;
import com.library.utilities.AppUtils;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.maz.usasport.R;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.advertisements.AdvertisementParser;
import com.brasavia.android.util.HelperFileUtil;
import com.rennotra.MainApplication;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

  private static final String TAG = "SplashActivity";
  /**
   * Request code passed to requestPermissions when startTask asks for storage access.
   */
  private static final int SPLASH_ACTIVITY_PERMISSION = 100;
  /**
   * Built only on the normal launch path in onCreate, so it stays null after an EXIT launch;
   * setupPSetup checks for that.
   */
  private StartupManager startupManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.initInstance(this);
    // An EXIT launch only calls super.onCreate, which Android requires before finish, and closes
    // without running any startup work.
    if (getIntent().getBooleanExtra("EXIT", false)){
      super.onCreate(savedInstanceState);
      finish();
    } else {
      Log.log("START_UP", "application start at " + System.currentTimeMillis());
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      startupManager = new StartupManager(this);
      // Update detection comes first so data from the old install is cleared before the new psetup
      // values and intent values are stored.
      boolean isUpdated = startupManager.checkIfUpdated();
      if (isUpdated) startupManager.clearAllAfterUpdate();
      startupManager.updatePSetupStoredValues(isUpdated);
      startupManager.initManagerFromIntent(getIntent());
      startupManager.storeMainValuesInMainSharedPreferences();
      // Must run after startupManager is built, because setupPSetup reads the default and new
      // psetup names from it.
      setupPSetup();
      // Copies the launching intent's machineId extra into the main preferences; getStringExtra
      // gives null when that extra is absent.
      SPMainValues.setString(this, "machinedId", getIntent().getStringExtra("machineId"));
      // These static fields let later screens see the splash's results; baseFileDir ends with a
      // separator so names can be appended, and copyBrasavia zips this directory.
      MainApplication.comingFromSplashPage = true;
      MainApplication.splashPagePsetup = startupManager.getNewPsetup();
      MainApplication.splashPageMachine = startupManager.getServer();
      MainApplication.baseFileDir = SharedFunctions.getFilesDirPath(this) + File.separator;
      super.onCreate(savedInstanceState);
      // Addon launches use the SDK layout; all other launches use the standard splash layout.
      setContentView(startupManager.isAddon() ? R.layout.activity_splashscreen_sdk : R.layout.activity_splashscreen);
      ((TextView) findViewById(R.id.loadingTextSplash)).setText(getString(R.string.msg_loading_message));
      // Starts the chain that ends with BrasaVia being opened and the splash finished.
      startTask();
    }
  }

  /**
   * Calls PSetup.reset with no condition, so setupPSetup rebuilds the instance on every call that
   * gets this far.
   */
  private void resetPSetupIfIsValid() {
    PSetup.reset();
  }

  @Override
  public void setupPSetup() {
    if (!isActivityRunning()) return;
    if (startupManager == null) return;
    resetPSetupIfIsValid();
    if (PSetup.getInstance() == null) {
      PSetup.init(startupManager.getDefaultPsetup(), startupManager.getNewPsetup(), getFilesDir().getPath());
      log("psetup default -> " + PSetup.getInstance().getDefault());
      log("psetup active -> " + PSetup.getInstance().active());
    }
  }

  private interface OnValidatePaperCallback {
    void onValidatePaper();
  }

  /**
   * Asks the server whether the built psetup is valid for this app version. A reply of exactly
   * "0", or any request failure, ends the process with System.exit; any other reply continues
   * through the callback.
   */
  private void validatePaperSetupForSDK(final OnValidatePaperCallback callback) {
    String url = SharedFunctions.getServerNameWithDefaultProtocol(this) + "/default_android.php?action=validate_paper_setup&pSetup=" + SharedFunctions.getBuildPSetup(this) + "&isAndroid=" + AppUtils.getAppVersionName();
    VolleyInstance.getInstance().stringRequest(url, new VolleyCallback() {

      @Override
      public void onStringResponse(String response) {
        super.onStringResponse(response);
        if (response.equals("0")) System.exit(0);
        else callback.onValidatePaper();
      }

      @Override
      public void onFailed(VolleyError error) {
        super.onFailed(error);
        System.exit(0);
      }

    });
  }

  /**
   * Startup waits for the notices request and goes ahead whether that request succeeds or fails.
   */
  private void handleStartup() {
    getNotices(new com.lorsavan.listener.Callback() {

      @Override
      public void onCall() {
        startup();
      }

    });
  }

  /**
   * Parse errors are printed and ignored, so the callback runs exactly once on both the success
   * and the failure path.
   */
  private void getNotices(final com.lorsavan.listener.Callback callback) {
    final AdvertisementParser parser = new AdvertisementParser(this);
    VolleyInstance.getInstance().jsonRequest(parser.getJSONURL(), new VolleyCallback() {

      public void onJsonObjectResponse(JSONObject response) {
        super.onJsonObjectResponse(response);
        try {
          parser.loadAdvertisementJSON(response);
        } catch (Exception e) {
          e.printStackTrace();
        }
        callback.onCall();
      }

      public void onFailed(VolleyError error) {
        super.onFailed(error);
        callback.onCall();
      }
    });
  }

  public void finalStep() {
    // start the correct activity
    handleStartup();
  }

  /**
   * With no network, BrasaVia is opened in offline mode from cache. The splash is finished so
   * that Back does not come back to it.
   */
  private void startup() {
    boolean openFromCache = !Utils.isNetworkAvailable(SplashActivity.this);
    startBrasaVia(openFromCache);
    finish();
  }

  /**
   * content is the downloaded psetup text; it is empty when the download failed, which triggers
   * the stored-file fallback below.
   */
  private void defaultParamsCallback(boolean isStartedFromWebLink, String content) {
    // fall back to the stored psetup file when nothing was downloaded
    if (StringUtils.isStringNullOrEmpty(content)
        && isPlainFileName(PSetup.getInstance().active())
        && new File(PSetup.getInstance().getBaseFilePath() + File.separator + PSetup.getInstance().active()).exists())
      content = HelperFileUtil.readFile(PSetup.getInstance().getBaseFilePath() + File.separator + PSetup.getInstance().active());
    // A valid setup needs at least two parsed parameters; content that yields one parameter or
    // none leads to abort.
    if (StringUtils.getParamsNoDecode(content).size() > 1) {
      PSetup.getInstance().puts(StringUtils.getParamsNoDecode(content));
      // The preferences name switches to the pa1 value before the startup values are saved, so
      // they are written to the setup-specific store.
      startupManager.changeSharedPreferencesName(PSetup.getInstance().get("pa1"));
      startupManager.saveStartupValuesToSharedPreferences();
      // Web-link launches also record the active psetup and the current server as the external
      // ones.
      if (isStartedFromWebLink) {
        PSetup.getInstance().put("externalPSetup", PSetup.getInstance().active());
        PSetup.getInstance().put("externalMachine", SharedFunctions.getServerName(getBaseContext()));
      }
      // The language and landing page requests are only queued and not awaited, so finalStep runs
      // right away and their results may arrive after BrasaVia has started.
      if (shouldDownloadLanguageList()) {
        setupDownloadLanguageList();
      }
      setupDownloadLandingPageJson();
      finalStep();
    } else {
      abort();
    }
  }

  private interface OnDownloadDefaultParametersCallback {
    void onPSetupDownloaded(String content);
  }

  /**
   * Shows a one-button error dialog whose only action closes the application; no retry is offered.
   */
  private void abort() {
    DialogUtils.simpleAlertOneButton(this, "", getString(R.string.error_no_server), new DialogButton(getString(R.string.btn_exit), new OnAlertButtonClickListener() {

      @Override
      public void onClickListener() {
        closeApplication();
      }

    }));
  }

  /**
   * Forwards selected extras from the launching intent. isStartedFromAnotherApp is copied even
   * when absent, as null, and disablePrestitial defaults to false when the intent carries no
   * extras.
   */
  public void startBrasaVia(boolean openFromCache) {
    Intent intent = new Intent(this, BrasaVia.class);
    intent.putExtra("offline", openFromCache);
    Intent databaseIntent = getIntent();
    if (null != databaseIntent) {
      if (databaseIntent.hasExtra("optionPageTab"))
        intent.putExtra("optionPageTab", databaseIntent.getStringExtra("optionPageTab"));
      String isStartedFromAnotherApp = databaseIntent.getStringExtra("isStartedFromAnotherApp");
      intent.putExtra("isStartedFromAnotherApp", isStartedFromAnotherApp);
      Bundle extras = databaseIntent.getExtras();
      Bundle b = new Bundle();
      if (extras != null)
        b.putBoolean("disablePrestitial", extras.getBoolean("disablePrestitial", false));
      intent.putExtras(b);
    }
    startActivity(intent);
  }

  private interface OnDownloadLandingPageJsonCallback {

    void onDownloadLandingPageJson(JSONObject jsonObject);

    void onDownloadLandingPageJsonError();
  }

  /**
   * Passes the parsed JSON to the callback on success and reports any request failure through the
   * error method.
   */
  private void downloadLandingPageJson(final OnDownloadLandingPageJsonCallback callback) {
    String url = StringUtils.addProtocolDefault(getLandingPageJsonUrl());
    VolleyInstance.getInstance().jsonRequest(url, new VolleyCallback() {

      @Override
      public void onJsonObjectResponse(JSONObject response) {
        super.onJsonObjectResponse(response);
        callback.onDownloadLandingPageJson(response);
      }

      @Override
      public void onFailed(VolleyError error) {
        super.onFailed(error);
        callback.onDownloadLandingPageJsonError();
      }

    });
  }

  /**
   * With layoutStyle "blue" the URL ends in
   * "/eeLayout/blue/appLandingPageAndroid/landingPage.json" under the server name.
   */
  private String getLandingPageJsonUrl() {
    String result = SharedFunctions.getServerNameWithDefaultProtocol(getBaseContext())
        + "/eeLayout/" + PSetup.getInstance().get("layoutStyle") + "/appLandingPageAndroid/landingPage.json";
    return result;
  }

  private void setupDownloadLandingPageJson() {
    downloadLandingPageJson(new OnDownloadLandingPageJsonCallback() {

      @Override
      public void onDownloadLandingPageJson(JSONObject jsonObject) {
        // Stays 0 when "landingPageVersion" is missing from the JSON.
        int currentLandingPageVersion = 0;
        try {
          currentLandingPageVersion = Integer.parseInt(jsonObject.getString("landingPageVersion"));
        } catch (JSONException e) {
        }
        // The flag is set only when the version rises. For example, stored "3" with downloaded 4
        // sets it to "yes"; downloading 3 again does not clear an earlier "yes".
        if (currentLandingPageVersion > Integer.parseInt(SPEnter2.getString(getApplicationContext(), "landingPageVersion", "0")))
          SPEnter2.setString(getApplicationContext(), "landingPageVersionIncreased", "yes");
        // The stored version is overwritten every time, with 0 when the key was missing.
        SPEnter2.setString(getApplicationContext(), "landingPageVersion", String.valueOf(currentLandingPageVersion));
        // Each missing key stores an empty string, so a value from an earlier download does not
        // linger.
        String landingPageVersionIncreasedOpenWithAnimation = "";
        try {
          landingPageVersionIncreasedOpenWithAnimation = jsonObject.getString("openWithAnimation");
        } catch (JSONException e) {
        }
        SPEnter2.setString(getApplicationContext(), SPEnter2.OPEN_WITH_ANIMATION, landingPageVersionIncreasedOpenWithAnimation);
        String landingPageUrl = "";
        try {
          landingPageUrl = jsonObject.getString("landingPageURL");
        } catch (JSONException e) {
        }
        SPEnter2.setString(getApplicationContext(), "landingPageURL", landingPageUrl);
        String showLandingPageOnce = "";
        try {
          showLandingPageOnce = jsonObject.getString("showLandingPageOnce");
        } catch (JSONException e) {
        }
        // The server's showLandingPageOnce value is kept under the key showLandingPageAnymore.
        SPEnter2.setString(getApplicationContext(), "showLandingPageAnymore", showLandingPageOnce);
      }

      @Override
      public void onDownloadLandingPageJsonError() {
        // On failure every landing page key is removed except OPEN_WITH_ANIMATION, which keeps its
        // last value.
        SPEnter2.remove(getApplicationContext(), "landingPageVersion");
        SPEnter2.remove(getApplicationContext(), "landingPageVersionIncreased");
        SPEnter2.remove(getApplicationContext(), "landingPageURL");
        SPEnter2.remove(getApplicationContext(), "showLandingPageAnymore");
      }

    });
  }

  private interface OnDownloadLanguageListCallback {
    void onDownloadLanguageList(String content);
  }

  private void setupDownloadLanguageList() {
    downloadLanguageList(new OnDownloadLanguageListCallback() {

      @Override
      public void onDownloadLanguageList(String content) {
        // Uses the same key that shouldDownloadLanguageList checks.
        String spAddress = PSetup.getInstance().get("udbDatabase") + "_languages";
        SPEnter2.setString(getApplicationContext(), spAddress, content);
      }

    });
  }

  private void downloadLanguageList(final OnDownloadLanguageListCallback callback) {
    String url = getLanguageListUrl();
    VolleyInstance.getInstance().stringRequest(url, new VolleyCallback() {

      @Override
      public void onStringResponse(String response) {
        super.onStringResponse(response);
        callback.onDownloadLanguageList(response);
      }

      @Override
      public void onFailed(VolleyError error) {
        // A failed request leaves any stored language list untouched.
        super.onFailed(error);
      }

    });
  }


  /**
   * True only when translationAvailable is exactly "1" and a list is already stored under
   * udbDatabase + "_languages"; udbDatabase must be set, since concat is called on it.
   */
  private boolean shouldDownloadLanguageList() {
    String translationAvailable = PSetup.getInstance().get("translationAvailable");
    String languagesKey = PSetup.getInstance().get("udbDatabase").concat("_languages");
    return translationAvailable != null &&
        translationAvailable.equals("1") &&
        SPEnter2.contains(getApplicationContext(), languagesKey);
  }

  private String getLanguageListUrl() {
    String url = "";
    String siteDomain = SharedFunctions.getSiteDomainWithDefaultProtocol(getApplicationContext());
    // The result has the form
    // siteDomain/eebrowser/ipad/<versionDir>/ajax-request.php?pSetup=<pSetup>&action=languages&target=en.
    url = siteDomain.concat("/eebrowser/ipad/").concat(PSetup.getInstance().get("versionDir")).concat("/ajax-request.php?pSetup=").concat(PSetup.getInstance().get("pSetup")).concat("&action=languages&target=en");
    return url;
  }

  /**
   * A failure is turned into empty content, so one callback handles both outcomes and
   * defaultParamsCallback can fall back to the stored file.
   */
  private void addPSetupRequestToVolley(final String newPsetup, final String machine, final OnDownloadDefaultParametersCallback callback) {
    final String url = StringUtils.addProtocolDefault(buildUrlToDownloadPsetup(newPsetup, machine));
    VolleyInstance.getInstance().stringRequest(url, new VolleyCallback() {

      @Override
      public void onStringResponse(String response) {
        log(url + ": " + response);
        callback.onPSetupDownloaded(response);
      }

      @Override
      public void onFailed(VolleyError error) {
        super.onFailed(error);
        log(url + ": " + error.getMessage());
        callback.onPSetupDownloaded("");
      }

    });
  }

  /**
   * Addon launches must pass the server validation before the file is saved, and they are never
   * treated as web links. In both branches services are set up after saving and before the
   * parameters are applied.
   */
  private void downloadPsetup(final String newPsetup, final String machine, final boolean isAddon, boolean isStartedFromWebLink) {
    addPSetupRequestToVolley(newPsetup, machine, new OnDownloadDefaultParametersCallback() {

      @Override
      public void onPSetupDownloaded(String content) {
        if (isAddon) {
          validatePaperSetupForSDK(new OnValidatePaperCallback() {

            @Override
            public void onValidatePaper() {
              setupPSetupFile(newPsetup, content);
              MainApplication.setupServices(MainApplication.getInstance());
              defaultParamsCallback(false, content);
            }

          });
        } else {
          setupPSetupFile(newPsetup, content);
          MainApplication.setupServices(MainApplication.getInstance());
          defaultParamsCallback(isStartedFromWebLink, content);
        }
      }

    });
  }

  private String buildUrlToDownloadPsetup(String newPsetup, String server) {
    String serverNameWithDefaultProtocol = SharedFunctions.getServerNameWithDefaultProtocol(getApplicationContext());
    // A stored server name wins; the server argument is used only when none is stored.
    String machine = StringUtils.isStringNullOrEmpty(serverNameWithDefaultProtocol) ? StringUtils.addProtocolDefault(server) : serverNameWithDefaultProtocol;
    return machine + "/default_android.php?&pSetup=" + newPsetup + "&action=message&isAndroid=" + AppUtils.getAppVersionName()
        + "&packageId=" + AppUtils.getApplicationId() + "&MACHINEID=" + AppUtils.getMachineId(getApplicationContext()) + "&apiVersion=" + android.os.Build.VERSION.SDK_INT + "&isXcode=1";
  }

  private void setupPSetupFile(String newPsetup, String content) {
    savePSetupFile(newPsetup, content);
  }

  /**
   * Skips empty content and names that aren't plain file names, so the write cannot leave the base
   * path. A failed write hard-closes the app.
   */
  private void savePSetupFile(String pSetup, String content) {
    if (StringUtils.isStringNullOrEmpty(content)) return;
    if (!isPlainFileName(pSetup)) return;
    if (!FileUtils.write(PSetup.getInstance().getBaseFilePath() + pSetup, content)) {
      AppUtils.hardCloseApp();
    }
  }

  /**
   * Rejects null, empty, "." and "..", and any name with a directory part. For example, "a/b" has
   * the file name "b" and fails, while "setup1" passes.
   */
  private static boolean isPlainFileName(String name) {
    return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
        && name.equals(new File(name).getName());
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
      copyBrasavia();
    startDownload();
  }

  /**
   * Only debug builds copy the files directory out to Download/brasavia.zip. On API 23 and later
   * this first needs the storage permission, and the result arrives in onRequestPermissionsResult.
   */
  void startTask() {
    // Release builds go straight to the download; debug builds copy first, after asking for the
    // storage permission on API 23 and later.
    if (AppUtils.isDebug()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        int permissionCheck = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
          copyBrasavia();
          startDownload();
        } else {
          ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, SPLASH_ACTIVITY_PERMISSION);
        }
      } else {
        copyBrasavia();
        startDownload();
      }
    } else {
      startDownload();
    }
  }

  /**
   * Deletes any earlier zip before writing; errors are printed and ignored so startup continues.
   */
  void copyBrasavia() {
    try {
      String sdcard_path = Environment.getExternalStorageDirectory().getPath() + "/Download/brasavia.zip";
      FileUtils.deleteFile(sdcard_path);
      FileUtils.zipFileAtPath(MainApplication.baseFileDir, sdcard_path);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public String getTag() {
    return TAG;
  }

  void startDownload() {
    // Counts as a web-link launch only for non-addon starts whose intent carries both the pSetup
    // and the machine extras.
    boolean isStartedFromWebLink = !startupManager.isAddon() && getIntent().hasExtra("pSetup") && getIntent().hasExtra("machine");
    downloadPsetup(startupManager.getNewPsetup(), startupManager.getServer(), startupManager.isAddon(), isStartedFromWebLink);
  }
}
