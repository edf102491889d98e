/*
 * Drives the main tabbed screen. It hosts one tab running TabMetalActivity and, when the layout
 * has a side price column, also shows live spot prices, London fix AM/PM prices and a price chart
 * for the selected metal. Currency and unit spinner choices are saved per metal in
 * SharedPreferences and restored when setCurrentMetalIndex switches metal, which then reloads the
 * chart and prices. Stored prices are shown at once, and a fetch is started through
 * LivePricesDataManager with this activity passed in. The PricePopulator and ChartPopulator
 * methods here update the price texts, progress indicators and the chart view.
 */
package com.seltania.metalynx.tab;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.seltania.metalynx.R;
import com.seltania.metalynx.config.ConfigData;
import com.seltania.metalynx.data.LivePricesDataManager;
import com.seltania.metalynx.data.LondonFixPrice;
import com.seltania.metalynx.data.SpotPrice;
import com.seltania.metalynx.kitcofont.SeltaniaCheckedTextView;
import com.seltania.metalynx.utils.ChartPopulator;
import com.seltania.metalynx.utils.CustomDateFormater;
import com.seltania.metalynx.utils.Formulas;
import com.seltania.metalynx.utils.ImageDownloadTask;
import com.seltania.metalynx.utils.SeltaniaToast;
import com.seltania.metalynx.utils.PricePopulator;
import com.seltania.metalynx.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class LargeTabs extends TabActivity implements PricePopulator, ChartPopulator {

	private Spinner metalCurrencySpinner;

	private Spinner metalUnitSpinner;

	private Spinner londonCurrencySpinner;

	private Spinner londonUnitSpinner;

	/**
	 * Chart image slot. showProgress, showChart and showError keep exactly one of this, progress
	 * and error visible.
	 */
	private ImageView chartView;

	private ProgressBar progress;

	private View error;

	/**
	 * Static, so every instance of this activity shares it, including the one recreated after a
	 * language change. It indexes METAL_CODES, METAL_NAMES and the precious_metals string array.
	 */
	private static int currentMetalIndex = -1;

	private RadioGroup chartPeriodRadioGroup;

	/**
	 * Radio button id and metal index of the last chart request, kept so refreshChart can repeat
	 * it. Both stay 0 until buttonSelected runs.
	 */
	private int lastCheckedId;

	private int lastMetalIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Language settings are applied before super.onCreate, so the layout and strings below are
		// inflated with the chosen locale.
		Utils.applyLanguageSettings(this);
		super.onCreate(savedInstanceState);

		// check portrait/landscape
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape uses its own layout. isDisplayingPrice later checks whichever layout was
			// loaded for the side column.
			setContentView(R.layout.main_reversed);
		} else {
			setContentView(R.layout.main);
		}

		chartPeriodRadioGroup = (RadioGroup) findViewById(R.id.home_chart_radio_group);
		
		metalUnitSpinner = (Spinner) findViewById(R.id.unit_metal);
		londonUnitSpinner = (Spinner) findViewById(R.id.unit_london);
		metalCurrencySpinner = (Spinner) findViewById(R.id.currency_metal);
		londonCurrencySpinner = (Spinner) findViewById(R.id.currency_london);

		chartView = (ImageView) findViewById(R.id.home_chart_iv);

		progress = (ProgressBar) findViewById(R.id.home_chart_progress_bar);
		error = findViewById(R.id.error);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// Set by onActivityResult when the language changed, so the recreated activity reopens
			// the More screen straight away.
			boolean restartInSettings = extras.getBoolean("restart_in_settings", false);
			if(restartInSettings) {
				moreClicked(null);
			}
		}
		
		// Every spinner and price view below exists only in layouts that have the side column.
		// Skipping this block avoids findViewById returning null for them.
		if (isDisplayingPrice()) {
			ArrayAdapter<CharSequence> adapterLondon = new ArrayAdapter<CharSequence>(this, R.layout.flag_popup_item,
					getResources().getStringArray(R.array.currencies_london)) {

				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View view = convertView;
					if (view == null) {
						// A new row is inflated only when no recycled view is offered. A recycled
						// row gets its flag, text and check mark rewritten.
						view = LayoutInflater.from(LargeTabs.this).inflate(R.layout.flag_popup_item, null);
					}
					ImageView flagIcon = (ImageView) view.findViewById(R.id.flag_icon);
					// LONDON_FLAGS is indexed by the same position as the currencies_london array,
					// so both must have the same order and at least as many entries.
					flagIcon.setImageResource(Utils.LONDON_FLAGS[position]);

					SeltaniaCheckedTextView textView = (SeltaniaCheckedTextView) view.findViewById(R.id.text1);
					textView.setText(getResources().getStringArray(R.array.currencies_london)[position]);

					// mark checked item
					if (londonCurrencySpinner != null && londonCurrencySpinner.getSelectedItemPosition() == position) {
						textView.setChecked(true);
					} else {
						textView.setChecked(false);
					}

					return view;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = convertView;
					if (view == null) {
						view = LayoutInflater.from(LargeTabs.this).inflate(R.layout.flag_spiner_item, null);
					}
					ImageView flagIcon = (ImageView) view.findViewById(R.id.flag_icon);
					flagIcon.setImageResource(Utils.LONDON_FLAGS[position]);

					TextView textView = (TextView) view.findViewById(R.id.text1);
					// The collapsed spinner shows the short code from currencies_codes_london,
					// while the drop-down list shows the full currency name.
					textView.setText(getResources().getStringArray(R.array.currencies_codes_london)[position]);
					return view;
				}
			};

			ArrayAdapter<CharSequence> adapterMetal = new ArrayAdapter<CharSequence>(this, R.layout.flag_popup_item,
					getResources().getStringArray(R.array.currencies)) {

				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View view = convertView;
					if (view == null) {
						view = LayoutInflater.from(LargeTabs.this).inflate(R.layout.flag_popup_item, null);
					}
					ImageView flagIcon = (ImageView) view.findViewById(R.id.flag_icon);
					// METAL_FLAGS must line up by position with the currencies and
					// currencies_codes arrays.
					flagIcon.setImageResource(Utils.METAL_FLAGS[position]);

					SeltaniaCheckedTextView textView = (SeltaniaCheckedTextView) view.findViewById(R.id.text1);
					textView.setText(getResources().getStringArray(R.array.currencies)[position]);

					// mark checked item
					if (metalCurrencySpinner != null && metalCurrencySpinner.getSelectedItemPosition() == position) {
						textView.setChecked(true);
					} else {
						textView.setChecked(false);
					}
					return view;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = convertView;
					if (view == null) {
						view = LayoutInflater.from(LargeTabs.this).inflate(R.layout.flag_spiner_item, null);
					}
					ImageView flagIcon = (ImageView) view.findViewById(R.id.flag_icon);
					flagIcon.setImageResource(Utils.METAL_FLAGS[position]);

					TextView textView = (TextView) view.findViewById(R.id.text1);
					textView.setText(getResources().getStringArray(R.array.currencies_codes)[position]);
					return view;
				}
			};

			// set drop down view
			ArrayAdapter unitAdapter = (ArrayAdapter) metalUnitSpinner.getAdapter();
			// The unit spinners keep the adapters the layout gave them and only get a new
			// drop-down row. The cast requires those adapters to be ArrayAdapters.
			unitAdapter.setDropDownViewResource(R.layout.popup_item);			
			((ArrayAdapter) londonUnitSpinner.getAdapter()).setDropDownViewResource(R.layout.popup_item);

			metalCurrencySpinner.setAdapter(adapterMetal);
			londonCurrencySpinner.setAdapter(adapterLondon);
		}
		
		prepareAllTabs();
		// Runs on every creation, whether or not the price column is shown.
		ConfigData.getInstance(this).getConfigFetcher().updateConfigDataIfNecesary(this);
	}

	@Override
	protected void onResume() {
		if (isDisplayingPrice()) {
			// Set on each resume, replacing the earlier listener. Checking a period button reloads
			// the chart for the current metal.
			chartPeriodRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					buttonSelected(checkedId, getMetalIndex());
				}
			});

			// set displayed metal when resuming
			updatePriceHeader();
			
			ImageView refreshButton = (ImageView) findViewById(R.id.refresh_button);
			refreshButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Forces a new price fetch and reloads the chart with the currently checked
					// period, not the one remembered for refreshChart.
					refreshSpotPriceData(true);
					buttonSelected(chartPeriodRadioGroup.getCheckedRadioButtonId(), getMetalIndex());
				}
			});
			
			// Requests a new ad each time the activity resumes.
			prepareBanner(R.id.banner_1);
		}
		super.onResume();
		ConfigData.getInstance(this).checkUpdateOrNotification(this);
	}

	/**
	 * Spinner handlers are attached only from readSelectedSettings, so selections made before a
	 * metal is chosen run no handler. Unit and currency changes on the metal side also reload the
	 * chart, because the chart URL depends on them. Changes on the London side only refresh
	 * prices.
	 */
	private void setListeners() {
		metalUnitSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				refreshSpotPriceData(true);
				writeSelectedSettings();
				buttonSelected(chartPeriodRadioGroup.getCheckedRadioButtonId(), getMetalIndex());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		londonUnitSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				refreshSpotPriceData(true);
				writeSelectedSettings();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		metalCurrencySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				refreshSpotPriceData(true);
				writeSelectedSettings();
				buttonSelected(chartPeriodRadioGroup.getCheckedRadioButtonId(), getMetalIndex());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		londonCurrencySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				refreshSpotPriceData(true);
				writeSelectedSettings();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void removeListeners() {
		metalUnitSpinner.setOnItemSelectedListener(null);
		londonUnitSpinner.setOnItemSelectedListener(null);
		metalCurrencySpinner.setOnItemSelectedListener(null);
		londonCurrencySpinner.setOnItemSelectedListener(null);
	}

	private void readSelectedSettings() {
		// Handlers refresh prices and write settings back. They are detached here, so the four
		// setSelection calls below run with no handler attached, then reattached at the end.
		removeListeners();
		// Keys are the current metal's code followed by the spinner's name. A metal with nothing
		// saved yet falls back to position 0 in every spinner.
		SharedPreferences settings = getSharedPreferences("settings_live_prices", Context.MODE_PRIVATE);
		metalCurrencySpinner.setSelection(settings.getInt(Utils.METAL_CODES[getMetalIndex()] + "metalCurrencySpinner",
				0));
		metalUnitSpinner.setSelection(settings.getInt(Utils.METAL_CODES[getMetalIndex()] + "metalUnitSpinner", 0));
		londonCurrencySpinner.setSelection(settings.getInt(Utils.METAL_CODES[getMetalIndex()]
				+ "londonCurrencySpinner", 0));
		londonUnitSpinner
				.setSelection(settings.getInt(Utils.METAL_CODES[getMetalIndex()] + "londonUnitSpinner", 0));
		setListeners();
	}

	private void writeSelectedSettings() {
		// Writes all four positions under the current metal's keys, matching what
		// readSelectedSettings reads. commit writes synchronously before returning.
		SharedPreferences settings = getSharedPreferences("settings_live_prices", MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(Utils.METAL_CODES[getMetalIndex()] + "metalCurrencySpinner",
				metalCurrencySpinner.getSelectedItemPosition());
		editor.putInt(Utils.METAL_CODES[getMetalIndex()] + "metalUnitSpinner",
				metalUnitSpinner.getSelectedItemPosition());
		editor.putInt(Utils.METAL_CODES[getMetalIndex()] + "londonCurrencySpinner",
				londonCurrencySpinner.getSelectedItemPosition());
		editor.putInt(Utils.METAL_CODES[getMetalIndex()] + "londonUnitSpinner",
				londonUnitSpinner.getSelectedItemPosition());
		editor.commit();

	}

	private void prepareAllTabs() {
		TabHost tabHost = getTabHost();

		Intent intent = new Intent().setClass(this, TabMetalActivity.class);
		// The tab string serves as both the tab tag and the indicator title.
		tabHost.addTab(tabHost
				.newTabSpec(getString(R.string.metal_calculator))
				.setIndicator(prepareTabView(R.string.metal_calculator, R.drawable.tab_img_2))
				.setContent(intent));
	}

	protected View prepareTabView(int title, int iconId) {
		// Inflated without a parent, because the TabHost attaches it as the tab indicator.
		View newTabLayout = getLayoutInflater().inflate(R.layout.home_tab_background_layout, null);
		TextView tabTitle = (TextView) newTabLayout.findViewById(R.id.edit_tab_title_tv);
		tabTitle.setText(title);
		ImageView tabImage = (ImageView) newTabLayout.findViewById(R.id.icon_tv);
		tabImage.setImageResource(iconId);
		return newTabLayout;
	}

	protected void prepareBanner(int adviewId) {
		AdView adView = (AdView) findViewById(adviewId);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	// the price column is not present in every layout
	private boolean isDisplayingPrice() {
		// Every price, spinner and chart step checks this first, because only some layouts include
		// the column.
		return findViewById(R.id.side_column) != null;
	}

	@Override
	public void populateLondonFix(LondonFixPrice price) {
		if (isDisplayingPrice()) {
			if (price != null ) {
				// Results for any other metal are ignored, so a late answer for a previously
				// selected metal does not overwrite the current one.
				if (price.getMetal().equals(Utils.METAL_CODES[getMetalIndex()])) {
					TextView londonFixAm = (TextView) findViewById(R.id.london_fix_am);
					TextView londonFixPm = (TextView) findViewById(R.id.london_fix_pm);
					int unitPosition = londonUnitSpinner.getSelectedItemPosition();
					BigDecimal amPrice = new BigDecimal(price.getAm());
					// For metal index 1, the PM value is shown as received, with no unit
					// conversion or rounding. The AM value is always converted.
					if (getMetalIndex() == 1) {
						londonFixPm.setText(price.getPm());
					} else {
						londonFixPm.setText(getConvertedValue(new BigDecimal(price.getPm()), unitPosition)
								.setScale(2, RoundingMode.HALF_UP).toString());
					}
					// Rounded half-up to two places. For example, 1234.565 becomes 1234.57 and
					// 10.004 becomes 10.00. new BigDecimal throws NumberFormatException if the
					// text is not a number.
					londonFixAm.setText(getConvertedValue(amPrice, unitPosition).setScale(2, RoundingMode.HALF_UP)
							.toString());
				}
			} else {
				clearLondonFix();
			}
		}
	}

	/**
	 * Unit position 0 returns the value unchanged. Position 1 goes through convertGramToOunce and
	 * position 2 through convertKiloToOunce. Any other position yields 0.
	 */
	private BigDecimal getConvertedValue(BigDecimal source, int unitPosition) {
		if (unitPosition == 0) {
			return source;
		}
		if (unitPosition == 1) {
			return Formulas.convertGramToOunce(source);
		}
		if (unitPosition == 2) {
			return Formulas.convertKiloToOunce(source);
		}
		return new BigDecimal(0);
	}

	@Override
	public void populateSpotPrice(SpotPrice price, int requestingUnitPosition, int requestingCurrencyPosition) {
		// Only applies a price that matches the current metal and the unit and currency positions
		// the request was made with. A response to an older spinner selection is therefore
		// dropped.
		if (price != null && price.getMetal().equals(Utils.METAL_CODES[getMetalIndex()])
				&& metalUnitSpinner.getSelectedItemPosition() == requestingUnitPosition
				&& metalCurrencySpinner.getSelectedItemPosition() == requestingCurrencyPosition) {
			TextView bidAsk = (TextView) findViewById(R.id.bid_ask_price);
			TextView change = (TextView) findViewById(R.id.change_price);
			TextView high = (TextView) findViewById(R.id.high_price);
			TextView low = (TextView) findViewById(R.id.low_price);
			TextView date = (TextView) findViewById(R.id.date_label);

			// Double.parseDouble throws on null or non-numeric text. The sign of the change picks
			// the colour: gray for zero, red for negative, green for positive.
			double changeValue = Double.parseDouble(price.getChange());

			if (changeValue == 0.0) {
				change.setTextColor(getResources().getColor(R.color.gray));
			} else if (changeValue < 0.0) {
				change.setTextColor(getResources().getColor(R.color.red));
			} else {
				change.setTextColor(getResources().getColor(R.color.green));
				// A plus sign is added only when missing and is written into the SpotPrice object
				// itself. For example, a change of "12.5" and a percent of "0.8" display as "+12.5
				// (+0.8%)".
				if (!price.getChange().startsWith("+")) {
					price.setChange("+" + price.getChange());
				}

				if (!price.getPercentChange().startsWith("+")) {
					price.setPercentChange("+" + price.getPercentChange());
				}
			}

			bidAsk.setText(price.getBid() + "/" + price.getAsk());
			change.setText(price.getChange() + " (" + price.getPercentChange() + "%)");

			high.setText(price.getHigh());
			low.setText(price.getLow());

			// get timezone setting
			SharedPreferences tzSettings = getSharedPreferences("metalynx_settings", MODE_PRIVATE);
			int timezonePosition = tzSettings.getInt("timezone_key", 0);
			date.setText(CustomDateFormater.formatDateTime(this, price.getServerDate(), timezonePosition));
		}
	}

	public int getMetalIndex() {
		return LargeTabs.currentMetalIndex;
	}

	/**
	 * Order matters. The header shows the new metal name first. Then the saved spinners for this
	 * metal are restored, so the chart URL and price fetch that follow use that metal's currency
	 * and unit.
	 */
	public void setCurrentMetalIndex(int currentMetalIndex) {
		LargeTabs.currentMetalIndex = currentMetalIndex;
		updatePriceHeader();
		if (isDisplayingPrice()) {
			readSelectedSettings();
		}
		switchMetalInChart();
		refreshSpotPriceData(true);
	}

	private void switchMetalInChart() {
		if (isDisplayingPrice()) {
			buttonSelected(chartPeriodRadioGroup.getCheckedRadioButtonId(), getMetalIndex());
		}
	}

	/**
	 * Every call in this class passes true. Stored prices are shown immediately, then a fetch is
	 * started with the four spinner positions.
	 */
	private void refreshSpotPriceData(boolean ignoreLastUpdateTime) {
		if (isDisplayingPrice()) {
			startProgress();

			// show whatever is already stored
			getStoredPrices();

			LivePricesDataManager.getInstance(this).fetchAndPopulate(this, this, Utils.METAL_CODES[getMetalIndex()],
					metalCurrencySpinner.getSelectedItemPosition(), metalUnitSpinner.getSelectedItemPosition(),
					londonCurrencySpinner.getSelectedItemPosition(), londonUnitSpinner.getSelectedItemPosition(),
					ignoreLastUpdateTime);
		}
	}

	private void getStoredPrices() {
		// London fix entries are keyed by metal code and currency position only, for example
		// CODE_2. Unit conversion happens locally in populateLondonFix, so the unit is not part of
		// the key.
		LondonFixPrice lf = LivePricesDataManager.getInstance(LargeTabs.this).getLondonFixPrice(
				Utils.METAL_CODES[getMetalIndex()] + "_" + londonCurrencySpinner.getSelectedItemPosition());

		if (lf == null) {
			clearLondonFix();
		} else {
			populateLondonFix(lf);
		}

		// Spot entries also include the unit position, for example CODE_1_0 for currency 1 and
		// unit 0. Each currency and unit pair is stored separately.
		SpotPrice sp = LivePricesDataManager.getInstance(LargeTabs.this).getSpotPrice(
				Utils.METAL_CODES[getMetalIndex()] + "_" + metalCurrencySpinner.getSelectedItemPosition() + "_"
						+ metalUnitSpinner.getSelectedItemPosition());

		if (sp == null) {
			clearSpotPrice();
		} else {
			// Passes the current positions, so the guard in populateSpotPrice always accepts a
			// stored price for the current metal.
			populateSpotPrice(sp, metalUnitSpinner.getSelectedItemPosition(),
					metalCurrencySpinner.getSelectedItemPosition());
		}
	}

	@Override
	public void startProgress() {
		// Swaps the refresh button for the small progress bar in the same place. stopProgress
		// swaps them back.
		ProgressBar progress =  (ProgressBar) findViewById(R.id.refresh_progress);
		ImageView refresh =  (ImageView) findViewById(R.id.refresh_button);
		
		refresh.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void stopProgress() {
		ProgressBar progress = (ProgressBar) findViewById(R.id.refresh_progress);
		ImageView refresh =  (ImageView) findViewById(R.id.refresh_button);
		progress.setVisibility(View.INVISIBLE);
		refresh.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void clearSpotPrice() {
		TextView bidAsk = (TextView) findViewById(R.id.bid_ask_price);
		TextView change = (TextView) findViewById(R.id.change_price);
		TextView high = (TextView) findViewById(R.id.high_price);
		TextView low = (TextView) findViewById(R.id.low_price);
		TextView date = (TextView) findViewById(R.id.date_label);

		// Colour is reset to gray, so a previous red or green change does not stay on the
		// placeholder dash.
		change.setTextColor(getResources().getColor(R.color.gray));
		bidAsk.setText("- / -");
		change.setText("-");
		high.setText("-");
		low.setText("-");
		date.setText("");
	}

	@Override
	public void clearLondonFix() {
		TextView londonFixAm = (TextView) findViewById(R.id.london_fix_am);
		TextView londonFixPm = (TextView) findViewById(R.id.london_fix_pm);
		londonFixAm.setText("-");
		londonFixPm.setText("-");
	}

	protected void updatePriceHeader() {
		if (isDisplayingPrice()) {
			TextView title = (TextView) findViewById(R.id.latest_prices_title);
			// Fills the latest_spot_prices format with the metal name in upper case, using the
			// default locale.
			title.setText(String.format(getString(R.string.latest_spot_prices), getResources().getStringArray(
					R.array.precious_metals)[getMetalIndex()].toUpperCase()));
		} 
	}

	private void buttonSelected(int checkId, int metalIndex) {
		if (isDisplayingPrice()) {
			lastMetalIndex = metalIndex;
			lastCheckedId = checkId;
			int currencyPosition = metalCurrencySpinner.getSelectedItemPosition();
			int unitPosition = metalUnitSpinner.getSelectedItemPosition();

			// A RadioGroup reports -1 when nothing is checked, and that case is treated as 24
			// hours. Each other period button picks the matching PERIODS entry from 0 to 7. An id
			// outside this list fetches nothing.
			if (checkId == -1 || checkId == R.id.home_chart_duration_24h_rb) {
				// The spinner positions index METAL_CURRENCIES and UNITS directly, so those arrays
				// must follow the same order as the currency and unit spinner entries.
				fetchChart(Utils.METAL_NAMES[metalIndex], Utils.METAL_CODES[metalIndex], Utils.PERIODS[0],
						Utils.METAL_CURRENCIES[currencyPosition], Utils.UNITS[unitPosition]);
			}
			if (checkId == R.id.home_chart_duration_3d_rb) {
				fetchChart(Utils.METAL_NAMES[metalIndex], Utils.METAL_CODES[metalIndex], Utils.PERIODS[1],
						Utils.METAL_CURRENCIES[currencyPosition], Utils.UNITS[unitPosition]);
			}
			if (checkId == R.id.home_chart_duration_30d_rb) {
				fetchChart(Utils.METAL_NAMES[metalIndex], Utils.METAL_CODES[metalIndex], Utils.PERIODS[2],
						Utils.METAL_CURRENCIES[currencyPosition], Utils.UNITS[unitPosition]);
			}
			if (checkId == R.id.home_chart_duration_60d_rb) {
				fetchChart(Utils.METAL_NAMES[metalIndex], Utils.METAL_CODES[metalIndex], Utils.PERIODS[3],
						Utils.METAL_CURRENCIES[currencyPosition], Utils.UNITS[unitPosition]);
			}
			if (checkId == R.id.home_chart_duration_6m_rb) {
				fetchChart(Utils.METAL_NAMES[metalIndex], Utils.METAL_CODES[metalIndex], Utils.PERIODS[4],
						Utils.METAL_CURRENCIES[currencyPosition], Utils.UNITS[unitPosition]);
			}
			if (checkId == R.id.home_chart_duration_1yr_rb) {
				fetchChart(Utils.METAL_NAMES[metalIndex], Utils.METAL_CODES[metalIndex], Utils.PERIODS[5],
						Utils.METAL_CURRENCIES[currencyPosition], Utils.UNITS[unitPosition]);
			}
			if (checkId == R.id.home_chart_duration_5yr_rb) {
				fetchChart(Utils.METAL_NAMES[metalIndex], Utils.METAL_CODES[metalIndex], Utils.PERIODS[6],
						Utils.METAL_CURRENCIES[currencyPosition], Utils.UNITS[unitPosition]);
			}
			if (checkId == R.id.home_chart_duration_10yr_rb) {
				fetchChart(Utils.METAL_NAMES[metalIndex], Utils.METAL_CODES[metalIndex], Utils.PERIODS[7],
						Utils.METAL_CURRENCIES[currencyPosition], Utils.UNITS[unitPosition]);
			}
		}
	}

	private void fetchChart(String metalName, String metalCode, String period, String metalCurrency, String unit) {
		if (isDisplayingPrice()) {
			// The task receives this activity, whose showProgress, showChart and showError methods
			// switch the chart area between its three states.
			ImageDownloadTask task = new ImageDownloadTask(this);
			// The URL is the configured charts base plus
			// /live/NAME/438_235/CODE_PERIOD_CURRENCY_UNIT.gif. Currency and unit are concatenated
			// directly, and name, code and period are filled in by String.format.
			String urlFormat = "/live/%s/438_235/%s_%s_" + metalCurrency + "_" + unit + ".gif";
			String chartsUrl = ConfigData.getInstance(this).getMiscConfigData(this).getChartsUrl();
			task.execute(String.format(chartsUrl + urlFormat, metalName, metalCode, period));
		}
	}

	public void contactUsClicked(View v) {
		startActivity(new Intent(this, TabContactActivity.class));
	}

	public void feedbackClicked(View v) {
		startActivity(new Intent(this, TabFeedbackActivity.class));
	}

	public void moreClicked(View v) {
		// Request code 0 is the only one used here. onActivityResult checks only the result code.
		startActivityForResult(new Intent(this, TabMoreActivity.class), 0);
	}

	public void openFAQ(View v) {
		Uri uri = Uri.parse("https://shop.example/help/faq_selling_scrap.html#");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// LANGUAGE_CHANGED restarts this activity and finishes the old one, so onCreate runs again.
		// The extra makes the new instance reopen the More screen.
		if (resultCode == TabMoreActivity.LANGUAGE_CHANGED) {
			Intent intent = new Intent(this, LargeTabs.class);
			intent.putExtra("restart_in_settings", true);
			startActivity(intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void errorFetchingPrice(boolean useToast) {
		// With useToast false, a failed fetch shows nothing. Whatever was last displayed stays on
		// screen.
		if (useToast) {
			SeltaniaToast.createAndShowToast(this, R.string.connection_error, Toast.LENGTH_LONG);
		}
	}
	
	public void refreshChart(View v) {
		// Repeats the last chart request, not the current radio state. Before any chart request,
		// the remembered id is 0, which matches no period button and is not -1, so nothing is
		// fetched.
		buttonSelected(lastCheckedId, lastMetalIndex);
	}

	@Override
	public void showProgress() {
		// Hides both the old chart and any error while an image loads.
		progress.setVisibility(View.VISIBLE);
		error.setVisibility(View.INVISIBLE);
		chartView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showChart(Bitmap bitmap) {
		// The new bitmap replaces the previous image, and the progress bar and error view are
		// hidden.
		chartView.setImageBitmap(bitmap);
		chartView.setVisibility(View.VISIBLE);
		progress.setVisibility(View.INVISIBLE);
		error.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showError() {
		// Replaces the chart with the error view. refreshChart can then retry the same request.
		error.setVisibility(View.VISIBLE);
		progress.setVisibility(View.INVISIBLE);
		chartView.setVisibility(View.INVISIBLE);
	}
}
