/*
 * Shows a grid of six action tiles that open web pages, a store listing or another installed app,
 * plus radio groups for language and timezone saved in private preferences. The grid position
 * picks the action through a switch that must follow the adapter's array order. Timezone changes
 * are saved at once; a language change saves, closes this screen and starts Tabs again with an
 * extra that Tabs reads to select its fourth tab, this screen. Listeners are attached after
 * loadSettings has checked the stored buttons, so restoring the state neither saves nor restarts.
 */
package com.seltania.metalynx.phone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.seltania.metalynx.R;
import com.seltania.metalynx.utils.Utils;

public class MoreActivity extends TrackedActivity
{
    public static final int OPEN_STORE_PAGE = 69;
    public static final int OPEN_MORE_APPS_PAGE = 137;
    public static final String PAGE_TYPE = "page.type";
    private static final String REFINING_PAGE = "http://www.bullion.example/refining";
    private static final String ANDROID_MARKET_DIRECT_URL = "market://details?id=com.seltania.goldlive";
    private static final String ANDROID_MARKET_BROWSER_URL = "https://market.android.com/details?id=com.seltania.goldlive";
    private static final String ONLINE_STORE = "http://m.shop.bullion.example";
    private static final String MOBILE_WEB = "http://bullion.example";
    private static final String TERMS_COND = "https://online.bullion.example/help/terms_and_conditions.html";
    public static final String MORE_APPS_URL_TAB = "http://applications.bullion.example";
    public static final String MORE_APPS_URL_PHONE = "http://applications.bullion.example";
    protected RadioGroup languageGroup;
    private RadioGroup timezoneGroup;
    
    /**
     * Serves the grid from two parallel arrays indexed by position; getCount uses mThumbIds, so
     * both arrays must stay the same length.
     */
    private class ImageAdapter extends BaseAdapter 
    {
        /**
         * The order here must match the cases in onItemClick: tile 0 opens the refining page, tile
         * 5 the terms page.
         */
        private Integer[] mThumbIds = {
                R.drawable.refining,
                R.drawable.mos,
                R.drawable.mobile,
                R.drawable.kcast_action,
                R.drawable.moreapps_action,
                R.drawable.tc_action
        };
        private Integer[] mLabelsIds = {
                R.string.refining_services,
                R.string.online_store,
                R.string.mobile_web,
                R.string.full_android_app,
                R.string.more_apps,
                R.string.terms_and_conditions_label
        };

        /**
         * The context argument is ignored; views are inflated with the activity's own inflater.
         */
        public ImageAdapter(Context c) {
        }

        public int getCount() {
            return mThumbIds.length;
        }

        /**
         * The click listener works from position alone, so no item object or id is needed.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // inflate a 100dp action tile with icon and label for each item
        public View getView(int position, View convertView, final ViewGroup parent) {
            // Only a new view is inflated and sized; a recycled convertView keeps its size and
            // gets only new text and image.
            if(convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.actions_item, null);
                int sizeInDp = 100;
                // Converts 100 dp to pixels for this screen; at a density of 2.0 the tile is 200
                // by 200 pixels.
                int sizeInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, getResources().getDisplayMetrics());
                convertView.setLayoutParams(new AbsListView.LayoutParams(sizeInPx, sizeInPx));
            }
            ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
            TextView textView = (TextView) convertView.findViewById(R.id.label);
            textView.setText(mLabelsIds[position]);
            imageView.setImageResource(mThumbIds[position]);
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Utils.applyLanguageSettings(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.more);

        GridView gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setAdapter(new ImageAdapter(this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                switch (position)
                {
                    case 0:
                        openRefiningPage();
                        break;
                    case 1:
                        openOnlineStorePage();
                        break;
                    case 2:
                        openMobileWeb();
                        break;
                    case 3:
                        // Tile 3 launches the other app only when isAppInstalled accepts it;
                        // otherwise it opens its store listing.
                        if(isAppInstalled(MoreActivity.this))
                        {
                            openFullApp();
                        }
                        else
                        {
                            openMarket();
                        }
                        break;
                    case 4:
                        openMoreAppsPage();
                        break;
                    case 5:
                        openTermsAndConditions();
                        break;

                    default:
                        break;
                }

            }

        });
        // Runs before the listeners are set, so checking the stored buttons here fires no save.
        loadSettings();
        languageGroup = (RadioGroup) findViewById(R.id.language_radio_group);
        timezoneGroup = (RadioGroup) findViewById(R.id.timezone_radio_group);
        timezoneGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                saveSettings();
            }
        });
    }
    
    @Override
    protected void onResume()
    {
        // Attached in onResume, after loadSettings in onCreate has checked the stored button, so
        // restoring the state does not trigger a restart.
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Saves first, because the new Tabs instance applies the stored language when it
                // is created.
                saveSettings();
                finish();
                Intent intent = new Intent(MoreActivity.this, Tabs.class);
                intent.putExtra("restart_in_settings", true);
                startActivity(intent);
            }
        });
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
    
    
    private void openTermsAndConditions()
    {
        Uri goUrl = Uri.parse(TERMS_COND);
        startActivity(new Intent(Intent.ACTION_VIEW, goUrl));
    }
    
    private void openRefiningPage()
    {
        Uri goUrl = Uri.parse(REFINING_PAGE);
        startActivity(new Intent(Intent.ACTION_VIEW, goUrl));
    }
    
    private void openMoreAppsPage()
    {
        Uri goUrl = Uri.parse(getMoreAppsUrl());
        startActivity(new Intent(Intent.ACTION_VIEW, goUrl));
    }

    /**
     * Protected, so a subclass can return another address.
     */
    protected String getMoreAppsUrl()
    {
        return MORE_APPS_URL_PHONE;
    }

    private void openMarket()
    {
        Uri goUrl = Uri.parse(ANDROID_MARKET_DIRECT_URL);

        Intent goMarket = new Intent(Intent.ACTION_VIEW, goUrl);

        // Stays true only if starting the market intent threw, such as when no app handles the
        // market scheme.
        boolean noMarketFound = true;
        try
        {
            startActivity(goMarket);
            noMarketFound = false;
        }
        catch (Exception e)
        {
        }

        // fall back to the web store when no market app handles the intent
        if (noMarketFound)
        {
            Uri goBrowserUrl = Uri.parse(ANDROID_MARKET_BROWSER_URL);
            startActivity(new Intent(Intent.ACTION_VIEW, goBrowserUrl));
        }
    }

    private void openOnlineStorePage()
    {
        Uri goUrl = Uri.parse(ONLINE_STORE);
        startActivity(new Intent(Intent.ACTION_VIEW, goUrl));
    }
    
    private void openFullApp()
    {
        String packageName = "com.seltania.goldlive";

        PackageManager pm = getPackageManager();

        // Reached only after isAppInstalled returned true, so the package is present.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        startActivity(intent);
    }
    
    private void openMobileWeb()
    {
        Uri goUrl = Uri.parse(MOBILE_WEB);
        startActivity(new Intent(Intent.ACTION_VIEW, goUrl));
    }
    
    /**
     * Accepts the app only at version code 8 or above; version code 7, or a missing package,
     * returns false.
     */
    public static boolean isAppInstalled(Context context) {
        try {
            PackageInfo pi =  context.getPackageManager().getPackageInfo("com.seltania.goldlive", PackageManager.GET_PERMISSIONS);
            if(pi==null||pi.versionCode<8) 
                return false;
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
    
    /**
     * Both values go in one commit; an index of -1 is stored when no button in a group is checked.
     */
    protected void saveSettings()
    {
        SharedPreferences prefs = getSharedPreferences("metalynx_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("language_key", getSelectedLanguageIndex());
        editor.putInt("timezone_key", getSelectedTimezoneIndex());
        editor.commit();
    }

    /**
     * Missing keys default to 0, so a first run checks English and local time; any stored index
     * outside the handled values leaves that group unchecked.
     */
    private void loadSettings()
    {
        SharedPreferences prefs = getSharedPreferences("metalynx_settings", MODE_PRIVATE);
        int languageIndex = prefs.getInt("language_key", 0);
        int timezoneIndex = prefs.getInt("timezone_key", 0);
        if(languageIndex == 0)
        {
            RadioButton englishRadioButton = (RadioButton) findViewById(R.id.lang_english_radio);
            englishRadioButton.setChecked(true);
        }
        else if(languageIndex == 1)
        {
            RadioButton frenchRadiobutton = (RadioButton) findViewById(R.id.lang_french_radio);
            frenchRadiobutton.setChecked(true);
        }
        
        //Timezone
        if(timezoneIndex==0)
        {
            RadioButton localTimeRadioButton = (RadioButton) findViewById(R.id.timezone_local_radio);
            localTimeRadioButton.setChecked(true);
        }
        else if(timezoneIndex == 1)
        { 
            RadioButton nyRadioButton = (RadioButton) findViewById(R.id.timezone_ny_radio);
            nyRadioButton.setChecked(true);
        }
        else if(timezoneIndex == 2)
        {
            RadioButton gmtRadioButton = (RadioButton) findViewById(R.id.timezone_gmt_radio);
            gmtRadioButton.setChecked(true);
        }
    }

    /**
     * Must mirror the index mapping in loadSettings, or a saved choice reloads as a different
     * button.
     */
    private int getSelectedTimezoneIndex()
    {
        int index = -1;
        if(timezoneGroup.getCheckedRadioButtonId() == R.id.timezone_local_radio)
        {
            index = 0;
        }
        else if(timezoneGroup.getCheckedRadioButtonId() == R.id.timezone_ny_radio)
        {
            index = 1;
        }
        else if(timezoneGroup.getCheckedRadioButtonId() == R.id.timezone_gmt_radio)
        {
            index = 2;
        }
        return index;
    }

    /**
     * Uses the same 0 and 1 mapping that loadSettings reads back.
     */
    private int getSelectedLanguageIndex()
    {
        int index = -1;
        if(languageGroup.getCheckedRadioButtonId() == R.id.lang_english_radio)
        {
            index = 0;
        }
        else if(languageGroup.getCheckedRadioButtonId() == R.id.lang_french_radio)
        {
            index = 1;
        }
        return index;
    }
    
}
