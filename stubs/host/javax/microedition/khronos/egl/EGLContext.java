// Host stand-in for EGL10 (GPUImage's offscreen rendering, PixelBuffer, needs it): Robolectric never
// loads javax.* into its sandbox, so the platform's native EGLImpl can't be shadowed; this copy of
// EGLContext comes first on the test class path and hands out an EGL10 whose calls succeed with empty
// handles (contexts are EGLContextImpl, also a stand-in). It draws nothing; editor.OffscreenRenderer
// is the read-back.
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
		new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "eglGetDisplay":
				return new EGLDisplay() {};
			case "eglChooseConfig":
				((int[]) args[4])[0] = 1;
				if (args[2] != null) ((EGLConfig[]) args[2])[0] = new EGLConfig() {};
				return true;
			case "eglCreateContext":
				return new EGLContextImpl(1);
			case "eglCreatePbufferSurface":
				return new EGLSurface() {};
			case "eglGetError":
				return EGL10.EGL_SUCCESS;
			}
			// Every other EGL10 call reports success with true or gives null, unlike the native
			// EGL.
			return method.getReturnType() == boolean.class ? true : null;
		});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
