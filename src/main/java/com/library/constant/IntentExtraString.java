/*
 * Key constants for extras. Bundle keys match by exact, case-sensitive string, so the casing of
 * each value must be kept as written.
 */
package com.library.constant;

public class IntentExtraString {
    public static final String URL = "url";
    public static final String LANGUAGE = "language";

    public static final String MACHINEID ="machineId";
    public static final String MACHINE ="machine";
    /**
     * EXIT and the three keys after it use uppercase values, unlike the camelCase keys around
     * them, so a lookup using other casing finds nothing.
     */
    public final static String EXIT = "EXIT";

    /**
     * URL_TO_LOAD is a different key from URL above; a value stored under one is not found under
     * the other.
     */
    public final static String URL_TO_LOAD = "URLTOLOAD";
    public final static String IMAGE_TO_LOAD = "IMAGETOLOAD";
    public final static String DURATION = "DURATION";
    public final static String STARTUP_MODE_RSSREADER = "rssreader";
    public final static String STARTUP_MODE_BRASAVIA = "brasavia";
    public final static String BACKGROUND_COLOR = "bgColor";
    public static final String OPTION_PAGE_TAB = "optionPageTab";

    public static final String PSETUP = "pSetup";


    public static final String IS_STARTED_FROM_ANOTHER_APP = "isStartedFromAnotherApp";
    public static final String EXTRA_APPLICATION_ID = "applicationId";
    public static final String EXTRA_DISPLAYED_PAGE = "displayedPage";
    public static final String EXTRA_LOCAL_STORAGE = "localStorage";
    public static final String EXTRA_STORE_PAGE = "storePage";
    public static final String EXTRA_DISABLE_PRESTITIAL = "disablePrestitial";
    public static final String WAIT_AD_LOAD = "waitAdLoad";
    public static final String EXTRA_PAGE_TEXT_LEFT = "pageTextLeft";
    public static final String EXTRA_PAGE_TEXT_RIGHT = "pageTextRight";
    public static final String EXTRA_PAGE_NUMBER_LEFT = "pageNumberLeft";
    public static final String EXTRA_PAGE_NUMBER_RIGHT = "pageNumberRight";
    /**
     * The strings fix no time unit; the seconds implied by the names depend on the code that reads
     * these keys.
     */
    public static final String SHOW_CLOSE_AFTER_X_SECONDS = "showCloseAfterXSeconds";
    public static final String AUTO_CLOSE_AFTER_X_SECONDS = "autoCloseAfterXSeconds";
    /**
     * The two IAB keys are separate, so the enabled flag and the public key travel as distinct
     * extras.
     */
    public static final String EXTRA_IAB_ENABLED = "iabEnabled";
    public static final String EXTRA_IAB_PUBLIC_KEY = "iabPublicKey";
}
