/*
 * Checks the three ways into the camera: the launcher intent, the quick-settings tile and the
 * home-screen widget. The launcher test resolves the launch activity from the package manager
 * instead of naming it, opens the camera through openCamera and asserts the preview and video
 * sizes; openCamera is also used by RecordingTest. The printout and the PNG are produced before
 * the asserts, so they exist even when the sizes are wrong.
 */
package com.tallavia.SilentVidep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCamera;

import java.io.FileOutputStream;

import host.GLHost;
import host.Phone;

/**
 * The start (README): runs the launcher activity as a phone would, opens the camera through the
 * preview's own renderer, prints what opened and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StartTest {
	@Test
	public void launcherOpensCameraWithPreview() throws Exception {
		Phone.setUp();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
			Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		CameraGLView cameraView = openCamera(activity);

		// Reads the preview size through a Camera opened on the id the app opened last.
		Camera.Size preview = Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters().getPreviewSize();
		System.out.println("Opened " + activity.getClass().getSimpleName() + ": camera "
			+ ShadowCamera.getLastOpenedCameraId() + ", preview " + preview.width + "x" + preview.height
			+ ", video " + cameraView.getVideoWidth() + "x" + cameraView.getVideoHeight());
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; the w360dp-h640dp qualifiers at xhdpi
		// (2 px per dp) give a 720 x 1280 screen.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// A 1920 x 1080 landscape preview gives a 1080 x 1920 video, with width and height swapped
		// for the portrait screen.
		assertEquals(1920, preview.width);
		assertEquals(1080, preview.height);
		assertEquals(1080, cameraView.getVideoWidth());
		assertEquals(1920, cameraView.getVideoHeight());
	}

	@Test
	public void tileClickStartsCamera() {
		// The tile's onClick must start CameraActivity; the intent is read back from the
		// application's shadow.
		Robolectric.setupService(CameraTileService.class).onClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void widgetClickStartsCamera() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// createWidget runs the provider with widget_camera; a click on its frameLayoutMain must
		// start CameraActivity.
		int id = widgets.createWidget(CameraWidget.class, R.layout.widget_camera);
		widgets.getViewFor(id).findViewById(R.id.frameLayoutMain).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
	}

	/** Creates the GL surface as the display would and waits until the camera thread has opened. */
	static CameraGLView openCamera(Activity activity) throws InterruptedException {
		// Idles first so layout and posted main-thread tasks are done before the surface is
		// created.
		shadowOf(Looper.getMainLooper()).idle();
		CameraGLView cameraView = activity.findViewById(R.id.cameraView);
		GLHost.surfaceCreated(cameraView);
		// Polls up to 500 × 20 ms, about ten seconds, idling the main looper each time, until the
		// camera thread reports a video width; on timeout it still returns, and the callers'
		// asserts fail.
		for (int i = 0; i < 500 && cameraView.getVideoWidth() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		GLHost.drawFrame(cameraView);
		return cameraView;
	}
}
