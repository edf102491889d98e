package com.seltania.metalynx;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltania.metalynx.config.ConfigData;
import com.seltania.metalynx.data.LivePricesDataManager;
import com.seltania.metalynx.tab.LargeTabs;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;

import standin.StandInServer;

/**
 * Base of the app's tests: the stand-in server of stubs/ runs on the port of the app's URL
 * settings, and the app's singletons start anew for each test as they do in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StandInServer(Paths.get("stubs/server"), Paths.get("target/test-mail.txt"));
		server.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected static void pick(Activity activity, int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		TabHostDriver.idle();
	}

	protected static void type(Activity activity, int fieldId, String text) {
		((TextView) activity.findViewById(fieldId)).setText(text);
	}

	protected static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	protected static void click(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		TabHostDriver.idle();
	}

	@Before
	public void freshProcess() {
		ReflectionHelpers.setStaticField(ConfigData.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(LivePricesDataManager.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(LargeTabs.class, "currentMetalIndex", -1);
	}
}
