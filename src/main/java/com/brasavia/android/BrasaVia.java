package com.brasavia.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.androidquery.AQuery;
import com.lorsavan.activity.BaseMainActivity;
import com.library.views.FontTextView;
import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.model.EditionItem;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.task.DownloadFileTask;
import com.brasavia.android.util.TaskQueue;
import com.brasavia.android.views.PageView;
import com.brasavia.android.views.TwoDScrollView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener,
		OnThumbnailListener, OnArticleModeCallback, OnIndexCallback,
		OnSearchCallback {

	/**
	 * Each mode carries a fixed number from 5 for NONE down to 1 for BROWSE, so code that reads
	 * the number can rank modes instead of relying on declaration order.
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

	static final int NETWORK_3G = 1;
	static final int NETWORK_UNKNOWN = -1;
	/**
	 * The page strip keeps this many PageView slots. Slot views are looked up by pageId %
	 * SLOT_NUMBER, so page 4 uses slot 1.
	 */
	static final int SLOT_NUMBER = 3;
	private static final String TAG = "NEWS_MEMORY";
	public static boolean currentlyDownload;
	public static String dbToLoadFrom = "";
	public static boolean didJustFinishPinching;
	public static boolean hasPageTextPDF;
	private static BrasaVia instance;
	public static boolean isCdnEnabled;
	public static boolean isUserCurrentlyTouchingTheScreen;
	public static String issueDbPath = "";
	public static boolean javascriptExecDead;
	static String lastLoadedUrlForSearch = "";

	public static Context mContext2;

	static int numOfPagesInDb = -1;
	static SparseIntArray pageNumbers;
	static SparseArray<String> pagesSectionName;
	public static float screenDensity;
	static ImageButton scrollBackSectionButton;
	static View searchPopupLayout;
	public static TextToSpeech textToSpeech;
	public static boolean useMBitmapCorrection;
	public static String userAgent;
	public static WebView wbvJavascriptCore;
	AQuery aq;
	float border;
	public ImageView browseImage;
	LinearLayout buttonBarContainer;
	public ImageView calendarImage;
	public boolean containsSpecialSections;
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

	public DatabaseHandler mDatabaseHandler;

	public Map<String, String> map;
	public RelativeLayout midResView;
	public ProgressBarViewController myAppProgressBarViewController;
	BitmapFactory.Options myBitmapOptions;
	GestureDetector myGestureDetector;
	RelativeLayout myLayout;
	ScaleGestureDetector myScaleGestureDetector;
	public TwoDScrollView myScrollView;
	WebViewScrollHandler myWebViewScrollHandler;
	public ImageView nextImage;
	EditionItem offlineMenuClickedItem;
	Intent optionPageIntent;
	private String optionPageTabToOpen;
	ArrayList<String> pageIds;
	public FontTextView pageNumberTextViewLeft;
	public FontTextView pageNumberTextViewRight;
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
	private float startX;
	private float startY;
	public ImageView thumbnailImage;
	public ImageView upImage;
	public WebView wbvLandingPage;
	String webAppUrl;
	boolean didSplashShow = false;
	boolean comingFromShowPointer = false;
	boolean trackNetMetrix = true;
	boolean trackAnalyticsScroll = true;
	boolean TTSInitializedCorrectly = false;
	public int pageShowed = 0;
	public String statusOfPopup = "gone";
	public String whichButtonClicked = "gone";
	String remp = null;
	public boolean forceHighResLoad = false;
	public int holdCounter = 2000;
	boolean comingFromBackSectionButton = false;
	boolean comingFromForwardSectionButton = false;
	public boolean hideBackButtons = false;
	public String version = "";
	String alertTitle = "";
	String confirmTitle = "";
	String confirmCallback = "";
	public String[] pages = new String[0];
	public boolean[] doubleTrucks = new boolean[0];
	boolean searchPopupIsShowing = false;
	public float actualScale = 1.0F;
	float minimumScale = 0.6F;
	float maximumScale = 15.0F;
	public int pageWidth = 40;
	public int slotWidth = pageWidth;
	public int pageHeight = 60;
	public int pageViewed = -1;
	public int numberPagesToShow = 1;
	public float zoomForHR = 1.4F;
	public boolean isScaling = false;
	public boolean pagingEnabled = true;
	public boolean fitPage = false;
	public boolean indexLoaded = false;
	public boolean appStarted = false;
	public boolean online = true;
	public int network = -1;
	public HashMap<String, Integer> translateId = new HashMap<>();
	boolean twoFingerTap = false;
	public RelativeLayout myStartupViewController = null;
	public TaskQueue[] myTaskQueue = new TaskQueue[]{new TaskQueue(), new TaskQueue()};
	public TaskQueue hrQueue = new TaskQueue();
	public TaskQueue backgroundQueue = new TaskQueue();
	public int screenHeight = 0;
	public int screenWidth = 0;
	final float resize = 0.8F;
	public String applicationId = "";
	Boolean disableScrollButtons = false;
	public Boolean atOtherSide = false;
	private Boolean disableSplash = false;
	public Boolean killFromOptionPage = true;
	Boolean iabEnabled = false;
	String iabPublicKey = "";
	public Boolean wegenerMediaApp = false;
	public boolean haltJSConfirm = false;
	public HighlightColor highlightColor = null;
	public boolean startingActivity = false;
	public LinkedList<String> zippedImagesDownloadQueue = null;
	public LinkedList<String> multiZippedImagesDownloadQueue = null;
	public boolean shareDialogOpen = false;
	public ArrayList<DownloadFileTask> multizipTasks = new ArrayList<>();
	public String skuInformation = "";
	public String pageToScrollTo = "";
	public String issueFromSetIssuePath = "";
	public String editionFromSetIssuePath = "";
	public boolean openIndexAfterSplash = false;
	public String indexURLToLoad = "";
	public boolean shouldUseDefaultCalendarIcon = true;
	public int pageDisplayed = 0;
	public boolean comingFromUpIndexButton = false;
	public boolean justDoubleTapped = false;
	public boolean firstIndexOpened = false;
	public boolean comingFromButtonClick = false;
	public String lastDisplayedLoadingText = "";
	public boolean openIndexAfterLoading = false;
	public boolean resizeFragments = false;

	public boolean currentlySpeaking = false;
	
	public int mCurrentPositionInArticleArray = 0;
	public int mCurrentAdapterInArticleMode = -1;
	String jsonButtonsBar = "";
	String jsonButtonsMoreMenu = "";
	public boolean currentlyFullScreen = false;
	public boolean articleCurrentlyOpen = false;
	public boolean fitMode = true;
	public boolean fragmentsOpen = false;

	int buttonHighlightColor = 0;
	int defaultButtonHighlightColor = 0;
	boolean enableHighlighting = false;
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
	public boolean currentlyDownloadingPagesDb = false;
	
	public boolean isScrolling = false;
	boolean zoomedFromUser = false;
	private int loadImgPointer = 0;
	public ProgressDialog _progressDialog = null;
	public boolean offline = false;
	public boolean clearArticleViewPager = false;
	public boolean offlineArticleMessageShowed = false;
	public CurrentState currentState = CurrentState.BROWSE;

	public boolean justRotatedScreenResizeBug = false;

	public boolean dismissAlreadyScheduled = false;
	final MainViewThreadHandler mainViewThreadHandler = new MainViewThreadHandler(this);

	/**
	 * Converts a two-finger tap in screen coordinates into page coordinates at scale 1.0 and
	 * passes them to the JavaScript core.
	 */
	public boolean twoFingerTap(int x, int y) {
		log("twoFingerTap" + " x = " + x + " y = " + y);
		// In right-to-left layouts x is mirrored across the visible width (slotWidth * actualScale
		// * numberPagesToShow) before the scroll offset is added.
		float scrollX = myScrollView.getAbsScrollX()
				+ (isRTL() ? ((slotWidth * actualScale * numberPagesToShow) - x)
						: x);
		// For example, slotWidth 40, actualScale 2 and scrollX 250 give page 250 / 80 = 3.
		int pageId = (int) (scrollX / (slotWidth * actualScale));

		// This is the tap position inside its slot, divided by the scale. With x 250 the offset is
		// 250 % 80 = 90, and 90 / 2 gives 45.
		int xToUse = (int) ((x % (slotWidth * actualScale)) / actualScale);
		int yToUse = (int) ((myScrollView.getScrollY() + y) / actualScale);
		int widthToUse, heightToUse;
		if (pages.length > pageId && pageId >= 0) {
			// A "-1" entry is the right half of a spread. The spread is reported on its left page,
			// and the x offset moves by one slot width.
			if (pages[pageId].equals("-1")) {
				// right half of a spread: use the spread's left page
				widthToUse = slotWidth * 2;
				heightToUse = pageHeight;
				pageId--;
				xToUse += slotWidth;
			} else {
				int count = 1;
				// A double truck spans two slots, so the width doubles.
				if (doubleTrucks[pageId]) {
					count++;
				}
				widthToUse = slotWidth * count;
				heightToUse = pageHeight;
			}
			PageView pagey = ((PageView) findViewById(pageId % SLOT_NUMBER));

			// When the slot view exists, its real page size replaces the estimate above.
			if (pagey != null) {
				widthToUse = pagey.pageWidth;
				heightToUse = pagey.pageHeight;
			}

			executeJavascript("xc_twoFingerClickedXY(" + this.pages[pageId]
					+ "," + xToUse + "," + yToUse + "," + widthToUse + ","
					+ heightToUse + ")");
		}
		return true;
	}

	// this method checks if each page is either
	// 1) needs to be a full page, and if it does, if it is a fullPage or not
	// 2) doesn't need to be a full page and isn't a full page.
	// Doing this all at once prevents having to recalc scale for each call
	public void checkFullPage() {
		log("checkFullPageDebug");
		// Children are visited from the last index down. Non-PageView children and null results
		// are skipped.
		for (int i = midResView.getChildCount(); i >= 0; i--) {
			if (midResView.getChildAt(i) instanceof PageView) {
				PageView v = (PageView) midResView.getChildAt(i);

				if (v != null) {
					// At or above zoomForHR (1.4 by default) every page switches to full-page
					// rendering. A page that is already full page refreshes through handleFullPage
					// instead.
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
		// Posts message 0 after 500 ms, once per pass rather than once per page.
		sendMainThreadMessageDelayed(0, 500, null);
	}

	public void setScale(float scale) {

		log("setScale " + scale);
		setMidResBorder();
		// The container grows to fit the whole strip at the new scale. For example, 10 pages with
		// slotWidth 40, pageHeight 60 and scale 2 give 800 x 120.
		this.midResView.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (pages.length * slotWidth * scale), (int) (pageHeight * scale)));

		for (int i = midResView.getChildCount(); i >= 0; i--)

		{
			PageView v = (PageView) midResView.getChildAt(i);
			if (v != null)
				v.setScale(scale);
		}

		// Paging stays on only near minimum zoom, that is when the scale is below minimumScale +
		// 0.1 (0.7 by default).
		pagingEnabled = this.minimumScale > scale - .1;
		// The JavaScript side is told the current actualScale, not the scale passed in, so
		// actualScale should be set first.
		executeJavascript("xc_zoomed(" + actualScale + "," + minimumScale
				+ ",false,false)");
		checkFullPage();
	}

	/**
	 * Jumps the slots to the page a fling lands on. Message 1 is then posted after the fling's
	 * duration.
	 */
	public void fling(int velX, long durationMs) {

		showSlotsAt(pageDisplayed = getActualPageId(velX));
		pageShowed(velX + (myScrollView.getWidth() / 2));
		sendMainThreadMessageDelayed(1, (int) durationMs,
				null);
	}

	/**
	 * Maps an x scroll position to a page index. It adds a quarter of the view width in two-page
	 * mode and half in one-page mode. For example, view width 400, slotWidth 40, scale 2 and xPos
	 * 300 in one-page mode give (300 + 200) / 80 = 6.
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

	int x_focus = 0, y_focus = 0;

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// Both detectors see every event before the local handling below. Returning false at the
		// end lets the view keep processing it.
		this.myScaleGestureDetector.onTouchEvent(event);
		this.myGestureDetector.onTouchEvent(event);

		int action = event.getAction() & event.getActionMasked();
		log("onTouch getAction = " + event.getAction()
				+ " | getActionMasked() = " + event.getActionMasked()
				+ " | int action = " + action);
		// While the finger is down and no high-res load is forced, only gesture state is tracked.
		// Slots are refreshed only on lift or after a long hold.
		if ((action != MotionEvent.ACTION_UP) && !forceHighResLoad) {

			if (action == MotionEvent.ACTION_MOVE) {
				float max = Math.max(Math.abs(startX - event.getX()), Math.abs(startY - event.getY()));
				// Movement over 10 px on either axis counts as scrolling. The lift branch reads
				// this to tell taps from scrolls.
				if (max > 10)
					isScrolling = true;
				long time = event.getEventTime() - event.getDownTime();

				// Holding longer than holdCounter (2000 ms at first) forces a high-res load. The
				// threshold then moves up 500 ms so the load repeats about every half second while
				// holding. It resets on ACTION_UP.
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

				// Only exactly two pointers can start a two-finger tap.
				if (count != 2)
					return false;

				float x0 = event.getX(0), x1 = event.getX(1);
				float y0 = event.getY(0), y1 = event.getY(1);
				float xAbsDiff = Math.abs(x1 - x0);
				float yAbsDiff = Math.abs(y1 - y0);
				float diff = (float) Math.sqrt(xAbsDiff * xAbsDiff
						+ yAbsDiff * yAbsDiff);

				// The fingers must be closer than 200 density-independent pixels. The focus point
				// is their midpoint.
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

			int xPos = (int) (event.getX(0));
			// On lift or forced load, the page under the first pointer becomes the slot centre,
			// and message 1 is posted after 500 ms.
			int firstPageId = (int) ((myScrollView.getAbsScrollX() + xPos) / (slotWidth * actualScale));
			if (!isScrolling && pages.length > firstPageId && justDoubleTapped) {
				justDoubleTapped = false;
			}
			isScrolling = false;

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

	public void sendMainThreadMessageDelayed(int action, int delayMs,
			Object object) {
		// Message.obtain reuses pooled messages. what carries the action code handled by
		// mainViewThreadHandler.
		Message y = Message.obtain();
		y.what = action;
		y.obj = object;
		mainViewThreadHandler.sendMessageDelayed(y, delayMs);
	}

	public void sendMainThreadMessage(int action, Object object) {
		Message y = Message.obtain();
		y.what = action;
		y.obj = object;
		mainViewThreadHandler.sendMessage(y);
	}

	/**
	 * Visibility follows the hideBackButtons flag, not the method name. Both methods set the same
	 * state.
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


	public void showSlotsAt(int pageId) {
		log("showSlotAt " + pageId);
		// Full-page checks and the analytics hit run only when the page actually changes. The
		// analytics call goes to the background queue so the UI thread is not blocked.
		if (pageViewed != pageId) {
			this.pageViewed = pageId;
			checkFullPage();
			if (pageId >= 0 && pageId < pages.length) {
				this.backgroundQueue.addTask(new Thread() {
					@Override
					public void run() {
						sendPathToGoogleAnalytics(pageId);
					}
				});
			}
		}
		// Forward buttons hide on the last page unless special sections follow the pages.
		if ((pageViewed + 1) >= pages.length && !containsSpecialSections) {
			scrollForwardPageButton.setVisibility(View.INVISIBLE);
			scrollForwardSectionButton.setVisibility(View.INVISIBLE);
		} else {
			scrollForwardPageButton.setVisibility(View.VISIBLE);
			scrollForwardSectionButton.setVisibility(View.VISIBLE);
		}

		// Back buttons use pageShowed rather than pageViewed.
		if (pageShowed > 0 && !hideBackButtons) {
			scrollBackSectionButton.setVisibility(View.VISIBLE);
			scrollBackPageButton.setVisibility(View.VISIBLE);
		} else {
			scrollBackSectionButton.setVisibility(View.INVISIBLE);
			scrollBackPageButton.setVisibility(View.INVISIBLE);
		}

		int startId;
		int endId;
		// Draws a window of SLOT_NUMBER pages starting one before pageId, clamped to the array.
		// For example, pageId 5 draws 4 to 6, pageId 0 draws 0 to 2, and with 4 pages pageId 3
		// draws 2 and 3.
		int tempId = pageId - 1;
		startId = tempId;
		if (tempId < 0)
			startId = 0;
		endId = startId + SLOT_NUMBER;

		if (pages != null && endId >= pages.length) {
			endId = pages.length;
		}

		// Drawing is skipped during a pinch. The next showSlotsAt call after scaling redraws the
		// window.
		if (!isScaling) {
			for (; startId < endId; startId++) {
				drawPage(startId);
			}
		}
	}
}
