/*
 * Shows live spot prices and London fix prices for one precious metal, picked by the type index,
 * inside an inflated panel whose header collapses and expands the content. init wires the header,
 * a chart button that opens ChartActivity with the current metal, currency and unit positions,
 * flag adapters for the two currency spinners, and selection listeners that refetch prices and
 * save the spinner positions. refreshSpotPriceData passes this view, as a PricePopulator, to the
 * shared LivePricesDataManager together with the metal code and all four spinner positions; the
 * populate, clear, progress and error overrides are the calls that interface offers. Spinner
 * positions are saved per metal code in shared preferences, and setType restores them when the
 * metal changes.
 */
package com.seltania.metalynx.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seltania.metalynx.R;
import com.seltania.metalynx.data.LivePricesDataManager;
import com.seltania.metalynx.data.LondonFixPrice;
import com.seltania.metalynx.data.SpotPrice;
import com.seltania.metalynx.kitcofont.SeltaniaCheckedTextView;
import com.seltania.metalynx.phone.ChartActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SpotPriceView extends LinearLayout implements PricePopulator {
	
	public static final int TYPE_GOLD = 0;
	public static final int TYPE_SILVER = 1;
	public static final int TYPE_PLATINUM = 2;
	
	/**
	 * Index into the precious_metals string array and into Utils.METAL_CODES; it changes only
	 * through setType, so init always builds the title with the gold entry.
	 */
	private int type = TYPE_GOLD;
	
	/**
	 * Both the chart button and refreshSpotPriceData read the selected positions of these four
	 * spinners, so all four must be assigned before any click or refresh.
	 */
	private Spinner metalUnitSpinner;
	private Spinner londonUnitSpinner;
	private Spinner metalCurrencySpinner;
	private Spinner londonCurrencySpinner;
	
	public SpotPriceView(Context context) {
		super(context);
		init(context);
	}
	
	public SpotPriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public SpotPriceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Initialize common to all SpotPriceViews stuff
	 * @param context
	 */
	private void init(final Context context) {
		// Inflating with this as the root attaches the layout's children to this view, which is
		// what lets every later findViewById call find them.
		LayoutInflater.from(context).inflate(R.layout.spot_prices, this);
		TextView latestPricesTitle = ((TextView) findViewById(R.id.latest_prices_title));
		latestPricesTitle.setText(String.format(context.getString(R.string.latest_spot_prices), getResources().getStringArray(R.array.precious_metals)[type].toUpperCase()));
		//initialize collapsible widget
		final View pricesHeader = findViewById(R.id.prices_header);
		final View pricesContent = findViewById(R.id.prices_content);
		final ImageView collapseArrow = (ImageView) findViewById(R.id.collapse_arrow);
		final View refreshControls = findViewById(R.id.refresh_controls);
		// Only VISIBLE and GONE are handled, so content in any other state is left alone; the
		// refresh controls become INVISIBLE rather than GONE, so they keep their space in the
		// header.
		pricesHeader.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pricesContent.getVisibility() == View.VISIBLE) {
					pricesContent.setVisibility(View.GONE);
					refreshControls.setVisibility(View.INVISIBLE);
					collapseArrow.setImageResource(R.drawable.list_group_indicator_collapsed_background);
				} else if (pricesContent.getVisibility() == View.GONE) {
					pricesContent.setVisibility(View.VISIBLE);
					refreshControls.setVisibility(View.VISIBLE);
					collapseArrow.setImageResource(R.drawable.list_group_indicator_expanded_background);
				}
				
			}
		});
		
		//initialize open chart button
		ImageButton button = (ImageButton) findViewById(R.id.open_chart);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The extras hold spinner positions and the type index, not currency or unit
				// codes, so ChartActivity must index the same arrays in the same order.
				Intent i = new Intent(context, ChartActivity.class);
				i.putExtra("metal_index", type);
				i.putExtra("currency_index", metalCurrencySpinner.getSelectedItemPosition());
				i.putExtra("unit_index", metalUnitSpinner.getSelectedItemPosition());
				findViewById(R.id.date_label).requestFocus();
				getContext().startActivity(i);
			}
		});
		
		metalUnitSpinner = (Spinner) findViewById(R.id.unit_metal);
		londonUnitSpinner = (Spinner) findViewById(R.id.unit_london);
		metalCurrencySpinner = (Spinner) findViewById(R.id.currency_metal);
		londonCurrencySpinner = (Spinner) findViewById(R.id.currency_london);
		
		// Position indexes Utils.LONDON_FLAGS, currencies_london and currencies_codes_london in
		// parallel, so the flag table must have at least as many entries as each string array; the
		// open list shows flag and full name, while the closed spinner shows flag and code.
		ArrayAdapter<CharSequence> londonAdapter = new ArrayAdapter<CharSequence>(context, R.layout.flag_popup_item, getResources().getStringArray(R.array.currencies_london)) {
		    @Override
		    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		        // A recycled row is reused when one is given; otherwise a new row is inflated with
		        // no parent.
		        if(convertView==null)
		            convertView = LayoutInflater.from(context).inflate(R.layout.flag_popup_item, null);
		        ImageView img = (ImageView) convertView.findViewById(R.id.flag_icon);
		        img.setImageResource(Utils.LONDON_FLAGS[position]);
		        SeltaniaCheckedTextView tv = (SeltaniaCheckedTextView) convertView.findViewById(R.id.text1);
		        tv.setText(context.getResources().getStringArray(R.array.currencies_london)[position]);
		        
		        //set check mark
			  if (londonCurrencySpinner != null && londonCurrencySpinner.getSelectedItemPosition() == position) {
		        	tv.setChecked(true);
		        } else {
		        	tv.setChecked(false);
		        }
		          
		        return convertView;
		    }
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        if (convertView == null) {
		            convertView = LayoutInflater.from(context).inflate(R.layout.flag_spiner_item, null);
		        }
		        ImageView img = (ImageView) convertView.findViewById(R.id.flag_icon);
		        img.setImageResource(Utils.LONDON_FLAGS[position]);
		        
		        TextView name = ((TextView) convertView.findViewById(R.id.text1));
		        name.setText(context.getResources().getStringArray(R.array.currencies_codes_london)[position]);
		        return convertView;
		        
		    }
		};
		
		// Same pattern as the London adapter, but driven by Utils.METAL_FLAGS and the currencies
		// and currencies_codes arrays.
		ArrayAdapter<CharSequence> metalAdapter = new ArrayAdapter<CharSequence>(context, R.layout.flag_popup_item, getResources().getStringArray(R.array.currencies)) {
		    @Override
		    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		        if(convertView==null)
		            convertView = LayoutInflater.from(context).inflate(R.layout.flag_popup_item, null);
		        ImageView img = (ImageView) convertView.findViewById(R.id.flag_icon);
		        img.setImageResource(Utils.METAL_FLAGS[position]);
		        SeltaniaCheckedTextView tv = (SeltaniaCheckedTextView) convertView.findViewById(R.id.text1);
		        tv.setText(context.getResources().getStringArray(R.array.currencies)[position]);
		        
		        //set check mark
		        if (metalCurrencySpinner != null && metalCurrencySpinner.getSelectedItemPosition() == position) {
		        	tv.setChecked(true);
		        } else {
		        	tv.setChecked(false);
		        }
		        
		        return convertView;
		    }
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        if (convertView == null) {
		            convertView = LayoutInflater.from(context).inflate(R.layout.flag_spiner_item, null);
		        }
		        ImageView img = (ImageView) convertView.findViewById(R.id.flag_icon);
		        img.setImageResource(Utils.METAL_FLAGS[position]);
		        
		        TextView name = ((TextView) convertView.findViewById(R.id.text1));
		        name.setText(context.getResources().getStringArray(R.array.currencies_codes)[position]);
		        return convertView;
		        
		    }
		};
		
		((ArrayAdapter<?>) metalUnitSpinner.getAdapter()).setDropDownViewResource(R.layout.popup_item);
		((ArrayAdapter<?>) londonUnitSpinner.getAdapter()).setDropDownViewResource(R.layout.popup_item);
		metalCurrencySpinner.setAdapter(metalAdapter);
		londonCurrencySpinner.setAdapter(londonAdapter);

		// firstUpdate skips the fetch on this listener's first callback, so the initial selection
		// does not start a refresh; every later change refreshes with error messages on. Font size
		// and saved settings are updated on every call, including the first.
		metalUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			private boolean firstUpdate = true;
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (!firstUpdate) {
					// Each listener saves all four positions, not just its own, so the stored
					// state always matches every spinner for the current metal.
					refreshSpotPriceData(true);
				} else {
					firstUpdate = false;
				}
				applyAppropriateFontSize();
				writeSelectedSettings();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//don't need to do nothing
			}
		});
		
		// The London listeners do not touch the font size, because applyAppropriateFontSize
		// depends only on the metal unit and currency spinners.
		londonUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			private boolean firstUpdate = true;
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (!firstUpdate) {
					refreshSpotPriceData(true);
				} else {
					firstUpdate = false;
				}
				writeSelectedSettings();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//don't need to do nothing
			}
		});
		
		metalCurrencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			private boolean firstUpdate = true;
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (!firstUpdate) {
					refreshSpotPriceData(true);
				} else {
					firstUpdate = false;
				}
				applyAppropriateFontSize();
				writeSelectedSettings();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//don't need to do nothing
			}
		});
		
		londonCurrencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			private boolean firstUpdate = true;
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (!firstUpdate) {
					refreshSpotPriceData(true);
				} else {
					firstUpdate = false;
				}
				writeSelectedSettings();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//don't need to do nothing
			}
		});
		
	}
	
    /**
     * Uses 13dip when the metal unit position is 2 and the metal currency position is 2, 7 or 13,
     * and 15dip otherwise. For example, unit 2 with currency 7 gives 13, and unit 2 with currency
     * 3 gives 15. The size is applied to the bid/ask, change, high and low fields.
     */
    protected void applyAppropriateFontSize() {
        int textSize;
        if (metalUnitSpinner.getSelectedItemPosition() == 2
                && (metalCurrencySpinner.getSelectedItemPosition() == 2
                        || metalCurrencySpinner.getSelectedItemPosition() == 7 || metalCurrencySpinner
                        .getSelectedItemPosition() == 13)) {
            textSize = 13;
        } else {
            textSize = 15;
        }
        
        TextView bidAskPrice = (TextView) findViewById(R.id.bid_ask_price);
        TextView changePrice = (TextView) findViewById(R.id.change_price);
        TextView highPrice = (TextView) findViewById(R.id.high_price);
        TextView lowPrice = (TextView) findViewById(R.id.low_price);
        
        bidAskPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        changePrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        highPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        lowPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }
	
	public int getType() {
		return type;
	}
	
	/**
	 * type must be a valid index into precious_metals and METAL_CODES. This method refreshes the
	 * title and restores the saved positions, but fetches nothing itself; any fetch comes from the
	 * selection listeners once they are past their first callback.
	 */
	public void setType(int type) {
		this.type = type;
		//re-initialize title
		((TextView) findViewById(R.id.latest_prices_title)).setText(String.format(getContext().getString(R.string.latest_spot_prices), getResources().getStringArray(R.array.precious_metals)[type].toUpperCase()));
		//read current metal and currency
		readSelectedSettings();
	}

	/**
	 * A null price clears the London section; a non-null price for a different metal is ignored
	 * and leaves the current display as it is.
	 */
	@Override
	public void populateLondonFix(LondonFixPrice price) {
		 if (price != null && price.getMetal().equals(Utils.METAL_CODES[type])) {
			TextView am = (TextView) findViewById(R.id.london_fix_am);
			TextView pm = (TextView) findViewById(R.id.london_fix_pm);
			TextView currentLondonFix = (TextView) findViewById(R.id.currentLondonFix);
			
			int londonUnit = londonUnitSpinner.getSelectedItemPosition();
			
			// am is parsed before the branch because it is converted for every metal, including
			// silver.
			BigDecimal amBD = new BigDecimal(price.getAm());
			
			Calendar calendar = Calendar.getInstance();
			// The month falls back to the device's current short month name in the default locale,
			// and the price's own month name replaces it when that is non-null.
			String monthName = new SimpleDateFormat("MMM").format(calendar.getTime());
			
			String adjustedMonth = price.getMontName();
			if(adjustedMonth != null) {
				monthName = adjustedMonth;
			}
			String day;
			
			/**
			 * the silver pm price is shown as received, without unit conversion
			 */
			if (this.type == TYPE_SILVER) {
				pm.setText(price.getPm());
			
				// The day is the first space-separated token of the third dash-separated piece;
				// with a "yyyy-MM-dd HH:mm:ss" layout that gives the dd part. A server date with
				// fewer than three dash pieces makes the array index throw.
				String dateJustDigits = price.getServerDate();
				dateJustDigits = dateJustDigits.trim();
				String[] splitterFirstStep = dateJustDigits.split("-");
				String dateJustDigitsRemoveSpace = splitterFirstStep[2];
				dateJustDigitsRemoveSpace = dateJustDigitsRemoveSpace.trim();
				String[] splitterSecondStep = dateJustDigitsRemoveSpace.split(" ");
				day = splitterSecondStep[0];
				
				currentLondonFix.setText(getContext().getString(R.string.latest_london_fix_prices) + " (" + monthName + " " + day + ")");
			} else {
				
				BigDecimal pmBD = new BigDecimal(price.getPm());			
				pm.setText(getConvertedValue(pmBD, londonUnit).setScale(2, RoundingMode.HALF_UP).toString());
				
				String dateJustDigits = price.getServerDate();
				dateJustDigits = dateJustDigits.trim();
				String[] splitterFirstStep = dateJustDigits.split("-");
				String dateJustDigitsRemoveSpace = splitterFirstStep[2];
				dateJustDigitsRemoveSpace = dateJustDigitsRemoveSpace.trim();
				String[] splitterSecondStep = dateJustDigitsRemoveSpace.split(" ");
				day = splitterSecondStep[0];
				
				currentLondonFix.setText(getContext().getString(R.string.latest_london_fix_prices) + " (" + monthName + " " + day + ")");
			}
			
			// am is converted and rounded for all metals, so for silver the am value is converted
			// while pm is not.
			am.setText(getConvertedValue(amBD, londonUnit).setScale(2, RoundingMode.HALF_UP).toString());
		} else if (price == null) {
			clearLondonFix();
		}
	}
	
	/**
	 * Converts an ounce price into the price for the selected unit position.
	 */
	private BigDecimal getConvertedValue(BigDecimal value, int unitPosition) {
		// Position 0 returns the ounce value unchanged, positions 1 and 2 go through Formulas, and
		// any other position, including -1 when nothing is selected, yields zero, which is then
		// shown as 0.00.
		if (unitPosition == 0) {
			return value;
		}
		if (unitPosition == 1) {
			return Formulas.convertGramToOunce(value);
		}
		if (unitPosition == 2) {
			return Formulas.convertKiloToOunce(value);
		}
		return new BigDecimal(0);
	}
	
	@Override
	public void populateSpotPrice(SpotPrice price, int unitPosition, int currencyPosition) {
		// Besides matching the metal, the result must match the unit and currency positions it was
		// fetched for. A response for a selection the user has since changed is dropped instead of
		// overwriting the newer one.
		if (price != null && price.getMetal().equals(Utils.METAL_CODES[type]) &&
		    metalUnitSpinner.getSelectedItemPosition() == unitPosition &&
		    metalCurrencySpinner.getSelectedItemPosition() == currencyPosition) {
			TextView bidAskPrice = (TextView) findViewById(R.id.bid_ask_price);
			TextView changePrice = (TextView) findViewById(R.id.change_price);
			TextView highPrice = (TextView) findViewById(R.id.high_price);
			TextView lowPrice = (TextView) findViewById(R.id.low_price);
			TextView dateLabel = (TextView) findViewById(R.id.date_label);
			
			// The sign of the parsed change picks the colour: zero is gray, negative is red,
			// positive is green. Positive values also get a "+" added to change and percent change
			// when missing, so "1.25" and "0.08" show as "+1.25 (+0.08%)"; this edits the passed
			// price object itself.
			double change = Double.parseDouble(price.getChange());
			if (change == 0) {
				changePrice.setTextColor(getResources().getColor(R.color.gray));
			} else if (change < 0) {
				changePrice.setTextColor(getResources().getColor(R.color.red));
			} else {
				changePrice.setTextColor(getResources().getColor(R.color.green));
				if (!price.getChange().startsWith("+")) {
					price.setChange("+" + price.getChange());
				}
				if (!price.getPercentChange().startsWith("+")) {
					price.setPercentChange("+" + price.getPercentChange());
				}
			}
			
			bidAskPrice.setText(price.getBid() + "/" + price.getAsk());
			changePrice.setText(price.getChange() + " (" + price.getPercentChange() + "%)");
			highPrice.setText(price.getHigh());
			lowPrice.setText(price.getLow());
			// The timezone comes from a separate preferences file and defaults to 0 when unset,
			// and is passed to the date formatter along with the raw server date.
			SharedPreferences settings = getContext().getSharedPreferences("metalynx_settings", Context.MODE_PRIVATE);
			int timezone = settings.getInt("timezone_key", 0);
			dateLabel.setText(CustomDateFormater.formatDateTime(getContext(), price.getServerDate(), timezone));
		} else if (price == null) {
			clearSpotPrice();
		}
	}

	/**
	 * Restores the title without the month and day suffix that populateLondonFix appends, and puts
	 * dashes in both prices.
	 */
	@Override
	public void clearLondonFix() {
		TextView am = (TextView) findViewById(R.id.london_fix_am);
		TextView pm = (TextView) findViewById(R.id.london_fix_pm);
		TextView currentLondonFix = (TextView) findViewById(R.id.currentLondonFix);
		
		currentLondonFix.setText(getContext().getString(R.string.latest_london_fix_prices));
		am.setText("-");
		pm.setText("-");
	}

	/**
	 * Colour is reset to gray so that a red or green left over from the last price does not stay
	 * on the dash.
	 */
	@Override
	public void clearSpotPrice() {
		TextView bidAskPrice = (TextView) findViewById(R.id.bid_ask_price);
		TextView changePrice = (TextView) findViewById(R.id.change_price);
		TextView highPrice = (TextView) findViewById(R.id.high_price);
		TextView lowPrice = (TextView) findViewById(R.id.low_price);
		TextView dateLabel = (TextView) findViewById(R.id.date_label);
		
		changePrice.setTextColor(getResources().getColor(R.color.gray));
		
		bidAskPrice.setText("- / -");
		changePrice.setText("-");
		highPrice.setText("-");
		lowPrice.setText("-");
		dateLabel.setText("");
	}

	/**
	 * The refresh button and progress bar swap places using INVISIBLE, so the header layout does
	 * not shift; stopProgress does the reverse.
	 */
	@Override
	public void startProgress() {
		ProgressBar refreshProgress = (ProgressBar) findViewById(R.id.refresh_progress);
		ImageView refreshButton = (ImageView) findViewById(R.id.refresh_button);
		refreshButton.setVisibility(INVISIBLE);
		refreshProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void stopProgress() {
		ProgressBar refreshProgress = (ProgressBar) findViewById(R.id.refresh_progress);
		ImageView refreshButton = (ImageView) findViewById(R.id.refresh_button);
		refreshProgress.setVisibility(INVISIBLE);
		refreshButton.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Only manual refreshes show a toast, so failed background fetches stay silent.
	 */
	@Override
	public void errorFetchingPrice(boolean manualRefresh) {
		if (manualRefresh) {
			SeltaniaToast.createAndShowToast(getContext(), R.string.connection_error, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Progress is shown before the request is made; the metal code and the four current spinner
	 * positions are handed to the manager singleton, and withErrorMessage is passed on as its last
	 * argument.
	 */
	public void refreshSpotPriceData(boolean withErrorMessage) {
		startProgress();
		LivePricesDataManager.getInstance(getContext()).fetchAndPopulate(
				getContext(), this, Utils.METAL_CODES[type],
				metalCurrencySpinner.getSelectedItemPosition(),
				metalUnitSpinner.getSelectedItemPosition(), 
				londonCurrencySpinner.getSelectedItemPosition(),
				londonUnitSpinner.getSelectedItemPosition(), 
				withErrorMessage
			);	
	}
	
	/**
	 * Keys join the metal code with the spinner name, so each metal keeps its own four positions,
	 * and each falls back to position 0 when nothing is stored.
	 */
	protected void readSelectedSettings() {
		SharedPreferences settings = getContext().getSharedPreferences("settings_live_prices", Context.MODE_PRIVATE);
		metalCurrencySpinner.setSelection(settings.getInt(Utils.METAL_CODES[type] + "metalCurrencySpinner", 0));
		metalUnitSpinner.setSelection(settings.getInt(Utils.METAL_CODES[type] + "metalUnitSpinner", 0));
		londonCurrencySpinner.setSelection(settings.getInt(Utils.METAL_CODES[type] + "londonCurrencySpinner", 0));
		londonUnitSpinner.setSelection(settings.getInt(Utils.METAL_CODES[type] + "londonUnitSpinner", 0));
	}
	
	/**
	 * commit writes synchronously on the calling thread; its boolean result is not checked.
	 */
	protected void writeSelectedSettings() {
		SharedPreferences settings = getContext().getSharedPreferences("settings_live_prices", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(Utils.METAL_CODES[type] + "metalCurrencySpinner", metalCurrencySpinner.getSelectedItemPosition());
		editor.putInt(Utils.METAL_CODES[type] + "metalUnitSpinner", metalUnitSpinner.getSelectedItemPosition());
		editor.putInt(Utils.METAL_CODES[type] + "londonCurrencySpinner", londonCurrencySpinner.getSelectedItemPosition());
		editor.putInt(Utils.METAL_CODES[type] + "londonUnitSpinner", londonUnitSpinner.getSelectedItemPosition());
		editor.commit();
	}

}
