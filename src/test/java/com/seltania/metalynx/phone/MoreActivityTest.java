/*
 * Covers the More tab, index 3 of Tabs. Each of its six grid tiles fires ACTION_VIEW to a fixed
 * address. Choosing French saves language 1 in the metalynx_settings preferences, starts Tabs
 * again and finishes the tab. Choosing New York time saves timezone 1 and changes the spot panel's
 * date label. The restart Intent is passed back to TabHostDriver.launch to check that the new Tabs
 * opens on the More tab with French text.
 */
package com.seltania.metalynx.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.seltania.metalynx.AppTest;
import com.seltania.metalynx.R;
import com.seltania.metalynx.TabHostDriver;

import org.junit.Test;
import org.robolectric.Shadows;

public class MoreActivityTest extends AppTest {

	@Test
	public void eachTileOpensItsPage() {
		TabHostDriver app = TabHostDriver.launch(Tabs.class, null);
		GridView tiles = app.show(3).findViewById(R.id.gridView1);
		String[] pages = {"http://www.bullion.example/refining", "http://m.shop.bullion.example", "http://bullion.example",
				"market://details?id=com.seltania.goldlive", "http://applications.bullion.example",
				"https://online.bullion.example/help/terms_and_conditions.html"};
		assertEquals(6, tiles.getCount());
		for (int i = 0; i < 6; i++) {
			tiles.performItemClick(tiles.getChildAt(i), i, 0);
			// Each tile click leaves exactly one started Intent, consumed here before the next
			// tile.
			Intent page = Shadows.shadowOf(app.host).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(pages[i], page.getDataString());
		}
	}

	@Test
	public void frenchIsSavedAndTabsRestartInMoreInFrench() {
		TabHostDriver app = TabHostDriver.launch(Tabs.class, null);
		Activity more = app.show(3);
		click(more, R.id.lang_french_radio);
		// The 0 default means the assertion also fails if the key was never written.
		assertEquals(1, more.getSharedPreferences("metalynx_settings", 0).getInt("language_key", 0));
		assertTrue(more.isFinishing());
		Intent restart = Shadows.shadowOf(app.host).getNextStartedActivity();
		assertEquals(Tabs.class.getName(), restart.getComponent().getClassName());

		TabHostDriver french = TabHostDriver.launch(Tabs.class, restart);
		// The restart opens directly on the More tab rather than the first tab.
		assertEquals(3, french.host.getTabHost().getCurrentTab());
		View moreIndicator = french.host.getTabWidget().getChildTabViewAt(3);
		assertEquals("Plus", ((TextView) moreIndicator.findViewById(R.id.edit_tab_title_tv)).getText().toString());
		assertEquals("Calculer", text(french.tabs.get(0), R.id.calculate_button));
	}

	@Test
	public void chosenTimeZoneIsSavedAndLabelsThePriceDate() {
		TabHostDriver app = TabHostDriver.launch(Tabs.class, null);
		click(app.show(3), R.id.timezone_ny_radio);
		assertEquals(1, app.host.getSharedPreferences("metalynx_settings", 0).getInt("timezone_key", 0));
		Activity market = app.show(1);
		// A refresh is needed so the panel rewrites its date label with the chosen time zone.
		market.findViewById(R.id.spot_price_gold).findViewById(R.id.refresh_button).performClick();
		assertTrue(TabHostDriver.waitFor(() -> text(market.findViewById(R.id.spot_price_gold), R.id.date_label).endsWith(" New York time")));
	}

	/**
	 * Takes a View rather than an Activity, so it can read fields inside one price panel.
	 */
	private static String text(View panel, int id) {
		return ((TextView) panel.findViewById(id)).getText().toString();
	}
}
