/*
 * Tests the config refresh against a StandInServer that serves a temporary directory; each test
 * first rewrites config.txt there with its own [notification] and [update] lines. fetchThenStart
 * triggers a fetch and waits until lastUpdate is above zero, which shows the config was saved. It
 * then clears the ConfigData singleton, so the next launch rebuilds it from the saved files as a
 * new process would. The tests check the parsed fields, the dialogs for the mandatory update, the
 * optional update and the notification, and the skipping of malformed lines.
 */
package com.seltania.metalynx.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.seltania.metalynx.AppTest;
import com.seltania.metalynx.TabHostDriver;
import com.seltania.metalynx.phone.Tabs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.StandInServer;

/**
 * The config refresh that Tabs starts, against a stand-in server whose [notification] and
 * [update] lines each test writes, and the dialog of each branch that the next start shows.
 */
public class ConfigDataTest extends AppTest {

	/**
	 * Shared by all tests of the class; each serve call overwrites config.txt in it.
	 */
	private static Path dataDir;

	/**
	 * This has the same name as AppTest.startServer, so it hides that method and JUnit runs only
	 * this one; AppTest.stopServer still stops the server.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		dataDir = Files.createTempDirectory("config-test");
		// Price requests still find quotes.csv; only config.txt changes from test to test.
		Files.copy(Paths.get("stubs/server/quotes.csv"), dataDir.resolve("quotes.csv"));
		server = new StandInServer(dataDir, dataDir.resolve("mail.txt"));
		server.start(StandInServer.DEFAULT_PORT);
	}

	private static void serve(String notification, String update) throws Exception {
		Files.write(dataDir.resolve("config.txt"), ("[notification]\n" + notification + "\n[update]\n" + update + "\n").getBytes());
	}

	/**
	 * Fetches the served config, then starts the app in a new process, where the saved config
	 * applies.
	 */
	private Activity fetchThenStart(String notification, String update) throws Exception {
		serve(notification, update);
		Context context = RuntimeEnvironment.getApplication();
		ConfigData.getInstance(context).getConfigFetcher().updateConfigDataIfNecesary(context);
		// assertTrue fails the test when waitFor gives up after ten seconds without a saved fetch.
		assertTrue(TabHostDriver.waitFor(() -> ConfigData.getInstance(context).getMiscConfigData(context).getLastUpdate() > 0));
		// With the singleton cleared, the next getInstance loads the parts from the files the
		// fetch wrote.
		ReflectionHelpers.setStaticField(ConfigData.class, "INSTANCE", null);
		return TabHostDriver.launch(Tabs.class, null).host;
	}

	@Test
	public void servedConfigLandsInEveryPart() throws Exception {
		// Status 0 and update type 0 select neither branch, so the closing assertion expects no
		// dialog at all.
		serve("0,4,text,Off for now", "0,market://details?id=com.seltania.metalynx,1.2");
		Activity app = TabHostDriver.launch(Tabs.class, null).host;
		assertTrue(TabHostDriver.waitFor(() -> ConfigData.getInstance(app).getMiscConfigData(app).getLastUpdate() > 0));
		ReflectionHelpers.setStaticField(ConfigData.class, "INSTANCE", null);
		ConfigData config = ConfigData.getInstance(app);
		MiscConfigData misc = config.getMiscConfigData(app);
		assertEquals("http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/data/", misc.getDataUrl());
		assertEquals("http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/charts", misc.getChartsUrl());
		assertEquals(3600, misc.getRefreshRate());
		// Not due, because lastUpdate was just written and the refresh rate is 3600 seconds.
		assertFalse(config.isTimeToUpdateConfig());
		assertEquals(0, config.getUpdateData().getUpdateType());
		assertEquals("market://details?id=com.seltania.metalynx", config.getUpdateData().getUpdateURL());
		assertEquals("1.2", config.getUpdateData().getUpdateVersion());
		NotificationData notification = config.getNotificationData();
		assertEquals(0, notification.getNotifStatus());
		assertEquals(4, notification.getNotifID());
		assertEquals("text", notification.getNotifFormat());
		assertEquals("Off for now", notification.getNotifMessage());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void mandatoryUpdateHasOnlyTheButtonThatOpensTheUpdate() throws Exception {
		// A mandatory update (type 2) comes with a notification that is on, and the update dialog
		// is the one shown.
		Activity app = fetchThenStart("1,3,text,Hidden behind the update", "2,market://details?id=com.seltania.metalynx,9.0");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Not cancelable and with no negative button shown, the dialog can only be left through
		// its positive button.
		assertFalse(Shadows.shadowOf(dialog).isCancelable());
		assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TabHostDriver.idle();
		// The positive button starts an ACTION_VIEW intent on the served update URL.
		Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=com.seltania.metalynx", opened.getDataString());
		assertFalse(ConfigData.getInstance(app).isDialogDisplayed());
	}

	@Test
	public void optionalUpdateLaterKeepsItAwayAndLetsTheNotificationThrough() throws Exception {
		Activity app = fetchThenStart("1,5,html,<b>Spring</b> sale", "1,market://details?id=com.seltania.metalynx,2.0");
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is the "later" choice; it starts no activity and closes the dialog.
		update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TabHostDriver.idle();
		assertFalse(update.isShowing());
		assertFalse(ConfigData.getInstance(app).isDialogDisplayed());
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());

		// With the optional update put off for a day, the next check shows the notification
		// instead.
		ConfigData.getInstance(app).checkUpdateOrNotification(app);
		AlertDialog notification = ShadowAlertDialog.getLatestAlertDialog();
		// The html format renders the markup, so "<b>Spring</b> sale" reads "Spring sale".
		assertEquals("Spring sale", Shadows.shadowOf(notification).getMessage().toString());
		notification.dismiss();
		ConfigData.getInstance(app).checkUpdateOrNotification(app);
		// The third check adds no dialog: the update is still within its day and notification 5 is
		// recorded as shown.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void notificationShowsOnceWhenNoUpdate() throws Exception {
		Activity app = fetchThenStart("1,8,text,Markets close early", "0,market://details?id=com.seltania.metalynx,1.0");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Markets close early", Shadows.shadowOf(dialog).getMessage().toString());
		// The notification dialog is closed with its neutral button.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		TabHostDriver.idle();
		assertFalse(ConfigData.getInstance(app).isDialogDisplayed());
		ReflectionHelpers.setStaticField(ConfigData.class, "INSTANCE", null);
		TabHostDriver.launch(Tabs.class, null);
		// The restart shows no new dialog, because id 8 was saved as the last shown.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void blankAndMalformedLinesAreSkipped() throws Exception {
		// "seven" is not a number, so the notification line is skipped; the trailing [data] header
		// with nothing under it is skipped too.
		fetchThenStart("1,seven,text,Bad id", "2,market://details?id=com.seltania.metalynx,9.0\n[data]\n");
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/data/", ConfigData.getInstance(context).getMiscConfigData(context).getDataUrl());
		// The well-formed update line beside the bad notification line is still applied.
		assertEquals(2, ConfigData.getInstance(context).getUpdateData().getUpdateType());
	}
}
