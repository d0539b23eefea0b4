package com.brasavia.android.module.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import com.lorsavan.CustomWebViewClient;
import com.lorsavan.SharedFunctions;
import com.library.listener.HandleFinishListener;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.maz.usasport.R;

public class PopupOverView {

	/**
	 * Set when a show was requested before the page signalled ad_loaded, so that the signal shows
	 * the popup itself.
	 */
	private boolean showAd = false;
	/**
	 * Guards show and closePopup so the popup is never added to the parent twice or removed while
	 * detached.
	 */
	private boolean isShow = false;
	private boolean adLoaded = false;
	/**
	 * From the "waitAdLoad" extra, default false; when false, scheduleShowAd shows without waiting
	 * for the ad_loaded signal.
	 */
	private boolean waitAdLoad = false;
	/**
	 * Set by a load error and cleared by ad_loaded; while set, scheduleShowAd reloads the page
	 * instead of waiting.
	 */
	private boolean error = false;
	/**
	 * Both are in seconds; 0 disables the matching countdown.
	 */
	private int autoCloseTime = 0;
	private int showCloseTime = 0;

	/**
	 * Kept so that closePopup can cancel callbacks still pending when the popup is closed early.
	 */
	private CountDownTimer autoCloseTimer = null;
	private CountDownTimer autoShowCloseButton = null;

	private ViewGroup parentView;
	private Context context;
	private WebView webView;
	private View popup;
	private String url;
	private Intent intent;

	public PopupOverView(Context context, Intent intent, ViewGroup parentView) {
		this.context = context;
		this.intent = intent;
		this.parentView = parentView;
		// Loading starts here, before any show request, so the page can be ready by the time
		// scheduleShowAd is called.
		this.create();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void create() {
		url = intent.getStringExtra("URLTOLOAD");
		final String bgColor = intent.getStringExtra("bgColor");
		final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; it is attached to parentView only in show.
		this.popup = layoutInflater.inflate(R.layout.activity_webview_generic, null);
		url = StringUtils.addProtocolDefault(url);
		waitAdLoad = intent.getBooleanExtra("waitAdLoad", false);

		this.webView = (WebView) popup.findViewById(R.id.webView);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		this.webView.getSettings().setBuiltInZoomControls(false);
		webView.setWebViewClient(new CustomWebViewClient(context) {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A substring match, so any URL containing the marker counts; returning true keeps
				// the WebView from navigating to it.
				if (url.contains("local://ad_loaded")) {
					adLoaded = true;
					error = false;
					if (showAd) {
						show();
					}
					return true;
				}

				if (url.contains("local://closeInterstitial")) {
					closePopup();
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Makes the next scheduleShowAd call reload the page rather than wait for a signal
				// that will not come.
				error = true;
				adLoaded = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// After every page load, restyles the document: the "bgColor" extra as background
				// when present, no top margin, visible overflow on the first div, and, if that
				// div's first child markup contains 'div-gpt-ad', absolute positioning centred
				// horizontally.
				SharedFunctions.executeJS(view, "( function(){" +
						(StringUtils.isStringNullOrEmpty(bgColor) ? "" : "document.body.style.background = '" + bgColor + "';") +
						"document.body.style.marginTop = 0;" +
						"document.getElementsByTagName('div')[0].style.overflow = 'initial';" +
						"if( document.getElementsByTagName('div')[0].children.length > 0 && document.getElementsByTagName('div')[0].children[0].outerHTML.indexOf( 'div-gpt-ad' ) > -1 ){ " +
						"document.getElementsByTagName('div')[0].children[0].style.position = 'absolute';" +
						"document.getElementsByTagName('div')[0].children[0].style.top = 50;" +
						"document.getElementsByTagName('div')[0].children[0].style.left = 0;" +
						"document.getElementsByTagName('div')[0].children[0].style.right = 0;" +
						"document.getElementsByTagName('div')[0].children[0].style.margin = 'auto';" +
						"}" +
						"})()");
			}

		});

		webView.loadUrl(url);

		this.popup.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closePopup();
			}
		});

		String autoCloseAfterXSeconds = intent.getStringExtra("autoCloseAfterXSeconds");
		String showCloseAfterXSeconds = intent.getStringExtra("showCloseAfterXSeconds");

		// A missing or non-integer extra gives 0, which disables the timer; "5" gives 5 seconds.
		this.autoCloseTime = StringUtils.isInt(autoCloseAfterXSeconds) ? Integer.parseInt(autoCloseAfterXSeconds) : 0;
		this.showCloseTime = StringUtils.isInt(showCloseAfterXSeconds) ? Integer.parseInt(showCloseAfterXSeconds) : 0;
	}

	public void scheduleShowAd() {
		// Three cases: show now if loaded or not waiting; reload after an error (this call does
		// not set showAd); otherwise defer to the ad_loaded callback.
		if (adLoaded || !waitAdLoad) {
			show();
		} else {
			if (error) {
				this.webView.reload();
			} else {
				this.showAd = true;
			}
		}
	}

	private void show() {
		// With no parent view nothing is shown and no timers start.
		if (!isShow && parentView != null) {
			isShow = true;
			this.popup.startAnimation(this.getAnimation(android.R.anim.fade_in));
			this.parentView.addView(popup);

			// Seconds become milliseconds, so autoCloseTime 10 closes the popup after 10000 ms.
			if (autoCloseTime > 0) {
				autoCloseTimer = AppUtils.handleFunction(new HandleFinishListener() {
					@Override
					public void onFinish() {
						closePopup();
					}
				}, autoCloseTime * 1000);
			}

			if (showCloseTime > 0) {
				// The button stays hidden until its countdown ends; showCloseTime 3 reveals it
				// after 3000 ms.
				this.popup.findViewById(R.id.btnClose).setVisibility(View.GONE);
				autoShowCloseButton = AppUtils.handleFunction(new HandleFinishListener() {
					@Override
					public void onFinish() {
						popup.findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
					}
				}, showCloseTime * 1000);
			} else {
				// Set explicitly because the button may still be hidden from an earlier show.
				this.popup.findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
			}
		}
	}

	private Animation getAnimation(int effect) {
		Animation transition = AnimationUtils.loadAnimation(context, effect);
		// Replaces the platform animation's own duration with 300 ms.
		transition.setDuration(300);
		return transition;
	}

	/**
	 * Reached from the close button, the auto-close timer and the page's closeInterstitial signal;
	 * the timers are cancelled even when the popup is not showing.
	 */
	private void closePopup() {
		if (isShow && parentView != null) {
			isShow = false;
			this.popup.startAnimation(this.getAnimation(android.R.anim.fade_out));
			this.parentView.removeView(this.popup);
		}

		if (autoCloseTimer != null) {
			autoCloseTimer.cancel();
		}

		if (autoShowCloseButton != null) {
			autoShowCloseButton.cancel();
		}
	}
}
