/*
 * Holds the JSON key names, layout file names, function identifiers and drawable resource IDs used
 * to build button bars and menus, plus static helpers that turn a button's function identifier
 * into icons and labels. A function identifier is mapped to a relabel key that is looked up in
 * PSetup, to a translated string resource, or to a built-in drawable. getDrawableIcon resolves an
 * icon identifier to a Drawable: it downloads it for an identifier containing "http", reads a file
 * for "local:", or falls back to the built-in drawable for the function name. The result is handed
 * to a JsonDownloadImageCallback. The editions icon is drawn at runtime by writing the last two
 * characters of the last issue onto a calendar bitmap.
 */
package com.brasavia.android.module.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.maz.usasport.R;
import com.brasavia.android.callback.JsonDownloadImageCallback;

import java.io.File;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * All members are static, so the class is used without creating an instance.
 */
public class JsonKeys {
	public final static String DEFAULT_BANNER_IMAGE_LOCATION = "/exec/code/images/article-banner.png";
	
	// Json resource top level Key Strings
	public final static String HEADER_TOP_KEY = "headerTop";
	/**
	 * Keys read from the top level of a button bar JSON resource; the "leftSectionPageInfo" keys
	 * below name fields of that nested object.
	 */
	public final static String TEXT_KEY = "text";
	public final static String TEXT_COLOR_KEY = "textColor";
	public final static String BACKGROUND_COLOR_KEY = "backgroundColor";
	public final static String HR_TOP_KEY = "hrTop";
	public final static String HEADER_BUTTONS_KEY = "headerButtonTablet";
	public final static String HR_BOTTOM_KEY = "hrBottom";
	public final static String BUTTONS_KEY = "buttons";
	public final static String LEFT_BUTTONS_KEY = "leftButtons";
	public final static String RIGHT_BUTTONS_KEY = "rightButtons";
	public final static String LEFT_SECTION_BUTTON_KEY = "leftSectionButton";
	public final static String RIGHT_SECTION_BUTTON_KEY = "rightSectionButton";
	public final static String BUTTON_HIGHLIGHT_KEY = "buttonHighlightColor";
	public final static String MORE_MENU_KEY = "moreMenu";
	public final static String DEFAULT_BUTTON_HIGHLIGHT_KEY = "defaultButtonHighlightColor";
	public final static String LEFT_SECTION_INFO_KEY = "leftSectionPageInfo";
	public final static String LEFT_SECTION_INFO_COLOR_KEY = "color";
	public final static String LEFT_SECTION_INFO_FONT_KEY = "font";
	public final static String LEFT_SECTION_INFO_SIZE_KEY = "size";
	public final static String LEFT_SECTION_INFO_PADDING_KEY = "padding";
	public final static String LEFT_SECTION_INFO_ALIGNMENT_KEY = "alignment";
	public final static String LEFT_SECTION_INFO_DIRECTION_KEY = "direction";
	public final static String LEFT_SECTION_INFO_TOP_LINE_KEY = "topLine";
	public final static String LEFT_SECTION_INFO_BOTTOM_LINE_KEY = "bottomLine";
	public final static String ENABLED_KEY = "enabled";
	public final static String ENABLE_HIGHLIGHT_KEY = "enableHighlighting";
	public final static String FORCE_TEXT_KEY = "forceText";
	
	// Button json key strings
	public final static String BUTTON_TYPE = "type";
	/**
	 * Accepted values for the "type" key of a button entry.
	 */
	public final static String BUTTON_TYPE_VALUE_BUTTON = "button";
	public final static String BUTTON_TYPE_VALUE_SPINNER = "spinner";
	public final static String PERCENT_WIDTH_KEY = "percentWidth";
	public final static String FUNCTION_AKTUELL = "openAktuell";
	public final static String FUNCTION_LINK = "openLink";
	public final static String FUNCTION_EMAIL_KEY = "shareEmail";
	public final static String FUNCTION_TOGGLE_GRAPHIC_KEY = "toggleGraphic"; 
	public final static String FUNCTION_PRINT_KEY = "print";
	public final static String FUNCTION_TWITTER_KEY = "shareTwitter";
	public final static String FUNCTION_FIT = "fitPageToggle";
	public final static String FUNCTION_BROWSE = "openBrowse";
	public final static String FUNCTION_INDEX = "openIndex";
	public final static String FUNCTION_SEARCH = "openSearch";
	public final static String FUNCTION_TRANSLATE = "translate";
	public final static String FUNCTION_MORE = "openMore";
	public final static String FUNCTION_LIVE_NEWS = "openLiveNews";
	public final static String FUNCTION_THUMBNAIL = "openThumbnail";
	public final static String FUNCTION_TEXT_TO_SPEECH_KEY = "toggleTextToSpeech";
	public final static String FUNCTION_NEXT_ART= "nextArticle";
	public final static String FUNCTION_PREV_ART= "previousArticle";
	public final static String FUNCTION_SHARE_KEY = "share";
	public final static String FUNCTION_SHARE_ALT = "shareAlt";
	public final static String FUNCTION_FACEBOOK_KEY = "shareFacebook";
	public final static String FUNCTION_REDDIT_KEY = "shareReddit";
	public final static String FUNCTION_FONT_DECREASE_KEY = "fontDecrease";
	public final static String FUNCTION_FONT_INCREASE_KEY = "fontIncrease";
	public final static String FUNCTION_CLOSE_ARTICLE_KEY = "closeArticle";
	public final static String FUNCTION_FULL_SCREEN = "toggleFullScreen";
	public final static String FUNCTION_DOWNLOAD = "downloadEdition";
	public final static String FUNCTION_OPEN_STORE = "openStore";
	public final static String FUNCTION_OPEN_SPECIAL_SECTIONS = "openSpecialSections";
	public final static String OPTION_PAGE_SS = "openOptionPageSS";
	/**
	 * FUNCTION_OPEN_SEARCH and FUNCTION_SEARCH hold the same string, as do
	 * FUNCTION_OPTION_SETTINGS with FUNCTION_OPTION_PAGE_SETTINGS and FUNCTION_OPTION_HELP with
	 * FUNCTION_OPTION_PAGE_HELP, so a string switch can use only one constant of each pair as a
	 * case label.
	 */
	public final static String FUNCTION_OPEN_SEARCH = "openSearch";
	public final static String FUNCTION_OPEN_SIMPLE = "openSimpleEdition";
	public final static String FUNCTION_INDEX_ALT = "openIndexAlt";
	public final static String ICON_URL_KEY = "url";
	public final static String ICON_URL_ON_KEY = "iconUrlOn";
	public final static String ICON_URL_OFF_KEY = "iconUrlOff";
	public final static String ICON_URL_ON_LANDSCAPE_KEY = "iconUrlOnLandscape";
	public final static String ICON_URL_OFF_LANDSCAPE_KEY = "iconUrlOffLandscape";
	public final static String ICON_URL_ON_PORTRAIT_KEY = "iconUrlOnPortrait";
	public final static String ICON_URL_OFF_PORTRAIT_KEY = "iconUrlOffPortrait";
	public final static String ICON_WIDTH_KEY = "width";
	public final static String ICON_HEIGHT_KEY = "height";
	public final static String ICON_URL_SPECIAL_LANDSCAPE_KEY = "iconUrlLandscapeSpecial";
	public final static String ICON_URL_SPECIAL_PORTRAIT_KEY = "iconUrlPortraitSpecial";
	public final static String FUNCTION_OPTION_SETTINGS = "openOptionPageSettings";
	public final static String FUNCTION_OPTION_PAGE_SETTINGS = "openOptionPageSettings";
	public final static String FUNCTION_OPTION_HELP = "openOptionPageHelp";
	public final static String FUNCTION_OPTION_PAGE_HELP = "openOptionPageHelp";
	public final static String FUNCTION_OPTION_EDITIONS = "openOptionPageEditions";
	public final static String MORE_MENU_ID_KEY = "id";
	public final static String ICON_FUNCTION_KEY = "function";
	public final static String FUNCTION_LOGIN = "openOptionPageLogin";
    public final static String FUNCTION_CONTACTS = "openOptionPageContact";
    
    /**
     * PSetup keys that may hold a custom label for a button; determineKeyBasedOffFunction picks
     * one of these for a function identifier.
     */
    public final static String BUTTON_RELABEL_DOWNLOAD = "OfflineActionLabel";
    public final static String BUTTON_RELABEL_EBOOK = "ebook_button";
    public final static String BUTTON_RELABEL_FEED = "feed_button";
    public final static String BUTTON_RELABEL_FEED_DOWNLOAD_ALT = "OfflineActionDownloadText";
    public final static String BUTTON_RELABEL_FIT = "fitPageImg_button";
    public final static String BUTTON_RELABEL_GBOOK = "gbook_button";
    public final static String BUTTON_RELABEL_HELP = "help_button";
    public final static String BUTTON_RELABEL_OPTION = "option_button";
    public final static String BUTTON_RELABEL_PHODIR = "phodir_button";
    public final static String BUTTON_RELABEL_SEARCH = "search_button";
    public final static String BUTTON_RELABEL_SETTING = "setting_button";
    public final static String BUTTON_RELABEL_SPECIALSECTIONS = "specialSections_button";
    
    /**
     * Allowed values of the "alignment" field inside leftSectionPageInfo.
     */
    public final static String LEFT_SECTION_INFO_ALIGNMENT_VALUE_LEFT = "left";
    public final static String LEFT_SECTION_INFO_ALIGNMENT_VALUE_RIGHT = "right";
    public final static String LEFT_SECTION_INFO_ALIGNMENT_VALUE_CENTER = "center";
    
    /**
     * Allowed values of the "direction" field inside leftSectionPageInfo.
     */
    public final static String LEFT_SECTION_INFO_DIRECTION_VALUE_LEFT = "leftToRight";
    public final static String LEFT_SECTION_INFO_DIRECTION_VALUE_TOP = "topToBottom";
    
    /**
     * Allowed values of the "font" field inside leftSectionPageInfo.
     */
    public final static String LEFT_SECTION_INFO_FONT_VALUE_DEFAULT = "default";
    public final static String LEFT_SECTION_INFO_FONT_VALUE_SANS_SERIF = "sansSerif";
    public final static String LEFT_SECTION_INFO_FONT_VALUE_BOLD = "bold";
    public final static String LEFT_SECTION_INFO_FONT_VALUE_ITALIC = "italic";
    public final static String LEFT_SECTION_INFO_FONT_VALUE_SERIF = "serif";
    
    /**
     * Key and values that limit a button to a platform: "android" or "all".
     */
    public final static String PLATFORM_RESTRICTION_KEY = "deviceEnabled";
    public final static String PLATFORM_RESTRICTION_VALUE_ANDROID = "android";
    public final static String PLATFORM_RESTRICTION_VALUE_ALL = "all";
    
    public final static int MARGIN_BETWEEN_IMAGE_ICONS = 5;
    
    /**
     * Names of the JSON files that describe each button bar and more menu layout.
     */
    public final static String FILE_BUTTONS_ARTICLE_TABLET = "articleModeTablet.json";
	public final static String FILE_BUTTONS_ARTICLE_PHONE = "articleModePhone.json";
	
	public final static String FILE_BUTTONS_TABLET_HYBRID = "buttonBarTabletHybrid.json";
	public final static String FILE_BUTTONS_TABLET_SEVEN = "buttonBarTabletSeven.json";
	
	public final static String FILE_BUTTONS_PHONE_HYBRID = "buttonBarPhoneHybrid.json";
	public final static String FILE_BUTTONS_PHONE_ARTICLE = "buttonBarArticlePhone.json";
	public final static String BUTTON_BAR_PHONE_ARTICLE = "buttonBarPhoneArticle";
	public final static String BUTTON_BAR_PHONE_BROWSE = "buttonBarPhoneBrowse";
	public final static String FILE_BUTTONS_PHONE_SEARCH = "buttonBarSearchPhone.json";
	public final static String FILE_BUTTONS_PHONE_INDEX = "buttonBarIndexPhone.json";
	public final static String FILE_BUTTONS_PHONE_BROWSE = "buttonBarBrowsePhone.json";
	
	public final static String FILE_BUTTONS_TABLET_TEN = "buttonBarTabletTen.json";
	
	public final static String FILE_MORE_MENU_TABLET = "moreMenuTablet.json";
	public final static String FILE_MORE_MENU_PHONE = "moreMenuPhone.json";
	
	public final static String FILE_BUTTON_TABLET_LITE = "buttonBarTabletLite.json";
	public final static String FILE_BUTTON_PHONE_LITE = "buttonBarPhoneLite.json";
	
	// Button Order
	public final static int TABLET_LITE = 1;
	/**
	 * Layout identifiers for the button bars; together they take the ten distinct values 0 through
	 * 9, though they are declared out of numeric order.
	 */
	public final static int TABLET_SEVEN = 3;
	public final static int PHONE_HYBRID = 7;
	
	public final static int TABLET_HYBRID = 0;
	public final static int TABLET_TEN = 2;
	
	public final static int PHONE_ARTICLE = 4;
	public final static int PHONE_SEARCH = 6;
	public final static int PHONE_INDEX = 5;
	public final static int PHONE_BROWSE = 9;
	
	public final static int PHONE_LITE = 8;
	
	/**
	 * Resource IDs of the built-in icons returned by setCorrectDrawableForLocalFunction and the
	 * calendar helpers.
	 */
	public final static int EMAIL_DRAWABLE = R.drawable.ipad_email_icon_2;
	public final static int TWITTER_DRAWABLE = R.drawable.twitter_share_icon;
	public final static int FACEBOOK_DRAWABLE = R.drawable.facebook_share_icon;
	public final static int REDDIT_DRAWABLE = R.drawable.reddit_share_icon;
	public final static int TTS_DRAWABLE_OFF = R.drawable.ic_action_tts_off_nam;
	public final static int TTS_DRAWABLE_ON = R.drawable.ic_action_tts_on_nam;
	public final static int GRAPHIC_TOGGLE_DRAWABLE_TEXT = R.drawable.ic_action_graphic_toggle_text_nam;
	public final static int GRAPHIC_TOGGLE_DRAWABLE_GRAPHIC = R.drawable.ic_action_graphic_toggle_graphic_nam;
	public final static int OPTION_PAGE_EDITIONS_DRAWABLE = R.drawable.new_calendar;
	public final static int OPTION_PAGE_SETTINGS_DRAWABLE = R.drawable.new_settings;
	public final static int OPTION_PAGE_HELP_DRAWABLE = R.drawable.new_help;
	public static final int LINK_DRAWABLE = R.drawable.ic_language;
	public static final int LIVE_NEWS_DRAWABLE = R.drawable.ic_action_rss_nam;
	public final static int INDEX =  R.drawable.new_index;
	public static final int INDEX_ALT = R.drawable.ic_action_index_alt;
	public final static int THUMBS =  R.drawable.new_thumbnail; 
	public final static int BROWSE =  R.drawable.new_browse;
	public final static int FIT =  R.drawable.new_fit;
	public final static int FIT_ON =  R.drawable.new_fit_on;
	public final static int NEXT_ART_DRAWABLE = R.drawable.ic_action_next_art;
	public final static int PREV_ART_DRAWABLE = R.drawable.ic_action_prev_art;
	public final static int SHARE_ALT = R.drawable.ic_action_share_alt;
	public final static int OPTION_PAGE_EDITIONS_DRAWABLE_OLD = R.drawable.ic_action_editions; 
	public final static int FULL_SCREEN_DRAWABLE = R.drawable.new_toggle;
	public final static int FULL_SCREEN_DRAWABLE_LANDSCAPE = R.drawable.new_toggle_left_to_right;
	public static final int DOWNLOAD_DRAWABLE = R.drawable.ic_action_download_nam;
	public static final int SUPPLEMENTS = R.drawable.ic_action_supplements;
	public static final int OPTION = R.drawable.ic_action_option;
	public static final int SEARCH_DRAWABLE = R.drawable.ic_action_search_nam;
	public static final int CONTACT_DRAWABLE = R.drawable.ic_email;
	public static final int LOGIN_DRAWABLE = R.drawable.ic_action_contact;
	public static final int CLOSE_DRAWABLE = R.drawable.ic_action_close_nam;
	public static final int FONT_DECREASE = R.drawable.ic_action_font_decrease;
	public static final int FONT_INCREASE = R.drawable.ic_action_font_increase;
	public static final int SHARE_DRAWABLE = R.drawable.ic_action_share_nam;
	public static final int PRINT_DRAWABLE = R.drawable.print_nam;
	public static final int TRANSLATE_DRAWABLE = R.drawable.ic_action_translate;
	public static final int SIMPLE_DRAWABLE = R.drawable.ic_action_simple;

	
	/**
	 * Maps a function identifier to the PSetup key that may hold its custom label, e.g.
	 * "openBrowse" gives "gbook_button" and "downloadEdition" gives "OfflineActionLabel". An
	 * identifier with no case returns the empty string, which defaultParamsContainsKey treats as
	 * no mapping. A null identifier throws NullPointerException from the string switch.
	 */
	public static String determineKeyBasedOffFunction(String identifier){
		String key = "";
		
		switch (identifier){
			case FUNCTION_BROWSE:
				key = BUTTON_RELABEL_GBOOK;
				break;
			case FUNCTION_THUMBNAIL:
				key = BUTTON_RELABEL_PHODIR;
				break;
			case FUNCTION_INDEX:
				key = BUTTON_RELABEL_EBOOK;
				break;
			case FUNCTION_SEARCH:
				key = BUTTON_RELABEL_SEARCH;
				break;
			case FUNCTION_OPTION_SETTINGS:
				key = BUTTON_RELABEL_SETTING;
				break;
			case FUNCTION_OPTION_EDITIONS:
				key = BUTTON_RELABEL_OPTION;
				break;
			case FUNCTION_OPTION_PAGE_HELP:
				key = BUTTON_RELABEL_HELP;
				break;
			case FUNCTION_DOWNLOAD:
				key = BUTTON_RELABEL_DOWNLOAD;
				break;
			case FUNCTION_FIT:
				key = BUTTON_RELABEL_FIT;
				break;
			case FUNCTION_OPEN_SPECIAL_SECTIONS:
				key = BUTTON_RELABEL_SPECIALSECTIONS;
				break;
			case FUNCTION_LIVE_NEWS:
				key = BUTTON_RELABEL_FEED;
				break;
		}
		
		return key;
	}
	
	/**
	 * Returns the localized button label for a function identifier by reading a string resource,
	 * e.g. "openSearch" gives R.string.btn_search. The case labels are literals equal to the
	 * FUNCTION_ constants. An identifier with no case leaves the empty string, which still goes
	 * through both conversions below.
	 */
	public static String returnTranslatorBasedOffFunction(String function, Context context){
		String stringToReturn = "";
		
		switch (function){
			case "openBrowse":
					stringToReturn = context.getString(R.string.btn_g_book);
					break;
				case "openThumbnail":
					stringToReturn = context.getString(R.string.btn_phodir);
					break;
				case "openIndex":
					stringToReturn = context.getString(R.string.btn_e_book);
					break;
				case "openMore":
					stringToReturn = context.getString(R.string.btn_more);
					break;
				case "openLiveNews":
					stringToReturn = context.getString(R.string.btn_live_news);
					break;
					
				case "openSearch":
					stringToReturn = context.getString(R.string.btn_search);
					break;
				case "openOptionPageSettings":
					stringToReturn = context.getString(R.string.btn_settings);
					break;
				case "openOptionPageEditions":
					stringToReturn = context.getString(R.string.btn_option);
					break;
				case "openOptionPageHelp":
					stringToReturn = context.getString(R.string.btn_help);
					break;
				case "downloadEdition":
					stringToReturn = context.getString(R.string.btn_offline);
					break;
				case "fitPageToggle":
					stringToReturn = context.getString(R.string.btn_fit_page_image);
					break;
				case "openOptionPageContact":
					stringToReturn = context.getString(R.string.btn_contact);
					break;
		}
		
		// HTML entities in the resource text are unescaped first, then the result is passed to
		// StringUtils.decode.
		return StringUtils.decode(StringEscapeUtils.unescapeHtml(stringToReturn));
	}
	
	/**
	 * Returns the built-in icon for a function identifier, or null when no case matches. Callers
	 * such as parseIcon skip null, so a button with an unknown function keeps whatever image it
	 * had. Identifiers with a "openLink:" or "openAktuell:" prefix match no case and are handled
	 * after the switch.
	 */
	public static Drawable setCorrectDrawableForLocalFunction(Context context, String iconToCheck){
		Drawable backgroundDrawable = null;
		
		switch (iconToCheck){
		case FUNCTION_FACEBOOK_KEY:
			backgroundDrawable = ContextCompat.getDrawable(context, FACEBOOK_DRAWABLE);
			break;
		case FUNCTION_TWITTER_KEY:
			backgroundDrawable = ContextCompat.getDrawable(context, TWITTER_DRAWABLE);
			break;
		case FUNCTION_REDDIT_KEY:
			backgroundDrawable = ContextCompat.getDrawable(context, REDDIT_DRAWABLE);
			break;
		case FUNCTION_LIVE_NEWS:
			// Only shown when the RSS feature is enabled ("3")
			backgroundDrawable = ("3".equals(PSetup.getInstance().get("rssIsEnable")))?ContextCompat.getDrawable(context, LIVE_NEWS_DRAWABLE):null;
			break;
		case FUNCTION_EMAIL_KEY:
			backgroundDrawable = ContextCompat.getDrawable(context, EMAIL_DRAWABLE);
			break;
		case FUNCTION_TEXT_TO_SPEECH_KEY:
			backgroundDrawable = ContextCompat.getDrawable(context, TTS_DRAWABLE_ON);
			break;
		case FUNCTION_TOGGLE_GRAPHIC_KEY:
			backgroundDrawable = ContextCompat.getDrawable(context, GRAPHIC_TOGGLE_DRAWABLE_GRAPHIC);
			break;
		case FUNCTION_OPTION_EDITIONS:
			// The editions icon shows the last issue: its final two characters are drawn onto the
			// calendar bitmap.
			try {
				String last = SharedFunctions.getLastIssue(context);
				
				// An empty last issue falls back to the older plain editions icon. A null value
				// throws NullPointerException here and lands in the catch.
				if (last.equals("")) {
						backgroundDrawable = ContextCompat.getDrawable(context, 
								OPTION_PAGE_EDITIONS_DRAWABLE_OLD);
				} else {
					// Keeps at most the last two characters. "issue12" (length 7) starts at index
					// 5 and gives "12"; a single character "7" gives max(-1, 0) = 0 and keeps "7".
					String txt = last.substring(Math.max(last.length()-2, 0)); 
					
					BitmapDrawable drawable = writeTextOnDrawable(context, OPTION_PAGE_EDITIONS_DRAWABLE, txt);
					backgroundDrawable = drawable;
				}
			
			} catch (Exception e) {
				// On any failure this case falls back to the plain new calendar drawable, while
				// setupCalendarIcon falls back to the old editions drawable.
				backgroundDrawable = ContextCompat.getDrawable(context, 
							OPTION_PAGE_EDITIONS_DRAWABLE);
			}
			break;
		case FUNCTION_OPTION_PAGE_HELP:
			backgroundDrawable = ContextCompat.getDrawable(context, OPTION_PAGE_HELP_DRAWABLE);
			break;
		case FUNCTION_OPTION_PAGE_SETTINGS:
			backgroundDrawable = ContextCompat.getDrawable(context, OPTION_PAGE_SETTINGS_DRAWABLE);
			break;
			
		case FUNCTION_SEARCH:
			backgroundDrawable = ContextCompat.getDrawable(context, SEARCH_DRAWABLE );
			break;
		case FUNCTION_INDEX:
			backgroundDrawable = ContextCompat.getDrawable(context, INDEX );
			break;
		case FUNCTION_INDEX_ALT:
			backgroundDrawable = ContextCompat.getDrawable(context, INDEX_ALT );
			break;
		case FUNCTION_NEXT_ART:
			backgroundDrawable = ContextCompat.getDrawable(context, NEXT_ART_DRAWABLE);
			break;
		case FUNCTION_PREV_ART:
			backgroundDrawable = ContextCompat.getDrawable(context, PREV_ART_DRAWABLE);
			break;
		case FUNCTION_SHARE_ALT:
			backgroundDrawable = ContextCompat.getDrawable(context, SHARE_ALT);
			break;
		case FUNCTION_OPEN_SPECIAL_SECTIONS:
			backgroundDrawable = ContextCompat.getDrawable(context, SUPPLEMENTS);
			break;
		case FUNCTION_DOWNLOAD:
			backgroundDrawable = ContextCompat.getDrawable(context, DOWNLOAD_DRAWABLE);
			break;
		case FUNCTION_MORE:
			backgroundDrawable = ContextCompat.getDrawable(context, OPTION);
			break;
		case FUNCTION_THUMBNAIL:
			backgroundDrawable = ContextCompat.getDrawable(context, THUMBS);
			break;
		case FUNCTION_BROWSE:
			backgroundDrawable = ContextCompat.getDrawable(context, BROWSE);
			break;
		case FUNCTION_FIT:
			backgroundDrawable = ContextCompat.getDrawable(context, FIT);
			break;
		case FUNCTION_CONTACTS:
            backgroundDrawable = ContextCompat.getDrawable(context, 
                            CONTACT_DRAWABLE); 
          break;
          case FUNCTION_LOGIN:
				backgroundDrawable = ContextCompat.getDrawable(context, 
						LOGIN_DRAWABLE); 
				break;
			case FUNCTION_CLOSE_ARTICLE_KEY:
				backgroundDrawable = ContextCompat.getDrawable(context, CLOSE_DRAWABLE);
				break;
			case FUNCTION_FONT_DECREASE_KEY:
				backgroundDrawable = ContextCompat.getDrawable(context, FONT_DECREASE);
				break;
			case FUNCTION_FONT_INCREASE_KEY:
				backgroundDrawable = ContextCompat.getDrawable(context, FONT_INCREASE);
				break;
			case FUNCTION_SHARE_KEY:
				backgroundDrawable = ContextCompat.getDrawable(context, SHARE_DRAWABLE);
				break;
			case FUNCTION_OPEN_SIMPLE:
				backgroundDrawable = ContextCompat.getDrawable(context, SIMPLE_DRAWABLE);
				break;
			default:
				break;
		}
		
		// Prefix checks run after the switch and replace its result, so a link or news identifier
		// carrying a suffix after the colon still gets an icon.
		try {
			if (iconToCheck.startsWith("openLink:")){
				backgroundDrawable = ContextCompat.getDrawable(context, LINK_DRAWABLE);
			} else if (iconToCheck.startsWith("openAktuell:")) {
				backgroundDrawable = ContextCompat.getDrawable(context, LIVE_NEWS_DRAWABLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return backgroundDrawable;
	}
	
	/**
	 * Resolves an icon identifier to a Drawable and delivers it through callback, which may be
	 * null. An identifier containing "http" anywhere is fetched as a remote image. One containing
	 * "local:" is read from the app's button folder. Any other identifier is treated as a function
	 * name and mapped by setCorrectDrawableForLocalFunction. A null identifier throws
	 * NullPointerException at the first contains check.
	 */
	public static void getDrawableIcon(final Context context,
			String identifier, JsonDownloadImageCallback callback,
			boolean needsCache) {

		if (identifier.contains("http")) {
			// With needsCache the image is loaded through AQuery with memory and file caching
			// enabled, and the callback fires later from AQuery's callback. The bitmap it receives
			// is wrapped without a null check.
			if (needsCache) {
				AQuery aquery = new AQuery(context);
				aquery.image(identifier, true, true, 0, 0, new BitmapAjaxCallback() {
					@Override
					public void callback(String url, ImageView iv, Bitmap bm,
							AjaxStatus status) {
							
						if (callback != null){
							callback.callback(new BitmapDrawable(
									context.getResources(), bm));
						}
					}
				});
				
			} else {
				
				// Without caching, Utils.drawableFromUrl is called directly on the caller's
				// thread, and the callback fires before this method returns, but only when a
				// bitmap came back.
				Bitmap image = Utils.drawableFromUrl(identifier);
				
				if (image != null && callback != null){
					callback.callback(new BitmapDrawable(context.getResources(), 
							image));
				}
			}
			
		} else if (identifier.contains("local:")) {
			// Every occurrence of "local:" is removed, leaving the file name inside the hybrid
			// buttons folder.
			String localName = identifier.replace("local:", "");

			File file = new File(SharedFunctions.getFilesDirPath(context) + File.separator + 
					"/exec/hybrid/buttons/ipad/" + localName);
			// When the file is missing, or decoding throws, the built-in icon for the full
			// identifier is delivered instead.
			if (file.exists()) {
					try {
						Bitmap image = BitmapFactory.decodeFile(file
								.getAbsolutePath());
		
						if (callback != null)
							callback.callback(new BitmapDrawable(context
									.getResources(), image));
					} catch (Exception ex) {

						if (callback != null) {
							callback.callback(setCorrectDrawableForLocalFunction(context, identifier));
						}
					}
			}else {
				if (callback != null){
					callback.callback(setCorrectDrawableForLocalFunction(context, identifier));
				}
			}
		} else {

			if (callback != null) {
				callback.callback(setCorrectDrawableForLocalFunction(context, identifier));
			}
		}
	}
	
	/**
	 * Loads an icon into imageView using the cached download path. A null drawable or a null view
	 * is ignored, so the view keeps its previous image.
	 */
	public static void parseIcon(final Context context, final ImageView imageView,
			String identifier) {

		getDrawableIcon(context, identifier, new JsonDownloadImageCallback() {

			@Override
			public void callback(Drawable drawable) {
				if (imageView != null && drawable != null) {
					imageView.setImageDrawable(drawable);
				}
			}
		}, true);
	}
	
	/**
	 * Draws text in bold white, horizontally centered, onto a copy of a drawable resource and
	 * returns the result. The decoded resource is copied as a mutable ARGB_8888 bitmap because a
	 * Canvas can only draw into a mutable bitmap.
	 */
	public static BitmapDrawable writeTextOnDrawable(Context context, int drawable,
			String text) {
		
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
				drawable).copy(Bitmap.Config.ARGB_8888, true);
		
		Typeface tf = Typeface.create("Helvetica",	Typeface.BOLD);
		

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTypeface(tf);
		paint.setTextAlign(Paint.Align.CENTER);
		
		// The text is first sized at 11dp and measured at that size to decide whether it fits.
		paint.setTextSize(convertToPixels(context, 11));
		
		Rect textRect = new Rect();
		paint.getTextBounds(text, 0, text.length(), textRect);
		

		Canvas canvas = new Canvas(bmp);
		
		//If the text is bigger than the canvas , reduce the font size
		if(textRect.width() >= (canvas.getWidth() - 4))     
			paint.setTextSize(convertToPixels(context, 7));
		
		//Calculate the positions
		int xPos = (canvas.getWidth() / 2);    
		
		// The baseline sits at half the height minus the average of descent and ascent, which
		// centers the glyphs vertically. It is then pushed down by 4 pixels on low-density screens
		// (density up to 1.1) and 8 pixels otherwise. Example: height 48, ascent -10, descent 3
		// gives 24 + 3.5 = 27.5, truncated to 27, plus 8 = 35 at density 2.
		int yPos = 0;
		
		float density = context.getResources().getDisplayMetrics().density;
		if(density <= 1.1){
			yPos = (int)((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) + 4 ;        
		}else{
			yPos = (int)((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) + 8 ;
		}

		canvas.drawText(text, xPos, yPos, paint);

		BitmapDrawable d =  new BitmapDrawable(context.getResources(), bmp);
		
		return d;
	}
	
	/**
	 * Converts dp to whole pixels by multiplying by the screen density and rounding half up
	 * through the +0.5 and int truncation. Example: 11dp at density 1.5 gives 16.5 + 0.5 = 17, and
	 * 7dp gives 10.5 + 0.5 = 11.
	 */
	private static int convertToPixels(Context context, int nDP)
	{
	    final float conversionScale = context.getResources().getDisplayMetrics().density;

	    return (int) ((nDP * conversionScale) + 0.5f) ;

	}
	
	/**
	 * Returns the custom label configured for a function identifier, or the empty string when none
	 * applies; the work is done by defaultParamsContainsKey.
	 */
	public static String checkCustomLabel(String identifier){
		String label = "";
		
		label = defaultParamsContainsKey(identifier);
		
		return label;
	}
	
	/**
	 * Two lookups in order: the function identifier becomes a relabel key, and PSetup is read only
	 * when that key is non-empty and present. The stored value has its HTML entities unescaped.
	 * For example "fitPageToggle" looks up "fitPageImg_button". Identifiers without a mapping, and
	 * mapped keys absent from PSetup, both return the empty string.
	 */
	public static String defaultParamsContainsKey(String key){
		String label = "";
		
		String stringToMatch = determineKeyBasedOffFunction(key);
		
		if (!stringToMatch.equals("")){
			if (PSetup.getInstance().has(stringToMatch)){
				label = StringEscapeUtils.unescapeHtml(PSetup.getInstance().get(stringToMatch));
			}
		}
		
		return label;
		
	}

    /**
     * Sets imageView to the editions calendar icon carrying the last two characters of the last
     * issue. This follows the same steps as the editions case in
     * setCorrectDrawableForLocalFunction, but any failure falls back to the old editions drawable.
     * A null imageView makes the call do nothing, including skipping the issue lookup.
     */
    public static void setupCalendarIcon(ImageView imageView, Context context){
        if (imageView != null){
        	Drawable backgroundDrawable = null;
        	try {
				String last = SharedFunctions.getLastIssue(context);
				
				if (last.equals("")) {
						backgroundDrawable = ContextCompat.getDrawable(context, 
								OPTION_PAGE_EDITIONS_DRAWABLE_OLD);
				} else {
					// Same trimming as above: at most the final two characters of the last issue
					// are drawn.
					String txt = last.substring(Math.max(last.length()-2, 0)); 
					
					BitmapDrawable d = writeTextOnDrawable(context, OPTION_PAGE_EDITIONS_DRAWABLE, txt);
					backgroundDrawable = d;
				}
			
			} catch (Exception e) {
				backgroundDrawable = ContextCompat.getDrawable(context, 
							OPTION_PAGE_EDITIONS_DRAWABLE_OLD);
			}
        	
        	imageView.setImageDrawable(backgroundDrawable);
        }
	}
}
