// Host stand-in for the display's GL driver. Robolectric never calls a GLSurfaceView's renderer
// (there is no real surface), so this calls it on the view's own GL thread as the driver would:
// surface created and changed once, then one frame per drawFrame. Robolectric's GLES20 draws
// nothing, so the GL10 handed to the renderer reads back black pixels.
package host;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

public final class GLHost {
	/**
	 * Every GL10 call through this proxy does nothing and returns 0, false or null, whereas a real
	 * GL10 issues the call to the driver.
	 */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
		(proxy, method, args) -> method.getReturnType() == int.class ? 0
			: method.getReturnType() == boolean.class ? false : null);

	private GLHost() {
	}

	public static void surfaceCreated(GLSurfaceView view) {
		run(view, renderer -> {
			renderer.onSurfaceCreated(GL, null);
			renderer.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
		});
	}

	public static void drawFrame(GLSurfaceView view) {
		run(view, renderer -> renderer.onDrawFrame(GL));
	}

	interface Call {
		void on(GLSurfaceView.Renderer renderer);
	}

	static void run(GLSurfaceView view, Call call) {
		try {
			Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
			field.setAccessible(true);
			GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
			CountDownLatch done = new CountDownLatch(1);
			RuntimeException[] failure = new RuntimeException[1];
			view.queueEvent(() -> {
				try {
					call.on(renderer);
				} catch (RuntimeException e) {
					failure[0] = e;
				} finally {
					done.countDown();
				}
			});
			if (!done.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("GL thread did not answer");
			if (failure[0] != null) throw failure[0];
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
