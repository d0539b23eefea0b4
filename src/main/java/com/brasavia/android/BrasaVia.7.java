package com.brasavia.android;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.OnAlertButtonClickListener;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.library.views.FontTextView;
import com.maz.usasport.R;
import com.brasavia.android.callback.AddFirstPagesToDatabase;
import com.brasavia.android.callback.ConfirmToJavascriptCallback;
import com.brasavia.android.callback.TaValidationErrorCallback;
import com.brasavia.android.database.ConfirmJsAfterDbIntegrity;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.iab.googleplay.IabHelper;
import com.brasavia.android.iab.googleplay.IabResult;
import com.brasavia.android.model.DownloadFileParams;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.JsonKeys;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.task.DownloadFileTask;
import com.brasavia.android.task.PurgeTask;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.TaskQueue;
import com.brasavia.android.views.PageView;
import com.rennotra.MainApplication;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONObject;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback,OnSearchCallback {


	private Boolean disableSplash; // we will disable the splash view
	boolean didSplashShow;


	public RelativeLayout myStartupViewController,midResView;
	public RelativeLayout downloadButtonLayout;
	public RelativeLayout editionProgressContainer;
	public DatabaseHandler mDatabaseHandler;
	public String currentIssuePath;
	public boolean   articleCurrentlyOpen;
	public String[] pages;


	public ImageView imgSpecialSections;
	public ImageView calendarImage;
	public ProgressBarViewController myAppProgressBarViewController;
	public FontTextView loadingText;
	public FontTextView pageNumberTextViewLeft;

	public TaskQueue hrQueue; // # , used for highResolution
	public TaskQueue[] myTaskQueue; // # , used for background processes(low res files, thumbnails )
	public TaskQueue backgroundQueue; // this may also be used for thumbnail processing only



	public DownloadFileTask downloadFile;
	public ArrayList<DownloadFileTask> multizipTasks;
	public boolean currentlyDownloadingPagesDb;
	public boolean haltJSConfirm;
	public SqlHandler sqlHandler;
	String iabPublicKey;

	public static WebView wbvJavascriptCore;
	AQuery aq;

	public String pageToScrollTo;
	public static String dbToLoadFrom = "";
	public ProgressBar editionProgressBar;
	public int numberPagesToShow;

	public boolean openIndexAfterSplash;
	public boolean shouldUseDefaultCalendarIcon;
	public boolean firstIndexOpened;
	public boolean resizeFragments;


	public String indexURLToLoad;
	public boolean indexLoaded;
	public Map<String, String> map;
	public enum CurrentState{
		NONE(5),
		THUMB(4),
		SEARCH(3),
		ARTICLE(2),
		BROWSE(1);

		private final int state;

		private CurrentState(int value) {
			this.state = value;
		}
	}
	public CurrentState currentState;
	public boolean dismissAlreadyScheduled;
	public HashMap<String, Integer> translateId;
	public ProgressDialog _progressDialog;
	public String issueFromSetIssuePath;
	public String editionFromSetIssuePath;
	public void closingArticleMode(){
		log("closingArticleMode");

		firstIndexOpened = false;
		articleCurrentlyOpen = false;
		currentState = CurrentState.BROWSE ;
		setupJsonButtons(false,false,false);
		changeFitModeButtonState();
		changeButtonIcon();
	}

	public void showLoading(){
		_progressDialog.setIndeterminate(true);
		_progressDialog.setMessage(getString(R.string.msg_loading_message));
		_progressDialog.show();
	}
	public void hideLoading(){
		_progressDialog.hide();
	}

	private static int getPageIdFromUrl(String url){
		Pattern p = Pattern.compile("pageid=([0-9]+)");
		Matcher m = p.matcher(url);
		while (m.find()) {
			String s = m.group(1);
			return Integer.parseInt(s);
		}
		return 0;
	}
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
	 * Shows the edition download progress.
	 */
	RelativeLayout grayContainer;
	private void displayViewWithProgress() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		grayContainer.setVisibility(View.VISIBLE);
		setPageLabelVisibility(pageNumberTextViewLeft, 8);
		editionProgressContainer.setVisibility(View.VISIBLE);
		editionProgressBar.setProgress(0);
	}

	public void downloadDatabase(final HashMap<String, String> params){
		log("downloadDatabase");
		haltJSConfirm = true;
		resetQueue();

		String path;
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
							if (!dismissAlreadyScheduled)
								sendMainThreadMessageDelayed(39, 15000, null);
							dismissAlreadyScheduled = true;

							try {

								new DatabaseHandler(MainApplication.mCurrentIssuePagesDbPath).getEditorials();
								containsCustomIndex();
							}catch (Exception e){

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
	public String skuInformation;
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

	public void containsCustomIndex(){
		String issue = SharedFunctions.getLastIssue(this);
		mDatabaseHandler.checkIfCustomIndex(this, issue);

	}
	public boolean containsSpecialSections;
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
}
