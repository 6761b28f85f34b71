/*
 * Works on the shared settings store: shouldShow() checks the two keys, and show() builds the
 * prompt with AlertDialogBuilder. The prompt's buttons call rate() or report() before closing it.
 */
package com.tallavia.SilentVidep;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Asks for a rating once the user has made enough recordings ("count", kept by CameraFragment)
 * and has not rated yet ("isEvaluate"), and opens the store page or a problem report.
 */
public class FeedbackHelper {
	/** Recordings before the prompt first shows. */
	static final int PROMPT_COUNT = 3;

	final Activity activity;
	final SettingsStore settings;
	AlertDialog dialog;
	AlertDialogBuilder dialogBuilder;

	public FeedbackHelper(Activity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
		settings = ((App) activity.getApplication()).settings;
	}

	public boolean shouldShow() {
		// Example: count 2 gives false, and count 3 with isEvaluate unset gives true. Once the app
		// is rated this stays false whatever the count.
		return !settings.getBoolean("isEvaluate", false) && settings.getInt("count", 0) >= PROMPT_COUNT;
	}

	public void show() {
		dialogBuilder = new AlertDialogBuilder(activity);
		dialogBuilder.setTitle(R.string.feedback_title);
		dialogBuilder.setMessage(R.string.feedback_message);
		dialogBuilder.setPositiveButton(R.string.rate, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rate();
				// Passing a listener replaces the builder's default dismissal, so each of these
				// buttons closes the dialog itself.
				dialogBuilder.dismiss();
			}
		});
		dialogBuilder.setNeutralButton(R.string.report, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				report();
				dialogBuilder.dismiss();
			}
		});
		// With no listener, "later" only closes the dialog. Nothing is stored, so the prompt can
		// come back on a later check.
		dialogBuilder.setNegativeButton(R.string.later, null);
		dialogBuilder.show();
	}

	/** Opens this app's page in the store app and marks the app as rated. */
	public void rate() {
		// Stored before the store page opens, so the prompt stops even if opening fails.
		settings.putBoolean("isEvaluate", true);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
			// Bound to the store app's package; if that app is missing, startActivity throws and
			// the catch leaves the screen as it was.
			intent.setPackage("com.android.vending");
			activity.startActivity(intent);
		} catch (Throwable e) {
		}
	}

	/** Starts a mail about a problem; the user chooses the recipient. */
	public void report() {
		try {
			// An empty mailto lets any mail app take the intent with no address filled in; if no
			// app can, the throw is ignored.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.report_subject));
			activity.startActivity(intent);
		} catch (Throwable e) {
		}
	}
}
