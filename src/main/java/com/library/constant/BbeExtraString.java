/*
 * Five string constants whose values differ from their constant names; for example,
 * EXTRA_SEARCH_KEY holds "externalAPIKey", so search by value when tracing uses.
 */
package com.library.constant;

public class BbeExtraString {

    public static final String EXTRA_LOGO_URL = "logoImageUrl";
    public static final String EXTRA_BACKGROUND_URL = "backgroundImageUrl";
    public static final String EXTRA_SEARCH_KEY = "externalAPIKey";
    public static final String EXTRA_SEARCH_BASE_URL = "externalAPISearchBaseUrl";
    public static final String EXTRA_DETAILS_BASE_URL = "externalAPIDetailsBaseUrl";
}
