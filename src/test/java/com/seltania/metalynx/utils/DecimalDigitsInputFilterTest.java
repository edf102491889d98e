/*
 * Feeds single insertions to the decimal filter the way an EditText would and checks its
 * InputFilter answer: null keeps the typed text and an empty string drops it.
 */
package com.seltania.metalynx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecimalDigitsInputFilterTest {

	/**
	 * Types the text at the end of what the field holds; null when the filter keeps it.
	 */
	private static CharSequence typeAfter(DecimalDigitsInputFilter filter, String held, String typed) {
		// The source is the whole typed text and the destination span is empty at the end of held,
		// which models typing after the last character.
		return filter.filter(typed, 0, typed.length(), new SpannableString(held), held.length(), held.length());
	}

	@Test
	public void keepsDigitsWithinTheLimitsAndDropsTheRest() {
		// Five digits before the point and three after, with no minus. 12345 refuses a sixth whole
		// digit, 1.123 a fourth decimal, and 1.2 a second point.
		DecimalDigitsInputFilter filter = new DecimalDigitsInputFilter(5, 3, false);
		assertNull(typeAfter(filter, "1234", "5"));
		assertNull(typeAfter(filter, "12345.12", "3"));
		assertNull(typeAfter(filter, "", "."));
		assertEquals("", typeAfter(filter, "12345", "6"));
		assertEquals("", typeAfter(filter, "1.123", "4"));
		assertEquals("", typeAfter(filter, "1.2", "."));
		assertEquals("", typeAfter(filter, "", "-"));
	}

	@Test
	public void allowsOneLeadingMinusOnlyWhenNegativeValuesAre() {
		// With negatives allowed, a minus is kept only as the first character.
		DecimalDigitsInputFilter filter = new DecimalDigitsInputFilter(5, 2, true);
		assertNull(typeAfter(filter, "", "-"));
		assertNull(typeAfter(filter, "-12", ".5"));
		assertEquals("", typeAfter(filter, "-1", "-"));
	}
}
