/*
 * Drives FeedbackActivity's form through its send paths and reads each outcome from the latest
 * alert dialog and from the mail text in target/test-mail.txt. A full form sends at once, while a
 * missing email and then a missing category each ask for confirmation first. An empty message is
 * refused, a send while the server is stopped reports failure, and a screen destroyed before the
 * answer shows no dialog. The email is expected to survive a new instance, while the message field
 * is cleared only after a successful send.
 */
package com.seltania.metalynx.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;

import com.seltania.metalynx.AppTest;
import com.seltania.metalynx.R;
import com.seltania.metalynx.TabHostDriver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

public class FeedbackActivityTest extends AppTest {

	/**
	 * Returns an empty string when there is no dialog or it has no message, so callers can compare
	 * text without null checks.
	 */
	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || Shadows.shadowOf(dialog).getMessage() == null ? "" : Shadows.shadowOf(dialog).getMessage().toString();
	}

	private static boolean dialogSays(Activity activity, int stringId) {
		return dialogMessage().equals(activity.getString(stringId));
	}

	/**
	 * Idling after the positive click lets the next dialog or the send task start before the test
	 * looks again.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TabHostDriver.idle();
	}

	private static String mail() throws Exception {
		return new String(Files.readAllBytes(Paths.get("target/test-mail.txt")), StandardCharsets.UTF_8);
	}

	@Test
	public void messageReachesTheMailerAndTheEmailIsKept() throws Exception {
		ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
		Activity feedback = controller.get();
		type(feedback, R.id.feedback_getemailid, "ann@example.com");
		pick(feedback, R.id.feedback_selectcategory, 2);
		type(feedback, R.id.feedback_getmessage, "Is platinum sold by the gram? 100% & more");
		click(feedback, R.id.feedback_send_btn);
		assertTrue(TabHostDriver.waitFor(() -> dialogSays(feedback, R.string.your_message_has_been_sent_thank_you_)));
		// Category index 2 appears as Problem in the subject; the OS version after "Android_" is
		// not checked.
		assertTrue(mail().contains("sender: ann@example.com\nsubject: Metalynx Android VERSION:1.0 CATEGORY:Problem OS:Android_"));
		// The percent and ampersand characters must reach the mail unchanged.
		assertTrue(mail().contains("message: Is platinum sold by the gram? 100% & more\n"));
		assertEquals("", text(feedback, R.id.feedback_getmessage));

		// A new instance built after the old one is destroyed still shows the email, so it must
		// have been saved outside the activity.
		controller.pause().stop().destroy();
		Activity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertEquals("ann@example.com", text(again, R.id.feedback_getemailid));
	}

	@Test
	public void noEmailAndNoCategoryAskFirstThenSend() throws Exception {
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		type(feedback, R.id.feedback_getmessage, "Sent without a reply address");
		click(feedback, R.id.feedback_send_btn);
		// The missing email is asked about first; the category question follows only after that
		// dialog is confirmed.
		assertTrue(dialogSays(feedback, R.string.no_email));
		confirm();
		assertTrue(dialogSays(feedback, R.string.no_category));
		confirm();
		assertTrue(TabHostDriver.waitFor(() -> dialogSays(feedback, R.string.your_message_has_been_sent_thank_you_)));
		// With no email typed, a fixed no-reply sender is used, and the unpicked category shows as
		// None.
		assertTrue(mail().contains("sender: noreply@bullion.example\nsubject: Metalynx Android VERSION:1.0 CATEGORY:None"));
	}

	@Test
	public void emptyMessageIsRefusedAndAFailedSendKeepsTheMessage() throws Exception {
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		type(feedback, R.id.feedback_getemailid, "bob@example.com");
		pick(feedback, R.id.feedback_selectcategory, 1);
		click(feedback, R.id.feedback_send_btn);
		// The empty message is refused at once, before any send, so no wait is needed.
		assertTrue(dialogSays(feedback, R.string.please_add_a_message_));

		type(feedback, R.id.feedback_getmessage, "Please keep me");
		server.stop();
		try {
			click(feedback, R.id.feedback_send_btn);
			assertTrue(TabHostDriver.waitFor(() -> dialogSays(feedback, R.string.your_message_could_not_be_sent)));
		} finally {
			server.start(StandInServer.DEFAULT_PORT);
		}
		// After a failed send the typed message is left in place for another try.
		assertEquals("Please keep me", text(feedback, R.id.feedback_getmessage));
	}

	@Test
	public void closingTheScreenBeforeTheAnswerShowsNoDialog() throws Exception {
		ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
		Activity feedback = controller.get();
		type(feedback, R.id.feedback_getemailid, "cy@example.com");
		pick(feedback, R.id.feedback_selectcategory, 1);
		type(feedback, R.id.feedback_getmessage, "Sent while closing");
		// Send and close are clicked back to back, and the screen is destroyed before the send
		// task can answer.
		feedback.findViewById(R.id.feedback_send_btn).performClick();
		feedback.findViewById(R.id.close_btn).performClick();
		controller.pause().stop().destroy();
		// The send task runs on this serial executor, so its answer is posted once this runs.
		CountDownLatch answered = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
		// Bounds the wait, so a send task that never ends fails the test instead of hanging it.
		assertTrue(answered.await(20, TimeUnit.SECONDS));
		// Runs the result the send task posted to the main looper, where it would show a dialog if
		// it still did.
		TabHostDriver.idle();
		assertTrue(mail().contains("message: Sent while closing\n"));
		// An empty message means no dialog was shown at all.
		assertEquals("", dialogMessage());
	}
}
