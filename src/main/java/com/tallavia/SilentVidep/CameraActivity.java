/*
 * onCreate puts a new CameraFragment in the content area, builds the fling detector and requests
 * only the permissions not yet granted. Touches go to the view tree first, and the detector sees a
 * gesture only when no control took its first event. Swipes and volume keys are handed to the
 * fragment's switchShootingMode and onShutterClick.
 */
package com.tallavia.SilentVidep;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen. It hosts CameraFragment, asks for the permissions that the camera,
 * recording and saving need, turns a horizontal swipe into a shooting mode switch and a volume
 * key into the shutter when the settings say so.
 */
public class CameraActivity extends AppCompatActivity {
	static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
		Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	CameraFragment fragment;
	GestureDetector gestureDetector;
	boolean touchOnControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = new CameraFragment();
		// Replacing rather than adding keeps just this fragment in the content area; a fresh one
		// is made on each onCreate, including after a configuration change.
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();

		// A swipe to the right gives a positive direction (photo to video), to the left a
		// negative one (video to photo).
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Mostly vertical flings, and flings whose start event is missing, are left
				// unhandled. Example: velocityX -1200 with velocityY 300 gives direction -1.
				if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) return false;
				fragment.switchShootingMode(velocityX > 0 ? 1 : -1);
				return true;
			}
		});

		List<String> missing = new ArrayList<String>();
		for (String permission : PERMISSIONS) {
			// Only the missing permissions are asked for, so an app that holds all of them shows
			// no request; request code 1 tags the answer.
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
		}
		if (!missing.isEmpty()) requestPermissions(missing.toArray(new String[0]), 1);
	}

	/**
	 * A touch that a control takes (a bar, a button) goes to that control alone; only one on the
	 * preview can be a swipe.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean taken = super.dispatchTouchEvent(event);
		// Decided once per gesture, at the down event, and kept for the moves and the up that
		// follow.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) touchOnControl = taken;
		// With no control involved the detector sees every event of the gesture, and the touch
		// counts as handled if either the detector or the view tree used it.
		return touchOnControl ? taken : gestureDetector.onTouchEvent(event) || taken;
	}

	/**
	 * With the volume key set to shutter (1), a volume key presses the shutter; otherwise the
	 * key keeps its normal use.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				&& fragment.volumeKeyAction == 1) {
			// A held key repeats its key-down; only the first one presses the shutter.
			if (event.getRepeatCount() == 0) fragment.onShutterClick();
			// Returns true even for repeats, so the key never changes the volume while it acts as
			// the shutter.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
