package com.seltania.metalynx;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part that Robolectric's TabHost shadow leaves out: each tab's indicator moves
 * from the TabHost, where the shadow puts it, into the tab widget, each tab's activity is started from its recorded intent as a child of the tab
 * activity, and the chosen tab's window stands in the tab content, as a TabHost puts it there.
 */
public class TabHostDriver {

	public final TabActivity host;
	public final List<Activity> tabs = new ArrayList<>();

	private TabHostDriver(TabActivity host) {
		this.host = host;
	}

	public static TabHostDriver launch(Class<? extends TabActivity> type, Intent intent) {
		ActivityController<? extends TabActivity> controller = Robolectric.buildActivity(type, intent).create();
		TabHostDriver driver = new TabHostDriver(controller.get());
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(Shadows.shadowOf(driver.host.getTabHost()), "tabSpecs");
		List<ActivityController<? extends Activity>> children = new ArrayList<>();
		for (TabHost.TabSpec spec : specs) {
			View indicator = Shadows.shadowOf(spec).getIndicatorAsView();
			((ViewGroup) indicator.getParent()).removeView(indicator);
			driver.host.getTabWidget().addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			Intent content = Shadows.shadowOf(spec).getContentAsIntent();
			ActivityController<? extends Activity> child = Robolectric.buildActivity(activityClass(content), content);
			Shadows.shadowOf(child.get()).setParent(driver.host);
			children.add(child.create());
			driver.tabs.add(child.get());
		}
		controller.start().postCreate(null).resume().visible();
		for (ActivityController<? extends Activity> child : children) {
			child.start().postCreate(null).resume();
		}
		driver.show(driver.host.getTabHost().getCurrentTab());
		return driver;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Puts the tab's window into the tab content and gives it the focus, as TabHost does.
	 */
	public Activity show(int index) {
		Activity tab = tabs.get(index);
		ViewGroup content = host.findViewById(android.R.id.tabcontent);
		View decor = tab.getWindow().getDecorView();
		content.removeAllViews();
		if (decor.getParent() != null) {
			((ViewGroup) decor.getParent()).removeView(decor);
		}
		content.addView(decor, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		decor.requestFocus();
		// Robolectric's getCurrentFocus answers only what its shadow is told.
		Shadows.shadowOf(tab).setCurrentFocus(decor.findFocus());
		idle();
		return tab;
	}

	public static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, for at most ten seconds; false on timeout.
	 */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}
}
