/*
 * Base activity for the tablet calculator screens. When the layout has a prices panel, it sets up
 * flag-decorated currency spinners and restores their saved positions, and it shows spot prices
 * and London fix prices. It fills these first from LivePricesDataManager's stored values and then
 * from a fetch, with results coming back through the PricePopulator callbacks. Spinner changes
 * trigger a fresh fetch and persist all four positions per metal in SharedPreferences. Subclasses
 * supply the metal index and how to hide a result. Any edit to a watched text field hides the
 * current result.
 */
package com.seltania.metalynx.tab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.seltania.metalynx.R;
import com.seltania.metalynx.data.LivePricesDataManager;
import com.seltania.metalynx.data.LondonFixPrice;
import com.seltania.metalynx.data.SpotPrice;
import com.seltania.metalynx.kitcofont.SeltaniaCheckedTextView;
import com.seltania.metalynx.phone.ChartActivity;
import com.seltania.metalynx.utils.CustomDateFormater;
import com.seltania.metalynx.utils.Formulas;
import com.seltania.metalynx.utils.SeltaniaToast;
import com.seltania.metalynx.utils.PricePopulator;
import com.seltania.metalynx.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Reusable activity for the Tab version of the app
 *
 */
public abstract class TabCommonCalculatorActivity extends TrackedActivity implements TextWatcher, PricePopulator {
	
	/**
	 * Indexed by getMetalIndex(). It is used for the fetch request and for the London fix metal
	 * check. The stored-price keys and the spot metal check use Utils.METAL_CODES instead.
	 */
	protected static final String[] METAL_CODES = new String[] {"AU", "AG", "PT"};
	
	/**
	 * These are only assigned in onCreate when isDisplayingPrice() is true, and stay null
	 * otherwise.
	 */
	private Spinner londonCurrencySpinner, londonUnitSpinner, metalCurrencySpinner, metalUnitSpinner;
	protected Button calculateButton;
	protected TextView resultValue;
	protected View resultLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Language settings are applied before super.onCreate. The views below are looked up right
		// after it, so the layout must already be in place by then.
		Utils.applyLanguageSettings(this);
		super.onCreate(savedInstanceState);
		
		calculateButton = (Button)findViewById(R.id.calculate_button);
		
		resultValue = (TextView)findViewById(R.id.result_value);
		resultLayout = findViewById(R.id.result_layout);
		if (isDisplayingPrice()) {
			metalUnitSpinner = (Spinner)findViewById(R.id.unit_metal);
			londonUnitSpinner = (Spinner)findViewById(R.id.unit_london);
			metalCurrencySpinner = (Spinner)findViewById(R.id.currency_metal);
			londonCurrencySpinner = (Spinner)findViewById(R.id.currency_london);
			// In the closed spinner, a flag is shown beside the currency code from
			// currencies_codes_london. In the popup, the flag is shown beside the full name from
			// currencies_london, with only the currently selected row checked. The position
			// indexes Utils.LONDON_FLAGS, so that array must be at least as long as the currency
			// array.
			ArrayAdapter londonCurrencyAdapter = new ArrayAdapter<CharSequence>(this, R.layout.flag_popup_item, getResources().getStringArray(R.array.currencies_london)) {
				public View getDropDownView(int position, View convertView,ViewGroup parent) {
		            if (convertView == null) {
		        		LayoutInflater inflater = LayoutInflater.from(TabCommonCalculatorActivity.this);
		        		convertView = inflater.inflate( R.layout.flag_popup_item,null);
		            }
		            
		            ImageView imageView = (ImageView) convertView.findViewById(R.id.flag_icon);
		            imageView.setImageResource(Utils.LONDON_FLAGS[position]);
		            
		            SeltaniaCheckedTextView textView = (SeltaniaCheckedTextView)convertView.findViewById(R.id.text1);
		            textView.setText(getResources().getStringArray(R.array.currencies_london)[position]);
		            // The spinner field is checked for null because this adapter is built before
		            // the field-backed spinner is given it.
		            if (londonCurrencySpinner != null && londonCurrencySpinner.getSelectedItemPosition() == position)
		            	textView.setChecked(true);
		            else
		            	textView.setChecked(false);
		            return convertView;
		        }
		        
		        public View getView(int position, View convertView,ViewGroup parent) {
		            if (convertView == null) {
		        		LayoutInflater inflater = LayoutInflater.from(TabCommonCalculatorActivity.this);
		        		convertView = inflater.inflate(R.layout.flag_spiner_item,null);
		            }
		            ImageView imageView = (ImageView) convertView.findViewById(R.id.flag_icon);
		            imageView.setImageResource(Utils.LONDON_FLAGS[position]);
		            
		            TextView textView = (TextView)convertView.findViewById(R.id.text1);
		            textView.setText(getResources().getStringArray(R.array.currencies_codes_london)[position]);
		            return convertView;
		        }
		    };
		    
		    // This mirrors the London adapter. It uses Utils.METAL_FLAGS, currencies for popup
		    // names and currencies_codes for the closed view.
		    ArrayAdapter metalCurrencyAdapter = new ArrayAdapter<CharSequence>(this, R.layout.flag_popup_item, getResources().getStringArray(R.array.currencies)) {
				public View getDropDownView(int position, View convertView,ViewGroup parent) {
		            if (convertView == null) {
		        		LayoutInflater inflater = LayoutInflater.from(TabCommonCalculatorActivity.this);
		        		convertView = inflater.inflate( R.layout.flag_popup_item,null);
		            }
		            
		            ImageView imageView = (ImageView) convertView.findViewById(R.id.flag_icon);
		            imageView.setImageResource(Utils.METAL_FLAGS[position]);
		            
		            SeltaniaCheckedTextView textView = (SeltaniaCheckedTextView)convertView.findViewById(R.id.text1);
		            textView.setText(getResources().getStringArray(R.array.currencies)[position]);
		            if (metalCurrencySpinner != null && metalCurrencySpinner.getSelectedItemPosition() == position)
		            	textView.setChecked(true);
		            else
		            	textView.setChecked(false);
		            return convertView;
		        }
		        
		        public View getView(int position, View convertView,ViewGroup parent) {
		            if (convertView == null) {
		        		LayoutInflater inflater = LayoutInflater.from(TabCommonCalculatorActivity.this);
		        		convertView = inflater.inflate(R.layout.flag_spiner_item,null);
		            }
		            ImageView imageView = (ImageView) convertView.findViewById(R.id.flag_icon);
		            imageView.setImageResource(Utils.METAL_FLAGS[position]);
		            
		            TextView textView = (TextView)convertView.findViewById(R.id.text1);
		            textView.setText(getResources().getStringArray(R.array.currencies_codes)[position]);
		            return convertView;
		        }
		    };
		    
		    
		    ((ArrayAdapter)metalUnitSpinner.getAdapter()).setDropDownViewResource(R.layout.popup_item);
		    ((ArrayAdapter)londonUnitSpinner.getAdapter()).setDropDownViewResource(R.layout.popup_item);
		    // The unit spinners keep their existing adapters and only get a new popup row layout.
		    // The currency spinners get the custom flag adapters.
		    metalCurrencySpinner.setAdapter(metalCurrencyAdapter);
		    londonCurrencySpinner.setAdapter(londonCurrencyAdapter);
		}
	}
	
	/**
	 * Sets up the chart and refresh buttons and launches a refresh of the stored prices
	 */
	@Override
	protected void onResume() {
		if (isDisplayingPrice()) {
			ImageButton openChartButton = (ImageButton) findViewById(R.id.open_chart);
			openChartButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The chart screen receives the metal index and the current metal currency and
					// unit positions as int extras.
					Intent intent = new Intent(TabCommonCalculatorActivity.this, ChartActivity.class);
					intent.putExtra("metal_index", getMetalIndex());
					intent.putExtra("currency_index", metalCurrencySpinner.getSelectedItemPosition());
					intent.putExtra("unit_index", metalUnitSpinner.getSelectedItemPosition());
					findViewById(R.id.date_label).requestFocus();
					startActivity(intent);
				}
			});
			
			ImageView refreshButton = (ImageView) findViewById(R.id.refresh_button);
			
			refreshButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap asks for fresh data (true), whereas a resume passes false. The flag is
					// handed straight to fetchAndPopulate.
					refreshSpotPriceData(true);
				}
			});
			
			refreshSpotPriceData(false);
		}
		
		super.onResume();
	}
	
	@Override
	public void startProgress() {
		// The spinner is swapped in for the refresh icon in the same spot. stopProgress reverses
		// this, and neither method is ever called from within this class.
		if (isDisplayingPrice()) {
			ProgressBar progressBar = (ProgressBar)findViewById(R.id.refresh_progress);
			ImageView refreshButton = (ImageView) findViewById(R.id.refresh_button);
			refreshButton.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void stopProgress() {
		if (isDisplayingPrice()) {
			ProgressBar progressBar = (ProgressBar)findViewById(R.id.refresh_progress);
			ImageView refreshButton = (ImageView) findViewById(R.id.refresh_button);
			progressBar.setVisibility(View.INVISIBLE);
			refreshButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Calls the fetching of spot prices
	 * @param fetchFreshData - if to fetch data
	 */
	protected void refreshSpotPriceData(boolean fetchFreshData) {
		
		// Stored prices are painted immediately so the panel is not blank while the manager
		// fetches. The activity is passed so the manager can call back into the PricePopulator
		// methods with the selected indices.
		if (isDisplayingPrice()) {
			startProgress();
			
			getStoredPrices(metalUnitSpinner.getSelectedItemPosition(), metalCurrencySpinner.getSelectedItemPosition());
			
			LivePricesDataManager.getInstance(this).fetchAndPopulate(this, this, METAL_CODES[getMetalIndex()], 
					metalCurrencySpinner.getSelectedItemPosition(), metalUnitSpinner.getSelectedItemPosition(), 
					londonCurrencySpinner.getSelectedItemPosition(), londonUnitSpinner.getSelectedItemPosition(), fetchFreshData);
		}
	}
	
	private void getStoredPrices(int selectedUnit, int selectedCurrency) {
		// London fix prices are keyed by metal and London currency. For example, metal index 0
		// with currency 2 gives Utils.METAL_CODES[0] + "_2". A missing entry clears the AM/PM
		// fields.
		LondonFixPrice price = LivePricesDataManager.getInstance(this).getLondonFixPrice(Utils.METAL_CODES[getMetalIndex()] + "_" + londonCurrencySpinner.getSelectedItemPosition());
		if (price == null) {
			clearLondonFix();
		} else {
			populateLondonFix(price);
		}
		
		// Spot prices are keyed by metal, currency and unit. For example, index 0, currency 2 and
		// unit 1 give Utils.METAL_CODES[0] + "_2_1". The selected unit and currency are passed
		// through so populateSpotPrice's staleness check passes.
		SpotPrice spotPrice = LivePricesDataManager.getInstance(this).getSpotPrice(Utils.METAL_CODES[getMetalIndex()] + "_" + 
				metalCurrencySpinner.getSelectedItemPosition() + "_" + metalUnitSpinner.getSelectedItemPosition());
		if (spotPrice == null) {
			clearSpotPrice();
		} else {
			populateSpotPrice(spotPrice, selectedUnit, selectedCurrency);
		}
	}
	
	@Override
	public void populateLondonFix(LondonFixPrice price) {
		if (isDisplayingPrice()) {
			// A non-null price for another metal is ignored and leaves the previous text in place.
			// Only a null price clears the fields.
			if (price != null && price.getMetal().equals(METAL_CODES[getMetalIndex()])) {
				TextView am = (TextView)findViewById(R.id.london_fix_am);
				TextView pm = (TextView)findViewById(R.id.london_fix_pm);
				
				int selectedUnit = londonUnitSpinner.getSelectedItemPosition();
				// The string AM and PM values go through new BigDecimal(String), so a non-numeric
				// value throws NumberFormatException.
				BigDecimal amValue = new BigDecimal(price.getAm());
				// Silver (index 1) shows the PM value as received
				if (getMetalIndex() == 1)
				{
					pm.setText(price.getPm());
				} else {
					pm.setText(getConvertedValue(new BigDecimal(price.getPm()), selectedUnit).setScale(2, RoundingMode.HALF_UP).toString());
				}
				// The AM value is converted for the London unit and rounded half-up to two places.
				// For example, 1234.565 becomes "1234.57".
				am.setText(getConvertedValue(amValue, selectedUnit).setScale(2, RoundingMode.HALF_UP).toString());
			} else if (price == null)			{
				clearLondonFix();
			}
		}
	}
	
	/**
	 * Unit index 0 returns the value untouched, 1 uses convertGramToOunce and 2 uses
	 * convertKiloToOunce. Any other index yields zero, which the callers display as "0.00".
	 */
	private BigDecimal getConvertedValue(BigDecimal value, int selectedUnit) {
		if (selectedUnit == 0)
			return value;
		else if (selectedUnit == 1)
			return Formulas.convertGramToOunce(value);
		else if (selectedUnit == 2)
			return Formulas.convertKiloToOunce(value);
		return new BigDecimal(0);
	}
	
	@Override
	public void populateSpotPrice(SpotPrice price, int callSelectedUnit, int callSelectedCurrency) {
		// The price is applied only if it is for this metal and was requested for the unit and
		// currency that are still selected. A result that arrives after the user changed a spinner
		// is dropped.
		if (isDisplayingPrice() && price != null && price.getMetal().equals(Utils.METAL_CODES[getMetalIndex()])
				&& metalUnitSpinner.getSelectedItemPosition() == callSelectedUnit
				&& metalCurrencySpinner.getSelectedItemPosition() == callSelectedCurrency) {
			TextView bidAsk = (TextView)findViewById(R.id.bid_ask_price);
			TextView change = (TextView)findViewById(R.id.change_price);
			TextView high = (TextView)findViewById(R.id.high_price);
			TextView low = (TextView)findViewById(R.id.low_price);
			TextView date = (TextView)findViewById(R.id.date_label);
			
			// A non-numeric change string makes parseDouble throw NumberFormatException.
			double changeValue = Double.parseDouble(price.getChange());
			
			if (changeValue == 0) {
				change.setTextColor(getResources().getColor(R.color.gray));
			} else if (changeValue < 0) {
				change.setTextColor(getResources().getColor(R.color.red));
			} else {
				change.setTextColor(getResources().getColor(R.color.green));
				// Positive changes get a leading "+" on both change fields, and this is written
				// back into the SpotPrice object. For example, change 1.5 and percent 0.3 display
				// as "+1.5 (+0.3%)" in green. A change of -2 stays "-2 (...)" in red.
				if (!price.getChange().startsWith("+"))
					price.setChange("+" + price.getChange());
				if (!price.getPercentChange().startsWith("+"))
					price.setPercentChange("+" + price.getPercentChange());
			}
			
			bidAsk.setText(price.getBid() + "/" + price.getAsk());
			change.setText(price.getChange() + " (" + price.getPercentChange() + "%)");
			high.setText(price.getHigh());
			low.setText(price.getLow());
			// The timezone setting comes from the "metalynx_settings" preferences and defaults to
			// 0 when unset.
			int tz = getSharedPreferences("metalynx_settings", MODE_PRIVATE).getInt("timezone_key", 0);
			date.setText(CustomDateFormater.formatDateTime(this, price.getServerDate(), tz));
		}
	}
	
	@Override
	public void clearLondonFix() {
		if (isDisplayingPrice()) {
			TextView am = (TextView)findViewById(R.id.london_fix_am);
			TextView pm = (TextView)findViewById(R.id.london_fix_pm);
			
			am.setText("-");
			pm.setText("-");
		}
	}
	
	@Override
	public void clearSpotPrice() {
		if (isDisplayingPrice()) {
			TextView bidAsk = (TextView)findViewById(R.id.bid_ask_price);
			TextView change = (TextView)findViewById(R.id.change_price);
			TextView high = (TextView)findViewById(R.id.high_price);
			TextView low = (TextView)findViewById(R.id.low_price);
			TextView date = (TextView)findViewById(R.id.date_label);
			
			// The colour is reset to gray because populateSpotPrice may have left it red or green.
			change.setTextColor(getResources().getColor(R.color.gray));
			bidAsk.setText("- / -");
			change.setText("-");
			high.setText("-");
			low.setText("-");
			date.setText("");
		}
	}
	
	/**
	 * Per the case labels, 160 converts weights to grams, and 161 and 162 convert lengths to
	 * millimetres. Any other unit type or index returns 0.
	 */
	protected BigDecimal getConvertedInputParam(BigDecimal input, int unitType, int unitIndex) {
		if (unitType == 160) {
			switch (unitIndex) {
			case 0: // Ounce
				return Formulas.convertOunceToGram(input);
			case 1: // Gram
				return input;
			case 2: // Kilo
				return Formulas.convertKiloToGram(input);
			case 3: // DWT
				return Formulas.convertDWTToGram(input);
			}
		} else if (unitType == 162) {
			switch (unitIndex) {
			case 0: // MM
				return input;
			case 1: // Gauge
				return Formulas.convertGaugeToMM(input);
			}
		} else if (unitType == 161) {
			switch (unitIndex) {
			case 0: // MM
				return input;
			case 1: // Inch
				return Formulas.convertInchToMM(input);
			}
		}
		
		// This is reached both for an unknown unitType and for an unmatched index within a known
		// type. For example, unitType 161 with unitIndex 2 returns 0.
		return new BigDecimal(0);
	}
	
	protected void showResult() {
		resultLayout.setVisibility(View.VISIBLE);
	}
	
	protected abstract void hideResult();
	
	protected abstract int getMetalIndex();
	
	@Override
	public void afterTextChanged(Editable s) {
		// Any edit to a watched input hides the result, so a value computed from the old input
		// does not stay visible.
		hideResult();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		
	}
	
	protected void updatePriceHeader() {
		if (isDisplayingPrice()) {
			TextView latestPricesTitle = (TextView)findViewById(R.id.latest_prices_title);
			// The metal's display name from precious_metals, upper-cased, is inserted into the
			// latest_spot_prices format string.
			latestPricesTitle.setText(String.format(getString(R.string.latest_spot_prices), getResources().getStringArray(R.array.precious_metals)[getMetalIndex()].toUpperCase()));
		}
	}
	
	protected boolean isDisplayingPrice() {
		// The presence of the latest_prices_title view is what tells price layouts apart from
		// calculator-only layouts. Every price-related method checks this first.
		return findViewById(R.id.latest_prices_title) != null;
	}
	
	protected void prepareBanner(int banner_id) {
        AdView adView = (AdView)findViewById(banner_id);
		// A default request with no targeting options is built and loaded into the AdView found by
		// the given id.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	protected void hideKeyboard() {
		// Hide keyboard
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			// With nothing focused there is no window token to use, so nothing happens.
			// HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
		}
	}
	
	@Override
	public void errorFetchingPrice(boolean displayError) {
		// When displayError is false, the failure is silently ignored.
		if (displayError)
			SeltaniaToast.createAndShowToast(this, R.string.connection_error, Toast.LENGTH_LONG);
	}
	
	protected void readSelectedSettings() {
		// Listeners are detached while the saved positions are applied, and reattached after. Each
		// key is the metal code plus the spinner name, and a missing key selects position 0.
		removeListeners();
		SharedPreferences mPrefs = getSharedPreferences("settings_live_prices", MODE_PRIVATE);
		metalCurrencySpinner.setSelection(mPrefs.getInt(Utils.METAL_CODES[getMetalIndex()] + "metalCurrencySpinner", 0));
		metalUnitSpinner.setSelection(mPrefs.getInt(Utils.METAL_CODES[getMetalIndex()] + "metalUnitSpinner", 0));
		londonCurrencySpinner.setSelection(mPrefs.getInt(Utils.METAL_CODES[getMetalIndex()] + "londonCurrencySpinner", 0));
		londonUnitSpinner.setSelection(mPrefs.getInt(Utils.METAL_CODES[getMetalIndex()] + "londonUnitSpinner", 0));
		setListeners();
	}
	
	private void setListeners() {
		metalUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each spinner change forces a fresh fetch and then saves all four positions under
				// the current metal. The same pair of calls is repeated in all four listeners.
				refreshSpotPriceData(true);
				writeSelectedSettings(getMetalIndex());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		londonUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				refreshSpotPriceData(true);
				writeSelectedSettings(getMetalIndex());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		metalCurrencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				refreshSpotPriceData(true);
				writeSelectedSettings(getMetalIndex());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		londonCurrencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				refreshSpotPriceData(true);
				writeSelectedSettings(getMetalIndex());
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
	
	protected void writeSelectedSettings(int metalIndex) {
		SharedPreferences mPrefs = getSharedPreferences("settings_live_prices", MODE_PRIVATE);
		// A metal index of -1 skips saving. Otherwise commit() writes all four positions
		// synchronously, for example under Utils.METAL_CODES[i] + "metalUnitSpinner".
		if (metalIndex != -1) {
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(Utils.METAL_CODES[metalIndex] + "metalCurrencySpinner", metalCurrencySpinner.getSelectedItemPosition());
			editor.putInt(Utils.METAL_CODES[metalIndex] + "metalUnitSpinner", metalUnitSpinner.getSelectedItemPosition());
			editor.putInt(Utils.METAL_CODES[metalIndex] + "londonCurrencySpinner", londonCurrencySpinner.getSelectedItemPosition());
			editor.putInt(Utils.METAL_CODES[metalIndex] + "londonUnitSpinner", londonUnitSpinner.getSelectedItemPosition());
			editor.commit();
		}
	}

}
