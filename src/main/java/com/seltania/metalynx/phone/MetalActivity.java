/*
 * Drives a metal weight calculator screen. The user picks a metal, a shape and what to solve for,
 * enters up to three measurements with a unit spinner for each, and gets the result in a chosen
 * unit. Listeners on the shape and calculate-what spinners call switchShape and switchCalculate,
 * which relabel the rows, swap unit adapters and clear inputs; every input or unit change also
 * hides any stale result. The calculate button, wired in onResume, runs calculate: it validates
 * the inputs, converts each through the base class's getConvertedInputParam, picks a Formulas
 * method by shape and mode, then converts, rounds and shows the result. The fields
 * previousCalculateWhatIndex and weightSpinner carry state between these handlers and the base
 * class.
 */
package com.seltania.metalynx.phone;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.seltania.metalynx.R;
import com.seltania.metalynx.utils.DecimalDigitsInputFilter;
import com.seltania.metalynx.utils.Formulas;
import com.seltania.metalynx.utils.SeltaniaToast;
import com.seltania.metalynx.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MetalActivity extends CommonCalculatorActivity {

	/**
	 * Shape positions 0 to 6 and calculate-what positions 0 to 2 are used as raw indices
	 * throughout, so their order has to match the string arrays bound to these spinners.
	 */
	private Spinner metalDrop, shapeDrop, calculateWhatDrop, resultUnit,
			firstParamDrop, secondParamDrop, thirdParamDrop;

	/**
	 * The three input rows are reused across shapes. Their labels and unit adapters change with
	 * the shape and the calculate-what choice, so what each row means is only settled at
	 * calculation time.
	 */
	private TextView firstParamLabel, secondParamLabel, thirdParamLabel;
	private EditText firstParamInput, secondParamInput, thirdParamInput;

	/**
	 * Wraps the whole second row. It is hidden for shapes 3, 4 and 6, which need only one
	 * dimension besides the length or weight.
	 */
	private View secondParamLayout;

	/**
	 * Sheet shapes 0 and 5 use the first list, whose position 2 reaches the CALCULATE_WIDTH branch
	 * in calculate. Every other shape uses the second list, where any non-zero position solves for
	 * length.
	 */
	private ArrayAdapter<CharSequence> sheetCalculateAdapter,
			othersCalculateAdapter;
	/**
	 * Whichever spinner currently holds weightAdapter: resultUnit when solving for weight,
	 * thirdParamDrop when weight is an input. getSelectedWeightIndex reads the weight unit from
	 * it.
	 */
	private Spinner weightSpinner;

	/**
	 * Calculate-what position from the last switchCalculate call; it starts at 0. Position 2 means
	 * the second row holds a length, which decides the second label in switchShape and whether
	 * switchCalculate clears that row when leaving the mode.
	 */
	private int previousCalculateWhatIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before setContentView, so any resource setting it changes is already in place
		// when the layout is inflated.
		Utils.applyLanguageSettings(this);
		setContentView(R.layout.metal);

		metalDrop = (Spinner) findViewById(R.id.metal_drop);
		shapeDrop = (Spinner) findViewById(R.id.shape_drop);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.metals,
						R.layout.spiner_item);
		adapter.setDropDownViewResource(R.layout.popup_item);
		metalDrop.setAdapter(adapter);

		adapter = ArrayAdapter
				.createFromResource(this, R.array.shape, R.layout.spiner_item);
		adapter.setDropDownViewResource(R.layout.popup_item);
		shapeDrop.setAdapter(adapter);

		calculateWhatDrop = (Spinner) findViewById(R.id.what_calculate_drop);

		firstParamLabel = (TextView) findViewById(R.id.first_param_label);
		firstParamInput = (EditText) findViewById(R.id.first_param_input);
		// The activity itself is the text watcher for all three inputs, and each input gets the
		// same digits filter.
		firstParamInput.addTextChangedListener(this);
		firstParamInput
				.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5,
						3, false) });
		firstParamDrop = (Spinner) findViewById(R.id.first_param_drop);
		firstParamDrop
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> agentView,
							View view, int position, long id) {
						// Gauge units take whole numbers only, so the keyboard drops the decimal
						// key; any other unit allows decimals. The old text is cleared because it
						// was entered in the previous unit, and the result is hidden since it no
						// longer matches.
						if (isFirstParamUnitGauge()) {
							firstParamInput.setInputType(InputType.TYPE_CLASS_NUMBER);
						} else {
							firstParamInput
									.setInputType(InputType.TYPE_CLASS_NUMBER
											| InputType.TYPE_NUMBER_FLAG_DECIMAL);
						}
						firstParamInput.setText("");
						hideResult();
					}

					@Override
					public void onNothingSelected(AdapterView<?> agentView) {

					}
				});

		secondParamLabel = (TextView) findViewById(R.id.second_param_label);
		secondParamInput = (EditText) findViewById(R.id.second_param_input);
		secondParamInput.addTextChangedListener(this);
		secondParamInput
				.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5,
						3, false) });
		secondParamDrop = (Spinner) findViewById(R.id.second_param_drop);
		secondParamLayout = findViewById(R.id.second_param_layout);
		secondParamDrop
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> agentView,
							View view, int position, long id) {
						// Same rule as the first row, but gauge is recognised only for tube
						// shapes; see isSecondParamUnitGauge.
						if (isSecondParamUnitGauge()) {
							secondParamInput.setInputType(InputType.TYPE_CLASS_NUMBER);
						} else {
							secondParamInput
									.setInputType(InputType.TYPE_CLASS_NUMBER
											| InputType.TYPE_NUMBER_FLAG_DECIMAL);
						}
						secondParamInput.setText("");
						hideResult();
					}

					@Override
					public void onNothingSelected(AdapterView<?> agentView) {

					}
				});

		thirdParamLabel = (TextView) findViewById(R.id.length_weight_label);
		thirdParamInput = (EditText) findViewById(R.id.length_weight_input);
		thirdParamInput.addTextChangedListener(this);
		thirdParamInput
				.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5,
						3, false) });
		thirdParamDrop = (Spinner) findViewById(R.id.length_weight_drop);
		thirdParamDrop
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> agentView,
							View view, int position, long id) {
						// Changing the length or weight unit makes the entered number meaningless,
						// so it is cleared and the result hidden.
						thirdParamInput.setText("");
						hideResult();
					}

					@Override
					public void onNothingSelected(AdapterView<?> agentView) {

					}
				});
		resultUnit = (Spinner) findViewById(R.id.result_unit);

		sheetCalculateAdapter = ArrayAdapter
				.createFromResource(this, R.array.what_to_calculate_w_l_w,
						R.layout.spiner_item);
		sheetCalculateAdapter.setDropDownViewResource(R.layout.popup_item);

		othersCalculateAdapter = ArrayAdapter
				.createFromResource(this, R.array.what_to_calculate_w_l,
						R.layout.spiner_item);
		othersCalculateAdapter.setDropDownViewResource(R.layout.popup_item);

		calculateWhatDrop
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> agentView,
							View view, int position, long id) {
						// Hiding first keeps a result computed under the old mode off screen while
						// switchCalculate relabels and clears the fields.
						hideResult();
						switchCalculate(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> agentView) {

					}
				});

		shapeDrop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> agentView, View view,
					int position, long id) {
				hideResult();
				switchShape(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> agentView) {

			}
		});

		metalDrop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> agentView, View view,
					int position, long id) {

				hideResult();
			}

			@Override
			public void onNothingSelected(AdapterView<?> agentView) {

			}
		});

		// The base-class setup runs only after every view and listener here exists. The base-class
		// adapters weightAdapter and lenghtMmGaugeAdapter are attached only after it returns.
		super.onCreate(savedInstanceState);

		resultUnit.setAdapter(weightAdapter);
		// At start the mode is position 0, solving for weight, so the weight unit index is read
		// from the result spinner.
		weightSpinner = resultUnit;
		calculateWhatDrop.setAdapter(sheetCalculateAdapter);
		// The first row keeps this millimetre/gauge list for every shape, because switchShape
		// never replaces it; isFirstParamUnitGauge relies on that.
		firstParamDrop.setAdapter(lenghtMmGaugeAdapter);
	}

	@Override
	protected void onResume() {

		// These listeners are set again on every resume; each setter replaces the previous
		// listener, so repeated resumes do not stack handlers.
		resultUnit
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> agentView,
							View view, int position, long id) {
						hideResult();
					}

					@Override
					public void onNothingSelected(AdapterView<?> agentView) {

					}
				});
		calculateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shape position, not the calculate-what position, picks the formula family in
				// calculate.
				calculate(shapeDrop.getSelectedItemPosition());
			}
		});
		AdView mAdView = (AdView) findViewById(R.id.settings_banner);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		super.onResume();
	}

	private void calculate(int position) {
		// hide keyboard before showing result
		hideKeyboard();
		// Each check returns as soon as a field fails, so later fields are not checked and no
		// calculation runs.
		boolean valid = true;

		valid &= Utils.testValue(
				this,
				firstParamInput,
				String.format(getString(R.string.valid_value), firstParamLabel
						.getText().toString().replace(":", "")), calculateButton,
				isFirstParamUnitGauge());
		if (!valid)
			return;

		// Shapes 3, 4 and 6 hide the second row, so its leftover or empty text is not validated.
		if (position != 3 && position != 4 && position != 6) {
			valid &= Utils.testValue(
					this,
					secondParamInput,
					String.format(getString(R.string.valid_value),
							secondParamLabel.getText().toString()
									.replace(":", "")), calculateButton,
					isSecondParamUnitGauge());
		}
		if (!valid)
			return;

		// The third field never takes gauge units, hence the false flag.
		valid &= Utils.testValue(
				this,
				thirdParamInput,
				String.format(getString(R.string.valid_value), thirdParamLabel
						.getText().toString().replace(":", "")), calculateButton,
				false);
		if (!valid)
			return;

		// Stays zero if the shape position matches no case below; that zero is then converted and
		// displayed.
		BigDecimal result = new BigDecimal(0);
		BigDecimal metalDensity = getMetalDensity(metalDrop
				.getSelectedItemPosition());

		// Each branch converts every input with its row's selected unit before calling Formulas.
		// The mode constant comes first, and the argument order depends on the mode: dimensions
		// then length when solving for weight, but weight first and then dimensions otherwise.
		switch (position) {
		case 0:
		case 5:
			BigDecimal height = new BigDecimal(firstParamInput.getText()
					.toString());
			height = getConvertedInputParam(height, firstParamDrop.getAdapter(),
					firstParamDrop.getSelectedItemPosition());
			BigDecimal width = new BigDecimal(secondParamInput.getText()
					.toString());
			width = getConvertedInputParam(width, secondParamDrop.getAdapter(),
					secondParamDrop.getSelectedItemPosition());

			// Sheet modes: 0 solves weight from thickness, width and length; 1 solves length from
			// weight, thickness and width. Mode 2 reads the second row as a length
			// (switchCalculate relabels it), though it is still held in width, and solves for
			// width.
			if (calculateWhatDrop.getSelectedItemPosition() == 0) {
				
				BigDecimal length = new BigDecimal(thirdParamInput.getText()
						.toString());
				length = getConvertedInputParam(length,
						thirdParamDrop.getAdapter(),
						thirdParamDrop.getSelectedItemPosition());
				
				result = Formulas.calculateMeasureForSheet(
						Formulas.CALCULATE_WEIGHT, metalDensity, height, width,
						length);
			} else if (calculateWhatDrop.getSelectedItemPosition() == 1) {

				BigDecimal weight = new BigDecimal(thirdParamInput.getText()
						.toString());
				weight = getConvertedInputParam(weight,
						thirdParamDrop.getAdapter(),
						thirdParamDrop.getSelectedItemPosition());
				result = Formulas.calculateMeasureForSheet(
						Formulas.CALCULATE_LENGTH, metalDensity, weight, height,
						width);
			} else {

				BigDecimal weight = new BigDecimal(thirdParamInput.getText()
						.toString());
				weight = getConvertedInputParam(weight,
						thirdParamDrop.getAdapter(),
						thirdParamDrop.getSelectedItemPosition());
				
				result = Formulas.calculateMeasureForSheet(
						Formulas.CALCULATE_WIDTH, metalDensity, weight,
						height, width);
			}
			break;

		case 1:
			BigDecimal diameterOut = new BigDecimal(firstParamInput.getText()
					.toString());
			diameterOut = getConvertedInputParam(diameterOut,
					firstParamDrop.getAdapter(),
					firstParamDrop.getSelectedItemPosition());
			BigDecimal diameterInside = new BigDecimal(secondParamInput
					.getText().toString());
			diameterInside = getConvertedInputParam(diameterInside,
					secondParamDrop.getAdapter(),
					secondParamDrop.getSelectedItemPosition());
			// An inner diameter equal to or above the outer one leaves no wall. For example, outer
			// 20 and inner 20 give compareTo 0 and are rejected. The check runs after both values
			// pass getConvertedInputParam, so rows in different units are compared after
			// conversion.
			if (diameterInside.compareTo(diameterOut) >= 0) {
				SeltaniaToast.createAndShowToast(
						MetalActivity.this,
						String.format(
								getString(R.string.wrong_tube_values),
								firstParamLabel.getText(),
								secondParamLabel.getText()),
						Toast.LENGTH_LONG);
				firstParamInput.requestFocus();
				return;
			}
			// Tube and wire shapes have two modes only, so any non-zero position solves for
			// length.
			if (calculateWhatDrop.getSelectedItemPosition() == 0) {
				BigDecimal length = new BigDecimal(thirdParamInput.getText()
						.toString());
				length = getConvertedInputParam(length,
						thirdParamDrop.getAdapter(),
						thirdParamDrop.getSelectedItemPosition());
				result = Formulas.calculateMeasureForRoundTube(
						Formulas.CALCULATE_WEIGHT, metalDensity, diameterOut,
						diameterInside, length);
			} else {
				BigDecimal weight = new BigDecimal(thirdParamInput.getText()
						.toString());
				weight = getConvertedInputParam(weight,
						thirdParamDrop.getAdapter(),
						thirdParamDrop.getSelectedItemPosition());
				result = Formulas.calculateMeasureForRoundTube(
						Formulas.CALCULATE_LENGTH, metalDensity, weight,
						diameterOut, diameterInside);
			}
			break;

		case 2:
			BigDecimal diagonalSize = new BigDecimal(firstParamInput.getText()
					.toString());
			diagonalSize = getConvertedInputParam(diagonalSize,
					firstParamDrop.getAdapter(),
					firstParamDrop.getSelectedItemPosition());
			BigDecimal diagonalSizeInside = new BigDecimal(secondParamInput
					.getText().toString());
			diagonalSizeInside = getConvertedInputParam(diagonalSizeInside,
					secondParamDrop.getAdapter(),
					secondParamDrop.getSelectedItemPosition());
			// Same wall check as the round tube, applied to the outer and inner side sizes.
			if (diagonalSizeInside.compareTo(diagonalSize) >= 0) {
				SeltaniaToast.createAndShowToast(
						MetalActivity.this,
						String.format(
								getString(R.string.wrong_tube_values),
								firstParamLabel.getText(),
								secondParamLabel.getText()),
						Toast.LENGTH_LONG);
				firstParamInput.requestFocus();
				return;
			}
			if (calculateWhatDrop.getSelectedItemPosition() == 0) {
				BigDecimal length = new BigDecimal(thirdParamInput.getText()
						.toString());
				length = getConvertedInputParam(length,
						thirdParamDrop.getAdapter(),
						thirdParamDrop.getSelectedItemPosition());
				result = Formulas.calculateMeasureForSquareTube(
						Formulas.CALCULATE_WEIGHT, metalDensity,
						diagonalSize, diagonalSizeInside, length);
			} else {
				BigDecimal weight = new BigDecimal(thirdParamInput.getText()
						.toString());
				weight = getConvertedInputParam(weight,
						thirdParamDrop.getAdapter(),
						thirdParamDrop.getSelectedItemPosition());
				result = Formulas.calculateMeasureForSquareTube(
						Formulas.CALCULATE_LENGTH, metalDensity, weight,
						diagonalSize, diagonalSizeInside);
			}
			break;

		case 3:
			BigDecimal roundDiameter = new BigDecimal(firstParamInput.getText()
					.toString());
			roundDiameter = getConvertedInputParam(roundDiameter,
					firstParamDrop.getAdapter(),
					firstParamDrop.getSelectedItemPosition());
			if (calculateWhatDrop.getSelectedItemPosition() == 0) {
				BigDecimal length = new BigDecimal(thirdParamInput.getText()
						.toString());
				length = getConvertedInputParam(length,
						thirdParamDrop.getAdapter(),
						thirdParamDrop.getSelectedItemPosition());
				result = Formulas.calculateMeasureForRoundWire(
						Formulas.CALCULATE_WEIGHT, metalDensity,
						roundDiameter, length);
			} else {
				BigDecimal weight = new BigDecimal(thirdParamInput.getText()
						.toString());
				weight = getConvertedInputParam(weight,
						thirdParamDrop.getAdapter(),
						thirdParamDrop.getSelectedItemPosition());
				result = Formulas.calculateMeasureForRoundWire(
						Formulas.CALCULATE_LENGTH, metalDensity, weight,
						roundDiameter);
			}
			break;

		case 4:
			BigDecimal sideSize = new BigDecimal(firstParamInput.getText()
					.toString());
			sideSize = getConvertedInputParam(sideSize,
					firstParamDrop.getAdapter(),
					firstParamDrop.getSelectedItemPosition());
			if (calculateWhatDrop.getSelectedItemPosition() == 0) {
				BigDecimal length = new BigDecimal(thirdParamInput.getText()
						.toString());
				length = getConvertedInputParam(length,
						thirdParamDrop.getAdapter(),
						thirdParamDrop.getSelectedItemPosition());
				result = Formulas.calculateMeasureForSquareWire(
						Formulas.CALCULATE_WEIGHT, metalDensity, sideSize,
						length);
			} else {
				BigDecimal weight = new BigDecimal(thirdParamInput.getText()
						.toString());
				weight = getConvertedInputParam(weight,
						thirdParamDrop.getAdapter(),
						thirdParamDrop.getSelectedItemPosition());
				result = Formulas.calculateMeasureForSquareWire(
						Formulas.CALCULATE_LENGTH, metalDensity, weight,
						sideSize);
			}
			break;
		case 6:
			BigDecimal chordSize = new BigDecimal(firstParamInput.getText()
					.toString());
			chordSize = getConvertedInputParam(chordSize,
					firstParamDrop.getAdapter(),
					firstParamDrop.getSelectedItemPosition());
			if (calculateWhatDrop.getSelectedItemPosition() == 0) {
				BigDecimal length = new BigDecimal(thirdParamInput.getText()
						.toString());
				length = getConvertedInputParam(length,
						thirdParamDrop.getAdapter(),
						thirdParamDrop.getSelectedItemPosition());
				result = Formulas.calculateMeasureForHalfRoundWire(
						Formulas.CALCULATE_WEIGHT, metalDensity, chordSize,
						length);
			} else {
				BigDecimal weight = new BigDecimal(thirdParamInput.getText()
						.toString());
				weight = getConvertedInputParam(weight,
						thirdParamDrop.getAdapter(),
						thirdParamDrop.getSelectedItemPosition());
				result = Formulas.calculateMeasureForHalfRoundWire(
						Formulas.CALCULATE_LENGTH, metalDensity, weight,
						chordSize);
			}
			break;
		}

		// The result is converted to the chosen unit, then rounded half up to three places:
		// 12.3455 becomes 12.346 and 0.0004 becomes 0.000.
		String resultText = getConvertedOutputParam(result,
				resultUnit.getAdapter(),
				resultUnit.getSelectedItemPosition())
				.setScale(3, RoundingMode.HALF_UP).toString();
		// Shows the selected mode's label, then on a new line the value and the short unit name
		// from getResultUnitText.
		resultValue.setText(calculateWhatDrop.getSelectedItem().toString()
				+ "\n" + resultText + " " + getResultUnitText());

		showResult();
		ensureResultVisibility();
	}

	private void ensureResultVisibility() {
		// Posting defers the scroll until the newly shown result has been laid out, so fullScroll
		// reaches the real bottom.
		final ScrollView scroll = (ScrollView) findViewById(R.id.scroll_view);
		scroll.post(new Runnable() {
			public void run() {
				scroll.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	private String getResultUnitText() {
		Resources resources = this.getResources();
		// The short-unit arrays are indexed by the spinner position, so each array must list units
		// in the same order as its spinner. Returns null when resultUnit holds neither adapter.
		if (weightAdapter.equals(resultUnit.getAdapter())) {
			return resources.getStringArray(R.array.weight_units_short)[resultUnit
					.getSelectedItemPosition()];

		} else if (lenghtMmInchAdapter.equals(resultUnit.getAdapter())) {
			return resources.getStringArray(R.array.length_units_inch_short)[resultUnit
					.getSelectedItemPosition()];
		}
		return null;
	}

	protected BigDecimal getConvertedOutputParam(BigDecimal value,
			SpinnerAdapter adapter, int index) {

		// Index 1 returns the value unchanged, so Formulas results are taken to be in that unit
		// already. Every index above 2 falls through to the DWT conversion.
		if (adapter.equals(weightAdapter)) {
			switch (index) {
			case 0:
				value = Formulas.convertGramToOunce(value);
				break;
			case 1:

				break;
			case 2:
				value = Formulas.convertGramToKilo(value);
				break;
			default:
				value = Formulas.convertGramToDWT(value);
				break;
			}

		} else {
			// Any adapter other than weightAdapter is treated as a length list. Index 1 converts
			// millimetres to inches; every other index passes the value through.
			switch (index) {
			case 0:
				break;
			case 1:
				value = Formulas.convertMMToInch(value);
				break;

			default:
				break;
			}
		}
		return value;
	}

	private BigDecimal getMetalDensity(int position) {
		// Positions must follow the order of R.array.metals. Any position outside 0 to 6 returns
		// zero.
		BigDecimal result = new BigDecimal(0);
		switch (position) {
		case 0:
			result = new BigDecimal(0.0114);
			break;
		case 1:
			result = new BigDecimal(0.01285);
			break;
		case 2:
			result = new BigDecimal(0.0156);
			break;
		case 3:
			result = new BigDecimal(0.0104);
			break;
		case 4:
			result = new BigDecimal(0.0105);
			break;
		case 5:
			result = new BigDecimal(0.02146);
			break;
		case 6:
			result = new BigDecimal(0.02153);
			break;

		default:
			break;
		}

		return result;
	}

	private void switchCalculate(int position) {
		// empty previously entered value for weight or length
		thirdParamInput.setText("");
		// When leaving mode 2, the second row goes back to meaning width, so the length typed
		// there is dropped.
		if (previousCalculateWhatIndex == 2) {
			// if length was set previously
			secondParamInput.setText("");
		}

		if (position == 0) {
			// width or thickness and length
			if (shapeDrop.getSelectedItemPosition() == 0
					|| shapeDrop.getSelectedItemPosition() == 5) {
				firstParamLabel.setText(R.string.thickness);
				secondParamLabel.setText(R.string.width);
			}

			thirdParamLabel.setText(R.string.length);
			// Adapters are swapped only when they differ, because setAdapter resets the spinner's
			// selection and would discard the unit the user chose.
			if (!lenghtMmInchAdapter.equals(thirdParamDrop.getAdapter())) {
				thirdParamDrop.setAdapter(lenghtMmInchAdapter);
			}

			// set weight units for result
			if (!weightAdapter.equals(resultUnit.getAdapter())) {
				resultUnit.setAdapter(weightAdapter);
				weightSpinner = resultUnit;
			}

		} else if (position == 1) {
			// weight
			if (shapeDrop.getSelectedItemPosition() == 0
					|| shapeDrop.getSelectedItemPosition() == 5) {
				firstParamLabel.setText(R.string.thickness);
				secondParamLabel.setText(R.string.width);
			}
			thirdParamLabel.setText(R.string.weight);
			if (!weightAdapter.equals(thirdParamDrop.getAdapter())) {
				thirdParamDrop.setAdapter(weightAdapter);
				// Weight is now an input, so the weight unit index is read from the third row
				// instead of the result spinner.
				weightSpinner = thirdParamDrop;
			}
			// set length units for result
			if (!lenghtMmInchAdapter.equals(resultUnit.getAdapter())) {
				resultUnit.setAdapter(lenghtMmInchAdapter);
			}
		} else if (position == 2) {
			// empty length field
			secondParamInput.setText("");
			// length
			secondParamLabel.setText(R.string.length);
			// In this mode the second row holds a length, so it is given the millimetre/inch list.
			if (!lenghtMmInchAdapter.equals(secondParamDrop.getAdapter())) {
				secondParamDrop.setAdapter(lenghtMmInchAdapter);
			}
			thirdParamLabel.setText(R.string.weight);
			if (!weightAdapter.equals(thirdParamDrop.getAdapter())) {
				thirdParamDrop.setAdapter(weightAdapter);
				weightSpinner = thirdParamDrop;
			}
			// set length units for result
			if (!lenghtMmInchAdapter.equals(resultUnit.getAdapter())) {
				resultUnit.setAdapter(lenghtMmInchAdapter);
			}
		}
		// Recorded last, so the check at the top of the next call compares against the mode being
		// left.
		previousCalculateWhatIndex = position;
	}

	private void switchShape(int position) {
		// All three inputs are cleared because each row's meaning changes with the shape.
		firstParamInput.setText("");
		secondParamInput.setText("");
		thirdParamInput.setText("");
		switch (position) {
		case 0:
			// sheet thickness and width
			firstParamLabel.setText(R.string.thickness);
			// Keeps the label in step with the mode still selected: in mode 2 the second row is a
			// length.
			secondParamLabel.setText(previousCalculateWhatIndex == 2 ? R.string.length : R.string.width);
			if (!lenghtMmInchAdapter.equals(secondParamDrop.getAdapter())) {
				secondParamDrop.setAdapter(lenghtMmInchAdapter);
			}
			secondParamLayout.setVisibility(View.VISIBLE);
			if (!(sheetCalculateAdapter.equals(calculateWhatDrop.getAdapter()))) {
				calculateWhatDrop.setAdapter(sheetCalculateAdapter);
			}
			break;

		case 1:
			// outer and inner diameters
			firstParamLabel.setText(R.string.outer_diameter);
			secondParamLabel.setText(R.string.inner_diameter);
			// Tubes accept the inner size in gauge, and isSecondParamUnitGauge recognises gauge
			// only for shapes 1 and 2.
			secondParamDrop.setAdapter(lenghtMmGaugeAdapter);
			secondParamLayout.setVisibility(View.VISIBLE);
			if (!(othersCalculateAdapter.equals(calculateWhatDrop.getAdapter()))) {
				calculateWhatDrop.setAdapter(othersCalculateAdapter);
			}
			break;

		case 2:
			// outer and inner side length
			firstParamLabel.setText(R.string.outer_side_length);
			secondParamLabel.setText(R.string.inner_side_length);
			secondParamDrop.setAdapter(lenghtMmGaugeAdapter);
			secondParamLayout.setVisibility(View.VISIBLE);
			if (!(othersCalculateAdapter.equals(calculateWhatDrop.getAdapter()))) {
				calculateWhatDrop.setAdapter(othersCalculateAdapter);
			}
			break;

		case 3:
			// round diameter
			firstParamLabel.setText(R.string.diameter);
			// The hidden row is also skipped by validation and never read by calculate for this
			// shape.
			secondParamLayout.setVisibility(View.GONE);
			if (!(othersCalculateAdapter.equals(calculateWhatDrop.getAdapter()))) {
				calculateWhatDrop.setAdapter(othersCalculateAdapter);
			}
			break;

		case 4:
			// square length
			firstParamLabel.setText(R.string.width);
			secondParamLayout.setVisibility(View.GONE);
			if (!(othersCalculateAdapter.equals(calculateWhatDrop.getAdapter()))) {
				calculateWhatDrop.setAdapter(othersCalculateAdapter);
			}
			break;
		case 5:
			// sheet thickness and width
			firstParamLabel.setText(R.string.thickness);
			secondParamLabel.setText(previousCalculateWhatIndex == 2 ? R.string.length : R.string.width);
			// Unlike case 0, the millimetre/inch list is set here even if it is already attached.
			secondParamDrop.setAdapter(lenghtMmInchAdapter);
			secondParamLayout.setVisibility(View.VISIBLE);
			if (!(sheetCalculateAdapter.equals(calculateWhatDrop.getAdapter()))) {
				calculateWhatDrop.setAdapter(sheetCalculateAdapter);
			}
			break;

		case 6:
			// round diameter
			firstParamLabel.setText(R.string.diameter);
			secondParamLayout.setVisibility(View.GONE);
			if (!(othersCalculateAdapter.equals(calculateWhatDrop.getAdapter()))) {
				calculateWhatDrop.setAdapter(othersCalculateAdapter);
			}
			break;
		}
	}

	@Override
	protected int getMetalIndex() {
		// Groups metal positions: 0 to 2 give 0, 3 and 4 give 1, 5 and above give 2. For example,
		// position 4 returns 1, and no selection (position -1) returns 0.
		Spinner drop = (Spinner) findViewById(R.id.metal_drop);
		if (drop.getSelectedItemPosition() <= 2)
			return 0;
		else if (drop.getSelectedItemPosition() > 2
				&& (drop.getSelectedItemPosition() == 3 || drop
						.getSelectedItemPosition() == 4))
			return 1;

		return 2;
	}

	public void openFeedbackActivity(View view) {
		startActivity(new Intent().setClass(this, FeedbackActivity.class));
	}

	public void openFAQ(View view) {
		Uri uri = Uri
				.parse("https://shop.example/help/faq_selling_scrap.html#");
		// Hands the link to whichever installed app handles ACTION_VIEW for it.
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	@Override
	protected void hideResult() {
		resultLayout.setVisibility(View.GONE);
	}

	private boolean isFirstParamUnitGauge() {
		// Position 1 of the first row's millimetre/gauge list is the gauge unit.
		return firstParamDrop.getSelectedItemPosition() == 1;
	}

	private boolean isSecondParamUnitGauge() {
		// Position 1 means gauge only for tubes, where the second row uses the gauge list. For
		// sheets the same position is inches, so the shape check keeps inches from being treated
		// as gauge.
		return (shapeDrop.getSelectedItemPosition() == 1 || shapeDrop
				.getSelectedItemPosition() == 2)
				&& (secondParamDrop.getSelectedItemPosition() == 1);
	}

	@Override
	protected int getSelectedWeightIndex() {
		// Falls back to index 0 when no weight spinner has been recorded yet.
		int weightIndx = 0;
		if (weightSpinner != null) {
			weightIndx = weightSpinner.getSelectedItemPosition();
		} 
		return weightIndx;
	}

}
