/*
 * A horizontally centred layout that shows web content in an embedded WebView with JavaScript on,
 * hidden until a page finishes loading without an error. The inner client remembers the first page
 * URL started after each counter reset. Later page starts are stopped, and any URL different from
 * the first is handed to another activity through an ACTION_VIEW intent. Call resetCounter before
 * loading new content so that its first page is accepted.
 */
package com.seltania.metalynx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class AdBannerView extends RelativeLayout {

	public WebView webView;
	public Context finalContext;
	private int loadCounter = 0;
	private String firstURL;

	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor the constructor returns here, so webView stays null there.
		if (isInEditMode()) {
			return;
		}

		this.finalContext = context;
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setVisibility(View.GONE);

		webView = new WebView(this.finalContext);
		webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		webView.setBackgroundColor(Color.WHITE);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new AdswebViewClient());

		// The context is cast to Activity, so a view built with any other context throws
		// ClassCastException.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) this.finalContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// initial scale of two thirds (in percent), adjusted for the screen density
		int scale = (int) (metrics.density * 66.66666666666667);
		// On a density-2.0 screen this is (int) 133.33, which gives 133 percent.
		webView.setInitialScale(scale);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setDefaultFontSize(12);
		addView(webView);

	}

	public class AdswebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Clears the flag so that an error on an earlier page does not keep this new one
			// hidden.
			errorHappened = false;
			view.loadUrl(url);
			return true;
		}

		boolean errorHappened = false;

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			errorHappened = true;
			AdBannerView.this.setVisibility(View.GONE);

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
			// The flag is cleared after every finish, so each page is judged only by its own
			// errors.
			if (!errorHappened) {
				AdBannerView.this.setVisibility(View.VISIBLE);
			}
			errorHappened = false;
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Only the first start after a reset is allowed to load, and its URL is stored for
			// later comparison.
			if (loadCounter < 1) {
				loadCounter++;
				firstURL = url;
			} else {
				// A repeat of the first URL is only stopped, while a new URL is also opened
				// outside this view.
				if (!url.equals(firstURL)) {
					view.stopLoading();
					openBrowser(finalContext, url);
				} else {
					view.stopLoading();
				}
			}
			super.onPageStarted(view, url, favicon);
		}

	}

	/**
	 * Without this call, every later load, including a new first page, is stopped.
	 */
	public void resetCounter() {
		loadCounter = 0;
	}

	public static void openBrowser(Context context, String url) {
		Intent openAd = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(openAd);
	}

}
