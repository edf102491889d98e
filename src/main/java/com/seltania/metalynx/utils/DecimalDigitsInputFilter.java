/*
 * Limits a text field to numbers with a bounded count of digits before and after the decimal
 * point. It tests the text each edit would produce against a regex built once in the constructor.
 */
package com.seltania.metalynx.utils;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {

    Pattern mPattern;

    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero, boolean isNegativeVal) {
        if (!isNegativeVal) {
            // With 3 and 2, "123.45", "." and the empty string match, while "1234" and "12.345"
            // don't. The negative variant also allows a leading minus sign.
            mPattern =
                    Pattern.compile("[0-9]{0," + (digitsBeforeZero) + "}+((\\.[0-9]{0,"
                            + (digitsAfterZero) + "})?)||(\\.)?");
        } else {
            mPattern =
                    Pattern.compile("-?[0-9]{0," + (digitsBeforeZero) + "}+((\\.[0-9]{0,"
                            + (digitsAfterZero) + "})?)||(\\.)?");
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {

        // The incoming text is spliced into a copy of the current text so that the whole result is
        // tested, not just the typed characters.
        SpannableStringBuilder builder = new SpannableStringBuilder(dest.toString());
        builder.replace(dstart, dend, source);
        Matcher matcher = mPattern.matcher(builder);

        if (!matcher.matches()) {
            // Returning "" drops the edit, and returning null below keeps it as typed.
            return "";
        }

        return null;
    }
}
