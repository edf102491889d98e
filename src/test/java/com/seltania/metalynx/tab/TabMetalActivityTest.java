/*
 * Drives the calculator tab through its widgets in a large portrait configuration. It checks the
 * formatted results, the validation toasts, how shape and unit choices reset other controls, the
 * unit conversion of raw inputs, and the spot-price panel with its chart link. Each test starts
 * from a newly launched host showing tab 0. The click, type, text and pick helpers and the server
 * field come from AppTest.
 */
package com.seltania.metalynx.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.seltania.metalynx.AppTest;
import com.seltania.metalynx.R;
import com.seltania.metalynx.TabHostDriver;
import com.seltania.metalynx.phone.ChartActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/**
 * Portrait, where the calculator tab holds its own price panel.
 */
@Config(qualifiers = "w768dp-h1024dp-large-port")
public class TabMetalActivityTest extends AppTest {

	/**
	 * Kept for its host activity, on which the chart test reads the next started intent.
	 */
	private TabHostDriver app;
	private TabMetalActivity calculator;

	/**
	 * JUnit runs this before every test, so no selection or typed value carries over between
	 * tests.
	 */
	@Before
	public void openCalculator() {
		app = TabHostDriver.launch(LargeTabs.class, null);
		calculator = (TabMetalActivity) app.show(0);
	}

	private String calculate() {
		click(calculator, R.id.calculate_button);
		// A rejected calculation leaves the result layout hidden, so null here means the activity
		// refused the inputs, and the latest toast then tells why.
		return calculator.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE ? text(calculator, R.id.result_value) : null;
	}

	@Test
	public void roundTubeWeightFromMmGaugeAndInchInPennyweight() {
		// The 2-inch length becomes 50.8 mm. The gram weight is divided by 1.55517384 grams per
		// pennyweight and shown with three decimals.
		click(calculator, R.id.radio_gold_18k);
		click(calculator, R.id.shape_round_tube_radio);
		click(calculator, R.id.gauge_metal_2nd_radio);
		click(calculator, R.id.inch_metal_3rd_radio);
		click(calculator, R.id.dwt_metal_result_radio);
		type(calculator, R.id.first_param_input, "10");
		type(calculator, R.id.second_param_input, "10");
		type(calculator, R.id.length_weight_input, "2");
		assertEquals("37.341 DWT", calculate());
	}

	@Test
	public void sheetWidthFromLengthAndGramsInInches() {
		click(calculator, R.id.silver_radio);
		click(calculator, R.id.radio_silver_sterling);
		// The second label must read Length in width mode and keep it when the shape moves from
		// rectangular wire to sheet.
		click(calculator, R.id.calculate_width_radio);
		assertEquals("Length", text(calculator, R.id.second_param_label));
		click(calculator, R.id.shape_rect_wire_radio);
		click(calculator, R.id.shape_sheet_radio);
		assertEquals("Length", text(calculator, R.id.second_param_label));
		click(calculator, R.id.gram_metal_3rd_radio);
		click(calculator, R.id.inch_metal_result_radio);
		// Width comes back as weight divided by density, thickness and length, then turned into
		// inches: for 10 g of sterling with thickness 1 and length 100 this is about 0.375 in.
		type(calculator, R.id.first_param_input, "1");
		type(calculator, R.id.second_param_input, "100");
		type(calculator, R.id.length_weight_input, "10");
		assertEquals("0.375 in", calculate());
	}

	@Test
	public void eachPurityHasItsDensity() {
		// The first id of each row selects the metal and the rest are its purities. grams lists
		// the expected weight for each purity in that same row order, and n walks it. Every purity
		// gets the same inputs, so the results differ only by density, from 11.400 g for 10k gold
		// to 21.530 g for the last platinum purity.
		int[][] purities = {{R.id.gold_radio, R.id.radio_gold_10k, R.id.radio_gold_14k, R.id.radio_gold_18k},
				{R.id.silver_radio, R.id.radio_silver_pure, R.id.radio_silver_sterling},
				{R.id.platinum_radio, R.id.radio_platinum_pure, R.id.radio_platinum_90}};
		String[] grams = {"11.400 g", "12.850 g", "15.600 g", "10.400 g", "10.500 g", "21.460 g", "21.530 g"};
		int n = 0;
		for (int[] metal : purities) {
			click(calculator, metal[0]);
			for (int i = 1; i < metal.length; i++) {
				click(calculator, metal[i]);
				click(calculator, R.id.gram_metal_result_radio);
				type(calculator, R.id.first_param_input, "1");
				type(calculator, R.id.second_param_input, "1");
				type(calculator, R.id.length_weight_input, "1000");
				assertEquals(grams[n++], calculate());
			}
		}
	}

	@Test
	public void emptyFieldTubeCheckAndUnitChangeClearing() {
		// With nothing typed, the first field, Thickness, is the one reported.
		assertEquals(null, calculate());
		assertEquals("Please enter a valid value for Thickness.", ShadowToast.getTextOfLatestToast());

		click(calculator, R.id.calculate_width_radio);
		// Square tube offers no width calculation, so picking it hides the width radio and falls
		// back to weight.
		click(calculator, R.id.shape_square_tube_radio);
		assertTrue(((RadioButton) calculator.findViewById(R.id.calculate_weight_radio)).isChecked());
		assertEquals(View.GONE, calculator.findViewById(R.id.calculate_width_radio).getVisibility());
		type(calculator, R.id.first_param_input, "4");
		type(calculator, R.id.second_param_input, "6");
		type(calculator, R.id.length_weight_input, "10");
		assertEquals(null, calculate());
		// Inner 6 against outer 4 is refused; inner 2 below is accepted.
		assertEquals("Outer side length must be larger than Inner side length.", ShadowToast.getTextOfLatestToast());

		type(calculator, R.id.second_param_input, "2");
		assertTrue(calculate() != null);
		// Changing the first field's unit to gauge must clear that field and hide the earlier
		// result.
		click(calculator, R.id.gauge_metal_1st_radio);
		assertEquals("", text(calculator, R.id.first_param_input));
		assertEquals(View.GONE, calculator.findViewById(R.id.result_layout).getVisibility());
	}

	@Test
	public void inputsConvertToGramsAndMillimetres() {
		// The second argument picks a conversion set and the third the chosen unit. For 160,
		// indexes 0, 2 and 3 multiply 2 by 31.1034768, 1000 and 1.55517384, the gram factors of
		// ounce, kilo and pennyweight. For 161, index 1 gives 2 × 25.4 mm. For 162, index 1 reads
		// 2 as a gauge (6.543 mm). 163 gives zero.
		assertEquals(62.2069536, calculator.getConvertedInputParam(new BigDecimal(2), 160, 0).doubleValue(), 1e-9);
		assertEquals(0, new BigDecimal(2000).compareTo(calculator.getConvertedInputParam(new BigDecimal(2), 160, 2)));
		assertEquals(3.11034768, calculator.getConvertedInputParam(new BigDecimal(2), 160, 3).doubleValue(), 1e-9);
		assertEquals(50.8, calculator.getConvertedInputParam(new BigDecimal(2), 161, 1).doubleValue(), 1e-9);
		assertEquals(6.543, calculator.getConvertedInputParam(new BigDecimal(2), 162, 1).doubleValue(), 1e-9);
		assertEquals(0, BigDecimal.ZERO.compareTo(calculator.getConvertedInputParam(new BigDecimal(2), 163, 0)));
	}

	@Test
	public void pricePanelFollowsTheMetalRefreshesAndOpensItsChart() {
		// Fields 4 and 6 of the comma line are what the panel shows as bid/ask. waitFor's result
		// is asserted, so a panel that never reaches that text fails the test.
		String[] gold = server.spotLine("AU", "USD", "ounce").split(",");
		assertTrue(TabHostDriver.waitFor(() -> text(calculator, R.id.bid_ask_price).equals(gold[4] + "/" + gold[6])));
		// This layout has no collapse arrow on the panel.
		assertNull(calculator.findViewById(R.id.collapse_arrow));
		click(calculator, R.id.platinum_radio);
		assertEquals("PLATINUM SPOT PRICES", text(calculator, R.id.latest_prices_title));
		// Unit index 2 asks for the kilo line, which the expected text then follows.
		pick(calculator, R.id.unit_metal, 2);
		String[] platinum = server.spotLine("PT", "USD", "kilo").split(",");
		assertTrue(TabHostDriver.waitFor(() -> text(calculator, R.id.bid_ask_price).equals(platinum[4] + "/" + platinum[6])));

		// Overwriting the price with "-" shows that the refresh button fetches and rewrites it
		// rather than leaving the old text.
		type(calculator, R.id.bid_ask_price, "-");
		click(calculator, R.id.refresh_button);
		assertTrue(TabHostDriver.waitFor(() -> text(calculator, R.id.bid_ask_price).equals(platinum[4] + "/" + platinum[6])));

		click(calculator, R.id.open_chart);
		// The started intent is looked up on the host activity's shadow, not the tab's.
		Intent chart = Shadows.shadowOf(app.host).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), chart.getComponent().getClassName());
		// Extras carry the panel's selections as indexes: platinum is 2, the default currency 0
		// and the kilo unit 2.
		assertEquals(2, chart.getIntExtra("metal_index", -1));
		assertEquals(0, chart.getIntExtra("currency_index", -1));
		assertEquals(2, chart.getIntExtra("unit_index", -1));
	}
}
