package com.brasavia.android;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.library.listener.OnDownloadFinishListener;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPOptionPage;
import com.library.task.VolleyCallback;
import com.library.task.VolleyInstance;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.brasavia.android.callback.AddPagesToDatabase;
import com.brasavia.android.model.DownloadFileParams;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.task.DownloadFileTask;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.WebUtil;
import com.brasavia.android.views.PageView;
import com.brasavia.android.views.TwoDScrollView;
import com.rennotra.MainApplication;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

public class BrasaVia extends BaseMainActivity implements 
		View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback, OnSearchCallback {

	private String optionPageTabToOpen;

	public String[] pages;

	public HashMap<String, Integer> translateId; // external pageId -> PageView pageId

	public TwoDScrollView myScrollView;

	public static Context mContext2;
	public int pageDisplayed;
	public int numberPagesToShow;
	public int pageShowed;
	
	// layout variables
	public int pageWidth;
	public int pageHeight;
	public int slotWidth;
	public float actualScale;

	public int pageViewed;
	
	boolean comingFromShowPointer;
	public static float screenDensity;
	
	float minimumScale;
	float maximumScale;

	public String version;

	public Map<String, String> map;
	public RelativeLayout midResView;

	public boolean hideBackButtons;

	String remp;
	public static WebView wbvJavascriptCore;
	
	public boolean comingFromButtonClick;
	public boolean isScaling;

	public String applicationId;
	String webAppUrl;
	
	public LinkedList<String> zippedImagesDownloadQueue;
	public LinkedList<String> multiZippedImagesDownloadQueue;

	public ArrayList<DownloadFileTask> multizipTasks;
	
	boolean comingFromBackSectionButton;
	boolean comingFromForwardSectionButton;
	Boolean disableScrollButtons;
	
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
	
	public void getLatestIssue() {
		log("getLatestIssue");
		 executeJavascript("DB_checkLocalIssues(7)");
	}
	
	public void confirmLoadLatest() {
		log("confirmLoadLatest");
		OptionPage optionPage = (OptionPage)Registry.getInstance().get("com.brasavia.android.OptionPage");
		
		if (optionPage != null)
			optionPage.loadUrlFromBrasaVia("confirmLoadLast");
	}
	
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
	
	public static void changeNetwork(int state) {
		SharedFunctions.setSelectedNetwork(mContext2, state);
		executeJavascript("xc_refresh_settings_variables"+"("+state+")");
	}
	
	/**
	 * This method handles the download of the zip file that contains the images.
	 */
	public String downloadZippedImages(String toLoad, String localUrl) {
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

	private static boolean isInsideDirectory(String baseDir, String target) {
		try {
			String basePath = new File(baseDir).getCanonicalPath();
			String targetPath = new File(target).getCanonicalPath();
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * For each queued archive, downloads and extracts it in a background thread
	 * and makes an entry in the database for every image of the extracted folder.
	 */
	public void checkIfZippedImagesDownloadQueueIsEmpty() {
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
	
}
