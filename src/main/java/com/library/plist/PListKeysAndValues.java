/*
 * Holds string constants used as dictionary keys and values when reading plist configuration; the
 * class has no state or behaviour. A constant's name does not always match its text, so matching
 * code has to use the text itself and not guess it from the name.
 */
package com.library.plist;

public class PListKeysAndValues {


    /**
     * Begins with a capital letter, unlike most keys below.
     */
    public static final String KEY_RESOURCES                = "Resources";

    // ------------------------------------------------------------//
    // Keys
    // ------------------------------------------------------------//
    public static final String KEY_ADS_PATTERN              = "adsPattern";
    /**
     * The text is adUnitId, which does not follow from the constant's name.
     */
    public static final String KEY_AD_JSON                  = "adUnitId";
    public static final String KEY_DISPLAY_NAME             = "displayName";
    public static final String KEY_FEED_URL                 = "feedUrl";
    public static final String KEY_PARAMS                   = "params";
    public static final String KEY_PATH                     = "path";
    public static final String KEY_IMAGE                    = "image";
    public static final String KEY_TYPE                     = "type";
    public static final String KEY_ACTION                   = "action";
    /**
     * The name is spelled FULLSCEEN, but the text is shouldUseFullscreenLayout.
     */
    public static final String KEY_SHOULD_USE_FULLSCEEN_LAYOUT = "shouldUseFullscreenLayout";
    /**
     * The text is all lower case, unlike the camel-case keys around it.
     */
    public static final String KEY_AUTO_COLLAPSE            = "autocollapse";
    public static final String KEY_HIDE_CATEGORY_LABEL_IN_BOX = "hideCategoryLabelInBox";
    public static final String KEY_IS_BOLD                  = "isBold";
    public static final String KEY_ENABLE_SHARE_BUTTON      = "enableShareButton";
    public static final String KEY_POPULATE_FEED            = "populateFeed";
    public static final String KEY_POPULATE_HOME            = "populateHome";
    public static final String KEY_EXTRA                    = "extra";
    public static final String KEY_ELEMENTS                 = "elements";
    public static final String KEY_TEXT_ALIGN               = "textAlign";
    /**
     * Begins with a capital I, like KEY_RESOURCES.
     */
    public static final String KEY_INDEX                    = "Index";

    // ------------------------------------------------------------//
    // Values
    // ------------------------------------------------------------//
    public static final String VALUE_IPHONE                 = "iphone";
    public static final String VALUE_IPAD                   = "ipad";
    public static final String VALUE_TUTORIAL               = "tutorial";
    /**
     * Has the same text as KEY_PATH, so path can appear both as a key and as a value.
     */
    public static final String VALUE_PATH                   = "path";
}
