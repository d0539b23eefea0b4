package com.brasavia.android;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.maz.usasport.R;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.views.PageView;
import com.brasavia.android.views.TwoDScrollView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Activity that lays out newspaper pages side by side in a scrollable view, recycles three
 * PageView slots and answers each JavaScript command by confirming its channel.
 */
public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener,
		OnArticleModeCallback, OnIndexCallback, OnSearchCallback {
	static ImageButton scrollBackSectionButton;
	float border;
	public boolean containsSpecialSections;
	public RelativeLayout midResView;
	public TwoDScrollView myScrollView;
	public FontTextView pageNumberTextViewLeft;
	public FontTextView pageNumberTextViewRight;
	ImageButton scrollBackPageButton;
	ImageButton scrollForwardPageButton;
	ImageButton scrollForwardSectionButton;
	boolean trackNetMetrix;
	boolean trackAnalyticsScroll;
	float minimumScale;
	float maximumScale;
	public boolean isScaling;

	public void setMidResBorder() {
		synchronized (this) {
			log("setMidResBorder");
			// Border is the horizontal space left over after the shown pages. Example: width 1080,
			// pageWidth 400, scale 1.2, two pages gives 1080 - 960 = 120, so each side margin is
			// 60.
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

			// Within 0.3 of the minimum scale the pages count as fitted: the scroll view is
			// centred and the arrows are shown. Above that it takes the full width and the arrows
			// and page labels are hidden.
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

	private void drawFlippingArrows(RelativeLayout.LayoutParams spageParams,
									RelativeLayout.LayoutParams nsectionParams,
									RelativeLayout.LayoutParams psectionParams
	) {
		if (disableScrollButtons)
			return;
		// The forward buttons sit on the right edge and the page button is centred vertically. The
		// back button's top margin is computed from the forward button's height.
		spageParams.topMargin = (getMidResHeight() - spageParams.height) / 2;
		spageParams.leftMargin = getMidResWidth() - spageParams.width;
		spageParams.setMarginStart(spageParams.leftMargin);

		nsectionParams.leftMargin = getMidResWidth() - nsectionParams.width;
		nsectionParams.setMarginStart(nsectionParams.leftMargin);

		psectionParams.topMargin = (getMidResHeight() - spageParams.height) / 2;
	}

	public void drawPage(int x) {
		try {
			if (x < pages.length) {
				// Only three PageView children ever exist, with view id x % 3, so page x reuses
				// the slot that held page x-3 or x+3.
				PageView findViewById = midResView.findViewById(x % 3);
				if (findViewById == null) {
					PageView pageView = new PageView(this);
					pageView.setPageId(x);
					pageView.setId(x % 3);
					midResView.addView(pageView);
				} else {
					// A reused slot keeps its old content until told otherwise, so the highlight
					// is cleared before it takes the new page id.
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
		log("handleImageDraw " + cmd);
		HashMap<String, String> params = StringUtils.getParams(cmd.substring(cmd.indexOf("?") + 1));
		int pageId;
		try {
			// A pageId missing from the map makes the unboxing throw, and the command is dropped.
			// A command with no pageId at all goes to page 0.
			if (translateId != null && params.get("pageId") != null) {
				pageId = translateId.get(params.get("pageId"));
			} else {
				pageId = 0;
			}
		} catch (Exception e) {
			return;
		}
		PageView findViewById = midResView.findViewById(pageId % 3);
		// The slot may already hold a different page, so an image for a page no longer on screen
		// is ignored.
		if (findViewById != null && findViewById.pageId == pageId) {
			findViewById.drawImage(params);
		}
	}

	public String[] pages;
	ArrayList<String> pageIds;
	public Map<String, String> map;

	public String pageToScrollTo;
	public boolean[] doubleTrucks;
	public HashMap<String, Integer> translateId;// hashmap used to translate the
												// long pageIds to
												// integer pageIds
	public boolean pagingEnabled;
	public boolean fitPage;
	public float zoomForHR;

	public boolean articleCurrentlyOpen;
	public boolean firstIndexOpened;

	public boolean fitMode;

	public void handlePageInit(String cmd) {
		log("handlePageInit " + cmd);
		HashMap<String, String> params = StringUtils.getParams(cmd.substring(cmd.indexOf("?") + 1));
		ArrayList<String> patsPageIds = new ArrayList<String>(
				Arrays.asList(params.get("pageIds").split(",")));
		pageNumbersString = new ArrayList<String>(Arrays.asList(params.get("pageNumbers").split(",")));
		pageIds = new ArrayList<String>(Arrays.asList(params.get("pageIds").split(",")));
		try {
			// A non-numeric target is treated as a printed page label and looked up in
			// pageNumbers. A numeric one is passed on as the page id itself.
			if (!pageToScrollTo.equals("")) {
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
		// Pages are laid out at 80% of the frame size, for example a frameWidth of 1000 gives
		// pageWidth 800.
		pageWidth = (int) ((float) Integer.parseInt((String) params.get("frameWidth")) * 0.8f);
		slotWidth = pageWidth;
		pageHeight = (int) ((float) Integer.parseInt((String) params.get("frameHeight")) * 0.8f);
		ArrayList<String> patsDoubleTruck = new ArrayList<String>(
				Arrays.asList(params.get("doubleTruck").split(",")));

		// Each double truck ("1") gets a "0" flag and a "-1" page id inserted after it, so the
		// spread fills two slots. The i++ skips the inserted entry. Example: flags 0,1,0 with ids
		// a,b,c become 0,1,0,0 with a,b,-1,c.
		for (int i = 0; i < patsDoubleTruck.size(); i++) {
			if (patsDoubleTruck.get(i).compareTo("1") == 0) {
				patsDoubleTruck.add(i + 1, "0");
				patsPageIds.add(i + 1, "-1");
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

		// Maps each id to its slot index, including the padded slots, so later lookups match the
		// widened layout.
		translateId = new HashMap<String, Integer>();
		for (int i = 0; i < pages.length; i++) {
			translateId.put(pages[i], i);
		}

		// midResView is sized to hold every slot at the current scale before fitting recomputes
		// the scale.
		if (pages != null && pages.length > 0) {
			FrameLayout.LayoutParams mpm = new FrameLayout.LayoutParams((int) (pages.length * slotWidth * actualScale),
					(int) (pageHeight * actualScale));
			midResView.setLayoutParams(mpm);
		}
		fitPages();

		confirmJavascriptChannel(params.get("lun"));
		midResView.removeAllViews();
		// Scrolls to 1 px rather than 0, the same floor scrollToPageId keeps.
		myScrollView.scrollTo(1, 1);
		// Only the first two pages are attached here. Later ones are drawn through drawPage as the
		// view scrolls.
		drawPage(0);
		drawPage(1);

		setLayoutByOrientation(getResources().getConfiguration());
	}

	private void fitPages() {
		float dim;
		dim = getScaleToFit();
		// The fit scale is used only when it is positive and below maximumScale. Otherwise the
		// previous scale stays and becomes the new minimum.
		if (dim > 0 && dim < maximumScale) {
			actualScale = dim;
		}
		minimumScale = actualScale;
		setScale(minimumScale);
		setMidResBorder();
	}

	Boolean disableScrollButtons;

	public void handleFullPage(String cmd) {
		log("handleFullPage " + cmd);
		HashMap<String, String> params = BrasaViaUtil.fetchParams(cmd);
		int pageId = translateId.get(params.get("pageId"));
		// Server overrides are added before the decoding loop, so they are decoded like the other
		// values.
		if (PSetup.getInstance().has("machineForHR"))
			params.put("machine", PSetup.getInstance().get("machineForHR"));

		if (PSetup.getInstance().has("cdnServer")) {
			params.put("cdnServer", PSetup.getInstance().get("cdnServer"));
		}
		// Decode every parameter value
		Iterator<String> keys = params.keySet().iterator();
		// Only values of existing keys are replaced, which leaves the map's structure unchanged
		// while its keys are iterated.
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

	public void confirmJavascriptChannel(String lun) {
		confirmJavascriptChannel(lun, false);
	}

	public boolean haltJSConfirm;

	public void confirmJavascriptChannel(String lun, boolean forward) {
		if (!haltJSConfirm) {
			// Locale.US keeps the formatted call independent of the device locale. lun is inserted
			// into the script as given.
			executeJavascript(String.format(Locale.US, "xc_msg_process_finished(%s,%b);", lun, forward));
		}
	}

	public void confirmAjaxChannel(String lun, boolean forward) {
		if (!haltJSConfirm) {
			executeJavascript(String.format(Locale.US, "xc_ajax_process_finished(%s,%b);", lun, forward));
		}
	}

	public void scrollToPage(String url) {
		fitPages();
		HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?") + 1));
		String patsPageId = params.get("pageId");
		if (translateId != null && patsPageId != null && translateId.containsKey(patsPageId)) {
			int pageId = translateId.get(patsPageId);
			try {
				// A return from article mode turns off the scroll tracking flags so the scroll is
				// not counted again.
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

	// =============================================================================
	// used to scroll to a given pageId
	// =============================================================================
	public int pageShowed;
	public int pageDisplayed;

	public void scrollToPageId(int pageId) {
		log("scrollToPageId " + pageId);
		if (pages.length > 0) {
			// In two-page mode spreads start on odd indexes, so an even pageId moves back one. For
			// example 4 becomes 3.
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

			if (numberPagesToShow == 2) {
				// Rounds the scroll position to a slot, adding a quarter slot in two-page mode and
				// half a slot otherwise. Example: slotWidth 400, scale 1, scroll 1000, two pages
				// gives (1000+100)/400 = 2, so slot start 800.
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
		log("getScaleToFit");
		if (fitPage) {
			// In fitPage mode only the width counts. Otherwise the smaller of the width and height
			// ratios keeps the whole page visible.
			return (float) getMidResWidth() / ((float) pageWidth * (float) numberPagesToShow);
		} else {
			float scaleToFit = Math.min((float) getMidResWidth() / ((float) pageWidth * (float) numberPagesToShow),
					(float) getMidResHeight() / (float) pageHeight);
			// zoomForHR is raised so it is never below the fit scale.
			if (scaleToFit > zoomForHR) {
				zoomForHR = scaleToFit;
			}
			return scaleToFit;
		}
	}

	public boolean comingFromButtonClick;

	// =============================================================================
	// used to validate and perform a zoom
	// =============================================================================
	public void setZoom(String url) {
		log("setZoom " + url);
		isScaling = true;

		HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?") + 1));
		float oldScale = actualScale;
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

				// A requested rectangle is fitted whole. Example: view 1080x1920 and area 540x600
				// give min(2, 3.2) = 2. A rectangle scale below the minimum leaves actualScale
				// unchanged.
				scale = Math.min(w / cw, h / ch);
				if (scale >= minimumScale && scale < maximumScale) {
					// Scales between 2.5 and 3.0 are raised by 0.3.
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

			if (actualScale > zoomForHR) {
				PageView findViewById = getPageView(pageId);
				if (findViewById != null) {
					// The clicked area is stored only when zoom passes zoomForHR.
					findViewById.clickedArea = new Rect((int) x, (int) y, (int) (x + cw), (int) (y + ch));
				}
			}
			float scrollTo = x + (slotWidth * pageId);
			// While paging is enabled in two-page mode, a user zoom snaps to the start of the
			// spread. A programmatic one keeps the exact x.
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

	boolean zoomedFromUser;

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

	// =============================================================================
	// Called when a page is shown on the screen. Updates the page number and
	// sends the advertisement messages
	// =============================================================================
	ArrayList<String> pageNumbersString;
	public int pageWidth;
	public int slotWidth;
	public int pageHeight;
	public int numberPagesToShow;

	public float actualScale;

	public void pageShowed(int x) {
		log("pageShowed " + x);
		if (pages.length == 0)
			return;
		// Converts the screen x back to a slot index at the current scale.
		int pageId = (int) (x / (slotWidth * actualScale));
		HashMap<String, String> params = new HashMap<String, String>();
		if (pageNumbersString != null && pageNumbersString.size() > pageId && pageId != -1) {
			params.put("pageTextLeft", StringUtils.replaceZeroInPageString(pageNumbersString.get(pageId)));
			params.put("pageNumberLeft", String.valueOf(pageId));
		}

		// Orientation 2 is landscape. Only there is the right-hand page number added, and only
		// when no article or index is open.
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
			// With one page shown, or on the last page, both ids sent to xc_pageShow are the same
			// page.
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

}
