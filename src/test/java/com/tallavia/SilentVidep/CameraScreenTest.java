/*
 * Robolectric tests that build CameraActivity on a 360x640 dp portrait screen and drive it through
 * clicks, flings, key events and menu dialogs. Each test stores its starting settings in the App's
 * SettingsStore before start(), so the activity reads them while it is being created. Results are
 * checked on the camera parameters, the views' drawables and visibility, the toasts, the files
 * written under SilentVideo and the MediaStore rows. Camera work can finish later than the UI
 * event that triggered it, so those checks go through until(), which keeps running the main looper
 * until the condition holds.
 */
package com.tallavia.SilentVidep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.GLHost;
import host.Phone;

/** The camera screen, from the launcher activity as README's start runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class CameraScreenTest {
	/**
	 * The toast text a successful photo leaves; several tests compare the latest toast to it.
	 */
	static final String SAVED = "Photo saved";
	SettingsStore settings;
	ActivityController<CameraActivity> controller;
	CameraActivity activity;
	CameraGLView view;

	@Before
	public void setUp() {
		Phone.setUp();
		// Settings are taken from the App and not from the activity, so they can be written before
		// start() builds it.
		settings = ((App) RuntimeEnvironment.getApplication()).settings;
	}

	/**
	 * Builds a fresh activity each call, so a test can call it twice; whiteBalance... relies on
	 * this to check values restored by a new instance.
	 */
	void start() throws Exception {
		controller = Robolectric.buildActivity(CameraActivity.class).setup();
		activity = controller.get();
		view = StartTest.openCamera(activity);
	}

	<T extends View> T find(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Polls up to 500 times, 20 ms apart, which is about 10 s, idling the main looper each time so
	 * posted work can run; if the condition still fails, the final assertTrue reports it.
	 */
	static void until(BooleanSupplier ok) throws InterruptedException {
		for (int i = 0; i < 500 && !ok.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ok.getAsBoolean());
	}

	/**
	 * Reads the parameters of camera id through a fresh Camera.open, so the checks see what the
	 * app last set on that id.
	 */
	static Camera.Parameters camera(int id) {
		return Camera.open(id).getParameters();
	}

	/** Opens a menu with its button and clicks a row of its list. */
	void pick(int button, int row) {
		// The dialog opened by the button is read as the latest one, so the click must come first;
		// performItemClick is given the row both as the position and as the id.
		find(button).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listViewItems);
		list.performItemClick(null, row, row);
	}

	/**
	 * Drawables loaded from the same resource share one ConstantState, so an equal state means the
	 * view shows that resource.
	 */
	static boolean shows(View view, int drawable) {
		return ((ImageView) view).getDrawable().getConstantState()
			== view.getContext().getDrawable(drawable).getConstantState();
	}

	void fling(float fromX, float toX) {
		fling(fromX, toX, 600);
	}

	/**
	 * Down, a move to the midpoint and up within 20 ms give a fast horizontal swipe at height y;
	 * idling afterwards runs whatever the gesture posted.
	 */
	void fling(float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Bitmap bitmap(View view) {
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}

	/**
	 * Pixel at the middle of the bitmap; for a 200x100 bitmap that is (100, 50).
	 */
	static int centre(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void photoShutterSavesJpegToStoreWithEffectAndToast() throws Exception {
		// Mode 1 is photo mode, as the swipe test asserts through the photo icons.
		settings.putInt("shootingMode", 1);
		start();
		find(R.id.imageButtonRecord).performClick();
		assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
		assertNotNull(find(R.id.imageViewShutterEffect).getAnimation());
		GLHost.drawFrame(view);

		// Exactly one file must exist, so the storage directory must start empty for this test.
		File[] files = new File(Environment.getExternalStorageDirectory(), "SilentVideo").listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".jpg"));
		Bitmap photo = BitmapFactory.decodeFile(files[0].getPath());
		// The JPEG keeps the view's width.
		assertEquals(view.getWidth(), photo.getWidth());
		try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			assertTrue(c.moveToLast());
			assertEquals(files[0].getPath(), c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
			assertEquals("image/jpeg", c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
		}
		// The gallery thumbnail updates after the save, so the test waits for its centre to turn
		// black.
		until(() -> centre(bitmap(find(R.id.imageButtonGallery))) == Color.BLACK);
	}

	@Test
	public void timerMenuStoresSecondsAndShutterCountsDownFirst() throws Exception {
		settings.putInt("shootingMode", 1);
		start();
		// Indexed by menu row: row 0 is off, 1 is 3 s, 2 is 5 s, 3 is 10 s.
		int[] seconds = {0, 3, 5, 10};
		int[] icons = {R.drawable.ic_timer_off_white_24dp, R.drawable.ic_timer_3s_white_24dp,
			R.drawable.ic_timer_5s_white_24dp, R.drawable.ic_timer_10s_white_24dp};
		// Row 1 comes last, so the shutter below runs with 3 seconds stored.
		for (int row : new int[] {3, 2, 0, 1}) {
			pick(R.id.imageButtonTimer, row);
			assertEquals(seconds[row], settings.getInt("timerSeconds", -1));
			assertTrue(shows(find(R.id.imageButtonTimer), icons[row]));
		}

		find(R.id.imageButtonRecord).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView counter = find(R.id.textViewTimerCounter);
		// Trace for 3 s: "3" right after the click, "1" after two seconds, still no toast, then
		// the photo after the third second and the counter hidden.
		assertEquals("3", counter.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1", counter.getText().toString());
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, counter.getVisibility());
	}

	/** The stored timer comes back at start; a mode switch cancels a running countdown. */
	@Test
	public void storedTimerShowsAtStartAndSwipeCancelsItsCountdown() throws Exception {
		// Stored before start(), so the 3 s icon must come from the settings as the activity
		// starts.
		settings.putInt("shootingMode", 1);
		settings.putInt("timerSeconds", 3);
		start();
		assertTrue(shows(find(R.id.imageButtonTimer), R.drawable.ic_timer_3s_white_24dp));
		find(R.id.imageButtonRecord).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A swipe to the right returns to video mode; four idle seconds then pass, one more than
		// the timer, and no photo toast may appear.
		fling(100, 600);
		assertEquals(View.INVISIBLE, find(R.id.textViewTimerCounter).getVisibility());
		for (int i = 0; i < 4; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swipeLeftGoesToPhotoModeAndRightBackToVideo() throws Exception {
		start();
		// Left goes from video (0) to photo (1); a second left swipe at photo mode keeps 1.
		fling(600, 100);
		assertEquals(1, settings.getInt("shootingMode", 0));
		assertTrue(shows(find(R.id.imageViewShootingModeEnable), R.drawable.ic_photo_camera_white_24dp));
		assertTrue(shows(find(R.id.imageViewShootingModeDisableLeft), R.drawable.ic_videocam_white_24dp));
		assertTrue(shows(find(R.id.imageButtonRecord), R.drawable.shutter_photo));
		// The video counter is hidden in photo mode and shown again in video mode.
		assertEquals(View.INVISIBLE, find(R.id.textViewCounter).getVisibility());
		fling(600, 100);
		assertEquals(1, settings.getInt("shootingMode", 0));

		fling(100, 600);
		assertEquals(0, settings.getInt("shootingMode", 1));
		assertTrue(shows(find(R.id.imageViewShootingModeEnable), R.drawable.ic_videocam_white_24dp));
		assertTrue(shows(find(R.id.imageButtonRecord), R.drawable.shutter_start));
		assertEquals(View.VISIBLE, find(R.id.textViewCounter).getVisibility());
	}

	@Test
	public void cameraControlsReachTheCamera() throws Exception {
		// Adds a front camera as id 1 next to camera 0, so the switch button has a second camera
		// to go to.
		Phone.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		start();
		find(R.id.imageButtonFlash).performClick();
		// Flash toggles between "torch" and "off" on camera 0, with the button icon following.
		until(() -> "torch".equals(camera(0).getFlashMode()) && shows(find(R.id.imageButtonFlash), R.drawable.ic_flash_on_white_24dp));
		find(R.id.imageButtonFlash).performClick();
		until(() -> "off".equals(camera(0).getFlashMode()) && shows(find(R.id.imageButtonFlash), R.drawable.ic_flash_off_white_24dp));

		((SeekBar) find(R.id.seekBarZoom)).setProgress(50);
		((SeekBar) find(R.id.seekBarExposure)).setProgress(25);
		// On this phone, zoom bar progress 50 gives zoom 15, and exposure bar progress 25 gives
		// compensation -6.
		until(() -> camera(0).getZoom() == 15 && camera(0).getExposureCompensation() == -6);

		find(R.id.imageButtonSwitch).performClick();
		// Each switch click must both open the other camera id and set CameraGLView.frontFacing to
		// match its facing.
		until(() -> ShadowCamera.getLastOpenedCameraId() == 1 && CameraGLView.frontFacing);
		find(R.id.imageButtonSwitch).performClick();
		until(() -> ShadowCamera.getLastOpenedCameraId() == 0 && !CameraGLView.frontFacing);
	}

	/** A fast drag along the zoom bar during a recording moves the zoom alone, not the mode. */
	@Test
	public void dragOnZoomBarDuringRecordingZoomsOnly() throws Exception {
		start();
		find(R.id.imageButtonRecord).performClick();
		SeekBar bar = find(R.id.seekBarZoom);
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		// The track runs from the left padding to the right padding, so the fractions below are
		// taken of that width, not of the whole view.
		float left = at[0] + bar.getPaddingLeft(), width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		// The swipe starts at 80% of the track and ends at 30%, at the bar's vertical centre; the
		// bar must end at progress 30, and the camera at zoom 9, the same ratio as 50 to 15 above.
		fling(left + 0.8f * width, left + 0.3f * width, at[1] + bar.getHeight() / 2f);
		assertEquals(30, bar.getProgress());
		assertFalse(bar.isPressed());
		until(() -> camera(0).getZoom() == 9);
		// Still in video mode, and the latest toast is still the recording start, so the swipe
		// neither switched mode nor stopped the recording.
		assertEquals(0, settings.getInt("shootingMode", 0));
		assertEquals(activity.getString(R.string.rec_start), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void whiteBalanceAndEffectAreAppliedStoredAndRestoredOrNotApplicable() throws Exception {
		start();
		// Row 1 of each menu is daylight and sepia on this camera.
		pick(R.id.imageButtonWhiteBalance, 1);
		pick(R.id.imageButtonColorEffect, 1);
		until(() -> "daylight".equals(camera(0).getWhiteBalance()) && "sepia".equals(camera(0).getColorEffect()));
		// Row 3 of the white balance menu is not supported by this camera: the toast appears while
		// both the camera and the stored value keep daylight.
		pick(R.id.imageButtonWhiteBalance, 3);
		until(() -> "Not applicable on this camera".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("daylight", camera(0).getWhiteBalance());
		assertEquals("daylight", settings.getString("whiteBalance", null));
		assertEquals("sepia", settings.getString("colorEffect", null));

		// After pausing, the camera is reset to auto and none directly; the new activity from
		// start() must apply the stored values again.
		controller.pause();
		Camera camera = Camera.open(0);
		Camera.Parameters params = camera.getParameters();
		params.setWhiteBalance("auto");
		params.setColorEffect("none");
		camera.setParameters(params);
		start();
		assertEquals("daylight", camera(0).getWhiteBalance());
		assertEquals("sepia", camera(0).getColorEffect());
	}

	@Test
	public void headerHidesAndShowsWithItsNewLabel() throws Exception {
		start();
		View header = find(R.id.linearLayoutHeader);
		View button = find(R.id.imageButtonDisplayHeader);
		View label = find(R.id.textViewNewLabelDisplayHeader);
		assertEquals(View.VISIBLE, find(R.id.textViewNewLabelSettings).getVisibility());
		// Each click flips the header: hidden, with the button's new label shown and a right
		// arrow, then shown again with the label gone and a left arrow.
		button.performClick();
		assertEquals(View.GONE, header.getVisibility());
		assertEquals(View.VISIBLE, label.getVisibility());
		assertTrue(shows(button, R.drawable.ic_baseline_arrow_right_24));
		button.performClick();
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(View.GONE, label.getVisibility());
		assertTrue(shows(button, R.drawable.ic_baseline_arrow_left_24));
	}

	/** A row stays new until opened; rows the settings screen hides here (CameraMute) don't count. */
	@Test
	public void newLabelsGoOnceEveryShownRowIsOpened() throws Exception {
		for (String name : BillingHelper2.ROWS) {
			// Marks every row as opened with version code 32, except CameraMute, which the
			// settings screen hides.
			if (!name.equals("com.tallavia.CameraMute")) settings.putInt("versionCodeOpen_" + name, 32);
		}
		// Header state 1 starts with the header hidden, which is when its button's new label could
		// show.
		settings.putInt("headerState", 1);
		start();
		assertEquals(View.GONE, find(R.id.linearLayoutHeader).getVisibility());
		assertEquals(View.GONE, find(R.id.textViewNewLabelDisplayHeader).getVisibility());
		assertEquals(View.GONE, find(R.id.textViewNewLabelSettings).getVisibility());
	}

	@Test
	public void galleryButtonShowsNewestItemAndOpensItsViewer() throws Exception {
		// Red is inserted last, so it is the newest item the thumbnail must show.
		insertPhoto(Color.GREEN);
		insertPhoto(Color.RED);
		settings.putInt("shootingMode", 1);
		start();
		Bitmap thumb = bitmap(find(R.id.imageButtonGallery));
		// The thumbnail is square even though the photo is 200x100, and its centre stays red after
		// JPEG compression (red above 200, green below 60).
		assertEquals(thumb.getWidth(), thumb.getHeight());
		assertTrue(Color.red(centre(thumb)) > 200 && Color.green(centre(thumb)) < 60);
		find(R.id.imageButtonGallery).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoViewerActivity.class.getName(), intent.getComponent().getClassName());
		PhotoViewerActivity photoViewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
		Bitmap shown = bitmap(photoViewer.findViewById(R.id.imageViewPhoto));
		// The viewer shows the full 200-pixel-wide photo, not the thumbnail.
		assertEquals(200, shown.getWidth());
		assertTrue(Color.red(centre(shown)) > 200);
		photoViewer.findViewById(R.id.imageButtonReturn).performClick();
		assertTrue(photoViewer.isFinishing());

		// Adds a video, then swipes right to video mode, where the gallery button must show the
		// video's thumbnail and open VideoViewerActivity.
		activity.fragment.addVideoToGallery(new File(Environment.getExternalStorageDirectory(), "a.mp4").getPath());
		fling(100, 600);
		assertEquals(Color.BLACK, centre(bitmap(find(R.id.imageButtonGallery))));
		find(R.id.imageButtonGallery).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewerActivity.class.getName(), intent.getComponent().getClassName());
		VideoView video = Robolectric.buildActivity(VideoViewerActivity.class, intent).setup().get().findViewById(R.id.videoView);
		assertEquals("content://media/external/video/media/3", shadowOf(video).getVideoURIString());
	}

	/**
	 * Writes a 200x100 JPEG of one colour, named after the colour's int, and registers it in
	 * MediaStore with its path and MIME type.
	 */
	void insertPhoto(int color) throws Exception {
		Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		File file = new File(Environment.getExternalStorageDirectory(), color + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Test
	public void volumeKeyTakesPhotoOnlyWhenSetAsShutter() throws Exception {
		settings.putInt("shootingMode", 1);
		start();
		// By default, volume keys are not handled: dispatch returns false and no photo is taken.
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertNull(ShadowToast.getTextOfLatestToast());

		settings.putInt("volumeKey", 1);
		// Pausing and resuming makes the activity read the new volumeKey setting.
		controller.pause().resume();
		long t = SystemClock.uptimeMillis();
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0)));
		assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
		// held down: the repeats press nothing more
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(t, t + 600, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 1)));
		// Only the first press shows a toast.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
