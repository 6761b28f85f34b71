// Host set-up: makes Robolectric's device look like the phone the app is written for: one back
// camera (sensor turned 90 degrees) with 16:9 sizes, white balance and effect lists, torch,
// zoom and exposure compensation; an AAC encoder with 8 KiB buffers (Robolectric's default
// fake codec takes 512 bytes), which copies its input as Robolectric's does; GL ES 2; the media
// store stand-in; the permissions granted.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;

public final class Phone {
	private Phone() {
	}

	public static void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		// The codec copies its input to its output unchanged instead of encoding AAC as a real
		// encoder does.
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
			new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
	}

	public static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
		ShadowCamera.addCameraInfo(id, info);
		Camera camera = Camera.open(id);
		Camera.Parameters params = camera.getParameters();
		params.set("preview-size-values", "1920x1080,1280x720,640x480");
		params.set("picture-size-values", "3840x2160,1920x1080,1600x1200");
		params.set("preview-fps-range-values", "(15000,30000),(30000,30000)");
		params.set("focus-mode-values", "auto,continuous-video");
		params.set("whitebalance-values", "auto,daylight,cloudy-daylight,incandescent,fluorescent");
		params.set("effect-values", "none,mono,sepia,negative");
		params.set("flash-mode-values", "off,torch");
		params.set("flash-mode", "off");
		params.set("zoom-supported", "true");
		params.set("max-zoom", "30");
		params.set("min-exposure-compensation", "-12");
		params.set("max-exposure-compensation", "12");
		camera.setParameters(params);
		camera.release();
	}
}
