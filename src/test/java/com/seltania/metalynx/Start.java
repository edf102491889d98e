package com.seltania.metalynx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltania.metalynx.phone.ChartActivity;
import com.seltania.metalynx.phone.Tabs;
import com.seltania.metalynx.tab.LargeTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app with Robolectric as its host, for the screen given by -Dscreen (phone,
 * tablet-port, tablet-land), in French with -Dlanguage=fr: the launcher activity and its tabs,
 * each screen written as a PNG into target/screens/ and its texts printed, then the chart popup
 * of a price panel and the dialog that the next start shows, if any. The normal test run leaves it out; ./start runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		String screen = System.getProperty("screen", "phone");
		boolean phone = screen.equals("phone");
		RuntimeEnvironment.setQualifiers(phone ? "w360dp-h640dp-normal-port"
				: screen.equals("tablet-land") ? "w1024dp-h768dp-large-land" : "w768dp-h1024dp-large-port");
		if ("fr".equals(System.getProperty("language"))) {
			RuntimeEnvironment.getApplication().getSharedPreferences("metalynx_settings", 0).edit().putInt("language_key", 1).commit();
			screen += "-fr";
		}
		TabHostDriver app = TabHostDriver.launch(phone ? Tabs.class : LargeTabs.class, null);
		for (int i = 0; i < app.tabs.size(); i++) {
			Activity tab = app.show(i);
			settle(4000);
			write(app.host.getWindow().getDecorView(), screen + "-" + i + "-" + tab.getClass().getSimpleName());
		}
		View openChart = app.show(phone ? 1 : 0).findViewById(R.id.open_chart);
		if (openChart != null) {
			openChart.performClick();
			Intent chart = Shadows.shadowOf(app.host).getNextStartedActivity();
			Activity popup = Robolectric.buildActivity(ChartActivity.class, chart).setup().visible().get();
			settle(3000);
			write(popup.getWindow().getDecorView(), screen + "-chart");
		}
		// The next start, once the config has arrived: its update or notification dialog, if any.
		TabHostDriver.launch(phone ? Tabs.class : LargeTabs.class, null);
		settle(1000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			write(dialog.getWindow().getDecorView(), screen + "-dialog");
		}
	}

	private static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			TabHostDriver.idle();
			Thread.sleep(50);
		}
	}

	private static void write(View root, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("== " + file + "\n" + texts);
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText().toString().replace('\n', ' ')).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
