/*
 * Contact screen that loads a web contact page into a WebView with JavaScript enabled, requests a
 * banner ad on each resume, and offers actions that open FeedbackActivity or an FAQ page in
 * another app.
 */
package com.seltania.metalynx.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.seltania.metalynx.R;
import com.seltania.metalynx.utils.Utils;

/**
 * This activity is been used to show the Contact screen in portrait mode. 
 * 
 * */
public class ContactActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    Utils.applyLanguageSettings(this);
		super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which would otherwise make it
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.contact_us);
        
        WebView webview = (WebView) findViewById(R.id.webView);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("https://corp.vendor.example/contact-us.html");
    }

    @Override
	protected void onResume() {

    	AdView adView = (AdView) this.findViewById(R.id.settings_banner);
    	// A new ad request is made on every resume, not only when the screen is first created.
    	adView.loadAd(new AdRequest.Builder().build());
    	
    	super.onResume();
	}
    
    public void openFeedbackActivity(View view) {    
    	startActivity(new Intent().setClass(ContactActivity.this, FeedbackActivity.class));    	
    }
    
    public void openFAQ(View view) {
    	
    	String url = "https://online.vendor.example/help/faq_selling_scrap.html#";
    	// ACTION_VIEW hands the link to whichever app handles it, rather than loading it in this
    	// screen's WebView.
    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	startActivity(i);
    }
}
