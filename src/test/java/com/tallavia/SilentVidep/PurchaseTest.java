/*
 * Drives the premium purchase path from the settings row to the buy button: the row's click queues
 * an intent, that intent builds PurchaseActivity, and pressing buy must show the purchase_failed
 * toast and leave the screen open, since BillingService here never completes a purchase.
 */
package com.tallavia.SilentVidep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	@Test
	public void buyFromSettingsAnswersUnpaid() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.linearLayoutPremiumEdition).performClick();
		// getNextStartedActivity returns the intent the row's click queued, so this test fails
		// with a null intent if the row started nothing.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();

		purchase.findViewById(R.id.buttonBuy).performClick();
		assertEquals(purchase.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(purchase.isFinishing());
	}
}
