package com.lorsavan;

import android.content.Context;
import android.content.Intent;

import com.library.preferences.SPEnter2;
import com.library.preferences.SPMainValues;
import com.library.utilities.AppUtils;
import com.brasavia.android.database.SqlHandler;
import com.rennotra.MainApplication;

/**
 * Reads the launch intent once, decides whether the app runs standalone, as an add-on or from a
 * web link, and picks the psetup, server, language and startup mode to store.
 */
public class StartupManager {

  private final static String TAG = "STARTUP_MANAGER";

  private boolean isAddon;

  private boolean isFromWebIntent;

  private String server;

  private String language;

  private String defaultPsetup, newPSetup;

  private Context context;

  private Intent startupIntent;

  //startup mode logic
  private final int MODE_ENABLED_NONE = 0;

  private final int MODE_ENABLED_RSSREADER_ONLY = 1;

  private final int MODE_ENABLED_EPAPER_ONLY = 2;

  /**
   * Bit mask of both modes, value 3, so a psetup value can be masked against it in
   * setModesEnabled.
   */
  private final int MODE_ENABLED_ALL = MODE_ENABLED_RSSREADER_ONLY + MODE_ENABLED_EPAPER_ONLY;

  private int modesEnabled;

  private String startupMode;

  public StartupManager(Context context) {

    // Both start empty so the null-or-empty fallbacks in setDefaultPSetup and setNewPsetup always
    // apply before any intent is read.
    newPSetup = defaultPsetup = "";
    Log.log(TAG, " ============================== START ============================== ");
    this.context = context;
  }

  /**
   * Order matters: isAddon must be set before isFromWebIntent, and defaultPsetup before newPSetup,
   * because each later step reads the earlier result.
   */
  public void initManagerFromIntent(Intent intent) {

    startupIntent = intent;

    setIsAddon();
    setIsFromWebIntent();
    setDefaultPSetup();
    setStoredDefaultValues();
    setNewPsetup();
    setServer();
    setLanguage();
  }

  private void setLanguage() {

    language = startupIntent.hasExtra("language") ? startupIntent.getStringExtra("language") : "en";
    Log.log(TAG, "language -> " + language);
  }

  private void setServer() {

    // Add-on and web launches take the server from the "machine" extra, which may be null; only a
    // normal launch uses the stored or build server.
    if (isAddon() || isFromWebIntent()) {

      server = getServerNameFromIntent();
    }
    else {

      server = SPMainValues.getString(context, "mainServer", MainApplication.buildServer);
    }
    Log.log(TAG, "server -> " + server);
  }

  private void setIsAddon() {

    // Only the exact string "1" counts; a missing extra gives null and so false.
    isAddon = "1".equals(startupIntent.getStringExtra("isStartedFromAnotherApp"));
    Log.log(TAG, "isAddon -> " + isAddon);
  }

  private void setIsFromWebIntent() {

    // An add-on launch is never treated as a web launch, even when it carries both extras.
    isFromWebIntent =
        !isAddon() && startupIntent.hasExtra("pSetup") && startupIntent.hasExtra("machine");
    Log.log(TAG, "isFromWebIntent -> " + isFromWebIntent);
  }

  private void setDefaultPSetup() {
    if (isAddon()) {
      defaultPsetup = getpSetupFromIntent();
    }

    // An add-on intent without "pSetup" falls back to the build psetup, so defaultPsetup is never
    // null or empty here.
    if (defaultPsetup == null || defaultPsetup.isEmpty()) {
      defaultPsetup = MainApplication.buildPSetup;
    }
    Log.log(TAG, "defaultPSetup -> " + defaultPsetup);
  }

  private void setStoredDefaultValues() {

    // On a normal launch the stored values are reset to the build values, so the following read of
    // "activePSetup" returns the build psetup.
    if (!isAddon() && !isFromWebIntent()) {
      SPMainValues.setString(context, "mainServer", MainApplication.buildServer);
      SPMainValues.setString(context, "activePSetup", MainApplication.buildPSetup);
      SPMainValues.setString(context, "lastDefaultPsetup", MainApplication.buildPSetup);
    }
  }

  private void setNewPsetup() {
    if (!isAddon() && !isFromWebIntent()) {
      newPSetup = SPMainValues.getString(context, "activePSetup");
    }
    else {
      newPSetup = getpSetupFromIntent();
    }

    // Falls back to defaultPsetup, which is never empty, so newPSetup is never null or empty after
    // this.
    if (newPSetup == null || newPSetup.isEmpty()) {
      newPSetup = defaultPsetup;
    }
    Log.log(TAG, "newPSetup -> " + newPSetup);
  }

  public void storeMainValuesInMainSharedPreferences() {

    Log.log(TAG, newPSetup + " | " + server + " | " + language);
    SPMainValues.setBoolean(context, "isAddon", isAddon());
    SPMainValues.setString(context, "activePSetup", newPSetup);
    SPMainValues.setString(context, "mainServer", server);
    SPMainValues.setString(context, "mainLanguage", language);
  }

  public void changeSharedPreferencesName(String psetup) {
    // The preferences name is switched only for add-on launches; a normal launch keeps the current
    // one.
    if (isAddon()) {

      SPEnter2.SP_ENTER2 = psetup;
    }
  }

  public boolean checkIfUpdated() {

    return isAndroidVersionNewer(AppUtils.getAppVersion());
  }

  public void updatePSetupStoredValues(boolean deletePSetup) {

    int lastAndroidVersion = AppUtils.getAppVersion();
    // The flag stores the caller's decision about deleting the psetup, not the result of
    // checkIfUpdated.
    SPMainValues.setBoolean(context, "isApplicationUpdated", deletePSetup);
    SPMainValues.setInteger(context, "lastAndroidVersion", lastAndroidVersion);
  }

  /**
   * Deletes psetups, main preferences and local database storage, so every value this class stored
   * must be written again afterwards.
   */
  public void clearAllAfterUpdate() {
    Log.log("STARTUP MANAGER CLEAR ALL AFTER UPDATE");
    PSetup.deleteAll(context);
    SPMainValues.clearSharedPreferences(context);
    SqlHandler.clearLocalStorageAfterUpdate(context);
  }

  private boolean isAndroidVersionNewer(int newVersionCode) {
    int lastAndroidVersion = SPMainValues.getInteger(context, "lastAndroidVersion", 0);

    //first time the SPMainValues.getInteger(context, "lastAndroidVersion", 0) code is executed there is no value in the preferences (lastAndroidVersion = 0) ,
    //if that is true then just return true
    boolean firstUse = !SPMainValues.contains(context, "lastAndroidVersion");
    // A stored 0 never counts as newer; with no stored value at all, any version counts as an
    // update, e.g. first run returns true.
    return ((lastAndroidVersion != 0) && (newVersionCode > lastAndroidVersion)) || firstUse;
  }

  //getters from intent
  private String getpSetupFromIntent() {

    return startupIntent.getStringExtra("pSetup");
  }

  private String getServerNameFromIntent() {

    return startupIntent.getStringExtra("machine");
  }

  //used getters
  public String getNewPsetup() {

    return newPSetup;
  }

  public String getServer() {

    return server;
  }

  public String getLanguage() {
    return language;
  }

  public boolean isAddon() {

    return isAddon;
  }

  public boolean isFromWebIntent() {

    return isFromWebIntent;
  }

  public String getDefaultPsetup() {

    return defaultPsetup;
  }

  /**
   * setModesEnabled must run before setStartupMode, which switches on modesEnabled.
   */
  public void saveStartupValuesToSharedPreferences() {

    //startup mode logic
    setModesEnabled();
    setStartupMode();
    //webview store
    boolean isSpStoreEnabled = SPEnter2.getBoolean(context, "storeIsEnable");

    // Throws if the psetup has no "storeIsEnable" entry and get returns null.
    boolean isStoreEnabledInPsetup = PSetup.getInstance().get("storeIsEnable").equals("1");

    boolean isEnabled = isStoreEnabledInPsetup || isFromWebIntent();

    // Store values are written only while the store is not yet enabled; once enabled they are not
    // overwritten.
    if ((!isSpStoreEnabled)) {

      SPEnter2.setString(context, "customStoreURl", PSetup.getInstance().get("customStoreUrl"));
      SPEnter2.setBoolean(context, "storeIsEnable", isEnabled);
    }

    //check if hybrid layout has changed
    String newSubLayout = PSetup.getInstance().get("layoutSubStyle");
    String oldSubLayout = SPEnter2.getString(context, "lastSubLayout");

    // No download on the first run, when no sub layout has been stored yet; only a real change
    // from a stored value triggers it.
    boolean downloadHybridJson = !newSubLayout.equals(oldSubLayout) && !oldSubLayout.equals("");

    //store download hybrid json flag which is used to determine weather or not we will download the json from the server
    SPEnter2.setBoolean(context, "downloadHybridJson", downloadHybridJson);
    //store the last layout sub layout in sp
    SPEnter2.setString(context, "lastSubLayout", newSubLayout);

    SPEnter2.setString(context, "startupMode", startupMode);
    SPEnter2.setInteger(context, "modesEnabled", modesEnabled);

    SPEnter2.setString(context, "paperName", SharedFunctions.getPaperName());

    SPEnter2.setString(context, "baseUrl", PSetup.getInstance().get("baseUrl"));
    SPEnter2.setString(context, "siteDomain", SharedFunctions.getSiteDomainWithDefaultProtocol(context));
  }

  //startup mode logic

  private void setStartupMode() {

    // An explicit choice from the intent, the user or the web overrides the psetup rules.
    if (shouldForceStartupMode()) {
      String syncStartupMode = "brasavia";

      if (isStartupModeIntentDefined()) {
        //get startup mode from intent
        String startupModeIntentUrl = startupIntent.getStringExtra("startupMode");
        //syncStartupMode can be rssreader of brasavia value -> we set the value by getting it from the intent else we set it to brasavia
        syncStartupMode =
          startupModeIntentUrl.equals("rssreader") ? startupModeIntentUrl : syncStartupMode;
      }
      else if (isStartupModeUserDefined() || isStartupModeWebDefined()) {
        //set startup mode from user settings -> it can be rssreader of brasavia
        syncStartupMode = SPEnter2.getString(context, "startupMode", "rssreader");
      }

      // Coming from the news memory part always forces the reader, even over an explicit choice.
      if (MainApplication.comingFromBrasaVia) {

        syncStartupMode = "rssreader";
      }
      startupMode = syncStartupMode;
    }
    else {

      int isRSSDisabledAtStartup = getDisableRSSAtStartup();

      switch (modesEnabled) {
        //only rss reader -> set startup mode as rssreader
        case MODE_ENABLED_RSSREADER_ONLY:

          startupMode = "rssreader";
          break;
        //rssnewspaper and rssreader mode enabled
        case MODE_ENABLED_ALL:

          // Values: 0 shows the reader, 2 shows it only on phones, 3 only on tablets; any other
          // value opens the newspaper.
          if ((isRSSDisabledAtStartup == 0)
              || ((isRSSDisabledAtStartup == 2) && !MainApplication.isTablet)
              || ((isRSSDisabledAtStartup == 3) && MainApplication.isTablet)
              || MainApplication.comingFromBrasaVia) {

            // The flag is cleared here so the next startup is not forced to the reader again.
            MainApplication.comingFromBrasaVia = false;
            startupMode = "rssreader";
          }
          else {

            startupMode = "brasavia";
          }
          break;
        //only rss newspaper enabled here -> do nothing
        case MODE_ENABLED_EPAPER_ONLY:
        default: //if modesEnabled has none of the above values -> do nothing

          startupMode = "brasavia";
      }
    }
    MainApplication.startUpMode = startupMode;
  }

  public String getStartupMode() {

    return startupMode;
  }

  private int getDisableRSSAtStartup() {

    int disableRssAtStartup = 0;

    try {
      // A missing or non-numeric value keeps 0, meaning the reader is shown.
      disableRssAtStartup = Integer.parseInt(PSetup.getInstance().get("disableRssAtStartup"));
    } catch (Exception e) {
    }
    return disableRssAtStartup;
  }

  private void setModesEnabled() {

    try {
      //set the variable which defines what app modes are enabled using psetup
      modesEnabled = MODE_ENABLED_ALL & Integer.parseInt(PSetup.getInstance().get("rssIsEnable"));
    } catch (NumberFormatException nfe) {
      //if NumberFormatException set the variable to mode_enabled_all
      modesEnabled = MODE_ENABLED_ALL;
    } catch (Exception e) {
      //except all other exceptions set the variable to none so that we show the epaper
      modesEnabled = MODE_ENABLED_NONE;
    }
  }

  private boolean isStartupModeIntentDefined() {

    return (startupIntent.getExtras() != null) && startupIntent.hasExtra("startupMode");
  }

  public boolean isStartupModeUserDefined() {

    return SPEnter2.getBoolean(context, "startupModeUserDefined", false);
  }

  private boolean isStartupModeWebDefined() {

    return SPEnter2.getBoolean(context, "startupModeWebDefined", false);
  }

  public boolean isStartupModeDoNotShow() {

    //dont display webview manager
    return SPEnter2.getBoolean(context, "webStartupModeDontShow", false);
  }

  private boolean shouldForceStartupMode() {
    //startup mode is enforces if any of the 3 startup mode fields are defined
    return isStartupModeIntentDefined() || isStartupModeUserDefined() || isStartupModeWebDefined();
  }
}
