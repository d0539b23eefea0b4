package com.brasavia.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.android.volley.VolleyError;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.brasavia.android.callback.AddFirstPagesToDatabase;
import com.brasavia.android.callback.AddPagesToDatabase;
import com.brasavia.android.callback.ConfirmToJavascriptCallback;
import com.brasavia.android.callback.JsonDownloadImageCallback;
import com.brasavia.android.callback.TaValidationErrorCallback;
import com.brasavia.android.database.ConfirmJsAfterDbIntegrity;
import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.iab.googleplay.IabHelper;
import com.brasavia.android.iab.googleplay.IabResult;
import com.brasavia.android.model.BottomSheetItem;
import com.brasavia.android.model.DownloadFileParams;
import com.brasavia.android.model.EditionItem;
import com.brasavia.android.module.Share;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.brasavia.android.module.articlemode.ArticleMode;
import com.brasavia.android.module.articlemode.Index;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.browsemode.BrowseMode;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.Advertisements;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.module.object.JsonKeys;
import com.brasavia.android.module.optionpagemode.OptionPageOfflineNativeFragment;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.searchmode.SearchModeOffline;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.module.thumbnailmode.ThumbnailMode;
import com.brasavia.android.task.DownloadFileTask;
import com.brasavia.android.task.LoadZippedFullPageThread;
import com.brasavia.android.task.PurgeTask;
import com.brasavia.android.util.BitmapUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.TaskQueue;
import com.brasavia.android.util.WebUtil;
import com.brasavia.android.views.PageView;
import com.brasavia.android.views.TwoDScrollView;
import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.OnAlertButtonClickListener;
import com.library.listener.OnDownloadFinishListener;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPMainValues;
import com.library.preferences.SPOptionPage;
import com.library.preferences.SPUserSettings;
import com.library.task.VolleyCallback;
import com.library.task.VolleyInstance;
import com.library.utilities.AppUtils;
import com.library.utilities.DateUtils;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.library.views.AutofitTextView;
import com.library.views.FontTextView;
import com.lorsavan.CustomWebViewClient;
import com.lorsavan.Log;
import com.lorsavan.LoginManager;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.TaPaywallUserException;
import com.lorsavan.UtilsLang;
import com.lorsavan.activity.BaseMainActivity;
import com.lorsavan.activity.SplashActivity;
import com.lorsavan.listener.CallbackResult;
import com.maz.usasport.R;
import com.rennotra.MainActivity;
import com.rennotra.MainApplication;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Application main Activity that initializes the entire application
 * Activity that lays out newspaper pages side by side in a scrollable view, recycles three
 * PageView slots and answers each JavaScript command by confirming its channel.
 */
public class BrasaVia extends BaseMainActivity implements View.OnTouchListener,
		OnThumbnailListener, OnArticleModeCallback, OnIndexCallback,
		OnSearchCallback {

	/**
	 * Which reader panel is active. keyBack, changeButtonIcon and the panel openers compare
	 * currentState against these constants by identity, so the stored number plays no part in
	 * those decisions.
	 */
	public enum CurrentState {
		NONE(5),
		THUMB(4),
		SEARCH(3),
		ARTICLE(2),
		BROWSE(1);

		private final int state;

		CurrentState(int state) {
			this.state = state;
		}
	}

	/**
	 * Network codes. NETWORK_UNKNOWN equals the starting value -1 of the network field.
	 * initApplication replaces that value with 1 (NETWORK_3G) when offline, or with the stored
	 * choice when online.
	 */
	static final int NETWORK_3G = 1;
	static final int NETWORK_UNKNOWN = -1;
	/**
	 * Number of PageView slots kept in midResView; slots are reused by page index modulo this
	 * count. drawPage, handleImageDraw, handleFullPage and handleExtra write the modulus as a
	 * literal 3, so both must change together.
	 */
	static final int SLOT_NUMBER = 3;
	private static final String TAG = "NEWS_MEMORY";
	/**
	 * Set while an edition download is shown as in progress. Message 4 sets it and
	 * handleDownloadButton recomputes it. parseImages and addButtonToParent read it to keep the
	 * spinner in place of the download icon.
	 */
	public static boolean currentlyDownload;
	/**
	 * Path of the pages database last requested by downloadDatabase. When it is not empty,
	 * getPageNumbersInDb reads it in place of issueDbPath, after swapping a .zip ending for .db.
	 */
	public static String dbToLoadFrom = "";
	public static boolean didJustFinishPinching;
	public static boolean hasPageTextPDF;
	/**
	 * Set in onCreate before any other setup, so static helpers and callbacks that call
	 * getInstance find this activity.
	 */
	private static BrasaVia instance;
	/**
	 * Written by the script through setCdnState; only the string "1" turns it on.
	 */
	public static boolean isCdnEnabled;
	/**
	 * True between ACTION_DOWN and ACTION_UP, as tracked by onTouch.
	 */
	public static boolean isUserCurrentlyTouchingTheScreen;
	/**
	 * Issue database path, taken from the first row of the databases table by getPageNumbersInDb.
	 */
	public static String issueDbPath = "";
	public static boolean javascriptExecDead;
	/**
	 * URL last shown in the search popup. Reopening the popup, restoring it after it was minimized
	 * and reopening it after a rotation all load this address instead of the one passed in.
	 */
	static String lastLoadedUrlForSearch = "";

	/**
	 * Static context used where no instance is at hand, such as in changeNetwork and in message 9
	 * of MainViewThreadHandler.
	 */
	public static Context mContext2;

	/**
	 * Number of pages counted in the issue database: -1 until getPageNumbersInDb runs, and -2 when
	 * its count query returns no row.
	 */
	static int numOfPagesInDb = -1;
	/**
	 * Printed page numbers keyed by page id. Rows whose page column is not an integer are left
	 * out.
	 */
	static SparseIntArray pageNumbers;
	/**
	 * Section name of each page, keyed by page id.
	 */
	static SparseArray<String> pagesSectionName;
	public static float screenDensity;
	static ImageButton scrollBackSectionButton;
	static View searchPopupLayout;
	public static TextToSpeech textToSpeech;
	public static boolean useMBitmapCorrection;
	public static String userAgent;
	/**
	 * WebView that hosts the app's script. It is static so the static executeJavascript can reach
	 * it from any thread or class.
	 */
	public static WebView wbvJavascriptCore;
	AQuery aq;
	/**
	 * Horizontal space left over when the visible pages are drawn at actualScale. setMidResBorder
	 * computes it, and setZoom uses half of it as the left offset of a zoom target.
	 */
	float border;
	public ImageView browseImage;
	LinearLayout buttonBarContainer;
	public ImageView calendarImage;
	/**
	 * Set by the special-section lookup in containsSpecialSection. While it is true the forward
	 * buttons stay visible on the last page, so the reader can move on to the special sections.
	 */
	public boolean containsSpecialSections;
	/**
	 * Folder of the issue being read, always ending with a separator. setIssuePath sets it only
	 * after checking that the folder lies inside the files directory.
	 */
	public String currentIssuePath;
	private JavascriptDatabases database;
	public RelativeLayout downloadButtonLayout;
	public DownloadFileTask downloadFile;
	public ProgressBar editionProgressBar;
	public RelativeLayout editionProgressContainer;
	public ImageView fitImage;
	private int footerBackgroundColor;
	private int footerTextColor;
	RelativeLayout grayContainer;
	public ImageView imgSpecialSections;
	public ImageView indexImage;
	private LinearLayout llyBottomSheet;
	public ImageView loadingImageView;
	public FontTextView loadingText;
	public FontTextView loadingTextViewPercent;

	/**
	 * Handler for the current issue's pages database. pagesDbFunctions replaces it whenever the
	 * last issue or edition changes.
	 */
	public DatabaseHandler mDatabaseHandler;

	public Map<String, String> map;
	public RelativeLayout midResView;
	public ProgressBarViewController myAppProgressBarViewController;
	/**
	 * Decode options for page images: no density scaling, no dithering and 32-bit colour, matching
	 * the RGBA_8888 window format set in onCreate.
	 */
	BitmapFactory.Options myBitmapOptions;
	GestureDetector myGestureDetector;
	RelativeLayout myLayout;
	ScaleGestureDetector myScaleGestureDetector;
	/**
	 * Scroll view that holds midResView. Its absolute scroll x divided by slotWidth times
	 * actualScale gives the index of the page at the left edge.
	 */
	public TwoDScrollView myScrollView;
	WebViewScrollHandler myWebViewScrollHandler;
	public ImageView nextImage;
	/**
	 * Issue picked in the offline menu. It starts at the issue being read and changes with each
	 * tap in the list.
	 */
	EditionItem offlineMenuClickedItem;
	/**
	 * Intent of the last option page opened. When a landing page was shown, closing it starts this
	 * intent again.
	 */
	Intent optionPageIntent;
	private String optionPageTabToOpen;
	/**
	 * Page ids as the script lists them in pageloader_init, without the filler entries that pages
	 * holds for the right halves of spreads.
	 */
	ArrayList<String> pageIds;
	public FontTextView pageNumberTextViewLeft;
	public FontTextView pageNumberTextViewRight;
	/**
	 * Printed page labels, parallel to pageIds. pageShowed and handlePageInit look labels up by
	 * index.
	 */
	ArrayList<String> pageNumbersString;
	ProgressBar pgrLandingPage;
	public ImageView prevImage;
	ImageButton scrollBackPageButton;
	ImageButton scrollForwardPageButton;
	ImageButton scrollForwardSectionButton;
	private ScrollView scvBottomSheet;
	public ImageView searchImage;
	String serverName;
	public SqlHandler sqlHandler;
	/**
	 * Position of the last ACTION_DOWN. A move of more than 10 pixels from it turns a tap into a
	 * scroll.
	 */
	private float startX;
	private float startY;
	public ImageView thumbnailImage;
	public ImageView upImage;
	public WebView wbvLandingPage;
	String webAppUrl;
	boolean didSplashShow = false;
	boolean comingFromShowPointer = false;
	/**
	 * One-shot switches. scrollToPage turns both off when the reader returns from article mode.
	 * The next scroll report in sendPathToGoogleAnalytics then skips its statistic, the analytics
	 * one only on phones, and turns the switch back on.
	 */
	boolean trackNetMetrix = true;
	boolean trackAnalyticsScroll = true;
	boolean TTSInitializedCorrectly = false;
	public int pageShowed = 0;
	/**
	 * Popup state (gone, expanded or minimized) and the last popup button pressed (neither,
	 * dismiss or minimize). The dismiss listener in openSearchPopup reads both to decide whether
	 * to close, shrink or restore the popup.
	 */
	public String statusOfPopup = "gone";
	public String whichButtonClicked = "gone";
	/**
	 * Value of the rempAccount setting, read by readDefaultParams. The script's statistics calls
	 * are made only when it is not null.
	 */
	String remp = null;
	/**
	 * Set when a finger is held longer than holdCounter milliseconds. onTouch then takes its
	 * release path, which redraws the slots even before the finger is lifted.
	 */
	public boolean forceHighResLoad = false;
	/**
	 * Hold time in milliseconds before a forced high-resolution load. It grows by 500 after each
	 * forced load and goes back to 2000 when the finger is lifted.
	 */
	public int holdCounter = 2000;
	boolean comingFromBackSectionButton = false;
	boolean comingFromForwardSectionButton = false;
	public boolean hideBackButtons = false;
	public String version = "";
	String alertTitle = "";
	String confirmTitle = "";
	String confirmCallback = "";
	/**
	 * Page ids in screen order, one per slot. A spread takes two entries, its page id followed by
	 * "-1" for the right half. doubleTrucks runs parallel to it and is true at the first entry of
	 * each spread.
	 */
	public String[] pages = new String[0];
	public boolean[] doubleTrucks = new boolean[0];
	boolean searchPopupIsShowing = false;
	/**
	 * Current zoom. minimumScale is the fit scale set by fitPages and handleWindowResize, and
	 * zooms are clamped to maximumScale.
	 */
	public float actualScale = 1.0F;
	float minimumScale = 0.6F;
	float maximumScale = 15.0F;
	/**
	 * Page size in unscaled units. These starting values hold only until readDefaultParams and
	 * handlePageInit set real ones. slotWidth, the width of one page slot, is kept equal to
	 * pageWidth.
	 */
	public int pageWidth = 40;
	public int slotWidth = pageWidth;
	public int pageHeight = 60;
	/**
	 * Index of the page at the left edge, as last seen by showSlotsAt. Starting at -1 makes the
	 * first call always count as a page change.
	 */
	public int pageViewed = -1;
	/**
	 * Number of pages shown side by side, 1 or 2, from getNumberPageToShow. It decides the spread
	 * alignment used when scrolling and zooming.
	 */
	public int numberPagesToShow = 1;
	/**
	 * Scale at or above which slot views switch to full-resolution images. handleWindowResize only
	 * raises it, and getScaleToFit lifts it to at least the fit scale so the fitted view never
	 * counts as zoomed.
	 */
	public float zoomForHR = 1.4F;
	/**
	 * True during a zoom; showSlotsAt skips drawing while it is set.
	 */
	public boolean isScaling = false;
	/**
	 * Whether a swipe should turn pages. It is true only while the scale is near the minimum.
	 */
	public boolean pagingEnabled = true;
	/**
	 * Fit-page mode from the script. When it is set, the fit scale uses the width only and no side
	 * border is left.
	 */
	public boolean fitPage = false;
	/**
	 * Set once the script's index has loaded. After that an offline start only changes the
	 * script's online flag, and onResume checks the login again.
	 */
	public boolean indexLoaded = false;
	public boolean appStarted = false;
	public boolean online = true;
	public int network = -1;
	/**
	 * Maps each entry of pages to its index. It is built in handlePageInit and turns the page ids
	 * in script messages into slot indexes.
	 */
	public HashMap<String, Integer> translateId = new HashMap<>();
	boolean twoFingerTap = false;
	public RelativeLayout myStartupViewController = null;
	/**
	 * Two image-loading queues used in turn by xcj_loadImage, one queue for high-resolution work
	 * and one for analytics and full-page loads. All are started in onCreate and emptied by
	 * resetQueue.
	 */
	public TaskQueue[] myTaskQueue = new TaskQueue[]{new TaskQueue(), new TaskQueue()};
	public TaskQueue hrQueue = new TaskQueue();
	public TaskQueue backgroundQueue = new TaskQueue();
	public int screenHeight = 0;
	public int screenWidth = 0;
	/**
	 * Scale factor for the script's frame size; handlePageInit uses the same 0.8 as a literal.
	 */
	final float resize = 0.8F;
	public String applicationId = "";
	/**
	 * Set when the pagesNavigationButtons setting is not "1". The arrow buttons then do nothing
	 * and are not laid out.
	 */
	Boolean disableScrollButtons = false;
	public Boolean atOtherSide = false;
	private Boolean disableSplash = false;
	public Boolean killFromOptionPage = true;
	Boolean iabEnabled = false;
	String iabPublicKey = "";
	public Boolean wegenerMediaApp = false;
	/**
	 * While true, confirmJavascriptChannel and confirmAjaxChannel send nothing. downloadDatabase
	 * sets it at its start.
	 */
	public boolean haltJSConfirm = false;
	public HighlightColor highlightColor = null;
	public boolean startingActivity = false;
	/**
	 * Pending xcj_loadZippedImages and xcj_loadMultiZippedImages commands. Each check method
	 * drains its list as soon as an entry is added.
	 */
	public LinkedList<String> zippedImagesDownloadQueue = null;
	public LinkedList<String> multiZippedImagesDownloadQueue = null;
	public boolean shareDialogOpen = false;
	/**
	 * Running multi-zip downloads, which resetQueue cancels and clears.
	 */
	public ArrayList<DownloadFileTask> multizipTasks = new ArrayList<>();
	public String skuInformation = "";
	/**
	 * Page to open once an edition loads. A number is sent to the script in setIssuePath; any
	 * other value is matched against the printed labels in handlePageInit.
	 */
	public String pageToScrollTo = "";
	public String issueFromSetIssuePath = "";
	public String editionFromSetIssuePath = "";
	public boolean openIndexAfterSplash = false;
	public String indexURLToLoad = "";
	public boolean shouldUseDefaultCalendarIcon = true;
	/**
	 * Index of the page used for the page labels. The scroll methods keep it up to date and
	 * pageShowed reads it.
	 */
	public int pageDisplayed = 0;
	public boolean comingFromUpIndexButton = false;
	public boolean justDoubleTapped = false;
	public boolean firstIndexOpened = false;
	public boolean comingFromButtonClick = false;
	public String lastDisplayedLoadingText = "";
	public boolean openIndexAfterLoading = false;
	public boolean resizeFragments = false;

	public boolean currentlySpeaking = false;
	
	/**
	 * Position and list of the article shown in article mode. getCurrentEditorial maps adapter
	 * codes 0 to 5 to the shared editorial lists, and -1 means no article.
	 */
	public int mCurrentPositionInArticleArray = 0;
	public int mCurrentAdapterInArticleMode = -1;
	String jsonButtonsBar = "";
	String jsonButtonsMoreMenu = "";
	public boolean currentlyFullScreen = false;
	public boolean articleCurrentlyOpen = false;
	public boolean fitMode = true;
	public boolean fragmentsOpen = false;

	/**
	 * Highlight colours for the active mode button, taken from the button-bar JSON once; 0 means
	 * not yet read.
	 */
	int buttonHighlightColor = 0;
	int defaultButtonHighlightColor = 0;
	boolean enableHighlighting = false;
	/**
	 * Custom on and off icon names for the mode buttons. parseIcon records them when the JSON
	 * gives local icons, and changeButtonIcon and changeFitModeButtonState use them.
	 */
	boolean customBrowseButton = false;
	String customBrowseButtonOn = "";
	String customBrowseButtonOff = "";
	String customBrowseButtonSpecial = "";
	boolean customThumbsButton = false;
	String customThumbsButtonOn = "";
	String customThumbsButtonOff = "";
	boolean customIndexButton = false;
	String customIndexButtonOn = "";
	String customIndexButtonOff = "";
	boolean customFitButton = false;
	String customFitButtonOn = "";
	String customFitButtonOff = "";
	/**
	 * True while downloadDatabase fetches a pages database; its completion callback clears it.
	 */
	public boolean currentlyDownloadingPagesDb = false;
	
	public boolean isScrolling = false;
	boolean zoomedFromUser = false;
	/**
	 * Index of the image queue that gets the next xcj_loadImage task.
	 */
	private int loadImgPointer = 0;
	public ProgressDialog _progressDialog = null;
	public boolean offline = false;
	public boolean clearArticleViewPager = false;
	public boolean offlineArticleMessageShowed = false;
	public CurrentState currentState = CurrentState.BROWSE;

	/**
	 * Set after a rotation, so the next close of an article or index on a phone re-lays out the
	 * pages once through checkIfRotationHappenedAndResizeWindows.
	 */
	public boolean justRotatedScreenResizeBug = false;

	/**
	 * Keeps more than one 15 second dismiss message (code 39) from being queued after a database
	 * download.
	 */
	public boolean dismissAlreadyScheduled = false;
	/**
	 * Handler created along with the activity, and so bound to its thread. Every delayed message
	 * in this class goes through it.
	 */
	final MainViewThreadHandler mainViewThreadHandler = new MainViewThreadHandler(this);

	/**
	 * Turns a two-finger tap at view coordinates (x, y) into a position on the page under it and
	 * sends that position to xc_twoFingerClickedXY. With slotWidth 40 and actualScale 2 each slot
	 * is 80 pixels wide, so an absolute scroll of 250 falls in slot 3.
	 */
	public boolean twoFingerTap(int x, int y) {
		log("twoFingerTap" + " x = " + x + " y = " + y);
		// In right-to-left layouts the x offset is measured from the right edge of the visible
		// pages.
		float scrollX = myScrollView.getAbsScrollX()
				+ (isRTL() ? ((slotWidth * actualScale * numberPagesToShow) - x)
						: x);
		int pageId = (int) (scrollX / (slotWidth * actualScale));

		// This is the tap position inside its slot, divided by the scale. With scrollX 250 the
		// offset is 250 % 80 = 10, and 10 / 2 gives 5.
		int xToUse = (int) ((scrollX % (slotWidth * actualScale)) / actualScale);
		// The vertical position is unscaled the same way. It needs no slot division, because all
		// pages sit in one row.
		int yToUse = (int) ((myScrollView.getScrollY() + y) / actualScale);
		int widthToUse, heightToUse;
		// Taps before the first slot or beyond the last one send nothing.
		if (pages.length > pageId && pageId >= 0) {
			if (pages[pageId].equals("-1")) {
				// right half of a spread: use the spread's left page
				widthToUse = slotWidth * 2;
				heightToUse = pageHeight;
				// pageId moves back to the first entry of the spread and x shifts by one slot. A
				// tap 5 units into the right half becomes 45 units into a spread 80 wide.
				pageId--;
				xToUse += slotWidth;
			} else {
				int count = 1;
				// A spread that starts in this slot reports twice the slot width.
				if (doubleTrucks[pageId]) {
					count++;
				}
				widthToUse = slotWidth * count;
				heightToUse = pageHeight;
			}
			// If a slot view currently holds this page index, its own page size replaces the
			// estimate above.
			PageView pagey = ((PageView) findViewById(pageId % SLOT_NUMBER));

			if (pagey != null) {
				widthToUse = pagey.pageWidth;
				heightToUse = pagey.pageHeight;
			}

			executeJavascript("xc_twoFingerClickedXY(" + this.pages[pageId]
					+ "," + xToUse + "," + yToUse + "," + widthToUse + ","
					+ heightToUse + ")");
		}
		// Always reports the event as handled.
		return true;
	}

	// this method checks if each page is either
	// 1) needs to be a full page, and if it does, if it is a fullPage or not
	// 2) doesn't need to be a full page and isn't a full page.
	// Doing this all at once prevents having to recalc scale for each call
	public void checkFullPage() {
		// Turns full-resolution mode on in each slot view once actualScale reaches zoomForHR, and
		// off below it. For example, with zoomForHR 1.4 a scale of 1.5 enables it, and a view that
		// is already in that mode reloads through handleFullPage(null).
		log("checkFullPageDebug");
		for (int i = midResView.getChildCount(); i >= 0; i--) {
			if (midResView.getChildAt(i) instanceof PageView) {
				PageView v = (PageView) midResView.getChildAt(i);

				if (v != null) {
					if (this.actualScale >= zoomForHR) {
						if (!v.isFullPage) {
							v.setFullPage(true);
						} else {
							v.handleFullPage(null);
						}
					} else {
						if (v.isFullPage)
							v.setFullPage(false);
					}
				}
			}
		}
		sendMainThreadMessageDelayed(0, 500, null);
	}

	/**
	 * Resizes the page row and every slot view to scale. With 10 entries in pages, slotWidth 40
	 * and scale 1.5, midResView becomes 600 wide and 1.5 times pageHeight tall.
	 */
	public void setScale(float scale) {

		log("setScale " + scale);
		// The border and the arrow layout are recomputed first, from actualScale.
		setMidResBorder();
		this.midResView.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (pages.length * slotWidth * scale), (int) (pageHeight * scale)));

		for (int i = midResView.getChildCount(); i >= 0; i--)

		{
			PageView v = (PageView) midResView.getChildAt(i);
			if (v != null)
				v.setScale(scale);
		}

		// Swipe paging is on only while the scale is within 0.1 of the minimum. For example,
		// minimum 0.6 and scale 0.65 give 0.6 > 0.55, so paging stays on.
		pagingEnabled = this.minimumScale > scale - .1;
		// The script is told actualScale, not the scale argument. The callers in this file pass
		// the value that actualScale already holds.
		executeJavascript("xc_zoomed(" + actualScale + "," + minimumScale
				+ ",false,false)");
		checkFullPage();
	}

	/**
	 * Treats velX as a target x scroll position. It picks the displayed page and the slots from
	 * that position, reports the page at its centre, and re-checks full-page state (message 1)
	 * once the fling's duration has passed.
	 */
	public void fling(int velX, long durationMs) {

		showSlotsAt(pageDisplayed = getActualPageId(velX));
		pageShowed(velX + (myScrollView.getWidth() / 2));
		sendMainThreadMessageDelayed(1, (int) durationMs,
				null);
	}

	/**
	 * Returns the slot index at a scroll position, shifted by a quarter of the view width in
	 * two-page mode or by half of it in one-page mode. With view width 800, slots 400 pixels wide
	 * and xPos 1000, one-page mode gives (1000 + 400) / 400 = 3 and two-page mode gives (1000 +
	 * 200) / 400 = 3.
	 */
	private int getActualPageId(int xPos) {
		int pageId = 0;
		if (numberPagesToShow == 2) {
			pageId = ((int) (((xPos + (myScrollView.getWidth() / 4)))
					/ (slotWidth * actualScale)));
		} else {
			pageId = (int) ((xPos + (myScrollView.getWidth() / 2))
					/ (slotWidth * actualScale));
		}
		return pageId;
	}

	/**
	 * Midpoint of a two-finger tap, stored on the second pointer down and used when a pointer goes
	 * up.
	 */
	int x_focus = 0, y_focus = 0;

	/**
	 * The gesture detectors see every event first. The rest of this method tracks taps, holds and
	 * releases, and it returns false so the scroll view still scrolls.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		this.myScaleGestureDetector.onTouchEvent(event);
		this.myGestureDetector.onTouchEvent(event);

		int action = event.getAction() & event.getActionMasked();
		log("onTouch getAction = " + event.getAction()
				+ " | getActionMasked() = " + event.getActionMasked()
				+ " | int action = " + action);
		// While a finger is down and no forced load is pending, this branch only keeps track of
		// the gesture; slot redraws wait for the release branch.
		if ((action != MotionEvent.ACTION_UP) && !forceHighResLoad) {

			if (action == MotionEvent.ACTION_MOVE) {
				// A move of more than 10 pixels along either axis from the down position marks the
				// gesture as a scroll.
				float max = Math.max(Math.abs(startX - event.getX()), Math.abs(startY - event.getY()));
				if (max > 10)
					isScrolling = true;
				long time = event.getEventTime() - event.getDownTime();

				// With holdCounter at 2000, an event 2100 ms after the down forces a load and
				// moves the threshold to 2500.
				if (time > holdCounter) {
					holdCounter += 500;
					forceHighResLoad = true;
				}
			} else if (action == MotionEvent.ACTION_DOWN) {
				this.startX = event.getX();
				this.startY = event.getY();
				isUserCurrentlyTouchingTheScreen = true;
			} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
				int count = event.getPointerCount();

				// Only exactly two pointers can form a two-finger tap.
				if (count != 2)
					return false;

				float x0 = event.getX(0), x1 = event.getX(1);
				float y0 = event.getY(0), y1 = event.getY(1);
				float xAbsDiff = Math.abs(x1 - x0);
				float yAbsDiff = Math.abs(y1 - y0);
				float diff = (float) Math.sqrt(xAbsDiff * xAbsDiff
						+ yAbsDiff * yAbsDiff);

				// Fingers closer than 200 density-independent pixels count as a tap. The larger
				// coordinate minus half the distance is the midpoint: fingers at x 100 and x 300
				// give 300 - 100 = 200.
				if (diff < screenDensity * 200) {
					double x = x1 > x0 ? x1 : x0;
					x_focus = (int) (x - xAbsDiff * .5);
					double y = y1 > y0 ? y1 : y0;
					y_focus = (int) (y - yAbsDiff * .5);
					twoFingerTap = true;
				}
			} else if (action == MotionEvent.ACTION_POINTER_UP && twoFingerTap) {
				twoFingerTap(x_focus, y_focus);
				twoFingerTap = false;
			}
		} else { // finger lifted, or a high-res load was forced
			if (action == MotionEvent.ACTION_UP) {
				isUserCurrentlyTouchingTheScreen = false;
			}

			// The slot under the first pointer decides which slots are drawn after the release.
			int xPos = (int) (event.getX(0));
			int firstPageId = (int) ((myScrollView.getAbsScrollX() + xPos) / (slotWidth * actualScale));
			if (!isScrolling && pages.length > firstPageId && justDoubleTapped) {
				justDoubleTapped = false;
			}
			isScrolling = false;

			// Full-page state is checked again once the scroll has had 500 ms to settle.
			sendMainThreadMessageDelayed(1, 500,
					null);
			showSlotsAt(firstPageId);
			this.forceHighResLoad = false;
			if (action == MotionEvent.ACTION_UP) {
				this.holdCounter = 2000;
			}
		}
		return false;

	}

	/**
	 * Posts a message with code action and payload object to MainViewThreadHandler after delayMs
	 * milliseconds. Only the codes handled in its switch have an effect.
	 */
	public void sendMainThreadMessageDelayed(int action, int delayMs,
			Object object) {
		Message y = Message.obtain();
		y.what = action;
		y.obj = object;
		mainViewThreadHandler.sendMessageDelayed(y, delayMs);
	}

	/**
	 * Same as sendMainThreadMessageDelayed without a delay; the message still runs later on the
	 * handler's thread, not inline.
	 */
	public void sendMainThreadMessage(int action, Object object) {
		Message y = Message.obtain();
		y.what = action;
		y.obj = object;
		mainViewThreadHandler.sendMessage(y);
	}

	/**
	 * Sets both back buttons from the hideBackButtons flag: invisible when the flag is true,
	 * visible otherwise.
	 */
	public void hideBackButtons() {
		if (hideBackButtons) {
			scrollBackSectionButton.setVisibility(View.INVISIBLE);
			scrollBackPageButton.setVisibility(View.INVISIBLE);
		} else {
			scrollBackSectionButton.setVisibility(View.VISIBLE);
			scrollBackPageButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Applies the same rule as hideBackButtons(), written the other way round, so either method
	 * gives the same result.
	 */
	public void showBackButtons() {
		if (!hideBackButtons) {
			scrollBackSectionButton.setVisibility(View.VISIBLE);
			scrollBackPageButton.setVisibility(View.VISIBLE);
		}
		else {
			scrollBackSectionButton.setVisibility(View.INVISIBLE);
			scrollBackPageButton.setVisibility(View.INVISIBLE);			
		}
	}


	/**
	 * Makes pageId the page at the left edge. On a page change it re-checks full-page state and
	 * queues an analytics report; it then updates the arrow buttons and draws the slots for pageId
	 * - 1 through pageId + 1. With 10 pages, pageId 5 draws 4, 5 and 6, pageId 0 draws 0, 1 and 2,
	 * and pageId 9 draws 8 and 9.
	 */
	public void showSlotsAt(int pageId) {
		log("showSlotAt " + pageId);
		if (pageViewed != pageId) {
			this.pageViewed = pageId;
			checkFullPage();
			// Analytics is queued only for real page indexes, and the report itself runs on
			// backgroundQueue.
			if (pageId >= 0 && pageId < pages.length) {
				this.backgroundQueue.addTask(new Thread() {
					@Override
					public void run() {
						sendPathToGoogleAnalytics(pageId);
					}
				});
			}
		}
		// On the last page the forward buttons disappear, unless special sections follow the last
		// page.
		if ((pageViewed + 1) >= pages.length && !containsSpecialSections) {
			scrollForwardPageButton.setVisibility(View.INVISIBLE);
			scrollForwardSectionButton.setVisibility(View.INVISIBLE);
		} else {
			scrollForwardPageButton.setVisibility(View.VISIBLE);
			scrollForwardSectionButton.setVisibility(View.VISIBLE);
		}

		// The back buttons show only past the first page, and only when hideBackButtons is false.
		if (pageViewed > 0 && !hideBackButtons) {
			scrollBackSectionButton.setVisibility(View.VISIBLE);
			scrollBackPageButton.setVisibility(View.VISIBLE);
		} else {
			scrollBackSectionButton.setVisibility(View.INVISIBLE);
			scrollBackPageButton.setVisibility(View.INVISIBLE);
		}

		int startId;
		int endId;
		int tempId = pageId - 1;
		startId = tempId;
		if (tempId < 0)
			startId = 0;
		endId = startId + SLOT_NUMBER;

		if (pages != null && endId >= pages.length) {
			endId = pages.length;
		}

		// Slots are not redrawn while a zoom runs; messages 2 and 3 posted by zoomToScale refresh
		// them afterwards.
		if (!isScaling) {
			for (; startId < endId; startId++) {
				drawPage(startId);
			}
		}
	}

	/**
	 * Fills the left and right page labels for the page at index page. Labels come from
	 * editorialsHash under the key "0," plus the page id, and the shown page is preferred over the
	 * page field. Any failure clears the affected label.
	 */
	public void updatePageInfoNew(int page) {
		String leftPageNumber = "";
		try {
			log("updatePageInfoNew pageId = " + page);
			// A "-1" entry is the right half of a spread, so the left label is the previous page's
			// number plus one: a shown page "7" becomes "8".
			if (pages[page].equals("-1")) {
				String lastPage = pages[page - 1];
				Editorial editorialLastPage = MainApplication.editorialsHash.get("0," + Integer.parseInt(lastPage));
				String showPage = editorialLastPage.getShownPage();
				if (showPage == null || showPage.equals("")) {
					showPage = editorialLastPage.getPage();
				}
				showPage = String.valueOf(Integer.parseInt(showPage) + 1);
				showPage = SharedFunctions.normalizePage(showPage);
				pageNumberTextViewLeft.setText(showPage);
			} else {
				String myPageLeft = pages[page];
				int i = Integer.parseInt(myPageLeft);
				Editorial editorialLeft = MainApplication.editorialsHash.get("0," + i);
				if (editorialLeft != null) {
					String textLeft = "";
					if (!StringUtils.isStringNullOrEmpty(editorialLeft.getShownPage())) {
						textLeft = editorialLeft.getShownPage();
						textLeft = SharedFunctions.normalizePage(textLeft);
						pageNumberTextViewLeft.setText(textLeft);
					} else {
						textLeft = editorialLeft.getPage();
						textLeft = SharedFunctions.normalizePage(textLeft);
						pageNumberTextViewLeft.setText(textLeft);
					}
					leftPageNumber = textLeft;
				}
			}
		} catch (Exception e) {
			pageNumberTextViewLeft.setText("");
			e.printStackTrace();
		}

		try {
			int i = Integer.parseInt(pages[page]);
			// Outside a spread, the right label belongs to the next page id. In a spread it is the
			// left label plus one, so "12" on the left gives "13" on the right.
			if (!doubleTrucks[page]) {
				Editorial editorialRight = MainApplication.editorialsHash.get("0," + (i + 1));
				if (editorialRight != null) {
					String textRight = "";
					if (!StringUtils.isStringNullOrEmpty(editorialRight.getShownPage())) {
						textRight = editorialRight.getShownPage();
						textRight = SharedFunctions.normalizePage(textRight);
						pageNumberTextViewRight.setText(textRight);
					} else {
						textRight = editorialRight.getPage();
						textRight = SharedFunctions.normalizePage(textRight);
						pageNumberTextViewRight.setText(textRight);
					}
				}
			} else {
				if (!leftPageNumber.equals("")) {
					try {
						String textToShow = String.valueOf(Integer.parseInt(leftPageNumber) + 1);
						textToShow = SharedFunctions.normalizePage(textToShow);
						pageNumberTextViewRight.setText(textToShow);
					} catch (Exception e) {
						pageNumberTextViewRight.setText("");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			pageNumberTextViewRight.setText("");
		}
	}

	/**
	 * Queues an analytics report for a script URL on backgroundQueue. The URL's parameters pick
	 * one of three reports: an article read when article and title are present, a zoom when
	 * fromZoom is present, and a page scroll otherwise. Each report also calls xc_statistics in
	 * the script when remp is set.
	 */
	public void sendPathToGoogleAnalytics(final String url) {
		Thread analyticsThread = new Thread() {
			@Override
			public void run() {
				try {

					// The user agent change is posted to the UI thread, which WebView settings
					// require. A tablet uses the tablet agent setting when it is set; otherwise
					// the phone agent setting is used if it is set.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccount"))) {
									if (MainApplication.isTablet && !StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccountUserAgentIPad"))) {
										wbvJavascriptCore.getSettings().setUserAgentString(PSetup.getInstance().get("rempAccountUserAgentIPad"));
									} else {
										if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("rempAccountUserAgentIPhone"))) {
											wbvJavascriptCore.getSettings().setUserAgentString(PSetup.getInstance().get("rempAccountUserAgentIPhone"));
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					String edition = "", label = "", date = "", mode = "";
					HashMap<String, String> u = BrasaViaUtil.fetchParams(url);
					if (u != null) {
						label = u.get("label");
						date = u.get("date");
						edition = u.get("edition");
						mode = u.get("mode");
						if (u.get("article") != null && u.containsKey("title")) {
							String title = u.get("title").trim();
							// An encoded leading or trailing space is cut off: "%20Title%20"
							// becomes "Title".
							if (title.startsWith("%20")) {
								title = title.substring(3);
							}
							if (title.endsWith("%20")) {
								title = title.substring(0, title.length() - 3);
							}
							String article = u.get("article");

							String path = "/" + MainApplication.gaBreakout + "/" + date + "/" + edition + "/read/" + label + "/" + article;
							if (!title.equals("")) {
								try {
									// The title is appended only if it can be decoded
									String dummy = path + ":" + StringUtils.decode(title);
									path += ":" + title;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// The path is encoded, the mode is appended after a slash and any
							// question mark is removed. The screen name that is sent is this value
							// decoded again.
							String screen = StringUtils.encode(path);
							if (mode != null && !mode.equals("")) {
								screen = screen + "/" + mode;
							}

							screen = screen.replace("?", "");

							SharedFunctions.sendAnalyticsScreen(
									BrasaVia.this,
									StringUtils.decode(screen),
									new GoogleAnalyticsModel().setValue("event", "epaper_read_article").setValue("issue", date)
											.setValue("remp", StringUtils.encode(article)).setValue("edition", edition).setValue("page", label)
											.setValue("article_id", article).setValue("title", title)
											.setValue("mode", mode).setValue("action", "read").setValue("screen", screen));

							if (remp != null) {
								// Every value placed in the script call goes through jsString, so
								// a quote inside a value cannot end the string literal.
								BrasaVia.executeJavascript("xc_statistics('read','" + jsString(date) + "','" + jsString(edition) + "','" + jsString(label) + "','" + jsString(article) + "');");
							}
						} else {
							if (u.get("fromZoom") != null) {
								String path = "/" + MainApplication.gaBreakout + "/" + date + "/" + edition + "/read/" + label + "/zoom";

								SharedFunctions.sendAnalyticsScreen(
										BrasaVia.this,
										path,
										new GoogleAnalyticsModel().setValue("event", "epaper_zoom").setValue("issue", date).setValue("remp", StringUtils.encode(""))
												.setValue("edition", edition).setValue("page", label).setValue("zoom", String.valueOf(actualScale)).setValue("action", "zoom")
												.setValue("screen", path));

								if (remp != null) {
									BrasaVia.executeJavascript("xc_statistics('zoom','" + jsString(date) + "','" + jsString(edition) + "','" + jsString(label) + "','');");
								}
							} else {
								String path = "/" + MainApplication.gaBreakout + "/" + date + "/" + edition + "/scrolled/" + label;
								String section = getSection(label);
								// On phones, the scroll right after returning from article mode is
								// not reported, and the switch is then turned back on. Tablets
								// always report.
								if (!trackAnalyticsScroll && !MainApplication.isTablet) {
									trackAnalyticsScroll = true;
								} else {
									SharedFunctions.sendAnalyticsScreen(
											BrasaVia.this,
											path,
											new GoogleAnalyticsModel().setValue("event", "epaper_scroll").setValue("issue", date).setValue("remp", StringUtils.encode(""))
													.setValue("edition", edition).setValue("page", label).setValue("action", "scrolled").setValue("SECTION", section).setValue("screen", path));
								}

								if (remp != null) {
									if (trackNetMetrix) {
										BrasaVia.executeJavascript("xc_statistics('scrolled','" + jsString(date) + "','" + jsString(edition) + "','" + jsString(label) + "','');");
									} else {
										trackNetMetrix = true;
									}
								}

							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		backgroundQueue.addTask(analyticsThread);
	}

	/**
	 * Returns the section of the first editorial whose page equals label. It returns an empty
	 * string when nothing matches or when the list is missing.
	 */
	private String getSection(String label) {
		String rem = "";
		try {
			for (Editorial c : MainApplication.allEditorials) {
				if (label.equals(c.getPage())) {
					rem = c.getSection();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rem;
	}

	/**
	 * Asks the script to report the page at index page, clamped to the pages array. The page
	 * counts as zoomed when actualScale is at least 0.2 away from minimumScale: minimum 0.6 and
	 * scale 0.75 differ by 0.15, so zoomed is false.
	 */
	private void sendPathToGoogleAnalytics(int page) {
		log("sendPathToGoogleAnalytics pageId = " + page);
		try {
			if ((pages.length == 0))
				return;
			if (page < 0) {
				page = 0;
			}
			if (page > pages.length) {
				page = pages.length - 1;
			}

			String zoomed = "false";
			if (Math.abs(actualScale - minimumScale) >= .2)
				zoomed = "true";

			if (page >= 0 && page < pages.length) {
				BrasaVia.executeJavascript("xc_sendPathToGoogleAnalytics('" + jsString(pages[page]) + "'," + zoomed + ");");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String jsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003C"); break;
				case '>': sb.append("\\u003E"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Called by the page script through the IBrasavia interface added in onCreate; any value other
	 * than "1" turns the CDN flag off.
	 */
	@JavascriptInterface
	public void setCdnState(String state) {
		isCdnEnabled = "1".equals(state);
	}

    /**
     * Builds the screen. It clears the last article position, starts speech and the task queues,
     * opens the local databases, loads the layout, sets up the landing page and splash, configures
     * the script WebView and its bridges, finds the navigation buttons, and finally calls
     * initApplication, which starts or downloads the script. Every step that calls getInstance
     * runs after instance is set.
     */
    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        PSetup p = PSetup.getInstance();
        p.useDefault(false);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            if (getIntent().hasExtra("offline")) {
                offline = getIntent().getBooleanExtra("offline", false);
            }

            actionBar.hide();
        }

        // getPageNumbersInDb, called through pagesDbFunctions below, finds the files directory
        // through getInstance, so this assignment must come first.
        instance = this;

        // Allows disk and network work on the main thread. Handlers in this class read files and
        // databases directly from WebView callbacks.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        // also reset any progress from last time
        SharedFunctions.removeLastPageId(mContext);
        SharedFunctions.removeLastArticleId(mContext);

        initTTS();

        aq = new AQuery(this);
        mContext2 = this;


        _progressDialog = new ProgressDialog(mContext);

        // The queues must be running before any command can add tasks to them.
        for (TaskQueue r : myTaskQueue) {
            r.start();
        }
        hrQueue.start();
        backgroundQueue.start();

        zippedImagesDownloadQueue = new LinkedList<String>();
        multiZippedImagesDownloadQueue = new LinkedList<String>();
        pagesSectionName = new SparseArray<String>();
        pageNumbers = new SparseIntArray();

        applicationId = AppUtils.getApplicationId();

        DatabaseHandler.purgeMissingDbIssueFromDatabases(this);

        // Loads the last issue's page numbers and editorials before the script starts asking for
        // them.
        pagesDbFunctions();

        database = new JavascriptDatabases(new File(SharedFunctions.getFilesDirPath(this).concat(File.separator)));
        sqlHandler = new SqlHandler(database);

        String lastBuildTime = SharedFunctions.getLastBuildTime(mContext);

        boolean outfromDevelopment = false;

        // Only debuggable builds record the build time string, and only when it differs from the
        // stored one.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            outfromDevelopment = true;
        }

        if(!lastBuildTime.equals(getString(R.string.last_build_time)) && outfromDevelopment) {
            try {
                String buildTime = getString(R.string.last_build_time);
                SharedFunctions.setLastBuildTime(mContext,buildTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SharedFunctions.removeLastSearch(mContext);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        BrasaVia.screenDensity = metrics.density;
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        myBitmapOptions = new BitmapFactory.Options();
        myBitmapOptions.inScaled = false;
        myBitmapOptions.inDither = false;

        myBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.format = PixelFormat.RGBA_8888;
        getWindow().setAttributes(params);

        setContentView(R.layout.main);

        serverName = SharedFunctions.getServerNameWithDefaultProtocol(getBaseContext());

        wbvJavascriptCore = (WebView) findViewById(R.id.webview);
        if (wbvJavascriptCore != null) wbvJavascriptCore.invalidate();

        myWebViewScrollHandler = new WebViewScrollHandler();

        // Two bridges are exposed to the script here. IBrasavia is this activity, whose annotated
        // method in this file is setCdnState.
        if (wbvJavascriptCore != null) {
            wbvJavascriptCore.addJavascriptInterface(myWebViewScrollHandler, "WebViewScrollHandler");
            wbvJavascriptCore.addJavascriptInterface(this, "IBrasavia");
        }

        pgrLandingPage = (ProgressBar) findViewById(R.id.pgr_landing_page);
        wbvLandingPage = (WebView) findViewById(R.id.wbv_landing_page);

        // The splash image is loaded from the URL that matches the current orientation.
        try {
            if (BrasaViaUtil.isPortrait()) {
                ImageView imageView = (ImageView) findViewById(R.id.splash_image);
                Glide.with(this)
                        .asDrawable()
                        .load(MainApplication.splashPortraitUrl)
                        .into(imageView);
            } else {
                ImageView imageView = (ImageView) findViewById(R.id.splash_image);
                Glide.with(this)
                        .asDrawable()
                        .load(MainApplication.splashLandscapeUrl)
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean show = false;

        // The landing page shows only when a landing URL is stored. A raised landing version
        // forces it to show once and re-arms showLandingPageAnymore; otherwise it shows unless
        // that setting is "no".
        if (!SPEnter2.getString(mContext, "landingPageURL", "").equals("")) {

            String isLandingPageVersionIncreased = SPEnter2.getString(mContext, "landingPageVersionIncreased", "no");

            if ("yes".equals(isLandingPageVersionIncreased)) {
                show = true;

                SPEnter2.setString(mContext, "landingPageVersionIncreased", "no");

                SPEnter2.setString(mContext, "showLandingPageAnymore", "yes");
            } else {
                if ("no".equals(SPEnter2.getString(mContext, "showLandingPageAnymore"))) {
                    show = false;
                } else {
                    show = true;
                }
            }
        }

        if (show) {
            wbvLandingPage.setWebViewClient(new SplashPageWebViewClient(this));

            wbvLandingPage.setWebChromeClient(new BrasaViaWebChromeClient());

            WebSettings settings = wbvLandingPage.getSettings();
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            wbvLandingPage.setVerticalScrollBarEnabled(false);
            wbvLandingPage.setHorizontalScrollBarEnabled(false);

            final String splashUrl = SPEnter2.getString(mContext, "landingPageURL", "");

            if (!"".equals(splashUrl)) {
                // didSplashShow makes setIssuePath hold back the index until the landing page
                // closes, and makes that close start optionPageIntent.
                didSplashShow = true;

                wbvLandingPage.setVisibility(View.VISIBLE);

                log("landing page -> show url = " + splashUrl);
                wbvLandingPage.loadUrl(splashUrl);

                pgrLandingPage.setVisibility(View.VISIBLE);
            }
        }

        loadingText = (FontTextView) findViewById(R.id.loadingText);

        // A one-shot preference skips the startup view for this launch and clears itself.
        if (SharedFunctions.getNoSplashScreen(mContext)) {
            SharedFunctions.setNoSplashScreen(mContext, false);

            disableSplash = true;

            myStartupViewController = (RelativeLayout) findViewById(R.id.startup_view_controller);
            if (myStartupViewController != null) myStartupViewController.setVisibility(View.GONE);
        } else {
            myStartupViewController = (RelativeLayout) findViewById(R.id.startup_view_controller);
            try {
                myStartupViewController.setBackgroundColor(Color.parseColor(""));
                loadingText.setTextColor(Color.parseColor(""));
            } catch (Exception e) {
                myStartupViewController.setBackgroundColor(Color.BLACK);
            }
            myStartupViewController.setVisibility(View.VISIBLE);
        }

        // midResView holds the PageView slots; drawPage adds them with ids 0 to 2.
        midResView = (RelativeLayout) findViewById(R.id.scene_container);

        ProgressBar progBar = (ProgressBar) findViewById(R.id.app_progress_bar);
        Drawable progBarDrawable = ContextCompat.getDrawable(mContext, R.drawable.progress_bar);
        // The progress bar is exposed to the script as IssueProgressBar.
        myAppProgressBarViewController = new ProgressBarViewController(progBar, progBarDrawable);
        wbvJavascriptCore.addJavascriptInterface(myAppProgressBarViewController, "IssueProgressBar");

        myScaleGestureDetector = new ScaleGestureDetector(this, new BrasaViaScaleListener());
        // A left swipe on the last page at minimum zoom moves on to the special sections, when the
        // edition has any.
        myGestureDetector = new GestureDetector(this, new BrasaViaTouchListener() {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();

                if (pages != null) {
                    if (pages.length - 1 == pageViewed) {
                        if (containsSpecialSections) {
                            if (actualScale <= minimumScale) {
                                openSpecialSectionsOptionPage();
                            }
                        }
                    }
                }
            }
        });

        WebSettings webSettings = wbvJavascriptCore.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // The script's databases and cache live in private app folders named database and cache.
        webSettings.setDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setUseWideViewPort(true);

        wbvJavascriptCore.setVerticalScrollBarEnabled(false);
        wbvJavascriptCore.setHorizontalScrollBarEnabled(false);

        // Read after the settings are applied, so this is the WebView's default agent.
        // sendPathToGoogleAnalytics may change the live agent later.
        userAgent = webSettings.getUserAgentString();

        myScrollView = (TwoDScrollView) findViewById(R.id.scene_scroller);
        // Touches on the scroll view go to onTouch for tap, hold and release handling.
        if (myScrollView != null) myScrollView.setOnTouchListener(this);

        // Folder of the downloaded script. Whether ipad.php exists in it decides between starting
        // the script and downloading it.
        webAppUrl = SharedFunctions.getFilesDirPath(this) + File.separator + "exec/";

        // The four arrow buttons start transparent and hidden. setMidResBorder and showSlotsAt
        // reveal them once pages are laid out.
        scrollForwardPageButton = (ImageButton) findViewById(R.id.scroll_forward_page_button);
        if (scrollForwardPageButton != null) {
            scrollForwardPageButton.setAlpha(0);
            scrollForwardPageButton.setVisibility(View.INVISIBLE);
        }

        scrollBackPageButton = (ImageButton) findViewById(R.id.scroll_back_page_button);
        if (scrollBackPageButton != null) {
            scrollBackPageButton.setAlpha(0);
            scrollBackPageButton.setVisibility(View.INVISIBLE);
        }

        scrollForwardSectionButton = (ImageButton) findViewById(R.id.scroll_forward_section_button);
        if (scrollForwardSectionButton != null) {
            scrollForwardSectionButton.setAlpha(0);
            scrollForwardSectionButton.setVisibility(View.INVISIBLE);
        }

        RelativeLayout rssBackContainer = (RelativeLayout) findViewById(R.id.rssBackButtonContainer);
        if (rssBackContainer != null) rssBackContainer.setVisibility(View.INVISIBLE);

        scrollBackSectionButton = (ImageButton) findViewById(R.id.scroll_back_section_button);
        if (scrollBackSectionButton != null) {
            scrollBackSectionButton.setAlpha(0);
            scrollBackSectionButton.setVisibility(View.INVISIBLE);
        }

        wbvJavascriptCore.setWebChromeClient(new BrasaViaWebChromeClient());
        wbvJavascriptCore.setWebViewClient(new BrasaViaWebViewClient(this));

        // Finds the remaining views, including grayContainer, which displayViewWithProgress needs.
        initVariables();

        initApplication();

        if (SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection")) {
            RelativeLayout specialSectionBackContainer = (RelativeLayout) findViewById(R.id.specialSectionBackButtonContainer);
            if (specialSectionBackContainer != null) specialSectionBackContainer.setVisibility(View.VISIBLE);
        }

        // The top and bottom ad slots each take the first stored ad of a matching type.
        checkForAdvertisement(new String[]{"top_of_page", "mobile_top_of_page"}, (LinearLayout) findViewById(R.id.top_advertisement_container));
        checkForAdvertisement(new String[]{"bottom"}, (LinearLayout) findViewById(R.id.footer_advertisement_container));

        Button myButton = (Button) findViewById(R.id.btn_send_debug_info);
        // The debug button shows only when log file writing is on. It sends the log file and shows
        // a toast with the result.
        myButton.setVisibility(Log.isLogFileEnabled() ? View.VISIBLE : View.INVISIBLE);
        myButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Log.getInstance().sendLogFile(new CallbackResult() {
                                                @Override
                                                public void onResult(boolean success) {
                                                    displayToast(success ? "Sent" : "Error, retry later!");
                                                }
                                            });
                                        }
                                    }
        );
    }

    /**
     * Creates the speech engine. When it initialises without error, a listener stops speech after
     * each finished utterance and tells the script to switch its speech button off.
     */
    public void initTTS() {
        try {

            textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.ERROR) {
                        TTSInitializedCorrectly = true;

                        if (textToSpeech != null) {
                            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                                @Override
                                public void onDone(String utteranceId) {
                                    // called when the text has been played completely by the text-to-speech engine
                                    stopText();

                                    executeJavascript("art_turnTextToSpeechButtonOff();");
                                }

                                @Override
                                public void onError(String utteranceId) {
                                }

                                @Override
                                public void onStart(String utteranceId) {
                                }
                            });
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class SplashPageWebViewClient extends CustomWebViewClient {
        public SplashPageWebViewClient(Context context) {
            super(context);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // A finish event for any URL other than the page's original one leaves the spinner
                // up.
                if (view.getOriginalUrl().equals(url)) {
                    pgrLandingPage.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.startsWith("local")) {
                    getInstance().handleLocal(url);
                    return true; // like we opened the page here.
                } else {
                    // like saying we didn't handle this URL (so we didn't open it here).
                    pgrLandingPage.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (url != null) {
                if (url.startsWith("local")) {
                    getInstance().handleLocal(url);
                }
            }
        }

    }


    /**
     * Shows search results in a popup WebView, unless one is already showing. In portrait the
     * popup spans the scroll view's width plus both side margins and half the screen height. In
     * landscape it takes the full height and either that width or, when the scroll view is at
     * least half the screen wide, half of it plus one margin: a 1000 pixel view with a 100 pixel
     * margin on a 1200 pixel screen gives 600.
     */
    public void openSearchPopup(String myURL) {
        if (!searchPopupIsShowing) {
            whichButtonClicked = "neither";
            statusOfPopup = "expanded";
            if (searchImage != null && enableHighlighting) {
                searchImage.setColorFilter(buttonHighlightColor);
            }
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenDensity = displayMetrics.density;
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
            int width;
            int height;
            if (BrasaViaUtil.isPortrait()) {
                width = myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2;
                height = screenHeight / 2;

            } else {
                if (myScrollView.getMeasuredWidth() < screenWidth / 2) {
                    width = myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2;
                } else {
                    width = (myScrollView.getMeasuredWidth() / 2) + myScrollView.getLeft();
                }
                height = screenHeight;
            }
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            final PopupWindow popup = new PopupWindow(BrasaVia.getInstance());
            searchPopupLayout = inflater.inflate(R.layout.popup_webview, (ViewGroup) findViewById(android.R.id.content), false);
            final WebView wv = searchPopupLayout.findViewById(R.id.popupwebview);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            wv.getSettings().setDatabaseEnabled(true);
            wv.getSettings().setDomStorageEnabled(true);
            wv.getSettings().setAppCacheEnabled(true);
            wv.setVerticalScrollBarEnabled(true);
            wv.setHorizontalScrollBarEnabled(false);
            wv.getSettings().setSupportZoom(false);
            wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            final ProgressBar pg = searchPopupLayout.findViewById(R.id.progBar);
            wv.setWebViewClient(new CustomWebViewClient(this) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links starting with "local" are handed to the app instead of the WebView,
                    // but only while the page shown comes from the app's own server.
                    // Other links show the spinner and hide the page until onPageFinished, and are
                    // remembered as the page to restore.
                    if (url.startsWith("local")) {
                        String pageUrl = view.getUrl();
                        String serverHost = Uri.parse(serverName).getHost();
                        if (pageUrl != null && serverHost != null && serverHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost())) {
                            BrasaVia.getInstance().handleLocal(url);
                        }
                    } else {
                        pg.setVisibility(View.VISIBLE);
                        wv.setVisibility(View.INVISIBLE);
                        view.loadUrl(url);
                        BrasaVia.lastLoadedUrlForSearch = url;
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    pg.setVisibility(View.GONE);
                    wv.setVisibility(View.VISIBLE);
                }
            });
            myURL = StringUtils.addProtocolDefault(myURL);
            // The first popup loads the decoded URL and remembers it; later popups restore the
            // last page shown instead.
            if (lastLoadedUrlForSearch.equals("")) {
                wv.loadUrl(StringUtils.decode(myURL));
                lastLoadedUrlForSearch = StringUtils.decode(myURL);
            } else {
                wv.loadUrl(lastLoadedUrlForSearch);
            }
            ImageView close = searchPopupLayout.findViewById(R.id.closebutton);

            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    whichButtonClicked = "dismiss";
                    statusOfPopup = "gone";
                    popup.dismiss();
                    if (searchImage != null && enableHighlighting) {
                        searchImage.setColorFilter(defaultButtonHighlightColor);
                    }

                }
            });
            final ImageView minimize = searchPopupLayout.findViewById(R.id.minimize);
            minimize.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    whichButtonClicked = "minimize";
                    popup.dismiss();
                }
            });

            // Set content view
            popup.setContentView(searchPopupLayout);

            // Set size of the popupwindow
            int ourWidth = width;
            int ourHeight = height;
            popup.setWidth(ourWidth);
            popup.setHeight(ourHeight);

            popup.setBackgroundDrawable(new ShapeDrawable());
            popup.setOutsideTouchable(false);
            popup.setFocusable(true);
            popup.setTouchable(true);
            popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, 0);

            //When the popup is dismised this will trigger
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onDismiss() {
                    // Any dismissal other than the close button reuses the popup. An expanded
                    // popup shrinks to a 200 by 200 box with a blank grey page, at the top right
                    // in portrait or the bottom left in landscape. A minimized popup grows back to
                    // full size and reloads lastLoadedUrlForSearch. Only the close button sets
                    // searchPopupIsShowing back to false.
                    if (whichButtonClicked.equals("dismiss")) {
                        searchPopupIsShowing = false;
                        popup.dismiss();
                    } else {
                        if (statusOfPopup.equals("gone") || statusOfPopup.equals("minimized")) {
                            wv.loadUrl(lastLoadedUrlForSearch);
                            minimize.setImageDrawable(getResources().getDrawable(R.drawable.closethumbs));
                            statusOfPopup = "expanded";
                            popup.setFocusable(true);
                            if (BrasaViaUtil.isPortrait()) {
                                popup.setWidth(myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2);
                                popup.setHeight(screenHeight / 2);
                            } else {
                                if (myScrollView.getMeasuredWidth() < screenWidth / 2) {
                                    popup.setWidth(myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2);
                                } else {
                                    popup.setWidth((myScrollView.getMeasuredWidth() / 2) + myScrollView.getLeft());
                                }
                                popup.setHeight(screenHeight);
                            }
                            popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, 0);
                        } else {
                            String stringToLoad = "<HTML><body style='color: #636363; background-color: #636363'></body></HTML>";
                            // The blank page is passed base64-encoded with an explicit UTF-8
                            // charset.
                            String base64 = Base64.encodeToString(stringToLoad.getBytes(StandardCharsets.UTF_8), 0);
                            wv.loadData(base64, "text/html; charset=utf-8", "base64");
                            statusOfPopup = "minimized";
                            minimize.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.closethumbs_up));
                            popup.setFocusable(false);
                            popup.setWidth(200);
                            popup.setHeight(200);
                            if (BrasaViaUtil.isPortrait()) {
                                popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, myScrollView.getMeasuredWidth() + myScrollView.getLeft() * 2 - 200, 0);
                            } else {
                                popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, screenHeight - 200);
                            }
                        }

                    }
                }
            });

            searchPopupIsShowing = true;
        }
    }

    /**
     * Returns the activity set in onCreate, or null before onCreate has run.
     */
    public static BrasaVia getInstance() {
        return instance;
    }

    /**
     * Fetches the settings for the splash page's paper and server and passes the response to
     * callback.
     */
    public void loadPaper(OnDownloadFinishListener callback) {
        try {
            refreshLayoutForPSetup(MainApplication.splashPagePsetup, MainApplication.splashPageMachine, callback);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Resets everything tied to the loaded edition. It closes the article panel, empties pages and
     * the slot views, replaces the shared editorial lists with empty ones and clears the pages
     * database path. clearArticleViewPager makes the next openArticle build a new fragment.
     */
    public void clearSharedVariables() {
        resizeFragments = true;
        resizeFragments("close", false);
        executeJavascript("art_closeTextArticle()");
        clearArticleViewPager = true;
        pages = new String[0];
        if (midResView != null) {
            midResView.removeAllViews();
        }
        MainApplication.editorialsHash = new HashMap<>();
        MainApplication.allEditorials = new ArrayList<>();
        MainApplication.allEditorialsWithoutPageLayouts = new ArrayList<>();
        MainApplication.editorialsAndGraphic = new ArrayList<>();
        MainApplication.editorialsAndAds = new ArrayList<>();
        MainApplication.editorials = new ArrayList<>();
        MainApplication.allIndexItems = new ArrayList<>();
        MainApplication.mCurrentIssuePagesDbPath = "";
        SharedFunctions.sendClearAnalitycsVisited(this);
    }

    /**
     * Switches to another edition from a special-section link. The link's pSetup is stored, a
     * usable pageToLoad becomes pageToScrollTo, shared state is cleared and the paper's settings
     * are fetched. When the response parses to a non-empty setup, the script is told to load the
     * edition and the command's lun is confirmed. Returns true as soon as the request is sent, not
     * when it finishes.
     */
    public boolean setNewspaperFromSpecialSection(String url) {
        log("setNewspaperFromSpecialSection");
        final String value = url;
        HashMap<String, String> params = BrasaViaUtil.fetchParams(value);
        final String pSetup = params.get("pSetup");
        SPEnter2.setString(getApplicationContext(), "xpSetup", pSetup);
        String pageToScroll = params.get("pageToLoad");
        // The strings "null" and "undefined" from the script count as no page.
        if (pageToScroll != null && !pageToScroll.equals("") && !pageToScroll.equals("null") && !pageToScroll.equals("undefined") ) {
            pageToScrollTo = pageToScroll;
        }
        final String machine = params.get("machine");
        final String edition = params.get("edition");
        final String issue = params.get("issue");
        final HashMap<String, String> myParams = params;
        clearSharedVariables();
        try {

            refreshLayoutForPSetup(pSetup, machine, new OnDownloadFinishListener() {

                @Override
                public void onDownloadFinished(boolean ok, Object data) {
                    String result = (String) data;
                    PSetup.getInstance().puts(StringUtils.getParamsNoDecode(result));
                    if (!PSetup.getInstance().isEmpty()) {
                        String xpaper = PSetup.getInstance().get("xpaper");
                        String paperName = SharedFunctions.getPaperName();
                        String js = "xc_setNewspaperAndRead('" + escapeJsString(pSetup) + "','" + escapeJsString(machine) + "','"
                                + escapeJsString(issue) + "','" + escapeJsString(edition) + "','"
                                + escapeJsString(paperName) + "','" + escapeJsString(xpaper) + "');";
                        resizeFragments = true;
                        resizeFragments("close", false);
                        browseButtonFunction();
                        executeJavascript(js);
                        confirmJavascriptChannel(myParams.get("lun"));
                        BrasaVia.getInstance().hideShowBackButtonFromSpecilaSection();

                    }

                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Decides how the app starts. Offline, it alerts the user and starts from the stored script if
     * ipad.php exists. Online, it reads the settings and either downloads the script, when
     * ipad.php is missing, or checks for an update. The final close takes effect only if
     * resizeFragments is already true, and the flag is cleared afterwards.
     */
    private void initApplication() {
        online = Utils.isNetworkAvailable(getApplicationContext());
        if (!online) {
            executeJavascript("alert('" + getString(R.string.offline) + "');");
            // The value 1 matches NETWORK_3G.
            network = 1;
            // Once the index has loaded, the script is only told that it is offline; before that,
            // the stored script is started if it exists.
            if (appStarted) {
                if (indexLoaded) {
                    executeJavascript("online = 0;");
                } else {
                    if (!new File(webAppUrl + "ipad.php").exists()) {
                        String msg = "alert('" + getString(R.string.offline_download) + "');";
                        wbvJavascriptCore.loadUrl(msg);
                    } else {
                        readDefaultParams();
                        startApplication();
                    }
                }

            } else {
                if (!new File(webAppUrl + "ipad.php").exists()) {
                    String msg = "alert('" + getString(R.string.offline_download) + "');";
                    wbvJavascriptCore.loadUrl(msg);
                } else {
                    readDefaultParams();
                    startApplication();
                }

            }


        } else {
            network = SharedFunctions.getSelectedNetwork(getBaseContext());
            readDefaultParams();
            if (!new File(webAppUrl + "ipad.php").exists()) {
                // version falls back to the subPath setting when readDefaultParams left it empty.
                if (StringUtils.isStringNullOrEmpty(version)) {
                    version = PSetup.getInstance().get("subPath");
                }
                try {
                    loadingText.setText(getString(R.string.msg_download_and_initialize));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ApplicationUpdate.downloadJavascript(BrasaVia.this);

            } else {
                loadingText.setText(getString(R.string.msg_loading_message));
                ApplicationUpdate.checkAndroidUpdate(BrasaVia.this);
            }
        }
        resizeFragments("close", false);
        resizeFragments = false;
    }

    /**
     * After a rotation, waits for the next layout of the startup view and then, once, tells the
     * script the new size (message 35 after 500 ms). It also restores the progress bar, rebuilds
     * the button bar and lays out the panels for the new orientation. An open search popup is
     * closed; because its flag is set back to true, message 34 reopens it at the new size two
     * seconds later.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final View view = findViewById(R.id.startup_view_controller);
        if (view != null) {
            view.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {

                            // get screen dimensions
                            Rect r = new Rect();
                            Window window = BrasaVia.this.getWindow();
                            window.getDecorView().getWindowVisibleDisplayFrame(r);
                            // Get other dimensions of the screen
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            // End of getting screen dimensions
                            int delay = 500;
                            sendMainThreadMessageDelayed(35, delay, null);

                            View view = findViewById(R.id.startup_view_controller);
                            if (view != null) {
                                // The listener removes itself so it runs for this rotation only.
                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            if (myAppProgressBarViewController != null) {
                                if (myAppProgressBarViewController.myProgressBarView.getVisibility() == View.VISIBLE) {
                                    myAppProgressBarViewController.showBar();
                                }
                            }
                            setupJsonButtons(articleCurrentlyOpen, firstIndexOpened, false);
                            justRotatedScreenResizeBug = true;
                            setLayoutByOrientation(newConfig);
                        }
                    }
            );
        }
        if (searchPopupIsShowing) {
            ImageView close = searchPopupLayout.findViewById(R.id.closebutton);
            if (close != null) {
                close.performClick();
            }
            searchPopupIsShowing = true;

        }
        sendMainThreadMessageDelayed(34, 2000, null);

    }

    /**
     * Lays out the panels for the orientation in newConfig. An open article or index stays open.
     * Otherwise a landscape tablet outside the lite edition opens the index of the last issue
     * beside the pages with fit mode off, and any other device closes the article and returns to
     * browsing.
     */
    private void setLayoutByOrientation(Configuration newConfig) {
        resizeFragments = true;

        if (articleCurrentlyOpen || firstIndexOpened) {
            resizeFragments("open", false);
        } else {
            //noinspection ConstantConditions
            if (MainApplication.isTablet && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !isLiteEdition()) {
                openIndex("local://openIndex?issue=" + SharedFunctions.getLastIssue(mContext));
                currentState = CurrentState.ARTICLE;
                fitMode = false;
                changeFitModeButtonState();
                changeFitModeButtonState();
                resizeFragments = true;
                resizeFragments("open", false);
            } else {
                executeJavascript("art_closeTextArticle();");
                currentState = CurrentState.BROWSE;
                changeButtonIcon();
                resizeFragments("close", false);
            }
        }
        getInstance().changeFitModeButtonState();
    }

    /**
     * Returns "graphic" when the current article in the article fragment has a graphic WebView
     * with a height. Otherwise it returns "text", including when no article fragment is open.
     */
    public String determineShareType() {
        String share_type = "text";
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
            Fragment frag = fragment;
            WebView webview = ((ArticleMode)frag).mViewPager.findViewWithTag(((ArticleMode)fragment).mCurrentPosition + "graphic");
            if (webview.getMeasuredHeight() > 0) {
                share_type = "graphic";
            }
        } catch (Exception ignored) {
        }
        return share_type;
    }

    /**
     * Adds a WebView for ad to layout, sized in density-independent pixels: width "320" at density
     * 2 becomes 640 pixels, and a size that is not an integer becomes 0. Returns true when HTML or
     * a URL was loaded, and false when the ad has neither or setup throws. With no layout it
     * returns true, so callers hide nothing.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public boolean setupAdvertisement(Advertisements ad, LinearLayout layout) {
        log("setupAdvertisement");
        boolean success = false;
        int height = 0;
        int width = 0;
        if (StringUtils.isInt(ad.getHeight())) {
            height = Integer.parseInt(ad.getHeight());
        }
        if (StringUtils.isInt(ad.getWidth())) {
            width = Integer.parseInt(ad.getWidth());
        }
        if (layout != null) {
            try {
                layout.setVisibility(View.VISIBLE);
                WebView webView = new WebView(this);
                layout.addView(webView);
                LinearLayout.LayoutParams myParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
                myParams.width = (int) (width * getResources().getDisplayMetrics().density);
                myParams.height = (int) (height * getResources().getDisplayMetrics().density);
                webView.setLayoutParams(myParams);
                // only reported as loaded once the whole setup below has completed
                boolean loaded = false;
                if (!StringUtils.isStringNullOrEmpty(ad.getAdHTML())) {
                    webView.loadDataWithBaseURL("http://www.google.com", ad.getAdHTML(), "text/html", "utf-8", null);
                    loaded = true;
                } else if (!StringUtils.isStringNullOrEmpty(ad.getAd_url())) {
                    webView.loadUrl(ad.getAd_url());
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                    loaded = true;
                }
                webView.getSettings().setAppCacheEnabled(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setHorizontalScrollBarEnabled(false);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webView.setVerticalScrollBarEnabled(false);
                webView.setWebViewClient(new CustomWebViewClient(this) {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        SharedFunctions.executeJS(view, "document.body.style.margin = 0;");
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        BrasaVia.this.openLink(url);
                        return true;
                    }
                });
                // Move events are consumed so dragging over the ad does not scroll it; taps still
                // reach the WebView.
                webView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean cancelTouch = false;
                        if (event.getAction() == MotionEvent.ACTION_MOVE){
                            cancelTouch = true;
                        }
                        return cancelTouch;
                    }
                });
                success = loaded;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            success = true;
        }
        return success;
    }

    public void hideAdvertisement(LinearLayout layout) {
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    public void handleLocal(String url) {
        // The permissive policy is also applied on the calling thread, since handlers below read
        // files and databases directly.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        HashMap<String, String> params = StringUtils.fetchParams(url);
        log("handleLocal " + url);
        // link to switch
        if (url.startsWith("local://xc_sqlLite")) {
            String results;
            try {
                // The SQL handler returns script code, which is run as it is.
                results = sqlHandler.execute(url);
                executeJavascript(results);
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("local://xc_autoLoginSuccess")) {

            Bundle intentbundle = new Bundle();
            try {
                intentbundle.putString("TAUID", params.get("TAUID"));
                intentbundle.putString("extid", params.get("extid"));
                intentbundle.putString("extraUserInfo",params.get("extraUserInfo"));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Login data from the script is forwarded in a broadcast to other parts of the app.
            BrasaVia.this.sendBrasaViaBroadcast("com.rennotra.brasavia.onlogin", intentbundle);

            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_autoLoginFailed")) {
            BrasaVia.this.sendBrasaViaBroadcast("com.rennotra.brasavia.onlogout");
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://xc_closeLandingPage")) {

            // The landing page slides up by its own height in 500 ms and is hidden when the
            // animation ends.
            TranslateAnimation anim = new TranslateAnimation(0f, 0f, 0f,
                    -wbvLandingPage.getHeight());
            anim.setDuration(500);
            anim.setFillAfter(false);
            wbvLandingPage.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    log("landing page -> hide");
                    wbvLandingPage.setVisibility(View.GONE);

                }
            });

            // An index held back by setIssuePath while the landing page was up opens now.
            if (openIndexAfterSplash) {
                openIndexAfterSplash = false;
                openIndex(indexURLToLoad);
                resizeFragments = true;
                resizeFragments("open",false);
            }
            // A landing page that has been shown once is not shown again until its version rises.
            if (SPEnter2.getString(mContext, "showLandingPageAnymore", "").equals(
                    "yes")) {
                SPEnter2.setString(mContext, "showLandingPageAnymore", "no");

            }
            confirmJavascriptChannel(params.get("lun"));
            // After a shown landing page, the stored option page intent is started again.
            if (didSplashShow) {
                didSplashShow = false;
                startActivity(optionPageIntent);
            }

        } else if (url
                .startsWith("local://xc_initPage_setExternalNewspaper")) {
            OptionPage.HandleLocalUrl.dispatch(wbvJavascriptCore, url);
            confirmJavascriptChannel(params.get("lun"));

        } else if (url
                .startsWith("local://xc_initPage_setNewspaperAndRead")) {
            OptionPage.HandleLocalUrl.dispatch(wbvJavascriptCore, url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url
                .startsWith("local://setNewspaperFromSpecialSection")) {
            // Confirmation happens inside the callback of setNewspaperFromSpecialSection.
            setNewspaperFromSpecialSection(url);
        } else if (url
                .startsWith("local://toastXandY")) {
            Toast.makeText(getInstance(),"x: " + params.get("x") + "& y: " + params.get("y"),Toast.LENGTH_LONG).show();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url
                .startsWith("local://stopDownloading")) {
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://art_getEditorials")) {
            mDatabaseHandler.getEditorials();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_doNotShowLandingPageAnymore")) {
            if (params.get("doNotShow").equals("true")) {
                SPEnter2.setString(mContext, "showLandingPageAnymore", "no");
            } else {
                SPEnter2.setString(mContext, "showLandingPageAnymore", "yes");
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://storeOffset")) {
            // Stores a scroll offset under the key edition:issue, for example A:7. If decoding or
            // parsing fails, the raw values form the key and the offset stays 0.
            String edition = "";
            String issue = "";
            int offset = 0;
            try {
                edition = StringUtils.decode(params.get("edition"));
                issue = StringUtils.decode(params.get("issue"));
                offset = Integer.parseInt(params.get("offset"));
            } catch (Exception e) {
                edition = params.get("edition");
                issue = params.get("issue");
            }
            String sKey = edition + ":" + issue;
            SPEnter2.setInteger(mContext, sKey, offset);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_setDefaultDb")) {
            database.setDefaultDb(params.get("db"));
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://saveLastIssueAndEdition")) {
            // Remembers the edition being read and reloads the pages database for it. The
            // special-section and custom-index checks run even if that reload fails.
            try {
                String lastIssue = StringUtils.decode(params.get("issue"));
                String lastEdition = StringUtils.decode(params.get("edition"));
                issueFromSetIssuePath = lastIssue;
                editionFromSetIssuePath = lastEdition;
                SharedFunctions.setLastIssue(mContext,lastIssue);
                SharedFunctions.setLastEdition(mContext,lastEdition);
                pagesDbFunctions();
            } catch (Exception e) {
                e.printStackTrace();
            }
            containsSpecialSection();
            try {
                containsCustomIndex();
            } catch (Exception e) {
                e.printStackTrace();
            }
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://unzipHighResImages")) {

            // Only files inside the current issue folder are touched. A preference keyed by the
            // folder path lets each folder unzip once. The flag is read once before either unzip,
            // so both archives are extracted in the same call when both exist.
            if (isInsideIssueFolder(getInstance().currentIssuePath, getInstance().currentIssuePath + params.get("filename"))) {
                boolean shouldUnzip = SPEnter2.getBoolean(mContext, getInstance().currentIssuePath + params.get("filename"), true);
                File unzippedTextFolder = new File(getInstance().currentIssuePath + params.get("filename") + "/archive.ziptext");
                File unzippedGraphFolder = new File(getInstance().currentIssuePath + params.get("filename") + "/archive.zipgraph");
                if (unzippedTextFolder.exists() && shouldUnzip) {
                    SPEnter2.setBoolean(mContext, getInstance().currentIssuePath + params.get("filename"), false);
                    HelperFileUtil.unzip(getInstance().currentIssuePath + params.get("filename") + "/archive.ziptext", new File(getInstance().currentIssuePath + params.get("filename")));

                }
                if (unzippedGraphFolder.exists() && shouldUnzip) {
                    SPEnter2.setBoolean(mContext, getInstance().currentIssuePath + params.get("filename"), false);
                    HelperFileUtil.unzip(getInstance().currentIssuePath + params.get("filename") + "/archive.zipgraph", new File(getInstance().currentIssuePath + params.get("filename")));
                }
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://showArticle")) {

            // Article mode is entered before the page lookup, which itself re-enters handleLocal
            // with an openArticle command.
            articleCurrentlyOpen = true;
            currentState = CurrentState.ARTICLE;
            changeButtonIcon();
            queryDatabaseForPageNumber(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://toggleFitState")) {
            // On a landscape tablet, fit mode shows a single page, so the right page label is
            // hidden while fit mode is on.
            if (params.containsKey("onOrOff")) {

                if (params.get("onOrOff").equals("on")) {
                    fitMode = true;
                    if(MainApplication.isTablet && !BrasaViaUtil.isPortrait()) {
                        this.setPageLabelVisibility(this.pageNumberTextViewRight, View.INVISIBLE);
                    }
                } else {
                    fitMode = false;
                    if(MainApplication.isTablet && !BrasaViaUtil.isPortrait()) {
                        this.setPageLabelVisibility(this.pageNumberTextViewRight, View.VISIBLE);
                    }
                }
                changeFitModeButtonState();
            }
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://displayDownloadButton")) {
            handleDownloadButton(true);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://hideDownloadButton")) {
            handleDownloadButton(false);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_execJavascriptInMainApplication")) {
            // Runs the decoded script code from the command. No confirmation is sent for this
            // command.
            String jsCode = params.get("js");
            if (jsCode != null) {
                jsCode = StringUtils.decode(jsCode);
            }
            executeJavascript(jsCode);
        } else if (url.startsWith("local://executeSqlQuery")) {
            localexecuteSqlQuery(url);
        } else if (url.startsWith("local://xc_checkIfShouldLoadPaper")) {
            // When the app came from a splash page whose paper and server are known, the paper is
            // loaded and the lun is confirmed once it arrives. Otherwise the script continues its
            // own start.
            if (MainApplication.comingFromSplashPage && !StringUtils.isStringNullOrEmpty(MainApplication.splashPageMachine) && !StringUtils.isStringNullOrEmpty(MainApplication.splashPagePsetup)) {
                loadPaper(new OnDownloadFinishListener() {
                    @Override
                    public void onDownloadFinished(boolean success, Object result) {
                        HashMap<String, String> paperParams = StringUtils.getParams((String) result);
                        String xpaper = paperParams.get("xpaper");
                        String paperName = paperParams.get("paperName");

                        SharedFunctions.executeJS(BrasaVia.wbvJavascriptCore, "xc_setNewspaperAndRead('" + MainApplication.splashPagePsetup + "','" + MainApplication.splashPageMachine + "','null','null','" + paperName + "','" + xpaper + "')");
                        confirmJavascriptChannel(params.get("lun"));

                    }
                });
            } else {
                executeJavascript("continue_st_init();");
                confirmJavascriptChannel(params.get("lun"));
            }
        } else if (url.startsWith("local://showPage")) {
            showPage(url);
        } else if (url.startsWith("local://hideStartupView")) {
            hideStartupView();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://closeArticleFragment")) {

            closingArticleMode();
            // The flag is raised for this call and lowered again, so later calls that do not raise
            // it leave the panels alone.
            resizeFragments = true;
            resizeFragments("close",false);
            resizeFragments = false;
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://getFromKey")) {

            // getFromKey receives the raw query string after the question mark.
            int questionMarkIndex = url.indexOf("?");
            String keyQuery = url.substring(questionMarkIndex + 1);
            getFromKey(keyQuery);

        } else if (url.startsWith("local://displayToast")) {

            String message = params.get("message");
            // Encoded spaces become spaces; other escapes are shown as they are.
            message = message.replace("%20", " ");
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://xc_startTextToSpeech")) {
            String pageId = params.get("pageId");
            String articleId = params.get("artId");
            String DB = params.get("paper");
            String issue = params.get("issue");
            String retardFactor = params.get("rate");
            String title = params.get("title");
            String subtitle = params.get("subtitle");
            // The engine is created again when onDestroy or a failure left it null.
            if (textToSpeech == null) {
                initTTS();
            }
            if (textToSpeech != null) {
                startTextToSpeech(pageId, articleId, DB, issue, retardFactor, title, subtitle);
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_stopTextToSpeech")) {
            if (textToSpeech != null && textToSpeech.isSpeaking()) {
                stopText();
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xcj_loadImage")) {
            Thread handleLoadImageThread = new Thread(){
                @Override
                public void run() {
                    handleLoadImage(url);
                }
            };
            PageView pageView = getPageView(getPageIdFromUrl(url));
            // Tasks alternate between the two image queues: the pointer goes 0, 1, 0, 1.
            loadImgPointer = (loadImgPointer+1) % myTaskQueue.length;
            // pages currently on screen get their images loaded first
            if(pageView == null || !pageView.getLocalVisibleRect(new Rect()))
                 myTaskQueue[loadImgPointer].addTask(handleLoadImageThread);
            else
                myTaskQueue[loadImgPointer].addTaskFirst(handleLoadImageThread);
        } else if (url.startsWith("local://getResultsFromFavorites")) {

            getResultsFromFavorites();
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://xcj_loadZippedImages")) {

            // Commands are queued and the queue is drained at once, each entry on its own thread.
            zippedImagesDownloadQueue.addLast(url);
            checkIfZippedImagesDownloadQueueIsEmpty();

        }
        else if (url.startsWith("local://xcj_loadMultiZippedImages")) {

            multiZippedImagesDownloadQueue.addLast(url);
            checkIfMultiZipDownloadQueueIsEmpty();

        } else if (url.startsWith("local://xcj_loadFullPage")) {
            // Full pages from zip files are loaded on backgroundQueue.
            backgroundQueue.addTask(new LoadZippedFullPageThread(
                    url));
        } else if (url.startsWith("local://xc_resetZoomForHR?")) {

            String newZoomForHR = params.get("ZOOM_FOR_HR");
            String currentZoomForHR = params.get("zoomForHR");
            // The threshold changes only when the script's current value is above the native one.
            if (Float.parseFloat(currentZoomForHR) > zoomForHR) {
                zoomForHR = Float.parseFloat(newZoomForHR);
            }

        } else if (url.startsWith("local://pageloader_window")) {
            handleWindowResize(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://openArticle")) {
            // Lite editions never open articles; the command is still confirmed.
            if (!getInstance().isLiteEdition()) {
                resizeFragments = true;
                log("local://openArticle url = " + url);
                String currentPageId = params.get("pageId");
                String currentArticleId = params.get("articleId");
                // Ids of "null" are ignored, and if opening fails the screen state goes back to
                // browsing.
                if (!currentPageId.equals("null") && !currentArticleId.equals("null")) {
                    try {
                        articleCurrentlyOpen = true;
                        currentState = CurrentState.ARTICLE;
                        changeButtonIcon();
                        openArticle(url, false);
                        // The panel opens full screen when the openInFullScreen preference is set.
                        resizeFragments("open",SPEnter2.getBoolean(mContext, "openInFullScreen", false));
                        setupJsonButtons(true,false, false);
                    } catch (Exception e) {
                        articleCurrentlyOpen = false;
                        currentState = CurrentState.BROWSE;
                        changeButtonIcon();
                    }
                }

            }

            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://openIndex")) {


            if (!getInstance().isLiteEdition()) {
                try {
                    String issue = params.get("issue");
                    String lastIssue = SharedFunctions.getLastIssue(mContext);

                    // An issue of "null" opens nothing here; on a landscape tablet the index opens
                    // after loading instead.
                    if (!issue.equals("null")) {
                        openIndex(url);
                        resizeFragments = true;
                        resizeFragments("open",false);

                    } else if (lastIssue.equals("") == false
                            || issue.equals("null")) {
                        if (MainApplication.isTablet && !BrasaViaUtil.isPortrait()) {
                            openIndexAfterLoading = true;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                fitMode = false;
                changeFitModeButtonState();
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_getImage_draw")) {
            handleImageDraw(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://pageloader_init")) {
            handlePageInit(url);
        } else if (url.startsWith("local://xcj_loadFullpage")) {
            handleFullPage(url);
        } else if (url.startsWith("local://xc_scrollToPage")) {
            try {
                // A scroll to the page already shown is skipped and confirmed directly. A page id
                // that does not parse still triggers the scroll, which confirms the lun itself.
                int newPage = Integer.parseInt(params.get("pageId"));
                if (newPage != pageShowed && pageShowed != -1 && newPage != -1)
                    scrollToPage(url);
                else
                    confirmJavascriptChannel(params.get("lun"));
            } catch (Exception e) {
                scrollToPage(url);
            }

        } else if (url.startsWith("local://xc_setZoom")) {
            setZoom(url);
        } else if (url.startsWith("local://xc_highlight")) {
            handleHighlight(url);
        } else if (url.startsWith("local://openSelect")) {
            openSelect(url);
        } else if (url.startsWith("local://xc_openBrowser")) {

            openBrowser(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_confirmLatest")) {

            getLatestIssue();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_confirmLoadLatest")) {

            confirmLoadLatest();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_WithContent")
                || url.startsWith("local://openEmail")
                || url.startsWith("local://xc_writeEmail")) {

            // The current article is shared with mode 4 and the type chosen by determineShareType.
            new Share(this, getCurrentEditorial(), determineShareType()).share(4);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_indexLoaded")) {

            // Gives the script the splash-page flags. After a paywall login it also stores the
            // active setup and runs the script's page check again, once.
            SharedFunctions.executeJS(wbvJavascriptCore, "comingFromSplashPage = " + MainApplication.comingFromSplashPage + ";");
            SharedFunctions.executeJS(wbvJavascriptCore, "splashPagePsetup =  '" + MainApplication.splashPagePsetup + "';");
            SharedFunctions.executeJS(wbvJavascriptCore, "splashPageMachine =  '" + MainApplication.splashPageMachine + "';");

            if (MainApplication.loggedInThroughPaywall) {
                MainApplication.loggedInThroughPaywall = false;
                SharedFunctions.executeJS(wbvJavascriptCore, "xc_localStorageX_setItem('openStore', '" + PSetup.getInstance().active() + "');");
                SharedFunctions.executeJS(wbvJavascriptCore, "xc_localStorageX_setItem('store_" + PSetup.getInstance().active() + "', '" + StringUtils.encode(PSetup.getInstance().toString()) + "');");
                SharedFunctions.executeJS(wbvJavascriptCore, "paywallLogin = '1';");
                SharedFunctions.executeJS(wbvJavascriptCore, "firstTimeValidation = '1';");
                SharedFunctions.executeJS(wbvJavascriptCore, "checkPage('','');");
            }

            loadIndex();
            confirmJavascriptChannel(params.get("lun"));

        } else if (url.startsWith("local://xc_deleteAllIssues")) {
            deleteAllIssues();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_showAdv")) {
            intentShowAd(url);
        } else if (url.startsWith("local://xc_deleteIssue")
                || url.startsWith("local://deleteIssue")) {
            deleteIssue(url);
        } else if (url.startsWith("local://xc_openLogin")) {
            // Confirms first, since the option page activity may take over the screen. A login
            // from a button, or with stored issues present, sets killFromOptionPage to false.
            confirmJavascriptChannel(params.get("lun"));
            int questionMarkIndex = url.indexOf("?");
            String parameterString = url.substring(questionMarkIndex + 1);
            try {
                if (parameterString.contains("fromButton=1") || getStoredIssues().size() > 0) {
                    killFromOptionPage = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Offline, the stored-issue menu is shown in place of the option page.
            if (!Utils.isNetworkAvailable(getApplicationContext())) {
                showOfflineMenu();
            } else {
                try {
                    if (params.containsKey("trackStartOfNetmetrix") && params.get("trackStartOfNetmetrix").equals("1")) {
                        // Message 36 sends the startup statistic one second later.
                        getInstance().sendMainThreadMessageDelayed(36, 1000, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intentOptionPage(parameterString);
            }

        } else if (url.startsWith("local://xc_openOptionPage")) {

            confirmJavascriptChannel(params.get("lun"));
            killFromOptionPage = false;
            intentOptionPage(params.get("url"));
        } else if (url.startsWith("local://xc_openSearch")) {
            openSearchPopup(params.get("url"));
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_openStore")) {

            String decodedUrl = StringUtils.decode(url);

            String appVersionName = AppUtils.getAppVersionName();
            if (MainApplication.isTablet) {
                intentOptionPage(decodedUrl.split("\\?")[1] + "?" + decodedUrl.split("\\?")[2] + "&isTablet=1&isPhone=0&isAndroid=" + appVersionName);
            } else {
                intentOptionPage(decodedUrl.split("\\?")[1] + "?" + decodedUrl.split("\\?")[2] + "&isPhone=1&isTablet=0&isAndroid=" + appVersionName);
            }
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_fetchNewspaperData")) {

            // The fetched settings are stored in the script's local storage under store_ plus the
            // active setup, and then the lun is confirmed.
            refreshLayoutForPSetup(params.get("pSetup"),params.get("machine"),new OnDownloadFinishListener() {
                @Override
                public void onDownloadFinished(boolean success, Object result) {
                    executeJavascript("xc_localStorageX_setItem('store_"+ PSetup.getInstance().active()+"', '" + StringUtils.encode((String) result) + "');");
                    confirmJavascriptChannel(params.get("lun"));
                }
            });
        } else if (url.startsWith("local://xcj_loadDatabase")) {
            // downloadDatabase confirms through its download callbacks.
            downloadDatabase(params);
        } else if (url.startsWith("local://xc_showExtra")) {
            handleExtra(url);
        } else if (url.startsWith("local://update_application")) {
            // The startup view is shown through a post on its own view, and the script is
            // downloaded again.
            myStartupViewController.post(new Runnable() {
                @Override
                public void run() {
                    showStartupView();
                }
            });
            log("UPDATE DEBUG 6");
            ApplicationUpdate.downloadJavascript(this);
        } else if (url.startsWith("local://xc_setIssuePath")) {
            setIssuePath(url);
        } else if (url.startsWith("local://xc_playVideo")) {
            playVideo(params);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_sendPathToGoogleAnalytics")) {
            sendPathToGoogleAnalytics(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://xc_closeApp")) {
            // Ends the whole process at once, without finishing the activity.
            System.exit(0);

        } else if (url.startsWith("local://savedIssueResults")) {
            OptionPage op = (OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage");
            if (op != null) {
                op.loadUrlFromBrasaVia(url);
            }
        } else if (url.startsWith("local://alert")) {
            localAlert(url);
        } else if (url.startsWith("local://confirm")) {
            localConfirm(url);
        } else if (url.startsWith("local://xc_printContent")) {
            // The HTML sits between html= and &title, and the title between &title= and &lun=.
            // Both are decoded, and the page is written to a temporary file that
            // PrintDialogActivity opens; an empty title is replaced by the current date and time
            // text.
            String printHTML = url.split("html=")[1].split("&title")[0];
            String title = StringUtils.decode(url.split("&title=")[1].split("&lun=")[0]);

            String filename = "tempPrintFile";
            String fileextension = ".html";
            File outputFile = null;
            try {
                outputFile = File.createTempFile(filename, fileextension);

                BufferedWriter bw = new BufferedWriter(new FileWriter(outputFile));
                bw.write(StringUtils.decode(printHTML));
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent printIntent = new Intent(this,
                    PrintDialogActivity.class);
            printIntent.setDataAndType(Uri.fromFile(outputFile), "text/html");

            if (!title.equals("")) {
                printIntent.putExtra("title", title);
            } else {
                Date today = new Date();

                printIntent.putExtra("title", today.toString());
            }
            startActivity(printIntent);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://nativeLocalConfirm")) {
            nativeLocalConfirm(url);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://showOfflineMenu")) {
            showOfflineMenu();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://showLoading")) {
            showLoading();
            confirmJavascriptChannel(params.get("lun"));
        }
        else if (url.startsWith("local://hideLoading")) {
            hideLoading();
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://shareDialogOpened")) {
            shareDialogOpen = true;
            confirmJavascriptChannel(params.get("lun"));
        }  else if (url.startsWith("local://shareDialogClosed")) {
            shareDialogOpen = false;
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://hideMidResView")) {
            handleMidResView(View.GONE);
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://showMidResView")) {
            handleMidResView(View.VISIBLE);
            confirmJavascriptChannel(params.get("lun"));
        }
        else if (url.startsWith("local://xc_heartbeat")) {
            // Clears the flag set by message 10, which records that the script replied.
            javascriptExecDead = false;
            confirmJavascriptChannel(params.get("lun"));
        } else if (url.startsWith("local://closeBrasaVia")) {
            MainApplication.comingFromBrasaVia = true;
            // When MainApplication.isRSSRunning is true, message 29 is posted; otherwise the
            // splash activity starts. Either way the activity finishes here.
            if(MainApplication.isRSSRunning) {
                getInstance().sendMainThreadMessage(29, null);
                finish();
            }
            else {
                startActivity(new Intent(mContext,SplashActivity.class));
                finish();
            }
        }
        else {
            // Unknown commands are still confirmed, so the script does not keep waiting on them.
            confirmJavascriptChannel(params.get("lun"));

        }
    }

    /**
     * Checks that childPath resolves to a path below basePath's folder. That folder is basePath
     * itself when it ends with a separator, otherwise its parent. With base /f/issue/ and child
     * /f/issue/../other, the canonical child /f/other is not below /f/issue/, so the result is
     * false. I/O errors also give false.
     */
    private static boolean isInsideIssueFolder(String basePath, String childPath) {
        try {
            String base = String.valueOf(basePath);
            File baseDir = (base.isEmpty() || base.endsWith("/") || base.endsWith(File.separator))
                    ? new File(base).getAbsoluteFile()
                    : new File(base).getAbsoluteFile().getParentFile();
            String baseCanonical = baseDir.getCanonicalPath();
            String childCanonical = new File(childPath).getAbsoluteFile().getCanonicalPath();
            String prefix = baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator;
            return childCanonical.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Turns the last path segment from yyyymmdd into yyyy-mm-dd, so 12345678 becomes 1234-56-78. A
     * segment shorter than eight characters is returned unchanged.
     */
    public String getIssueDateFromPath(String mFile) {
        log("getIssueDateFromPath " + mFile);
        String[] string1 = mFile.split("/");
        String date = string1[string1.length - 1];
        try {
            date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
        } catch (Exception e) {

        }
        return date;
    }

    /**
     * Resolves an article reference into an openArticle command. A pageid of -1 is looked up from
     * the file name in the pages database. The script first leaves its current mode, and then the
     * command is handled as if the script had sent it.
     */
    public void queryDatabaseForPageNumber(String queryString) {
        log("queryDatabaseForPageNumber " + queryString);
        int index = queryString.indexOf("?");
        String query = queryString.substring(index + 1);
        HashMap<String, String> params = StringUtils.getParams(query);
        String filename = params.get("filename");
        String xmlId = params.get("xmlid");
        String pageId = params.get("pageid");
        String localStr;
        if (pageId.equals("-1"))
            localStr = "local://openArticle?articleId=" + xmlId + "&pageId=" + mDatabaseHandler.getPageIdFromFilePath(filename);
        else
            localStr = "local://openArticle?articleId=" + xmlId + "&pageId=" + pageId;
        executeJavascript("pl_enableWebViewScroll();" +
                "xc_gMode = 0;" +
                "pl_exitVm();" +
                "xc_zoomS();" +
                "xc_noopMsg();");

        getInstance().handleLocal(localStr);
    }

    /**
     * Opens the article whose pageId and articleId are in the URL. A new ArticleMode fragment is
     * made when the panel shows another kind of fragment or clearArticleViewPager is set; an open
     * ArticleMode just moves to the article. A lastSearch value other than empty or "null" marks
     * the article as opened from a search result.
     */
    public void openArticle(String args, boolean fromSearch) {
        log("openArticle fromSearch " + fromSearch + " url = " + args);
        int index = args.indexOf("?");
        String query = args.substring(index + 1);
        HashMap<String, String> params = StringUtils.getParams(query);
        if (params.containsKey("pageId") && params.containsKey("articleId")) {
            if (params.get("pageId").equals("null") || params.get("articleId").equals("null"))
                return;
            int pageId = Integer.parseInt(params.get("pageId"));
            int artId = Integer.parseInt(params.get("articleId"));
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
            if (fragment == null || fragment instanceof Index ||
                    fragment instanceof ThumbnailMode || fragment instanceof OptionPageOfflineNativeFragment ||
                    fragment instanceof SearchModeOffline || clearArticleViewPager) {
                ArticleMode articleMode = new ArticleMode();
                Bundle args2 = new Bundle();
                args2.putInt("page", pageId);
                args2.putInt("xml", artId);
                args2.putBoolean("fromSearch", fromSearch);
                if (params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals("")) {
                    args2.putBoolean("showSearchResult", true);
                }
                articleMode.setArguments(args2);
                getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, articleMode).commit();
            } else {
                if (params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals("")) {
                    ArticleMode.fromSearch = true;
                    ArticleMode.showResult = true;
                }
                ((ArticleMode) fragment).goToArticle(pageId, artId, fromSearch);
            }
        }
    }

    /**
     * Dims the previous and next article buttons and gives them empty click handlers; openIndex
     * does this for the index screen on phones.
     */
    public void grayIndexIcons() {
        if (prevImage != null) {
            prevImage.setColorFilter(Color.parseColor("#333333"));
            prevImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                }
            });
        }
        if (nextImage != null) {
            nextImage.setColorFilter(Color.parseColor("#333333"));
            nextImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                }
            });
        }
    }

    /**
     * Opens the index for the issue in args, or refreshes an index that is already open. The
     * special-section URL is passed with showSections "1" unless the specialBeforeIndex setting is
     * "1", in which case it is "0". On phones the index button bar is loaded first.
     */
    public void openIndex(String args) {
        log("openIndex " + args);
        if (!MainApplication.isTablet) {
            setupJsonButtons(false, true, false);
            grayIndexIcons();
        }
        executeJavascript("pl_exitVm();" +
                "xc_justRotated=true;" +
                "xc_checkGmode();" +
                "xc_gMode = 0;");
        int index = args.indexOf("?");
        String query = args.substring(index + 1);
        HashMap<String, String> params = StringUtils.getParams(query);
        if (params.containsKey("issue")) {
            if (params.get("issue").equals("null"))
                return;
            String issue = params.get("issue");
            String openSecondIndexInstead = params.get("openSecondIndexInstead");
            String sectionToOpen = params.get("sectionToOpen");

            String special = "0";
            if (openSecondIndexInstead == null) {
                openSecondIndexInstead = "0";
            }
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);

            if (fragment == null || fragment instanceof ArticleMode || fragment instanceof ThumbnailMode ||
                    fragment instanceof OptionPageOfflineNativeFragment || fragment instanceof SearchModeOffline) {
                Index mIndex = new Index();
                Bundle args2 = new Bundle();
                args2.putString("issue", issue);
                args2.putString("openSecondIndexInstead", openSecondIndexInstead);
                args2.putString("sectionToOpen", sectionToOpen);
                String specialSectionUrl = getIndexSpecialUrl(!PSetup.getInstance().get("specialBeforeIndex").equals("1") ? "1" : special);
                args2.putString("specialSectionUrl", specialSectionUrl);
                mIndex.setArguments(args2);
                try {
                    getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mIndex).commit();
                } catch (IllegalStateException e) {
                    log(e.getMessage());
                }

            } else {
                Index mIndex = (Index) fragment;
                String specialSectionUrl = getIndexSpecialUrl(!PSetup.getInstance().get("specialBeforeIndex").equals("1") ? "1" : special);
                mIndex.updateSpecialSectionUrl(specialSectionUrl);
                mIndex.loadFirstIndex(issue);
            }
        }
    }

    /**
     * Counts the spreads before currentPage: doubleTrucks [false, true, false, false] and
     * currentPage 3 give 1.
     */
    private int getNumberOfDoubleTruckBeforeCurrentPage(int currentPage) {
        int numberOfPages = 0;
        if (doubleTrucks != null && doubleTrucks.length > 0) {
            for (int i = 0; i < currentPage; i++) {
                if (doubleTrucks.length <= i)
                    break;
                if (doubleTrucks[i]) {
                    numberOfPages++;
                }
            }
        }
        return numberOfPages;
    }

    /**
     * Opens the thumbnail grid at currentPage, tells it how many spreads come before that page,
     * and gives it the whole panel area.
     */
    private void openThumbnail(int currentPage) {
        log("openThumbnail " + currentPage);
        final ThumbnailMode thumbnailMode = new ThumbnailMode();
        Bundle args = new Bundle();
        args.putInt("currentPage", currentPage);
        args.putInt("numberOfDoubleTruckBeforePage", getNumberOfDoubleTruckBeforeCurrentPage(currentPage));
        args.putString("specialSectionUrl", getIndexSpecialUrl("0"));
        thumbnailMode.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, thumbnailMode).commit();
        currentState = CurrentState.THUMB;
        resizeFragments = true;
        changeButtonIcon();
        resizeFragments("open", true);
    }


    private void openHelp() {
        log("openHelp");
        if (!this.online) {
            tabUnavailableOffline();
        } else {
            MainApplication.backToRssAfterClose = false;
            executeJavascript("optionPageAction('help');");
        }
    }


    private void tabUnavailableOffline() {
        DialogUtils.simpleAlertOneButton(this, null, getString(R.string.msg_opt_tab_is_unvailable_offline), new DialogButton(getString(R.string.btn_ok), new OnAlertButtonClickListener() {
            @Override
            public void onClickListener() {

            }
        }));
    }

    private void openOptionPageOfflineNative() {
        Fragment fragment = OptionPageOfflineNativeFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, fragment).commit();
    }


    /**
     * Enters search mode in the newspaper panel. On a tablet outside the lite edition with no
     * previous search, the index of the last issue opens beside it.
     */
    private void openSearchPageOffline() {
        log("openSearchPageOffline");
        currentState = CurrentState.SEARCH;
        String issueDate = SharedFunctions.getLastIssue(mContext);
        if (SharedFunctions.getLastSearch(mContext).equals("") && !issueDate.equals("")) {
            if (MainApplication.isTablet && !isLiteEdition()) {
                resizeFragments = true;
                openIndex("local://openIndex?issue=" + issueDate);
            }
        }
        SearchModeOffline searchModeOffline = new SearchModeOffline();
        Bundle bundle = new Bundle();
        searchModeOffline.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, searchModeOffline).commit();
    }

    /**
     * The script's pageid is 1-based and scrollToPageId takes a 0-based index, so pageid 3 scrolls
     * to index 2.
     */
    private void showPage(String table) {
        log("showPage");
        int index = table.indexOf("?");
        String tableName = table.substring(index + 1);
        HashMap<String, String> params = StringUtils.getParams(tableName);
        int pageId = Integer.parseInt(params.get("pageid")) - 1;
        scrollToPageId(pageId);
    }

    /**
     * Runs the query in the URL and hands the rows to the index frame's xcj_loadTodoItems.
     */
    private void localexecuteSqlQuery(String query) {
        String result = getInstance().sqlHandler.executeReturningRows(query).toString();
        executeJavascript("document.getElementById('indexFrame').contentWindow.xcj_loadTodoItems(" + result + ");");
    }

    /**
     * Shows a script alert. The message goes into alert() without quotes, so the sender supplies a
     * script expression. The title, with single quotes removed, is kept in alertTitle.
     */
    private void localAlert(String url) {
        try {
            int index = url.indexOf("?");
            String urlString = url.substring(index + 1);
            HashMap<String, String> params = StringUtils.getParams(urlString);
            String message = params.get("message");
            String title = params.get("title");
            if (title == null)
                title = "";
            if (message == null)
                message = "";

            String script = "alert(" + message + ");";
            alertTitle = title.replaceAll("'", "");
            SharedFunctions.executeJS(wbvJavascriptCore, script);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a native dialog with OK and a cancel button labelled with the decoded cancelLabel;
     * only cancel calls back into the script.
     */
    private void nativeLocalConfirm(String url) {
        try {
            int index = url.indexOf("?");
            String urlString = url.substring(index + 1);
            HashMap<String, String> params = StringUtils.getParams(urlString);
            String message = params.get("message");
            String title = params.get("title");
            String cancelLabel = params.get("cancelLabel");
            if (title == null)
                title = "";
            if (message == null)
                message = "";
            if (cancelLabel == null)
                cancelLabel = "";
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(title)
                    .setMessage(StringUtils.decode(message))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    })
                    .setNegativeButton(StringUtils.decode(cancelLabel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedFunctions.executeJS(wbvJavascriptCore, "xc_showUserTipOfflineModeAgain();");
                        }

                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a script confirm. The title, without single quotes, goes into confirmTitle and the
     * callback name into confirmCallback.
     */
    private void localConfirm(String url) {
        try {
            int index = url.indexOf("?");
            String urlString = url.substring(index + 1);
            HashMap<String, String> params = StringUtils.getParams(urlString);
            String message = params.get("message");
            String title = params.get("title");
            String callback = params.get("callback");
            if (title == null)
                title = "";
            if (message == null)
                message = "";
            if (callback == null)
                callback = "";

            String script = "confirm(" + message + ");";
            confirmTitle = title.replaceAll("'", "");
            confirmCallback = callback;
            SharedFunctions.executeJS(wbvJavascriptCore, script);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the folder for one issue of one paper type: files/newsmemvol/type/issue.
     */
    private String getIssuesDirectory(String type, String issue) {
        return SharedFunctions.getFilesDirPath(this)
                .concat(File.separator).concat("newsmemvol")
                .concat(File.separator).concat(type)
                .concat(File.separator).concat(issue);
    }

    /**
     * Opens the first database file found under the issue folder read-only, and returns null when
     * it cannot be opened.
     */
    private SQLiteDatabase getIssuesDatabase(String type, String issue) {
        String path = getIssuesDirectory(type, issue);
        File file = new File(path);
        String dbPath = FileUtils.traverseDirectoryAndReturnDatabaseFile(file);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {

        }

        return db;
    }

    /**
     * Returns the html column of the article with the given page and article ids, or an empty
     * string. Both ids are parsed as longs before they go into the query text, so an id that is
     * not a number yields an empty string.
     */
    private String getArticleContent(String type, String issue, String pageId, String articleId) {
        String query;
        String articleInnerHtml = "";
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            query = "SELECT * FROM articles WHERE pageId = " + Long.parseLong(pageId) + " AND xmlId = " + Long.parseLong(articleId) + " LIMIT 1;";
            sqLiteDatabase = getIssuesDatabase(type, issue);
            cursor = sqLiteDatabase.rawQuery(query, null);
            while (cursor.moveToNext()) {
                articleInnerHtml = cursor.getString(cursor.getColumnIndex("html"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (sqLiteDatabase != null)
                sqLiteDatabase.close();
        }

        return articleInnerHtml;
    }


    /**
     * Stops speech, then speaks an empty string with QUEUE_FLUSH to drop anything still queued.
     */
    public void stopText() {
        if (textToSpeech != null && textToSpeech.isSpeaking()) {
            textToSpeech.stop();
            currentlySpeaking = false;
            HashMap<String, String> myHashAlarm = new HashMap();
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Reads an article's HTML aloud: the up-title, a pause (pauseAfterUpTitle, 800 ms by default),
     * the main title, a pause (pauseAfterMainTitle, 600 ms by default), then the body. The rate is
     * the speed value times 5, so "0.2" gives the normal rate 1.0; a speed that does not parse
     * uses 1.0.
     */
    public void speakTextBody(String speed, String body) {
        log("speakTextBody");
        if (body == null)
            return;

        Document document = Jsoup.parse(body);

        String elements = document.body().text();
        HashMap<String, String> myHashAlarm = new HashMap();
        StringBuilder s = new StringBuilder();

        textToSpeech.setLanguage(UtilsLang.getLanguage(this));

        try {
            textToSpeech.setSpeechRate(Float.parseFloat(speed) * 5.0f);
        } catch (Exception e) {
            textToSpeech.setSpeechRate(1.0f);
        }

        Elements upTitle = document.select(".uptitle");
        Elements mainTitle = document.select(".maintitle");
        String upTitleText = "";
        String mainTitleText = "";
        if (upTitle != null && upTitle.first() != null) {
            upTitleText = upTitle.first().text();
        }
        if (mainTitle != null && mainTitle.first() != null) {
            mainTitleText = mainTitle.first().text();
        }

        if (upTitle != null && upTitle.first() != null) {
            s.append(upTitleText);
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_FLUSH, null);
            s.delete(0, s.length());
            int sleep = 800;
            String pause = PSetup.getInstance().get("pauseAfterUpTitle");
            if (pause != null) {
                try {
                    sleep = Integer.parseInt(pause);
                } catch (Exception e) {

                }
            }
            textToSpeech.playSilence(sleep, TextToSpeech.QUEUE_ADD, null);
            // Title text is removed from the body so it is not spoken twice; every occurrence of
            // it is removed.
            elements = elements.replace(upTitleText, "");
        }


        if (mainTitle != null && mainTitle.first() != null) {
            s.append(mainTitleText);
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, null);
            s.delete(0, s.length());
            int sleep = 600;
            String pause = PSetup.getInstance().get("pauseAfterMainTitle");
            if (pause != null) {
                try {
                    sleep = Integer.parseInt(pause);
                } catch (Exception e) {

                }
            }
            textToSpeech.playSilence(sleep, TextToSpeech.QUEUE_ADD, null);
            elements = elements.replace(mainTitleText, "");
        }

        // speak the body in chunks of 3000 characters
        for (int i = 0; i < elements.length(); i++) {
            // A chunk is sent each time 3000 characters have been collected, so a 7000-character
            // body is spoken as 3000, 3000 and the last 1000 below.
            if (i % 3000 == 0 && i != 0) {
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
                textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, null);
                s.delete(0, s.length());
            }
            s.append(elements.charAt(i));
        }
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
        currentlySpeaking = true;
        textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, null);
        executeJavascript("art_turnTextToSpeechButtonOn();");
    }




    /**
     * Speaks a stored article from the issue database. The decoded headline and subtitle are
     * spoken first, each followed by a second of silence, and are removed from the body. Values
     * that are empty or "null" are skipped, and a subtitle is used only together with a headline.
     */
    public void startTextToSpeech(String pageId, String xmlId, String folder, String issue, String speed, String headline, String subTitle) {
        String body = getArticleContent(folder, issue, pageId, xmlId);
        if (body.equals("")) {
            return;
        }

        Document document = Jsoup.parse(body);

        textToSpeech.setLanguage(UtilsLang.getLanguage(this));

        try {
            textToSpeech.setSpeechRate(Float.parseFloat(speed) * 5.0f);
        } catch (Exception e) {
            textToSpeech.setSpeechRate(1.0f);
        }

        String elements = document.body().text();
        String headlineText;
        String subTitleText;
        try {
            headlineText = StringUtils.decode(headline.trim());
        } catch (Exception e) {
            e.printStackTrace();
            headlineText = "";
        }
        try {
            subTitleText = StringUtils.decode(subTitle.trim());
        } catch (Exception e) {
            e.printStackTrace();
            subTitleText = "";
        }
        StringBuilder s = new StringBuilder();
        HashMap<String, String> myHashAlarm = new HashMap();

        if (!headlineText.equals("null") && !headlineText.equals("")) {
            elements = elements.replace(headlineText, "");
            textToSpeech.speak(headlineText, TextToSpeech.QUEUE_ADD, myHashAlarm);
            textToSpeech.playSilence(1000, TextToSpeech.QUEUE_ADD, myHashAlarm);

            if (!subTitleText.equals("null") && !subTitleText.equals("")) {
                elements = elements.replace(subTitleText, "");
                textToSpeech.speak(subTitleText, TextToSpeech.QUEUE_ADD, myHashAlarm);
                textToSpeech.playSilence(1000, TextToSpeech.QUEUE_ADD, myHashAlarm);
            }

        }


        // speak the body in chunks of 3000 characters
        for (int i = 0; i < elements.length(); i++) {
            if (i % 3000 == 0 && i != 0) {
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
                textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, myHashAlarm);
                s.delete(0, s.length());
            }
            s.append(elements.charAt(i));
        }
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
        textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, myHashAlarm);
        executeJavascript("art_turnTextToSpeechButtonOn();");
    }

    /**
     * Reads the favorites table and passes the rows, as JSON inside single quotes, to
     * xcj_getPublicationStoredResults on the option page when that page is registered.
     */
    public JSONArray getResultsFromFavorites() {
        log("getResultsFromFavorites");
        JSONArray favoritesResults = null;
        try {
            favoritesResults = getInstance().sqlHandler.executeReturningRows("local://xc_getFavorites?query=" + StringUtils.encode("SELECT * FROM favorites;") + "&databaseName=" + "database.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        OptionPage optionPage = (OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage");
        WebView webView = optionPage != null ? optionPage.webView : null;
        SharedFunctions.executeJS(webView, "xcj_getPublicationStoredResults('" + favoritesResults + "');");
        return favoritesResults;
    }

    /**
     * Deletes the favorite for pSetup, with the value quoted by sqlEscapeString, then sends the
     * updated list to the option page.
     */
    public String deleteResultFromFavorite(String pSetup) {
        log("deleteResultFromFavorite " + pSetup);
        String result = null;
        try {
            result = getInstance().sqlHandler.execute("local://xc_getFavorites?query=" + StringUtils.encode("DELETE FROM favorites where pSetup= " + DatabaseUtils.sqlEscapeString(pSetup) + ";") + "&databaseName=" + "database.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        getResultsFromFavorites();
        return result;
    }

    /**
     * Reads key from the option page preferences and returns its value to the index frame.
     */
    private void getFromKey(String url) {
        String key = StringUtils.getParams(url).get("key");
        String value;
        if (key != null) {
            try {
                value = SPOptionPage.getString(BrasaVia.this, key);
                log("getFromKey key = " + key + " value = " + value);
                executeJavascript("document.getElementById('indexFrame').contentWindow.xcj_getFromKey(" + "'" + value + "','" + key + "');");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Returns the screen to browsing: clears the article and index flags, rebuilds the browse
	 * button bar and refreshes the button icons.
	 */
	public void closingArticleMode(){
		log("closingArticleMode");

		firstIndexOpened = false;
		articleCurrentlyOpen = false;
		currentState = CurrentState.BROWSE ;
		setupJsonButtons(false,false,false);
		changeFitModeButtonState();
		changeButtonIcon();
	}

	/**
	 * One dialog object is reused for every show and hide.
	 */
	public void showLoading(){
		_progressDialog.setIndeterminate(true);
		_progressDialog.setMessage(getString(R.string.msg_loading_message));
		_progressDialog.show();
	}
	public void hideLoading(){
		_progressDialog.hide();
	}

	/**
	 * Returns the digits after the first lower-case pageid= in url, or 0 when there is none:
	 * "...&pageid=12&..." gives 12.
	 */
	private static int getPageIdFromUrl(String url){
		Pattern p = Pattern.compile("pageid=([0-9]+)");
		Matcher m = p.matcher(url);
		while (m.find()) {
			String s = m.group(1);
			return Integer.parseInt(s);
		}
		return 0;
	}
	/**
	 * Opens the decoded video URL in any app that plays mp4.
	 */
	private void playVideo(HashMap<String, String> map){
		String videoValue = map.get("video");
		try {
			String newUrl = StringUtils.addProtocolDefault(StringUtils.decode(videoValue));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(newUrl), "video/mp4");
			startActivity(intent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Sets currentIssuePath from the path parameter and rejects paths that resolve outside the
	 * files directory. The third segment of the path is taken as the issue, so
	 * newsmemvol/paper/123 gives 123. On a landscape tablet the index opens when the
	 * enableVmodeAndFitOrientation setting is "1", held back while the landing page is up;
	 * otherwise only the page count is recomputed.
	 */
	private void setIssuePath(String url){
		HashMap<String, String> map = BrasaViaUtil.fetchParams(url);

		String tempPath = map.get("path");

		String filesDirPath = SharedFunctions.getFilesDirPath(this);
		String issuePath = filesDirPath + File.separator + tempPath + File.separator;
		if (!isInsideDirectory(filesDirPath, issuePath)){
			log("setIssuePath rejected " + tempPath);
			confirmJavascriptChannel(map.get("lun"));
			return;
		}
		currentIssuePath = issuePath;
		log("setIssuePath " + currentIssuePath);
		String issue = "";
		try {
			issue = (tempPath.split("/"))[2];
            if (shouldUseDefaultCalendarIcon)
			JsonKeys.setupCalendarIcon(calendarImage,getApplicationContext());
		}catch (Exception e){
			e.printStackTrace();
		}

		// #Conditions for open in FIT mode or Vmode
		try {
			if(MainApplication.isTablet && !BrasaViaUtil.isPortrait() && !issue.equals("")){
				if ("1".equals(PSetup.getInstance().get("enableVmodeAndFitOrientation"))){
					if (didSplashShow){
						indexURLToLoad = "local://openIndex?issue=" + issue;
						openIndexAfterSplash = true;
					}else{
						openIndex("local://openIndex?issue=" + issue);
						resizeFragments = true;
						resizeFragments("open",false);
					}
				}
				else
					numberPagesToShow = getNumberPageToShow();

			}
		}catch (Exception e){
			e.printStackTrace();
		}
		try {
			// A numeric pageToScrollTo is handed to the script here; a label waits for
			// handlePageInit.
			if(!pageToScrollTo.equals("")){
				if(NumberUtils.isNumber(pageToScrollTo)){

					executeJavascript("pageToScrollToFromSetNewspaper = "+Integer.parseInt(pageToScrollTo)+";");
					pageToScrollTo = "";
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		confirmJavascriptChannel(map.get("lun"));

	}//End setIssuePath

	/**
	 * Returns true when path resolves to baseDir itself or to anything below it. Comparing
	 * canonical paths keeps ../ segments from leading outside. I/O errors give false.
	 */
	private static boolean isInsideDirectory(String baseDir, String path){
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}catch (IOException e){
			return false;
		}
	}

	// =============================================================
	// # Startup view methods
	// =============================================================

	public void hideStartupView(){
		// Shrinks the startup view to nothing rather than hiding it. disableSplash then blocks
		// both this method and showStartupView, so the view does not come back.
		if (disableSplash){
			return;
		}
		ViewGroup.LayoutParams params = myStartupViewController.getLayoutParams();
		params.height = 0;
		params.width = 0;
		myStartupViewController.invalidate();
		myAppProgressBarViewController.hideBar();
		loadingText.setVisibility(View.INVISIBLE);
		disableSplash = true;
	}

	void showStartupView(){
		if (disableSplash){
			return;
		}
		ViewGroup.LayoutParams params = myStartupViewController.getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		myStartupViewController.invalidate();

	}


	/**
	 * Drops the queued tasks in every queue and cancels the running database and multi-zip
	 * downloads.
	 */
	private void resetQueue(){
		backgroundQueue.dumpAllTasksAndRestart();
		hrQueue.dumpAllTasksAndRestart();

		for (TaskQueue queue : myTaskQueue) {
			queue.dumpAllTasksAndRestart();
		}
		if (downloadFile != null){
			downloadFile.cancel(true);
		}

		for (DownloadFileTask task:multizipTasks) {
			if (task != null){
				task.cancel(true);
			}
		}
		multizipTasks.clear();
	}
	/**
	 * Keeps the screen on, shows the grey overlay and the progress bar at 0, and hides the left
	 * page label (8 is View.GONE).
	 */
	private void displayViewWithProgress() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		grayContainer.setVisibility(View.VISIBLE);
		setPageLabelVisibility(pageNumberTextViewLeft, 8);
		editionProgressContainer.setVisibility(View.VISIBLE);
		editionProgressBar.setProgress(0);
	}

	/**
	 * Downloads an issue's pages database. The queues are reset, confirmations are halted, the
	 * target path is checked against the files directory, old data for the issue is purged, and
	 * the file is then downloaded to the _pagesZip path. One callback confirms the lun after an
	 * integrity check; another loads the pages, hides the progress views and offers a retry when
	 * the editorials cannot be read. Any failure during setup confirms the lun with forward true.
	 */
	public void downloadDatabase(final HashMap<String, String> params){
		log("downloadDatabase");
		haltJSConfirm = true;
		resetQueue();

		String path;
		// A localUrl ending in .zip passes the flag "1", which marks the download as a zip.
		boolean isZip = params.get("localUrl").endsWith(".zip");
		MainApplication.toLoad = BrasaViaUtil.fetchParams(StringUtils.decode(params.get("toLoad"))).get("adtype");
		try {
			String url = params.get("toLoad");
			String filesDirPath = SharedFunctions.getFilesDirPath(this);
			path = filesDirPath + File.separator + StringUtils.decode(params.get("localUrl").replace("./", "/"));
			if (!isInsideDirectory(filesDirPath, path)){
				throw new IllegalArgumentException("localUrl outside of files directory");
			}
			dbToLoadFrom = path;
			final String finalLocalFile = path.replace("_pages", "_pagesZip");
			String lastIssue = SharedFunctions.getLastIssue(mContext);

			// If the user has a subscription: add a uAVCC parameter to the adfile request
			if(!iabPublicKey.equals("") && !lastIssue.equals("")){
				String ret = checkReceipt();
				if(!ret.equals("")){
					String uAVCC = "UAVCC_SECRET_PLACEHOLDER";
					uAVCC = StringUtils.generateHash(uAVCC);
					url = url + "&uAVCC=" + uAVCC;

					checkRecurrenceOfSubscription(ret);
				}
			}


			displayViewWithProgress();
			currentlyDownloadingPagesDb = true;
			final DownloadFileParams mDownloadFileParams = new DownloadFileParams(url, finalLocalFile, isZip ? "1":"0");
			String tmpIssueDir = "";
			try {
				tmpIssueDir =  new File(params.get("localUrl")).getParent().replaceFirst("\\.\\/","");
			}catch (Exception ignore){
			}


			// PurgeTask first removes older data of this issue. The download starts only in
			// onFinish, and any open database that the purge deletes is closed through
			// onDeleteIssueDatabase.
			new PurgeTask(getApplicationContext(), tmpIssueDir, new PurgeTask.PurgeCallback() {
				@Override
				public void onFinish() {
					downloadFile = new DownloadFileTask();
					downloadFile.registerCallback(new ConfirmJsAfterDbIntegrity(finalLocalFile, new ConfirmToJavascriptCallback(params.get("lun"))));
					downloadFile.registerCallback(new AddFirstPagesToDatabase(finalLocalFile, new com.brasavia.android.callback.Callback() {
						@Override
						public void execute(Boolean result) {
							log("downloadDatabase -> finished "+result);

							changeVisibility();
							setPageLabelVisibility(pageNumberTextViewLeft, 0);
							// Message 39 runs changeVisibility again after 15 seconds; the flag
							// keeps only one such message pending.
							if (!dismissAlreadyScheduled)
								sendMainThreadMessageDelayed(39, 15000, null);
							dismissAlreadyScheduled = true;

							try {

								new DatabaseHandler(MainApplication.mCurrentIssuePagesDbPath).getEditorials();
								containsCustomIndex();
							}catch (Exception e){

								// When the editorials cannot be read after a reported success, the
								// user may cancel, which confirms with false, or retry the whole
								// download.
								if (result) {
									if(!Utils.isNetworkAvailable(getApplicationContext())){
										DialogUtils.simpleAlertOneButton(BrasaVia.getInstance(), "",getString(R.string.error_adfile),new DialogButton(getString(R.string.btn_cancel), new OnAlertButtonClickListener() {
											@Override
											public void onClickListener() {
												showOfflineMenu();
												new ConfirmToJavascriptCallback(params.get("lun")).execute(false);
											}
										}));
									}else{
										DialogUtils.simpleAlertTwoButton(BrasaVia.getInstance(), "",getString(R.string.error_adfile), new DialogButton(getString(R.string.btn_cancel), new OnAlertButtonClickListener() {
											@Override
											public void onClickListener() {
												executeJavascript("optionPageAction('home');");
												new ConfirmToJavascriptCallback(params.get("lun")).execute(false);
											}
										}), new DialogButton(getString(R.string.btn_retry), new OnAlertButtonClickListener() {
											@Override
											public void onClickListener() {
												downloadDatabase(params);
											}
										}));
									}

								}

								e.printStackTrace();
							}
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

							currentlyDownloadingPagesDb = false;
						}
					}));
					downloadFile.registerErrorCallback(new TaValidationErrorCallback());
					downloadFile.execute(mDownloadFileParams);

				}

				@Override
				public void onDeleteIssueDatabase(String dbPath) {
					try{
						sqlHandler._databases.close(dbPath);
					}catch (Exception e){
						log(e.getMessage());
					}
				}
			}).execute();
		}catch (Exception e){
			confirmJavascriptChannel(params.get("lun"), true);

		}

	}

	/**
	 * Builds the recurring-payment URL from the recurPaymentsUrl setting, the build's pSetup and
	 * the encoded purchase JSON. Returns an empty string when the setting is empty.
	 */
	public String checkRecurrenceOfSubscription(String productJson){
		String ret = "";
		try{
			if (!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("recurPaymentsUrl"))){
				String url = StringUtils.decode(PSetup.getInstance().get("recurPaymentsUrl")) + "?";
				url += "pSetup=" + SharedFunctions.getBuildPSetup(this);
				url += "&productJson="+StringUtils.encode(productJson);
				ret = StringUtils.addProtocolDefault(url);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns the purchase JSON of the first SKU in the allSkus setting that the user owns, or an
	 * empty string.
	 */
	public String checkReceipt(){

		String  ret="";
		if(!StringUtils.isStringNullOrEmpty(PSetup.getInstance().get("allSkus"))){
			String allSkus = PSetup.getInstance().get("allSkus");
			try {
				String[] skus = StringUtils.decode(allSkus).split(",");
				for (String sku : skus) {
					String productJson = checkSku(sku);
					if(productJson.equals("")){
						continue;
					}
					return productJson;
				}

			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return ret;
	}
	/**
	 * Returns skuInformation, which is reset to empty first. When the billing helper is created
	 * here, the value is set by its setup listener; an existing helper is queried directly.
	 */
	public String checkSku(final String skuToCheck){
		skuInformation = "";
		try{
			if (MainApplication.iabGooglePlayHelper == null){
				MainApplication.iabGooglePlayHelper = new IabHelper(mContext, iabPublicKey);
				MainApplication.iabGooglePlayHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					@Override
					public void onIabSetupFinished(IabResult result)
					{
						if (result.isSuccess()) {
							skuInformation = checkSkuAfterSetup(skuToCheck);
						}
					}
				});
			} else {
				skuInformation = checkSkuAfterSetup(skuToCheck);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return skuInformation;
	}
	/**
	 * Asks the billing service (API version 3) for owned subscriptions and returns the purchase
	 * data whose productId equals skuToCheck. A response code other than 0, or a missing list,
	 * gives an empty string.
	 */
	public String checkSkuAfterSetup(String skuToCheck){
		log("checkSkuAfterSetup " + skuToCheck);
		String ret = "";
		try{
			Bundle ownedItems = MainApplication.iabGooglePlayHelper.mService.getPurchases(3, getPackageName(), "subs", null);

			int response = IabHelper.getResponseCodeFromBundle(ownedItems);

			if (response == 0) {
				if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
						&& ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
						&& ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					if (purchaseDataList == null){
						return ret;
					}
					for (int i =0; i< purchaseDataList.size();i++){
						String purchaseData = purchaseDataList.get(i);
						JSONObject json = new JSONObject(purchaseData);
						String sku = json.getString("productId");


						if (sku.equals(skuToCheck)) {
							return  json.toString();
						}
					}
				}
			}

		} catch( Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Reloads the page numbers and editorials for the last issue and edition. It shows the
	 * download button when the issue's status is neither 5 nor 13, the same two statuses that hide
	 * it in addButtonToParent and handleDownloadButton.
	 */
	public void pagesDbFunctions(){
		log("pagesDbFunctions");
		try {
			getPageNumbersInDb();
			mDatabaseHandler = new DatabaseHandler("");
			String issue = SharedFunctions.getLastIssue(mContext);
			String type = SharedFunctions.getLastEdition(mContext);
			MainApplication.mCurrentIssuePagesDbPath = mDatabaseHandler.getCurrentPagesDb(this, issue, type, false);
			log("pages db -> "+MainApplication.mCurrentIssuePagesDbPath+", "+issue+", "+type);
			mDatabaseHandler.setPath(MainApplication.mCurrentIssuePagesDbPath);
			mDatabaseHandler.getEditorials();

			int databaseStatus = mDatabaseHandler.getCurrentDatabaseStatus(this, SharedFunctions.getLastIssue(this), SharedFunctions.getLastEdition(this));
			if (databaseStatus != 5 && databaseStatus != 13){
				if (downloadButtonLayout != null)
					downloadButtonLayout.setVisibility(View.VISIBLE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Passes a page's extra links to the slot view showing it. The script's page id is turned into
	 * an index through translateId, and the slot must still hold that index. The lun is confirmed
	 * even when nothing matched.
	 */
	private void handleExtra(String url) {
		int indexOfParameter = url.indexOf("?");
		String searchString = url.substring(indexOfParameter+1);
		HashMap<String, String> params = StringUtils.getParams(searchString);
		try{
			String param_pageId = params.get("pageid");
			String param_extralinks = params.get("extralinks");
			String param_label = params.get("label");
			String param_date = params.get("date");
			String param_edition = params.get("edition");

			if (param_pageId != null && param_extralinks != null){
				param_pageId = translateId.get(param_pageId)+"";
				int number = Integer.parseInt(param_pageId);
				if (number < pages.length){
					int pageIdImOnImView2 = (number%3);
					PageView pageLeftImage = (PageView) midResView.findViewById(pageIdImOnImView2);
					if (pageLeftImage != null && pageLeftImage.pageId==number){

						pageLeftImage.handleExtra(param_extralinks, currentIssuePath, param_label, param_date, param_edition);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		confirmJavascriptChannel(params.get("lun"));
	} // End method Handle Extra

	/**
	 * Called once the script's index is ready. It hides the startup view and the loading layout,
	 * tells the script the WebView's size and orientation, checks the login and looks for an
	 * update of the hybrid folder.
	 */
	private void loadIndex() {
		//skip to load the index again if already loaded
		indexLoaded = true;

		//hide the splash screen
		if (!disableSplash){
			hideStartupView();
			myStartupViewController.requestLayout();

			hideMidResView();

		}
		wbvJavascriptCore.invalidate();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		executeJavascript("xc_configurationChanged("+wbvJavascriptCore.getMeasuredWidth() +", "+wbvJavascriptCore.getMeasuredHeight()+", \""+ BrasaViaUtil.getOrientation()+"\");");
		executeJavascriptAfterJsLoaded();
		wbvJavascriptCore.requestLayout();
		hybridUpdated();

	}

	/**
	 * Hides the scene layout that covers the pages while they load; handleWindowResize makes it
	 * visible again.
	 */
	private void hideMidResView(){
		try {
			RelativeLayout midLoadingSceneLayout = (RelativeLayout) findViewById(R.id.scene_layout);
			if(midLoadingSceneLayout != null){
				midLoadingSceneLayout.setVisibility(View.GONE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Asks the pages database handler whether the last issue has a custom index.
	 */
	public void containsCustomIndex(){
		String issue = SharedFunctions.getLastIssue(this);
		mDatabaseHandler.checkIfCustomIndex(this, issue);

	}
	/**
	 * Looks up, asynchronously, whether the edition has special sections; it runs only after
	 * saveLastIssueAndEdition has set both issue and edition. A 200 response whose HTML contains
	 * the special-section marker comment turns the flag and the supplements preference on and
	 * shows the button. Otherwise both are turned off and the button hides, unless the reader is
	 * inside a special section.
	 */
	public void containsSpecialSection(){
		if(!editionFromSetIssuePath.equals("") && !issueFromSetIssuePath.equals("") ){
			MainApplication.sizeThumbnail = 0; 
			String url = getIndexSpecialUrl(0+"");

			//look if contains special section
			aq.ajax(url, String.class, new AjaxCallback<String>(){

				@Override
				public void callback(String url, String html, AjaxStatus status) {

					if (status.getCode()==200 && html.contains("<!-- Special Section -->")){

						containsSpecialSections = true;

						if (imgSpecialSections != null && imgSpecialSections.getParent() != null){
							((View)imgSpecialSections.getParent()).setVisibility(View.VISIBLE);
						}

						SPEnter2.setBoolean(getApplicationContext(), "containSupplements",true);

					}else{
						containsSpecialSections = false;
						SPEnter2.setBoolean(getApplicationContext(), "containSupplements",false);

						if (!SPEnter2.getBoolean(getApplicationContext(),"isInSpecialSection")){
							if (imgSpecialSections != null && imgSpecialSections.getParent() != null){
								((View)imgSpecialSections.getParent()).setVisibility(View.INVISIBLE);
							}
						}
					}
				}
			});

		}
	}

	/**
	 * Shows the back-to-main-edition button only while the isInSpecialSection preference is set.
	 */
	public void hideShowBackButtonFromSpecilaSection() {
		RelativeLayout specialSectionBackButtonContainer = (RelativeLayout) findViewById(R.id.specialSectionBackButtonContainer);
		if (specialSectionBackButtonContainer != null) {
			boolean isInSpecialSection = SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection");
			int visibility = isInSpecialSection ? View.VISIBLE : View.GONE;
			specialSectionBackButtonContainer.setVisibility(visibility);
		}
	}

	public void backToMainEditionFromSpecialSection(View view) {
		String jsCode = "try{ hybrid_openParentEdition(); }catch(err){ console.log(err); }";
		executeJavascript(jsCode);
	}

	/**
	 * Starts the option page with a link built from idurl. A stored tab replaces the first
	 * /name.php? segment, so /x/home.php?a=1 with tab login.php becomes /x/login.php?a=1, and the
	 * tab is used once. A link without the brasavia keyword gets the server name in front. The
	 * storage limit, connectivity, token, version, issue, edition, network and device flags are
	 * then added where missing, and the result is saved as the last option page URL.
	 */
	protected void intentOptionPage(String idurl) {
		Intent intent = new Intent(this, OptionPage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MainApplication.shouldSetTriggerFlag = false;
		if (!StringUtils.isStringNullOrEmpty(optionPageTabToOpen)) {
			idurl = idurl.replaceFirst("\\/[a-zA-Z_a-zA-Z]*\\.php\\?", "/" + optionPageTabToOpen + "?");
			optionPageTabToOpen = "";
		}
		String link = idurl;
		try {
			link = StringUtils.addProtocolDefault(idurl);
			if (!link.contains("brasavia")) {
				link = serverName + "/" + StringUtils.decode(idurl);
			}
			// the limit parameter carries the max number of stored editions
			link = link + "&limit=" + SharedFunctions.getMaxNumberOfEditionToStore(this);
			if (!"".equals(SPOptionPage.getString(this, "connectivity"))) {
				link = link + "&connectivity=" + SPOptionPage.getString(this, "connectivity");
			}
			if (SPEnter2.contains(getApplicationContext(), "TOKEN")) {
				// A token of "null" in the link is replaced by the stored token, and a link
				// without any token gets it appended.
				if (link.contains("TOKEN=null")) {
					link = link.replace("TOKEN=null", "TOKEN=" + SPEnter2.getString(getApplicationContext(), "TOKEN"));
				} else if (!link.contains("TOKEN")) {
					link = link + "&TOKEN=" + SPEnter2.getString(getApplicationContext(), "TOKEN");
				}
			}
			String rawVer = version.substring(version.indexOf("develop.android.") + "develop.android.".length());
			link = link + "&ver=" + StringUtils.encode("Ver. " + rawVer + " (An " + AppUtils.getAppVersion() + " - " + AppUtils.getAppVersionName() + ")");
			if (!link.contains("issue")) {
				link = link + "&issue=" + SharedFunctions.getLastIssue(mContext);
			}
			link = link + "&readEdi=" + StringUtils.encode(SharedFunctions.getLastEdition(mContext));
			if (!link.contains("network")) {
				link = link + "&network=" + SharedFunctions.getSelectedNetwork(getBaseContext());
			}
			if (!link.contains("isPhone")) {
				link = link + "&isPhone=" + (MainApplication.isTablet ? "0" : "1");
			}
			if (!link.contains("isAndroid")) {
				link = link + "&isAndroid=1";
			}
			intent.putExtra("url", link);
			intent.putExtra("iabEnabled", iabEnabled);
			intent.putExtra("iabPublicKey", iabPublicKey);
			intent.putExtra("applicationId", applicationId);
			intent.putExtra("localStorage", SharedFunctions.getFilesDirPath(this));

			String customStoreUrl = SPEnter2.getString(this, "customStoreURl");
			boolean b = !customStoreUrl.isEmpty() && link.contains(customStoreUrl);
			intent.putExtra("storePage", b);
			log("OptionPageLink = " + link);
			SharedFunctions.setLastOptionPageUrl(mContext, StringUtils.removeProtocol(link));
		} catch (Exception e) {
			e.printStackTrace();
		}
		optionPageIntent = intent;
		// Request code 0x0014 is 20.
		startActivityForResult(intent, 0x0014);
	}

	/**
	 * Shows a full-screen ad with the tap and image URLs from the command, reusing an instance
	 * that is already on top.
	 */
	protected boolean intentShowAd(String idurl) {
		String imageUrlTap = idurl.substring(idurl.indexOf("?") + 1);
		HashMap<String, String> params = StringUtils.getParams(imageUrlTap);
		String urlTap = params.get("urlTap");
		String urlImage = params.get("urlImage");
		Intent intent = new Intent(this, SplashAdvActivity.class);
		intent.putExtra("URLTOLOAD", urlTap);
		intent.putExtra("IMAGETOLOAD", urlImage);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		return true;
	}

	/**
	 * Get a specific position for the peculiar app, to make an hook on the activity after creating it
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Opening offline closes the panels; an ad from the settings is then shown.
		super.onPostCreate(savedInstanceState);
		if (offline) {
			resizeFragments = true;
			resizeFragments("close", false);
		}
		displayAdvPageFromPSetup();
	}

	/**
	 * Creates and starts the billing helper; this is skipped when AppUtils.isKindle() is true.
	 */
	private void iabSetup() {
		if (AppUtils.isKindle()) {
			return;
		}
		MainApplication.iabGooglePlayHelper = new IabHelper(this, iabPublicKey);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		MainApplication.iabGooglePlayHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// nothing to do once setup completes
			}
		});
	}

	/**
	 * True only when pages exists and is empty, as it is after clearSharedVariables.
	 */
	public boolean isNewspaperNotLoaded() {
		return getInstance().pages != null && getInstance().pages.length == 0;
	}

	public boolean isLiteEdition() {
		return "1".equals(PSetup.getInstance().get("brasaviaLite"));
	}

	public boolean isHybridEnabled() {
		return "3".equals(PSetup.getInstance().get("rssIsEnable"));
	}

	public void hybridUpdated() {
		ApplicationUpdate.checkHybridFolderUpdate(this);
	}

	/**
	 * Builds the script's start page. It reads the ipad.php template, stores device and app values
	 * in the settings, writes each setting into the template, saves the result as ipadstart.html
	 * and loads it in the script WebView. It also turns on billing when IABEnabled is "1", reads
	 * the highlight colour, and checks the paywall login after loading.
	 */
	public void startApplication() {
		String ipad = "";
		log("startApplication");
		float mips;
		int androidVersion = Build.VERSION.SDK_INT;
		mips = 1000.0F;
		int orientation = BrasaViaUtil.getOrientation();
		try {
			ipad = HelperFileUtil.readFile(webAppUrl + "ipad.php");
			myWebViewScrollHandler.enableWebViewScroll();
			if ("1".equals(PSetup.getInstance().get("IABEnabled"))) {
				iabEnabled = true;
				iabPublicKey = PSetup.getInstance().get("IABAppId");
				iabSetup();
			}
			String wegener = PSetup.getInstance().get("wegener");
			// Only the digits are compared, so "1" and " 1;" both count.
			if(wegener != null && wegener.replaceAll("[^0-9]", "").equals("1")){
				wegenerMediaApp = true;
			}

		} catch (Exception e) {
			readDefaultParams();
			if (ipad.equals("")) {
				ipad = HelperFileUtil.readFile(webAppUrl + "ipad.php");
			}
		}
		try {
			PSetup.getInstance().put("width", StringUtils.encode(String.valueOf(getWidth())));
			PSetup.getInstance().put("androidApplicationVersion", StringUtils.encode(String.valueOf(AppUtils.getAppVersion())));
			PSetup.getInstance().put("height", StringUtils.encode(String.valueOf(getHeight())));
			PSetup.getInstance().put("orientation", StringUtils.encode(String.valueOf(orientation)));
			PSetup.getInstance().put("androidServerName", StringUtils.encode(serverName + "/" + version + "/"));
			PSetup.getInstance().put("androidVersion", StringUtils.encode(String.valueOf(androidVersion)));
			PSetup.getInstance().put("androidVersionName", AppUtils.getAppVersionName());
			PSetup.getInstance().put("online", StringUtils.encode(String.valueOf(online ? 1 : 0)));
			PSetup.getInstance().put("network", StringUtils.encode(String.valueOf(network)));
			PSetup.getInstance().put("machineId", StringUtils.encode(AppUtils.getMachineId(getBaseContext())));
			PSetup.getInstance().put("mips", StringUtils.encode(String.valueOf(mips)));
			PSetup.getInstance().put("isAndroidTablet", StringUtils.encode(String.valueOf((MainApplication.isTablet ? 1 : 0))));
			int density = getResources().getDisplayMetrics().densityDpi;
			PSetup.getInstance().put("screenDensity", StringUtils.encode(String.valueOf(density)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Replace ipad.php variables
		for (Map.Entry<String, String> entry : PSetup.getInstance().gets().entrySet()) {
			try {
				// A template line "var online = 0;" becomes "var online = 1; //0;": the value is
				// inserted and the rest of the line is commented out. These five keys are written
				// bare, as numbers; all others go inside single quotes. Only the first match of
				// each key is replaced.
				if (entry.getKey().equalsIgnoreCase("online") || entry.getKey().equalsIgnoreCase("network") || entry.getKey().equalsIgnoreCase("isAndroidTablet") || entry.getKey().equalsIgnoreCase("screenDensity") || entry.getKey().equalsIgnoreCase("screenSize")) {
					ipad = ipad.replaceFirst("var " + entry.getKey() + " = ", "var " + entry.getKey() + " = " + StringUtils.decode(entry.getValue()) + "; //");
				} else {
					ipad = ipad.replaceFirst("var " + entry.getKey() + " = ", "var " + entry.getKey() + " = '" + StringUtils.decode(entry.getValue()) + "'; //");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!"1".equals(PSetup.getInstance().get("pagesNavigationButtons"))) {
			disableScrollButtons = true;
		}
		// for applications with highlighting color
		if (PSetup.getInstance().has("highlight")) {
			// The highlight setting is read as four numbers after non-digits are removed, in the
			// order g, b, a, r: "10,20,30,40" gives r 40, g 10, b 20 and a 30. Too few fields fall
			// back to the default colour.
			String hl = PSetup.getInstance().get("highlight");
			hl = hl.replaceAll("%2C", ",");
			String[] fields = hl.split(",");
			try {
				int r = Integer.parseInt(fields[3].replaceAll("[^0-9]", ""));
				int g = Integer.parseInt(fields[0].replaceAll("[^0-9]", ""));
				int b = Integer.parseInt(fields[1].replaceAll("[^0-9]", ""));
				int a = Integer.parseInt(fields[2].replaceAll("[^0-9]", ""));
				highlightColor = new HighlightColor(r, g, b, a);
			} catch (Exception e1) {
				e1.printStackTrace();
				highlightColor = new HighlightColor();
			}
		} else {
			highlightColor = new HighlightColor();
		}
		try {
			HelperFileUtil.writeFile(new ByteArrayInputStream(ipad.getBytes()), new FileOutputStream(SharedFunctions.getFilesDirPath(this) + "/ipadstart.html"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loaded on the WebView's thread after the file has been written.
		wbvJavascriptCore.post(new Runnable() {

			@Override
			public void run() {
				loadUrl("file://" + SharedFunctions.getFilesDirPath(mContext) + "/ipadstart.html");
				try {
					MainApplication.loggedInThroughPaywall = checkPaywallLogin();
				} catch (TaPaywallUserException err) {
					// A paywall user error marks the session for logout, which
					// executeJavascriptAfterJsLoaded carries out.
					MainApplication.executeLogout = true;
					err.getMessage();
				}
			}
		});
		appStarted = true;
		try {
			getInstance()._progressDialog.hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
		getInstance().sendMainThreadMessageDelayed(37, 5000, null);
		setupJsonButtons(articleCurrentlyOpen, firstIndexOpened, false);
	}

	/**
	 * Assigns each setting to the script variable of the same name, writing the decoded value as
	 * raw script.
	 */
	private void replaceJavascriptVariable() {
		// Replace ipad.php variables
		for (Map.Entry<String, String> entry : PSetup.getInstance().gets().entrySet()) {
			String jsCode = entry.getKey() + " = " + StringUtils.decode(entry.getValue());
			if (wbvJavascriptCore != null) {
				SharedFunctions.executeJS(wbvJavascriptCore, jsCode);
			}
		}
	}

	private int getHeight() {
		return screenHeight;
	}

	private int getWidth() {
		return screenWidth;
	}

	/**
	 * Deletes files/newsmemvol/newspaper/issue when it lies strictly inside newsmemvol. An issue
	 * such as ../x resolves outside, so nothing is deleted. The lun is confirmed either way.
	 */
	public void deleteIssue(String param) {
		HashMap<String, String> params = StringUtils.fetchParams(param);
		String lun = params.get("lun");
		String issue = params.get("issue");
		String newspaper = params.get("newspaper");
		String localPath = SharedFunctions.getFilesDirPath(this) + File.separator + "newsmemvol";
		String basePath = localPath;
		localPath += File.separator + newspaper + File.separator + issue;
		if (isInsideFolder(basePath, localPath)) {
			FileUtils.deleteFolder(localPath);
		}
		confirmJavascriptChannel(lun);
	}

	/**
	 * True only when path resolves strictly below basePath; the folder itself gives false.
	 */
	private static boolean isInsideFolder(String basePath, String path) {
		try {
			String base = new File(basePath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Databases are closed before their files are deleted. All issues, the database list and the
	 * cookies are removed.
	 */
	public void deleteAllIssues() {
		sqlHandler._databases.closeAll();
		String cacheDir = SharedFunctions.getFilesDirPath(this);
		FileUtils.deleteFolder(cacheDir + File.separator + "newsmemvol");
		FileUtils.deleteFile(cacheDir + File.separator + "database.db");
		AppUtils.clearCookies(getApplicationContext());
	}

	/**
	 * Makes sure an image is on disk and returns its path and pixel size to the script. Text
	 * images (LT) count as present when the file or the folder's pagetext.pdf exists; graphic and
	 * low images (LG, LL) only when the file exists. A missing text.gif is rendered from
	 * pagetext.pdf, with one retry after freeing the other slots on OutOfMemoryError. errval is 1
	 * when the download failed.
	 */
	public void handleLoadImage(String param) {
		log("handleLoadImage -> " + param);
		HashMap<String, String> map = StringUtils.fetchParams(param);
		String toLoad = StringUtils.decode(map.get("toLoad"));
		String localUrl = StringUtils.decode(map.get("localUrl"));
		String lun = map.get("lun");
		String obj = map.get("obj");
		String pageId = map.get("pageId");
		String imgType = map.get("imgtype");
		String issue = map.get("issue");
		String filename = map.get("filename");
		String path = SharedFunctions.getFilesDirPath(this);
		boolean needToDownload = false;
		// localUrl starts with ./, so substring(1) keeps the leading slash and substring(2) drops
		// it: ./a/b.gif gives /a/b.gif and a/b.gif.
		String dir = path + File.separator + localUrl.substring(1);
		dir = dir.substring(0, dir.lastIndexOf("/") + 1);
		if (((imgType.equals("LT") && (BrasaViaUtil.pagetextPdfAlreadyExists(dir) || new File(path + File.separator + localUrl.substring(1)).exists())) || ((imgType.equals("LG") || imgType.equals("LL")) && new File(path + File.separator + localUrl.substring(1)).exists())) == false) {
			log("handleLoadImage -> try to download file " + localUrl.substring(2));
			if (!WebUtil.saveImage(toLoad, path + File.separator + localUrl.substring(2), new File(SharedFunctions.getFilesDirPath(this)))) {
				needToDownload = true;
			}
		}
		Bitmap b = null;
		String src = path + File.separator + localUrl.substring(2);
		if (src.endsWith("text.gif") && !new File(src).exists()) {
			String dest = src.replace("text.gif", "text.png");
			String pdfpath = src.replace("text.gif", "pagetext.pdf");
			if (new File(pdfpath).exists()) {
				if (actualScale > 9.0f) {
					Float.parseFloat(PSetup.getInstance().get("zoomFactor"));
				}
				int density = getResources().getDisplayMetrics().densityDpi;
				try {
					b = BitmapUtil.extractPngFromPdf(Integer.parseInt(pageId), dest, pdfpath);
				} catch (OutOfMemoryError err) {
					err.printStackTrace();
					// Message 8 with -1 clears every slot, since no slot holds page -1.
					sendMainThreadMessage(8, -1);
					System.gc();
					try {
						b = BitmapUtil.extractPngFromPdf(Integer.parseInt(pageId), dest, pdfpath);
					} catch (OutOfMemoryError err2) {
						err2.printStackTrace();
					}
				}
			}
		} else {
			b = BitmapFactory.decodeFile(src, myBitmapOptions);
		}
		int x = 0, y = 0;
		if (b != null) {
			x = b.getWidth();
			y = b.getHeight();
			// The bitmap is decoded only to learn its size and is then recycled; the script
			// receives the path, not the image data.
			b.recycle();
			b = null;
			System.gc();
		}
		String locImg = localUrl;
		String base64Image = String.format(Locale.US, "{\"base64image\":\"%s\",\"sizeX\":%s,\"sizeY\":%s}", locImg, x, y);
		// 1 when the download failed, 0 otherwise
		int errval = needToDownload ? 1 : 0;
		String jsCode = String.format(Locale.US, "xcj_loadImage_loaded('%s','%s','%s','%s',%s,'%s','%s','%s',%d,'%s',1000);", lun, toLoad, locImg, obj, pageId, imgType, issue, filename, errval, base64Image);
		executeJavascript(jsCode);
	}

	/**
	 * Runs script in the script WebView by posting it to the WebView's thread; when the post
	 * fails, the script runs directly on the calling thread. Does nothing before the WebView
	 * exists.
	 */
	public static synchronized void executeJavascript(final String script) {
		if (wbvJavascriptCore != null) {
			// Queues a javascript's function to the main thread where it is called
			if (!wbvJavascriptCore.post(new Runnable() {
				public void run() {
					SharedFunctions.executeJS(wbvJavascriptCore, script);
				}
			})) {
				SharedFunctions.executeJS(wbvJavascriptCore, script);
			}
		}
	}

	/**
	 * Number of pages shown side by side: portrait phones show 1; portrait tablets show 2 with an
	 * article or index open and 1 otherwise; landscape shows 1 with an article, index or fit mode
	 * and 2 otherwise.
	 */
	public int getNumberPageToShow() {
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true : false;
		if(isPortrait) {
			if (MainApplication.isTablet) {
				if (this.articleCurrentlyOpen || this.firstIndexOpened) {
					return 2;
				}
				return 1;
			} else {
				return 1;
			}
		} else {
			if (this.articleCurrentlyOpen || this.firstIndexOpened || fitMode) {
				return 1;
			}
			return 2;
		}
	}

	/**
	 * Handles the script's window layout. It reads fit mode, the x,y offset of the page layer and
	 * a possibly higher zoomForHR, resets the scale to fit, and keeps the scroll position
	 * proportional: going from scale 1.0 to 2.0 moves an x scroll of 300 to 600. It then draws
	 * three slots from the page at the new position and tells the script the new zoom.
	 */
	public void handleWindowResize(String param) {
		log("handleWindowResize " + param);
		HashMap<String, String> map = BrasaViaUtil.fetchParams(param);
		float previousScale = actualScale;
		fitPage = false;
		if (map.get("fitPage") != null) {
			fitPage = map.get("fitPage").matches("1") ? true : false;
		}
		String coordinates = map.get("coordinates");
		int x = Integer.parseInt(coordinates.split(",")[0]);
		int y = Integer.parseInt(coordinates.split(",")[1]);
		numberPagesToShow = getNumberPageToShow();
		if (map.get("zoomForHR") != null) {
			if (Float.parseFloat(map.get("zoomForHR")) > zoomForHR) {
				zoomForHR = Float.parseFloat(map.get("zoomForHR"));
			}
		}

		// The border is reset before the fit scale is computed, so the old border does not enter
		// the new layout.
		slotWidth = pageWidth;
		border = 0;
		float fit = getScaleToFit();
		if (fit > 0 && fit < maximumScale) {
			actualScale = fit;
		}
		minimumScale = actualScale;
		setScale(minimumScale);
		try {
			RelativeLayout scene_layout = (RelativeLayout) findViewById(R.id.scene_layout);
			if (scene_layout != null) {
				scene_layout.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) scene_layout.getLayoutParams());
				lp.leftMargin = x;
				lp.setMarginStart(x);
				lp.topMargin = y;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		confirmJavascriptChannel(map.get("lun"));
		// The scroll position is scaled by the ratio of new to old scale, so the same part of the
		// page stays in view.
		int _x = (int) (myScrollView.getAbsScrollX() * (actualScale / previousScale));
		int _y = (int) (myScrollView.getScrollY() * (actualScale / previousScale));
		myScrollView.scroll((int) _x, (int) _y);

		int tmppage = (int) (_x / (slotWidth * actualScale));
		if (pages != null && pages.length > 0) {
			for (int i = 0; i < 3; i++) {
				drawPage(tmppage + i);
			}
		}
		checkFullPage();
		String jsCode = "xc_zoomed(" + actualScale + "," + minimumScale + ",true,false)";
		executeJavascript(jsCode);
	}

	private int getMidResWidth() {
		return wbvJavascriptCore.getWidth();
	}

	private int getMidResHeight() {
		return wbvJavascriptCore.getHeight();
	}

	/**
	 * Centres the pages. border is the WebView width minus the scaled pages, for example 1000 -
	 * 400 x 1 x 2 = 200, which gives the scroll view a left margin of 100. Near the minimum zoom
	 * (up to 0.3 above it) the arrows show; zoomed further in, the scroll view takes the full
	 * width and the arrows and page labels hide.
	 */
	public void setMidResBorder() {
		synchronized (this) {
			log("setMidResBorder");
			border = getMidResWidth() - ((pageWidth * actualScale) * numberPagesToShow);

			if (border < 0 || fitPage) {
				border = 0;
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
					myScrollView.getLayoutParams();

			scrollForwardPageButton = findViewById(R.id.scroll_forward_page_button);
			scrollBackPageButton = findViewById(R.id.scroll_back_page_button);
			scrollForwardSectionButton = findViewById(R.id.scroll_forward_section_button);
			scrollBackSectionButton = findViewById(R.id.scroll_back_section_button);
			RelativeLayout.LayoutParams spageParams = (RelativeLayout.LayoutParams) scrollForwardPageButton
					.getLayoutParams();
			RelativeLayout.LayoutParams nsectionParams = (RelativeLayout.LayoutParams)
					scrollForwardSectionButton.getLayoutParams();
			RelativeLayout.LayoutParams psectionParams = (RelativeLayout.LayoutParams) scrollBackPageButton
					.getLayoutParams();

			if (getMidResWidth() > 0 && getMidResHeight() > 0 && actualScale <= (minimumScale + .3)) {
				int sideMargins = (int) ((float) border / 2);
				params.width = getMidResWidth() - (int) border;
				params.height = getMidResHeight();
				params.leftMargin = sideMargins;
				params.setMarginStart(sideMargins);
				params.setMarginEnd(0);

				if (!disableScrollButtons) {
					scrollForwardPageButton.setAlpha(180);
					scrollForwardPageButton.setClickable(true);
					scrollBackPageButton.setAlpha(180);
					scrollBackPageButton.setClickable(true);
					scrollForwardSectionButton.setAlpha(180);
					scrollForwardSectionButton.setClickable(true);
					scrollBackSectionButton.setAlpha(180);
					scrollBackSectionButton.setClickable(true);
					drawFlippingArrows(spageParams, nsectionParams, psectionParams);
				}

			} else {
				if (!disableScrollButtons)
					drawFlippingArrows(spageParams, nsectionParams, psectionParams);

				params.width = getMidResWidth();
				params.height = getMidResHeight();
				border = getMidResWidth() - ((pageWidth * actualScale) * numberPagesToShow);
				myScrollView.scrollTo(myScrollView.getAbsScrollX(), myScrollView.getScrollY());
				params.leftMargin = 0;
				params.setMarginStart(0);
				params.setMarginEnd(0);
				setPageLabelVisibility(pageNumberTextViewLeft, View.INVISIBLE);
				setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
				if (!disableScrollButtons) {
					scrollForwardPageButton.setAlpha(0);
					scrollForwardPageButton.setClickable(false);
					scrollBackPageButton.setAlpha(0);
					scrollBackPageButton.setClickable(false);
					scrollForwardSectionButton.setAlpha(0);
					scrollForwardSectionButton.setClickable(false);
					scrollBackSectionButton.setAlpha(0);
					scrollBackSectionButton.setClickable(false);
				}
			}
			myScrollView.invalidate();
			midResView.invalidate();
		}
	}

	/**
	 * Puts the forward arrows at the right edge and the page arrows at mid height.
	 */
	private void drawFlippingArrows(RelativeLayout.LayoutParams spageParams,
									RelativeLayout.LayoutParams nsectionParams,
									RelativeLayout.LayoutParams psectionParams
	) {
		if (disableScrollButtons)
			return;
		spageParams.topMargin = (getMidResHeight() - spageParams.height) / 2;
		spageParams.leftMargin = getMidResWidth() - spageParams.width;
		spageParams.setMarginStart(spageParams.leftMargin);

		nsectionParams.leftMargin = getMidResWidth() - nsectionParams.width;
		nsectionParams.setMarginStart(nsectionParams.leftMargin);

		psectionParams.topMargin = (getMidResHeight() - spageParams.height) / 2;
	}

	/**
	 * Shows page index x in slot x % 3, creating the slot when it does not exist yet. A slot that
	 * holds another page has its highlights cleared and gets the new page; with 10 pages, index 4
	 * takes slot 1 from index 1 or 7.
	 */
	public void drawPage(int x) {
		try {
			if (x < pages.length) {
				PageView findViewById = midResView.findViewById(x % 3);
				if (findViewById == null) {
					PageView pageView = new PageView(this);
					pageView.setPageId(x);
					pageView.setId(x % 3);
					midResView.addView(pageView);
				} else {
					if (findViewById.pageId != x) {
						findViewById.deleteHighlight();
						findViewById.setPageId(x);
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	// =============================================================================
	// Passes the image parameters to the matching page view
	// =============================================================================
	public void handleImageDraw(String cmd) {
		// Forwards image parameters to the slot that still holds the page; results for pages no
		// longer in a slot are dropped. An unknown page id returns silently.
		log("handleImageDraw " + cmd);
		HashMap<String, String> params = StringUtils.getParams(cmd.substring(cmd.indexOf("?") + 1));
		int pageId;
		try {
			if (translateId != null && params.get("pageId") != null) {
				pageId = translateId.get(params.get("pageId"));
			} else {
				pageId = 0;
			}
		} catch (Exception e) {
			return;
		}
		PageView findViewById = midResView.findViewById(pageId % 3);
		if (findViewById != null && findViewById.pageId == pageId) {
			findViewById.drawImage(params);
		}
	}

	public void handlePageInit(String cmd) {
		// Sets up a new edition from the script's page list. Each spread gets a filler entry: ids
		// [a, b, c] with flags [0, 1, 0] become pages [a, b, -1, c] and doubleTrucks [false, true,
		// false, false]. The page size is the frame size times 0.8, so frameWidth 500 gives 400.
		// Then the layer is sized, the scale fitted, the lun confirmed, slots 0 and 1 drawn and
		// the panels laid out.
		log("handlePageInit " + cmd);
		HashMap<String, String> params = StringUtils.getParams(cmd.substring(cmd.indexOf("?") + 1));
		ArrayList<String> patsPageIds = new ArrayList<String>(
				Arrays.asList(params.get("pageIds").split(",")));
		pageNumbersString = new ArrayList<String>(Arrays.asList(params.get("pageNumbers").split(",")));
		pageIds = new ArrayList<String>(Arrays.asList(params.get("pageIds").split(",")));
		try {
			if (!pageToScrollTo.equals("")) {
				// A page label is matched against pageNumbersString, and the id at the same index
				// is sent; a number is sent as it is.
				if (!NumberUtils.isNumber(pageToScrollTo)) {
					for (int i = 0; i < pageNumbersString.size(); i++) {
						if (pageNumbersString.get(i).equals(pageToScrollTo)) {
							executeJavascript(
									"pageToScrollToFromSetNewspaper = " + Integer.parseInt(pageIds.get(i)) + ";");
							pageToScrollTo = "";
							break;
						}
					}
				} else {
					executeJavascript("pageToScrollToFromSetNewspaper = " + Integer.parseInt(pageToScrollTo) + ";");
					pageToScrollTo = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		pageWidth = (int) ((float) Integer.parseInt((String) params.get("frameWidth")) * 0.8f);
		slotWidth = pageWidth;
		pageHeight = (int) ((float) Integer.parseInt((String) params.get("frameHeight")) * 0.8f);
		ArrayList<String> patsDoubleTruck = new ArrayList<String>(
				Arrays.asList(params.get("doubleTruck").split(",")));

		for (int i = 0; i < patsDoubleTruck.size(); i++) {
			if (patsDoubleTruck.get(i).compareTo("1") == 0) {
				patsDoubleTruck.add(i + 1, "0");
				patsPageIds.add(i + 1, "-1");
				// i skips past the inserted filler so the filler is not checked again.
				i++;
			}
		}

		doubleTrucks = new boolean[patsDoubleTruck.size()];
		for (int i = 0; i < patsDoubleTruck.size(); i++) {
			doubleTrucks[i] = (patsDoubleTruck.get(i).compareTo("1") == 0);
		}
		pages = new String[patsPageIds.size()];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = patsPageIds.get(i);
		}

		translateId = new HashMap<String, Integer>();
		for (int i = 0; i < pages.length; i++) {
			// Each filler also enters the map under "-1", so "-1" ends up mapped to the filler of
			// the last spread.
			translateId.put(pages[i], i);
		}

		if (pages != null && pages.length > 0) {
			FrameLayout.LayoutParams mpm = new FrameLayout.LayoutParams((int) (pages.length * slotWidth * actualScale),
					(int) (pageHeight * actualScale));
			midResView.setLayoutParams(mpm);
		}
		fitPages();

		confirmJavascriptChannel(params.get("lun"));
		// The slots are rebuilt from nothing for the new edition.
		midResView.removeAllViews();
		// Scrolls to 1,1, in line with scrollToPageId, which never scrolls below 1.
		myScrollView.scrollTo(1, 1);
		drawPage(0);
		drawPage(1);

		setLayoutByOrientation(getResources().getConfiguration());
	}

	/**
	 * Sets actualScale to the fit scale when that scale is above 0 and below maximumScale, makes
	 * it the minimum, and applies it.
	 */
	private void fitPages() {
		float dim;
		dim = getScaleToFit();
		if (dim > 0 && dim < maximumScale) {
			actualScale = dim;
		}
		minimumScale = actualScale;
		setScale(minimumScale);
		setMidResBorder();
	}

	public void handleFullPage(String cmd) {
		// Sends full-page image parameters to the slot that still holds the page. The machineForHR
		// and cdnServer settings override the command's values, and every value is decoded.
		log("handleFullPage " + cmd);
		HashMap<String, String> params = BrasaViaUtil.fetchParams(cmd);
		int pageId = translateId.get(params.get("pageId"));
		if (PSetup.getInstance().has("machineForHR"))
			params.put("machine", PSetup.getInstance().get("machineForHR"));

		if (PSetup.getInstance().has("cdnServer")) {
			params.put("cdnServer", PSetup.getInstance().get("cdnServer"));
		}
		// Decode every parameter value
		Iterator<String> keys = params.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			params.put(key, StringUtils.decode(params.get(key)));
		}

		PageView pageView = midResView.findViewById(pageId % 3);
		if (pageView != null && pageView.pageId == pageId) {
			pageView.handleFullPage(params);
		}
		confirmJavascriptChannel(params.get("lun"));
	}

	/**
	 * Tells the script that the command with id lun is done, with forward false.
	 */
	public void confirmJavascriptChannel(String lun) {
		confirmJavascriptChannel(lun, false);
	}

	/**
	 * lun is written raw into the call: lun 17 with forward false gives
	 * xc_msg_process_finished(17,false);.
	 */
	public void confirmJavascriptChannel(String lun, boolean forward) {
		if (!haltJSConfirm) {
			executeJavascript(String.format(Locale.US, "xc_msg_process_finished(%s,%b);", lun, forward));
		}
	}

	/**
	 * Same as confirmJavascriptChannel, for the script's ajax channel.
	 */
	public void confirmAjaxChannel(String lun, boolean forward) {
		if (!haltJSConfirm) {
			executeJavascript(String.format(Locale.US, "xc_ajax_process_finished(%s,%b);", lun, forward));
		}
	}

	/**
	 * Fits the pages, then scrolls to the page id in the URL if it is known. After article mode,
	 * the next scroll report is suppressed. The lun is confirmed even for an unknown page.
	 */
	public void scrollToPage(String url) {
		fitPages();
		HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?") + 1));
		String patsPageId = params.get("pageId");
		if (translateId != null && patsPageId != null && translateId.containsKey(patsPageId)) {
			int pageId = translateId.get(patsPageId);
			try {
				if (params.get("afterArticleMode") != null && params.get("afterArticleMode").equals("1")) {
					trackNetMetrix = false;
					trackAnalyticsScroll = false;
				}
			} catch (Exception e) {
				trackNetMetrix = true;
				trackAnalyticsScroll = true;
			}
			scrollToPageId(pageId);
		}
		confirmJavascriptChannel(params.get("lun"));
	}

	/**
	 * Scrolls so that page index pageId starts the view. The target x is slotWidth x pageId x
	 * actualScale and is never below 1. The slots, labels and arrows are then updated.
	 */
	public void scrollToPageId(int pageId) {
		log("scrollToPageId " + pageId);
		if (pages.length > 0) {
			// In two-page mode an even index above 0 moves back one, so spreads start on odd
			// indexes: 4 becomes 3.
			if (pageId > 0 && (numberPagesToShow == 2 && pageId % 2 == 0)) {
				pageId = pageId - 1;
			}
			int x = (int) ((slotWidth * pageId) * (actualScale));

			// the view is scrolled to at least 1 px
			int scrollX = x;
			if (scrollX <= 0) {
				scrollX = 1;
			}
			myScrollView.scrollTo(scrollX, 0);

			// pageDisplayed comes from the scroll position snapped to a whole slot.
			if (numberPagesToShow == 2) {
				pageDisplayed = getActualPageId((int) ((int) (((float) (myScrollView.getAbsScrollX() + (slotWidth / 4))
						/ actualScale) / slotWidth) * slotWidth * actualScale));
			} else {
				pageDisplayed = getActualPageId((int) ((int) (((float) (myScrollView.getAbsScrollX() + (slotWidth / 2))
						/ actualScale) / slotWidth) * slotWidth * actualScale));
			}
			showSlotsAt(pageId);
			checkFullPage();
			pageShowed(x + myScrollView.getWidth() / 2);
		}
		if (!disableScrollButtons) {

			if (pageId == 0) {
				scrollBackPageButton.setVisibility(View.INVISIBLE);
				scrollBackSectionButton.setVisibility(View.INVISIBLE);
			} else {
				if (scrollBackPageButton.getVisibility() == View.INVISIBLE) {
					scrollBackPageButton.setVisibility(View.VISIBLE);
					scrollBackSectionButton.setVisibility(View.VISIBLE);
				}
			}
			if (!disableScrollButtons) {
				if (pageId == pages.length - 1 && !containsSpecialSections) {
					scrollForwardPageButton.setVisibility(View.INVISIBLE);
					scrollForwardSectionButton.setVisibility(View.INVISIBLE);
				} else {
					if (scrollForwardPageButton.getVisibility() == View.INVISIBLE) {
						scrollForwardPageButton.setVisibility(View.VISIBLE);
						scrollForwardSectionButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	// =============================================================================
	// used scale the current view to fit the whole page all the way
	// =============================================================================
	public float getScaleToFit() {
		// In fit-page mode the scale fits the width only; otherwise it is the smaller of the width
		// and height ratios. Width 1000, height 600, a 400 by 500 page and one page shown give
		// min(2.5, 1.2) = 1.2.
		log("getScaleToFit");
		if (fitPage) {
			return (float) getMidResWidth() / ((float) pageWidth * (float) numberPagesToShow);
		} else {
			float scaleToFit = Math.min((float) getMidResWidth() / ((float) pageWidth * (float) numberPagesToShow),
					(float) getMidResHeight() / (float) pageHeight);
			if (scaleToFit > zoomForHR) {
				zoomForHR = scaleToFit;
			}
			return scaleToFit;
		}
	}

	// =============================================================================
	// used to validate and perform a zoom
	// =============================================================================
	public void setZoom(String url) {
		// Applies a zoom from the script. With w and h, the scale fits that box into the WebView:
		// a 380 by 220 box in 1000 by 600 gives min(2.63, 2.73) = 2.63, and values between 2.5 and
		// 3 get 0.3 added, giving 2.93. With scale, that value is clamped between the minimum and
		// maximum. When only the lun is present, the zoom returns to the minimum. Programmatic
		// zooms send no confirmation.
		log("setZoom " + url);
		isScaling = true;

		HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?") + 1));
		float oldScale = actualScale;
		// A command with only its lun has one parameter and resets the zoom.
		if (params.size() > 1) {
			pagingEnabled = false;
			int pageId = translateId.get(params.get("pageId"));
			float w = getMidResWidth();
			float h = getMidResHeight();
			float x = Float.parseFloat(params.get("x"));
			float y = Float.parseFloat(params.get("y"));
			float cw = 0;
			float ch = 0;
			float scale = 0;
			if (params.get("w") != null) {
				cw = Float.parseFloat(params.get("w"));
				ch = Float.parseFloat(params.get("h"));

				scale = Math.min(w / cw, h / ch);
				if (scale >= minimumScale && scale < maximumScale) {
					actualScale = ((scale > 2.5f && scale < 3.0f) ? scale + .3f : scale);
				} else if (scale >= maximumScale) {
					actualScale = maximumScale;
				}
			} else {
				scale = Float.parseFloat(params.get("scale"));
				if (scale > minimumScale && scale < maximumScale) {
					actualScale = scale;
				} else if (scale >= maximumScale) {
					actualScale = maximumScale;
				} else {
					actualScale = minimumScale;
				}
			}

			if (minimumScale > (actualScale - .1)) {
				pagingEnabled = true;
			} else {
				pagingEnabled = false;
			}

			// Above the high-resolution threshold, the zoomed box is recorded on the slot view.
			if (actualScale > zoomForHR) {
				PageView findViewById = getPageView(pageId);
				if (findViewById != null) {
					findViewById.clickedArea = new Rect((int) x, (int) y, (int) (x + cw), (int) (y + ch));
				}
			}
			float scrollTo = x + (slotWidth * pageId);
			// In two-page mode, a user zoom on an even page scrolls to the start of the spread,
			// one page back.
			if (pagingEnabled && pageId > 0 && numberPagesToShow == 2) {
				if (params.get("programmatically") != null) {
				} else {
					int tmpId = pageId;
					if (pageId % 2 == 0) {
						tmpId = pageId - 1;
					}
					scrollTo = tmpId * (slotWidth);
				}
			}
			float actualScrollLeft = 0;
			// Half the border, in unscaled units, moves the target right to match the centred
			// pages.
			if (border > 0)
				actualScrollLeft = (border / 2) / actualScale;
			zoomToScale(oldScale, actualScale, (scrollTo + (int) (actualScrollLeft) + 0), (y + 0));
		} else {
			actualScale = minimumScale;
		}
		if (params.get("programmatically") == null) {
			confirmJavascriptChannel(params.get("lun"));
			executeJavascript("xc_zoomed(" + actualScale + "," + minimumScale + "," + zoomedFromUser + ",false)");
			zoomedFromUser = false;
		}
		isScaling = false;
		// .1 tolerance for float differences
		if (minimumScale > (actualScale - .1)) {
			pagingEnabled = true;
		} else {
			pagingEnabled = false;
		}
		setMidResBorder();
	}

	/**
	 * Returns the slot view holding page index pageId, or null.
	 */
	public PageView getPageView(int pageId) {
		log("getPageView " + pageId);
		for (int i = midResView.getChildCount(); i >= 0; i--) {
			if (midResView.getChildAt(i) instanceof PageView) {
				PageView findViewById = (PageView) midResView.getChildAt(i);
				if (findViewById != null && findViewById.pageId == pageId) {
					return findViewById;
				}
			}
		}
		return null;
	}

	/**
	 * Reports the page at scroll position x. It sends the page labels to the advertisement
	 * handlers (messages 18 and 16), updates the labels for pageDisplayed and tells the script
	 * which one or two pages are shown. The right page is reported only in landscape (orientation
	 * 2), without fit mode, and with no article or index open.
	 */
	public void pageShowed(int x) {
		log("pageShowed " + x);
		if (pages.length == 0)
			return;
		int pageId = (int) (x / (slotWidth * actualScale));
		HashMap<String, String> params = new HashMap<String, String>();
		if (pageNumbersString != null && pageNumbersString.size() > pageId && pageId != -1) {
			params.put("pageTextLeft", StringUtils.replaceZeroInPageString(pageNumbersString.get(pageId)));
			params.put("pageNumberLeft", String.valueOf(pageId));
		}

		if (pageNumbersString != null && this.getResources().getConfiguration().orientation == 2) {
			if (!fitMode) { // show second page number if not in fit mode
				if ((pageNumbersString.size() > (pageId + 1)) && (!articleCurrentlyOpen) && (!firstIndexOpened)) {
					params.put("pageTextRight", StringUtils.replaceZeroInPageString(pageNumbersString.get(pageId + 1)));
					params.put("pageNumberRight", String.valueOf(pageId + 1));
				}
			}
		}
		params.put("displayedPage", String.valueOf(pageDisplayed));
		SharedFunctions.sendAdvertisementMessage(18, params);
		SharedFunctions.sendAdvertisementMessage(16, params);

		if (pages.length > pageDisplayed) {
			updatePageInfoNew(pageDisplayed);
			comingFromButtonClick = false;
		}

		if (pages.length > pageId) {
			int secondPageId;
			// With one page shown, or at the last page, the same id is sent twice.
			if (numberPagesToShow == 1 || pages.length <= pageId + 1) {
				pageId = (pages.length > pageId) ? pageId : pages.length - 1;
				secondPageId = pageId;
			} else {
				secondPageId = pageId + 1;
			}

			if (pageId >= 0 && pageId < pages.length) {
				executeJavascript(
						"xc_pageShow(" + pages[pageId] + "," + pages[secondPageId] + ",false);");
			}
		}
	}
	
	/**
	 * Posts message 2 with the new scale and a scroll target that keeps the point (x, y), in
	 * unscaled page units, at the view's left and top. The factor (newScale / newScale - f) / (1 -
	 * f) is 1 whenever f is not 1, so the target is x and y times newScale: x 100 at scale 2 gives
	 * 200. Messages 3 after 1 s and 5 s refresh the slots.
	 */
	public boolean zoomToScale(float zoomScale, float newScale, float x, float y) {
		log("zoomToScale " + "fromScale = " + zoomScale + " toScale = " + newScale + " x = " + x + " y = " + y);
		
		isScaling = true;
 
		float initTop = myScrollView.getScrollX() / zoomScale;
		float initLeft = myScrollView.getScrollY() / zoomScale;
		
		float deltaX = x - initTop;
		float deltaY = y - initLeft;
		
		float scaleFactor = zoomScale / newScale;
		
		if (newScale == zoomScale) {
			zoomScale = 1.2f;
			initTop = myScrollView.getScrollX() / 1.2f;
			initLeft = myScrollView.getScrollY() / 1.2f;
			
			deltaX = x - initTop;
			deltaY = y - initLeft;
			
			scaleFactor = 1.2f / newScale;
		}
		
		// A scale outside the minimum and maximum moves nothing.
		if (newScale < minimumScale || newScale > maximumScale) {
        	// do nothing
		} else {
			Map<String, Float> dic = new HashMap<String, Float>();
			dic.put("newScale", newScale);
			float scale = (newScale / newScale - scaleFactor) / (1 - scaleFactor);
			dic.put("scrollX", (initTop + deltaX * scale) * newScale);
			dic.put("scrollY", (initLeft + deltaY * scale) * newScale);

			sendMainThreadMessage(2, dic);
		}

		if (zoomScale == newScale) {
			myScrollView.scroll((int)(x * newScale), (int)(y * newScale));
		}
		
		sendMainThreadMessageDelayed(3, 1000, null);
		sendMainThreadMessageDelayed(3, 5000, null);
		
		return true;
	}
	
	/**
	 * Applies a posted zoom on the main thread. It resizes the page row and the slots and scrolls
	 * to the target, shifted up and left by 200 dp once after a pointer was shown.
	 */
	public void performZoomToScale(HashMap<String, Float> dic) {
		log("performZoomToScale");
		float newScale = dic.get("newScale");
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(pages.length * slotWidth * newScale), (int)(pageHeight * newScale));
		midResView.setLayoutParams(layoutParams);
		
		for (int i = (midResView.getChildCount() -1); i >=0; i--) {
			if (midResView.getChildAt(i) instanceof PageView) {
				PageView pageView = (PageView) midResView.getChildAt(i);
				if (pageView != null)
					pageView.setScale(newScale);
			}
		}
		
		int x = (int) dic.get("scrollX").floatValue();
		int y = (int) dic.get("scrollY").floatValue();
		
		float pointerSize = 0;
		if (comingFromShowPointer) {
			comingFromShowPointer = false;
			pointerSize = 200 * screenDensity;
		}
		myScrollView.scroll((int)(x - pointerSize), (int)(y - pointerSize));
	}
	
	/**
	 * Scrolls back by the number of pages shown. Absolute scroll 800, slotWidth 40 and scale 5
	 * give (800 + 20) / 5 / 40 = 4, so pos is 3 in one-page mode. In two-page mode an even pos
	 * moves one more back, to the start of a spread. The target is at least 1.
	 */
	public void scrollBackPageButtonClicked(View v) {
		log("scrollBackPageButtonClicked");
		if (disableScrollButtons)
			return;

		comingFromButtonClick = true;
		
		int pos = (int)((myScrollView.getAbsScrollX() + slotWidth / 2) / actualScale / slotWidth) - numberPagesToShow;
        
		if (pos >= -1 && numberPagesToShow == 2 && pos % 2 == 0){
			pos = pos - 1;
		}
		
		int newAbsoluteScroll = (int)(slotWidth * pos * actualScale);
		int scrollTarget = newAbsoluteScroll;
		if (scrollTarget <= 0) {
			scrollTarget = 1;
		}
		
		myScrollView.mScroller.abortAnimation();
		myScrollView.smoothScrollTo(scrollTarget, 0);
		pageDisplayed = getActualPageId(scrollTarget);
		showSlotsAt(pos);
		
		pageShowed(newAbsoluteScroll + myScrollView.getWidth() / 2);
		sendMainThreadMessageDelayed(1, 500, null);
	}
	
	/**
	 * Scrolls forward by the number of pages shown, with the same spread alignment, and never
	 * beyond one pixel short of the last full view. Stepping past the last page opens the special
	 * sections.
	 */
	public void scrollForwardPageButtonClicked(View v) {
		log("scrollForwardPageButtonClicked");
		if (disableScrollButtons)
			return;

		comingFromButtonClick = true;
		
		int pos = (int)((myScrollView.getAbsScrollX() + slotWidth / 2) / actualScale / slotWidth) + numberPagesToShow;
		if (pos >= 1) 
			hideBackButtons = false;
		
		if (pos >= 0 && numberPagesToShow == 2 && pos % 2 == 0){
			pos = pos - 1;
		}
		
		int newAbsoluteScroll = (int)(slotWidth * pos * actualScale);
		
		// The last start position that still fills the view with pages.
		int maxOffset = midResView.getWidth() - (int)(slotWidth * numberPagesToShow * actualScale);
		int scrollTarget = newAbsoluteScroll;
		if (scrollTarget >= maxOffset) {
			scrollTarget = maxOffset-1;
		}
		
		pageDisplayed = getActualPageId(scrollTarget);
		
		myScrollView.smoothScrollTo(scrollTarget, 0);
		showSlotsAt(pos);
		pageShowed(newAbsoluteScroll + myScrollView.getWidth() / 2);
		sendMainThreadMessageDelayed(1, 500, null);
		
		if (pos == pages.length) {
			openSpecialSectionsOptionPage();
		}
	}
	
	/**
	 * Asks the script for the start of the previous section from the current page, clamped to the
	 * pages array.
	 */
	public void scrollBackSectionButtonClicked(View v) {
		log("scrollBackSectionButtonClicked");
		if (disableScrollButtons)
			return;

		try {
			if (pages.length == 0)
				return;
			
			comingFromBackSectionButton = true;
			if (pageViewed < 0) 
				pageViewed = 0;
			
			if (pageViewed >= pages.length)
				pageViewed = pages.length-1;
			
			executeJavascript("xc_scrollBackSection("+pages[pageViewed]+");");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the script for the next section; on the last page it also opens the special sections.
	 */
	public void scrollForwardSectionButtonClicked(View v) {
		log("scrollForwardSectionButtonClicked");
		if (disableScrollButtons)
			return;
		
		try {
			comingFromButtonClick = true;
			if (pages.length == 0)
				return;
			
			comingFromForwardSectionButton = true;
			
			if (pageViewed >= pages.length)
				pageViewed = pages.length-1;
			
			if (pageViewed >= 0)
				executeJavascript("xc_scrollForwardSection("+pages[pageViewed]+");");
			else 
				executeJavascript("xc_scrollForwardSection("+pages[0]+");");
			
			if (pageViewed == pages.length-1) {
				openSpecialSectionsOptionPage();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Highlights the page named in the URL and clears the highlights on every other slot; a
	 * missing or unknown page clears them all.
	 */
	public void handleHighlight(String url) {
		log("handleHighlight "+url);
		
		String infoToSel = url.substring(url.indexOf("?") + 1);
		HashMap<String, String> params = StringUtils.getParams(infoToSel);
		
		int pageId = -1;
		
		try{
			if (params.get("pageId") == null || !params.containsKey("pageId") || translateId == null){
				pageId = -1;
			} else {
				pageId = translateId.get(params.get("pageId"));
			}
		} catch (Exception e){
			pageId = -1;
		}
		for (int i = midResView.getChildCount() - 1; i >= 0; i--) {
			PageView pageView = (PageView) midResView.getChildAt(i);
			if (pageView != null) {
				if (pageView.pageId == pageId) {
					pageView.handleHighlight(params);
				} else {
					pageView.deleteHighlight();
				}
			}
						
		}
		String lun = params.get("lun");
		confirmJavascriptChannel(lun);
		
	}
	
	/**
	 * Only confirms the command.
	 */
	public void openSelect(String url) {
		log("openSelect "+url);

		String infoToSel = url.substring(url.indexOf("?") + 1);
		HashMap<String, String> params = StringUtils.getParams(infoToSel);
		
		String lun = params.get("lun");
		confirmJavascriptChannel(lun);
	}
	
	public void openBrowser(final String url) {
		log("openBrowser " + url);
		
		String link = "";

		String infoToSel = url.substring(url.indexOf("?") + 1);
		HashMap<String, String> params = StringUtils.getParams(infoToSel);
		try
		{
			String copyrightUrl = ""; 
			
			if (params.get("copyrighturl") != null)
				copyrightUrl = StringUtils.decode(params.get("copyrighturl"));
			
			if ((params.get("moving") != null) && (params.get("moving").equals("1")))
				return;

			if (copyrightUrl.equals("") && !url.startsWith("http://reddit.com") && !url.startsWith("http://www.facebook.com") && !url.startsWith("https://twitter.com")) {

				String articleUrl = "";
				if (params.get("url") != null)
				{
					articleUrl = StringUtils.decode(params.get("url"));
				}
				
				String date 		= params.get("date");
				String page 		= params.get("label");
				String title 		= params.get("article");
				String edition 		= params.get("edition");

				if (articleUrl != null && !articleUrl.equals("") &&
						date != null && !date.equals("") &&
						page != null && !page.equals("") &&
						title != null && !title.equals("") &&
						edition != null && !edition.equals("")) {
				
					try {
						
						String breakout = MainApplication.gaBreakout;
						String analyticsScreen = "/" + breakout + "/clickThroughs/" + articleUrl.replaceAll("/", "|") + "/" + date + "/" + edition + "/" + page + "/" + title + "/article";
						
						log("AnalyticsService " + analyticsScreen);
						
						SharedFunctions.sendAnalyticsScreen(this, analyticsScreen, new GoogleAnalyticsModel().setValue("event", "epaper_article_clickthrough")
								.setValue("issue", date)
								.setValue("edition", edition)
								.setValue("page", page)
								.setValue("remp", StringUtils.encode(title))
								.setValue("article_id", title)
								.setValue("url", articleUrl)
								.setValue("action", "article_clickthrough")
								.setValue("title", "article")
								.setValue("screen", analyticsScreen));
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
			}

			if (params.get("copyrighturl") != null)
				link = StringUtils.decode(params.get("copyrighturl"));
		
		} catch (Exception e){
			return;
		}

		openLink(link);
	}
	
	/**
	 * Asks the script to check the local issues, passing the argument 7 as it is.
	 */
	public void getLatestIssue() {
		log("getLatestIssue");
		 executeJavascript("DB_checkLocalIssues(7)");
	}
	
	/**
	 * Tells the registered option page to load the latest issue.
	 */
	public void confirmLoadLatest() {
		log("confirmLoadLatest");
		OptionPage optionPage = (OptionPage)Registry.getInstance().get("com.brasavia.android.OptionPage");
		
		if (optionPage != null)
			optionPage.loadUrlFromBrasaVia("confirmLoadLast");
	}
	
	/**
	 * Reads the option tab from the intent, and the script version and page frame size from the
	 * settings. Missing sizes give 0. A size that does not parse ends the method early, leaving
	 * slotWidth as it was.
	 */
	public void readDefaultParams() {
		if (getIntent() != null)
			optionPageTabToOpen = getIntent().getStringExtra("optionPageTab");
		
		try {
			if (!PSetup.getInstance().has("subPath")) {
				version = "";
			} else {
				version = PSetup.getInstance().get("subPath");
			}
			
		    String width = PSetup.getInstance().get("ipadFrameWidth");
		    remp  = PSetup.getInstance().get("rempAccount");
		    pageWidth = 0;
		    if (width != null)
		    	pageWidth = Integer.parseInt(width);
		    
		    String height = PSetup.getInstance().get("ipadFrameHeight");
		    pageHeight = 0;
		    if (height != null)
		    	pageHeight = Integer.parseInt(height);
		    
		    slotWidth = pageWidth;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the settings of pSetup from the server's default_android.php and calls listener with
	 * true and the response, or with false and an empty string. An empty pSetup or server falls
	 * back to the built-in one. The full URL is saved under defaultAndroidUrl.
	 */
	public void refreshLayoutForPSetup(String pSetup, String url, final OnDownloadFinishListener listener) {
		
		String versEn = ApplicationUpdate.getJavascriptVersion(webAppUrl);
		String appVersion = AppUtils.getAppVersionName();
		
		if (StringUtils.isStringNullOrEmpty(pSetup))
			pSetup = "usatodaysportsweekly_rn_3251";
		
		if (StringUtils.isStringNullOrEmpty(url))
			url = SharedFunctions.getServerNameWithDefaultProtocol(getBaseContext());
		
		url = StringUtils.addProtocolDefault(url);
		
		url = url+"/default_android.php?pSetup="+pSetup+"&action=message&version="+versEn+"&layoutversion=&isAndroid="+appVersion+"&hash=&email=&"
						+ "notify_edition_published=&MACHINEID=" + AppUtils.getMachineId(getBaseContext()) + "&packageId="+applicationId+"&apiVersion="+Build.VERSION.SDK_INT+getStoredPrefedi();
		
		log("refreshLayoutForPSetup "+url);
		SPEnter2.setString(this, "defaultAndroidUrl", url);
		
		url = StringUtils.addProtocolDefault(url);
		
		VolleyInstance.getInstance().stringRequest(url, new VolleyCallback () {
			
			@Override
			public void onStringResponse(String response) {
				super.onStringResponse(response);
				listener.onDownloadFinished(true, response);
			}
			
			@Override
			public void onFailed(VolleyError error) {
				super.onFailed(error);
				listener.onDownloadFinished(false, "");
			}
		});
		
	}

	/**
	 * Builds the preferred and favorite edition parameters. Only the part of a favorite before the
	 * first | is sent, so "abc|xyz" gives favEdi=abc, and favorites need useFavoriteEdition to be
	 * "1".
	 */
	public String getStoredPrefedi() {
		Boolean useFavEdition = PSetup.getInstance().get("useFavoriteEdition").equals("1");
		
		String favoriteEdition = SPOptionPage.getString(this, "favoriteEdition");
		String prefEdition = SPOptionPage.getString(this, PSetup.getInstance().get("udbDatabase") + "_prefEdi");
		
		String url = "";
		
		if (!prefEdition.isEmpty()) {
			url += "&prefEdi=" + StringUtils.encode(prefEdition);
		}
		
		if (useFavEdition && !favoriteEdition.isEmpty()) {
			try {
				url += "&favEdi="+StringUtils.encode(favoriteEdition.split("\\|")[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return url;
	}

	public void loadUrl(String url) {
		wbvJavascriptCore.loadUrl(url);
	}
	
	public void showOfflineMessage() {
		executeJavascript("showOfflineMessage();");
	}

	/**
	 * Frees memory in every slot except the one holding pageId; -1 frees them all.
	 */
	public void clearPageViewsOnLowMemory(int pageId) {
		log("clearPageViewsOnLowMemory " + pageId);
		try {
			for (int i = midResView.getChildCount() - 1; i >= 0; i--) {
				if (midResView.getChildAt(i) instanceof PageView) {
					PageView pageView = (PageView) midResView.getChildAt(i);
					if (pageView.pageId != pageId) {
						pageView.clearOnLowMemory();
					}
				}
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the selected network and tells the script to refresh its settings.
	 */
	public static void changeNetwork(int state) {
		SharedFunctions.setSelectedNetwork(mContext2, state);
		executeJavascript("xc_refresh_settings_variables"+"("+state+")");
	}
	
	/**
	 * This method handles the download of the zip file that contains the images.
	 */
	public String downloadZippedImages(String toLoad, String localUrl) {
		// Downloads toLoad to archive.zip in the folder named by localUrl, if that path stays
		// inside the files directory. Returns the target path whether or not the download
		// happened.
		log("downloadZippedImages");
		try {
			toLoad = StringUtils.decode(toLoad);
			localUrl = StringUtils.decode(localUrl);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		final String path = SharedFunctions.getFilesDirPath(this);
		
		try {
			String target = path + File.separator + localUrl.substring(1) + "archive.zip";
			if (isInsideDirectory(path, target)) {
				WebUtil.saveUrl(target,  toLoad, new File(SharedFunctions.getFilesDirPath(this)));
			} else {
				log("downloadZippedImages target outside files dir " + localUrl);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return path + File.separator + localUrl.substring(1) + "archive.zip";
	}

	/**
	 * For each queued archive, downloads and extracts it in a background thread
	 * and makes an entry in the database for every image of the extracted folder.
	 */
	public void checkIfZippedImagesDownloadQueueIsEmpty() {
		// Empties the zipped image queue, one thread per command. Each thread downloads its
		// archive, extracts it and sends an insert for every text, graphic or low image. Only the
		// last insert carries the lun; when nothing was extracted, the lun is confirmed on both
		// channels with forward true.
		log("checkIfZippedImagesDownloadQueueIsEmpty");
		while (!zippedImagesDownloadQueue.isEmpty()) {
			final HashMap<String, String> params = StringUtils.fetchParams(zippedImagesDownloadQueue.removeFirst());

			Thread t = new Thread() {

				@Override
				public void run() {
					
					downloadZippedImages(params.get("toLoad"), params.get("localUrl"));
					
					extractZippedImages(params.get("localUrl"), params.get("pageId"), params.get("lun"));
					
				}

				void extractZippedImages(String localUrl, String pageId, String lun) {
					final String path = SharedFunctions.getFilesDirPath(mContext);
			        ArrayList<String> files = null;
			        if (localUrl != null && isInsideDirectory(path, path + File.separator + localUrl + "archive.zip")) {
			        	files = BrasaViaUtil.getFileListAndExtractAll(path + File.separator + localUrl + "archive.zip", path + File.separator, path );
			        }
			        
			        if (files != null) {
			        	
			        	Iterator<String> it = files.iterator();
			        	
			        	while (it.hasNext()) {
						
			        		final String fileName = it.next();
						
			        		// Sizes default to 100 for the PDF, which is not decoded; other files
			        		// are measured with inJustDecodeBounds.
			        		int sizeX = 100;
			        		int sizeY = 100;
			        		
			        		if (!fileName.endsWith("pagetext.pdf")) {
			        		
				        		BitmapFactory.Options options = new BitmapFactory.Options();
				        		options.inJustDecodeBounds = true;
				        		BitmapFactory.decodeFile(path + File.separator + localUrl+ fileName, options);
				        		sizeX = options.outWidth;
				        		sizeY = options.outHeight;
			        		}
			        		
			        		String type = "";

			        		if (fileName.endsWith("pagetext.pdf") || fileName.endsWith("text.gif")) {
			        			type = "LT";
			        		} else if (fileName.endsWith("graph.jpg")) {
			        			type = "LG";
			        		} else if (fileName.endsWith("low.jpg")) {
			        			type = "LL";
			        		}
			        		
			        		if (type.compareTo("") != 0) {
				        		final String sqlQuery = "INSERT INTO images (pageId, type, base64image, sizeX, sizeY) VALUES " +
												        "('%s', '%s', '%s', '%s', '%s')";
				        		
				        		final String query = String.format(sqlQuery, pageId, type, "." + localUrl+ fileName, sizeX, sizeY);
				        		
				        		// only the last image confirms the channel
				        		final String lunString = (it.hasNext()) ? "" : lun;
				        		
				        		executeJavascript(String.format(Locale.US, "xc_insertImage(\"" + query + "\", '%s');", lunString));
			        		}
			        	}
			        } else {
			        	confirmJavascriptChannel(lun, true);
			        	confirmAjaxChannel(lun, true);
			        }
			        log("checkIfZippedImagesDownloadQueueIsEmpty finish");
				}
			};
			
			t.setName("ExtractZippedImagesThread");
			t.start();
		}
	}
	
	/**
	 * Starts one download per queued multi-zip command, to a randomly named zip under
	 * baseLocalUrl. AddPagesToDatabase records the pages and confirms both channels. Commands
	 * whose paths fall outside the files directory are confirmed with forward true and skipped.
	 */
	public void checkIfMultiZipDownloadQueueIsEmpty() {
		while (!multiZippedImagesDownloadQueue.isEmpty()) {
			final HashMap<String,String> params = StringUtils.fetchParams(multiZippedImagesDownloadQueue.removeFirst());
			
			String url = StringUtils.decode(params.get("toLoad")); 
			String baseLocalUrl = params.get("baseLocalUrl");
			String fileNames = params.get("filenamesPlusPageId");
			
			final String path = SharedFunctions.getFilesDirPath(getApplicationContext()).concat(baseLocalUrl).concat(Math.random()+"-multizipDownload.zip");
			final String databaseUrl = SharedFunctions.getFilesDirPath(getApplicationContext()).concat(baseLocalUrl);
			
			final String filesDir = SharedFunctions.getFilesDirPath(getApplicationContext());
			if (!isInsideDirectory(filesDir, path) || !isInsideDirectory(filesDir, databaseUrl)) {
				log("checkIfMultiZipDownloadQueueIsEmpty target outside files dir " + baseLocalUrl);
				confirmJavascriptChannel(params.get("lun"), true);
				confirmAjaxChannel(params.get("lun"), true);
				continue;
			}
			
			DownloadFileParams p = new DownloadFileParams(url, path, "1");
			final DownloadFileTask downloader = new DownloadFileTask();
			
			downloader.registerCallback(new AddPagesToDatabase(fileNames, databaseUrl, new com.brasavia.android.callback.Callback() {
				
				@Override
				public void execute(Boolean completed) {
					confirmJavascriptChannel(params.get("lun"), true);
					confirmAjaxChannel(params.get("lun"), true);
				}
			}));
			
			try {
				downloader.execute(p);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			
			multizipTasks.add(downloader);
		}
	}

    // Reads the page count, section names and page numbers of the current issue database
    public static void getPageNumbersInDb() {
        // Reads the first row of the databases table in database.db. The database used is
        // dbToLoadFrom when set, otherwise the file named in that row, and the page count, section
        // names and page numbers come from its pages table. Failures leave the maps empty and the
        // count as it was.
        pagesSectionName = new SparseArray<>();
        pageNumbers = new SparseIntArray();
        String filesDirPath = SharedFunctions.getFilesDirPath(BrasaVia.getInstance()) + File.separator;
        String dbPath = filesDirPath + "database.db";
        try (SQLiteDatabase issuesDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY)) {
            try (Cursor c = issuesDb.rawQuery("SELECT * FROM databases", null)) {
                if (c != null && c.moveToFirst()) {
                    issueDbPath = filesDirPath + c.getString(c.getColumnIndex("db_filename"));
                    String pathToLoadFrom;
                    if (dbToLoadFrom.equals("")) {
                        pathToLoadFrom = issueDbPath;
                    } else {
                        if (dbToLoadFrom.endsWith(".zip")) {
                            dbToLoadFrom = dbToLoadFrom.replace(".zip", ".db");
                        }
                        pathToLoadFrom = dbToLoadFrom;
                    }

                    try (SQLiteDatabase issueDb = SQLiteDatabase.openDatabase(pathToLoadFrom, null, SQLiteDatabase.OPEN_READONLY)) {
                        try (Cursor c2 = issueDb.rawQuery("SELECT COUNT (*) FROM pages;", null)) {
                            if (c2.moveToFirst()) {
                                numOfPagesInDb = c2.getInt(0);
                            } else {
                                numOfPagesInDb = -2;
                            }
                        } catch (Exception ignored) {
                        }
                        try (Cursor cursor_section = issueDb.rawQuery("select section, pageId, page from pages;", null)) {
                            cursor_section.moveToFirst();
                            do {
                                pagesSectionName.put(cursor_section.getInt(1), cursor_section.getString(0));
                                if (StringUtils.isInt(cursor_section.getString(2))) {
                                    pageNumbers.put(cursor_section.getInt(1), Integer.parseInt(cursor_section.getString(2)));
                                }
                            } while (cursor_section.moveToNext());

                        } catch (Exception ignored) {
                        }

                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void chooseHybrid(View view) {
        executeJavascript("chooseHybrid();");
    }

    public void initVariables() {
        // Finds the page labels, the progress views and the grey overlay. The overlay and the
        // progress container get tags so changeVisibility can find them, and the overlay swallows
        // touches while a download runs.
        log("initVariables");
        buttonBarContainer = (LinearLayout) findViewById(R.id.buttonBarContainer);
        pageNumberTextViewLeft = (FontTextView) findViewById(R.id.pageLabelLeft);
        pageNumberTextViewRight = (FontTextView) findViewById(R.id.pageLabelRight);
        loadingText = (FontTextView) findViewById(R.id.loadingText);
        editionProgressContainer = findViewById(R.id.edition_progress_bar_container);
        if (editionProgressContainer != null)
            editionProgressContainer.setTag("editionProgressTag");
        editionProgressBar = findViewById(R.id.edition_progress_bar);
        grayContainer = findViewById(R.id.grayContainer);
        if (grayContainer != null)
            grayContainer.setTag("grayContainerTag");
        grayContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // consume the touch event so it doesn't reach the views below
            }
        });
        myLayout = findViewById(R.id.mainContainer);
    }

    /**
     * Hides the grey overlay and the edition progress on the UI thread, finding them by tag, so
     * download callbacks on other threads can call it.
     */
    public void changeVisibility() {
        myLayout = findViewById(R.id.mainContainer);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (myLayout != null) {
                    View myView = myLayout.findViewWithTag("grayContainerTag");
                    if (myView != null) {
                        myView.setVisibility(View.GONE);
                        myView.invalidate();
                    }
                    myView = myLayout.findViewWithTag("editionProgressTag");
                    if (myView != null) {
                        myView.setVisibility(View.GONE);
                        myView.invalidate();
                    }
                }
            }
        });
    }

    /**
     * Replaces the newspaper panel's fragment with a new BrowseMode.
     */
    public void removeViewsFromNewspaperFragment(){
        log("removeViewsFromNewspaperFragment");
        Fragment browseFragmentNew;
        browseFragmentNew = new BrowseMode();
        Bundle bundle = new Bundle();
        browseFragmentNew.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, browseFragmentNew).commit();
    }

    /**
     * Splits the screen between the newspaper, article and button panels by weights out of 100,
     * stacked in portrait and side by side in landscape. Opening on a tablet gives article 44,
     * buttons 7 and newspaper 49; full screen or a phone gives 93, 7 and 0. Nothing happens unless
     * resizeFragments is true.
     */
    public void resizeFragments(String openOrClose, boolean fullScreen) {
        log("resizeFragments openOrClose = " + openOrClose + " fullScreen =  " + fullScreen);

        if (resizeFragments) {

            LinearLayout fragmentContainer = (LinearLayout) findViewById(R.id.fragmentContainer);
            if (fragmentContainer != null) {
                fragmentContainer.setOrientation(BrasaViaUtil.isPortrait() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            }

            boolean isPortrait = BrasaViaUtil.isPortrait();

            LinearLayout.LayoutParams articleParams = new LinearLayout.LayoutParams(isPortrait ? LinearLayout.LayoutParams.MATCH_PARENT : 0, isPortrait ? 0 : LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(isPortrait ? LinearLayout.LayoutParams.MATCH_PARENT : 0, isPortrait ? 0 : LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams newspaperParams = new LinearLayout.LayoutParams(isPortrait ? LinearLayout.LayoutParams.MATCH_PARENT : 0, isPortrait ? 0 : LinearLayout.LayoutParams.MATCH_PARENT);

            switch (openOrClose) {
                case "open":
                    fragmentsOpen = true;

                    if (fullScreen || !MainApplication.isTablet) {
                        setPageLabelVisibility(pageNumberTextViewLeft, View.INVISIBLE);
                        setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
                        articleParams.weight = 93;
                        buttonParams.weight = 7;
                    } else {
                        setPageLabelVisibility(pageNumberTextViewLeft, View.VISIBLE);
                        setPageLabelVisibility(pageNumberTextViewRight, BrasaViaUtil.isPortrait() ? View.VISIBLE : View.INVISIBLE);

                        articleParams.weight = 44;
                        buttonParams.weight = 7;
                    }
                    break;
                case "openSearch":
                    fragmentsOpen = true;
                    setPageLabelVisibility(pageNumberTextViewLeft, View.INVISIBLE);
                    if (BrasaViaUtil.isPortrait()) {
                        setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
                    }
                    articleParams.weight = 0;
                    buttonParams.weight = 7;
                    break;
                case "openArticleFromSearch":
                    fragmentsOpen = true;
                    setPageLabelVisibility(pageNumberTextViewLeft, View.INVISIBLE);
                    setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
                    buttonParams.weight = 7;
                    if (fullScreen || !MainApplication.isTablet) {
                        articleParams.weight = 93;
                    } else {
                        articleParams.weight = 44;
                    }

                    break;
                case "hideButtons":
                    articleParams.weight = 0;
                    buttonParams.weight = 0;
                    break;

                default:
                    try {
                        setPageLabelVisibility(pageNumberTextViewLeft, View.VISIBLE);
                        if (BrasaViaUtil.isPortrait()) {
                            setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fragmentsOpen = false;

                    articleParams.weight = 0;
                    buttonParams.weight = 7;
                    break;
            }

            // the newspaper takes whatever share the article and button fragments leave
            newspaperParams.weight = 100 - articleParams.weight - buttonParams.weight;

            FrameLayout newspaperContainer = (FrameLayout) findViewById(R.id.newspaperFragmentContainer);
            if (newspaperContainer != null) {
                newspaperContainer.setLayoutParams(newspaperParams);
            }
            FrameLayout articleFragment = (FrameLayout) findViewById(R.id.articleFragment);
            if (articleFragment != null) {
                articleFragment.setLayoutParams(articleParams);
            }
            FrameLayout buttonFragment = (FrameLayout) findViewById(R.id.buttonFragment);
            if (buttonFragment != null) {
                buttonFragment.setLayoutParams(buttonParams);
            }
        }
    }

    /**
     * Rebuilds the button bar for code buttons; codes 4 to 6 use the article section of the JSON.
     */
    public void parseButtons(int buttons) {
        log("parseButtons");
        boolean isArticle = buttons == 4 || buttons == 5 || buttons == 6;
        parseImages(retrieveJsonButtons(buttons), isArticle);
        changeButtonIcon();
    }

    /**
     * Maps a bar code to its JSON file: 0 and 7 are hybrid, 1 and 8 lite, 2 and 3 large and small
     * tablets, 4 to 6 the phone article, index and search bars, and 9 phone browse. Any other code
     * returns the previous bar.
     */
    private String retrieveJsonButtons(int buttons) {
        log("retrieveJsonButtons " + buttons);
        switch (buttons) {
            case 9: // phone browseMode
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarBrowsePhone.json");
                break;
            case 5: // phone indexMode
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarIndexPhone.json");
                break;
            case 6: // phone searchMode
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarSearchPhone.json");
                break;
            case 4: // phone article
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarArticlePhone.json");
                break;
            case 3:
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarTabletSeven.json");
                break;
            case 2:
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarTabletTen.json");
                break;
            case 1:
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarTabletLite.json");
                break;
            case 8:
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarPhoneLite.json");
                break;
            case 0:
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarTabletHybrid.json");
                break;
            case 7:
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarPhoneHybrid.json");
                break;
        }

        return jsonButtonsBar;
    }

    /**
     * Reads the file from exec/hybrid, otherwise from exec/layout, otherwise returns an empty
     * string.
     */
    private String getButtonBarContentFromFile(String buttonBar) {
        log("getButtonBarContentFromFile " + buttonBar);
        String jsonButtonBar;
        String orderPath = SharedFunctions.getFilesDirPath(this);
        String hybridPath = orderPath + "/exec/hybrid/" + buttonBar;
        String layoutPath = orderPath + "/exec/layout/" + buttonBar;
        File hybridFile = new File(hybridPath);
        File layoutFile = new File(layoutPath);
        if (hybridFile.exists()) {
            jsonButtonBar = FileUtils.readFile(hybridPath);
        } else if (layoutFile.exists()) {
            jsonButtonBar = FileUtils.readFile(layoutPath);
        } else {
            jsonButtonBar = "";
        }
        return jsonButtonBar;
    }

    /**
     * Builds one button per JSON entry in the article or browse bar, using the bar's background
     * and text colours, black and white by default. The download button keeps its spinner while a
     * download runs, and the special-sections button hides when the edition has no special
     * sections.
     */
    public void parseImages(String JsonButtonsFragment, boolean parseArticle) {
        log("parseImages " + JsonButtonsFragment);

        if (!JsonButtonsFragment.equals("")) {
            buttonBarContainer.removeAllViews();
            JsonParser parser = new JsonParser();
            JsonObject mainObject = parser.parse(JsonButtonsFragment).getAsJsonObject();

            JsonObject buttonBar;
            if (parseArticle) {
                buttonBar = mainObject.getAsJsonObject("buttonBarPhoneArticle");
            } else {
                buttonBar = mainObject.getAsJsonObject("buttonBarPhoneBrowse");
            }
            try {
                parseHighlightColor(buttonBar);
            } catch (Exception e) {
                e.printStackTrace();
            }

            JsonArray buttonsArr = buttonBar.getAsJsonArray("buttons");
            try {
                footerBackgroundColor = Color.parseColor(buttonBar.getAsJsonPrimitive("backgroundColor").getAsString());
                buttonBarContainer.setBackgroundColor(footerBackgroundColor);
            } catch (Exception ex) {
                footerBackgroundColor = Color.parseColor("#000000");
            }
            try {
                footerTextColor = Color.parseColor(buttonBar.getAsJsonPrimitive("textColor").getAsString());
            } catch (Exception ex) {
                footerTextColor = Color.parseColor("#FFFFFF");
            }

            for (int i = 0; i < buttonsArr.size(); i++) {
                ImageView v = new ImageView(BrasaVia.this);
                // The download entry gets its icon only while no download runs.
                if (!buttonsArr.get(i).getAsJsonObject().get("function").getAsString().equals("downloadEdition") || (buttonsArr.get(i).getAsJsonObject().get("function").getAsString().equals("downloadEdition") && !BrasaVia.currentlyDownload)) {
                    parseIcon(v, buttonsArr.get(i).getAsJsonObject());
                }
                JsonObject currentObj = buttonsArr.get(i).getAsJsonObject();
                addButtonToParent(this, v, currentObj, buttonsArr.size(), i + 1, MainApplication.isTablet, footerTextColor);
                parseFunction(v, buttonsArr.get(i).getAsJsonObject().get("function").getAsString());
                if (buttonsArr.get(i).getAsJsonObject().get("function").getAsString().equals("openSpecialSections")
                        && !containsSpecialSections
                        && !SPEnter2.getBoolean(getApplicationContext(), "containSupplements")
                        && !SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection")) {
                    ((View) v.getParent()).setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    public void parseHighlightColor(JsonObject currentElement) {
        log("parseHighlightColor " + currentElement);
        JsonPrimitive buttonHighlightC = currentElement.getAsJsonPrimitive("buttonHighlightColor");
        JsonPrimitive defaultButtonHighlightC = currentElement.getAsJsonPrimitive("defaultButtonHighlightColor");
        JsonPrimitive enableHighlightingE = currentElement.getAsJsonPrimitive("enableHighlighting");
        // Colours are taken only the first time, and white replaces a missing or invalid value.
        if (buttonHighlightColor == 0) {
            try {
                buttonHighlightColor = Color.parseColor(buttonHighlightC.getAsString());
            } catch (Exception e) {
                buttonHighlightColor = Color.parseColor("#FFFFFF");
            }
        }
        if (defaultButtonHighlightColor == 0) {
            try {
                defaultButtonHighlightColor = Color.parseColor(defaultButtonHighlightC.getAsString());
            } catch (Exception e) {
                defaultButtonHighlightColor = Color.parseColor("#FFFFFF");
            }
        }
        try {
            enableHighlighting = Boolean.parseBoolean(enableHighlightingE.getAsString());
        } catch (Exception e) {
            enableHighlighting = false;
        }
    }

    public void changeFitModeButtonState() {
        log("changeFitModeButtonState");
        if (fitImage != null) {
            if (fitMode) {
                if (customFitButton) {
                    JsonKeys.parseIcon(getApplicationContext(), fitImage, customFitButtonOn);
                } else {
                    fitImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_fit_on));
                }
            } else {
                if (customFitButton) {
                    JsonKeys.parseIcon(getApplicationContext(), fitImage, customFitButtonOff);
                } else {
                    fitImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_fit));
                }
            }
        }
    }

    /**
     * Marks the active mode's button. With highlighting on, colour filters mark index for article
     * mode, browse or thumbnails; with it off, custom on and off icons are swapped.
     */
    public void changeButtonIcon() {
        log("changeButtonIcon");
        if (buttonHighlightColor != 0 && defaultButtonHighlightColor != 0 && enableHighlighting) {
            if (indexImage != null) {
                indexImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (browseImage != null) {
                browseImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (thumbnailImage != null) {
                thumbnailImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (currentState == CurrentState.ARTICLE) {
                if (indexImage != null) {
                    indexImage.setColorFilter(buttonHighlightColor);
                }
            } else if (currentState == CurrentState.BROWSE) {
                if (browseImage != null) {
                    browseImage.setColorFilter(buttonHighlightColor);
                }
            } else if (currentState == CurrentState.THUMB) {
                if (thumbnailImage != null) {
                    thumbnailImage.setColorFilter(buttonHighlightColor);
                }
            }
        }

        if (!enableHighlighting) {

            if (customBrowseButton) {
                if (browseImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), browseImage, customBrowseButtonOff);
                }
            }
            if (customThumbsButton) {
                if (thumbnailImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), thumbnailImage, customThumbsButtonOff);
                }
            }
            if (customIndexButton) {
                if (indexImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), indexImage, customIndexButtonOff);
                }
            }
            if (currentState == CurrentState.ARTICLE && customIndexButton) {
                if (indexImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), indexImage, customIndexButtonOn);
                }
            } else if (currentState == CurrentState.BROWSE && customBrowseButton) {
                if (browseImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), browseImage, customBrowseButtonOn);
                }
            } else if (currentState == CurrentState.THUMB && customThumbsButton) {
                if (thumbnailImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), thumbnailImage, customThumbsButtonOn);
                }
            }
        }
    }

    /**
     * The text view gets id i + 1, so the icon with id i sits above its own label. Phones hide the
     * text.
     */
    private void setupButton(final AutofitTextView buttonText, int i, String finalButtonTextFromJson, int textColor, boolean downloadButton, RelativeLayout layoutButtonText, RelativeLayout.LayoutParams paramsLayoutTextButton) {
        log("setupButton");
        buttonText.setSingleLine(true);
        buttonText.setMaxLines(1);
        buttonText.setId(i + 1);
        if (MainApplication.isTablet) {
            buttonText.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            buttonText.setGravity(Gravity.CENTER);
            buttonText.setText(finalButtonTextFromJson);
            buttonText.setTextColor(textColor);
            if (downloadButton) {
                loadingTextViewPercent = buttonText;
            }
        } else {
            buttonText.setVisibility(View.GONE);
        }
        layoutButtonText.addView(buttonText, paramsLayoutTextButton);
    }

    /**
     * Adds one button with an equal share (weight 1 / numberOfButtons) of the bar, which is
     * vertical in landscape and horizontal in portrait. On tablets the label comes from forceText,
     * then a custom label, then the translator. A long press shows the label.
     */
    public void addButtonToParent(final Context context, ImageView v, JsonObject currentObj, final int numberOfButtons, int i, boolean isTablet, int textColor) {
        log("addButtonToParent " + i);
        String finalButtonTextFromJson = "";
        v.setId(i);

        v.setScaleType(ImageView.ScaleType.FIT_CENTER);
        v.setPaddingRelative(10, 10, 10, 10);
        RelativeLayout layoutButtonText = new RelativeLayout(context);
        boolean downloadButton = false;
        if (isTablet) {
            String customLabel = JsonKeys.checkCustomLabel(currentObj.get("function").getAsString());
            // This reduces to: the download button while a download runs, which restores its last
            // progress text and spinner.
            if (currentObj.get("function").getAsString().equals("downloadEdition") && (!currentObj.get("function").getAsString().equals("downloadEdition") || BrasaVia.currentlyDownload)) {

                if (!"".equals(lastDisplayedLoadingText)) {
                    if (downloadButtonLayout != null) {
                        downloadButtonLayout.setVisibility(View.VISIBLE);
                    }
                    if (loadingTextViewPercent != null) {
                        loadingTextViewPercent.setVisibility(View.VISIBLE);
                        loadingTextViewPercent.setText(lastDisplayedLoadingText);
                    }
                    if (loadingImageView != null) {
                        loadingImageView.setVisibility(View.VISIBLE);
                        try {
                            Glide.with(this).asGif().load("file:///android_asset/waitwhite.gif").into(loadingImageView);
                        } catch (IllegalArgumentException e) {
                            log(e.getMessage());
                        }
                    }
                }
            } else {
                if (currentObj.get("forceText").getAsString().equals("1")) {
                    finalButtonTextFromJson = currentObj.get("text").getAsString();
                } else if (!"".equals(customLabel)) {
                    finalButtonTextFromJson = StringUtils.decode(customLabel);
                } else {
                    finalButtonTextFromJson = getTextFromTranslator(currentObj.get("text").getAsString(), currentObj.get("function").getAsString());
                }
                if ("0".equals(PSetup.getInstance().get("rssIsEnable")) && currentObj.get("function").getAsString().equals("openLiveNews")) {
                    finalButtonTextFromJson = "";
                }
            }

            if (currentObj.get("function").getAsString().equals("downloadEdition")) {
                downloadButton = true;
            }
        }

        int layoutWidth = 0;
        int layoutHeight = 0;
        if (getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            buttonBarContainer.setOrientation(LinearLayout.VERTICAL);
            layoutWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            buttonBarContainer.setOrientation(LinearLayout.HORIZONTAL);
            layoutHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
        }

        RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsIcon.addRule(RelativeLayout.ABOVE, i + 1);
        paramsIcon.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        RelativeLayout.LayoutParams paramsLayoutTextButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsLayoutTextButton.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        paramsLayoutTextButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        if (currentObj.get("function").getAsString().equals("downloadEdition")) {
            loadingImageView = v;
            downloadButtonLayout = layoutButtonText;
            if (mDatabaseHandler != null) {
                int status = mDatabaseHandler.getCurrentDatabaseStatus(this, SharedFunctions.getLastIssue(this), SharedFunctions.getLastEdition(this));
                // The download button hides when defaultConnectivity is 2 or the issue status is 5
                // or 13.
                if ((StringUtils.isInt(PSetup.getInstance().get("defaultConnectivity")) && Integer.valueOf(PSetup.getInstance().get("defaultConnectivity")) == 2) || status == 5 || status == 13) {
                    downloadButtonLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
        layoutButtonText.addView(v, paramsIcon);


        AutofitTextView buttonText = new AutofitTextView(context);
        setupButton(buttonText, i, finalButtonTextFromJson, textColor, downloadButton, layoutButtonText, paramsLayoutTextButton);

        if (currentObj.get("function").getAsString().equals("downloadEdition")) {
            String dbPath = SharedFunctions.getFilesDirPath(this) + File.separator + "database.db";
            DatabaseHandler db = new DatabaseHandler("");
            db.setPath(dbPath);
        }

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                layoutWidth, layoutHeight);
        // For example, with five buttons each gets weight 0.2.
        params.weight = (float) 1 / (float) numberOfButtons;

        int paddingPixelButton = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        layoutButtonText.setPaddingRelative(paddingPixelButton, paddingPixelButton, paddingPixelButton, paddingPixelButton);

        final String finalButtonTextFromJson1 = finalButtonTextFromJson;
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, finalButtonTextFromJson1, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        buttonBarContainer.addView(layoutButtonText, params);
    }

    /**
     * Returns the translation for function, or the decoded, HTML-unescaped text when there is
     * none.
     */
    public String getTextFromTranslator(String text, String function) {
        String translatedString = JsonKeys.returnTranslatorBasedOffFunction(function, mContext);
        return "".equals(translatedString) ? StringUtils.decode(StringEscapeUtils.unescapeHtml(text)) : translatedString;
    }

    /**
     * Sets a button icon. Names containing http load remotely, local: names load from
     * exec/hybrid/buttons/ipad, and anything else uses the built-in icon for the function. Local
     * icons that have an off variant record custom on and off names for the mode buttons.
     */
    public void parseIcon(final ImageView indexImage, final JsonObject object) {
        log("parseIcon");
        JsonElement iconUrlOn = object.get("iconUrlOn");
        if (iconUrlOn == null) {
            iconUrlOn = BrasaViaUtil.isPortrait() ? object.get("iconUrlOnPortrait") : object.get("iconUrlOnLandscape");
        }
        JsonElement iconUrlOff = object.get("iconUrlOff");
        if (iconUrlOff == null) {
            iconUrlOff = BrasaViaUtil.isPortrait() ? object.get("iconUrlOffPortrait") : object.get("iconUrlOffLandscape");
        }
        final JsonElement specialSectionIcon = BrasaViaUtil.isPortrait() ? object.get("iconUrlPortraitSpecial") : object.get("iconUrlLandscapeSpecial");
        final JsonElement function = object.get("function");
        String iconUrl = iconUrlOn != null ? iconUrlOn.getAsString() : "";

        if (iconUrl.contains("http")) {
            // remote icon
            aq.id(indexImage).image(iconUrl, true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                }
            });
        } else if (iconUrl.contains("local:")) {
            iconUrl = iconUrl.replace("local:", "");
            File file = new File(SharedFunctions.getFilesDirPath(this) + "/exec/hybrid/buttons/ipad/" + iconUrl);

            if (file.exists()) {
                try {
                    indexImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    if (function.getAsString().equals("openOptionPageEditions")) {
                        shouldUseDefaultCalendarIcon = false;
                    }
                    if (function.getAsString().equals("openBrowse") && !iconUrlOff.getAsString().equals("")) {
                        customBrowseButton = true;
                        customBrowseButtonOff = iconUrlOff.getAsString();
                        customBrowseButtonOn = iconUrlOn.getAsString();
                        customBrowseButtonSpecial = specialSectionIcon.getAsString();
                    }
                    if (function.getAsString().equals("openThumbnail") && !iconUrlOff.getAsString().equals("")) {
                        customThumbsButton = true;
                        customThumbsButtonOff = iconUrlOff.getAsString();
                        customThumbsButtonOn = iconUrlOn.getAsString();
                    }
                    if (function.getAsString().equals("openIndex") && !iconUrlOff.getAsString().equals("")) {
                        customIndexButton = true;
                        customIndexButtonOff = iconUrlOff.getAsString();
                        customIndexButtonOn = iconUrlOn.getAsString();
                    }
                    if (function.getAsString().equals("fitPageToggle") && !iconUrlOff.getAsString().equals("")) {
                        customFitButton = true;
                        customFitButtonOff = iconUrlOff.getAsString();
                        customFitButtonOn = iconUrlOn.getAsString();
                    }
                } catch (Exception e) {
                    indexImage.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(getApplicationContext(), function.getAsString()));
                }
            } else {
                indexImage.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(getApplicationContext(), function.getAsString()));
            }
        } else {
            indexImage.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(getApplicationContext(), function.getAsString()));
        }
    }

    /**
     * Keeps a reference to the button under its function, for later icon and highlight changes,
     * and routes its clicks to parseAndCallFunction.
     */
    public void parseFunction(final ImageView button, final String function) {
        log("parseFunction " + function);
        switch (function) {
            case "openIndex":
                indexImage = button;
                break;
            case "openOptionPageEditions":
                calendarImage = button;
                break;
            case "fitPageToggle":
                fitImage = button;
                break;
            case "openBrowse":
                browseImage = button;
                break;
            case "openThumbnail":
                thumbnailImage = button;
                break;
            case "openIndexAlt":
                upImage = button;
                break;
            case "nextArticle":
                nextImage = button;
                break;
            case "previousArticle":
                prevImage = button;
                break;
            case "openSearch":
                searchImage = button;
                break;
            case "openSpecialSections":
            case "openOptionPageSS":
                imgSpecialSections = button;
                break;
            default:
                break;
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parseAndCallFunction(function);
            }
        });
    }

    /**
     * Returns the editorial at mCurrentPositionInArticleArray in the list chosen by
     * mCurrentAdapterInArticleMode: 0 search results, 1 editorials, 2 with ads, 3 with graphics, 4
     * without page layouts, 5 all. Other codes give null.
     */
    public Editorial getCurrentEditorial() {
        switch (mCurrentAdapterInArticleMode) {
            case 0:
                return MainApplication.searchItems.get(mCurrentPositionInArticleArray);
            case 1:
                return MainApplication.editorials.get(mCurrentPositionInArticleArray);
            case 2:
                return MainApplication.editorialsAndAds.get(mCurrentPositionInArticleArray);
            case 3:
                return MainApplication.editorialsAndGraphic.get(mCurrentPositionInArticleArray);
            case 4:
                return MainApplication.allEditorialsWithoutPageLayouts.get(mCurrentPositionInArticleArray);
            case 5:
                return MainApplication.allEditorials.get(mCurrentPositionInArticleArray);
            default:
                return null;
        }
    }

    /**
     * Returns the section of the article shown in ArticleMode, or an empty string.
     */
    public String getCurrentArticleSection() {
        try {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
            if (currentFragment instanceof ArticleMode) {
                ArticleMode instance = (ArticleMode) currentFragment;
                return instance.mCurrentEditorial.getSection();
            }
        } catch (Exception e) {
            return "";
        }

        return "";
    }

    /**
     * Moves the article pager forward or back in Article Mode
     */
    public void changeArticle(int increment) {
        // Moves the pager one item forward for a positive increment, otherwise one item back.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
        if (increment > 0) {
            if (currentFragment instanceof ArticleMode) {
                ArticleMode instance = (ArticleMode) currentFragment;
                instance.mViewPager.setCurrentItem(instance.mViewPager.getCurrentItem() + 1);
            }
        } else {
            if (currentFragment instanceof ArticleMode) {
                ArticleMode instance = (ArticleMode) currentFragment;
                instance.mViewPager.setCurrentItem(instance.mViewPager.getCurrentItem() - 1);
            }
        }
    }

    /**
     * Opens the special sections through the script when they exist, or when the reader is not
     * already inside a special section.
     */
    public void openSpecialSectionsOptionPage() {
        if (containsSpecialSections || !SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection")) {
            executeJavascript("try{ openSpecialSectionsPage(); } catch( err ){ console.log(err); }");
        }
    }

    /**
     * Browse button handling
     */
    public void browseButtonFunction() {
        // Leaves search mode if it is showing, then closes the index if it is open, otherwise the
        // article.
        log("browseButtonFunction");
        try {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.newspaperFragment);
            if (currentFragment.getClass().toString().contains("SearchModeOffline")) {
                getInstance().removeViewsFromNewspaperFragment();
            }
        } catch (Exception ignored) {
        }
        if (firstIndexOpened) {
            onIndexClose();
        } else {
            onArticleClose();
        }
    }

    /**
     * Returns to browsing without aligning to the last article, because the stored article and
     * page are removed first.
     */
    public void browseButtonFunctionWithNoAlignToArticle() {
        try {
            SharedFunctions.removeLastArticleId(mContext);
            SharedFunctions.removeLastPageId(mContext);
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.newspaperFragment);
            if (currentFragment.getClass().toString().contains("SearchModeOffline")) {
                getInstance().removeViewsFromNewspaperFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!MainApplication.isTablet) {
            getInstance().checkIfRotationHappenedAndResizeWindows();
        }
        firstIndexOpened = false;
        articleCurrentlyOpen = false;
        currentState = CurrentState.BROWSE;
        changeButtonIcon();
        executeJavascript("graphicModeAction();");
    }

    /**
     * After a rotation, re-lays out the page once: in portrait a delayed message is posted,
     * otherwise the landscape views are recomputed.
     */
    public void checkIfRotationHappenedAndResizeWindows() {
        // Only the first call after a rotation does anything; orientation 1 is portrait.
        if (justRotatedScreenResizeBug) {
            justRotatedScreenResizeBug = false;
            if (getResources().getConfiguration().orientation == 1) {
                sendMainThreadMessageDelayed(38, 500, null);
            } else {
                FrameLayout buttonFragment = (FrameLayout) findViewById(R.id.buttonFragment);
                if (buttonFragment != null) {
                    String element = "computeViews1(" + (screenHeight - buttonFragment.getWidth()) + "," + screenWidth + ");";
                    executeJavascript(element + "pl_showMode(eval('views.iphone_notext_landscape'));");
                }
            }
        }
    }

    /**
     * Builds the more menu from JSON. Special sections are skipped when the edition has none, each
     * label is chosen as in addButtonToParent, and an item is added when its icon callback fires.
     * Tapping an item hides the sheet and runs that button's function by id. Errors show a toast.
     */
    public void parseAndDisplaySheet(final String jsonString) {
        try {
            final JSONObject jsonData = new JSONObject(jsonString);
            final JSONArray buttonsArray = jsonData.getJSONObject("moreMenu").getJSONArray("buttons");
            final List<BottomSheetItem> lines = new ArrayList<>();
            for (int i = 0; i < buttonsArray.length(); i++) {
                final JSONObject button = buttonsArray.getJSONObject(i);
                String function = button.getString("function");
                boolean dontAddSpecialSections = !containsSpecialSections && function.equals("openSpecialSections");
                if (!dontAddSpecialSections) {
                    final int id = button.getInt("id");
                    String iconUrlOn = function;
                    if (button.has("iconUrlOn") && !button.getString("iconUrlOn").isEmpty()) {
                        iconUrlOn = StringUtils.decode(StringEscapeUtils.unescapeHtml(button.getString("iconUrlOn")));
                    }

                    String labelText = JsonKeys.checkCustomLabel(button.getString("function"));

                    final String text;
                    if (button.has("forceText") && button.getString("forceText").equals("1")) {
                        text = StringUtils.decode(StringEscapeUtils.unescapeHtml(button.getString("text")));
                    } else if (!"".equals(labelText)) {
                        text = StringUtils.decode(labelText);
                    } else {
                        text = getTextFromTranslator(button.getString("text"), button.getString("function"));
                    }

                    JsonKeys.getDrawableIcon(getApplicationContext(), iconUrlOn, new JsonDownloadImageCallback() {
                        @Override
                        public void callback(Drawable d) {
                            lines.add(new BottomSheetItem(d, text, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hideBottomSheet();
                                    getMoreMenuIdFunction(buttonsArray, id);
                                }
                            }));
                        }
                    }, false);
                }
            }
            displayBottomSheet(lines);
        } catch (Exception e) {
            log("sheetDebug in exception with e = " + e.getMessage());
            Toast.makeText(getInstance(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isBottomSheetVisible() {
        return scvBottomSheet != null && scvBottomSheet.getVisibility() == View.VISIBLE;
    }

    /**
     * Fills the bottom sheet with one row per item in the bar's colours and slides it up; touching
     * the scroll area hides it again.
     */
    public void displayBottomSheet(final List<BottomSheetItem> lines) {
        if (llyBottomSheet == null) {
            llyBottomSheet = (LinearLayout) findViewById(R.id.rly_bottom_sheet);
        }
        if (scvBottomSheet == null) {
            scvBottomSheet = (ScrollView) findViewById(R.id.scv_bottom_sheet);
            scvBottomSheet.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    hideBottomSheet();
                    return false;
                }
            });
        }
        if (lines == null || scvBottomSheet == null || llyBottomSheet == null) {
            return;
        }
        llyBottomSheet.removeAllViews();
        try {
            llyBottomSheet.setBackgroundColor(footerBackgroundColor);
        } catch (Exception e) {
            llyBottomSheet.setBackgroundColor(getResources().getColor(R.color.black));
        }
        for (final BottomSheetItem line : lines) {
            final View row = LayoutInflater.from(this).inflate(R.layout.epaper_bottom_sheet_line, null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideBottomSheet();
                    if (line.getOnClick() != null) {
                        line.getOnClick().onClick(view);
                    }
                }
            });
            ImageView imv_epaper_bottom_sheet_line_icon = (ImageView) row.findViewById(R.id.imv_epaper_bottom_sheet_line_icon);
            FontTextView utv_epaper_bottom_sheet_line_text = (FontTextView) row.findViewById(R.id.imv_epaper_bottom_sheet_line_text);

            try {
                utv_epaper_bottom_sheet_line_text.setTextColor(footerTextColor);
            } catch (Exception e) {
                utv_epaper_bottom_sheet_line_text.setTextColor(getResources().getColor(R.color.white));
            }

            if (line.getD() != null) {
                imv_epaper_bottom_sheet_line_icon.setImageDrawable(line.getD());
            } else {
                imv_epaper_bottom_sheet_line_icon.setVisibility(View.INVISIBLE);
            }
            utv_epaper_bottom_sheet_line_text.setText(line.getText());
            llyBottomSheet.addView(row);
        }
        scvBottomSheet.setVisibility(View.VISIBLE);
        llyBottomSheet.setVisibility(View.VISIBLE);
        Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        llyBottomSheet.startAnimation(slideUpAnimation);
    }

    /**
     * The list hides at once, and the scroll area hides after the slide-down animation.
     */
    private void hideBottomSheet() {
        if (isBottomSheetVisible()) {
            llyBottomSheet.setVisibility(View.GONE);
            final Animation slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    llyBottomSheet.removeAllViews();
                    scvBottomSheet.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            llyBottomSheet.startAnimation(slideDownAnimation);
        }
    }

    /**
     * Runs the function of every button whose id equals id.
     */
    private void getMoreMenuIdFunction(JSONArray buttons, int id) {
        try {
            for (int i = 0; i < buttons.length(); i++) {
                final JSONObject button = buttons.getJSONObject(i);
                if (id == button.getInt("id")) {
                    parseAndCallFunction(button.getString("function"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Runs a bar or menu function by name. Names that start with openLink or openAktuell carry a
     * target after a colon, and only the text after the colon is passed on.
     */
    public void parseAndCallFunction(String javascriptFunction) {
        log("parseAndCallFunction = " + javascriptFunction);

        // prefixed functions carry their argument after the name
        String functionName;
        if (javascriptFunction.startsWith("openLink"))
            functionName = "openLink";
        else if (javascriptFunction.startsWith("openAktuell"))
            functionName = "openAktuell";
        else
            functionName = javascriptFunction;

        switch (functionName) {
            case "openMore":
                // The more-menu JSON is read once and then kept.
                if (jsonButtonsMoreMenu.equals("")) {
                    if (MainApplication.isTablet)
                        jsonButtonsMoreMenu = getButtonBarContentFromFile("moreMenuTablet.json");
                    else
                        jsonButtonsMoreMenu = getButtonBarContentFromFile("moreMenuPhone.json");
                }

                parseAndDisplaySheet(jsonButtonsMoreMenu);
                break;

            case "openLiveNews":
                MainApplication.triggerCheck = false;
                MainApplication.shouldSetTriggerFlag = false;
                openRss();
                break;

            case "openIndex":
                try {
                    currentState = CurrentState.ARTICLE;
                    changeButtonIcon();
                    String lastIssue = SharedFunctions.getLastIssue(mContext);
                    if (!lastIssue.equals("")) {
                        resizeFragments = true;
                        openIndex("local://openIndex?issue=" + lastIssue);
                        resizeFragments("open", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "openIndexAlt":
                try {
                    if (firstIndexOpened) {//else open first index
                        executeJavascript("optionPageAction('home');");
                    } else {
                        currentState = CurrentState.ARTICLE;
                        changeButtonIcon();
                        comingFromUpIndexButton = true;
                        String lastIssue = SharedFunctions.getLastIssue(mContext);
                        if (!lastIssue.equals("")) {
                            String lastSection = getCurrentArticleSection();
                            resizeFragments = true;
                            openIndex("local://openIndex?issue=" + lastIssue + "&openSecondIndexInstead=1&sectionToOpen=" + lastSection);
                            resizeFragments("open", false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "openThumbnail":
                openThumbnail(pageViewed);
                break;

            case "openBrowse":
                browseButtonFunction();
                break;

            case "openSearch":
                resizeFragments = true;
                resizeFragments("openSearch", false);
                if (isLiteEdition()) {
                    resizeFragments("openSearch", true);
                } else
                    resizeFragments("openSearch", false);

                openSearchPageOffline();
                break;

            case "openAktuell":
                try {
                    String[] param = javascriptFunction.split("openAktuell:", 2);
                    String linkUrl = param[param.length - 1];
                    killFromOptionPage = false;
                    intentOptionPage(linkUrl + "?pSetup=" + PSetup.getInstance().active());
                } catch (Exception e) {
                }
                break;

            case "openLink":
                try {
                    String[] param = javascriptFunction.split("openLink:", 2);
                    openLink(param[param.length - 1]);
                } catch (Exception e) {
                }
                break;

            case "openStore":
                String url = SPEnter2.getString(getBaseContext(), "customStoreURl");
                if (!url.isEmpty()) {
                    intentOptionPage(url + "?pSetup=" + PSetup.getInstance().active());
                }
                break;

            case "openSpecialSections":
                openSpecialSectionsOptionPage();
                break;

            case "openOptionPageEditions":
                MainApplication.backToRssAfterClose = false;
                executeJavascript("optionPageAction('home');");
                break;

            case "openOptionPageContact":
                executeJavascript("optionPageAction('contact');");
                break;

            case "openOptionPageSettings":
                if (!online) {
                    resizeFragments = true;
                    resizeFragments("open", true);
                    openOptionPageOfflineNative();
                } else {
                    MainApplication.backToRssAfterClose = false;
                    executeJavascript("optionPageAction('conn');");
                }
                break;

            case "openOptionPageHelp":
                openHelp();
                break;

            case "openOptionPageLogin":
                executeJavascript("optionPageAction('login');");
                break;

            case "previousArticle":
                changeArticle(-1);
                break;

            case "nextArticle":
                changeArticle(1);
                break;

            case "shareAlt":
                new Share(this, getCurrentEditorial(), determineShareType()).share(0);
                break;

            case "fitPageToggle":
                executeJavascript("xc_fitPageWidthToggle();");
                break;

            case "downloadEdition":
                executeJavascript("openOfflineDialog();");
                break;
        }
    }

    /**
     * Opens param with a default protocol, in the in-app browser when openLinksInAppBrowser is "1"
     * and otherwise in any app that handles it.
     */
    public void openLink(String param) {
        param = StringUtils.addProtocolDefault(param);
        if (!StringUtils.isStringNullOrEmpty(param)) {
            try {
                if ("1".equals(PSetup.getInstance().get("openLinksInAppBrowser"))) {
                    Intent i = new Intent(getApplicationContext(), InAppBrowser.class);
                    i.putExtra("URLTOLOAD", param);
                    startActivity(i);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(param)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the special-sections URL for the index. Inside a special section, the main edition's
     * issue and edition from local storage are used when present, and the calling edition is
     * added.
     */
    public String getIndexSpecialUrl(String param) {
        boolean isInSpec = SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection");

        String externalUrl = "";
        String mainIssue = "";
        String mainEdition = "";

        try {
            mainIssue = sqlHandler.getValueFromKeyFromLocalStorageDB("last_main_issue");
            mainEdition = sqlHandler.getValueFromKeyFromLocalStorageDB("last_main_edition");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String edition = SharedFunctions.getLastEdition(mContext);
        String issue = SharedFunctions.getLastIssue(mContext);

        if (isInSpec) {
            if (!StringUtils.isStringNullOrEmpty(mainEdition))
                edition = mainEdition;
            if (!StringUtils.isStringNullOrEmpty(mainIssue))
                issue = mainIssue;
        }

        externalUrl = externalUrl.concat(SharedFunctions.getServerNameWithDefaultProtocol(getBaseContext()));
        externalUrl = externalUrl.concat("/" + version);
        externalUrl = externalUrl.concat("/ajax-request.php");
        externalUrl = externalUrl.concat("?action=indexspecial");
        externalUrl = externalUrl.concat("&issue=" + issue);
        externalUrl = externalUrl.concat("&edition=" + edition);
        externalUrl = externalUrl.concat("&TAUID=" + SPEnter2.getString(mContext, "TAUID", "-1"));
        externalUrl = externalUrl.concat("&TOKEN=" + SPEnter2.getString(mContext, "TOKEN", "-1"));
        externalUrl = externalUrl.concat("&MACHINEID=" + AppUtils.getMachineId(mContext));
        externalUrl = externalUrl.concat("&receipt=null");
        externalUrl = externalUrl.concat("&showSections=" + param);
        externalUrl = externalUrl.concat("&remote=1");
        externalUrl = externalUrl.concat("&packageId=" + applicationId);
        externalUrl = externalUrl.concat("&useDB=1");
        if (isInSpec)
            externalUrl = externalUrl.concat("&editionfromcalling=" + SPEnter2.getString(getApplicationContext(), "editionfromcalling"));

        externalUrl = externalUrl.concat("&pSetup=" + PSetup.getInstance().active());

        // the session token is masked in the log
        log("getIndexSpecialUrl " + externalUrl.replaceAll("TOKEN=[^&]*", "TOKEN=***"));

        return externalUrl;
    }

    /**
     * Shows the first ad whose type is in param, and hides the layout when that ad cannot be set
     * up.
     */
    public void checkForAdvertisement(String[] param, LinearLayout adLayout) {
        ArrayList<Advertisements> advertisements = MainApplication.allAdvertisements;
        if (advertisements != null && advertisements.size() > 0) {
            for (Advertisements ad : advertisements) {
                if (ad != null && Arrays.asList(param).contains(ad.getType())) {
                    if (!setupAdvertisement(ad, adLayout))
                        hideAdvertisement(adLayout);
                    break;
                }
            }
        }
    }

    public void displayAdvPageFromPSetup() {
        if (PSetup.getInstance().has("adv")) {
            String adv = PSetup.getInstance().get("adv");
            String advUrl = PSetup.getInstance().get("advUrl");
            int advDuration = 5;
            try {
                if (PSetup.getInstance().has("advduration"))
                    advDuration = Integer.parseInt(PSetup.getInstance().get("advduration"));
            } catch (Exception e){}

            Intent i = new Intent(this, SplashAdvActivity.class);
            // The pSetup "advduration" value is in seconds and is turned into milliseconds here;
            // e.g. "8" becomes 8000. A value that fails to parse keeps the default of 5 seconds.
            i.putExtra("DURATION", advDuration * 1000);
            i.putExtra("URLTOLOAD", advUrl);
            i.putExtra("IMAGETOLOAD", adv);
            startActivity(i);
        }
    }
    /**
     * Shows or hides the download button. A request to show is treated as a running download when
     * the network setting is 2 or the issue status is 5 or 13; currentlyDownload then becomes true
     * and the spinner stays.
     */
    private void handleDownloadButton(boolean show) {
        String dbPath = SharedFunctions.getFilesDirPath(this) + File.separator + "database.db";
        DatabaseHandler dbHandler = new DatabaseHandler("");
        dbHandler.setPath(dbPath);

        int currentDownloadStatus = dbHandler.getCurrentDatabaseStatus(this, SharedFunctions.getLastIssue(this), SharedFunctions.getLastEdition(this));
        int selectedNetwork = SharedFunctions.getSelectedNetwork(this);

        boolean showDownloadButton = show;
        if (show && (selectedNetwork == 2 || currentDownloadStatus == 5 || currentDownloadStatus == 13)) {
            showDownloadButton = false;
        }

        log("Download Button: show = " + show + " | visible = " + showDownloadButton + " | currentlyDownload = " + (show && !showDownloadButton));

        currentlyDownload = show && !showDownloadButton;

        if (showDownloadButton) {
            //CLOUD
            if (downloadButtonLayout != null)
                downloadButtonLayout.setVisibility(View.VISIBLE);
            if (loadingImageView != null) {
                loadingImageView.setVisibility(View.VISIBLE);
                loadingImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_download_nam));
                loadingImageView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executeJavascript("openOfflineDialog();");
                    }
                });
            }
            if (loadingTextViewPercent != null) {
                loadingTextViewPercent.setVisibility(View.VISIBLE);
                loadingTextViewPercent.setText(getString(R.string.btn_offline));
            }
        } else {
            lastDisplayedLoadingText = "";
            if (downloadButtonLayout != null)
                downloadButtonLayout.setVisibility(View.INVISIBLE);
            if (!currentlyDownload) {
                if (loadingImageView != null) {
                    loadingImageView.setVisibility(View.INVISIBLE);
                }
                if (loadingTextViewPercent != null) {
                    loadingTextViewPercent.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Chooses the bar code. Tablets get 0 for hybrid, 1 for lite, and 2 or 3 by screen size.
     * Phones get 4, 5 or 6 for the first true option, and otherwise 7 for hybrid, 8 for lite or 9.
     */
    public void setupJsonButtons(boolean firstOption, boolean secondOption, boolean thirdOption) {
        int orientation = 0;
        if (MainApplication.isTablet) {
            if (isHybridEnabled()) {
                orientation = 0;
            } else {
                if (isLiteEdition())
                    orientation = 1;
                else
                    orientation = MainApplication.isTenInchesTablet ? 2 : 3;
            }
        } else {
            if (firstOption)
                orientation = 4;
            else if (secondOption)
                orientation = 5;
            else if (thirdOption)
                orientation = 6;
            else {
                if (isHybridEnabled())
                    orientation = 7;
                else if (isLiteEdition())
                    orientation = 8;
                else
                    orientation = 9;
            }
        }

        parseButtons(orientation);
    }
    /**
     * Shows or hides the page layer and all four arrows together.
     */
    private void handleMidResView(final int visibility) {
            midResView.setVisibility(visibility);
            scrollForwardSectionButton.setVisibility(visibility);
            scrollForwardPageButton.setVisibility(visibility);
            scrollBackPageButton.setVisibility(visibility);
            scrollBackSectionButton.setVisibility(visibility);
    }

    @Override
    protected void openStartupActivity() {
        closeBrasaVia();
        finish();
    }

    @Override
    protected void onCloseActions() {
        executeJavascript("cp_flush();");
        if (wbvJavascriptCore != null) {
            wbvJavascriptCore.clearCache(true);
        }
    }


    /**
     * Handles back by closing, in this order, the share window, the bottom sheet, the article or
     * index, the thumbnails or the search, and returns true. In browse mode it returns false.
     */
    @Override
    public boolean keyBack() {
        boolean closeApp = true;

        if (shareDialogOpen) {
            if (wbvJavascriptCore != null)
                SharedFunctions.executeJS(wbvJavascriptCore, "closeShareWin();");
            shareDialogOpen = false;
        } else if (isBottomSheetVisible())
            hideBottomSheet();
        else if (currentState == CurrentState.ARTICLE) {
            if (articleCurrentlyOpen) {
                onArticleClose();
            } else {
                onIndexClose();
            }
        } else if (currentState == CurrentState.THUMB) {
            browseButtonFunction();
        } else if (currentState == CurrentState.SEARCH) {
            onSearchClose();
        } else
            closeApp = false;

        return closeApp;
    }

    @Override
    public void onPause() {
        // The flag is carried into triggerCheckBrasavia, which executeJavascriptAfterJsLoaded
        // passes to the login check on return.
        if (MainApplication.shouldSetTriggerFlag) {
            MainApplication.triggerCheckBrasavia = true;
        }

        try {
            stopText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Settings go back to the active paper, and once the index has loaded the login is checked
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        PSetup.getInstance().useDefault(false);
        System.gc();
        if (indexLoaded)
            executeJavascriptAfterJsLoaded();
    }

    /**
     * Refreshes the active paper's settings from the main server, writes them into the script's
     * variables, and tells the script the app restarted with the last issue.
     */
    @Override
    public void onAppForegrounded() {
        log("onAppForegrounded");

        String active = (PSetup.getInstance() != null ? PSetup.getInstance().active() : null);
        refreshLayoutForPSetup(active, SPMainValues.getString(this, "mainServer", ""), new OnDownloadFinishListener() {
            @Override
            public void onDownloadFinished(boolean result, Object check) {
                String pSetup = (String) check;
                if (!StringUtils.isStringNullOrEmpty(pSetup)) {
                    PSetup.getInstance().puts(StringUtils.fetchParams(pSetup));
                    replaceJavascriptVariable();
                }

                if (wbvJavascriptCore != null)
                    SharedFunctions.executeJS(wbvJavascriptCore, "xc_applicationRestarted(" + PSetup.getInstance().get("lastIssue") + ")");
            }
        });
    }

    /**
     * Logs out when a logout is pending. On first start, or when not returning from another
     * activity, the remembered login must still be valid before it is checked; otherwise the login
     * is checked directly. A failed check logs out.
     */
    public void executeJavascriptAfterJsLoaded() {
        if (MainApplication.executeLogout){
            logoutAndOpenOptionPage();
        } else if (isStartedUp() || !isOnResumeAfterAnotherActivityIsClosed()) {
            if (LoginManager.rememberMeIsValid(this, wbvJavascriptCore, PSetup.getInstance().get("timeLimitNotRememberLoginOnRestart"))) {
                LoginManager.checkLogin(getApplicationContext(), wbvJavascriptCore, MainApplication.triggerCheckBrasavia, new CallbackResult() {
                    @Override
                    public void onResult(boolean result) {
                        if (!result) {
                            logoutAndOpenOptionPage();
                        }
                    }
                });
            } else {
                logoutAndOpenOptionPage();
            }
        } else {
            LoginManager.checkLogin(getApplicationContext(), wbvJavascriptCore, MainApplication.triggerCheckBrasavia, new CallbackResult() {
                @Override
                public void onResult(boolean result) {
                    if (!result) {
                        logoutAndOpenOptionPage();
                    }
                }
            });
        }
    }

    /**
     * Clears the pending logout and opens the login page in the script.
     */
    private void logoutAndOpenOptionPage(){
        MainApplication.executeLogout = false;
        executeJavascript("lgn_logout();");
        executeJavascript("optionPageAction('login');");
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (startingActivity)
            startingActivity = false;
    }

    /**
     * Marks each activity start so onUserLeaveHint can clear the flag.
     */
    @Override
    public void startActivity(Intent intent) {
        startingActivity = true;
        super.startActivity(intent);
    }

    /**
     * Shuts down the speech engine and the billing helper and removes the selected language.
     */
    @Override
    protected void onDestroy() {
        try {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        } catch (Exception e){
            e.printStackTrace();
        }

        if (MainApplication.iabGooglePlayHelper != null) {
            try {
                MainApplication.iabGooglePlayHelper.dispose();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        SPEnter2.remove(mContext, "languageCurrentlySelected");

        super.onDestroy();
    }

    /**
     * Keeps online and the script's online variable in step with the connection, and hides the
     * progress bar when offline.
     */
    @Override
    public void onNetworkChangeListener(boolean isConnected) {
        super.onNetworkChangeListener(isConnected);
        online = isConnected;
        if (myAppProgressBarViewController != null && !isConnected) {
            myAppProgressBarViewController.hideBar();
        }
        executeJavascript("online = " + (isConnected ? "1" : "0") + ";");
    }

    /**
     * The options menu opens the script's connection page in place of a native menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        executeJavascript("optionPageAction('conn')");
        return true;
    }

    /**
     * Hides the keyboard, then message 40 returns to browsing after 500 ms.
     */
    @Override
    public void onSearchClose() {
        final BrasaVia brasaVia = this;
        brasaVia.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = getInstance().getCurrentFocus();
                    InputMethodManager imm = (InputMethodManager)getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (view != null && imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                String param = null;

                sendMainThreadMessageDelayed(40, 500, param);

            }
        });
    }

    /**
     * Closes the article and asks the script to align the pages with the last article. It then
     * removes the stored ids and restores the browse layout.
     */
    @Override
    public void onArticleClose() {
        int lastPageId = SharedFunctions.getLastPageId(mContext);
        int lastArticleId = SharedFunctions.getLastArticleId(mContext);

        SharedFunctions.removeLastPageId(mContext);
        SharedFunctions.removeLastArticleId(mContext);
        currentState = CurrentState.BROWSE;
        articleCurrentlyOpen = false;

        currentlyFullScreen = false;
        executeJavascript("lastHighlightedArticle = 0;" +
                "lastHighlightedPage = 0;" +
                "art_closeTextArticle();" +
                "xc_alignPageToArticle(" + lastPageId + ", " + lastArticleId + ", false);");
        closingArticleMode();

        changeButtonIcon();

        resizeFragments = true;
        resizeFragments("close", false);

        if (!MainApplication.isTablet){
            checkIfRotationHappenedAndResizeWindows();
        }

        if (!MainApplication.isTablet && getInstance().getSupportFragmentManager().findFragmentById(R.id.newspaperFragment) != null && getInstance().getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")){
            removeViewsFromNewspaperFragment();
        }

    }

    /**
     * Runs delayed work on the main thread by message code. The activity is held through a weak
     * reference, so pending messages do not keep it alive, and messages arriving after it is gone
     * are ignored.
     */
    private static class MainViewThreadHandler extends Handler {
        private final WeakReference<BrasaVia> mActivity; 
        
        MainViewThreadHandler(BrasaVia activity) {
            mActivity = new WeakReference<>(activity);
        }
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            final BrasaVia nm = mActivity.get();
            if (nm!=null) {
                switch (msg.what) {
                    case 34:
                        // 34 reopens a search popup that was closed for a rotation.
                        if (nm.searchPopupIsShowing) {
                            nm.searchPopupIsShowing = false;
                            nm.openSearchPopup(lastLoadedUrlForSearch);
                        }
                        break;
                    // 28 opens a search-result article in the script.
                    case 28:
                        HashMap<String,String> hashParams = StringUtils.getParams((String)msg.obj);
                        String issue = hashParams.get("issue");
                        int page = Integer.parseInt(hashParams.get("pageid"));
                        String filename = hashParams.get("filename");
                        String xmlid = hashParams.get("xmlid");
                        String search = hashParams.get("search");
                        executeJavascript("xc_showArticleFromSearch('"+ issue + "'," + page + ",'" + filename + "'," + xmlid +",'"+ search + "');");
                        break;
                    // 29 finishes the activity and falls through to 30, which does nothing.
                    case 29:
                        BrasaVia.getInstance().finish();
                    case 30:
                        break;
                    // 35 tells the script the new size and orientation.
                    case 35:
                        int orientation = BrasaViaUtil.getOrientation();
                        executeJavascript("xc_configurationChanged(" + wbvJavascriptCore.getMeasuredWidth() + ", " +
                        		wbvJavascriptCore.getMeasuredHeight() + ", \"" + orientation + "\");");
                        break;
                    case 36:
                        if (nm.remp!=null) {
                            executeJavascript("xc_statisticsStartup('startup','" + DateUtils.formatDateByPattern("yyyyMMdd") + "');");
                        }
                        break;
                    // 39 is the second pass that hides the download progress, run once.
                    case 39:
                        if (nm.dismissAlreadyScheduled) {
                            nm.dismissAlreadyScheduled = false;
                            try {
                                nm.changeVisibility();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;                  
                    // 38 recomputes the portrait page views in the script.
                    case 38:
                        String s = "computeViews1("+nm.screenWidth+","+nm.getMidResHeight()+");";
                        String s2 = s + "pl_showMode(eval('views.iphone_notext_portrait'));";
                        executeJavascript(s2);
                        break;
                    // 40 returns to browsing after search closes and toggles the script's fit
                    // mode.
                    case 40:
                        if (!BrasaViaUtil.isPortrait() && MainApplication.isTablet) {
                            nm.setPageLabelVisibility(nm.pageNumberTextViewLeft, View.VISIBLE);
                        }
                        nm.browseButtonFunction();
                        nm.removeViewsFromNewspaperFragment();
                        if (!nm.fitMode) {
                            nm.fitMode = true;
                            executeJavascript("xc_fitPage=1;xc_fitPageWidthToggle();");
                        }
                        else {
                            nm.fitMode = false;
                            executeJavascript("xc_fitPage=0;xc_fitPageWidthToggle();");
                        }
                        break;
                    case 1:
                            nm.checkFullPage();
                        break;
                    case 8:  
                        nm.clearPageViewsOnLowMemory(Integer.valueOf(msg.obj.toString()));
                        break;
                    case 9:
                        // 9 reopens the last option page with its php page swapped for
                        // ipad_subscribe.php: host/dir/page.php?a=1 becomes
                        // host/dir/ipad_subscribe.php?a=1.
                        String lastOption = SharedFunctions.getLastOptionPageUrl(mContext2);
                        String[] urlparts = lastOption.split("/");
                        String url = "";
                        for (int i=0;i<urlparts.length;i++) {
                            if (urlparts[i].contains(".php")) {
                                urlparts[i] = "ipad_subscribe.php" + urlparts[i].substring(urlparts[i].indexOf("?"));
                            }
                            url+=urlparts[i];
                            if (i<urlparts.length-1) {
                                url+="/";
                            }
                        }
                        nm.killFromOptionPage = true;
                        nm.intentOptionPage(url);
                        break;
                	case 2:
                	    try {                	    
                    	    nm.performZoomToScale((HashMap<String, Float>) msg.obj);
                	    }
                	    catch (ClassCastException e) {
                	        e.printStackTrace();
                	    }
                	    break;
                    // 3 redraws the slots at the current scroll position after a zoom.
                    case 3:                         
                        nm.showSlotsAt(nm.getActualPageId(nm.myScrollView.getAbsScrollX()));
                        nm.checkFullPage();
                        nm.setMidResBorder();
                        break;                    
                    // 10 sets javascriptExecDead and asks the script for a heartbeat.
                    case 10:
                        javascriptExecDead = true;
                        executeJavascript("xc_send_heartbeat()");
                        break;
                    case 4:
                        // 4 shows download progress text; the values empty, 0%, 100% and hideBar
                        // are ignored.
                        if (!msg.obj.equals("") && !msg.obj.equals("100%") && !msg.obj.equals("0%") && !msg.obj.equals("hideBar")) {
                            if (MainApplication.isTablet) {
                                if (nm.downloadButtonLayout!=null) {
                                    nm.downloadButtonLayout.setVisibility(View.VISIBLE);
                                }
                                if (nm.loadingImageView!=null) {
                                    nm.loadingImageView.setVisibility(View.VISIBLE);
                                    currentlyDownload =  true;
                                    if (nm.isActivityRunning()) {
                                        Glide
                                                .with(nm)
                                                .asGif()
                                                .load("file:///android_asset/waitwhite.gif")
                                                .into(nm.loadingImageView);
                                    }
                                }
                                if (nm.loadingTextViewPercent!=null) {
                                    nm.loadingTextViewPercent.setVisibility(View.VISIBLE);
                                    nm.lastDisplayedLoadingText = "" + msg.obj;
                                    nm.loadingTextViewPercent.setText(nm.lastDisplayedLoadingText);
                                }
                            }
                            executeJavascript("$('#OfflineActionDownloadText').html('" + msg.obj + "');");
                        }
                        break;
                    // Shows an indeterminate loading dialog
                    case 11:
                        // 11 shows a new loading dialog each time it arrives.
                        try {
                            ProgressDialog mLoadingDialog = new ProgressDialog(nm.mContext);
                            mLoadingDialog.setIndeterminate(true);
                            mLoadingDialog.setMessage(nm.getString(R.string.msg_loading_message));
                            mLoadingDialog.show();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }


    @Override
    protected String getAppSide() {
        return "epaper";
    }

    
    /**
     * Removes the highlights from every slot view.
     */
    public void clearHighlight() {
        if (midResView!=null) {
            int count = midResView.getChildCount();
            PageView p;
            for (int childView=count;childView>=0;childView--) {
                p = (PageView) midResView.getChildAt(childView);
                if (p!=null) {
                    p.deleteHighlight();                    
                }
            }
        }
    }

    /**
     * A thumbnail tap opens the index at the page's section when the index was open, closes the
     * article when one was open, or otherwise just returns to browsing; the script then scrolls to
     * the page.
     */
    @SuppressWarnings("unchecked")
    public void onThumbnailPageClick(final int page) {
        resizeFragments = true;
        String section;
        if (firstIndexOpened) {
            currentState = CurrentState.ARTICLE;
            changeButtonIcon();
            resizeFragments("open",false);
            section = MainApplication.editorialsHash.get("0," + page).getSection();
            openIndex("local://openIndex?issue=" + SharedFunctions.getLastIssue(mContext) + "&openSecondIndexInstead=1&sectionToOpen=" + section);
        }
        else if (articleCurrentlyOpen) {
            firstIndexOpened = false;
            articleCurrentlyOpen = false;
            currentState = CurrentState.BROWSE;
            changeButtonIcon();
            executeJavascript("graphicModeAction();lastHighlightedArticle = 0;lastHighlightedPage = 0;");
            resizeFragments("close",false);
        }
        else {
            currentState = CurrentState.BROWSE;
            changeButtonIcon();
            resizeFragments("close",false);
        }
        executeJavascript("xcj_scrollToPageS("+page+");");    
    }
    
    /**
     * Closes the index panel, rebuilds the browse bar and toggles fit mode in the script, the same
     * toggle that message 40 performs.
     */
    @SuppressWarnings("unchecked")
    public void onIndexClose() {
        firstIndexOpened = false;
        resizeFragments = true;
        resizeFragments("close",false);
        resizeFragments = false;
        executeJavascript("art_closeTextArticle()");
        currentState = CurrentState.BROWSE;
        setupJsonButtons(false, false, false);
        changeButtonIcon();
        if (!fitMode) {
            fitMode = true;
            executeJavascript("xc_fitPage=1;xc_fitPageWidthToggle();");
        }
        else {
            fitMode = false;
            executeJavascript("xc_fitPage=0;xc_fitPageWidthToggle();");
        }
        if (!MainApplication.isTablet) {
            checkIfRotationHappenedAndResizeWindows();
        }
    }
                
    public void onThumbnailHandleLocal(String data) {
        handleLocal(data);
    }

    /**
     * Stored issues of every paper in the stored settings.
     */
    public List<EditionItem> getStoredIssues() {
        return mDatabaseHandler.getStoredIssues(this, PSetup.getInstance().getPaperNamesFromStoredPsetup());
    }

    /**
     * Shows the offline issue picker while the activity is running.
     */
    public void showOfflineMenu() {
        AlertDialog.Builder builder = getAlertDialogStoredIssuesExist();

        if(builder!= null && isActivityRunning()) {
            builder.create().show();
        }
    }

    private CharSequence[] getFormattedIssuesFromStoredIssuesList(List<EditionItem> items) {
        List<String> namesList = new ArrayList<>();
        for(EditionItem item : items) {
            namesList.add(item.getFormattedDate(this));
            
        }
        return namesList.toArray(new CharSequence[namesList.size()]);
    }
    
    /**
     * Index of the issue being read in items, or 0 when it is not there.
     */
    private int getIndexOfCurrentStoredIssue(List<EditionItem> items) {
        String currentIssue = SharedFunctions.getLastIssue(this);
        String currentEdition = SharedFunctions.getLastEdition(this);
        
        for(int x=0; x< items.size();x++) {
            if(items.get(x).getDbEdition().equals(currentEdition)&&items.get(x).getDbIssue().equals(currentIssue))
                return x;
        }
        return 0;
    }
    
    /**
     * With stored issues, builds a single-choice list that starts at the current issue, and OK
     * loads the chosen edition. Without any, builds a message whose button ends the activity.
     */
    private AlertDialog.Builder getAlertDialogStoredIssuesExist() {
        final List<EditionItem> storedIssues = getStoredIssues();
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);

        if(storedIssues.size()>0) {

            int currentItemIndex = getIndexOfCurrentStoredIssue(storedIssues);
            offlineMenuClickedItem = storedIssues.get(currentItemIndex);
            
            alertdialog.setCancelable(true);
            alertdialog.setTitle(this.getString(R.string.prompt_offline_issues));
            alertdialog.setSingleChoiceItems(getFormattedIssuesFromStoredIssuesList(storedIssues), currentItemIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    offlineMenuClickedItem = storedIssues.get(whichButton);
                }
            });
            alertdialog.setPositiveButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PSetup.getInstance().change(offlineMenuClickedItem.getpSetup());
                    executeJavascript("xc_setNewspaperAndRead('" + offlineMenuClickedItem.getpSetup() + "','" + PSetup.getInstance().get("siteDomain")+ "','" + offlineMenuClickedItem.getDbIssue() + "','" + offlineMenuClickedItem.getDbEdition() + "','" + PSetup.getInstance().get("paperName") + "','" + offlineMenuClickedItem.getXpaper() + "');art_closeTextArticle();");
                }
            });

            alertdialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });
        } 
        else {
            alertdialog.setMessage(this.getString(R.string.offline_no_issues));
            alertdialog.setPositiveButton(this.getString(R.string.btn_exit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        
        return alertdialog;
    }

    /**
     * Broadcasts the close, brings the main activity forward and finishes this one; returns false
     * if any step throws.
     */
    public boolean closeBrasaVia() {
        try{
            sendBrasaViaBroadcast("com.rennotra.brasavia.onclose");
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            return true;
        } catch (Exception e) {
            return false;
        }
    }  
    /**
     * Same as closeBrasaVia, with the go-to-live-news broadcast.
     */
    public boolean openRss() {
    	try{
    		sendBrasaViaBroadcast("com.rennotra.brasavia.ongotorss");
    		Intent intent = new Intent(this, MainActivity.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    		startActivity(intent);
    		finish();
    		return true;
    	} catch (Exception e) {
    		return false;
    	}
    }
    /**
     * A hidePageLabel setting of "1" keeps the label invisible whatever visibility is asked for.
     */
    private void setPageLabelVisibility(View view,int visibility) {
        if (view!=null) {
            if (PSetup.getInstance().get("hidePageLabel").equals("1")) {
                view.setVisibility(View.INVISIBLE);
            }
            else {
                view.setVisibility(visibility);
            }
        }
    }

    public String getTag() {
        return "NEWS_MEMORY";
    }
}
