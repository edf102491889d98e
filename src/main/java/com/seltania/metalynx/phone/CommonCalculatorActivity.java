/*
 * Base for the calculator screens. onCreate binds the calculate button and result views and builds
 * three spinner adapters, for weight, gauge-length and inch-length units. As a TextWatcher it
 * hides the result whenever watched input changes. Subclasses report the selected weight index and
 * metal index, implement hideResult, and call getConvertedInputParam to turn a value in the chosen
 * unit into grams or millimetres. The adapter passed in decides which conversion table applies.
 */
package com.seltania.metalynx.phone;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.seltania.metalynx.R;
import com.seltania.metalynx.kitcofont.SeltaniaCheckedTextView;
import com.seltania.metalynx.utils.Formulas;
import com.seltania.metalynx.utils.Utils;

import java.math.BigDecimal;

/**
 * 
 * This activity represents the abstract actions used in various versions of the
 * calculator.
 * 
 */
public abstract class CommonCalculatorActivity extends TrackedActivity
		implements TextWatcher {

	/**
	 * Only positions 0 to 2 exist, so any index used to look up a code must stay in that range.
	 */
	protected static final String[] METAL_CODES = { "AU", "AG", "PT" };

	protected Button calculateButton;
	protected TextView resultValue;
	protected View resultLayout;

	/**
	 * The price is kept as text and holds "0" until a subclass sets it.
	 */
	protected String seltaniaPrice = "0";

	protected ArrayAdapter<CharSequence> weightAdapter;
	protected ArrayAdapter<CharSequence> lenghtMmInchAdapter;
	protected ArrayAdapter<CharSequence> lenghtMmGaugeAdapter;

	protected abstract int getSelectedWeightIndex();

	protected abstract int getMetalIndex();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Utils.applyLanguageSettings(this);
		// findViewById below only finds these views if the subclass set its content view before
		// calling this onCreate. Otherwise the three fields stay null.
		super.onCreate(savedInstanceState);

		calculateButton = (Button) findViewById(R.id.calculate_button);
		resultValue = (TextView) findViewById(R.id.result_value);
		resultLayout = findViewById(R.id.result_layout);

		// Every adapter shows one string array in the drop-down rows (popup_item) and a matching
		// *_out array in the closed spinner (spiner_item). The two arrays must therefore have the
		// same length and order.
		weightAdapter = new ArrayAdapter<CharSequence>(this,
				R.layout.popup_item, getResources().getStringArray(
						R.array.weight_units)) {

			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {

				// A recycled row is reused as it is, and only a missing row is inflated.
				if (convertView == null)
					convertView = getLayoutInflater().inflate(
							R.layout.popup_item, null);

				SeltaniaCheckedTextView tv = (SeltaniaCheckedTextView) convertView
						.findViewById(android.R.id.text1);

				tv.setText(getResources().getStringArray(R.array.weight_units)[position]);
				// The row whose position equals getSelectedWeightIndex() is shown as checked. The
				// gauge and inch adapters below use this same index.
				if (getSelectedWeightIndex() == position)
					tv.setChecked(true);
				return convertView;
			}

			public View getView(int position, View convertView, ViewGroup parent) {

				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.spiner_item, null);
				}

				TextView text = (TextView) convertView
						.findViewById(R.id.text1);
				text.setText(getResources().getStringArray(
						R.array.weight_units_out)[position]);
				return convertView;
			}
		};

		lenghtMmGaugeAdapter = new ArrayAdapter<CharSequence>(this,
				R.layout.popup_item, getResources().getStringArray(
						R.array.length_units_gauge)) {

			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {

				if (convertView == null)
					convertView = getLayoutInflater().inflate(
							R.layout.popup_item, null);

				SeltaniaCheckedTextView tv = (SeltaniaCheckedTextView) convertView
						.findViewById(android.R.id.text1);

				tv.setText(getResources().getStringArray(
						R.array.length_units_gauge)[position]);
				if (getSelectedWeightIndex() == position)
					tv.setChecked(true);
				return convertView;
			}

			public View getView(int position, View convertView, ViewGroup parent) {

				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.spiner_item, null);
				}

				TextView text = (TextView) convertView
						.findViewById(R.id.text1);
				text.setText(getResources().getStringArray(
						R.array.length_units_gauge_out)[position]);
				return convertView;
			}
		};

		lenghtMmInchAdapter = new ArrayAdapter<CharSequence>(this,
				R.layout.popup_item, getResources().getStringArray(
						R.array.length_units_inch)) {

			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {

				if (convertView == null)
					convertView = getLayoutInflater().inflate(
							R.layout.popup_item, null);

				SeltaniaCheckedTextView tv = (SeltaniaCheckedTextView) convertView
						.findViewById(android.R.id.text1);

				tv.setText(getResources().getStringArray(
						R.array.length_units_inch)[position]);
				if (getSelectedWeightIndex() == position)
					tv.setChecked(true);
				return convertView;
			}

			public View getView(int position, View convertView, ViewGroup parent) {

				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.spiner_item, null);
				}

				TextView text = (TextView) convertView
						.findViewById(R.id.text1);
				text.setText(getResources().getStringArray(
						R.array.length_units_inch_out)[position]);
				return convertView;
			}
		};
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Any edit to a watched field hides the old result, so a value computed from earlier input
	 * never sits next to new input.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		hideResult();
	}

	protected void showResult() {
		resultLayout.setVisibility(View.VISIBLE);
	}

	protected abstract void hideResult();

	/**
	 * The adapter argument must be one of the three fields. Any other adapter, or a selection
	 * outside the listed cases, returns the zero fallback. For example, weight selection 1 returns
	 * the input unchanged, and selection 2 passes it through convertKiloToGram.
	 */
	protected BigDecimal getConvertedInputParam(BigDecimal input,
			SpinnerAdapter adapter, int selection) {

		BigDecimal converted = new BigDecimal(0);
		if (adapter.equals(weightAdapter)) {

			switch (selection) {

			case 0:
				converted = Formulas.convertOunceToGram(input);
				break;
			case 1:
				converted = input;
				break;
			case 2:
				converted = Formulas.convertKiloToGram(input);
				break;
			case 3:
				converted = Formulas.convertDWTToGram(input);
				break;
			}
		} else if (adapter.equals(lenghtMmGaugeAdapter)) {

			// In the gauge table, position 0 is already millimetres and position 1 converts gauge
			// to millimetres.
			switch (selection) {

			case 0:
				converted = input;
				break;
			case 1:
				converted = Formulas.convertGaugeToMM(input);
				break;
			}
		} else if (adapter.equals(lenghtMmInchAdapter)) {

			// In the inch table, position 0 is already millimetres and position 1 converts inches
			// to millimetres.
			switch (selection) {

			case 0:
				converted = input;
				break;
			case 1:
				converted = Formulas.convertInchToMM(input);
				break;
			}
		}

		return converted;
	}

	/**
	 * Uses the window token of the focused view. HIDE_NOT_ALWAYS leaves the keyboard open if it
	 * was shown with SHOW_FORCED.
	 */
	protected void hideKeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
