/*
 * Checks how a New York server timestamp is rendered for each zone choice: 0 the device zone, 1
 * New York with a label, 2 GMT, and null for text that does not parse.
 */
package com.seltania.metalynx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CustomDateFormaterTest {

	/**
	 * Captured before the test changes the JVM-wide default, so restoreZone can put it back for
	 * later tests.
	 */
	private final TimeZone deviceZone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(deviceZone);
	}

	@Test
	public void newYorkServerTimeInEachChosenZone() {
		Context context = RuntimeEnvironment.getApplication();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		// January in New York is UTC−5, so 9:30 is 14:30 GMT and 23:30 in Tokyo (UTC+9). In July
		// New York is UTC−4, giving 13:30 GMT.
		assertEquals("January 15, 2026\n23:30", CustomDateFormater.formatDateTime(context, "2026-01-15 9:30:00", 0));
		assertEquals("January 15, 2026\n9:30 New York time", CustomDateFormater.formatDateTime(context, "2026-01-15 9:30:00", 1));
		assertEquals("January 15, 2026\n14:30 GMT", CustomDateFormater.formatDateTime(context, "2026-01-15 9:30:00", 2));
		assertEquals("July 15, 2026\n13:30 GMT", CustomDateFormater.formatDateTime(context, "2026-07-15 9:30:00", 2));
		assertNull(CustomDateFormater.formatDateTime(context, "15/07/2026", 2));
	}
}
