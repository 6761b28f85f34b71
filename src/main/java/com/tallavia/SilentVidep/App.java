/*
 * Application-wide holder created once per process. onCreate opens the settings store before any
 * activity runs, so every screen can read app.settings at once; premium stays false until a
 * billing refresh sets it.
 */
package com.tallavia.SilentVidep;

import android.app.Application;
import android.util.Log;

/**
 * Holds what every screen shares: the settings store, the session state and the premium flag
 * that BillingHelper2.refresh() reads from the billing service.
 */
public class App extends Application {
	public SettingsStore settings;
	/** State of this run of the app; the editor sets -1 once it has saved. */
	public int sessionState;
	/**
	 * Package-private so that BillingHelper2 can write it; it is false until refresh() runs.
	 */
	boolean premium;

	@Override
	public void onCreate() {
		super.onCreate();
		settings = new SettingsStore(this);
	}

	public boolean isPremium() {
		return premium;
	}

	/** Writes the event to the log; no analytics service is called. */
	public void logEvent(String event, String key, String value) {
		Log.i("App", event + " " + key + "=" + value);
	}
}
