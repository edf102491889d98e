/*
 * Exercises the calculator on tab 0 of Tabs. Each test fills the dropdowns and inputs, presses
 * calculate and reads the result text, which calculate returns only while the result layout is
 * visible and null otherwise. Invalid input is reported by toast, and changing a unit or the shape
 * clears the inputs, hides the result and relabels the fields.
 */
package com.seltania.metalynx.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.seltania.metalynx.AppTest;
import com.seltania.metalynx.R;
import com.seltania.metalynx.TabHostDriver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MetalActivityTest extends AppTest {

	private Activity metal;

	@Before
	public void openCalculatorTab() {
		metal = TabHostDriver.launch(Tabs.class, null).show(0);
	}

	/**
	 * A null result lets the refusal tests tell "no result shown" from any result text.
	 */
	private String calculate() {
		click(metal, R.id.calculate_button);
		return metal.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE ? text(metal, R.id.result_value) : null;
	}

	@Test
	public void sheetWeightFromItsSizesInOunces() {
		type(metal, R.id.first_param_input, "1");
		type(metal, R.id.second_param_input, "10");
		type(metal, R.id.length_weight_input, "100");
		// With the default dropdown choices, inputs 1, 10 and 100 must give 0.367 oz; label and
		// value are separated by a newline.
		assertEquals("Weight\n0.367 oz", calculate());
	}

	@Test
	public void roundWireLengthFromAKiloOfSterlingInGaugeGivenInInches() {
		pick(metal, R.id.metal_drop, 4);
		pick(metal, R.id.shape_drop, 3);
		pick(metal, R.id.what_calculate_drop, 1);
		pick(metal, R.id.first_param_drop, 1);
		pick(metal, R.id.length_weight_drop, 2);
		pick(metal, R.id.result_unit, 1);
		// With these choices only one size field is used, so the second parameter row is hidden.
		assertEquals(View.GONE, metal.findViewById(R.id.second_param_layout).getVisibility());
		type(metal, R.id.first_param_input, "10");
		type(metal, R.id.length_weight_input, "1");
		assertEquals("Length\n712.785 in", calculate());
	}

	@Test
	public void emptyFieldAndTubeWithoutWallAreRefused() {
		// With nothing typed, the refusal names the first field, Thickness.
		assertEquals(null, calculate());
		assertEquals("Please enter a valid value for Thickness.", ShadowToast.getTextOfLatestToast());

		pick(metal, R.id.shape_drop, 1);
		type(metal, R.id.first_param_input, "5");
		type(metal, R.id.second_param_input, "5");
		type(metal, R.id.length_weight_input, "10");
		// An outer diameter equal to the inner one (5 and 5) is refused; it must be strictly
		// larger.
		assertEquals(null, calculate());
		assertEquals("Outer diameter must be larger than Inner diameter.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unitOrShapeChangeClearsInputsAndHidesTheResult() {
		type(metal, R.id.first_param_input, "1");
		type(metal, R.id.second_param_input, "10");
		type(metal, R.id.length_weight_input, "100");
		assertTrue(calculate() != null);
		// Changing the first field's unit alone clears that field and hides the last result.
		pick(metal, R.id.first_param_drop, 1);
		assertEquals("", text(metal, R.id.first_param_input));
		assertEquals(View.GONE, metal.findViewById(R.id.result_layout).getVisibility());

		type(metal, R.id.first_param_input, "2");
		pick(metal, R.id.shape_drop, 2);
		// The concatenation is empty only if all three inputs were cleared by the shape change.
		assertEquals("", text(metal, R.id.first_param_input) + text(metal, R.id.second_param_input) + text(metal, R.id.length_weight_input));
		assertEquals("Outer side length", text(metal, R.id.first_param_label));

		pick(metal, R.id.shape_drop, 0);
		pick(metal, R.id.what_calculate_drop, 2);
		pick(metal, R.id.shape_drop, 5);
		// The field labels depend on both what is calculated and the shape, here index 2 and shape
		// 5.
		assertEquals("Thickness / Length", text(metal, R.id.first_param_label) + " / " + text(metal, R.id.second_param_label));
	}
}
