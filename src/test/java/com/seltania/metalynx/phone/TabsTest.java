/*
 * Launches Tabs and checks that it holds exactly four tabs. Each tab must run the expected
 * activity class, carry the expected indicator title, not be finishing, and contain a view from
 * that screen's layout.
 */
package com.seltania.metalynx.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.seltania.metalynx.AppTest;
import com.seltania.metalynx.R;
import com.seltania.metalynx.TabHostDriver;

import org.junit.Test;

public class TabsTest extends AppTest {

	@Test
	public void startsWithFourTitledTabsEachRunningItsActivity() {
		TabHostDriver tabs = TabHostDriver.launch(Tabs.class, null);

		assertEquals(4, tabs.tabs.size());
		String[] titles = {"Metal", "Spot market", "Contact", "More"};
		Class<?>[] expected = {MetalActivity.class, SpotPricesActivity.class, ContactActivity.class, MoreActivity.class};
		int[] contentIds = {R.id.calculate_button, R.id.spot_price_gold, R.id.webView, R.id.gridView1};
		for (int i = 0; i < 4; i++) {
			Activity tab = tabs.show(i);
			assertEquals(expected[i], tab.getClass());
			View indicator = tabs.host.getTabWidget().getChildTabViewAt(i);
			assertEquals(titles[i], ((TextView) indicator.findViewById(R.id.edit_tab_title_tv)).getText().toString());
			// A tab that finished itself during start-up would still be listed, so this is checked
			// separately.
			assertFalse(tab.isFinishing());
			assertNotNull(tab.findViewById(contentIds[i]));
		}
	}
}
