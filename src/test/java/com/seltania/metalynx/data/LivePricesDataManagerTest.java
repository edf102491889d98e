/*
 * Runs LivePricesDataManager against a local HttpServer whose answer depends on the query. Silver
 * always gets an error line, and gold spot is served only on the getPM path. London fix comes only
 * from getLFValue, never for platinum and never for today's date; anything else gets a 404. Before
 * each test both singletons are cleared by reflection and the config's data URL is pointed at the
 * server's port. The recording populator counts stopProgress calls, shown London fixes and error
 * flags, which the tests poll for because fetches finish off the test thread.
 */
package com.seltania.metalynx.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.seltania.metalynx.TabHostDriver;
import com.seltania.metalynx.config.ConfigData;
import com.seltania.metalynx.utils.PricePopulator;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Against a price service that has no London fix for today, none for platinum at all, no
 * platinum spot, and an error text for every silver request.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePricesDataManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Filled from the server's handler thread, which appends under a lock on this list.
	 */
	private final List<String> requests = new ArrayList<>();
	private final List<Object> shown = new ArrayList<>();
	private final List<Boolean> errors = new ArrayList<>();
	/**
	 * Counts populateLondonFix calls, including those made while stepping back through earlier
	 * days.
	 */
	private int fixesShown;
	/**
	 * Counts stopProgress calls; the tests rely on one per finished spot or London fix task.
	 */
	private int stops;
	private HttpServer service;

	private final PricePopulator populator = new PricePopulator() {
		public void startProgress() {}
		public void stopProgress() { stops++; }
		// The flag tells a spot failure (true) from a London fix failure (false); the tests read
		// only the first entry.
		public void errorFetchingPrice(boolean spot) { errors.add(spot); }
		public void populateSpotPrice(SpotPrice spotPrice, int unit, int currency) { shown.add(spotPrice); }
		public void populateLondonFix(LondonFixPrice price) { shown.add(price); fixesShown++; }
		public void clearSpotPrice() {}
		public void clearLondonFix() {}
	};

	/**
	 * Calendar.MONTH is zero-based, hence the +1, and no part is zero-padded, so the fifth day of
	 * the first month ends in "-1-5". The server's date filter and the expected server date both
	 * use this form.
	 */
	private static String day(Calendar calendar) {
		return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Before
	public void startService() throws Exception {
		// Clearing both singletons makes each test build a fresh config and a fresh manager, with
		// no prices held in memory from an earlier test.
		ReflectionHelpers.setStaticField(ConfigData.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(LivePricesDataManager.class, "INSTANCE", null);
		String today = day(Calendar.getInstance());
		// Port 0 lets the system pick a free port, which is read back when the data URL is set.
		service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		service.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			synchronized (requests) {
				requests.add(query);
			}
			String body = null;
			// Silver is checked first, so an AG request gets the error text on every path, spot
			// and London fix alike.
			if (query.contains("symbol=AG")) {
				body = "Error,unknown symbol";
			} else if (exchange.getRequestURI().getPath().endsWith("getPM") && query.contains("symbol=AU")) {
				body = "AU,GBP,gram,2026-01-15 9:30:00,60.10,60.12,60.14,-0.20,-0.33,60.00,60.50";
			} else if (exchange.getRequestURI().getPath().endsWith("getLFValue") && !query.contains("symbol=PT")
					&& !query.contains("date=" + today + "&")) {
				// Echoes the requested date back, so the test can see which day the manager
				// finally accepted.
				String date = query.replaceAll(".*date=([0-9-]+).*", "$1");
				body = "AU,EUR," + date + ",1800.50,1801.25";
			}
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length());
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body.getBytes());
				}
			}
			exchange.close();
		});
		service.start();
		// The trailing slash is kept because the handler matches paths by their ending (getPM,
		// getLFValue).
		ConfigData.getInstance(context).getMiscConfigData(context).setDataUrl("http://127.0.0.1:" + service.getAddress().getPort() + "/");
	}

	@After
	public void stopService() {
		service.stop(0);
	}

	@Test
	public void missingLondonFixStepsBackADayAndBothPricesAreCachedUnderTheirKeys() {
		LivePricesDataManager manager = LivePricesDataManager.getInstance(context);
		// The cache keys checked below are built from the metal and these indices: the first two
		// for spot (AU_3_1) and the third for the London fix (AU_2).
		manager.fetchAndPopulate(context, populator, "AU", 3, 1, 2, 0, true);
		// Both fetches run in the background, so the test waits until both prices are cached.
		assertTrue(TabHostDriver.waitFor(() -> manager.getLondonFixPrice("AU_2") != null && manager.getSpotPrice("AU_3_1") != null));

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		LondonFixPrice fix = manager.getLondonFixPrice("AU_2");
		assertEquals("1800.50", fix.getAm());
		// Today's London fix got a 404, so the accepted fix is the one the server dated yesterday.
		assertEquals(day(yesterday), fix.getServerDate());
		// The month name is checked in the default locale's short form for yesterday's month.
		assertEquals(new SimpleDateFormat("MMM").format(yesterday.getTime()), fix.getMontName());
		assertTrue(requests.toString().contains("currency=EUR"));
		assertEquals("60.10", manager.getSpotPrice("AU_3_1").getBid());
		assertTrue(requests.toString().contains("symbol=AU&currency=GBP&unit=gram"));
		assertTrue(errors.isEmpty());

		// Only the manager is cleared here, so the values the new instance returns must come from
		// storage the first instance wrote, not from memory.
		ReflectionHelpers.setStaticField(LivePricesDataManager.class, "INSTANCE", null);
		LivePricesDataManager reloaded = LivePricesDataManager.getInstance(context);
		assertEquals("1801.25", reloaded.getLondonFixPrice("AU_2").getPm());
		assertEquals("-0.20", reloaded.getSpotPrice("AU_3_1").getChange());
	}

	@Test
	public void failedSpotFetchReportsTheErrorAndCachesNothing() {
		LivePricesDataManager manager = LivePricesDataManager.getInstance(context);
		manager.fetchAndPopulate(context, populator, "PT", 0, 0, 0, 0, true);
		// Platinum spot always gets a 404, so an error is the only outcome to wait for.
		assertTrue(TabHostDriver.waitFor(() -> !errors.isEmpty()));
		assertEquals(Boolean.TRUE, errors.get(0));
		assertNull(manager.getSpotPrice("PT_0_0"));
	}

	@Test
	public void londonFixStopsSteppingBackAfterAWeek() {
		LivePricesDataManager manager = LivePricesDataManager.getInstance(context);
		manager.fetchAndPopulate(context, populator, "PT", 0, 0, 0, 0, true);
		// One stop for the spot task and one for each London fix task, today and seven days back.
		assertTrue(TabHostDriver.waitFor(() -> stops >= 9));
		assertEquals(8, fixesShown);
		// Today's request plus seven earlier days gives eight dated requests; none succeeds for
		// platinum.
		assertEquals(8, requests.stream().filter(query -> query.contains("date=")).count());
		// With every step-back failing, nothing is cached under the platinum London fix key.
		assertNull(manager.getLondonFixPrice("PT_0"));
	}

	@Test
	public void errorTextsAreReportedAndNotCached() {
		LivePricesDataManager manager = LivePricesDataManager.getInstance(context);
		manager.fetchAndPopulate(context, populator, "AG", 1, 2, 1, 0, false);
		// Two stops mean both the spot task and the London fix task have finished.
		assertTrue(TabHostDriver.waitFor(() -> stops >= 2));
		assertEquals(Boolean.FALSE, errors.get(0));
		assertNull(manager.getSpotPrice("AG_1_2"));
		assertNull(manager.getLondonFixPrice("AG_1"));
	}
}
