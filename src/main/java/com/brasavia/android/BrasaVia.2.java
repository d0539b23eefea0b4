package com.brasavia.android;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.TaskQueue;
import com.rennotra.MainApplication;
import java.util.HashMap;
import java.util.Map;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback, OnSearchCallback {

	// Page number indicator
	public FontTextView pageNumberTextViewLeft, pageNumberTextViewRight;

	// For page numbering
	public String[] pages;
	public boolean[] doubleTrucks;

	// WebView for Javascript execution
	public static WebView wbvJavascriptCore;

	// For tracking
	public float actualScale;
	float minimumScale;

	// The first scroll event is not tracked
	boolean trackAnalyticsScroll, trackNetMetrix;

	String remp;
	public Map<String, String> map;

	// Runs the analytics tasks in the background
	public TaskQueue backgroundQueue;

	public void updatePageInfoNew(int page) {
		String leftPageNumber = "";
		try {
			log("updatePageInfoNew pageId = " + page);
			// A "-1" entry has no page number of its own, so it is shown as the previous entry's
			// page plus one, e.g. previous shown page "7" gives "8". At index 0 the lookup of page
			// - 1 throws and the left label is cleared.
			if (pages[page].equals("-1")) {
				String lastPage = pages[page - 1];
				Editorial editorialLastPage = MainApplication.editorialsHash.get("0," + Integer.parseInt(lastPage));
				String showPage = editorialLastPage.getShownPage();
				// The shown page is preferred; the raw page is the fallback when it is null or
				// empty.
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

		// Kept separate from the left-side block so a failure on one side leaves the other side's
		// label intact.
		try {
			int i = Integer.parseInt(pages[page]);
			// On a double truck the right label continues the left one (left "12" gives right
			// "13"); otherwise it comes from the editorial whose key is the next page number.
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
				// If the left label is empty or not numeric, the right label is left as it is or
				// cleared, never derived.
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
	 * Runs on backgroundQueue, so the URL parsing and analytics calls stay off the calling thread.
	 * Every failure is caught and only printed.
	 */
	public void sendPathToGoogleAnalytics(final String url) {
		Thread analyticsThread = new Thread() {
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

					String edition = "", label = "", date = "", mode = "";
					HashMap<String, String> u = BrasaViaUtil.fetchParams(url);
					if (u != null) {
						label = u.get("label");
						date = u.get("date");
						edition = u.get("edition");
						mode = u.get("mode");
						if (u.get("article") != null && u.containsKey("title")) {
							String title = u.get("title").trim();
							// A title padded with an encoded space ("%20") at either end is
							// trimmed by three characters on that side.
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

							String screen = StringUtils.encode(path);
							if (mode != null && !mode.equals("")) {
								screen = screen + "/" + mode;
							}

							// Question marks are stripped so the screen name holds no query
							// delimiter.
							screen = screen.replace("?", "");

							SharedFunctions.sendAnalyticsScreen(
									BrasaVia.this,
									StringUtils.decode(screen),
									new GoogleAnalyticsModel().setValue("event", "epaper_read_article").setValue("issue", date)
											.setValue("remp", StringUtils.encode(article)).setValue("edition", edition).setValue("page", label)
											.setValue("article_id", article).setValue("title", title)
											.setValue("mode", mode).setValue("action", "read").setValue("screen", screen));

							if (remp != null) {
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
								// On phones the first scroll event only arms the flag and sends
								// nothing; tablets send every scroll.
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
									// The first scroll seen with remp set only arms
									// trackNetMetrix; the statistics call starts from the second
									// one.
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

	private String getSection(String label) {
		String rem = "";
		try {
			for (Editorial c : MainApplication.allEditorials) {
				// Returns the section of the first editorial whose page equals the label, or ""
				// when none matches or the list cannot be read.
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

	private void sendPathToGoogleAnalytics(int page) {
		log("sendPathToGoogleAnalytics pageId = " + page);
		try {
			// With no pages nothing is sent. A page below zero is clamped to 0, and a page equal
			// to pages.length stays out of range and is rejected by the bounds check below.
			if ((pages.length == 0))
				return;
			if (page < 0) {
				page = 0;
			}
			if (page > pages.length) {
				page = pages.length - 1;
			}

			String zoomed = "false";
			// A difference of at least 0.2 from the minimum scale counts as zoomed, e.g. 1.25
			// against 1.0 gives "true".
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

	public static boolean isCdnEnabled = false;

	/**
	 * Called from page JavaScript; only the exact string "1" turns CDN on, and any other value,
	 * including null, turns it off.
	 */
	@JavascriptInterface
	public void setCdnState(String state) {
		isCdnEnabled = "1".equals(state);
	}

}
