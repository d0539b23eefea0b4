/*
 * Turns a notice configuration in JSON into a list of Advertisements objects and publishes it as
 * MainApplication.allAdvertisements, and also builds the URL from which that JSON is fetched.
 * Parsing reads the "noticeconfig.cfg" object under "result", skips disabled entries, and copies
 * known fields and display rules into each object. PSetup supplies the layout style and sub-style
 * for both the request URL and the template ad URLs.
 */
package com.brasavia.android.module.advertisements;

import android.content.Context;
import android.content.Intent;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.brasavia.android.module.object.Advertisements;
import com.rennotra.MainApplication;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementParser {
	/**
	 * Used to resolve the server name and to bind AdvertisementService when parsing fails.
	 */
	private Context mContext;

	public AdvertisementParser(Context context) {
		mContext = context;
	}

	/**
	 * The result reaches the app only through the static MainApplication.allAdvertisements, which
	 * is replaced at the end of a successful parse. Any JSONException stops the loop part-way, and
	 * the list built so far is not published.
	 */
	public void loadAdvertisementJSON(JSONObject jsonObject) {
		JSONObject json = jsonObject;
		ArrayList<Advertisements> advertisements = new ArrayList<Advertisements>();

		Advertisements advertisement;
		// Fall back to the bundled test configuration when no JSON is given
		if (json == null) {
			try {
				json = new JSONObject(Advertisements.testJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json != null) {
			try {
				// Both "result" and "noticeconfig.cfg" must be present, since getJSONObject throws
				// and sends control to the catch block.
				JSONObject advertisementsResult = json.getJSONObject("result").getJSONObject("noticeconfig.cfg");
				// names() returns null for an empty object, so an empty config produces an empty
				// list.
				JSONArray noticeArray = advertisementsResult.names();
				JSONObject adObject;
				for (int advIndex = 0; noticeArray != null && advIndex < noticeArray.length(); advIndex++) {
					// Each key of the config object is a config name, and its value is that
					// notice's settings object.
					adObject = (JSONObject) advertisementsResult.get(noticeArray.get(advIndex).toString());
					// An entry is dropped only when "is_disabled" is exactly the string "1"; "0",
					// other values or an absent key keep it.
					if(adObject.has("is_disabled") && "1".equals(adObject.getString("is_disabled"))) {
						continue;
					} else {
						advertisement = new Advertisements();
						advertisement.setConfig_name(noticeArray.getString(advIndex));
						if(adObject.has("name")) {
							advertisement.setName(adObject.getString("name"));
						}
						if(adObject.has("type")) {
							advertisement.setType(adObject.getString("type"));
						}
						if(adObject.has("width")) {
							advertisement.setWidth(adObject.getString("width"));
						}
						if(adObject.has("height")) {
							advertisement.setHeight(adObject.getString("height"));
						}
						if(adObject.has("align")) {
							advertisement.setAlign(adObject.getString("align"));
						}
						if(adObject.has("bgcolor")) {
							advertisement.setBgcolor(adObject.getString("bgcolor"));
						}
						if(adObject.has("is_deleted")) {
							advertisement.setIs_deleted(adObject.getString("is_deleted"));
						}
						// Non-numeric or missing ids fall back to 0, so "12" becomes 12 and "abc"
						// becomes 0; siteId below follows the same rule.
						if(adObject.has("formatId") && StringUtils.isInt (adObject.getString("formatId"))) {
							advertisement.setFormatID(Integer.parseInt(adObject.getString("formatId")));
						} else {
							advertisement.setFormatID(0);
						}
						if(adObject.has("pageId")) {
							advertisement.setPageID(adObject.getString("pageId"));
						} else {
							advertisement.setPageID("");
						}
						if(adObject.has("siteId") && StringUtils.isInt (adObject.getString("siteId"))) {
							advertisement.setSiteID(Integer.parseInt(adObject.getString("siteId")));
						} else {
							advertisement.setSiteID(0);
						}
						if(adObject.has("last_modified")) {
							advertisement.setLast_modified(adObject.getString("last_modified"));
						}
						// The ad source is chosen in order: a non-empty unit_id wins, then a
						// custom URL, then a server template. optString gives an empty string when
						// the key is absent.
						if(!StringUtils.isStringNullOrEmpty(adObject.optString("unit_id"))) {
							advertisement.setAdUnitId(adObject.getString("unit_id"));
						} 
						else if (adObject.has("use_custom_url") && adObject.getString("use_custom_url").equals("1")) {
							// When use_custom_url is "1", custom_url must exist; otherwise
							// getString throws and the whole parse is abandoned.
							advertisement.setAd_url(adObject.getString("custom_url"));
						} else {
							// Config names like "xxx_N" map to the splashN.html template on the server
							String adUrl = "";
							String adNumber = "";
							// The number is taken after the first underscore; with no underscore
							// indexOf gives -1, so splitIndex is 0 and the whole name is tested.
							// For "top_3", splitIndex is 4 and adNumber is "3"; for
							// "between_pages_3" it is "pages_3", so no URL is set.
							int splitIndex = noticeArray.getString(advIndex).indexOf("_") + 1;
							// A name ending in "_" gives splitIndex equal to the length, leaving
							// adNumber empty and skipping the template.
							if(splitIndex < noticeArray.getString(advIndex).length()) {
								adNumber = noticeArray.getString(advIndex).substring(splitIndex);
							}
							if(StringUtils.isInt (adNumber)) {
								// For adNumber "3", this yields server + "/eeLayout/" +
								// layoutStyle + "/" + layoutSubStyle +
								// "/optionspage/template/splash3.html".
								adUrl = SharedFunctions.getServerNameWithDefaultProtocol(mContext).concat("/eeLayout/" + PSetup.getInstance().get("layoutStyle") + "/" + PSetup.getInstance().get("layoutSubStyle") + "/optionspage/template/splash" + Integer.parseInt(adNumber) + ".html");
								// Width and height come from fields set earlier in this loop, so
								// those setters must stay above this branch.
								String adHTML = "<object "  +
										"type=\"text/html\"" +
										" id=\"frame_articleAds_top\"" + 
										" data=\""+ adUrl + "\"" +
										" style=\"overflow:hidden; border:0px;height:" + advertisement.getHeight() + "px;" +
												"width:" + advertisement.getWidth() + "px;\"+>" +
										"</object>" +
										"</p>";
								advertisement.setAd_url(adUrl);
								advertisement.setAdHTML(adHTML);
							}
						}
						// Timing and placement rules are stored through adRule under the same key
						// names the JSON uses, and only when present.
						if(adObject.has("is_remove_after_x_seconds")) {
							advertisement.adRule("is_remove_after_x_seconds", adObject.getString("is_remove_after_x_seconds"));
						}
						if(adObject.has("remove_after_x_seconds")) {
							advertisement.adRule("remove_after_x_seconds", adObject.getString("remove_after_x_seconds"));
						}
						if(adObject.has("is_show_button_after_x_seconds")) {
							advertisement.adRule("is_show_button_after_x_seconds", adObject.getString("is_show_button_after_x_seconds"));
						}
						if(adObject.has("show_button_after_x_seconds")) {
							advertisement.adRule("show_button_after_x_seconds", adObject.getString("show_button_after_x_seconds"));
						}
						if(adObject.has("time_to_show_first")) {
							advertisement.adRule("time_to_show_first", adObject.getString("time_to_show_first"));
						}
						if(adObject.has("time_to_show_after_first")) {
							advertisement.adRule("time_to_show_after_first", adObject.getString("time_to_show_after_first"));
						}
						if(adObject.has("show_over_page")) {
							advertisement.adRule("show_over_page", adObject.getString("show_over_page"));
						}
						if(adObject.has("show_after_page")) {
							advertisement.adRule("show_after_page", adObject.getString("show_after_page"));
						}
						if(adObject.has("show_after_section")) {
							advertisement.adRule("show_after_section", adObject.getString("show_after_section"));
						}
						if(adObject.has("show_after_x_articles")) {
							advertisement.adRule("show_after_x_articles", adObject.getString("show_after_x_articles"));
						}
						if(adObject.has("should_wait_for_local")) {
							advertisement.adRule("should_wait_for_local", adObject.getString("should_wait_for_local"));
						}
						if(adObject.has("is_device_phoneLandscape_Android")) {
							advertisement.setIs_device_phoneLandscape_Android(adObject.getString("is_device_phoneLandscape_Android"));
						}
						if(adObject.has("is_device_phonePortrait_Android")) {
							advertisement.setIs_device_phonePortrait_Android(adObject.getString("is_device_phonePortrait_Android"));
						}
						if(adObject.has("is_device_tabletLandscape_Android")) {
							advertisement.setIs_device_tabletLandscape_Android(adObject.getString("is_device_tabletLandscape_Android"));
						}
						if(adObject.has("is_device_tabletPortrait_Android")) {
							advertisement.setIs_device_tabletPortrait_Android(adObject.getString("is_device_tabletPortrait_Android"));
						}
						if(adObject.has("display_on_app_type_newspaper")) {
							// The app-type flags are true only for the exact string "1"; when the
							// key is absent the setter is not called.
							advertisement.setIsBrasavia(adObject.getString("display_on_app_type_newspaper").equals("1"));
						}
						if(adObject.has("display_on_app_type_livenews")) {
							advertisement.setIsRss(adObject.getString("display_on_app_type_livenews").equals("1"));
						}

						advertisements.add(advertisement);
					}
				}

				// The static list is replaced as a whole, so readers see either the previous list
				// or the new complete one.
				MainApplication.allAdvertisements = advertisements;
			}
			catch(JSONException e) {
				// If bindService succeeds, the connection is unbound right away, so the service
				// stays bound only for that moment.
				if (mContext.bindService(new Intent(mContext, AdvertisementService.class), MainApplication.mServiceConnection, Context.BIND_AUTO_CREATE))
					mContext.unbindService(MainApplication.mServiceConnection);
			}
		}
	}

	/**
	 * Returns an empty string when PSetup has no values or when building the URL throws, so
	 * callers must check for "" before requesting.
	 */
	public String getJSONURL() {
		String url = "";

		try {
			if(!PSetup.getInstance().isEmpty()) {
				// The app version name is sent as isAndroid, and the current time in milliseconds
				// as t, which makes each request URL differ.
				url = SharedFunctions.getServerNameWithDefaultProtocol(mContext) +
						"/default_android.php?action=advertisements" +
						"&pSetup=" +
						PSetup.getInstance().get("pSetup") +
						"&papername=" +
						PSetup.getInstance().get("layoutStyle") +
						"&sublayout=" +
						PSetup.getInstance().get("layoutSubStyle") + 
						"&notice_types[]=bottom&notice_types[]=instory_top&notice_types[]=instory_middle&notice_types[]=instory_bottom&notice_types[]=between_pages" +
						"&config_file_list[]=noticeconfig.cfg" +
						"&notice_types[]=above_index" +
						"&notice_types[]=top_of_page" +
						"&notice_types[]=mobile_top_of_page" +
						"&config_file_list[]=noticeconfig.cfg" +
						"&device_family=android" +
						"&isAndroid=" +
						AppUtils.getAppVersionName() +
						"&t=" +
						(new Date()).getTime();
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// On the exception path url still holds its initial empty value.
		return url;
	}

}
