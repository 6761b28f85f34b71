/*
 * Feeds a recording from GL. prepareCodec makes an AVC encoder whose input is a Surface and starts
 * a draw thread, and setEglContext builds an EGL context and window surface on that Surface. Each
 * frameAvailable() posts a draw to the draw thread, whose swap hands the frame to the codec and
 * asks the encoder thread to drain it. signalEndOfInput ends the codec's input and tears down the
 * EGL objects on the draw thread.
 */
package com.tallavia.SilentVidep.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.tallavia.SilentVidep.render.VideoRenderer;

import java.io.IOException;

/**
 * H.264 from the codec's input Surface. The camera texture is drawn onto that Surface with a
 * VideoRenderer in an EGL context that shares the preview's, on this encoder's draw thread.
 */
public class VideoEncoder extends MediaEncoder {
	static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
	static final int FRAME_RATE = 30;

	final int width, height;
	Surface inputSurface;
	Handler drawHandler;
	EGLDisplay eglDisplay;
	EGLContext eglContext;
	EGLSurface eglSurface;
	VideoRenderer renderer;
	int textureId;

	public VideoEncoder(VideoRecorder recorder, EncoderListener listener, int width, int height) {
		super(recorder, listener);
		this.width = width;
		this.height = height;
	}

	@Override
	void prepareCodec() throws IOException {
		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		// Four bits per pixel each second: 1280 x 720 gives 3,686,400 bps.
		format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
		// One key frame every second.
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		codec = MediaCodec.createEncoderByType(MIME_TYPE);
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		// The input Surface has to be created after configure and before start.
		inputSurface = codec.createInputSurface();
		codec.start();
		HandlerThread thread = new HandlerThread("VideoDraw");
		thread.start();
		// Draws run on this thread's looper, which signalEndOfInput quits.
		drawHandler = new Handler(thread.getLooper());
	}

	/**
	 * Called on the preview's GL thread: makes a context that shares its textures and a window
	 * surface on the codec's input Surface.
	 */
	public void setEglContext(EGLContext sharedContext, int textureId) {
		// The texture belongs to the shared context, which is why the new context can draw it.
		this.textureId = textureId;
		eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		// The major version goes to version[0] and the minor to version[1].
		EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
		int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
			EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, 0x3142 /* EGL_RECORDABLE_ANDROID */, 1,
			EGL14.EGL_NONE};
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		// Only the first matching config is taken.
		EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0);
		// Passing the preview's context as the share context lets this one see the camera texture.
		eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], sharedContext,
			new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
		// Nothing is made current here; the draw thread binds the context before each draw.
		eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface,
			new int[] {EGL14.EGL_NONE}, 0);
	}

	/** Draws the frame on the draw thread, then lets the encoder thread drain it. */
	public void frameAvailable(float[] texMatrix, float[] mvpMatrix) {
		// Frames that arrive before setEglContext, or while not capturing, are skipped.
		if (!capturing || eglSurface == null) return;
		// The arrays are copied because the draw runs later on another thread, and the caller's
		// arrays may change by then.
		final float[] tex = texMatrix.clone();
		final float[] mvp = mvpMatrix.clone();
		drawHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked again because a stop may come between posting and running.
				if (!capturing) return;
				EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
				// Made lazily on the draw thread, where this context is current, so its GL objects
				// belong to that context.
				if (renderer == null) renderer = new VideoRenderer();
				renderer.setMatrix(mvp, 0);
				renderer.draw(textureId, tex);
				// The swap hands the drawn frame to the codec's input Surface.
				EGL14.eglSwapBuffers(eglDisplay, eglSurface);
				frameAvailableSoon();
			}
		});
	}

	@Override
	void signalEndOfInput() {
		// Ends the input of a Surface-fed encoder; the drain thread then reads until the end of
		// stream.
		codec.signalEndOfInputStream();
		// Posted so that the cleanup runs after any draws already queued, on the thread that owns
		// the context.
		drawHandler.post(new Runnable() {
			@Override
			public void run() {
				if (renderer != null) renderer.release();
				if (eglDisplay != null) {
					EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
					EGL14.eglDestroySurface(eglDisplay, eglSurface);
					EGL14.eglDestroyContext(eglDisplay, eglContext);
				}
				if (inputSurface != null) inputSurface.release();
				// Ends the draw thread once everything is released.
				drawHandler.getLooper().quit();
			}
		});
	}
}
