/*
 * Shows a live camera preview on an OpenGL surface, fits it to the view in one of several scale
 * modes, passes every second drawn frame to a video encoder, and can save the drawn picture as a
 * JPEG. Three threads share the work. UI-thread setters post messages through CameraHandler to
 * CameraThread, a looper thread that owns the Camera. CameraRenderer, on the GL thread, creates
 * the SurfaceTexture the camera writes into and draws it. Startup order: onSurfaceCreated makes
 * the texture and sets surfaceReady; onSurfaceChanged calls startPreview; openCamera then
 * configures the camera and posts setVideoSize, which queues updateViewport back onto the GL
 * thread.
 */
package com.tallavia.SilentVidep;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.tallavia.SilentVidep.encoder.VideoEncoder;
import com.tallavia.SilentVidep.render.VideoRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class CameraGLView extends GLSurfaceView {

	/**
	 * Passed to Camera.open; each constructor resets it to 0, and switchCamera advances it modulo
	 * the camera count.
	 */
	static int cameraIndex;
	/**
	 * Written by updateOrientation on the camera thread and read by the renderer on the GL thread
	 * to mirror encoded frames.
	 */
	static boolean frontFacing;
	/**
	 * Must be set through setCameraFragment before openCamera's posted runnable, toggleFlash or a
	 * capture runs, since all of them dereference it.
	 */
	static CameraFragment cameraFragment;

	/**
	 * Lives on CameraThread's looper, so every Camera call runs on that single thread; each send
	 * method posts one message that handleMessage maps to a CameraThread method.
	 */
	private static final class CameraHandler extends Handler{
		private CameraThread thread;

		public CameraHandler(CameraThread thread) {
			this.thread=thread;
		}

		public void sendColorEffect(String modeString){
			sendMessage(obtainMessage(CAMERA_COLOR_EFFECT,modeString));
		}

		/**
		 * The float is boxed into msg.obj, and handleMessage casts it back to Float.
		 */
		public void sendExposure(float value){
			sendMessage(obtainMessage(CAMERA_EXPOSURE,value));
		}

		public void sendWhiteBalance(String modeString){
			sendMessage(obtainMessage(CAMERA_WHITE_BALANCE,modeString));
		}

		public void sendZoom(float value){
			sendMessage(obtainMessage(CAMERA_ZOOM,value));
		}

		/**
		 * Width and height travel in arg1/arg2, but openCamera picks its sizes from the camera's
		 * supported lists instead.
		 */
		public void sendStartPreview(final int width,final int height){
			sendMessage(obtainMessage(CAMERA_PREVIEW_START,width,height));
		}

		/**
		 * The message is sent while holding this handler's monitor, and the quit case needs the
		 * same monitor for notifyAll, so the notify cannot land before wait() has released it;
		 * with wait true the caller stays blocked until the camera is released.
		 */
		public void sendQuit(boolean wait){
			synchronized (this){
				//カメラ終了要求メッセージを送信
				sendEmptyMessage(CAMERA_PREVIEW_QUIT);
				if (wait&&thread.ready){
					try {
						wait();
					}catch (final InterruptedException e){
					}
				}
			}
		}

		public void sendSwitchCamera(){
			sendMessage(obtainMessage(CAMERA_CAMERA_SWITCH));
		}

		public void sendToggleFlash(){
			sendMessage(obtainMessage(CAMERA_TOGGLE_FLASH));
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case CAMERA_PREVIEW_START://カメラのプレビュー開始要求
					thread.openCamera();
					break;
				case CAMERA_PREVIEW_QUIT://カメラプレビュー終了要求
					thread.releaseCamera();
					synchronized (this){
						// Wakes a sendQuit(true) caller; quitting the looper then ends
						// CameraThread.run, which clears handler and ready.
						notifyAll();
					}
					Looper.myLooper().quit();
					thread=null;
					break;
				case CAMERA_CAMERA_SWITCH:
					thread.switchCamera();
					break;
				case CAMERA_TOGGLE_FLASH:
					thread.toggleFlash();
					break;
				case CAMERA_WHITE_BALANCE:
					thread.setWhiteBalance(msg.obj.toString(), true);
					break;
				case CAMERA_COLOR_EFFECT:
					thread.setColorEffect(msg.obj.toString(), true);
					break;
				case CAMERA_ZOOM:
					thread.setZoom((Float)msg.obj);
					break;
				case CAMERA_EXPOSURE:
					thread.setExposure((Float)msg.obj);
					break;
				default:
					throw new RuntimeException("unknown message:what="+msg.what);
			}
		}
	}

	/**
	 * Holds the view through a WeakReference so the thread does not keep it alive; run() publishes
	 * the handler under lock and getHandler waits for it.
	 */
	private static final class CameraThread extends Thread{
		private final Object lock = new Object();
		private final WeakReference<CameraGLView> viewRef;
		private CameraHandler handler;
		/**
		 * Volatile because sendQuit reads it from another thread without taking lock.
		 */
		private volatile boolean ready=false;
		private Camera camera;
		/**
		 * Shadows the static flag; updateOrientation copies its value into
		 * CameraGLView.frontFacing.
		 */
		private boolean frontFacing;

		public CameraThread(CameraGLView view) {
			super("Camera thread");
			viewRef=new WeakReference<CameraGLView>(view);
		}

		/**
		 * Blocks on lock until run() has created the handler, unless it already has.
		 */
		public CameraHandler getHandler(){
			synchronized (lock){
				// If interrupted while waiting, the loop ends and whatever handler holds is
				// returned, which can be null.
				try {
				while (!ready) lock.wait();
				} catch (final InterruptedException e){
				}
			}
			return handler;
		}

		/**
		 * Applies the mode only if the camera lists it, then stores it in app settings so
		 * openCamera restores it next time; message is false on that restore path, so an
		 * unsupported stored mode stays silent instead of showing a toast.
		 */
		public void setColorEffect(String modeString, boolean message){
			if (camera==null)
				return;
			final Camera.Parameters params = camera.getParameters();
			final List<String> effects=params.getSupportedColorEffects();
			if (effects!=null&&effects.contains(modeString)) {
				params.setColorEffect(modeString);
				camera.setParameters(params);
				App app=(App)viewRef.get().context.getApplicationContext();
				app.settings.putString("colorEffect",modeString);
			} else
				if (message)
					new MessageToast(viewRef.get().context).show(R.string.not_applicable);
		}

		/**
		 * Maps value from 0..1 linearly onto [min, max] and rounds up; with min -12 and max 12,
		 * value 0.3 gives ceil(-4.8) = -4. Any Throwable, including a null camera, is swallowed.
		 */
		public void setExposure(float value){
			try {
				final Camera.Parameters params = camera.getParameters();
				int max = params.getMaxExposureCompensation();
				int min = params.getMinExposureCompensation();
				params.setExposureCompensation((int) Math.ceil((max - min) * value + min));
				camera.setParameters(params);
			}
			catch (Throwable ignored){
			}
		}

		/**
		 * Same pattern as setColorEffect, stored under "whiteBalance".
		 */
		public void setWhiteBalance(String modeString, boolean message){
			if (camera==null)
				return;
			final Camera.Parameters params = camera.getParameters();
			final List<String> modes=params.getSupportedWhiteBalance();
			if (modes!=null&&modes.contains(modeString)) {
				params.setWhiteBalance(modeString);
				camera.setParameters(params);
				App app=(App)viewRef.get().context.getApplicationContext();
				app.settings.putString("whiteBalance",modeString);
			} else
				if (message)
					new MessageToast(viewRef.get().context).show(R.string.not_applicable);
		}

		/**
		 * Scales value onto 0..max and truncates: max 99 with value 0.5 gives 49.
		 */
		public void setZoom(float value){
			try {
				final Camera.Parameters params = camera.getParameters();
				if (params.isZoomSupported()) {
					final int max = params.getMaxZoom();
					params.setZoom((int) (max * value));
					camera.setParameters(params);
				}
			}
			catch (Throwable ignored){
			}
		}

		/**
		 * Does nothing with a single camera; otherwise it releases the current one and steps the
		 * index cyclically (index 1 of 2 becomes 0) before reopening.
		 */
		public void switchCamera() {
			final int count=Camera.getNumberOfCameras();
			if (count==1)
				return;
			//region カメラ切替
			if (camera!=null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				// openCamera only opens a camera when this field is null.
				camera = null;
			}
			cameraIndex=(cameraIndex+1)%count;
			//endregion
			openCamera();
		}

		/**
		 * Combines display rotation with the sensor mounting angle. Back sensor 90 at display 0
		 * gives 90; front sensor 270 at display 0 gives 270, then is mirrored to 90. The result
		 * drives setDisplayOrientation, view.displayRotation (which setVideoSize uses to swap
		 * width and height) and the parameters' rotation, which the caller applies.
		 */
		private final void updateOrientation(final Camera.Parameters params) {
			final CameraGLView view =viewRef.get();
			if (view==null)
				return;
			final Display display = ((WindowManager)view.getContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			final int rotation = display.getRotation();
			int degrees = 0;
			switch (rotation) {
				case Surface.ROTATION_0: degrees = 0; break;
				case Surface.ROTATION_90: degrees = 90; break;
				case Surface.ROTATION_180: degrees = 180; break;
				case Surface.ROTATION_270: degrees = 270; break;
			}
			// get whether the camera is front camera or back camera
			final Camera.CameraInfo info =
				new Camera.CameraInfo();
			Camera.getCameraInfo(cameraIndex, info);
			frontFacing = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
			if (frontFacing) {	// front camera
				degrees = (info.orientation + degrees) % 360;
				degrees = (360 - degrees) % 360;  // reverse
			} else { // back camera
				degrees = (info.orientation - degrees + 360) % 360;
			}
			// apply rotation setting
			camera.setDisplayOrientation(degrees);
			view.displayRotation =degrees;
			params.setRotation(degrees);
			CameraGLView.frontFacing =frontFacing;
		}

		/**
		 * Does nothing while a camera is open. Otherwise it picks focus mode, fps range and the
		 * widest 16:9 sizes, sets orientation, applies the parameters, restores saved white
		 * balance and effect, attaches the SurfaceTexture, and starts preview only if no step
		 * threw.
		 */
		private final void openCamera() {
			final CameraGLView view =viewRef.get();
			if (view==null)
				return;
			if (camera==null){
				try {
					camera = Camera.open(cameraIndex);
					final Camera.Parameters params = camera.getParameters();

					final List<String> focusModes = params.getSupportedFocusModes();
					if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					else
						if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
							params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

					final List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
					// Takes the last entry of the reported list and expects the list to be
					// non-empty.
					final int[] fpsRange=fpsRanges.get(fpsRanges.size()-1);
					Log.i("CameraGLView", String.format("fps:%d-%d", fpsRange[0], fpsRange[1]));
					params.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
					params.setRecordingHint(true);

					{
						// A 0x0 size is the starting point; the 1.77-1.78 window accepts 16:9
						// (1920/1080 ≈ 1.778) and rejects 4:3 (1.333), and the widest match wins.
						// If nothing matches, 0x0 is what gets passed on.
						Camera.Size result = camera.new Size(0,0);
						for (final Camera.Size size : params.getSupportedPreviewSizes()) {
							if (1.77 < (float)size.width/size.height && (float)size.width/size.height < 1.78)
								if (result.width < size.width) // <= 最も大きいWideのサイズ
									result = size;
						}
						//結果
						params.setPreviewSize(result.width, result.height);
					}

					{
						Camera.Size result = camera.new Size(0,0);
						for (final Camera.Size size : params.getSupportedPictureSizes()) {
							if (1.77 < (float)size.width/size.height && (float)size.width/size.height < 1.78)
								if (result.width < size.width) // <= 最も大きいWideのサイズ
									result = size;
						}
						//結果
						params.setPictureSize(result.width, result.height);
					}
					{
						// 画面回転指定
						updateOrientation(params);
					}
					// Applied before the two restore calls below, because they re-read
					// getParameters and would otherwise overwrite these settings.
					camera.setParameters(params);
					setWhiteBalance(((App)view.getContext().getApplicationContext())
						.settings.getString("whiteBalance",CameraFragment.whiteBalanceModes[0]),false);
					setColorEffect(((App)view.getContext().getApplicationContext())
						.settings.getString("colorEffect",CameraFragment.colorEffectModes[0]),false);

					final Camera.Size previewSize = camera.getParameters().getPreviewSize();
					Log.i("CameraGLView", String.format("previewSize(%d, %d)", previewSize.width, previewSize.height));
					// Run resize surfaceview in the main thread.
					view.post(new Runnable() {
						@Override
						public void run() {
							// Preference "videoSize" 0 maps to 640x360, 1 to 1280x720, anything
							// else (default 2) to 1920x1080.
							int videoSize=cameraFragment.preferences.getInt("videoSize",2);
							int width,height;
							if (videoSize==1){
								width=1280;
								height=720;
							}
							else if (videoSize==0){
								width=640;
								height=360;
							}
							else{
								width=1920;
								height=1080;
							}
							view.setVideoSize(width, height);
						}
					});
					final SurfaceTexture st = view.getSurfaceTexture();
					// Sizes the texture buffers to the preview size so camera frames arrive at
					// that resolution.
					st.setDefaultBufferSize(previewSize.width, previewSize.height);
					camera.setPreviewTexture(st);
				} catch (final IOException e) {
					Log.e("CameraGLView", "startPreview:", e);
					if (camera != null) {
						camera.release();
						camera = null;
					}
				} catch (final RuntimeException e) {
					Log.e("CameraGLView", "startPreview:", e);
					if (camera != null) {
						camera.release();
						camera = null;
					}
				}
				if (camera != null) {
					camera.startPreview();
				}
			}
		}

		/**
		 * Clearing view.cameraHandler makes the next startPreview or setter create a fresh camera
		 * thread.
		 */
		private void releaseCamera() {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			final CameraGLView view=viewRef.get();
			if (view==null)
				return;
			view.cameraHandler=null;
		}

		/**
		 * Acts only when torch mode is listed: OFF becomes TORCH and any other mode becomes OFF.
		 * The button icon is changed through the fragment's timerHandler because this code runs on
		 * the camera thread.
		 */
		public void toggleFlash() {
			if (camera==null)
				return;
			final Camera.Parameters params = camera.getParameters();
			final List<String> modes=params.getSupportedFlashModes();
			if (modes!=null&&modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					cameraFragment.timerHandler.post(new Runnable() {
						@Override
						public void run() {
							cameraFragment.flashButton.setImageResource(R.drawable.ic_flash_on_white_24dp);
						}
					});
				}
				else{
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					cameraFragment.timerHandler.post(new Runnable() {
						@Override
						public void run() {
							cameraFragment.flashButton.setImageResource(R.drawable.ic_flash_off_white_24dp);
						}
					});
				}
			}
			camera.setParameters(params);
		}

		@Override
		public void run() {
			// The looper must exist before the CameraHandler is built, so the handler binds to
			// this thread.
			Looper.prepare();
			synchronized (lock){
				handler=new CameraHandler(this);
				ready=true;
				// Wakes a getHandler caller waiting on lock.
				lock.notify();
			}
			Looper.loop();
			// Reached after the quit message stops the loop.
			synchronized (lock){
				handler=null;
				ready=false;
			}
		}
	}

	/**
	 * Runs on the GL thread. onFrameAvailable flags new camera frames, and onDrawFrame latches
	 * them into the OES texture and draws them. viewX, viewY, viewWidth and viewHeight hold the
	 * window rectangle of the visible picture, which saveCapture reads.
	 */
	private static final class CameraRenderer
		implements GLSurfaceView.Renderer,
		SurfaceTexture.OnFrameAvailableListener {
		private final WeakReference<CameraGLView> viewRef;
		/**
		 * Set by takePicture on the UI thread and consumed by the next onDrawFrame.
		 */
		boolean captureRequested=false;
		private SurfaceTexture surfaceTexture;
		private int textureId;
		private VideoRenderer videoRenderer;
		private final float[] transformMatrix = new float[16];
		private final float[] mvpMatrix = new float[16];
		/**
		 * Volatile because the SurfaceTexture callback and the GL thread touch it from different
		 * threads.
		 */
		private volatile boolean frameAvailable = false;
		private boolean encodeFrame = true;
		private VideoEncoder encoder;
		int viewX;
		int viewY;
		int viewWidth;
		int viewHeight;

		public CameraRenderer(CameraGLView view) {
			viewRef=new WeakReference<CameraGLView>(view);
			Matrix.setIdentityM(mvpMatrix, 0);
		}

		/**
		 * glReadPixels returns rows bottom-up, so row i is written to row h-1-i. The red and blue
		 * bytes are swapped to ARGB, e.g. 0xFF0000FF becomes 0xFFFF0000. Returns null on
		 * GLException.
		 */
		private Bitmap readPixels(int x, int y, int w, int h, GL10 gl){
			int pixels[] = new int[w * h];
			int bitmap[] = new int[w * h];
			IntBuffer buf = IntBuffer.wrap(pixels);
			buf.position(0);
			try {
				gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);
				int conv_index=0;
				int bitmap_index=0;
				//中間バッファ配列に取り出した画像を逆さにする
				for(int i = 0; i < h; i++)
				{
					conv_index=i*w;
					bitmap_index=(h-i-1)*w;
					for(int j = 0; j < w; j++)
					{
						int pix = pixels[conv_index++];
						int blue = (pix >> 16) & 0xFF;
						int green = (pix >> 8) & 0xFF;
						int red = (pix >> 0) & 0xFF;
						pix = (pix & 0xFF00FF00) | (red << 16) | blue;
						bitmap[ bitmap_index++ ] = pix;
					}
				}
			}
			catch(GLException e)
			{
				return null;
			}
			return Bitmap.createBitmap(bitmap, w, h, Bitmap.Config.ARGB_8888);
		}

		/**
		 * Resets to the full viewport and clears the screen, then returns early while the video
		 * size is still zero, leaving the matrix and rectangle unchanged.
		 */
		private final void updateViewport() {
			final CameraGLView view = viewRef.get();
			if (view != null) {
				final int view_width = view.getWidth();
				final int view_height = view.getHeight();
				GLES20.glViewport(0, 0, view_width, view_height);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				final double video_width = view.videoWidth;
				final double video_height = view.videoHeight;
				if (video_width == 0 || video_height == 0) return;
				Matrix.setIdentityM(mvpMatrix, 0);
				final double ratio_view = (double) view_width / view_height;
				Log.i("CameraGLView", String.format(
					"view(%d,%d)%f,video(%1.0f,%1.0f)",
					view_width, view_height, ratio_view, video_width, video_height));

				// In mode 1 with a 1000x2000 view and 1080x1920 video (ratio 0.5625), ratio_view
				// 0.5 is smaller, giving a 1000x1777 viewport at y=111. Any mode other than 1-3
				// keeps the identity matrix and the full viewport.
				switch (view.scaleMode) {
					// Shrinks the viewport to the video aspect ratio and records the rectangle
					// that saveCapture reads.
					case 1: {
						final double ratio_video = video_width / video_height;
						int width, height;
						int x, y;
						if (ratio_view > ratio_video) {
							//横長の場合、アスペクト比を維持する為には左右に余白が必要ないから横幅を縮める
							width = (int) (view_height * ratio_video);
							height = view_height;
							x = (view_width - width) / 2;
							y = 0;
						} else {
							//縦長の場合、アスペクト比を維持する為には上下に余白が必要ないから縦幅を縮める
							width = view_width;
							height = (int) (view_width / ratio_video);
							x = 0;
							y = (view_height - height) / 2;
						}
						GLES20.glViewport(x, y, width, height);
						viewX = x;
						viewY = y;
						viewWidth = width;
						viewHeight = height;
						break;
					}
					case 2:
					case 3: {
						// Full viewport scaled by the matrix: mode 2 fits (min) and mode 3 fills
						// (max). A 1000x2000 view with 1080x1920 video in mode 2 gives scale 0.926
						// and matrix (1, 0.889). saveCapture reads the centred picture's visible part.
						final double scale_x = view_width / video_width;
						final double scale_y = view_height / video_height;
						final double scale = view.scaleMode == 3 ? Math.max(scale_x, scale_y) : Math.min(scale_x, scale_y);
						final double width = scale * video_width;
						final double height = scale * video_height;
						Log.v("CameraGLView", String.format("size(%1.0f,%1.0f),scale(%f,%f),mat(%f,%f)", width, height, scale_x, scale_y, width / view_width, height / view_height));
						Matrix.scaleM(mvpMatrix, 0, (float) (width / view_width), (float) (height / view_height), 1.0f);
						// Mode 3 with the same sizes: scale is max(0.926, 1.042) = 1.042, the
						// picture is 1125x2000, the matrix is (1.125, 1), and the visible part is
						// clamped to 1000x2000.
						viewWidth = (int) Math.min(width, view_width);
						viewHeight = (int) Math.min(height, view_height);
						viewX = (view_width - viewWidth) / 2;
						viewY = (view_height - viewHeight) / 2;
						break;
					}
				}
				// Null until onSurfaceCreated, which applies the matrix itself.
				if (videoRenderer != null) {
					videoRenderer.setMatrix(mvpMatrix, 0);
				}
			}
		}

		public void release(){
			if (videoRenderer!=null) {
				videoRenderer.release();
				videoRenderer=null;
			}
			if (surfaceTexture!=null){
				surfaceTexture.release();
				surfaceTexture=null;
			}
			VideoRenderer.deleteTexture(textureId);
		}

		/**
		 * Registers the file path under the "_data" column so the media store lists the JPEG.
		 */
		void insertImage(String filename) {
			final ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put("_data", filename);
			final ContentResolver contentResolver = viewRef.get().context.getContentResolver();
			contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}

		/**
		 * Saves the rectangle from updateViewport into a SilentVideo folder on external storage,
		 * creating the folder if absent, under a name timestamped to the millisecond at JPEG
		 * quality 100. Any Throwable is swallowed, so a failure leaves no file and no message.
		 */
		void saveCapture(GL10 gl){
			try {
				Bitmap bitmap=readPixels(viewX,viewY,viewWidth,viewHeight,gl);
				String path = Environment.getExternalStorageDirectory().getPath()+"/SilentVideo";
				File file = new File(path);
				if (!file.exists()) {
					file.mkdir();
				}
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
				Date date = new Date(System.currentTimeMillis());
				String filename = file + "/" + simpleDateFormat.format(date) + ".jpg";
				FileOutputStream fileOutputStream = new FileOutputStream(filename);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.close();
				// アルバムにスキャンしてインデックス追加
				insertImage(filename);
			}
			catch (Throwable t){}
		}


		@Override
		public void onDrawFrame(final GL10 unused) {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			// updateTexImage runs only when a new frame was flagged; otherwise the last texture is
			// drawn again with the last transform.
			if (frameAvailable) {
				frameAvailable = false;
				surfaceTexture.updateTexImage();
				surfaceTexture.getTransformMatrix(transformMatrix);
			}
			if (videoRenderer == null) return;
			videoRenderer.draw(textureId, transformMatrix);
			// record the camera frame into video encoder
			// record this frame
			encodeFrame = !encodeFrame;
			if (encodeFrame) {  // swap frame drop
				// Locks on the renderer, as setVideoEncoder does, so swapping the encoder cannot
				// interleave with its use here.
				synchronized (this) {
					if (encoder != null) {
						if (frontFacing) {
							// flip left-right
							mvpMatrix[0] = -1.0f;
						}
						encoder.frameAvailable(transformMatrix, mvpMatrix);
					}
				}
			}
			// Runs after drawing so glReadPixels sees this frame.
			if (captureRequested) {
				captureRequested = false;
				saveCapture(unused);
				cameraFragment.updateGalleryThumbnail();
			}
		}

		@Override
		public void onFrameAvailable(final SurfaceTexture st) {
			frameAvailable = true;
		}

		@Override
		public void onSurfaceChanged(final GL10 unused, final int width, final int height) {
			// A zero-sized surface is ignored. Otherwise the viewport is recomputed and the camera
			// is started, reusing the existing camera thread if there is one.
			if (width == 0 || height == 0) return;
			updateViewport();
			final CameraGLView view = viewRef.get();
			if (view != null) {
				view.startPreview(width, height);
			}
		}

		@Override
		public void onSurfaceCreated(final GL10 unused, final EGLConfig config) {
			// This renderer required OES_EGL_image_external extension
			final String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
			// Throws on the GL thread if the extension is absent, before any texture is created.
			if (!extensions.contains("OES_EGL_image_external"))
				throw new RuntimeException("This system does not support OES_EGL_image_external.");
			// create textur ID
			textureId = VideoRenderer.createTexture();
			// create a SurfaceTexture with the texture ID.
			surfaceTexture = new SurfaceTexture(textureId);
			surfaceTexture.setOnFrameAvailableListener(this);
			// clear screen with black color
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			// notify to caller thread that this renderer is enabled
			final CameraGLView view = viewRef.get();
			if (view != null) {
				// Lets onResume restart the preview once the GL surface exists.
				view.surfaceReady = true;
			}
			// create object for preview display
			videoRenderer = new VideoRenderer();
			videoRenderer.setMatrix(mvpMatrix, 0);
		}
	}

	/**
	 * Null means no camera thread. The lazy setters and startPreview create it; releaseCamera and
	 * surfaceDestroyed clear it.
	 */
	private CameraHandler cameraHandler=null;
	/**
	 * Zero until setVideoSize runs; updateViewport skips scaling while either is zero.
	 */
	private int videoWidth=0,videoHeight=0;
	private boolean surfaceReady;
	public int getScaleMode() {
		return scaleMode;
	}
	/**
	 * 1 shrinks the viewport to the video aspect, 2 fits and 3 fills through the matrix.
	 */
	private int scaleMode=1;
	private final CameraRenderer renderer;
	// 画面方向
	private int displayRotation;
	Context context;
	/**
	 * Message codes dispatched by CameraHandler.handleMessage.
	 */
	private static final int CAMERA_PREVIEW_START=1;
	private static final int CAMERA_PREVIEW_QUIT=2;
	private static final int CAMERA_CAMERA_SWITCH=3;
	private static final int CAMERA_TOGGLE_FLASH=4;
	private static final int CAMERA_WHITE_BALANCE =5;
	private static final int CAMERA_COLOR_EFFECT=6;
	private static final int CAMERA_ZOOM=7;
	private static final int CAMERA_EXPOSURE =8;

	public CameraGLView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraGLView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs);
		renderer = new CameraRenderer(this);
		// GLSurfaceView requires the client version to be set before setRenderer, which starts the
		// GL thread.
		setEGLContextClientVersion(2);
		setRenderer(renderer);
		cameraIndex=0;
		this.context=context;
	}

	/**
	 * Synchronized so concurrent callers do not start two camera threads; getHandler blocks until
	 * the new looper is running.
	 */
	private synchronized void startPreview(final int width, final int height) {
		if (cameraHandler==null){
			final CameraThread thread=new CameraThread(this);
			thread.start();
			cameraHandler=thread.getHandler();
		}
		cameraHandler.sendStartPreview(width, height);
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public SurfaceTexture getSurfaceTexture() {
		return renderer != null ? renderer.surfaceTexture : null;
	}

	/**
	 * The width and height passed in are swapped when displayRotation is 90 or 270, so 1920x1080
	 * at 90 becomes 1080x1920; updateViewport is queued because it issues GL calls.
	 */
	public void setVideoSize(int width, int height) {
    	// 縦横のサイズを入れ替え
		if ((displayRotation % 180) == 0) {
			videoWidth = width;
			videoHeight = height;
		} else {
			videoWidth = height;
			videoHeight = width;
		}
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.updateViewport();
			}
		});
	}

	/**
	 * Like the other setters, creates the camera thread on demand before sending its message.
	 */
	public void switchCamera(){
		if (cameraHandler==null){
			CameraThread thread=new CameraThread(this);
			thread.setName("Camera Thread");
			thread.start();
			cameraHandler=thread.getHandler();
		}
		cameraHandler.sendSwitchCamera();
	}

	public void toggleFlash(){
		if (cameraHandler==null){
			CameraThread thread=new CameraThread(this);
			thread.setName("Camera Thread");
			thread.start();
			cameraHandler=thread.getHandler();
		}
		cameraHandler.sendToggleFlash();
	}

	/**
	 * Only raises the flag; the next onDrawFrame saves the picture on the GL thread.
	 */
	public void takePicture() {
		if (cameraHandler==null){
			CameraThread thread=new CameraThread(this);
			thread.setName("Camera Thread");
			thread.start();
			cameraHandler=thread.getHandler();
		}
		renderer.captureRequested = true;
	}

	@Override
	public void onPause() {
		if (cameraHandler!=null){
			// Does not wait, so the camera is released asynchronously and releaseCamera clears
			// cameraHandler afterwards.
			cameraHandler.sendQuit(false);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts only when the surface already exists; otherwise onSurfaceChanged starts the
		// preview.
		if (surfaceReady&&cameraHandler==null)
			startPreview(getWidth(),getHeight());
	}

	void setCameraFragment(CameraFragment cameraFragment){
		CameraGLView.cameraFragment=cameraFragment;
	}

	public void setColorEffect(String modeString){
		if (cameraHandler==null){
			CameraThread thread=new CameraThread(this);
			thread.setName("Camera Thread");
			thread.start();
			cameraHandler=thread.getHandler();
		}
		cameraHandler.sendColorEffect(modeString);
	}

	public void setExposure(float value){
		if (cameraHandler==null){
			CameraThread thread=new CameraThread(this);
			thread.setName("Camera Thread");
			thread.start();
			cameraHandler=thread.getHandler();
		}
		cameraHandler.sendExposure(value);
	}

	public void setScaleMode(int mode) {
		if (scaleMode != mode) {
			scaleMode = mode;
			queueEvent(new Runnable() {
				@Override
				public void run() {
					renderer.updateViewport();
				}
			});
		}
	}

	/**
	 * Queued to the GL thread so eglGetCurrentContext returns that thread's context, which the
	 * encoder shares along with textureId; passing null detaches the encoder.
	 */
	public void setVideoEncoder(final VideoEncoder encoder) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				synchronized (renderer) {
					if (encoder != null) {
						encoder.setEglContext(EGL14.eglGetCurrentContext(),
							renderer.textureId);
					}
					renderer.encoder = encoder;
				}
			}
		});
	}

	public void setWhiteBalance(String modeString){
		if (cameraHandler==null){
			CameraThread thread=new CameraThread(this);
			thread.setName("Camera Thread");
			thread.start();
			cameraHandler=thread.getHandler();
		}
		cameraHandler.sendWhiteBalance(modeString);
	}

	public void setZoom(float value){
		if (cameraHandler==null){
			CameraThread thread=new CameraThread(this);
			thread.setName("Camera Thread");
			thread.start();
			cameraHandler=thread.getHandler();
		}
		cameraHandler.sendZoom(value);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (cameraHandler!=null)
			cameraHandler.sendQuit(true);
		cameraHandler=null;
		surfaceReady=false;
		renderer.release();
		super.surfaceDestroyed(holder);
	}
}
