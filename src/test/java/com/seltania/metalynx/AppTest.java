package com.seltania.metalynx;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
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

	/**
	 * Taps the shown view whose text is the string, as a user taps a labelled button.
	 */
	protected static void tap(Activity activity, int stringId) {
		View view = labelled(activity.getWindow().getDecorView(), activity.getString(stringId));
		view.performClick();
		TabHostDriver.idle();
	}

	private static View labelled(View view, String label) {
		if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = labelled(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Before
	public void freshProcess() {
		ReflectionHelpers.setStaticField(ConfigData.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(LivePricesDataManager.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(LargeTabs.class, "currentMetalIndex", -1);
	}
}
