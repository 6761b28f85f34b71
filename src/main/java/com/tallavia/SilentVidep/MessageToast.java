/*
 * Wraps Toast.makeText for resource strings with the short duration; each call makes and shows a
 * fresh toast.
 */
package com.tallavia.SilentVidep;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast of a string resource, optionally placed with a gravity and offsets.
 */
public class MessageToast {
	final Context context;

	public MessageToast(Context context) {
		this.context = context;
	}

	public void show(int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public void show(int resId, int gravity, int xOffset, int yOffset) {
		Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		// Gravity and offsets are passed on as the platform Toast takes them, with the offsets in
		// pixels.
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}
}
