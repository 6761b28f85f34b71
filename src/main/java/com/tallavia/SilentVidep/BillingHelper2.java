/*
 * Ties the premium flag and the "new" badges to state held in App. refresh() writes the purchase
 * result into app.premium, and isNew() compares a row's stored open version with VERSION_CODE.
 * hasNew() walks the row names and stops at the first new one.
 */
package com.tallavia.SilentVidep;

import android.app.Activity;

import java.util.Locale;

import billing.BillingService;

/**
 * Reads the premium purchase into App.isPremium() and tells which settings rows are still new,
 * that is not yet opened in this version (the rows store versionCodeOpen_<name> = 32).
 */
public class BillingHelper2 {
	static final String PREMIUM_SKU = "premium_edition";
	static final int VERSION_CODE = 32;
	/** The names the settings rows pass to isNew. */
	static final String[] ROWS = {"PurchaseActivity", "com.tallavia.CameraMute", "com.tallavia.SilentCamera",
		"com.tallavia.TextScanner", "com.tallavia.QRcodeReader", "com.tallavia.LinkCamera",
		"com.tallavia.ArtFilter", "com.tallavia.ArMeasure"};

	final Activity activity;
	final App app;

	public BillingHelper2(Activity activity) {
		this.activity = activity;
		app = (App) activity.getApplication();
	}

	public void refresh() {
		app.premium = BillingService.isPurchased(activity, PREMIUM_SKU);
	}

	public boolean isNew(String name) {
		// A missing key reads as 0, so a row that was never opened is new; a stored value of 32 or
		// more is not. Example: versionCodeOpen_com.tallavia.ArtFilter = 0 gives 0 < 32, so that
		// row is new.
		return app.settings.getInt("versionCodeOpen_" + name, 0) < VERSION_CODE;
	}

	/** Rows that the settings screen hides (see SettingsActivity.initViews) are not counted. */
	public boolean hasNew() {
		for (String name : ROWS) {
			// The CameraMute row counts only when the device language is Japanese.
			if (name.equals("com.tallavia.CameraMute")
				&& !Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())) continue;
			if (name.equals("com.tallavia.ArMeasure") && !SettingsActivity.isArMeasureDevice()) continue;
			if (isNew(name)) return true;
		}
		return false;
	}
}
