// Host stand-in for the platform's EGL context handle (EGL10's EGL_NO_CONTEXT is one): the same, but
// without the native GL binding (GLImpl), which can't load here. getGL() gives null. See EGLContext.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long context) {
		mEGLContext = context;
	}

	@Override
	public GL getGL() {
		return null;
	}
}
