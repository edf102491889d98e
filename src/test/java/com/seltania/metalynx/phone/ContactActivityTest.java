/*
 * Checks the contact tab, index 2 of Tabs. Its WebView must have loaded the contact page, the
 * feedback entry must start FeedbackActivity, and the FAQ entry must fire an ACTION_VIEW Intent
 * for the help page.
 */
package com.seltania.metalynx.phone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.seltania.metalynx.AppTest;
import com.seltania.metalynx.R;
import com.seltania.metalynx.TabHostDriver;

import org.junit.Test;
import org.robolectric.Shadows;

public class ContactActivityTest extends AppTest {

	@Test
	public void showsContactPageAndOpensFeedbackAndFaq() {
		TabHostDriver app = TabHostDriver.launch(Tabs.class, null);
		Activity contact = app.show(2);
		WebView page = contact.findViewById(R.id.webView);
		assertEquals("https://corp.vendor.example/contact-us.html", Shadows.shadowOf(page).getLastLoadedUrl());

		tap(contact, R.string.feedback);
		assertEquals(FeedbackActivity.class.getName(), Shadows.shadowOf(app.host).getNextStartedActivity().getComponent().getClassName());
		tap(contact, R.string.faq);
		// getNextStartedActivity removes the Intent it returns, so this reads the FAQ Intent and
		// not the feedback one.
		Intent faq = Shadows.shadowOf(app.host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		assertEquals("https://online.vendor.example/help/faq_selling_scrap.html#", faq.getDataString());
	}
}
