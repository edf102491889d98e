/*
 * Opens the chart screen the way the spot market tab's silver panel does. Index 1 is chosen in the
 * panel's currency and unit spinners, and the Intent started by open_chart is checked for the
 * metal, currency and unit indices before it is used to build ChartActivity. A chart counts as
 * shown only when its image view is visible and holds a bitmap 438 pixels wide. The tests then
 * switch periods and, by stopping the shared server, force a failure whose error view retries the
 * load.
 */
package com.seltania.metalynx.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.seltania.metalynx.AppTest;
import com.seltania.metalynx.R;
import com.seltania.metalynx.TabHostDriver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import standin.StandInServer;

public class ChartActivityTest extends AppTest {

	private static Activity openSilverChartInEuroPerGram() {
		TabHostDriver app = TabHostDriver.launch(Tabs.class, null);
		View silver = app.show(1).findViewById(R.id.spot_price_silver);
		((Spinner) silver.findViewById(R.id.currency_metal)).setSelection(1);
		((Spinner) silver.findViewById(R.id.unit_metal)).setSelection(1);
		// Lets the spinner selections reach their listeners before the chart button reads them.
		TabHostDriver.idle();
		silver.findViewById(R.id.open_chart).performClick();
		Intent intent = Shadows.shadowOf(app.host).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("metal_index", -1));
		assertEquals(1, intent.getIntExtra("currency_index", -1));
		assertEquals(1, intent.getIntExtra("unit_index", -1));
		// setup() takes the activity through create, start and resume, so the chart load begins
		// before this returns.
		return Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
	}

	/**
	 * Polled by waitFor, so it must return false, not throw, while no bitmap is set yet.
	 */
	private static boolean chartShown(Activity chart) {
		ImageView image = chart.findViewById(R.id.home_chart_iv);
		return image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 438;
	}

	@Test
	public void panelOpensItsChartAndEachPeriodLoads() {
		Activity chart = openSilverChartInEuroPerGram();
		assertEquals("Silver", text(chart, R.id.chart_title_tv_main));
		assertTrue(TabHostDriver.waitFor(() -> chartShown(chart)));
		click(chart, R.id.home_chart_duration_10yr_rb);
		// The progress bar must appear right after the period changes, before the new chart
		// arrives.
		assertEquals(View.VISIBLE, chart.findViewById(R.id.home_chart_progress_bar).getVisibility());
		assertTrue(TabHostDriver.waitFor(() -> chartShown(chart)));
	}

	@Test
	public void failedChartShowsErrorThatRetriesAndCloseFinishes() throws Exception {
		Activity chart = openSilverChartInEuroPerGram();
		assertTrue(TabHostDriver.waitFor(() -> chartShown(chart)));
		// Stopping the server makes the next period load fail.
		server.stop();
		try {
			click(chart, R.id.home_chart_duration_3d_rb);
			assertTrue(TabHostDriver.waitFor(() -> chart.findViewById(R.id.error).getVisibility() == View.VISIBLE));
		} finally {
			// Restarting in finally keeps the server up for later tests even if the assertion
			// above fails.
			server.start(StandInServer.DEFAULT_PORT);
		}
		// Clicking the error view retries the load, which now succeeds against the restarted
		// server.
		click(chart, R.id.error);
		assertTrue(TabHostDriver.waitFor(() -> chartShown(chart)));
		click(chart, R.id.chart_close_btn);
		assertTrue(chart.isFinishing());
	}
}
