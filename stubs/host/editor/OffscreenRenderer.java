// Host stand-in (this build loads no GPUImage native library): the read-back of GPUImage's offscreen
// rendering, GPUImageNativeLibrary.adjustBitmap. Robolectric's GLES20 runs no shaders, so this host
// renderer applies no filter at all: the pixels read back are the image GPUImage uploaded first
// (GPUImageRenderer uploads its image before any filter's own texture), unchanged. Upload keeps a
// copy of the first bitmap GLUtils uploads after each read-back. EGL10: javax/.../EGLContext.java.
package editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class OffscreenRenderer {
	static Bitmap image;

	@Implements(className = "android.opengl.GLUtils")
	public static class Upload {
		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			// Unlike the platform's GLUtils, nothing is uploaded to GL; only the first bitmap
			// since the last read-back is copied.
			if (image == null) image = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	@Implements(className = "jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary", isInAndroidSdk = false)
	public static class ReadBack {
		@Implementation
		protected static void __staticInitializer__() {
		}

		@Implementation
		protected static void adjustBitmap(Bitmap bitmap) {
			if (image != null) new Canvas(bitmap).drawBitmap(image, 0, 0, null);
			image = null;
		}
	}
}
