/*
 * Checks the input validator and the email address check. The validator accepts positive numbers,
 * and for gauges only whole values in the table, and toasts the given message on rejection.
 */
package com.seltania.metalynx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private boolean test(String value, boolean gauge) {
		EditText field = new EditText(activity);
		field.setText(value);
		// The same field is passed in both field positions, and the message names the value, so
		// each toast shows which input failed.
		return Utils.testValue(activity, field, "bad " + value, field, gauge);
	}

	@Test
	public void valueMustBeAPositiveNumberAndAGaugeAWholeOneInTheTable() {
		assertTrue(test("2.5", false));
		assertTrue(test("12", true));
		assertTrue(test("38.0", true));
		// Accepted values raise no toast at all.
		assertNull(ShadowToast.getTextOfLatestToast());
		// Empty text, a lone point, zero and non-numeric text are each refused with the given
		// message.
		for (String bad : new String[] {"", ".", "0", "abc"}) {
			assertFalse(test(bad, false));
			assertEquals("bad " + bad, ShadowToast.getTextOfLatestToast());
		}
		// As a gauge, 2.5 is not whole and 39 is beyond the table's last gauge, 38.
		assertFalse(test("2.5", true));
		assertFalse(test("39", true));
	}

	@Test
	public void emailAddressesAreChecked() {
		assertTrue(Utils.isValidEmailAddress("ann@example.com"));
		assertFalse(Utils.isValidEmailAddress("ann@"));
		assertFalse(Utils.isValidEmailAddress(""));
		// A null address is refused rather than throwing.
		assertFalse(Utils.isValidEmailAddress(null));
	}
}
