/*
 * Shows gold, silver and platinum spot prices in three SpotPriceView widgets whose metal type is
 * fixed once in onCreate. Every onResume refreshes all three and loads a fresh banner ad, so
 * prices update whenever the tab returns to view. The public methods taking a View match the
 * signature Android needs for onClick handlers named in a layout.
 */
package com.seltania.metalynx.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.seltania.metalynx.R;
import com.seltania.metalynx.utils.SpotPriceView;
import com.seltania.metalynx.utils.Utils;

public class SpotPricesActivity extends TrackedActivity
{
    private SpotPriceView goldSpotPrice;
    private SpotPriceView silverSpotPrice;
    private SpotPriceView platinumSpotPrice;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Utils.applyLanguageSettings(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.market);
        
        goldSpotPrice = (SpotPriceView)findViewById(R.id.spot_price_gold);
        // The type must be set before the first refresh in onResume.
        goldSpotPrice.setType(SpotPriceView.TYPE_GOLD);
        
        silverSpotPrice = (SpotPriceView)findViewById(R.id.spot_price_silver);
        silverSpotPrice.setType(SpotPriceView.TYPE_SILVER);
        
        platinumSpotPrice = (SpotPriceView)findViewById(R.id.spot_price_platinum);
        platinumSpotPrice.setType(SpotPriceView.TYPE_PLATINUM);
        
    }
    
    @Override
    protected void onResume()
    {
        // Passes null because the method ignores its View argument; it exists only for the
        // layout's click binding.
        refreshAllPrices(null);
        final AdView adView = (AdView)findViewById(R.id.settings_banner);
        // A new ad request is made on each resume, not only at creation.
        adView.loadAd(new AdRequest.Builder().build());
        super.onResume();
    }
    
    public void openFeedbackActivity(View view)
    {
        Intent feedbackintent = new Intent().setClass(this, FeedbackActivity.class);
        startActivity(feedbackintent);
    }
    
    public void openFAQ(View view)
    {
        Uri goUrl = Uri.parse("https://online.bullion.example/help/faq_selling_scrap.html#");
        startActivity(new Intent(Intent.ACTION_VIEW, goUrl));
    }
    
    /**
     * Each widget is refreshed separately with the same true flag.
     */
    public void refreshAllPrices(View view)
    {
        goldSpotPrice.refreshSpotPriceData(true);
        silverSpotPrice.refreshSpotPriceData(true);
        platinumSpotPrice.refreshSpotPriceData(true);
    }
    
}
