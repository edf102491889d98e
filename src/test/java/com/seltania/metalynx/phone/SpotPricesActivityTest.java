/*
 * Checks the spot market tab, index 1 of Tabs, against the price lines the shared server builds
 * with spotLine. openMarket waits until all three metal panels have left their placeholders, a
 * bid/ask starting with a dash or a London fix AM of just a dash, before any assertion runs.
 * Fields of the served comma-separated line are compared by index: 4 and 6 form the bid/ask, 7 is
 * the change, 9 the low and 10 the high. Other tests cover the per-metal currency and unit choice,
 * collapsing a panel, and a failed manual refresh.
 */
package com.seltania.metalynx.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltania.metalynx.AppTest;
import com.seltania.metalynx.R;
import com.seltania.metalynx.TabHostDriver;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class SpotPricesActivityTest extends AppTest {

	/**
	 * Parallel to CODES: the panel at each index shows the metal code at the same index.
	 */
	private static final int[] PANELS = {R.id.spot_price_gold, R.id.spot_price_silver, R.id.spot_price_platinum};
	private static final String[] CODES = {"AU", "AG", "PT"};

	private static String in(View panel, int id) {
		return ((TextView) panel.findViewById(id)).getText().toString();
	}

	private static Activity openMarket() {
		Activity market = TabHostDriver.launch(Tabs.class, null).show(1);
		assertTrue(TabHostDriver.waitFor(() -> {
			for (int panel : PANELS) {
				// A leading dash or a lone dash means that panel has not been filled yet.
				if (in(market.findViewById(panel), R.id.bid_ask_price).startsWith("-")
						|| in(market.findViewById(panel), R.id.london_fix_am).equals("-")) {
					return false;
				}
			}
			return true;
		}));
		return market;
	}

	@Test
	public void threePanelsShowTheServersSpotPricesAndLondonFix() {
		Activity market = openMarket();
		for (int i = 0; i < 3; i++) {
			View panel = market.findViewById(PANELS[i]);
			String[] served = server.spotLine(CODES[i], "USD", "ounce").split(",");
			assertEquals(served[4] + "/" + served[6], in(panel, R.id.bid_ask_price));
			// The sign is stripped from the served change and allowed as an optional prefix,
			// followed by a percentage in parentheses; a served change of -0.20 must show as 0.20
			// with an optional sign.
			assertTrue(in(panel, R.id.change_price).matches("[+-]?" + served[7].replace("-", "") + " \\(.*%\\)"));
			// A negative served change must be drawn in red and any other change in green.
			int colour = served[7].startsWith("-") ? R.color.red : R.color.green;
			assertEquals(market.getColor(colour), ((TextView) panel.findViewById(R.id.change_price)).getCurrentTextColor());
			assertEquals(served[10], in(panel, R.id.high_price));
			assertEquals(served[9], in(panel, R.id.low_price));
			// The header must carry a three-letter month and a two-digit day.
			assertTrue(in(panel, R.id.currentLondonFix).matches("London fix \\(\\w{3} \\d{2}\\)"));
			// Silver (index 1) must show an empty PM fix, while the others need a number with two
			// decimals.
			assertTrue(in(panel, R.id.london_fix_pm).matches(i == 1 ? "" : "\\d+\\.\\d\\d"));
		}
	}

	@Test
	public void currencyAndUnitFetchThatPriceAndStayWithTheMetal() {
		Activity market = openMarket();
		View gold = market.findViewById(R.id.spot_price_gold);
		((Spinner) gold.findViewById(R.id.currency_metal)).setSelection(1);
		((Spinner) gold.findViewById(R.id.unit_metal)).setSelection(1);
		// After index 1 is picked in both spinners, gold must show the EUR per-gram line.
		String[] served = server.spotLine("AU", "EUR", "gram").split(",");
		assertTrue(TabHostDriver.waitFor(() -> in(gold, R.id.bid_ask_price).equals(served[4] + "/" + served[6])));

		// A fresh Tabs restores gold's choices while silver stays at index 0, so the choice is
		// stored per metal.
		Activity again = TabHostDriver.launch(Tabs.class, null).show(1);
		assertEquals(1, ((Spinner) again.findViewById(R.id.spot_price_gold).findViewById(R.id.currency_metal)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) again.findViewById(R.id.spot_price_gold).findViewById(R.id.unit_metal)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) again.findViewById(R.id.spot_price_silver).findViewById(R.id.currency_metal)).getSelectedItemPosition());
	}

	@Test
	public void panelCollapsesAndExpands() {
		View gold = TabHostDriver.launch(Tabs.class, null).show(1).findViewById(R.id.spot_price_gold);
		gold.findViewById(R.id.prices_header).performClick();
		assertEquals(View.GONE, gold.findViewById(R.id.prices_content).getVisibility());
		// The refresh controls become INVISIBLE rather than GONE, so they keep their place in the
		// header.
		assertEquals(View.INVISIBLE, gold.findViewById(R.id.refresh_controls).getVisibility());
		gold.findViewById(R.id.prices_header).performClick();
		assertEquals(View.VISIBLE, gold.findViewById(R.id.prices_content).getVisibility());
	}

	@Test
	public void failedManualRefreshSaysSoAndKeepsThePrices() throws Exception {
		Activity market = openMarket();
		View silver = market.findViewById(R.id.spot_price_silver);
		// Kept so the test can check that the failed refresh left the shown price alone.
		String shown = in(silver, R.id.bid_ask_price);
		server.stop();
		try {
			silver.findViewById(R.id.refresh_button).performClick();
			assertTrue(TabHostDriver.waitFor(() -> market.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast())));
			assertEquals(shown, in(silver, R.id.bid_ask_price));
		} finally {
			// Restarted in finally so later tests still reach the server.
			server.start(StandInServer.DEFAULT_PORT);
		}
	}
}
