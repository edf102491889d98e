/*
 * Checks the unit conversions and the gauge table. For every shape it also checks that a computed
 * weight, fed back with the other measures, returns the measure it came from.
 */
package com.seltania.metalynx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.math.BigDecimal;

public class FormulasTest {

	private static void near(double expected, BigDecimal actual) {
		// Tolerance is 1e-9 relative to the expected value, or absolute for values below 1, since
		// the inputs are not exact decimals.
		assertEquals(expected, actual.doubleValue(), 1e-9 * Math.max(1, Math.abs(expected)));
	}

	private static BigDecimal n(double value) {
		// new BigDecimal(double) keeps the double's exact binary value, so 0.0104 is not exactly
		// 0.0104 and results are compared with near, not equals.
		return new BigDecimal(value);
	}

	@Test
	public void unitConversions() {
		near(25.4, Formulas.convertInchToMM(n(1)));
		near(2, Formulas.convertMMToInch(n(50.8)));
		near(31.1034768, Formulas.convertOunceToGram(n(1)));
		near(1, Formulas.convertGramToOunce(n(31.1034768)));
		near(1.5, Formulas.convertGramToKilo(n(1500)));
		near(2000, Formulas.convertKiloToGram(n(2)));
		near(10, Formulas.convertGramToDWT(n(15.5517384)));
		near(1.55517384, Formulas.convertDWTToGram(n(1)));
		near(32.15074657, Formulas.convertKiloToOunce(n(1)));
	}

	@Test
	public void gaugeTableByWholeGaugeWithinOneTo38() {
		near(7.348, Formulas.convertGaugeToMM(n(1)));
		// A fractional gauge such as 12.7 is looked up as a whole gauge. Gauges 0 and 39, outside
		// 1 to 38, give 0 instead of an error.
		near(2.052, Formulas.convertGaugeToMM(n(12.7)));
		near(0.1, Formulas.convertGaugeToMM(n(38)));
		near(0, Formulas.convertGaugeToMM(n(39)));
		near(0, Formulas.convertGaugeToMM(n(0)));
	}

	@Test
	public void eachShapeGivesWeightAndTheLengthBackFromIt() {
		BigDecimal d = n(0.0104);
		// Sheet weight is density × thickness × width × length: 0.0104 × 2 × 10 × 100 = 20.8. The
		// length and width modes divide that weight by the other three factors to give 100 and 10.
		BigDecimal sheet = Formulas.calculateMeasureForSheet(Formulas.CALCULATE_WEIGHT, d, n(2), n(10), n(100));
		near(20.8, sheet);
		near(100, Formulas.calculateMeasureForSheet(Formulas.CALCULATE_LENGTH, d, sheet, n(2), n(10)));
		near(10, Formulas.calculateMeasureForSheet(Formulas.CALCULATE_WIDTH, d, sheet, n(2), n(100)));

		BigDecimal roundTube = Formulas.calculateMeasureForRoundTube(Formulas.CALCULATE_WEIGHT, d, n(10), n(8), n(100));
		// Tube measures are outer and inner diameters, so radii 5 and 4 give π(25 − 16) of
		// cross-section per unit length.
		near(0.0104 * 100 * Math.PI * (25 - 16), roundTube);
		near(100, Formulas.calculateMeasureForRoundTube(Formulas.CALCULATE_LENGTH, d, roundTube, n(10), n(8)));

		BigDecimal squareTube = Formulas.calculateMeasureForSquareTube(Formulas.CALCULATE_WEIGHT, d, n(10), n(8), n(100));
		// The square tube uses the squared sides: 100 − 64 = 36.
		near(0.0104 * 100 * (100 - 64), squareTube);
		near(100, Formulas.calculateMeasureForSquareTube(Formulas.CALCULATE_LENGTH, d, squareTube, n(10), n(8)));

		BigDecimal roundWire = Formulas.calculateMeasureForRoundWire(Formulas.CALCULATE_WEIGHT, d, n(2), n(100));
		// Diameter 2 gives radius 1 and area π. The square wire's side 2 gives area 4, and the
		// half-round wire gives half of the round one.
		near(0.0104 * 100 * Math.PI, roundWire);
		near(100, Formulas.calculateMeasureForRoundWire(Formulas.CALCULATE_LENGTH, d, roundWire, n(2)));

		BigDecimal squareWire = Formulas.calculateMeasureForSquareWire(Formulas.CALCULATE_WEIGHT, d, n(2), n(100));
		near(0.0104 * 100 * 4, squareWire);
		near(100, Formulas.calculateMeasureForSquareWire(Formulas.CALCULATE_LENGTH, d, squareWire, n(2)));

		BigDecimal halfRound = Formulas.calculateMeasureForHalfRoundWire(Formulas.CALCULATE_WEIGHT, d, n(2), n(100));
		near(0.0104 * 100 * Math.PI / 2, halfRound);
		near(100, Formulas.calculateMeasureForHalfRoundWire(Formulas.CALCULATE_LENGTH, d, halfRound, n(2)));
	}

	@Test
	public void unknownCalculationGivesZeroForSheetAndNothingForTheOthers() {
		// An unknown calculation code yields zero for the sheet. The tube and wire methods return
		// null, here for width, which they do not compute.
		near(0, Formulas.calculateMeasureForSheet(9, n(1), n(1), n(1), n(1)));
		assertNull(Formulas.calculateMeasureForRoundTube(Formulas.CALCULATE_WIDTH, n(1), n(1), n(1), n(1)));
		assertNull(Formulas.calculateMeasureForRoundWire(Formulas.CALCULATE_WIDTH, n(1), n(1), n(1)));
	}
}
