/*
 * Holds one advertisement's settings as string fields plus a map of named display rules. Rules
 * arrive through adRule, which keeps only non-empty values, or through setAdRules, which replaces
 * the whole map. The timing and placement getters then read fixed keys from that map and convert
 * them with String.valueOf, so they should be called only after the rules are loaded.
 * advertisment_JSON_url and testJson are static, so every instance shares them, while the
 * remaining getters and setters only read and write their own fields.
 */
package com.brasavia.android.module.object;

import com.library.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Advertisements {
    /**
     * The fixed-size Arrays.asList result is copied into an ArrayList so the list can be changed;
     * the class itself only returns or replaces it.
     */
    private ArrayList<String> advertisementTypes = new ArrayList<>(Arrays.asList("Normal",
                                                                                "StartUp Only",
                                                                                "Force always",
                                                                                "Skyscraper",
                                                                                "In-Story Top",
                                                                                "In-Story Middle",
                                                                                "In-Story Bottom",
                                                                                "Live-News Graphic Top",
                                                                                "Live-News Graphic Bottom",
                                                                                "Live-News Article Top",
                                                                                "Live-News Article Bottom",
                                                                                "Live-News Article In-Story",
                                                                                "Between Pages",
                                                                                "Login Extras",
                                                                                "Disable"));
    /**
     * Maps rule name to value. It is filled by adRule, swapped whole by setAdRules, and read by
     * the rule getters below through the raw Map that getAdRules returns.
     */
    private Map<String, String> adRules = new HashMap<String, String>();
    private String config_name, is_deleted, ad_url, is_smart_ad, custom_targeting;
    /**
     * These fields and the ones on the next lines are public, so they can be set directly as well
     * as through their setters.
     */
    public String name, type, width, height, align;
    public String order, is_device_tabletPortrait_Android, is_device_tabletLandscape_Android, is_device_phonePortrait_Android,
            is_device_phoneLandscape_Android;
    private String last_modified, bgcolor, is_android;
    /**
     * Static, so there is one value shared by every instance even though instance methods read and
     * write it; setting it on one ad changes it for all ads.
     */
    private static String advertisment_JSON_url;
    public String adUnitId, position;
    private String adHTML;
    private boolean timerStarted = false;
    private int formatID, siteID;
    /**
     * testAdUnitId starts with a built-in value that setTestAdUnitId can replace for this instance
     * only; pageID starts null.
     */
    private String pageID, testAdUnitId = "/6499/example/interstitial";
    public boolean is_rss ,is_brasavia;
    
    /**
     * Public, static and non-final, so any code can replace it directly or through setTestJson,
     * and every later caller of getTestJson sees the change.
     */
    public static String testJson = "{\"result\":{\"noticeconfig.cfg\":{\"config_6\":{\"is_deleted\":\"0\",\"name\":\"Notice #6\",\"type\":\"between_pages\",\"width\":\"\",\"height\":\"\",\"align\":\"\",\"is_remove_after_x_seconds\":\"0\",\"remove_after_x_seconds\":\"\",\"is_show_button_after_x_seconds\":\"0\",\"show_button_after_x_seconds\":\"\",\"time_to_show_first\":\"0\",\"time_to_show_after_first\":\"\",\"show_after_page\":\"\",\"show_after_section\":\"\",\"show_after_x_articles\":\"\",\"order\":\"1\",\"is_device_phonePortrait_Apple\":\"1\",\"is_device_tabletPortrait_Android\":\"1\",\"is_device_phoneLandscape_Html5\":\"0\",\"is_device_tabletPortrait_Apple\":\"1\",\"is_device_phoneLandscape_Android\":\"1\",\"is_device_tabletLandscape_Html5\":\"0\",\"is_device_phonePortrait_Html5\":\"0\",\"is_device_phoneLandscape_Apple\":\"1\",\"is_device_tabletLandscape_Android\":\"1\",\"is_device_phonePortrait_Android\":\"1\",\"is_device_tabletPortrait_Html5\":\"0\",\"is_device_tabletLandscape_Apple\":\"1\",\"is_device_pc_Html5\":\"0\",\"is_device_pc_Classic\":\"0\",\"last_modified\":\"1455028450\",\"bgcolor\":\"\",\"unit_id\":\"\",\"is_ipad\":\"1\",\"is_iphone\":\"1\",\"is_android\":\"1\",\"is_html5\":\"0\",\"is_classic\":\"0\"},\"success\":1}";
    private static final String testJSONURL = "http://ads-test.example/test/adtest.json";
    
    public boolean isTimerStarted() {
        return timerStarted;
    }

    public void setTimerStarted(boolean timerStarted) {
        this.timerStarted = timerStarted;
    }

    public boolean getIsRSS() {
        return this.is_rss;
    }

    public void setIsRss(boolean is_rss) {
        this.is_rss = is_rss;
    }

    public boolean getIsBrasavia() {
        return this.is_brasavia;
    }

    public void setIsBrasavia(boolean is_brasavia) {
        this.is_brasavia = is_brasavia;
    }
    
    public String getAdvertisment_JSON_url() {
        return advertisment_JSON_url;
    }

    public void setAdvertisment_JSON_url(String adJsonURL) {
        advertisment_JSON_url = adJsonURL;
    }

    public String getConfig_name() {
        return config_name;
    }

    public void setConfig_name(String config_name) {
        this.config_name = config_name;
    }


    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getIs_remove_after_x_seconds() {
        // getAdRules returns a raw Map, so get yields an Object, and String.valueOf(Object) turns
        // a missing rule into the text "null" rather than a null reference. Callers must compare
        // against "null" instead of testing for null, and the same holds for each String rule
        // getter down to getShow_after_x_articles.
        return String.valueOf(getAdRules().get("is_remove_after_x_seconds"));
    }

    public String getRemove_after_x_seconds() {
        return String.valueOf(getAdRules().get("remove_after_x_seconds"));
    }

    public String getIs_show_button_after_x_seconds() {
        return String.valueOf(getAdRules().get("is_show_button_after_x_seconds"));
    }

    public String getShow_button_after_x_seconds() {
        return String.valueOf(getAdRules().get("show_button_after_x_seconds"));
    }

    public boolean getShouldWaitForLocal() {
        // Only an exact stored "1" gives true; a missing rule, "0" or " 1" gives false.
        return "1".equals(getAdRules().get("should_wait_for_local"));
    }

    public String getTime_to_show_first() {
        return String.valueOf(getAdRules().get("time_to_show_first"));
    }

    public String getTime_to_show_after_first() {
        return String.valueOf(getAdRules().get("time_to_show_after_first"));
    }

    public String getShow_after_page() {
        return String.valueOf(getAdRules().get("show_after_page"));
    }

    public String getShow_after_section() {
        return String.valueOf(getAdRules().get("show_after_section"));
    }

    public String getShow_after_x_articles() {
        return String.valueOf(getAdRules().get("show_after_x_articles"));
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getIs_device_tabletPortrait_Android() {
        return is_device_tabletPortrait_Android;
    }

    public void setIs_device_tabletPortrait_Android(String is_device_tabletPortrait_Android) {
        this.is_device_tabletPortrait_Android = is_device_tabletPortrait_Android;
    }

    public String getIs_device_tabletLandscape_Android() {
        return is_device_tabletLandscape_Android;
    }

    public void setIs_device_tabletLandscape_Android(String is_device_tabletLandscape_Android) {
        this.is_device_tabletLandscape_Android = is_device_tabletLandscape_Android;
    }

    public String getIs_device_phonePortrait_Android() {
        return is_device_phonePortrait_Android;
    }

    public void setIs_device_phonePortrait_Android(String is_device_phonePortrait_Android) {
        this.is_device_phonePortrait_Android = is_device_phonePortrait_Android;
    }

    public String getIs_device_phoneLandscape_Android() {
        return is_device_phoneLandscape_Android;
    }

    public void setIs_device_phoneLandscape_Android(String is_device_phoneLandscape_Android) {
        this.is_device_phoneLandscape_Android = is_device_phoneLandscape_Android;
    }

    public String getLast_modified() {
        return last_modified;
    }

    public void setLast_modified(String last_modified) {
        this.last_modified = last_modified;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getIs_android() {
        return is_android;
    }

    public void setIs_android(String is_android) {
        this.is_android = is_android;
    }

    public String getAdUnitId(){
        return this.adUnitId;
    }

    public String getTestAdUnitId(){
        return this.testAdUnitId;
    }

    public void setAdUnitId(String adUnitId){
        this.adUnitId = adUnitId;
    }

    public String getAdHTML(){
        return this.adHTML;
    }

    public void setAdHTML(String HTML){
        this.adHTML = HTML;
    }

    public String getPosition(){
        return this.position;
    }

    public void setPosition(String position){
        this.position = position;
    }

    public String getIs_smart_ad(){
        return this.is_smart_ad;
    }

    public void setIs_smart_ad(String is_smart_ad){
        this.is_smart_ad = is_smart_ad;
    }

    public String getCustom_targeting(){
        return this.custom_targeting;
    }

    public void setCustom_targeting(String custom_targeting){
        this.custom_targeting = custom_targeting;
    }

    public ArrayList<String> getAdvertisementTypes() {
        // Returns the live list rather than a copy, so changes made by the caller alter this
        // instance's list.
        return advertisementTypes;
    }


    public void setAdvertisementTypes(ArrayList<String> advertisementTypes) {
        this.advertisementTypes = advertisementTypes;
    }

    /**
     * This method will add and store ad rule to <b>adRules</b> map when its value is not empty. Created ad rule must follow the following pattern:
     * <p>adRule("ruleName","value");</p>
     *
     * @param name  <p> name of ad rule for e.g: is_show_button_after_x_seconds</p>
     * @param value <p> value of ad rule for e.g: 1</p>
     */
    public void adRule(String name, String value) {
        // A rejected value is dropped without touching any existing entry, so an empty update
        // leaves the earlier value for that name in place. A non-empty value for a name already
        // present overwrites it.
        boolean isValueNotNull = StringUtils.isStringNullOrEmpty(value) ? false : true;
        if (isValueNotNull) {
            adRules.put(name, value);
        }
    }

    /**
     * This method return a map containing key/value pair of specific type.
     *
     * @return <p> map which contain stored rules</p>
     */
    public Map getAdRules() {
        // Returns the live map, so putting into it changes what every rule getter reports.
        return adRules;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public boolean isPrestitial(){
        // A missing time_to_show_first reaches StringUtils.isInt as the text "null", not as null.
        return StringUtils.isInt(String.valueOf(getAdRules().get("time_to_show_first")));
    }

    public boolean isAdShowOverPage(){
        // The cast holds while the stored values are Strings, which is what adRule and
        // setAdRules(Map<String, String>) put. The raw map from getAdRules would let other code
        // store other types, which would make this cast throw ClassCastException.
        String oPage = (String) getAdRules().get("show_over_page");

        // An absent rule reaches the check as null here, whereas getShowOverPage turns the same
        // absence into the text "null". Check this method before trusting that getter's value.
        return StringUtils.isStringNullOrEmpty(oPage) ? false : true;
    }

    public String getShowOverPage(){
        String oPage = String.valueOf(getAdRules().get("show_over_page"));

        return oPage;
    }

    public String getTestJSONURL(){
        return testJSONURL;
    }

    public static String getTestJson() {
        return testJson;
    }

    public static void setTestJson(String newJson) {
        testJson = newJson;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public int getSiteID() {
        return siteID;
    }

    public void setSiteID(int siteID) {
        this.siteID = siteID;
    }

    public int getFormatID() {
        return formatID;
    }

    public void setFormatID(int formatID) {
        this.formatID = formatID;
    }

    public void setAdRules(Map<String, String> testRules) {
        // Keeps the caller's map itself rather than a copy, so later adRule calls write into that
        // map and the caller's own changes show in the rule getters. Passing null makes every rule
        // getter throw NullPointerException.
        adRules = testRules;
    }

    public void setTestAdUnitId(String newTestUnitId){
        testAdUnitId = newTestUnitId;
    }
}
