/*
 * Drives the rating prompt that SettingsActivity shows once the stored "count" reaches
 * FeedbackHelper.PROMPT_COUNT, checking what each of its three buttons starts and whether it sets
 * "isEvaluate". Only the positive button rates the app, and after that no count brings the prompt
 * back.
 */
package com.tallavia.SilentVidep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackHelperTest {
	final App app = (App) RuntimeEnvironment.getApplication();

	/** Opens the settings screen and returns the rating prompt it shows, or null. */
	static AlertDialog open() {
		// Clearing first means a null result says this open showed nothing, and not that an
		// earlier dialog was found.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(SettingsActivity.class).setup();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void promptAppearsFromThresholdUntilRated() {
		// One below the threshold: no prompt.
		app.settings.putInt("count", FeedbackHelper.PROMPT_COUNT - 1);
		assertNull(open());

		app.settings.putInt("count", FeedbackHelper.PROMPT_COUNT);
		AlertDialog prompt = open();
		assertTrue(prompt.isShowing());
		assertEquals(app.getString(R.string.feedback_title),
			((TextView) prompt.findViewById(R.id.textViewTitle)).getText().toString());
		// The negative button only closes the prompt; "isEvaluate" stays false, so the prompt
		// shows again on the next open.
		prompt.findViewById(R.id.buttonNegative).performClick();
		assertFalse(prompt.isShowing());
		assertFalse(app.settings.getBoolean("isEvaluate", false));

		// Report leaves it unrated: a mail is started and the prompt comes back next time.
		prompt = open();
		prompt.findViewById(R.id.buttonNeutral).performClick();
		assertFalse(prompt.isShowing());
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());

		prompt = open();
		// The positive button opens the Play Store app for this package and sets "isEvaluate".
		prompt.findViewById(R.id.buttonPositive).performClick();
		assertFalse(prompt.isShowing());
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.vending", store.getPackage());
		assertEquals(app.getPackageName(), store.getData().getQueryParameter("id"));
		assertTrue(app.settings.getBoolean("isEvaluate", false));

		// Once rated, even a count far above the threshold shows no prompt.
		app.settings.putInt("count", 100);
		assertNull(open());
	}
}
