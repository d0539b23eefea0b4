package com.brasavia.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.TaPaywallUserException;
import com.lorsavan.activity.BaseMainActivity;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPOptionPage;
import com.library.utilities.AppUtils;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.maz.usasport.R;
import com.brasavia.android.iab.googleplay.IabHelper;
import com.brasavia.android.iab.googleplay.IabResult;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.util.BitmapUtil;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.WebUtil;
import com.brasavia.android.views.TwoDScrollView;
import com.rennotra.MainApplication;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback, OnSearchCallback  {

	/**
	 * edited page width
	 */
	public int						pageWidth;
	/**
	 * edited slot width
	 */
	public int						slotWidth;

	public static WebView			wbvJavascriptCore;

	public boolean					appStarted;

	public boolean					online;
	public int						network;

	public int						screenWidth, screenHeight;
	String							webAppUrl;

	public TwoDScrollView			myScrollView;

	public Map<String, String>		map;
	Intent							optionPageIntent;
	WebViewScrollHandler			myWebViewScrollHandler;

	public String					version;
	String							serverName;

	// Variables and methods for main zoom
	public String[]					pages;
	/**
	 * edited actual scale factor
	 */
	public float					actualScale;
	float							minimumScale;
	float							maximumScale;

	float							border;

	BitmapFactory.Options			myBitmapOptions;

	public int						numberPagesToShow;
	public float					zoomForHR;
	public boolean					fitPage;
	public boolean					resizeFragments;
	public boolean					articleCurrentlyOpen;																															// Identifies if the user is viewing an article
	public boolean					fitMode;
	public boolean					firstIndexOpened;																															// Identifies if one of the indexes was opened as the first page

	public ProgressDialog			_progressDialog;
	public boolean					offline;																			// User's boolean for saying if he is on offline or on online edition

	private String					optionPageTabToOpen;

	Boolean							disableScrollButtons;
	Boolean							iabEnabled;
	String							iabPublicKey;
	public String					applicationId;

	public HighlightColor			highlightColor;

	public Boolean					wegenerMediaApp;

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
		startActivityForResult(intent, 0x0014);
	}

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
		super.onPostCreate(savedInstanceState);
		if (offline) {
			resizeFragments = true;
			resizeFragments("close", false);
		}
		displayAdvPageFromPSetup();
	}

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
		wbvJavascriptCore.post(new Runnable() {

			@Override
			public void run() {
				loadUrl("file://" + SharedFunctions.getFilesDirPath(mContext) + "/ipadstart.html");
				try {
					MainApplication.loggedInThroughPaywall = checkPaywallLogin();
				} catch (TaPaywallUserException err) {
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

	public void deleteAllIssues() {
		String cacheDir = SharedFunctions.getFilesDirPath(this);
		FileUtils.deleteFolder(cacheDir + File.separator + "newsmemvol");
		FileUtils.deleteFile(cacheDir + File.separator + "database.db");
		AppUtils.clearCookies(getApplicationContext());
	}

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
}
