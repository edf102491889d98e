/*
 * Unit conversions and metal measure formulas, all using BigDecimal. The weight, inch, kilo, ounce
 * and pennyweight conversions multiply or divide by fixed factors. The shape methods take one of
 * the CALCULATE_* codes and either multiply density by the dimensions for a weight or divide the
 * length argument by the matching product. Every division keeps 20 decimal places, rounding
 * HALF_UP.
 */
package com.seltania.metalynx.utils;

import java.math.BigDecimal;

import static java.math.RoundingMode.HALF_UP;

public class Formulas {

    /**
     * These are built from double literals, so each holds the double's exact binary expansion
     * rather than a short decimal, and products carry that long scale.
     */
    private static BigDecimal INCH_TO_MM = new BigDecimal(25.4);
    private static BigDecimal DWT_TO_GRAM = new BigDecimal(1.55517384);
    private static BigDecimal OUNCE_TO_GRAM = new BigDecimal(31.1034768);
    private static BigDecimal KILO_TO_GRAM = new BigDecimal(1000);
    private static BigDecimal KILO_TO_OUNCE = new BigDecimal(32.15074657);

    /**
     * The type codes are compared with ==, and any other code hits each method's fallback.
     */
    public static int CALCULATE_WEIGHT = 1;
    public static int CALCULATE_LENGTH = 2;
    public static int CALCULATE_WIDTH = 3;

    public static final double[] GAUGE_TO_MM = new double[]{
           0, 7.348, 6.543, 5.827, 5.189,
            4.621, 4.115, 3.664, 3.263, 2.906,
            2.588, 2.304, 2.052, 1.828, 1.628,
            1.449, 1.291, 1.149, 1.024, 0.912,
            0.812, 0.723, 0.644, 0.573, 0.511,
            0.455, 0.405, 0.36, 0.321, 0.286,
            0.255, 0.226, 0.2, 0.18, 0.16,
            0.142, 0.13, 0.114, 0.1
    };

    /**
     * The gauge is truncated to an int, so 12.7 reads entry 12. Zero, negatives and values of 39
     * or more return zero instead of indexing the table.
     */
    public static BigDecimal convertGaugeToMM(BigDecimal gauge){
        int value = gauge.intValue();

        if(value > 0 && value < 39){
            return new BigDecimal(GAUGE_TO_MM[value]);

        }else{
            return new BigDecimal(0);
        }
    }

    public static BigDecimal convertInchToMM(BigDecimal inch){
        return inch.multiply(INCH_TO_MM);
    }

    public static BigDecimal convertMMToInch(BigDecimal mm){
        return mm.divide(INCH_TO_MM, 20, HALF_UP);
    }

    public static BigDecimal convertGramToOunce(BigDecimal gram){
        return gram.divide(OUNCE_TO_GRAM, 20, HALF_UP);
    }

    public static BigDecimal convertGramToKilo(BigDecimal gram){
        // For example, 1500 grams gives 1.50000000000000000000, at scale 20.
        return gram.divide(KILO_TO_GRAM, 20, HALF_UP);
    }

    public static BigDecimal convertGramToDWT(BigDecimal gram){
        return gram.divide(DWT_TO_GRAM, 20, HALF_UP);
    }

    public static BigDecimal convertOunceToGram(BigDecimal ounce){
        return ounce.multiply(OUNCE_TO_GRAM);
    }

    public static BigDecimal convertKiloToGram(BigDecimal kilo){
        return kilo.multiply(KILO_TO_GRAM);
    }

    public static BigDecimal convertDWTToGram(BigDecimal dwt){
        return dwt.multiply(DWT_TO_GRAM);
    }

    public static BigDecimal convertKiloToOunce(BigDecimal kilo){
        return kilo.multiply(KILO_TO_OUNCE);
    }

    /**
     * For the weight code this is density×length×width×thickness, so 2 with 3, 4 and 5 gives 120.
     * Unknown codes return zero here, while the other shape methods return null.
     */
    public static BigDecimal calculateMeasureForSheet(int type, BigDecimal density, BigDecimal length, BigDecimal width, BigDecimal thickness){
        if(type == CALCULATE_WEIGHT){
            return density.multiply(length.multiply(width.multiply(thickness)));
        }else if(type == CALCULATE_LENGTH){
            // Both the length and width codes divide the length argument by
            // density×width×thickness, so 120 with 2, 4 and 5 gives 3. A zero divisor throws
            // ArithmeticException.
            return length.divide(density.multiply(width.multiply(thickness)), 20, HALF_UP);
        }else if(type == CALCULATE_WIDTH){
            return length.divide(density.multiply(width.multiply(thickness)), 20, HALF_UP);
        }else{
            return new BigDecimal(0);
        }
    }

    public static BigDecimal calculateMeasureForRoundTube(int type, BigDecimal density, BigDecimal length, BigDecimal outsideDim, BigDecimal thickness){
        if(type == CALCULATE_WEIGHT){
            // The weight branch halves length and outsideDim and multiplies density, thickness,
            // (a+b)(a−b) and π. Length 10 and outsideDim 6 give 5 and 3, so 16 times π; with
            // density 1 and thickness 2 that is about 100.53.
            BigDecimal outside_dia = length.divide(new BigDecimal(2), 20, HALF_UP);
            BigDecimal inside_dia = outsideDim.divide(new BigDecimal(2), 20, HALF_UP);
            return density.multiply(thickness)
                    .multiply(outside_dia.add(inside_dia)
                            .multiply(outside_dia.subtract(inside_dia)))
                    .multiply(new BigDecimal(Math.PI));

        }else if(type == CALCULATE_LENGTH){
            // The length branch halves outsideDim and thickness and divides length by
            // density×(a+b)(a−b)×π. Equal halves make the divisor zero and throw.
            BigDecimal outside_dia = outsideDim.divide(new BigDecimal(2), 20, HALF_UP);
            BigDecimal inside_dia = thickness.divide(new BigDecimal(2), 20, HALF_UP);
            return  length.divide(density.
                    multiply(outside_dia
                            .add(inside_dia)
                            .multiply(outside_dia.subtract(inside_dia)))
                    .multiply(new BigDecimal(Math.PI)), 20, HALF_UP);
        }

        return null;
    }

    /**
     * For weight this is density×thickness×(length+outsideDim)(length−outsideDim), so length 5,
     * outsideDim 3, density 1 and thickness 2 give 32.
     */
    public static BigDecimal calculateMeasureForSquareTube(int type, BigDecimal density, BigDecimal length, BigDecimal outsideDim, BigDecimal thickness){
        if(type == CALCULATE_WEIGHT){
            return density.multiply(thickness)
                    .multiply(
                            length.add(outsideDim)
                                    .multiply(length.subtract(outsideDim))
                    );

        }else if(type == CALCULATE_LENGTH){
            return  length.divide(density.
                    multiply(outsideDim.add(thickness)
                            .multiply(outsideDim.subtract(thickness))), 20, HALF_UP);
        }

        return null;
    }

    /**
     * The weight branch uses half of length as r, giving density×thickness×r²×π. The length branch
     * uses half of thickness as r and divides length by density×r²×π.
     */
    public static BigDecimal calculateMeasureForRoundWire(int type, BigDecimal density, BigDecimal length, BigDecimal thickness) {
        if(type == CALCULATE_WEIGHT){
            BigDecimal thickness_dia = length.divide(new BigDecimal(2), 20, HALF_UP);
            return density.multiply(thickness)
                    .multiply(thickness_dia.multiply(thickness_dia))
                    .multiply(new BigDecimal(Math.PI));

        }else if(type == CALCULATE_LENGTH){
            BigDecimal thickness_dia = thickness.divide(new BigDecimal(2), 20, HALF_UP);
            return  length.divide(density.
                            multiply(thickness_dia
                            .multiply(thickness_dia))
                            .multiply(new BigDecimal(Math.PI)), 20, HALF_UP);
        }

        return null;
    }

    /**
     * The weight branch gives density×thickness×length², and the length branch divides length by
     * density×thickness².
     */
    public static BigDecimal calculateMeasureForSquareWire(int type, BigDecimal density, BigDecimal length, BigDecimal thickness) {
        if(type == CALCULATE_WEIGHT){
            return density.multiply(thickness)
                    .multiply(length.multiply(length));

        }else if(type == CALCULATE_LENGTH){
            return  length.divide(density.
                            multiply(thickness
                                    .multiply(thickness)), 20, HALF_UP);
        }

        return null;
    }

    /**
     * This matches the round-wire math with the r² product halved before π is applied.
     */
    public static BigDecimal calculateMeasureForHalfRoundWire(int type, BigDecimal density, BigDecimal length, BigDecimal thickness) {
        if(type == CALCULATE_WEIGHT){
            BigDecimal thickness_dia = length.divide(new BigDecimal(2), 20, HALF_UP);
            return density.multiply(thickness)
                    .multiply(thickness_dia.multiply(thickness_dia))
                    .divide(new BigDecimal(2), 20, HALF_UP)
                    .multiply(new BigDecimal(Math.PI));

        }else if(type == CALCULATE_LENGTH){
            BigDecimal thickness_dia = thickness.divide(new BigDecimal(2), 20, HALF_UP);
            return  length.divide(density.
                            multiply(thickness_dia
                            .multiply(thickness_dia))
                            .divide(new BigDecimal(2), 20, HALF_UP)
                            .multiply(new BigDecimal(Math.PI)), 20, HALF_UP);
        }

        return null;
    }
}
