/*
 * Runs LargeTabs in a large landscape configuration, where only the calculator tab is hosted and a
 * side column on the host shows one metal's spot prices, London fix and chart. shows compares the
 * host's bid/ask with fields 4 and 6 of the server's per-ounce line for a metal and currency, and
 * also needs a London fix AM other than a dash. The tests cover the calculator's metal radio
 * driving the column, each metal keeping its own currency, chart periods and a failed refresh with
 * retry, the buttons that start the other screens, and the result-code path that restarts the host
 * in French.
 */
package com.seltania.metalynx.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.seltania.metalynx.AppTest;
import com.seltania.metalynx.R;
import com.seltania.metalynx.TabHostDriver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Landscape, where LargeTabs shows the price column beside the calculator tab.
 */
@Config(qualifiers = "w1024dp-h768dp-large-land")
public class LargeTabsTest extends AppTest {

	/**
	 * Works on the host activity, where the side column's views live, not on the calculator tab.
	 */
	private static boolean shows(Activity app, String metal, String currency) {
		String[] served = server.spotLine(metal, currency, "ounce").split(",");
		return text(app, R.id.bid_ask_price).equals(served[4] + "/" + served[6]) && !text(app, R.id.london_fix_am).equals("-");
	}

	/**
	 * Unlike the phone chart check, any bitmap counts here, whatever its width.
	 */
	private static boolean chartShown(Activity app) {
		ImageView chart = app.findViewById(R.id.home_chart_iv);
		return chart.getVisibility() == View.VISIBLE && chart.getDrawable() instanceof BitmapDrawable;
	}

	@Test
	public void launcherShowsCalculatorTabBesidePricesAndChart() {
		TabHostDriver app = TabHostDriver.launch(LargeTabs.class, null);
		assertEquals(1, app.tabs.size());
		assertEquals(TabMetalActivity.class, app.tabs.get(0).getClass());
		// The side column is present, while the per-panel chart button and collapse arrow do not
		// exist in this layout.
		assertNotNull(app.host.findViewById(R.id.side_column));
		assertNull(app.host.findViewById(R.id.open_chart));
		assertNull(app.host.findViewById(R.id.collapse_arrow));
		assertEquals("GOLD SPOT PRICES", text(app.host, R.id.latest_prices_title));
		// With no choice made, the column shows gold in USD and loads its chart.
		assertTrue(TabHostDriver.waitFor(() -> shows(app.host, "AU", "USD") && chartShown(app.host)));
	}

	@Test
	public void metalChosenInTheCalculatorDrivesTheColumnWithItsOwnCurrency() {
		TabHostDriver app = TabHostDriver.launch(LargeTabs.class, null);
		Activity calculator = app.show(0);
		click(calculator, R.id.silver_radio);
		assertEquals("SILVER SPOT PRICES", text(app.host, R.id.latest_prices_title));
		assertTrue(TabHostDriver.waitFor(() -> shows(app.host, "AG", "USD")));
		// Picks index 1 in the host's currency spinner, which must switch silver to EUR.
		pick(app.host, R.id.currency_metal, 1);
		assertTrue(TabHostDriver.waitFor(() -> shows(app.host, "AG", "EUR") && chartShown(app.host)));

		click(calculator, R.id.gold_radio);
		// Going back to gold shows USD again, so silver's EUR choice did not carry over.
		assertTrue(TabHostDriver.waitFor(() -> shows(app.host, "AU", "USD")));
		click(calculator, R.id.silver_radio);
		// Returning to silver restores its own EUR choice.
		assertTrue(TabHostDriver.waitFor(() -> shows(app.host, "AG", "EUR")));
	}

	@Test
	public void chartPeriodsLoadAndAFailedRefreshShowsErrorThatRetries() throws Exception {
		Activity app = TabHostDriver.launch(LargeTabs.class, null).host;
		assertTrue(TabHostDriver.waitFor(() -> chartShown(app)));
		click(app, R.id.home_chart_duration_5yr_rb);
		// The progress bar must show as soon as the period changes.
		assertEquals(View.VISIBLE, app.findViewById(R.id.home_chart_progress_bar).getVisibility());
		assertTrue(TabHostDriver.waitFor(() -> chartShown(app)));
		server.stop();
		try {
			click(app, R.id.refresh_button);
			// A failed refresh must both show the error view and toast the connection error.
			assertTrue(TabHostDriver.waitFor(() -> app.findViewById(R.id.error).getVisibility() == View.VISIBLE
					&& app.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			server.start(StandInServer.DEFAULT_PORT);
		}
		// The error view retries the chart load, which now succeeds.
		click(app, R.id.error);
		assertTrue(TabHostDriver.waitFor(() -> chartShown(app)));
	}

	@Test
	public void buttonsOpenContactFeedbackMoreAndFaq() {
		Activity app = TabHostDriver.launch(LargeTabs.class, null).host;
		Class<?>[] screens = {TabContactActivity.class, TabFeedbackActivity.class, TabMoreActivity.class};
		// Same order as screens: each label starts the activity at the same index.
		int[] labels = {R.string.contanct, R.string.feedback, R.string.more};
		for (int i = 0; i < 3; i++) {
			tap(app, labels[i]);
			assertEquals(screens[i].getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		tap(app, R.string.faq);
		assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void languageChangeInMoreRestartsIntoMoreInTheNewLanguage() {
		Activity app = TabHostDriver.launch(LargeTabs.class, null).host;
		tap(app, R.string.more);
		Intent moreIntent = Shadows.shadowOf(app).getNextStartedActivity();
		Activity more = Robolectric.buildActivity(TabMoreActivity.class, moreIntent).setup().get();
		click(more, R.id.lang_french_radio);
		// The More screen reports the language change through its result code and finishes.
		assertEquals(TabMoreActivity.LANGUAGE_CHANGED, Shadows.shadowOf(more).getResultCode());
		assertTrue(more.isFinishing());

		// Delivers that result to the host, which must finish and start itself again.
		Shadows.shadowOf(app).receiveResult(moreIntent, TabMoreActivity.LANGUAGE_CHANGED, null);
		assertTrue(app.isFinishing());
		Intent restart = Shadows.shadowOf(app).getNextStartedActivity();
		// The restart Intent carries this flag so the new host reopens the settings screen.
		assertTrue(restart.getBooleanExtra("restart_in_settings", false));
		TabHostDriver french = TabHostDriver.launch(LargeTabs.class, restart);
		// The relaunched host starts TabMoreActivity at once, and the calculator text is now
		// French.
		assertEquals(TabMoreActivity.class.getName(), Shadows.shadowOf(french.host).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Calculer", text(french.tabs.get(0), R.id.calculate_button));
	}
}
