/*
 * Exercises video recording on CameraActivity under Robolectric, with a fake microphone and a GL
 * surface driven by hand. setUp prepares the host with Phone.setUp, makes the shadow AudioRecord
 * return a constant byte, builds the activity and then waits in StartTest.openCamera until the
 * camera thread reports a video size. Each test then presses the shutter and checks the toasts,
 * the on-screen timer, MediaStore rows, the saved file and the "count" setting. Virtual time moves
 * only when the main looper is idled explicitly; real sleeps give the camera and recording threads
 * time to catch up.
 */
package com.tallavia.SilentVidep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;

import host.GLHost;
import host.Phone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class RecordingTest {
	ActivityController<CameraActivity> controller;
	CameraActivity activity;
	CameraGLView cameraView;
	View shutter;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		// the microphone hears a steady 0x11 signal
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
				// Writes by absolute index, so the buffer's position is left alone; returning size
				// reports every requested byte as read.
				for (int i = 0; i < size; i++) buffer.put(i, (byte) 0x11);
				return size;
			}
		});
		controller = Robolectric.buildActivity(CameraActivity.class).setup();
		activity = controller.get();
		// openCamera returns once the video width is non-zero or after about ten seconds, so every
		// test starts with a known preview size unless that wait timed out.
		cameraView = StartTest.openCamera(activity);
		shutter = activity.findViewById(R.id.imageButtonRecord);
	}

	Cursor videos() {
		// Null projection, selection and sort order give every row with all its columns; the tests
		// read DATA and DURATION from the last row.
		return activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
	}

	static File waitForFile(String path) throws InterruptedException {
		File file = new File(path);
		// Polls up to 1000 times at 10 ms, about ten seconds, until the file is non-empty, and
		// returns it either way, so callers assert the length themselves; length() is also 0 for a
		// file that does not exist.
		for (int i = 0; i < 1000 && file.length() == 0; i++) Thread.sleep(10);
		return file;
	}

	@Test
	public void shutterRecordsThenStopsIntoTheMediaStore() throws Exception {
		shutter.performClick();
		assertEquals(activity.getString(R.string.rec_start), ShadowToast.getTextOfLatestToast());
		TextView timerText = activity.findViewById(R.id.textViewCounter);
		// Up to 40 rounds of one drawn frame, a 100 ms real sleep and a main-looper idle, about
		// four seconds in all, until the counter leaves 00:00.
		for (int i = 0; i < 40 && timerText.getText().toString().equals("00:00"); i++) {
			GLHost.drawFrame(cameraView);
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The loop stops at the first change, so the counter must read 00:01 after one second of
		// recording.
		assertEquals("00:01", timerText.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewRecSignal).getVisibility());

		shutter.performClick();
		assertEquals(activity.getString(R.string.rec_stop), ShadowToast.getTextOfLatestToast());
		try (Cursor c = videos()) {
			assertTrue(c.moveToLast());
			String path = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			// The path must end in a SilentVideo folder and a name of 8 digits, an underscore, 9
			// digits and .mp4.
			assertTrue(path, path.matches(".*/SilentVideo/\\d{8}_\\d{9}\\.mp4"));
			// DURATION is in milliseconds, so at least 1000 agrees with the 00:01 the timer
			// showed.
			assertTrue(c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION)) >= 1000);
			assertTrue(waitForFile(path).length() > 0);
		}
		// Half a second of virtual time lets main-thread tasks posted with a delay of up to 500 ms
		// run before the gallery button is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// the new video's thumbnail (a black frame here) replaces the gallery placeholder
		assertEquals(Color.BLACK, CameraScreenTest.centre(CameraScreenTest.bitmap(activity.findViewById(R.id.imageButtonGallery))));
		assertEquals(1, ((App) activity.getApplication()).settings.getInt("count", 0));
	}

	@Test
	public void shutterBeforeThePreviewSizeIsKnownRecordsNothing() {
		// Built without openCamera, so no GL surface exists and the video size is still 0 when the
		// shutter is pressed.
		CameraActivity early = Robolectric.buildActivity(CameraActivity.class).setup().get();
		View button = early.findViewById(R.id.imageButtonRecord);
		button.performClick();
		button.performClick();
		// Neither press shows a toast and no MediaStore row appears.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		try (Cursor c = videos()) {
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void leavingTheScreenStopsAndKeepsTheRecordingAndCountStopsOnceRated() throws Exception {
		App app = (App) activity.getApplication();
		shutter.performClick();
		// Pausing mid-recording must itself end the recording and insert its row.
		controller.pause();
		try (Cursor c = videos()) {
			assertEquals(1, c.getCount());
		}
		controller.resume();
		// With isEvaluate set, a second complete recording leaves count at 1.
		app.settings.putBoolean("isEvaluate", true);
		shutter.performClick();
		shutter.performClick();
		assertEquals(1, app.settings.getInt("count", 0));
	}

	@Test
	public void theChosenVideoSizeIsTakenWhenTheCameraOpensAgain() throws Exception {
		((App) activity.getApplication()).settings.putInt("videoSize", 0);
		controller.pause();
		// onPause does not wait for the camera thread to close the camera; a device takes longer
		for (int i = 0; i < 500 && ReflectionHelpers.getField(cameraView, "cameraHandler") != null; i++) {
			Thread.sleep(20);
		}
		controller.resume();
		// videoSize 0 must give a 360 x 640 portrait video once the camera reopens; the loop waits
		// up to about ten seconds for it.
		for (int i = 0; i < 500 && cameraView.getVideoWidth() != 360; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(360, cameraView.getVideoWidth());
		assertEquals(640, cameraView.getVideoHeight());
	}

	@Test
	public void timerCountsDownIgnoringPressesThenRecords() {
		((App) activity.getApplication()).settings.putInt("timerSeconds", 3);
		TextView counter = activity.findViewById(R.id.textViewTimerCounter);
		shutter.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", counter.getText().toString());
		// A press during the countdown must change nothing.
		shutter.performClick();
		// Each second of virtual time counts down by one, 3, 2, 1, and no toast appears before the
		// countdown ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("2", counter.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1", counter.getText().toString());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// At the end of the countdown the counter hides and recording starts, as the rec_start
		// toast shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, counter.getVisibility());
		assertEquals(activity.getString(R.string.rec_start), ShadowToast.getTextOfLatestToast());
		// This press stops the recording the countdown started, so exactly one row exists.
		shutter.performClick();
		try (Cursor c = videos()) {
			assertEquals(1, c.getCount());
		}
	}
}
