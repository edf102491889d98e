package com.seltania.metalynx.phone;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.seltania.metalynx.R;
import com.seltania.metalynx.config.ConfigData;
import com.seltania.metalynx.utils.Utils;

/**
 * Root activity hosting four tabs, each running its own activity.
 */
public class Tabs extends TabActivity 
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        Utils.applyLanguageSettings(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Extras are null on a normal launch. MoreActivity sets "restart_in_settings" after a
        // language change so the rebuilt UI opens on its tab.
        Bundle extras = getIntent().getExtras();
        boolean restartInSettingsTab = false;
        if(extras != null)
        {
            restartInSettingsTab = extras.getBoolean("restart_in_settings", false);
        }
        prepareAllTabs(restartInSettingsTab);
        ConfigData.getInstance(this).getConfigFetcher().updateConfigDataIfNecesary(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ConfigData.getInstance(this).checkUpdateOrNotification(this);
    }

    private void prepareAllTabs(boolean restartInSettingsTab)
    {
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab
        
        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, MetalActivity.class);
        
        // The tab tag is the localized title, so it differs between languages.
        spec = tabHost.newTabSpec(getString(R.string.metal))
                      .setIndicator(prepareTabView(R.string.metal,R.drawable.tab_img_2))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, SpotPricesActivity.class);
        spec = tabHost.newTabSpec(getString(R.string.spot_market))
                      .setIndicator(prepareTabView(R.string.spot_market,R.drawable.tab_spot))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, ContactActivity.class);
        spec = tabHost.newTabSpec(getString(R.string.contanct))
                      .setIndicator(prepareTabView(R.string.contanct, R.drawable.tab_img_3))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, MoreActivity.class);
        spec = tabHost.newTabSpec(getString(R.string.more))
                      .setIndicator(prepareTabView(R.string.more, R.drawable.tab_img_4))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        // Index 3 is the fourth tab added, MoreActivity. Adding or reordering tabs means updating
        // this index.
        if(restartInSettingsTab)
        {
            tabHost.setCurrentTab(3);
        }
    }
    
    /**
     * Builds the custom indicator view. It is inflated with a null parent, so the root's layout
     * params from XML are not applied.
     */
    protected View prepareTabView(int titleResource, int iconResource)
    {
        View layout = getLayoutInflater().inflate(R.layout.home_tab_background_layout, null);
        TextView titleTV = (TextView)layout.findViewById(R.id.edit_tab_title_tv);
        titleTV.setText(titleResource);
        ImageView icon = (ImageView)layout.findViewById(R.id.icon_tv);
        icon.setImageResource(iconResource);
        return layout;
    }
    
}
