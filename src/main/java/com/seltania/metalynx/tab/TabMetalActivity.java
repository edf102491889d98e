/*
 * Drives a metal calculator screen: from a chosen metal, purity and shape it works out a weight
 * from dimensions, or a length or width from a weight. Listeners set in onCreate keep the form
 * consistent. A change of shape, target measure or unit hides any shown result, clears the inputs
 * whose meaning changed and swaps which unit radio groups are visible. Those visibilities are the
 * shared state that later picks unit types 160, 161 and 162 for conversion. When the calculate
 * button is pressed, calculate checks the fields, converts them to inner units, picks a Formulas
 * method by shape and target, then converts the result to the output unit and shows it rounded to
 * three decimals.
 */
package com.seltania.metalynx.tab;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltania.metalynx.R;
import com.seltania.metalynx.phone.FeedbackActivity;
import com.seltania.metalynx.utils.DecimalDigitsInputFilter;
import com.seltania.metalynx.utils.Formulas;
import com.seltania.metalynx.utils.SeltaniaToast;
import com.seltania.metalynx.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Uses calculateButton, resultLayout, resultValue and getConvertedInputParam from
 * TabCommonCalculatorActivity, and passes itself as text watcher for the three inputs.
 */
public class TabMetalActivity extends TabCommonCalculatorActivity {

    /**
     * Shared checked-change listeners. All of them hide the result, and three of them also clear
     * the input whose unit the group selects, so a number typed for the old unit is not read in
     * the new one.
     */
    private RadioGroup.OnCheckedChangeListener hideResultAction;
    private RadioGroup.OnCheckedChangeListener hideResultAndClearFirstAction;
    private RadioGroup.OnCheckedChangeListener hideResultAndClearSecondAction;
    private RadioGroup.OnCheckedChangeListener hideResultAndClearThirdAction;
    
	private View secondParamLayout;
	private View placeHolder;
	private EditText firstParamInput;
	private EditText secondParamInput;
	private EditText thirdParamInput;
	private TextView firstParamLabel;
	private TextView secondParamLabel;
	private TextView thirdParamLabel;
	private RadioGroup shapeRadioGroup;
	/**
	 * Target measure (0 weight, 1 length, 2 width) from the last switchCalculate call; starts at
	 * 0. switchShape reads it to label the second field, and switchCalculate reads it to clear the
	 * second field when leaving width mode.
	 */
	private int previousCalculateWhatIndex;
	private RadioGroup calculateWhatRadioGroup;
	private RadioGroup goldPurityRadioGroup;
	private RadioGroup silverPurityRadioGroup;
	private RadioGroup platinumPurityRadioGroup;
	private RadioGroup thirdParamWeightRadioGroup;
	private RadioGroup firstParamRadioGroup;
	private RadioGroup secondParamMIRadioGroup;	
	private RadioGroup secondParamMGRadioGroup;	
	private RadioGroup thirdParamLengthRadioGroup;
	private RadioGroup resultUnitWeightRadioGroup;
	private RadioGroup resultUnitLengthRadioGroup;
	private RadioGroup metalRadioGroup;

    @Override
    protected void onCreate(Bundle icicle) {
        Utils.applyLanguageSettings(this);
        // Must run before any findViewById below, which would otherwise find no views and return
        // null.
        setContentView(R.layout.metal);
        
        hideResultAction = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				hideResult();
			}
		};
		
		hideResultAndClearFirstAction = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				hideResult();
				firstParamInput.setText("");
			}
		};
		
    	hideResultAndClearSecondAction = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				hideResult();
				secondParamInput.setText("");
			}
		};
		
    	hideResultAndClearThirdAction = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				hideResult();
				thirdParamInput.setText("");
			}
		};
		
	    metalRadioGroup = (RadioGroup)findViewById(R.id.metal_radio_group);

	    goldPurityRadioGroup = (RadioGroup) findViewById(R.id.gold_metal_purity_radio_group);
	    silverPurityRadioGroup = (RadioGroup) findViewById(R.id.silver_metal_purity_radio_group);
	    platinumPurityRadioGroup = (RadioGroup) findViewById(R.id.platinum_metal_purity_radio_group);
	    
	    shapeRadioGroup = (RadioGroup)findViewById(R.id.metal_shape_radio_group);

	    calculateWhatRadioGroup = (RadioGroup)findViewById(R.id.metal_calculate_radio_group);
	    
	    firstParamLabel = (TextView)findViewById(R.id.first_param_label);
	    firstParamInput = (EditText)findViewById(R.id.first_param_input);
	    firstParamInput.addTextChangedListener(this);
	    // All three inputs get the same filter settings and the same text watcher.
	    firstParamInput.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5, 3, false) });
	    
	    firstParamRadioGroup = (RadioGroup)findViewById(R.id.metal_length_unit_1st_radio_group);
	    // A unit change on the first field clears only that field; the other two keep their
	    // values.
	    firstParamRadioGroup.setOnCheckedChangeListener(hideResultAndClearFirstAction);

	    secondParamMIRadioGroup = (RadioGroup)findViewById(R.id.metal_length_unit_2nd_mi_radio_group);
	    secondParamMGRadioGroup = (RadioGroup)findViewById(R.id.metal_length_unit_2nd_mg_radio_group);

	    secondParamLabel = (TextView)findViewById(R.id.second_param_label);
	    secondParamInput = (EditText)findViewById(R.id.second_param_input);
	    secondParamInput.addTextChangedListener(this);
	    secondParamInput.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5, 3, false) });
	    
	    secondParamLayout = findViewById(R.id.second_param_layout);
	    placeHolder = findViewById(R.id.place_holder);
	    
	    // Both second-field unit groups share one clearing listener. The update methods keep only
	    // one of them visible at a time.
	    secondParamMIRadioGroup.setOnCheckedChangeListener(hideResultAndClearSecondAction);
	    secondParamMGRadioGroup.setOnCheckedChangeListener(hideResultAndClearSecondAction);

	    thirdParamLabel = (TextView)findViewById(R.id.length_weight_label);
	    thirdParamInput = (EditText)findViewById(R.id.length_weight_input);
	    thirdParamInput.addTextChangedListener(this);
	    thirdParamInput.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5, 3, false) });

	    thirdParamLengthRadioGroup = (RadioGroup)findViewById(R.id.metal_lenght_unit_3rd_radio_group);
        thirdParamWeightRadioGroup = (RadioGroup)findViewById(R.id.metal_weight_unit_3rd_radio_group);
        
        thirdParamLengthRadioGroup.setOnCheckedChangeListener(hideResultAndClearThirdAction);
        thirdParamWeightRadioGroup.setOnCheckedChangeListener(hideResultAndClearThirdAction);

        resultUnitWeightRadioGroup = (RadioGroup)findViewById(R.id.metal_weight_result_unit_radio_group);
        resultUnitLengthRadioGroup = (RadioGroup)findViewById(R.id.metal_length_result_unit_radio_group);
        
        resultUnitWeightRadioGroup.setOnCheckedChangeListener(hideResultAction);
        resultUnitLengthRadioGroup.setOnCheckedChangeListener(hideResultAction);
        
        goldPurityRadioGroup.setOnCheckedChangeListener(hideResultAction);
	    silverPurityRadioGroup.setOnCheckedChangeListener(hideResultAction);
	    platinumPurityRadioGroup.setOnCheckedChangeListener(hideResultAction);

	    // Reads the new target from the radio ids rather than checkedId, then relabels the fields
	    // and swaps unit groups through switchCalculate.
	    calculateWhatRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    		@Override
    		public void onCheckedChanged(RadioGroup group, int checkedId) {
    			hideResult();
    			switchCalculate(getWhatToCalculateIndex());
    		}
    	});

	    // switchShape clears all three inputs and may also check the weight radio, which in turn
	    // fires the calculate-what listener above.
	    shapeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    		@Override
    		public void onCheckedChanged(RadioGroup group, int checkedId) {
    			hideResult();
    			switchShape(getShapeIndex());
    		}
    	});
	    
		metalRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				hideResult();
				// The isDisplayingPrice branch chooses between readSelectedSettings and passing
				// the metal index to the parent LargeTabs activity.
				refreshSpotPriceData(false);
				if(isDisplayingPrice()) {
	    			readSelectedSettings();	    			
				} else {
					((LargeTabs) getParent()).setCurrentMetalIndex(getMetalIndex());
				}
				// updatePurity shows the new metal's purity group and checks its first option, so
				// getPurityIndex never reads a purity left over from another metal.
				updatePurity(getMetalIndex());
				updatePriceHeader();
			}
		});
        super.onCreate(icicle);

        // Repeats the metal listener's branch for the metal selected at start-up, for which no
        // checked-change event has fired.
        if(isDisplayingPrice()) {
			readSelectedSettings();	    			
		} else {
			((LargeTabs) getParent()).setCurrentMetalIndex(getMetalIndex());
		}
        updatePriceHeader();
    }
    
    @Override
    protected void onResume() {
    	// The shape index is read when the button is clicked, not when the listener is set, so it
    	// always follows the current radio selection.
    	calculateButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			calculate(getShapeIndex());
    		}
    	});
    	
    	prepareBanner(R.id.banner_left);        
    	
    	super.onResume();
    };
    
    /**
     * Calculates the selected measure (weight, length or width) for the given shape
     */
    private void calculate(int shapeIndex) {
    	// Validation stops at the first bad field, so only one error is reported per press. Each
    	// message uses the field's label with its colon removed.
    	hideKeyboard();
    	
    	boolean success = true;
    	
		// The gauge flag is passed so that testValue can treat a gauge entry differently from a
		// millimetre value.
		success &= Utils.testValue(this, firstParamInput, String.format(getString(R.string.valid_value), firstParamLabel.getText().toString().replace(":", "")), calculateButton, isFirstParamUnitGauge());
		
		if(!success) {
			return;
		}
		
		// Shapes 3, 4 and 6 (round, square and half-round wire) hide the second field, so it is
		// checked only for sheet, tubes and rectangular wire.
		if(shapeIndex != 3 && shapeIndex != 4 && shapeIndex != 6) {
			success &= Utils.testValue(this, secondParamInput, String.format(getString(R.string.valid_value), secondParamLabel.getText().toString().replace(":", "")), calculateButton, isSecondParamUnitGauge());
			
			if(!success) {
				return;
			}
		}
		
		// The third field holds a length or a weight, never a gauge, so false is always passed
		// here.
		success &= Utils.testValue(this, thirdParamInput, String.format(getString(R.string.valid_value), thirdParamLabel.getText().toString().replace(":", "")), calculateButton, false);
		
		if(!success) {
			return;
		}
		
		BigDecimal input1 = new BigDecimal(firstParamInput.getText().toString());
		input1 = getConvertedInputParam(input1, getFirstParamUnitType(), getFirstParamUnitIndex());
		
		BigDecimal input2 = null;
		// Parse errors are swallowed so that a hidden, empty second field leaves input2 null. For
		// example, with round wire the second text is empty, BigDecimal throws, input2 stays null,
		// and the wire formulas never read it.
		try {
			input2 = new BigDecimal(secondParamInput.getText().toString());
			input2 = getConvertedInputParam(input2, getSecondParamUnitType(), getSecondParamUnitIndex());
		} catch(Exception e) { }
		
		BigDecimal input3 = null;
		try {
			input3 = new BigDecimal(thirdParamInput.getText().toString());
			input3 = getConvertedInputParam(input3, getThirdParamUnitType(), getThirdParamUnitIndex());
		} catch(Exception e) { }
		
		BigDecimal result = new BigDecimal(0);
		// Looked up per press, so a metal or purity change always takes effect. An unmatched pair
		// gives a density of 0.
		BigDecimal purityDensity = getMetalDensity(getMetalIndex(), getPurityIndex());
		
		// The Formulas argument order depends on the target. For weight it is dimensions then
		// length (input1, input2, input3). For length or width the weight (input3) comes first,
		// followed by the remaining dimensions. A shape index of -1 matches no case, so result
		// stays 0.
		switch(shapeIndex) {
			case 0:
			case 5:
				if(this.getWhatToCalculateIndex() == 0) {
					result = Formulas.calculateMeasureForSheet(Formulas.CALCULATE_WEIGHT, purityDensity, input1, input2, input3);				
				} else if(this.getWhatToCalculateIndex() == 1) {
					// For length and width of a sheet, input2 holds width or length, as set by the
					// label switching in switchCalculate.
					result = Formulas.calculateMeasureForSheet(Formulas.CALCULATE_LENGTH, purityDensity, input3, input1, input2);				
				} else {
					result = Formulas.calculateMeasureForSheet(Formulas.CALCULATE_WIDTH, purityDensity, input3, input1, input2);				
				}
				break;
			case 1:
				// Both diameters have already been converted to inner units, so the check holds
				// even if they were entered in different units. An equal pair, such as outer 10
				// and inner 10, gives compareTo 0 and is rejected like a larger inner value.
				if(input2.compareTo(input1) >= 0) {
					SeltaniaToast.createAndShowToast(this,String.format(getString(R.string.wrong_tube_values), firstParamLabel.getText(), secondParamLabel.getText()), Toast.LENGTH_LONG);
					firstParamInput.requestFocus();
					return;
				}
				if(this.getWhatToCalculateIndex() == 0) {
					result = Formulas.calculateMeasureForRoundTube(Formulas.CALCULATE_WEIGHT, purityDensity, input1, input2, input3);				
				} else {
					result = Formulas.calculateMeasureForRoundTube(Formulas.CALCULATE_LENGTH, purityDensity, input3, input1, input2);				
				}
				break;
			case 2:
				if(input2.compareTo(input1) >= 0) {
					SeltaniaToast.createAndShowToast(this, String.format(getString(R.string.wrong_tube_values), firstParamLabel.getText(), secondParamLabel.getText()), Toast.LENGTH_LONG);
					firstParamInput.requestFocus();
					return;
				}
				if(this.getWhatToCalculateIndex() == 0) {
					result = Formulas.calculateMeasureForSquareTube(Formulas.CALCULATE_WEIGHT, purityDensity, input1, input2, input3);				
				} else {
					result = Formulas.calculateMeasureForSquareTube(Formulas.CALCULATE_LENGTH, purityDensity, input3, input1, input2);				
				}
				break;
			case 3:
				if(this.getWhatToCalculateIndex() == 0) {
					result = Formulas.calculateMeasureForRoundWire(Formulas.CALCULATE_WEIGHT, purityDensity, input1, input3);				
				} else {
					result = Formulas.calculateMeasureForRoundWire(Formulas.CALCULATE_LENGTH, purityDensity, input3, input1);				
				}
				break;
			case 4:
				if(this.getWhatToCalculateIndex() == 0) {
					result = Formulas.calculateMeasureForSquareWire(Formulas.CALCULATE_WEIGHT, purityDensity, input1, input3);				
				} else {
					result = Formulas.calculateMeasureForSquareWire(Formulas.CALCULATE_LENGTH, purityDensity, input3, input1);				
				}
				break;
			case 6:
				if(this.getWhatToCalculateIndex() == 0) {
					result = Formulas.calculateMeasureForHalfRoundWire(Formulas.CALCULATE_WEIGHT, purityDensity, input1, input3);				
				} else {
					result = Formulas.calculateMeasureForHalfRoundWire(Formulas.CALCULATE_LENGTH, purityDensity, input3, input1);				
				}
				break;
		}
		
		// Converts from inner units to the selected output unit, then rounds half up to three
		// places; for example 12.34567 becomes 12.346.
		result = getConvertedOutputParam(result, getResultUnitType(), getResultUnitIndex()).setScale(3, RoundingMode.HALF_UP);
		
		String resultUnitText = getResultUnitText();
		
		String resultString = result.toString();
		
		resultValue.setText(resultString + " " + resultUnitText);
		showResult();
		
		ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_view);
		// Scrolls so that the top of the layout two levels above the calculate button is at the
		// top of the screen, bringing the shown result into view.
		scrollView.scrollTo(0, ((LinearLayout)calculateButton.getParent().getParent()).getTop());
    }
    
    /**
     * Processes a conversion from inner units to output units.
     * Unit types: 160 weight, 161 length, 162 millimeters or gauge.
     */
    protected BigDecimal getConvertedOutputParam(BigDecimal param, int lastFieldType, int lastFiledSubType) {        	        	
    	// Any type other than 160 is treated as a length. For weight, a subtype outside 0 to 2,
    	// including -1 when nothing is checked, takes the DWT branch.
    	if (lastFieldType == 160) {
    		if (lastFiledSubType == 0) {
    			//from gram to ounces   			
    			param = Formulas.convertGramToOunce(param);
    		} else if(lastFiledSubType == 1) {
    			//from gram to gram    			
    			param = param;
    		} else if(lastFiledSubType == 2) {
    			//from gram to kilo    			
    			param = Formulas.convertGramToKilo(param);
    		} else {
    			// from gram to DWT 
    			param = Formulas.convertGramToDWT(param);
    		}
    	} else {
    		// For length only subtype 1 converts to inches; 0 and any other value leave
    		// millimetres unchanged.
    		if (lastFiledSubType == 1) {
    			//from mm to inch			
    			param = Formulas.convertMMToInch(param);
    		} else {
    			//from mm to mm    			
    			param = param;
    		}
    	}
    	
    	return param;
    }
    
    /**
     * Returns density of a specified metal
     */
    private BigDecimal getMetalDensity(int metal, int purityIndex) {
    	// Purity indexes follow getPurityIndex: for gold 0 to 2 are 10k, 14k and 18k. For
    	// platinum, 0 is the pure radio and 1 the 90 radio. Any other metal and purity pair falls
    	// through to 0.
    	if (metal == 0) {
    		switch (purityIndex) {
			case 0:
				return new BigDecimal(0.0114);
			case 1:
				return new BigDecimal(0.01285);
			case 2:
				return new BigDecimal(0.01560);
			}
    	} else if (metal == 1) {
    		switch (purityIndex) {
			case 0:
				return new BigDecimal(0.0104);
			case 1:
				return new BigDecimal(0.0105);
			}
    	} else if (metal == 2) {
    		switch (purityIndex) {
			case 0:
				return new BigDecimal(0.02146);
			case 1:
				return new BigDecimal(0.02153);
			}
    	}
    	
    	return new BigDecimal(0);
    }

    /**
     * Switches calculate parameter
     */
    private void switchCalculate(int whatToCalculateIndex) {
    	// The third field switches between length and weight with the target, so its old value
    	// would be read in the wrong quantity.
    	thirdParamInput.setText("");
        // Width mode (2) used the second field for length. Leaving it clears that value before the
        // field goes back to meaning width.
        if (previousCalculateWhatIndex == 2) {
        	secondParamInput.setText("");
        }
        if (whatToCalculateIndex == 0) {
        	// Labels are reset here only for sheet and rectangular wire. For the other shapes the
        	// labels set by switchShape already fit, since length and weight use the same first
        	// field.
        	if (getShapeIndex() == 0 || getShapeIndex() == 5 ) {
        		firstParamLabel.setText(R.string.thickness);
        		secondParamLabel.setText(R.string.width);
        	}
        	thirdParamLabel.setText(R.string.length);
        	// The update calls only act when the needed group is hidden. Moving between two
        	// targets that share a unit kind keeps the user's unit choice.
        	updateThirdParamUnit(161);
        	updateResultUnit(160);
        } else if (whatToCalculateIndex == 1) {
        	if (getShapeIndex() == 0 || getShapeIndex() == 5) {
        		firstParamLabel.setText(R.string.thickness);
        		secondParamLabel.setText(R.string.width);
        	}
        	thirdParamLabel.setText(R.string.weight);
        	updateThirdParamUnit(160);
        	updateResultUnit(161);
        } else if (whatToCalculateIndex == 2) {
        	// In width mode the second field takes a length, so its unit group must be the
        	// mm-or-inch one (161).
        	secondParamInput.setText("");
        	secondParamLabel.setText(R.string.length);
        	thirdParamLabel.setText(R.string.weight);
        	updateSecondParamUnit(161);
        	updateThirdParamUnit(160);
        	updateResultUnit(161);
        }
        // Saved last, so the clearing check above compares the new target with the one before it.
        previousCalculateWhatIndex = whatToCalculateIndex;
    }
    
    /**
     * Switches shape parameter
     */
    private void switchShape(int shapeIndex) {
    	firstParamInput.setText("");
        secondParamInput.setText("");
        thirdParamInput.setText("");
        
        // Runs first because it may check the weight radio, which fires switchCalculate. The
        // shape-specific labels set below then overwrite whatever switchCalculate set.
        updateWhatToCalculate(shapeIndex);
        
        switch (shapeIndex) {
			// Rectangular sheet
			case 0:
				firstParamLabel.setText(R.string.thickness);
				// Keeps the second label consistent with the width mode chosen before this shape
				// change.
				secondParamLabel.setText(previousCalculateWhatIndex == 2 ? R.string.length : R.string.width);
				if (getSecondParamUnitType() != 161) {
					updateSecondParamUnit(161);
				}
				secondParamLayout.setVisibility(View.VISIBLE);
				placeHolder.setVisibility(View.GONE);
				break;
			// Round tube
			case 1:
				firstParamLabel.setText(R.string.outer_diameter);
				secondParamLabel.setText(R.string.inner_diameter);
				// The tube's inner measure can be entered in mm or gauge, so the mm-or-gauge group
				// (162) is shown.
				updateSecondParamUnit(162);
				secondParamLayout.setVisibility(View.VISIBLE);
				placeHolder.setVisibility(View.GONE);
				break;
			// Square tube
			case 2:
				firstParamLabel.setText(R.string.outer_side_length);
				secondParamLabel.setText(R.string.inner_side_length);
				updateSecondParamUnit(162);
				secondParamLayout.setVisibility(View.VISIBLE);
				placeHolder.setVisibility(View.GONE);
				break;
			// Round wire
			case 3:
				firstParamLabel.setText(R.string.diameter);
				// Single-measure shapes hide the second field and show the placeholder in its
				// place. calculate then skips checking that field.
				secondParamLayout.setVisibility(View.GONE);
				placeHolder.setVisibility(View.VISIBLE);
				break;
			// Square wire
			case 4:
				firstParamLabel.setText(R.string.width);
				secondParamLayout.setVisibility(View.GONE);
				placeHolder.setVisibility(View.VISIBLE);
				break;
			// Rectangular wire
			case 5:
				firstParamLabel.setText(R.string.thickness);
				secondParamLabel.setText(previousCalculateWhatIndex == 2 ? R.string.length : R.string.width);
				updateSecondParamUnit(161);
				secondParamLayout.setVisibility(View.VISIBLE);
				placeHolder.setVisibility(View.GONE);
				break;
			// Half-round wire
			case 6:
				firstParamLabel.setText(R.string.diameter);
				secondParamLayout.setVisibility(View.GONE);
				placeHolder.setVisibility(View.VISIBLE);
				break;
		}
    }
    
	@Override
	protected int getMetalIndex() {
		// Any id other than gold or silver, including -1 when nothing is checked, maps to 2.
		int selected = metalRadioGroup.getCheckedRadioButtonId();
		if(selected == R.id.gold_radio) {
			return 0;
		} else if(selected == R.id.silver_radio) {
			return 1;
		} else {
			return 2;
		}
	}
	
    public void openFeedbackActivity(View v){
    	startActivity(new Intent().setClass(this, FeedbackActivity.class));
    }
    
	@Override
	protected void hideResult() {		
		resultLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Indexes 0 to 6 are the ones calculate and switchShape switch on; -1 means no shape is
	 * checked.
	 */
	private int getShapeIndex() {
		switch(shapeRadioGroup.getCheckedRadioButtonId()) {
			case R.id.shape_sheet_radio:
				return 0;
			case R.id.shape_round_tube_radio:
				return 1;
			case R.id.shape_square_tube_radio:
				return 2;
			case R.id.shape_round_wire_radio:
				return 3;
			case R.id.shape_square_wire_radio:
				return 4;
			case R.id.shape_rect_wire_radio:
				return 5;
			case R.id.shape_half_round_wire_radio:
				return 6;
		}
		return -1;
	}
	
	/**
	 * Reads the purity group of the current metal only. It returns -1 if no option there is
	 * checked, which gives a density of 0.
	 */
	private int getPurityIndex() {
		int metal = this.getMetalIndex();
		// gold
		if(metal == 0) {
	        switch (goldPurityRadioGroup.getCheckedRadioButtonId()) {
			case R.id.radio_gold_10k:
				return 0;			
			case R.id.radio_gold_14k:
				return 1;			
			case R.id.radio_gold_18k:
				return 2;			
			}
		// silver
		} else if(metal == 1) {			
	        switch (silverPurityRadioGroup.getCheckedRadioButtonId()) {
			case R.id.radio_silver_pure:
				return 0;			
			case R.id.radio_silver_sterling:
				return 1;			
			}
		// platinum
		} else if(metal == 2) {			
			switch (platinumPurityRadioGroup.getCheckedRadioButtonId()) {
			case R.id.radio_platinum_90:
				return 1;			
			case R.id.radio_platinum_pure:
				return 0;			
			}
		}
		return -1;
	}
	
	/**
	 * Returns:
	 * 0: to calculate weight
	 * 1: to calculate length
	 * 2: to calculate width
	 */
	private int getWhatToCalculateIndex() {
		switch(calculateWhatRadioGroup.getCheckedRadioButtonId()) {
			case R.id.calculate_weight_radio:
				return 0;
			case R.id.calculate_length_radio:
				return 1;
			case R.id.calculate_width_radio:
				return 2;
		}
		return -1;
	}
	
	/**
	 * 0: millimeters
	 * 1: gauge
	 */
	private int getFirstParamUnitIndex() {
		switch(firstParamRadioGroup.getCheckedRadioButtonId()) {
			case R.id.mm_metal_1st_radio:
				return 0;
			case R.id.gauge_metal_1st_radio:
				return 1;
		}
		return -1;
	}
	
	/**
	 * 0: millimeters
	 * 1: gauge or inch (depends on shape)
	 */
	private int getSecondParamUnitIndex() {
		// The unit group used depends on shape: mm-or-inch for sheet and rectangular wire,
		// mm-or-gauge for tubes. Wires return -1 because they have no second field.
		switch(getShapeIndex()) {
			case 0:
			case 5:
				switch(secondParamMIRadioGroup.getCheckedRadioButtonId()) {
					case R.id.mm_metal_2nd_mi_radio:
						return 0;
					case R.id.inch_metal_2nd_radio:
						return 1;
				}
				break;
			case 1:
			case 2:
				switch(secondParamMGRadioGroup.getCheckedRadioButtonId()) {
					case R.id.mm_metal_2nd_mg_radio:
						return 0;
					case R.id.gauge_metal_2nd_radio:
						return 1;
				}
				break;				
			default:
				return -1;
		}
		return -1;
	}
	
	/**
	 * Length: 0 millimeters, 1 inch
	 * Weight: 0 ounce, 1 gram, 2 kilo, 3 DWT
	 */
	private int getThirdParamUnitIndex() {
		// Follows the same rule as updateThirdParamUnit: weight mode takes a length in the third
		// field, and the other modes take a weight.
		if(getWhatToCalculateIndex() == 0) {
			switch(thirdParamLengthRadioGroup.getCheckedRadioButtonId()) {
				case R.id.mm_metal_3rd_radio:
					return 0;
				case R.id.inch_metal_3rd_radio:
					return 1;
			}
			return -1;
		} else {
			switch(thirdParamWeightRadioGroup.getCheckedRadioButtonId()) {
				case R.id.ounce_metal_3rd_radio:
					return 0;
				case R.id.gram_metal_3rd_radio:
					return 1;
				case R.id.kilo_metal_3rd_radio:
					return 2;
				case R.id.dwt_metal_3rd_radio:
					return 3;
			}
			return -1;
		}
	}
	
	/**
	 * Weight: 0 ounce, 1 gram, 2 kilo, 3 DWT
	 * Length: 0 millimeters, 1 inch
	 */
	private int getResultUnitIndex() {
		// Weight mode reads the weight result units. Length and width modes both read the length
		// result units.
		if(calculateWhatRadioGroup.getCheckedRadioButtonId() == R.id.calculate_weight_radio) {
			switch(resultUnitWeightRadioGroup.getCheckedRadioButtonId()) {
				case R.id.ounce_metal_result_radio:
					return 0;
				case R.id.gram_metal_result_radio:
					return 1;
				case R.id.kilo_metal_result_radio:
					return 2;
				case R.id.dwt_metal_result_radio:
					return 3;
			}
			return -1;
		} else {
			switch(resultUnitLengthRadioGroup.getCheckedRadioButtonId()) {
				case R.id.mm_metal_result_radio:
					return 0;
				case R.id.inch_metal_result_radio:
					return 1;
			}
			return -1;
		}
	}
	
	private int getSecondParamUnitType() {
		// Unit types come from which group is visible, so the update methods that toggle
		// visibility also decide how inputs are converted.
		if(secondParamMGRadioGroup.getVisibility() == View.VISIBLE) {
			return 162;
		} else {
			return 161;
		}
	}
	
	private int getThirdParamUnitType() {
		if(thirdParamWeightRadioGroup.getVisibility() == View.VISIBLE) {
			return 160;
		} else {
			return 161;
		}
	}
	
	private int getFirstParamUnitType() {
		// The first field always allows mm or gauge, so its type is fixed at 162.
		return 162;
	}
	
	private int getResultUnitType() {
		if(resultUnitWeightRadioGroup.getVisibility() == View.VISIBLE) {
			return 160;
		} else {
			return 161;
		}
	}
	
	private String getResultUnitText() {
		Resources resources = getResources();
		if (getResultUnitType() == 160) {
			// The string arrays must list units in the same order as getResultUnitIndex: ounce,
			// gram, kilo, DWT for weight, and mm, inch for length.
			return resources.getStringArray(R.array.weight_units_short)[getResultUnitIndex()];
		} else if (getResultUnitType() == 161) {
			return resources.getStringArray(R.array.length_units_inch_short)[getResultUnitIndex()];
		}
		// Never reached, because getResultUnitType returns only 160 or 161.
		return null;
	}
	
	/**
	 * Shows the width option only for sheet and rectangular wire
	 */
	private void updateWhatToCalculate(int shapeIndex) {
		RadioButton widthRadio = (RadioButton)findViewById(R.id.calculate_width_radio);
		RadioButton weightRadio = (RadioButton)findViewById(R.id.calculate_weight_radio);
		
		// Width can only be solved for sheet and rectangular wire. For other shapes a checked
		// width radio is first moved to weight, so it is not left checked while hidden.
		if(shapeIndex == 0 || shapeIndex == 5) {
			widthRadio.setVisibility(View.VISIBLE);
		} else {
			if (widthRadio.isChecked()) {
				weightRadio.setChecked(true);
			}
			widthRadio.setVisibility(View.GONE);
		}
	}
	
	private void updatePurity(int metal) {
		if (metal == 0) {
			goldPurityRadioGroup.setVisibility(View.VISIBLE);
			silverPurityRadioGroup.setVisibility(View.GONE);
			platinumPurityRadioGroup.setVisibility(View.GONE);
			((RadioButton)findViewById(R.id.radio_gold_10k)).setChecked(true);
		} else if (metal == 1) {
			goldPurityRadioGroup.setVisibility(View.GONE);
			silverPurityRadioGroup.setVisibility(View.VISIBLE);
			platinumPurityRadioGroup.setVisibility(View.GONE);
			((RadioButton)findViewById(R.id.radio_silver_pure)).setChecked(true);
		} else if (metal == 2) {
			goldPurityRadioGroup.setVisibility(View.GONE);
			silverPurityRadioGroup.setVisibility(View.GONE);
			platinumPurityRadioGroup.setVisibility(View.VISIBLE);			
			((RadioButton)findViewById(R.id.radio_platinum_pure)).setChecked(true);
		}
	}
	
	private void updateResultUnit(int paramsType) {
		// Showing a group also checks its first radio (ounce or mm). That fires hideResultAction,
		// so a shown result never uses a unit the user did not see.
		if (paramsType == 160) {
			if(resultUnitWeightRadioGroup.getVisibility() != View.VISIBLE) {
				resultUnitWeightRadioGroup.setVisibility(View.VISIBLE);
				resultUnitLengthRadioGroup.setVisibility(View.GONE);
				((RadioButton)findViewById(R.id.ounce_metal_result_radio)).setChecked(true);
			}
		} else {
			if(resultUnitLengthRadioGroup.getVisibility() != View.VISIBLE) {
				resultUnitWeightRadioGroup.setVisibility(View.GONE);
				resultUnitLengthRadioGroup.setVisibility(View.VISIBLE);
				((RadioButton)findViewById(R.id.mm_metal_result_radio)).setChecked(true);
			}
		}
	}
	
	/**
	 * On Height group radio
	 * @param paramsType
	 */
	private void updateSecondParamUnit(int paramsType) {
		if (paramsType == 161) {			
			if(secondParamMIRadioGroup.getVisibility() != View.VISIBLE) {
				secondParamMIRadioGroup.setVisibility(View.VISIBLE);
				secondParamMGRadioGroup.setVisibility(View.GONE);
				((RadioButton)findViewById(R.id.mm_metal_2nd_mi_radio)).setChecked(true);
			}
		} else {
			if(secondParamMGRadioGroup.getVisibility() != View.VISIBLE) {
				secondParamMIRadioGroup.setVisibility(View.GONE);
				secondParamMGRadioGroup.setVisibility(View.VISIBLE);
				((RadioButton)findViewById(R.id.mm_metal_2nd_mg_radio)).setChecked(true);
			}
		}
	}
	
	/**
	 * On Length/Weight group radio
	 * @param paramsType
	 */
	private void updateThirdParamUnit(int paramsType) {
		if (paramsType == 160) {			
			if(thirdParamWeightRadioGroup.getVisibility() != View.VISIBLE) {
				thirdParamWeightRadioGroup.setVisibility(View.VISIBLE);
				thirdParamLengthRadioGroup.setVisibility(View.GONE);
				((RadioButton)findViewById(R.id.ounce_metal_3rd_radio)).setChecked(true);
			}
		} else {
			if(thirdParamLengthRadioGroup.getVisibility() != View.VISIBLE) {
				thirdParamWeightRadioGroup.setVisibility(View.GONE);
				thirdParamLengthRadioGroup.setVisibility(View.VISIBLE);
				((RadioButton)findViewById(R.id.mm_metal_3rd_radio)).setChecked(true);
			}
		}
	}
	
	private boolean isFirstParamUnitGauge() {
		if(firstParamRadioGroup.getCheckedRadioButtonId() == R.id.gauge_metal_1st_radio) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isSecondParamUnitGauge() {
		// A gauge selection left in the hidden mm-or-gauge group is ignored, so sheet shapes never
		// have their second field checked as gauge.
		if(secondParamMGRadioGroup.getVisibility() == View.VISIBLE && secondParamMGRadioGroup.getCheckedRadioButtonId() == R.id.gauge_metal_2nd_radio) {
			return true;
		} else {
			return false;
		}
	}
}
