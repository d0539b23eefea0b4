package com.brasavia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorsavan.CustomWebViewClient;
import com.lorsavan.Log;
import com.lorsavan.LoginManager;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.TaPaywallUserModel;
import com.lorsavan.activity.BaseActivity;
import com.lorsavan.activity.SplashActivity;
import com.lorsavan.listener.CallbackResult;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.OnAlertButtonClickListener;
import com.library.listener.OnDownloadFinishListener;
import com.library.model.UserAgentChanger;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPMainValues;
import com.library.preferences.SPMeteredPaywall;
import com.library.preferences.SPOptionPage;
import com.library.utilities.AppUtils;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.maz.usasport.R;
import com.brasavia.android.iab.googleplay.IabHelper;
import com.brasavia.android.iab.googleplay.IabResult;
import com.brasavia.android.iab.googleplay.Purchase;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.JsonKeys;
import com.brasavia.android.util.AndroidBug5497Workaround;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.WebUtil;
import com.rennotra.MainApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionPage extends BaseActivity{
	private final static String TAG             = "OPTION_PAGE";
	public static final String OP_TAB_LOGIN 	= "ipad_login.php";

	/**
	 * Billing backend label set by iabSetup(); buy() only acts when it equals "Google Play", so on
	 * Kindle devices it stays empty and purchase requests do nothing.
	 */
	static String iabSystem 					= "";

	/**
	 * Copied from the launching intent in onCreate; being static, the most recently created page
	 * decides whether buy() runs and whether setNewspaperAndRead records the last issue for
	 * billing.
	 */
	static boolean iabEnabled  			= false;
    /**
     * Last invoice id received by buy(); it is also persisted per product under
     * purchase_<sku>_invoiceID so xc_resumeTransaction can attach it to a later completion call.
     */
    public static String invoiceID = null;
	/**
	 * Set together with iabEnabled in onCreate; buy() requires both to be true.
	 */
	static boolean iabSetup  			= false;
	/**
	 * Set whenever the page hands the user to another app or browser. onRestart runs before
	 * onResume, so onRestart sees the flag and skips the reload, and onResume then clears it for
	 * the next return.
	 */
	private static boolean disablePageReload 	= false;
	/**
	 * The latest OptionPage instance, held statically so the static HandleLocalUrl helpers can
	 * show dialogs, start activities and read preferences; closeOptionPage finishes whatever
	 * activity it refers to.
	 */
	private static Context mContext;

	ProgressBar loadingBar;
	/**
	 * Sent back to page scripts by getPackageId through xcj_getAndroidPackageId.
	 */
	static String applicationId = "";
	/**
	 * Directory prefix from the intent; getSavedIssues appends "database.db" and each issue's
	 * database filename to it.
	 */
	static String localStorage = "";

	/**
	 * Fallback product id for onIabPurchaseFinished when the billing result carries no Purchase or
	 * no SKU.
	 */
	static String lastIabPurchaseSKU = "";

	/**
	 * Titles for the next JavaScript alert and confirm dialogs; each is reset to empty right after
	 * its dialog is shown, so a title applies to one dialog only.
	 */
	private static String alertTitle = "";
	private static String confirmTitle = "";
	/**
	 * Replaced with a new handler every time storeLastIssueInformation runs.
	 */
	public static DatabaseHandler mDatabaseHandler;
	
	/**
	 * Tag values for the close button; setImageOnCloseButton writes them and onBackPressed reads
	 * them to choose between finishing the page and sending the page home.
	 */
	public static final String BTN_TAG_CLOSE           = "close";
	public static final String BTN_TAG_BACK_FROM_THIRD_PARTY = "backFromThirdParty";

	public WebView webView;
	/**
	 * Static copy of the package name so static billing queries such as xc_resumeTransaction and
	 * getGooglePlayToken can call getPurchases without an activity.
	 */
	public static String packageName;

	/**
	 * Set after a successful one-time purchase; setNewspaperAndRead consumes it asynchronously
	 * once both this and onConsumeFinished are set.
	 */
	public static Purchase purchaseInformation;
	public static IabHelper.OnConsumeFinishedListener onConsumeFinished;

	/**
	 * URL written on save and on configuration change; onCreate reloads the saved copy instead of
	 * the intent URL after the activity is recreated.
	 */
	String currentUrlBeforeRotation = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The steps run in a fixed order: layout, shared statics, registry entry, sizing, WebView
		// setup, state restore, then the first load. Loading last means the clients and settings
		// are in place before any page callback fires.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option_page);
		AndroidBug5497Workaround.assistActivity(this);
		mContext = OptionPage.this;
		packageName = getPackageName();

		// Most handlers reach into the main activity through BrasaVia.getInstance(), so the page
		// closes at once when that activity is not alive.
		if(BrasaVia.getInstance() == null) {
			finish();
			return;
		}

		Registry.getInstance().put(OptionPage.class.getName(), this);

		// The bar stays visible until OptionPageWebViewClient.onPageFinished hides it; each
		// ordinary navigation shows it again.
		loadingBar = (ProgressBar)findViewById(R.id.progressBarOptionpage);
		loadingBar.setVisibility(View.VISIBLE);

		RelativeLayout linearLayout = findViewById(R.id.optionPageLinearLayout);
		  RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)linearLayout.getLayoutParams();

		  String url = getIntent().getStringExtra("url");
		  applicationId = getIntent().getStringExtra("applicationId");
		  localStorage = getIntent().getStringExtra("localStorage");
		  iabEnabled = getIntent().getBooleanExtra("iabEnabled", false);
		  
		  // On tablets, every page except the store page is shown as a panel sized from the
		  // screen's short side. For example, a portrait tablet whose display metrics are
		  // 1200x1920 gets a panel height of 1200. In landscape, the panel width is heightPixels
		  // plus the soft button bar height, which restores the pixels the bar takes from the
		  // reported height.
		  if(MainApplication.isTablet && !getIntent().getBooleanExtra("storePage", false)) {
			  DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			  
			  if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				  // landscape
				  params.width = displaymetrics.heightPixels + AppUtils.getSoftButtonsBarHeight(this);
			  else
				  // portrait
				  params.height = displaymetrics.widthPixels;
		  }

		webView = findViewById(R.id.option_view);

		configureWebView(webView);

		// Restores back/forward history here; the URL saved under "url" is still loaded below, so
		// the visible page is the one the user was on.
		if (savedInstanceState != null) {
		    webView.restoreState(savedInstanceState);
		}

		ImageView closeButton = findViewById(R.id.closeHybrid);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// iabSetup must be true before buy() will start any purchase flow.
		if(iabEnabled) {
			iabSetup = true;
			iabSetup();
		}

		// A non-empty saved URL wins over the intent URL, so recreation (for example after
		// rotation) returns to the current page rather than the start page.
		if (savedInstanceState != null && !StringUtils.isStringNullOrEmpty(savedInstanceState.getString("url", ""))) {
			currentUrlBeforeRotation = savedInstanceState.getString("url", "");
			webView.loadUrl(currentUrlBeforeRotation);
		} else {
			webView.loadUrl(url);
		}
	}

    /**
     * When loginInModalMode is "0" the button is hidden. Otherwise a close icon is shown, using
     * the old artwork when isNNB is "1", tagged BTN_TAG_CLOSE; or a back icon tagged
     * BTN_TAG_BACK_FROM_THIRD_PARTY. onPageFinished passes close = !isPageThirdParty(url), so
     * pages outside the portal get the back icon.
     */
    private void setImageOnCloseButton(ImageView closeButton, boolean close) {
	    if (closeButton != null) {
            if ("0".equals(PSetup.getInstance().get("loginInModalMode"))) {
                closeButton.setVisibility(View.GONE);
            } else if (close) {
                if ("1".equals(PSetup.getInstance().get("isNNB"))) {
                    closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_close_web_old));
                } else {
                    closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close));
                }
                closeButton.setTag(BTN_TAG_CLOSE);
            } else {
                closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
                closeButton.setTag(BTN_TAG_BACK_FROM_THIRD_PARTY);
            }
        }
    }

    @Override
    protected void onDestroy() {
    	// Sets the shared trigger flag and posts message code 10 to the main activity before
    	// teardown; the null check covers the case where the main activity is already gone.
    	MainApplication.shouldSetTriggerFlag = true;
    	Message message = Message.obtain();
    	message.what = 10;
    	if (BrasaVia.getInstance() != null)
    		BrasaVia.getInstance().sendMainThreadMessage(message.what, message.obj);
    	super.onDestroy();
    }

	@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
	private void configureWebView(WebView webView) {

		webView.setWebViewClient(new OptionPageWebViewClient(OptionPage.this));
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				if (isActivityRunning()) {
					new AlertDialog.Builder(OptionPage.this)
						.setTitle(StringEscapeUtils.unescapeHtml(alertTitle))
						.setMessage(StringEscapeUtils.unescapeHtml(message))
						.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
						}).setCancelable(false).create().show();

					alertTitle = "";
				}

				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				if (isActivityRunning()) {
				    new AlertDialog.Builder(OptionPage.this)
				    .setTitle(confirmTitle)
				    .setMessage(message)
				    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
				    		result.confirm();
				    	}
				    })
				    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
				    		result.cancel();
						}
					})
				    .setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					})
				    .setCancelable(true)
				    .create()
				    .show();

					confirmTitle = "";
				}

				return true;
			}

			// Page console output goes to the app log. An OutOfMemoryError from a very large
			// message is caught and a collection requested, so logging cannot crash the page.
			// Returning true suppresses the WebView's own console logging.
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				try {
					Log.log("WEB_OPTION_PAGE", consoleMessage.message());
				} catch(OutOfMemoryError e) {
					System.gc();
				}

				return true;
			}
		});

		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// The OAuth flag is on only for the exact string "1". The suffix is decoded before use,
		// and both go to UserAgentChanger, whose result replaces the WebView's default user agent.
		boolean changeUserAgentForOAuth = ("1".equals(PSetup.getInstance().get("changeUserAgentForOAuth")));
		String customStringToAppendToUserAgentForOAuth = StringUtils.decode(PSetup.getInstance().get("customStringToAppendToUserAgentForOAuth"));

		UserAgentChanger userAgentChanger = new UserAgentChanger(webSettings.getUserAgentString(), changeUserAgentForOAuth, customStringToAppendToUserAgentForOAuth, "");
		webSettings.setUserAgentString(userAgentChanger.getUserAgent());
	}	

	@Override
	protected void onResume() {
		super.onResume();

		// Cleared here because onRestart has already read it for this return to the foreground.
		disablePageReload = false;

		// When offline the page is blanked so no stale content stays visible, and the dialog's
		// only button finishes the activity.
		if(!Utils.isNetworkAvailable(this)) {
			webView.loadUrl("about:blank");
			DialogUtils.simpleAlertOneButton(this, "", getString(R.string.offline), new DialogButton(getString(R.string.btn_ok), new OnAlertButtonClickListener() {
				@Override
				public void onClickListener() {
					finish();
				}
			}));
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Reloads the page after the user comes back from elsewhere, unless the page itself sent
		// the user out (mail, browser or a native app).
		if(!disablePageReload)
			webView.reload();
	}
	
	@Override
	public void onBackPressed() {
	    // With loginInModalMode "0" the back key does nothing at all, which matches the hidden
	    // close button. Otherwise there are three cases: a page showing the back icon gets
	    // optionPageAction('home') run through BrasaVia.executeJavascript; a main activity with no
	    // newspaper loaded is closed completely; anything else just finishes this page. Any
	    // exception falls back to the default back behaviour.
	    if (!"0".equals(PSetup.getInstance().get("loginInModalMode"))) {
	        try {
                ImageView closeButton = findViewById(R.id.closeHybrid);

                if (closeButton != null && BTN_TAG_BACK_FROM_THIRD_PARTY.equals(closeButton.getTag())) {
                    BrasaVia.executeJavascript("optionPageAction('home');");
                } else if(BrasaVia.getInstance().isNewspaperNotLoaded()) {
                    BrasaVia.getInstance().closeBrasaVia();
                } else {
                    finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                super.onBackPressed();
            }
        }
	}

	/**
	 * Returns true only for a URL that parses to a non-null host that does not contain the
	 * publisher portal's host name. For example, a shop page on another host returns true; a
	 * portal page, an empty or null URL, and "about:blank" (no host) return false.
	 */
	public boolean isPageThirdParty(String url) {
        if (StringUtils.isStringNullOrEmpty(url)) {
            return false;
        } else {
            Uri uri = null;

            try {
                uri = Uri.parse(url);
            } catch(Exception e) {
                // no need to do anything
            }

            return (uri != null) && (uri.getHost() != null) && (!uri.getHost().contains("publisher-portal.example"));
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets the result first; the superclass sees it only when a helper
		// exists and reports the request code as not its own.
		if(MainApplication.iabGooglePlayHelper != null && !MainApplication.iabGooglePlayHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the current URL under "url", which onCreate reads back to reload the same page,
		// and then saves the WebView history.
		currentUrlBeforeRotation = webView.getUrl();
		outState.putString("url", currentUrlBeforeRotation);

		webView.saveState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only records the URL; the page itself is left as it is.
		currentUrlBeforeRotation = webView.getUrl();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		webView.restoreState(savedInstanceState);
	}

	public static void closeOptionPage() {
		// Static so dispatch handlers can close the page. It clears backToRssAfterClose and
		// finishes the activity referenced by mContext. On products whose name contains "epad"
		// from a manufacturer containing "asus", the WebView is destroyed before finishing; the
		// cast is valid because mContext is only ever assigned an OptionPage.
		if (mContext != null && mContext instanceof Activity) {
			MainApplication.backToRssAfterClose = false;

			if(Build.PRODUCT.toLowerCase().contains("epad") && Build.MANUFACTURER.toLowerCase().contains("asus"))
				((OptionPage) mContext).webView.destroy();

			((Activity) mContext).finish();
		}
	}

	public void loadUrlFromBrasaVia(String url) {
		log("321654879 in loadUrlFromBrasaVia");
		if(url.startsWith("local://")) {
			HandleLocalUrl.dispatch(webView, url);
		} else if(url.startsWith("confirmLoadLast")) {

            // Captured before the dialog so the OK handler can run deleted(true) in the reader's
            // page after this page has started closing.
            final WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);

            try {
				// In isNNB mode the user only gets an acknowledgement; nothing is deleted or
				// restarted.
				if ("1".equals(PSetup.getInstance().get("isNNB"))) {
					new AlertDialog.Builder(OptionPage.this)
							.setMessage(R.string.msg_operation_completed)
							.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
				} else {
                    new AlertDialog.Builder(OptionPage.this)
                            .setTitle(confirmTitle)
                            .setMessage(R.string.msg_load_last_issue)
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                // OK first clicks the close button, which runs onBackPressed, then
                                // runs deleted(true) in the reader, starts SplashActivity and
                                // finishes the main activity, so the app starts its flow again
                                // from the splash screen.
                                public void onClick(DialogInterface dialog, int which) {
                                	ImageView closeButton = findViewById(R.id.closeHybrid);

                                	if (closeButton != null) {
                                        closeButton.performClick();
                                    }

                                    log("321654879 launching deleted function");
                                    SharedFunctions.executeJS(myWebView, "deleted(true);");
                                    Intent intentBrasaVia = new Intent(mContext, SplashActivity.class);
                                    startActivity(intentBrasaVia);
                                    log("DEBUG CALLING HERE 5757");
                                    BrasaVia.getInstance().finish();
                                }
                            })
                            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    
                                }
                            })
                            .setCancelable(true)
                            .create()
                            .show();
                }
			} catch(Exception e) {
                // Same dialog as above, with fixed English text; it is shown when building the
                // first one throws, for example when PSetup cannot be read.
                new AlertDialog.Builder(OptionPage.this)
                        .setTitle(confirmTitle)
                        .setMessage("Load last issue?")
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ImageView closeButton = findViewById(R.id.closeHybrid);

                                if (closeButton != null) {
                                    closeButton.performClick();
                                }

                                log("321654879 launching deleted function");
                                SharedFunctions.executeJS(myWebView, "deleted(true);");
                                Intent intentBrasaVia = new Intent(mContext, SplashActivity.class);
                                startActivity(intentBrasaVia);
                                log("DEBUG CALLING HERE 5757");
                                BrasaVia.getInstance().finish();
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setCancelable(true)
                        .create()
                        .show();
            }
		}
	}

	public static void saveReceiptForRecurringPayment(String query) {
		// Needs a non-empty productID, a non-empty receipt and the reader's WebView. For example,
		// "productID=s1&receipt=r9" produces xc_resetReceipt('s1'); then
		// xc_restoreTransaction('s1','','','r9'); and stores "r9" under "receipt" in SPOptionPage.
		// Failures are only printed.
		try {
			HashMap<String, String> params = StringUtils.getParams(query);

			WebView webView = (WebView)BrasaVia.getInstance().findViewById(R.id.webview);

			String productID = params.get("productID");
			String receipt = params.get("receipt");

			if(productID != null && !productID.equals("") && receipt != null && !receipt.equals("") && webView != null) {
				SharedFunctions.executeJS(webView, "xc_resetReceipt('" + productID + "');");
				SharedFunctions.executeJS(webView, "xc_restoreTransaction('" + productID + "','','','" + receipt + "');");

				SPOptionPage.setString(mContext, "receipt", receipt);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void trackComScore(String query, String lun) {
		// Only acknowledges the request on the reader's JavaScript channel. It sends nothing
		// unless the url parameter is present. With url non-empty, haltJSConfirm off and lun "4",
		// the reader gets xc_msg_process_finished(4,false); if that throws, the same call is
		// retried with true as the error flag.
		String url = StringUtils.getParams(query).get("url");

		if(url != null) {
			try {
				if (!url.equals("") && !BrasaVia.getInstance().haltJSConfirm && lun != null && !lun.equals("")) {
					String callbackString = String.format("xc_msg_process_finished(%s,false);", lun);
					HandleLocalUrl.execJavascript((WebView) BrasaVia.getInstance().findViewById(R.id.webview), callbackString);
				}
			} catch (Exception e) {
				e.printStackTrace();

				if (!BrasaVia.getInstance().haltJSConfirm) {
					String callbackString = String.format("xc_msg_process_finished(%s,true);", lun);
					HandleLocalUrl.execJavascript((WebView) BrasaVia.getInstance().findViewById(R.id.webview), callbackString);
				}
			}
		}
	}

	private void iabSetup() {
		// Kindle devices leave iabSystem empty, so buy() finds no matching backend there.
		if(!AppUtils.isKindle()) {
			iabSystem = "Google Play";
		}
	}

	/**
	 * Routes each navigation from the option page. Native requests return true so the WebView
	 * never loads them; ordinary pages return false and load normally. The activity given to the
	 * constructor is the one the purchase flow is launched from.
	 */
	private class OptionPageWebViewClient extends CustomWebViewClient{

		Activity callingActivity = null;

		OptionPageWebViewClient(Activity callingActivity) {
			super(callingActivity);
			this.callingActivity = callingActivity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			log(url);

			// Matched anywhere in the URL, not only as a prefix; the request opens DeleteActivity
			// and is never loaded, even when starting that activity fails.
			if(url.contains("dwnfunc_clearStorage")) {
			    try {
					Intent clearStorageIntent = new Intent(OptionPage.this, DeleteActivity.class);
					startActivity(clearStorageIntent);
				} catch(Exception e) {
			    	// nothing to do
				}
			    return true;
			} 

			if(url.startsWith("local://xc_buy")) {
				buy(url.substring(url.indexOf("?") + 1));
				return true;
			}

			if(url.startsWith("local://restoreCompletedTransactions")) {
				restoreCompletedTransactions(url.substring(url.indexOf("?") + 1));
				return true;
			}

			if(url.startsWith("local://backButtonClicked")) {
				onBackPressed();
				return true;
			}

			if(url.startsWith("local://confirm")) {
				localConfirm(url.substring(url.indexOf("?") + 1));
				return true;
			}
			
			// Script for the main application is taken from, and the stored login given to, the publisher's and the content server's pages only.
			if((url.startsWith("local://xc_execJavascriptInMainApplication") || url.startsWith("local://getUserInfo")) && isPageThirdParty(view.getUrl())
					&& !Uri.parse(view.getUrl()).getHost().equalsIgnoreCase(Uri.parse(SharedFunctions.getServerNameWithDefaultProtocol(OptionPage.this)).getHost())) {
				// view.getUrl() is checked through isPageThirdParty first, so a null or hostless
				// current URL returns false before Uri.parse is reached. Blocked requests are
				// swallowed without any reply to the page.
				return true;
			}

			if(url.startsWith("local://")) {
				boolean close = HandleLocalUrl.dispatch(view, url);
				
				if (close) {
					closeOptionPage();
				}

                return true;
            } else if(url.startsWith("mailto:")) {
                try {
                    // Rebuilds the mailto URI from the address part and sends it with
                    // ACTION_SENDTO, so only mail apps are offered. The reload flag keeps the page
                    // as it was when the user comes back.
                    String emailAddress = url.replaceFirst("mailto:", "");

                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:" + emailAddress));

                    startActivity(emailIntent);
                    disablePageReload = true;
                } catch(Exception e) {
                    e.printStackTrace();
                }

                return true;
            } else if(AppUtils.openUrlInExternalBrowser(url)) {
				try {
					AppUtils.openExternalUrlInNativeApp(mContext, url);
					disablePageReload = true;
				} catch(Exception e) {
					e.printStackTrace();
				}

				return true;
			} else if(StringUtils.containsNativeProtocol(url)) {
				try {
					AppUtils.openNativeBrowserOrApp(mContext, StringUtils.decode(url));
					disablePageReload = true;
				} catch(Exception e) {
					e.printStackTrace();
				}
				return true;
            } else if(url.startsWith("com.tecnavia:")) {
                log("COMTECNAVIA" + " CATCHING COMTECNAVIA WITH URL = " + url);

                HashMap<String,String> params = BrasaViaUtil.fetchParams(url);
                String pSetup = params.get("pSetup");
                String machine = params.get("machine");

				String queryString = "local://xc_initPage_setNewspaperAndRead?pSetup=" + pSetup + "&paperDomain=" + machine + "&machine=" + machine;
				log("COMTECNAVIA" + " DEBUG CALLING Xc_INIT PAGE WITH THIS URL = " + queryString);

				HandleLocalUrl.dispatch(view,"local://setPublication?pSetup=" + pSetup + "&machine=" + machine + "&name=" + machine + "&st=null&subsc=1&icon=null");
				HandleLocalUrl.dispatch(view, queryString);

				closeOptionPage();

                return true;
            } else {
				// An ordinary page load: the bar is shown and false lets the WebView load the URL
				// itself; onPageFinished hides the bar again.
				loadingBar.setVisibility(View.VISIBLE);

				return false;
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The base class decides. A false result closes both this page and the main activity,
			// so the app does not stay on a page whose certificate was refused.
			onReceivedSslErrorHandler(handler, error, new CallbackResult() {
				@Override
				public void onResult(boolean result) {
					if(!result) {
						finish();
						BrasaVia.getInstance().finish();
					}
				}
			});
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Shows the error description with a title about the internet connection; the OK
			// button only dismisses, and the page stays open.
			super.onReceivedError(view, errorCode, description, failingUrl);

			log(errorCode + " " + description);

			DialogUtils.simpleAlertOneButton(OptionPage.this, getString(R.string.error_internet_connection), description, new DialogButton(getString(R.string.btn_ok), new OnAlertButtonClickListener() {
				@Override
				public void onClickListener() {

				}
			}));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			ImageView closeButton = findViewById(R.id.closeHybrid);
			// The icon is chosen from the URL that just finished loading, so redirects to another
			// host switch the button to "back".
			setImageOnCloseButton(closeButton, (!isPageThirdParty(url)));

            log("Original URL = " + view.getOriginalUrl() + " New URL = " + url);

			loadingBar.setVisibility(View.GONE);
		}

		void restoreCompletedTransactions(String query) {
			// Looks up the owned subscription's purchase JSON through getGooglePlayPurchaseJson.
			// When nothing is owned (or the WebView is null), the user sees an error and the page
			// gets xc_restoreTransactionFinishedNoReceipt(). When something is owned, the JSON is
			// sent to xc_restoreTransactionAndroid only if PSetup's validStartDate equals
			// "99999999"; otherwise nothing is sent.
			final String productID = (String)StringUtils.getParams(query).get("productID");

			if(productID != null) {
				String purchaseJsonFromGooglePlay = getGooglePlayPurchaseJson(productID);

				if (purchaseJsonFromGooglePlay == null || purchaseJsonFromGooglePlay.equals("") || webView == null) {
					new AlertDialog.Builder(OptionPage.this)
							.setTitle("Error")
							.setMessage("It appears you don't have a valid subscription for this item")
							.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							})
							.setCancelable(true)
							.create()
							.show();

					SharedFunctions.executeJS(webView, "xc_restoreTransactionFinishedNoReceipt();");
				} else {
					try {
						if ("99999999".equals(PSetup.getInstance().get("validStartDate"))) {
							String script = "xc_restoreTransactionAndroid('" + purchaseJsonFromGooglePlay + "');";
							SharedFunctions.executeJS(webView, script);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		private void buy(String query) {
			// The invoice id, when present, is stored under purchase_<productID>_invoiceID before
			// any purchase starts, so it survives the trip through the billing UI.
			HashMap<String,String> params = StringUtils.getParams(query);

			String productID  = (String)params.get("productID");
			String invoiceIDKey = null;

			String productType = params.get("type");

			invoiceID = params.get("invoiceID");

			if(invoiceID != null && !invoiceID.equals("")) {
				invoiceIDKey = "purchase_" + productID + "_invoiceID";
				SPEnter2.setString(getApplicationContext(), invoiceIDKey, invoiceID);
			}

			// Product type codes are mapped as follows: null, "" or "A" becomes "inapp", and "R"
			// becomes "subs". Any other code matches neither branch, so no flow starts. For
			// example, "productID=gold&type=R&invoiceID=77" stores 77 under
			// purchase_gold_invoiceID and takes the subscription branch.
			if(iabEnabled && iabSetup) {

				lastIabPurchaseSKU = productID;

				if(productID != null && !productID.equals("")) {
					switch(iabSystem) {
                    case "Google Play":
                    	try {
	                        if(productType == null || productType.equals("") || productType.equals("A"))
	                        	productType = "inapp";
	                        else if(productType.equals("R"))
	                        	productType = "subs";

	                        if(productType.equals("subs")) {
	                        	// A subscription that Google Play already reports as owned is not
	                        	// bought again. The page gets xc_completeTransaction with the
	                        	// order id (or token) and the purchase JSON. Only when it is not
	                        	// owned is receipt_for_validation cleared and the purchase flow
	                        	// launched, reporting to mPurchaseFinishedListener.
	                        	String purchaseJsonFromGooglePlay = getGooglePlaySubscriptionReceiptAndToken(productID);

						    	if(purchaseJsonFromGooglePlay.equals("")) {
	                                SPEnter2.remove(getApplicationContext(), "receipt_for_validation");
									MainApplication.iabGooglePlayHelper.launchPurchaseFlow(callingActivity, productID, productType, null, 0, mPurchaseFinishedListener, "");
								} else {
									String purchaseToken = getGooglePlayToken(productID);
									String executeString = "xc_completeTransaction('" + productID + "','" + purchaseToken + "','" + purchaseJsonFromGooglePlay + "');";
									SharedFunctions.executeJS(webView, executeString);
								}
						    } else if(productType.equals("inapp")) {
						    	MainApplication.iabGooglePlayHelper.launchPurchaseFlow(callingActivity, productID, productType, null, 0, mPurchaseFinishedListener, "");
						    }
                    	} catch(Exception e) {
                    		e.printStackTrace();
                    	}
                    	break;
					}
				}
			}
		}

		private void localConfirm(String query) {
			// The callback name is optional. OK runs callback(true) and Cancel runs
			// callback(false) on this page; for example, callback=onDone gives onDone(true);.
			// Dismissing with the back key calls neither. The message is decoded but the title is
			// shown as given.
			HashMap<String,String> params = StringUtils.getParams(query);

			final String callback = params.get("callback") == null ? "" : (String)params.get("callback");
			String message        = params.get("message");
			String title 		  = params.get("title");

			if(title == null)
				title = "";

			if(message == null)
				message = "";

			message = StringUtils.decode(message);

			new AlertDialog.Builder(OptionPage.this)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (!callback.equals("")) {
								SharedFunctions.executeJS(webView, callback + "(true);");
							}
						}
					}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (!callback.equals("")) {
								SharedFunctions.executeJS(webView, callback + "(false);");
							}
						}
					})
					.setCancelable(true)
					.create()
					.show();
		}
	}

	/**
	 * Turns each billing result into a page call: xc_completeTransaction on success,
	 * xc_failedTransaction(sku,0) on failure, or a consume-and-complete when response 7 (already
	 * purchased) comes back for a one-time item. All calls go to this page's WebView, and
	 * exceptions are only printed.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			log("purchaseFlowDebug in onIabPurchaseFinished");

			String productID;
			String transactionID;
			String script;

			// For example, when the result carries no Purchase, a failure after buying "p1" is
			// still reported for "p1" through lastIabPurchaseSKU.
			if(info != null && info.getSku() != null)
				productID = info.getSku();
			else 
				productID = lastIabPurchaseSKU;

			try {
				if(!result.isSuccess()) {
					if(info != null) {
						switch(info.getItemType()) {
						case "inapp":
							// already purchased
							if(result.getResponse() == 7) {
								consumeAlreadyPurchasedSingleItem(productID);
							} else {
									// User cancelled, none, refund does not exist
									script = "xc_failedTransaction('" + productID + "',0);";
									SharedFunctions.executeJS(webView, script);
							}

							break;
						case "subs":
							// A failed subscription purchase still counts as complete when the
							// subscription is found owned afterwards; the product is then also
							// recorded with storePurchasedSku.
							if(result.getResponse() == 7 || result.getResponse() == 1) {
								String purchaseJsonFromGooglePlay = getGooglePlaySubscriptionReceipt(productID);

                            	if(purchaseJsonFromGooglePlay != null && !purchaseJsonFromGooglePlay.equals("")) {
                            		script = "xc_completeTransaction('" + productID + "',0," + "'" + purchaseJsonFromGooglePlay + "');";
                            		SharedFunctions.executeJS(webView, script);

									storePurchasedSku(productID);
                            	} else {
									// User cancelled, none, refund does not exist
									script = "xc_failedTransaction('" + productID + "',0);";
									SharedFunctions.executeJS(webView, script);
								}
							} else {
								script = "xc_failedTransaction('" + productID + "',0);";
								SharedFunctions.executeJS(webView, script);
							}

							break;
						default:
							script = "xc_failedTransaction('" + productID + "',0);";
							SharedFunctions.executeJS(webView, script);

							break;
						}
					} else {
						// invoice id
						SPEnter2.remove(mContext, "purchase_" + productID + "_invoiceID");

						// already purchased
						if(result.getResponse() == 7) {
							consumeAlreadyPurchasedSingleItem(productID);
						} else {
							// User cancelled, none, refund does not exist
							script = "xc_failedTransaction('" + productID + "',0);";
							SharedFunctions.executeJS(webView, script);
						}
					}
				} else if(info != null && info.getItemType().equals("inapp")) {
					// Kept for setNewspaperAndRead, which consumes the item after the newspaper is
					// opened, so a one-time item is only consumed once the page has the
					// completion.
					purchaseInformation = info;
					onConsumeFinished = mConsumeFinishedListener;

					if(result.isSuccess()) {
		                // The transaction id is the order id, or the purchase token when the order
		                // id is empty. For example, orderId "" and token "tk1" give 'tk1' as the
		                // second argument.
		                script 		  = "xc_completeTransaction" + "('" + productID + "','" + (info.getOrderId().equals("") ? info.getToken() : info.getOrderId()) + "','" + info.getOriginalJson() + "');";

						SharedFunctions.executeJS(webView, script);
					} else {
						// User cancelled, none, refund does not exist
						script = "xc_failedTransaction('" + productID + "',0);";
						SharedFunctions.executeJS(webView, script);
					}
				} else if(info != null && info.getItemType().equals("subs")) {
                    // Subscriptions are never consumed. Their original JSON and transaction id are
                    // stored per product (json_user_owned_sub_<sku>,
                    // last_order_id_user_owned_sub_<sku>).
                    transactionID = info.getOrderId().equals("") ? info.getToken() : info.getOrderId();
                    script        = "xc_completeTransaction" + "('" + productID+ "','" + transactionID + "','" + info.getToken() + "');";

					SharedFunctions.executeJS(webView, script);
					
					SPEnter2.setString(mContext, "json_user_owned_sub_" + productID, info.getOriginalJson());
					
					SPEnter2.setString(mContext, "last_order_id_user_owned_sub_" + productID, transactionID);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};

	public static void storePurchasedSku(String productID) {
		// Keeps a 1-based list in default shared preferences: a count under
		// amountOfSkusStoredThatUserHasAlreadyPurchased and entries
		// sub_sku_that_user_has_already_purchased_N. A new SKU is appended. For example, with
		// count "2" and entries a and b, storing "c" sets the count to "3" and entry 3 to "c";
		// storing "a" again changes nothing.
		String amountOfSkusStoredThatUserHasAlreadyPurchased = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStoredThatUserHasAlreadyPurchased", "0");

		boolean alreadyPurchased = false;

		for (int i = 0; i < Integer.parseInt(amountOfSkusStoredThatUserHasAlreadyPurchased); i++) {
			if (productID.equals(PreferenceManager.getDefaultSharedPreferences(mContext).getString("sub_sku_that_user_has_already_purchased_" + (i + 1), "0"))) {
				alreadyPurchased = true;
			}
		}

		if (alreadyPurchased == false) {
			Integer skuStoredInt = Integer.parseInt(amountOfSkusStoredThatUserHasAlreadyPurchased);

			skuStoredInt = skuStoredInt + 1;

			PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("amountOfSkusStoredThatUserHasAlreadyPurchased", skuStoredInt + "").apply();
			PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("sub_sku_that_user_has_already_purchased_" + skuStoredInt, productID).apply();

			sLog("123456789 LOGGING SKU TO SAVE THAT IS PURCHASED sub_sku_that_user_has_already_purchased_" + skuStoredInt +" STORED AS + sku");
		}

		// Then scans the subscription SKU list that xc_save_subscription_sku writes, indices 0
		// through its count. Index 0 is never written there, so it reads the default "0". A match
		// marks validatedUserOnThisDay:<yyyyMMdd> as "true" for the current day.
		String amountOfSkusStored = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStored", "0");

		for (int j = 0; j < Integer.parseInt(amountOfSkusStored) + 1; j++) {
			if (productID.equals(PreferenceManager.getDefaultSharedPreferences(mContext).getString("sub_sku_" + j, "0"))) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String currentDateandTime = sdf.format(new Date());
				sLog("123456789 STORING VALIDATION BOOLEAN");
				PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("validatedUserOnThisDay:" + currentDateandTime, "true").apply();
			}
		}
	}

	void consumeAlreadyPurchasedSingleItem(String skuToCheck) {
		// Asks the billing service for owned one-time items and looks for the one whose productId
		// equals skuToCheck. It consumes that item and, if the consume returns 0, reports
		// xc_completeTransaction with the SKU from the item list, the purchase token and the
		// purchase JSON. It stops after the first match, and any non-zero response or missing list
		// leaves the page without a reply.
		try {
			Bundle ownedItems = MainApplication.iabGooglePlayHelper.mService.getPurchases(3, getPackageName(), "inapp", null);

			int response = IabHelper.getResponseCodeFromBundle(ownedItems);

			log("consumeAlreadyPurchasedSingleItemDebug with response = " + response);

			if(response != 0) {
				log("consumeAlreadyPurchasedSingleItemDebug with IabHelper.getResponseDesc(response) = " + IabHelper.getResponseDesc(response));
				log("IABDebug getPurchases() failed: " + IabHelper.getResponseDesc(response));
			}
			else
			{
				log("consumeAlreadyPurchasedSingleItemDebug with everything a-okay IabHelper.getResponseDesc(response) = " + IabHelper.getResponseDesc(response));

				// All three lists must be present; the item list and the data list are read in
				// parallel by index.
				if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					return;
				}

				log("consumeAlreadyPurchasedSingleItemDebug with everything in first if ");

				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); ++i) {
					String sku = "";
					String purchaseData = purchaseDataList.get(i);
					String purchaseSku = "";
					String purchaseToken = "";

					if (ownedSkus != null) {
						sku = ownedSkus.get(i);
					}
					log("consumeAlreadyPurchasedSingleItemDebug sku =  " + sku);
					log("consumeAlreadyPurchasedSingleItemDebug purchaseData =  " + purchaseData);

					JSONObject purchaseDataJson = new JSONObject(purchaseData);

					purchaseSku = purchaseDataJson.getString("productId");
					purchaseToken = purchaseDataJson.getString("purchaseToken");

					log("consumeAlreadyPurchasedSingleItemDebug purchaseSku =  " + purchaseSku);
					log("consumeAlreadyPurchasedSingleItemDebug purchaseToken =  " + purchaseToken);
					log("consumeAlreadyPurchasedSingleItemDebug skuToCheck =  " + skuToCheck);

					if (purchaseSku.equals(skuToCheck)) {
						log("consumeAlreadyPurchasedSingleItemDebug purchasesku did equal skutocheck  ");
						int consumeResponse = MainApplication.iabGooglePlayHelper.mService.consumePurchase(3, getPackageName(), purchaseToken);
						log("consumeAlreadyPurchasedSingleItemDebug response = " + consumeResponse);
						if (consumeResponse == 0) {
							String script = "xc_completeTransaction('" + sku + "','" + purchaseToken + "','" + purchaseDataJson.toString() + "');";
							log("consumeAlreadyPurchasedSingleItemDebug calling " + script);
							SharedFunctions.executeJS(webView, script);
						}
						break;
					}
				}
			}
		} catch(Exception e) {
            e.printStackTrace();
        }

	}

	public static boolean xc_resumeTransaction(WebView webView) {
		// Unlike consumeAlreadyPurchasedSingleItem, this consumes every owned one-time item, not
		// one SKU. For each successful consume it shows the resume message and reports completion.
		// It always returns false, so dispatch never closes the page for it.
		try {
			Bundle ownedItems = MainApplication.iabGooglePlayHelper.mService.getPurchases(3, packageName, "inapp", null);

			int response = IabHelper.getResponseCodeFromBundle(ownedItems);

			sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction with response = " + response);

			if (response != 0) {
				sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction with IabHelper.getResponseDesc(response) = " + IabHelper.getResponseDesc(response));
				sLog("IABDebug getPurchases() failed: " + IabHelper.getResponseDesc(response));
			} else {
				sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction with everything a-okay IabHelper.getResponseDesc(response) = " + IabHelper.getResponseDesc(response));

				if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction with everything in first if ");
					return false;
				}

				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); ++i) {
					String sku = "";
					String purchaseData = purchaseDataList.get(i);
					String purchaseSku = "";
					String purchaseToken = "";

					if (ownedSkus != null) {
						sku = ownedSkus.get(i);
					}
					sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction sku =  " + sku);
					sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction purchaseData =  " + purchaseData);

					JSONObject purchaseDataJson = new JSONObject(purchaseData);

					purchaseSku = purchaseDataJson.getString("productId");
					purchaseToken = purchaseDataJson.getString("purchaseToken");
					// The order id falls back to the purchase token when the JSON has no orderId
					// or an empty one.
					String orderId = purchaseDataJson.has("orderId") ? purchaseDataJson.getString("orderId") : "";
					if (orderId.equals("")) {
						orderId = purchaseToken;
					}

					sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction purchaseSku =  " + purchaseSku);
					sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction purchaseToken =  " + purchaseToken);
					sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction orderId =  " + orderId);

					sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction purchasesku did equal skutocheck  ");
					int consumeResponse = MainApplication.iabGooglePlayHelper.mService.consumePurchase(3, packageName, purchaseToken);
					sLog("consumeAlreadyPurchasedSingleItemDebug xc_resumeTransaction response = " + consumeResponse);
					if (consumeResponse == 0) {
						sLog("invoiceIdDebug trying to retreive invoice with key =  purchase_" + sku + "_invoiceID");
						String invoiceID = SPEnter2.getString(mContext, "purchase_" + sku + "_invoiceID", "");

						displayMessage();

						String script = "";

						// With no stored invoice the order id is sent. With one, for example "77"
						// stored for "p1", the call becomes
						// xc_completeTransaction('p1','<token>','<json>','77') and the stored key
						// is removed so it is used once.
						if (invoiceID.equals("")) {
							sLog("invoiceIdDebug invoice was blank");
							script = "xc_completeTransaction('" + sku + "','" + orderId + "','" + purchaseDataJson.toString() + "');";
						} else {
							sLog("invoiceIdDebug invoice was not blank and is = " + invoiceID);
							script = "xc_completeTransaction('" + sku + "','" + purchaseToken + "','" + purchaseDataJson.toString() + "','" + invoiceID + "');";
							SPEnter2.remove(mContext, "purchase_" + sku + "_invoiceID");
						}

						SharedFunctions.executeJS(webView, script);
					}
				}
			}
		} catch( Exception e) {
			sLog("consumeAlreadyPurchasedSingleItemDebug CATCH WITH EXCEPTION =  " + e.getMessage());
			e.printStackTrace();
		}

		return false;
	}

	public static void displayMessage() {
		// Shows a dialog only when PSetup defines resumingTransactionMessage. Since
		// xc_resumeTransaction calls it once per consumed item, several items produce several
		// dialogs.
		if(PSetup.getInstance().has("resumingTransactionMessage")) {
			String message = PSetup.getInstance().get("resumingTransactionMessage");

			new AlertDialog.Builder(mContext)
					.setMessage(message)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setCancelable(false)
					.create()
					.show();
		}
	}

	// returns the purchase token of the owned subscription with the given sku, or an empty string
	String getGooglePlaySubscriptionReceipt(String skuToCheck) {
		String purchaseToken = "";

		try {
			// Queries owned subscriptions. A non-zero response, a missing list or any exception
			// leaves the empty string, which callers read as "not owned".
			Bundle ownedItems = MainApplication.iabGooglePlayHelper.mService.getPurchases(3, getPackageName(), "subs", null);

			int response = IabHelper.getResponseCodeFromBundle(ownedItems);

			if(response != 0) {
				log("IABDebugSubscription getPurchases() failed: " + IabHelper.getResponseDesc(response));
			}
			else
			{
				if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					return purchaseToken;
				}

				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); ++i) {
					String purchaseSku = "";
					String purchaseData = purchaseDataList.get(i);


					JSONObject purchaseDataJson = new JSONObject(purchaseData);

					purchaseSku = purchaseDataJson.getString("productId");
					String token = purchaseDataJson.getString("purchaseToken");

					if (purchaseSku.equals(skuToCheck)) {
						purchaseToken = token;
						break;
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return purchaseToken;
	}

	// returns the purchase data JSON of the owned subscription with the given sku, or an empty string
	String getGooglePlaySubscriptionReceiptAndToken(String skuToCheck) {
		String purchaseToken = "";

		try {
			// Returns the whole purchase JSON of the first owned subscription with a matching
			// productId; buy() uses a non-empty result to skip the purchase flow.
			Bundle ownedItems = MainApplication.iabGooglePlayHelper.mService.getPurchases(3, getPackageName(), "subs", null);

			int response = IabHelper.getResponseCodeFromBundle(ownedItems);

			if(response != 0) {
				log("IABDebugSubscription getPurchases() failed: " + IabHelper.getResponseDesc(response));
			}
			else
			{
				if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					return purchaseToken;
				}

				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); ++i) {
					String purchaseSku = "";
					String purchaseData = purchaseDataList.get(i);


					JSONObject purchaseDataJson = new JSONObject(purchaseData);

					purchaseSku = purchaseDataJson.getString("productId");

					log("getGooglePlaySubscriptionReceiptAndTokenDebug with purchaseDataJson = " + purchaseDataJson.toString());

					if (purchaseSku.equals(skuToCheck)) {
						purchaseToken = purchaseDataJson.toString();
						break;
					}
				}
			}
		} catch(Exception e) {
			log("getGooglePlaySubscriptionReceiptAndTokenDebug with exception =  = " +  e.getMessage());
		}

		return purchaseToken;
	}

	// returns the purchase data JSON of the owned subscription with the given sku, or an empty string
	String getGooglePlayPurchaseJson (String skuToCheck) {
		String purchaseToken = "";

		try {
			Bundle ownedItems = MainApplication.iabGooglePlayHelper.mService.getPurchases(3, getPackageName(), "subs", null);

			int response = IabHelper.getResponseCodeFromBundle(ownedItems);

			if(response != 0) {
				log("IABDebugSubscription getPurchases() failed: " + IabHelper.getResponseDesc(response));
			}
			else
			{
				if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					return purchaseToken;
				}

				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); ++i) {
					String purchaseSku = "";
					String purchaseData = purchaseDataList.get(i);


					JSONObject purchaseDataJson = new JSONObject(purchaseData);

					purchaseSku = purchaseDataJson.getString("productId");

					log("getGooglePlaySubscriptionReceiptAndTokenDebug with purchaseDataJson = " + purchaseDataJson.toString());

					if (purchaseSku.equals(skuToCheck)) {
						purchaseToken = purchaseDataJson.toString();
						break;
					}
				}
			}
		} catch(Exception e) {
			log("getGooglePlaySubscriptionReceiptAndTokenDebug with exception =  = " +  e.getMessage());
		}

		return purchaseToken;
	}

	/**
	 * Static so it can run without an activity. For a matching subscription it returns the orderId
	 * field when the JSON has one, even an empty one, and otherwise the purchaseToken. For
	 * example, {"productId":"s1","orderId":"o-1",...} gives "o-1".
	 */
	public static String getGooglePlayToken(String skuToCheck) {
		String purchaseToken = "";

		try {
			Bundle ownedItems = MainApplication.iabGooglePlayHelper.mService.getPurchases(3, packageName, "subs", null);

			int response = IabHelper.getResponseCodeFromBundle(ownedItems);

			if(response != 0) {
				sLog("IABDebugSubscription getPurchases() failed: " + IabHelper.getResponseDesc(response));
			}
			else
			{
				if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					return purchaseToken;
				}

				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				for (int i = 0; purchaseDataList != null && i < purchaseDataList.size(); ++i) {
					String purchaseSku = "";
					String purchaseData = purchaseDataList.get(i);


					JSONObject purchaseDataJson = new JSONObject(purchaseData);

					purchaseSku = purchaseDataJson.getString("productId");
					String orderIdOrToken = purchaseDataJson.has("orderId") ? purchaseDataJson.getString("orderId") : purchaseDataJson.getString("purchaseToken");

					sLog("getGooglePlaySubscriptionReceiptAndTokenDebug with purchaseDataJson = " + purchaseDataJson.toString());

					if (purchaseSku.equals(skuToCheck)) {
						purchaseToken = orderIdOrToken;
						break;
					}
				}
			}
		} catch(Exception e) {
			sLog("getGooglePlaySubscriptionReceiptAndTokenDebug with exception =  = " +  e.getMessage());
		}

		return purchaseToken;
	}

	/**
	 * Does nothing; setNewspaperAndRead passes it to consumeAsync, so the outcome of that consume
	 * is not acted on.
	 */
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) { }
	};

	public static class HandleLocalUrl {
		public static boolean dispatch(WebView webView, String url) {
			boolean retVal = false;

			// Everything after the first '?'; a URL without one yields the whole URL.
			String query = url.substring(url.indexOf("?") + 1);

			sLog(url);

			String lun = url.contains("lun=") ? url.substring(url.indexOf("lun=") + 4, url.indexOf("lun=") + 5) : "";

			if(url.startsWith("local://returnFromLogin")) {
				returnFromLogin(webView, query);
			} else if(url.startsWith("local://getIssuesUsedSpace")) {
				// Counts under files/newsmemvol: each top-level entry is an issue, each
				// subdirectory of an issue is an edition, and each subdirectory of an edition is a
				// page. For example, two issues, one holding two editions of ten pages each, give
				// xcj_getIssuesUsedSpaceResult(<size>,2,2,20). If the folder or an issue cannot be
				// listed, the NullPointerException is caught and no result is sent.
				try {
					int editionsCnt = 0, pagesCnt = 0;

					File dir = new File(mContext.getFilesDir() + File.separator + "newsmemvol");
					File[] issuesDirs = dir.listFiles();

					for(File issueDir : issuesDirs) {
						for(File editionDir : issueDir.listFiles()) {
							if(editionDir.isDirectory()) {
								editionsCnt++;

								for(File pageDir : editionDir.listFiles()) {
									if(pageDir.isDirectory()) {
										pagesCnt++;
									}
								}


							}
						}
					}

					String storedItems      = String.valueOf(FileUtils.getSizeOfDirectory(dir));
					String storedIssues     = String.valueOf(issuesDirs.length);
					String storedEditions   = String.valueOf(editionsCnt);
					String storedPages      = String.valueOf(pagesCnt);
					
					String scriptToExecute 	= "xcj_getIssuesUsedSpaceResult" + "(" + storedItems + "," + storedIssues + "," + storedEditions + "," + storedPages + ")";

					sLog(scriptToExecute);

					SharedFunctions.executeJS(webView, scriptToExecute);
				} catch(NullPointerException | SecurityException e) {
					e.printStackTrace();
				}
			} else if(url.startsWith("local://setRnDemo")) {
				// Broadcasts the useRnDemo value wrapped in a Bundle extra, then closes both this
				// page and the main activity.
				HashMap<String, String> params = StringUtils.fetchParams(url);
				String brasaviaEnvironment = params.get("useRnDemo");

				Bundle extras = new Bundle();
				extras.putString("useRnDemo", brasaviaEnvironment);

				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.rennotra.brasavia.onuserndemo");
				broadcastIntent.putExtra("data", extras);
				mContext.sendBroadcast(broadcastIntent);

				// close option page
				closeOptionPage();
				BrasaVia.getInstance().finish();
			} else if(url.startsWith("local://showDebugInfo")) {
				DialogUtils.simpleAlertOneButton(mContext, mContext.getString(R.string.title_debug), SharedFunctions.getTextVersionHiddenValues(mContext), new DialogButton(mContext.getString(R.string.btn_ok), new OnAlertButtonClickListener() {
					@Override
					public void onClickListener() { }
				}));
			} else if(url.startsWith("local://xc_initPage_setNewspaperAndRead")) {
				// Defaults pSetup when it is missing. The special-section test runs before
				// PSetup.change, so it reads initpageXpaperNotView from the setup that was active
				// until now. The special-section path returns its own close decision. The normal
				// path returns false here, and setNewspaperAndRead closes the page itself once the
				// layout download finishes.
				HashMap<String,String> params = StringUtils.fetchParams(query);

				if(!params.containsKey("pSetup"))
					params.put("pSetup", SharedFunctions.defaultPSetup());

				boolean isPSetupOnlyXPaper = StringUtils.isPSetupSpecialSection(params.get("pSetup"), PSetup.getInstance().get("initpageXpaperNotView"));

				SPMainValues.setString(BrasaVia.getInstance().getApplicationContext(), "activePSetup", params.get("pSetup"));
				
				if (params.containsKey("machine")) {
					SPMainValues.setString(BrasaVia.getInstance().getApplicationContext(), "mainServer", params.get("machine"));
				}

				PSetup.getInstance().change(params.get("pSetup"));

				if(isPSetupOnlyXPaper) {
					SPEnter2.setBoolean(BrasaVia.getInstance().getApplicationContext(), "isInSpecialSection", true);
					return BrasaVia.getInstance().setNewspaperFromSpecialSection("local://setNewspaperFromSpecialSection" + "?" + query);
				} else {
					SPEnter2.setBoolean(BrasaVia.getInstance().getApplicationContext(), "isInSpecialSection", false);
					setNewspaperAndRead(params);
				}
			} else if(url.startsWith("local://xc_initPage_setExternalNewspaper")) {
				setExternalNewspaper(url);
			} else if(url.startsWith("local://xc_initPage_logout")) {
				return logout();
			} else if(url.startsWith("local://closeWindow")) {
				// closeWindow and closeOptionPage do nothing except return true, which makes the
				// caller close the page.
				return true;
			} else if(url.startsWith("local://storeUserInfo")) {
				return storeUserInfo(webView, query);
			} else if(url.startsWith("local://setPublication")) {
				return setPublication(query);
			} else if(url.startsWith("local://getUserInfo")) {
				return getUserInfo(webView, query);
			} else if(url.startsWith("local://resumeTransactions")) {
				return xc_resumeTransaction(webView);
			} else if(url.startsWith("local://xc_execJavascriptInMainApplication")) {
				return execJavascript((WebView)BrasaVia.getInstance().findViewById(R.id.webview), query);
			} else if(url.startsWith("local://setPrefEdi")) {
				return setPrefEdi(query);
			} else if(url.startsWith("local://showArticle")) {
				return showArticle(query);
			} else if(url.startsWith("local://closeOptionPage")) {
				return true;
			} else if(url.startsWith("local://getFromKey")) {
				return getFromKey(webView, query);
			} else if(url.startsWith("local://setFromKey")) {
				return setFromKey(webView, query);
			} else if(url.startsWith("local://deleteIssue") || url.startsWith("local://xc_deleteIssue")) {
				return deleteIssue(url);
			} else if(url.startsWith("local://getLanguage")) {
				return getLanguage(webView);
			} else if(url.startsWith("local://getPublicationStored")) {
				// Falls through to return false, so the page stays open while the favorites are
				// reloaded.
				BrasaVia.getInstance().getResultsFromFavorites();
			} else if(url.startsWith("local://getSavedIssues")) {
				return getSavedIssues(webView);
			} else if(url.startsWith("local://savedIssueResults")) {
				return returnSavedIssues(webView, query);
			} else if(url.startsWith("local://alert")) {
				return dialogAlert(query);
			} else if(url.startsWith("local://xc_buy") || url.startsWith("local://restoreCompletedTransactions")) {
				// purchases are handled by the web view client
			} else if(url.startsWith("local://saveReceiptForRecurringPayment")) {
				saveReceiptForRecurringPayment(query);
			} else if(url.startsWith("local://xc_trackComScore")) {
				trackComScore(query, lun);
			} else if(url.startsWith("local://getAndroidPackageId")) {
				return getPackageId(webView);
			} else if(url.startsWith("local://deletePublication")) {
				return deletePublication(url);
			} else if(url.startsWith("local://loadDemo")) {
				return loadDemo(query);
			} else if(url.startsWith("local://xc_openBrowser")) {
				HashMap<String, String> params = StringUtils.fetchParams(url);
				
				if(params.containsKey("url") && !StringUtils.isStringNullOrEmpty(params.get("url"))) {
					openBrowser(params.get("url"));
				}
			} else if(url.startsWith("local://xc_save_subscription_sku")) {
				// Takes a comma-separated list, for example "sku=a,b", and stores each SKU in
				// turn; the result is whatever the last call returned.
				String skusToEncode = StringUtils.getParams(query).get("sku");
				String[] skus = skusToEncode.split(",");
				
				boolean server = false;
				
				for(String token : skus) {
					server = xc_save_subscription_sku(token);
				}
				
				return server;
			} else if(url.startsWith("local://xc_openRSSReader")) {
				return openRss();
			}

			return retVal;
		}

		private static void openBrowser(String url) {
			// Opens the URL in the app's InAppBrowser activity and sets the flag so the page is
			// not reloaded when the user comes back.
			try {
				if(mContext != null) {
					Intent intent = new Intent(mContext, InAppBrowser.class);
					intent.putExtra("URLTOLOAD", url);
					mContext.startActivity(intent);

					disablePageReload = true;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		private static boolean openRss() {
			return BrasaVia.getInstance().openRss();
		}
		
		private static boolean getPackageId(WebView webView) {
			// Returns false so the page stays open after the package id is sent.
			String executeString = "xcj_getAndroidPackageId('" + applicationId + "');";
			SharedFunctions.executeJS(webView, executeString);

			return false;
		}

		// doubles single quotes so a value cannot break out of its SQL literal
		private static String sqlValue(String value) {
			// String.valueOf turns a missing parameter into the text "null", which is then stored
			// as such. For example, "O'Brien" becomes "O''Brien".
			return String.valueOf(value).replace("'", "''");
		}

		private static boolean setPublication(String query) {
			// Creates the favorites table if needed and inserts one row per call; nothing checks
			// for an existing pSetup, so repeating the call adds another row. It then makes the
			// publication the active server and setup and reloads the favorites list.
			HashMap<String,String> mapParams = StringUtils.getParams(query);

			String pSetup = mapParams.get("pSetup");
			String machine = mapParams.get("machine");

			String sqlQuery = "INSERT INTO favorites (psetup, machine, name, st, subsc, icon) VALUES ('" +
					sqlValue(pSetup) + "', '" +
					sqlValue(machine) + "', '" + 
					sqlValue(mapParams.get("name")) + "', '" + 
					sqlValue(mapParams.get("st")) + "', '" + 
					sqlValue(mapParams.get("subsc")) + "', '" + 
					sqlValue(mapParams.get("icon")) + "');";
			BrasaVia.getInstance().sqlHandler.executeReturningRows("local://xc_getFavorites?query=" + StringUtils.encode("CREATE TABLE IF NOT EXISTS favorites (psetup TEXT, machine TEXT, name TEXT, st TEXT, subsc TEXT, icon TEXT);") + "&databaseName=database.db");
			BrasaVia.getInstance().sqlHandler.executeReturningRows("local://xc_getFavorites?query=" + StringUtils.encode(sqlQuery) + "&databaseName=database.db");

			SPMainValues.setString(mContext, "mainServer", machine);
			SPMainValues.setString(mContext, "activePSetup", pSetup);

			BrasaVia.getInstance().getResultsFromFavorites();

			return false;
		}

		/**
		 * Runs in two stages. First, a TAUID in the query is written at once into the reader's
		 * localStorage (under both keys) and SPEnter2. Then, after the layout for the pSetup has
		 * been refreshed, it logs in against the server from the refresh result. It stores the
		 * login state and notifies both pages, and it closes the page only when close=1 and the
		 * login response parsed.
		 */
		private static void returnFromLogin(final WebView webView, String query) {
			final HashMap<String,String> params = StringUtils.getParams(query);
			
			if(params.get("TAUID") != null) {
				WebView mainWebView = (WebView)BrasaVia.getInstance().findViewById(R.id.webview);
				
				sLog("TAUID " + params.get("TAUID"));
				
				SharedFunctions.executeJS(mainWebView, "localStorageX.setItem(udbDatabase+'_TAUID','" + params.get("TAUID") + "')");
				SPEnter2.setString(mContext, "TAUID", params.get("TAUID"));
				SharedFunctions.executeJS(mainWebView, "localStorageX.setItem('TAUID','" + params.get("TAUID") + "')");
			}

			refreshLayoutForPSetup(params.get("pSetup"), params.get("machine"), new OnDownloadFinishListener() {
				@Override
				public void onDownloadFinished(boolean succes, Object result) {
					String token 				= params.get("TOKEN");
					long time 					= new Date().getTime() / 1000;
					String machineID 			= params.get("MACHINEID");
					String tauid 				= params.get("TAUID");
                    int close 					= 0;

					try {
						HashMap<String,String> myParams = StringUtils.getParams((String)result);
						
						String machine = myParams.get("machine");
						String versionDir = myParams.get("versionDir");
                        boolean remember = true;

						String localUA = "";

						if(webView != null) {
							localUA  = webView.getSettings().getUserAgentString();
						}
						
						// The username, password, TOKEN and LocalUA values are URL-encoded; the
						// others are sent as received. timepc is in seconds, so a clock of
						// 1234567890123 ms gives 1234567890.
						String url = StringUtils.addProtocolDefault(machine + "/eebrowser/ipad/" + versionDir + "/ajax-request.php" + "?action=" + "login" +
					        		"&pSetup=" + params.get("pSetup") +
					        		"&" + "timepc" + "=" + String.valueOf(time) +
					        		"&" + "username" + "=" + StringUtils.encode(params.get("username")) +
					        		"&" + "password" + "=" + StringUtils.encode(params.get("password")) +
					        		"&MACHINEID=" + machineID +
					        		"&" + "challenge" + "=" + params.get("challenge") +
									"&TAUID=" + params.get("TAUID") + 
									"&TOKEN=" + StringUtils.encode(params.get("TOKEN")) + 
									"&LocalUA=" + StringUtils.encode(localUA));

						JSONObject loginResult = new JSONObject(WebUtil.readUrl(url));
						
						String userId 	 	= "";
						String username 	= params.get("username");
						int loginError 		= 0;

						// A protError of "0" means success: the server's userid becomes both
						// userId and tauid. Any other value records userId "-1" and loginError 1.
						if(loginResult.getString("protError").equals("0")) {
							userId = loginResult.getString("userid");
							tauid  = userId;
						} else {
							loginError = 1;
							userId = "-1";
						}
						
						// A non-empty token from the server replaces the TOKEN that came with the
						// query.
						if(loginResult.getString("token") != null && !loginResult.getString("token").equals(""))
							token = loginResult.getString("token");

						WebView mainWebView = (WebView)BrasaVia.getInstance().findViewById(R.id.webview);
						
						// Remember is off only for an explicit "0" or empty value; a missing
						// parameter or any other value keeps it on.
						if(params.containsKey("remember") && (params.get("remember").equals("0") || params.get("remember").equals(""))) {
							SPEnter2.setBoolean(mContext, "rememberFlag", false);
							remember = false;
						} else {
							SPEnter2.setBoolean(mContext, "rememberFlag", true);
						}
						
						SPEnter2.setBoolean(mContext, "isUserLoggedIn", loginError == 0 ? true : false);
						SPEnter2.setString(mContext, "TAUID", userId);
						SPEnter2.setString(mContext, "TOKEN", StringUtils.encode(token));

						SPEnter2.setString(mContext, "lastActionLoginUrl", url);

						if(!StringUtils.isStringNullOrEmpty(loginResult.getString("username")))
							username = loginResult.getString("username");

						if(mainWebView != null) {
							// The last argument is the negation of remember, so it is true when
							// the login should not be remembered.
							String executeString = "xc_returnFromLoginEx" + "('" +
                                    params.get("pSetup") + "','" +
                                    params.get("machine") + "','" +
                                    params.get("issue") + "','" +
                                    params.get("edition") + "','" +
                                    params.get("paperName") + "','" +
                                    userId + "','" +
                                    StringUtils.encode(token) + "','" +
                                    params.get("close") + "','" +
                                    params.get("challenge") + "','" +
                                    username + "','" +
                                    params.get("password") + "'," +
                                    !remember + ")";

							SharedFunctions.executeJS(mainWebView, executeString);
						}
						
						if(webView != null) {
							String executeString = "xcj_loginResults" + "('" +
					                userId + "','" +
					                loginResult.toString() +
					                "');";
					                
					                SharedFunctions.executeJS(webView, executeString);
						}

						if (BrasaVia.getInstance().wegenerMediaApp) {
							SPOptionPage.setString(mContext, "udb_dg_test_TOKEN", token);
						}

						close = params.get("close") != null && params.get("close").equals("1") ? 1 : 0;

						try {
							if(loginResult.has("extid"))
								MainApplication.externalId = loginResult.getString("extid");

							// Only on a successful login. With the paywall enabled, and
							// rssIsEnable "1" or "3" with a paywall app id, the stored
							// metered-user record is updated with the new credentials and an
							// onlogin broadcast is sent. Without the paywall, the broadcast
							// carries the setup and login details in a Bundle.
							if(loginError == 0) {
								try {
									if (MainApplication.isPaywallEnabled) {
										String rssEnable = PSetup.getInstance().get("rssIsEnable");
										String rssAppId = PSetup.getInstance().get("paywallAppId");

										if ((rssEnable.equals("1") || rssEnable.equals("3")) && !StringUtils.isStringNullOrEmpty(rssAppId)) {
											String meteredUserJson = SPMeteredPaywall.getUserLogin(mContext, rssAppId);

											if (!StringUtils.isStringNullOrEmpty(meteredUserJson)) {
												TaPaywallUserModel meteredUser = new TaPaywallUserModel();
												meteredUser.fromJson(meteredUserJson);
												meteredUser.setUser(username);

												if (!StringUtils.isStringNullOrEmpty(params.get("password"))) {
													meteredUser.setPwdEncrypt(params.get("password"));
												}
												if (!StringUtils.isStringNullOrEmpty(params.get("challenge"))) {
													meteredUser.setChallenge(params.get("challenge"));
												}
												if (!StringUtils.isStringNullOrEmpty(token)) {
													meteredUser.setToken(token);
												}
												if (!StringUtils.isStringNullOrEmpty(tauid)) {
													meteredUser.setTAUID(tauid);
												}

												meteredUser.setRemember(remember);

												SPMeteredPaywall.setUserLogin(mContext, rssAppId, meteredUser.toString());

												BrasaVia.getInstance().sendBrasaViaBroadcast("com.rennotra.brasavia.onlogin");
											}
										}
									} else {
										Bundle data = new Bundle();
										data.putString("pSetup", params.get("pSetup"));
										data.putString("machine", params.get("machine"));
										data.putString("TAUID", tauid);
										data.putString("token", token);
										data.putString("username", loginResult.getString("username"));
										data.putString("password", loginResult.optString("password"));
										data.putString("extid", loginResult.optString("extid"));
										data.putString("extraUserInfo", loginResult.optString("extra_user_info"));

										BrasaVia.getInstance().sendBrasaViaBroadcast("com.rennotra.brasavia.onlogin", data);
									}
								} catch(Exception e) {
									e.printStackTrace();
								}

								// A pending return to RSS overrides close, so the page stays and
								// the RSS reader opens instead.
								if(MainApplication.backToRssAfterLogin) {
									close = 0;
									MainApplication.backToRssAfterLogin = false;
									openRss();
                                }
							}
						} catch(JSONException e) {
							e.printStackTrace();
						}
					} catch(JSONException e) {
						// A response that is not the expected JSON leaves the page open.
						close = 0;
						e.printStackTrace();
					}

					if(close == 1)
						closeOptionPage();
				}
			});
		}

		public static void setExternalNewspaper(String url) {
			// Clears the reader's download and page state, then saves the current PSetup as JSON
			// under store_<active> in both the reader's localStorage and the local storage
			// database. After the layout for the new setup downloads, it switches to that setup,
			// merges the downloaded values and saves it the same way. It then opens the external
			// newspaper. The page is closed even when the merged setup is empty.
			Log.log(TAG, "setExternalNewspaper");

			BrasaVia.getInstance().currentlyDownloadingPagesDb = false;
			BrasaVia.getInstance().myAppProgressBarViewController.hideBar();
			BrasaVia.getInstance().killFromOptionPage = false;

			SharedFunctions.removeLastPageId(mContext);
			SharedFunctions.removeLastArticleId(mContext);

			MainApplication.customIndexHTML = "";

			BrasaVia.getInstance().clearSharedVariables();

			final HashMap<String, String> params 	= StringUtils.fetchParams(url);
			final String pSetup 			= (String)params.get("pSetup");
			final String machine 			= (String)params.get("machine"); 
			final String edition 					= (String)params.get("edition");
			final String issue 					= (String)params.get("issue");
			final String isAssociated				= params.get("isAssociated");

			String activePSetup = PSetup.getInstance().active();

			String pSetupJSON = PSetup.getInstance().toString();
			BrasaVia.executeJavascript("localStorageX.setItem( 'store_" + activePSetup + "','" + pSetupJSON + "')");
			BrasaVia.getInstance().sqlHandler.putValueIntoLocalStorageDB("store_" + activePSetup, pSetupJSON);

			try {
				refreshLayoutForPSetup(pSetup, machine, new OnDownloadFinishListener() {
					@Override
					public void onDownloadFinished(boolean succes, Object result) {
						PSetup.getInstance().change(pSetup);
						PSetup.getInstance().puts(StringUtils.getParamsNoDecode((String)result));

						String activePSetup = PSetup.getInstance().active();

						String pSetupJSON = PSetup.getInstance().toString();

						BrasaVia.executeJavascript("localStorageX.setItem( 'store_" + activePSetup + "','" + pSetupJSON + "')");
						BrasaVia.getInstance().sqlHandler.putValueIntoLocalStorageDB("store_" + activePSetup, pSetupJSON);

						if(!PSetup.getInstance().isEmpty()) {
							String paperName = SharedFunctions.getPaperName();
							String scriptToExecute;

							// With an isAssociated parameter the Ex call is used, with 'true' for
							// "1" and 'false' for any other value; without the parameter the plain
							// call is used.
							if (isAssociated != null) {
								String xcSetExtAssociatedP = "xc_setExternalNewspaperEx";
								String valueForIsAssociated = "1".equals(isAssociated) ? "true" : "false";

								scriptToExecute = xcSetExtAssociatedP + "('" + pSetup + "','" + machine + "','" + issue + "','" + edition + "','" + paperName + "','" + valueForIsAssociated + "');";
							} else {
								scriptToExecute = "xc_setExternalNewspaper" + "('" + pSetup + "','" + machine + "','" + issue + "','" + edition + "','" + paperName + "');";
							}
							
							BrasaVia.getInstance().resizeFragments = true;
							BrasaVia.getInstance().resizeFragments("close", false);

							BrasaVia.getInstance().browseButtonFunction();

							BrasaVia.executeJavascript(scriptToExecute);

							BrasaVia.getInstance().confirmJavascriptChannel(params.get("lun"));
							
							BrasaVia.getInstance().hideShowBackButtonFromSpecilaSection();
						}

						closeOptionPage();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private static void setNewspaperAndRead(final HashMap<String, String> params) {
			// Resets the reader's state the same way as setExternalNewspaper. It uses paperDomain,
			// or machine when paperDomain is absent, as the server for the layout download, and
			// does the rest in the download callback.
			try {
				BrasaVia.getInstance().currentlyDownloadingPagesDb = false;
				BrasaVia.getInstance().myAppProgressBarViewController.hideBar();
				BrasaVia.getInstance().killFromOptionPage = false;

				SharedFunctions.removeLastPageId(mContext);
				SharedFunctions.removeLastArticleId(mContext);

				MainApplication.customIndexHTML = "";

				BrasaVia.getInstance().clearSharedVariables();

				final WebView webView = (WebView)BrasaVia.getInstance().findViewById(R.id.webview);
				String paperDomain = params.get("paperDomain");

				if(paperDomain == null) {
					paperDomain = params.get("machine");
					sLog("XCSETNEWSPAPER DEBUG in op page setNewspaperAndRead setting paper domain  = " + paperDomain);
				}

				refreshLayoutForPSetup(params.get("pSetup"), paperDomain, new OnDownloadFinishListener() {
					@Override
					public void onDownloadFinished(boolean succes, Object result) {
						PSetup.getInstance().puts(StringUtils.getParamsNoDecode((String)result));

						// xpaper comes from the request, or else from PSetup, and is passed as a
						// quoted string or as a bare null. For example, "x1" gives 'x1'; no value
						// gives null.
						String xpaper = params.get("xpaper");

						if(xpaper == null)
							xpaper = PSetup.getInstance().get("xpaper");

						String tempDownloadedXPaper = (xpaper == null) ? "null" : "'" + xpaper + "'";


						if(params.get("TAUID") != null && webView != null) {
							sLog("TAUID -> " + params.get("TAUID"));

							String executeString = "localStorageX.setItem(udbDatabase+'_TAUID','" + params.get("TAUID") + "');" 
									+ "localStorageX.setItem('TAUID','" + params.get("TAUID") + "');";

							SharedFunctions.executeJS(webView, executeString);
						}

						// Edition comes from the request or else from PSetup, and is encoded in
						// both cases. Without an issue parameter, PSetup's issue is stored as the
						// last issue, and only a requested issue is kept as iabLastIssue.
						String edition = params.get("edition") == null ? StringUtils.encode(PSetup.getInstance().get("edition")) : StringUtils.encode(params.get("edition"));
						String issue = params.get("issue");

						if(issue == null) {
							storeLastIssueInformation(PSetup.getInstance().get("issue"), edition);
						} else {
							storeLastIssueInformation(issue, edition);

							if(iabEnabled) {
								SPEnter2.setString(mContext, "iabLastIssue", issue);
							}
						}

						String localStorageXCSetItem = "xc_localStorageX_setItem('store_" + params.get("pSetup")+  "', '" + StringUtils.encode((String)result) + "');";
						String xcSetNewspaperAndRead = "xc_setNewspaperAndRead" + "('" + 
								params.get("pSetup") + "','" +
								params.get("machine") + "','" + 
								params.get("issue") + "','" + 
								edition + "','" + 
								PSetup.getInstance().get("paperName") +
								"'," + tempDownloadedXPaper + ")";
						
						if(webView!= null) {
							SharedFunctions.executeJS(webView, localStorageXCSetItem);
							SharedFunctions.executeJS(webView, xcSetNewspaperAndRead);
						}
							
						// A one-time purchase stored by onIabPurchaseFinished is consumed only
						// now, after the newspaper has been opened.
						if(MainApplication.iabGooglePlayHelper != null && purchaseInformation != null && onConsumeFinished != null) {
							try {
								MainApplication.iabGooglePlayHelper.consumeAsync(purchaseInformation, onConsumeFinished);
							} catch (IabHelper.IabAsyncInProgressException e) {
								e.printStackTrace();
							}
						}

						BrasaVia.getInstance().killFromOptionPage = false;
						BrasaVia.getInstance().containsSpecialSection();
						BrasaVia.getInstance().hideShowBackButtonFromSpecilaSection();

						closeOptionPage();
					}
				});
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		static void storeLastIssueInformation(String issue, String edition) {
            // Decodes the values, stores them as last issue and edition, and points a new
            // DatabaseHandler at that issue's pages database, loading its editorials and page
            // objects. The download button is shown unless the database status is 5 or 13. Any
            // exception in this block is ignored, and the calendar icon step below still runs.
            try {
				String lastIssue = StringUtils.decode(issue);
				String lastEdition = StringUtils.decode(edition);

				SharedFunctions.setLastIssue(mContext, lastIssue);
                SharedFunctions.setLastEdition(mContext, lastEdition);

				mDatabaseHandler = new DatabaseHandler("");

				MainApplication.mCurrentIssuePagesDbPath = mDatabaseHandler.getCurrentPagesDb(mContext, lastIssue, lastEdition, false);
				sLog("pages db -> " + MainApplication.mCurrentIssuePagesDbPath);
				mDatabaseHandler.setPath(MainApplication.mCurrentIssuePagesDbPath);
				mDatabaseHandler.getEditorials();
				mDatabaseHandler.getPageObjects();

				int status = mDatabaseHandler.getCurrentDatabaseStatus(mContext, SharedFunctions.getLastIssue(mContext), SharedFunctions.getLastEdition(mContext));

				if (status != 5 && status != 13) {
					if (BrasaVia.getInstance().downloadButtonLayout != null) {
						BrasaVia.getInstance().downloadButtonLayout.setVisibility(View.VISIBLE);
					}
				}
            } catch(Exception e) {

            }

			if (BrasaVia.getInstance().shouldUseDefaultCalendarIcon)
				JsonKeys.setupCalendarIcon(BrasaVia.getInstance().calendarImage, BrasaVia.getInstance());
        }

		private static boolean logout() {
			// Clears the reader's cache and cookies, runs lgn_logout() in the reader, resets the
			// stored login state, broadcasts onlogout and deletes the saved login. It returns
			// false, so the page stays open.
			try {
				WebView webView = (WebView)BrasaVia.getInstance().findViewById(R.id.webview);

				if (webView != null) {
					webView.clearCache(true);
				}

				AppUtils.clearCookies(BrasaVia.getInstance());

				SharedFunctions.executeJS(webView, "lgn_logout()");
				BrasaVia.getInstance().killFromOptionPage = true;
				SPEnter2.setBoolean(mContext, "isUserLoggedIn", false);
				SPEnter2.setString(mContext, "TAUID", "");
				BrasaVia.getInstance().sendBrasaViaBroadcast("com.rennotra.brasavia.onlogout");

				LoginManager.deleteLoginInformation(mContext, webView, true);
			} catch(Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		private static boolean execJavascript(WebView webView, String javascript) {
			// Decodes and runs the script, then mirrors simple storage writes into SPEnter2 and
			// SPOptionPage. For example, "localStorageX.setItem('network','2');" stores network=2
			// and calls BrasaVia.changeNetwork(2); the pattern accepts a single-digit value only.
			// A script starting with localSetValues("k","v") stores k=v.
			try {
				String executeJavascript = StringUtils.decode(javascript);
				SharedFunctions.executeJS(webView, executeJavascript);

				Matcher match			 = StringUtils.matchRegEx(executeJavascript, "localStorageX.setItem\\('([a-zA-Z0-9\\-_\\.]*)','([0-9])'\\);");

				String id  				 = "";
				String val 				 = "";

				if(match != null && match.groupCount() == 2) {
					id = match.group(1);
					val = match.group(2);
				}

				if(executeJavascript.startsWith("localSetValues")) {
					id = executeJavascript.substring(executeJavascript.indexOf("\"") + 1, executeJavascript.indexOf("\","));
					val = executeJavascript.substring(executeJavascript.indexOf("\",\"") + 3, executeJavascript.indexOf("\")"));
				}

				if(!StringUtils.isStringNullOrEmpty(id)) {
					SPEnter2.setString(mContext, id, val);
					SPOptionPage.setString(mContext, id, val);
				}

				if("network".equals(id) && StringUtils.isInt(val)) {
					BrasaVia.changeNetwork(Integer.valueOf(val));
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		private static boolean setPrefEdi(String query) {
			// Both prefEdi and the given key get the value. The script is written with %2B because
			// execJavascript decodes its input before running it. Its key is an expression, so the
			// storage-mirroring pattern there does not match.
			HashMap<String, String> myParams = StringUtils.getParams(query);
			String key 					= (String)myParams.get("key");
			String val 					= (String)myParams.get("value");
			
			if(key != null && val != null) {
				try {
					SPOptionPage.setString(mContext, "prefEdi", val);
					SPOptionPage.setString(mContext, key, val);

					String setItem = "localStorageX.setItem(udbDatabase %2B '_prefEdi', '" + val + "');";
					execJavascript((WebView) BrasaVia.getInstance().findViewById(R.id.webview), setItem);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			return false;
		}

		private static boolean xc_save_subscription_sku(String skuToEncode) {
			// Appends the SKU to a 1-based list in default shared preferences (amountOfSkusStored
			// and sub_sku_N), skipping one already listed. For example, count "1" with sub_sku_1
			// "a" and a new "b" gives count "2" and sub_sku_2 "b". It then checks whether the SKU
			// is already owned.
			sLog("123456789 LOGGING SKU TO SAVE " + skuToEncode);

			String amountOfSkusStored = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStored", "0");

			boolean alreadyStored = false;

			for (int i = 0; i < Integer.parseInt(amountOfSkusStored); i++) {
				if (skuToEncode.equals(PreferenceManager.getDefaultSharedPreferences(mContext).getString("sub_sku_" + (i + 1), "0"))) {
					alreadyStored = true;
				}
			}

			if (alreadyStored == false) {
				sLog("123456789 GETTING PREVIOUS SKU " + amountOfSkusStored);

				Integer amountInt = Integer.parseInt(amountOfSkusStored);

				amountInt = amountInt + 1;

				PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("amountOfSkusStored", amountInt + "").apply();

				PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("sub_sku_" + amountInt, skuToEncode).apply();

				sLog("123456789 CHECKING WHAT THE SKU WAS SAVED AS sub_sku_" + amountInt);
			}

			checkSkuToSeeIfAlreadyOwned(skuToEncode);

			return false;
		}

		private static void checkSkuToSeeIfAlreadyOwned(String skuToEncode) {
			// Scans purchased entries with indices 0 through the subscription count; a match marks
			// validatedUserOnThisDay:<yyyyMMdd> as "true".
			String amountOfSkusStored = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStored", "0");

			for (int i = 0; i < Integer.parseInt(amountOfSkusStored) + 1; i++) {
				if (skuToEncode.equals(PreferenceManager.getDefaultSharedPreferences(mContext).getString("sub_sku_that_user_has_already_purchased_" + i, "0"))) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					String currentDateandTime = sdf.format(new Date());

					sLog("123456789 STORING VALIDATION BOOLEAN");

					PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("validatedUserOnThisDay:" + currentDateandTime, "true").apply();
				}
			}
		}

		private static boolean loadDemo(String query) {
			// Missing parameters become empty strings. The returned true closes the page after
			// xc_returnFromLogin has been sent to the reader.
			HashMap<String,String> params = StringUtils.getParams(query);
			
			String pSetup  		  = params.get("pSetup")   != null ? (String)params.get("pSetup")   : "";
			String machine 		  = params.get("machine")  != null ? (String)params.get("machine")  : "";
			String issue 		  = params.get("issue")    != null ? (String)params.get("issue")    : "";
			String edition 		  = params.get("edition")  != null ? (String)params.get("edition")  : "";
		    String tauid	 	  = params.get("TAUID")    != null ? (String)params.get("TAUID")    : "";

			String executeString = "xc_returnFromLogin" + "('" +
					pSetup + "','" +
					machine + "','" +
					issue + "','" +
					edition + "','" +
					tauid +
					"');";

			WebView webView = (WebView)BrasaVia.getInstance().findViewById(R.id.webview);
			
			if(webView != null)
				SharedFunctions.executeJS(webView, executeString);

			return true;
		}

		static boolean deletePublication(String query) {
			// Parses the full URL it is given, not only the query part.
			HashMap<String,String> params = BrasaViaUtil.fetchParams(query);
			BrasaVia.getInstance().deleteResultFromFavorite(params.get("pSetup"));

			return false;
		}

		private static boolean storeUserInfo(WebView webView, String query) {
			// Stores the credentials under keys prefixed by paperName (for example
			// "daily_username") in SPEnter2 and in the reader's localStorage, then runs
			// xcj_storeUserInfo() on the calling page.
			try {
				WebView myWebView = (WebView)BrasaVia.getInstance().findViewById(R.id.webview);

				HashMap<String,String> params = StringUtils.getParams(query);

				SPEnter2.setString(mContext, params.get("paperName") + "_username", params.get("username"));
				SPEnter2.setString(mContext, params.get("paperName") + "_password", params.get("password"));
				SPEnter2.setString(mContext, params.get("paperName") + "_extra", params.get("extra"));

				if(myWebView != null) {
					SharedFunctions.executeJS(myWebView, "localStorageX.setItem('" + params.get("paperName") + "_username" + "', '" + params.get("username") + "');");
	                SharedFunctions.executeJS(myWebView, "localStorageX.setItem('" + params.get("paperName") + "_password" + "', '" + params.get("password") + "');");
	                SharedFunctions.executeJS(myWebView, "localStorageX.setItem('" + params.get("paperName") + "_extra" + "', '" + params.get("extra") + "');");
				}

	            SharedFunctions.executeJS(webView, "xcj_storeUserInfo();");
			} catch(Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		private static boolean getUserInfo(WebView webView, String query) {
			// Reads the same paperName-prefixed keys back; missing entries are sent as empty
			// strings.
			HashMap<String,String> params = StringUtils.getParams(query);

			try {
			    SharedFunctions.executeJS(webView, "xcj_getUserInfo('" + SPEnter2.getString(mContext, params.get("paperName") + "_username", "") + "', '" + SPEnter2.getString(mContext, params.get("paperName") + "_password", "") + "', '" + SPEnter2.getString(mContext, params.get("paperName") + "_extra", "") + "');");
			} catch(NullPointerException e) {
				e.printStackTrace();
			}

			return false;
        }

		private static boolean showArticle(String query) {
			// Forwards the query to the main activity as message 28; true closes the page.
			try {
				BrasaVia news = BrasaVia.getInstance();
				news.sendMainThreadMessage(28, query);
			} catch(Exception e) {
				e.printStackTrace();
			}

			return true;
		}

		private static boolean getFromKey(WebView webView, String query) {
			// Looks in SPOptionPage first and falls back to the local storage database when that
			// is empty. The callback receives the value first and the key second.
			String id = (String)StringUtils.getParams(query).get("key");

			if(id != null) {
				try {
					String value = SPOptionPage.getString(mContext, id);

					if(StringUtils.isStringNullOrEmpty(value) && BrasaVia.getInstance() != null) {
						value = BrasaVia.getInstance().sqlHandler.getValueFromKeyFromLocalStorageDB(id);
					}

					execJavascriptOnOptionPage(webView, "xcj_getFromKey" + "('" + value + "','" + id + "');");
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			return false;
		}

		private static boolean setFromKey(WebView webView, String query) {
            // Stores the pair in both preference files and mirrors it into the reader's
            // localStorage through execJavascript, which also applies the network change for a
            // single-digit "network" value. refresh=1 triggers hybrid_refresh_settings_variables()
            // in the reader. A callback runs on the calling page even when key or value is
            // missing.
            HashMap<String,String> mapParams = StringUtils.getParams(query);

            String id  = null;
            String val = null;

            if(mapParams.containsKey("key"))
            	id = (String)mapParams.get("key");

            if(mapParams.containsKey("value"))
            	val = (String)mapParams.get("value");

            if(id != null && val != null) {
                try {
                    SPEnter2.setString(mContext, id, val);
                    SPOptionPage.setString(mContext, id, val);

                	String javascriptSetItem = "localStorageX.setItem('" + id + "','" + val + "');";
                    execJavascript((WebView)BrasaVia.getInstance().findViewById(R.id.webview), javascriptSetItem);

                    if(mapParams.containsKey("refresh") && ((String)mapParams.get("refresh")).equals("1")) {
                        String refreshJS = "hybrid_refresh_settings_variables();";
                        execJavascript((WebView)BrasaVia.getInstance().findViewById(R.id.webview), refreshJS);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            if(mapParams.containsKey("callback")) {
                String callback = (String)mapParams.get("callback");
                String executeString = callback + "();";
                execJavascript(webView, executeString);
            }

            return false;
        }

		private static boolean getLanguage(WebView webView) {
			// The language is chosen once and then kept in SPOptionPage. For example, Italian "it"
			// becomes "ita", German "de" stays, and Spanish "es" becomes "en"; only en, fr, ita
			// and de are accepted.
			try {
				String language = SPOptionPage.getString(mContext, "lang");

				if(language.equals("")) {
					language = Locale.getDefault().getLanguage();

					if(language.equals("it"))
						language = "ita";

					if(!language.equals("en") &&
							!language.equals("fr") &&
							!language.equals("ita") &&
							!language.equals("de") )

						language = "en";

					SPOptionPage.setString(mContext, "lang", language);

					String locationString = "localStorageX.setItem('lang','" + language + "');";
					execJavascript((WebView)BrasaVia.getInstance().findViewById(R.id.webview), locationString);
				}

				String executeString = "xcj_getLanguageResult('" + language + "');";
				execJavascriptOnOptionPage(webView, executeString);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		private static boolean deleteIssue(String url) {
			try {
				BrasaVia.getInstance().deleteIssue(url);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		private static boolean getSavedIssues(WebView webView) {
			// Builds one JSON object per row of the databases table. Each filename comes from the
			// first page of that issue's own database, ordered by edition and page. A row whose
			// issue database has no pages keeps the previous row's filename. A missing status
			// column gives "0", and if the main database cannot be read the page receives an empty
			// array.
			JSONArray json = new JSONArray();

			String dbPath = localStorage + "database.db";
			String sql = "SELECT * FROM databases";
			
			try (SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
				 Cursor cursor = db.rawQuery(sql, null)) {
				String part = "";

				if (cursor.moveToFirst()) {
					int p1 = cursor.getColumnIndex("db_filename");
					int p2 = cursor.getColumnIndex("db_edition");
					int p3 = cursor.getColumnIndex("db_issue");
					int p4 = cursor.getColumnIndex("db_paper");
					int p5 = cursor.getColumnIndex("db_status");
					String status = "";

					do {
						JSONObject jsonObject = new JSONObject();

						String edition = "";

						if (p2 != -1)
							edition = cursor.getString(p2);

						String issue = "";

						if (p3 != -1)
							issue = cursor.getString(p3);

						String paper = "";

						if (p4 != -1)
							paper = cursor.getString(p4);

						if (p5 != -1)
							status = cursor.getString(p5);
						else
							status = "0";

						if (p1 != -1) {
							String dbname = localStorage + cursor.getString(p1);

							String sql2 = "SELECT filename FROM pages WHERE 1 ORDER BY pages.edition,pages.page limit 1";

							try (SQLiteDatabase dbd = SQLiteDatabase.openDatabase(dbname, null, SQLiteDatabase.OPEN_READONLY);
								 Cursor cursor2 = dbd.rawQuery(sql2, null)) {
								if (cursor2.moveToFirst()) {
									part = cursor2.getString(0);
									dbd.close();
								}
							} catch (Exception e) {
								// an unreadable issue database keeps the previous filename
							}
						}

						jsonObject.put("edition", edition);
						jsonObject.put("issue", issue);
						jsonObject.put("paper", paper);
						jsonObject.put("status", status);
						jsonObject.put("filename", part);

						json.put(jsonObject);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			execJavascriptOnOptionPage(webView, "xcj_getSavedIssues" + "('" + json.toString() + "');");
			return false;
		}

		private static boolean returnSavedIssues(WebView webView, String query) {
			// Html.fromHtml turns HTML entities back into characters, and %22 is turned back into
			// a double quote. For example, "[{%22issue%22:1}]" becomes [{"issue":1}].
			try {
			    String saved = (String)StringUtils.getParams(query).get("json");
		        Spanned spanned = Html.fromHtml(saved);
				String executeString = "xcj_getSavedIssues" + "(" + "'" + spanned.toString().replaceAll("%22", "\"") + "');";
				
				execJavascriptOnOptionPage(webView, executeString);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		private static boolean dialogAlert(String query) {
			// Uses mContext, so the alert is shown on the option page even when the request came
			// through the main activity.
			HashMap<String,String> params = StringUtils.getParams(query);

			String message = params.get("message");
			String title 		  = params.get("title");

			if(message == null)
				message = "";

			if(title == null)
				title = "";

			new AlertDialog.Builder(mContext)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setCancelable(true)
					.create()
					.show();

			return false;
		}

		private static void refreshLayoutForPSetup(String pSetup, String machine, OnDownloadFinishListener listener) {
			try {
				// If BrasaVia throws here, the exception is only printed and the listener is never
				// called, so steps that wait for it (including closing the page) do not happen.
				BrasaVia.getInstance().refreshLayoutForPSetup(pSetup, machine, listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private static void execJavascriptOnOptionPage(WebView webView, String javascriptToExecute){
			// Runs the script as given, without the decoding and storage mirroring that
			// execJavascript adds.
			try {
				SharedFunctions.executeJS(webView, javascriptToExecute);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}



	@Override
	public String getTag() {
		return TAG;
	}

	/**
	 * Static logging for the static helpers, which cannot use the instance log method.
	 */
	private static void sLog(String msg){
		Log.log(TAG, msg);
	}
}
