/*
 * Runs a camera screen that records video and takes single photos, and applies white balance,
 * color effect, zoom and exposure through the camera view. A stored "shootingMode" setting decides
 * what the shutter, the gallery button and the thumbnail do: 0 means video and 1 means photo. A
 * shutter press acts at once or starts a self-timer countdown on a Handler. Starting a video
 * builds a recorder with a video and an audio encoder and starts a once-per-second elapsed-time
 * display; stopping it adds the file to MediaStore and refreshes the thumbnail after a delay.
 * onCreateView must run first because it wires every view field, onResume reloads settings and
 * redraws the UI, and onPause stops a video-mode recording and cancels any countdown.
 */
package com.tallavia.SilentVidep;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tallavia.SilentVidep.encoder.AudioEncoder;
import com.tallavia.SilentVidep.encoder.MediaEncoder;
import com.tallavia.SilentVidep.encoder.VideoEncoder;
import com.tallavia.SilentVidep.encoder.VideoRecorder;

import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

// ============================================================
 // カメラフラグメント
 // 動画の録画と写真の撮影を行う
 // ============================================================
public class CameraFragment extends Fragment {

 // ----------------
 // ==== Variables
 // ----------------

 Locale locale = Locale.JAPAN;

 /**
  * Set in onCreateView and used as the Context for toasts, dialogs, the content resolver and the
  * viewer and settings intents.
  */
 CameraActivity activity;
 /**
  * Non-null only between a successful startRecording and the next stopRecording, or a failed
  * start; onShutterClick uses null versus non-null to choose between starting and stopping.
  */
 private VideoRecorder recorder;
 Point screenSize;

 View rootView;
 ImageButton recordButton;
 ImageButton galleryButton;
	ImageButton switchButton;
	ImageButton flashButton;
 ImageButton settingsButton;
	TextView settingsLabel;
 ImageButton displayHeaderButton;
	TextView displayHeaderLabel;
	LinearLayout headerLayout;
 CameraGLView cameraView;
 TextView timerText;
 ImageView recSignalView;
 SeekBar zoomSeekBar;
  SeekBar exposureSeekBar;
	LinearLayout adLayout;
 ImageView shutterEffectView;
 ImageView shootingModeEnableView;
 ImageView shootingModeDisableLeftView;
 ImageView shootingModeDisableRightView;
 ImageButton timerButton;
 TextView timerCounterView;
 ImageView playView;
 Handler timerHandler;
 Timer timer;
 Handler countdownHandler;
 Handler delayHandler;
 Runnable countdownTask;
 SettingsStore preferences;
 AlertDialogBuilder dialog;
 public App app;
 /**
  * Vertical toast offset in pixels, computed once in onCreateView from the screen height.
  */
 int toastYOffset;
 BillingHelper2 featureHelper;
 /**
  * Seconds shown by the recording timer; each tick adds one and resetTimer sets it back to 0.
  */
 int elapsedSeconds = 0;
 /**
  * Wall-clock milliseconds at the start of recording; stopRecording subtracts it to get
  * recordDuration, which goes into the MediaStore DURATION column.
  */
 long recordStartTime;
 long recordDuration;
 Vibrator vibrator;

 int volumeKeyAction = 0;
 boolean vibrationEnabled = false;

	/**
	 * Eight entries whose order must match the labels in showWhiteBalanceMenu, because the tapped
	 * row position indexes this array directly.
	 */
	static final String [] whiteBalanceModes = {
				Camera.Parameters.WHITE_BALANCE_AUTO,
				Camera.Parameters.WHITE_BALANCE_DAYLIGHT,
				Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT,
				Camera.Parameters.WHITE_BALANCE_SHADE,
				Camera.Parameters.WHITE_BALANCE_TWILIGHT,
				Camera.Parameters.WHITE_BALANCE_INCANDESCENT,
				Camera.Parameters.WHITE_BALANCE_FLUORESCENT,
				Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT };

	/**
	 * Nine entries in the same order as the labels in showColorEffectMenu; the dialog position
	 * indexes this array.
	 */
	static final String [] colorEffectModes = {
				Camera.Parameters.EFFECT_NONE,
				Camera.Parameters.EFFECT_SEPIA,
				Camera.Parameters.EFFECT_MONO,
				Camera.Parameters.EFFECT_NEGATIVE,
				Camera.Parameters.EFFECT_AQUA,
				Camera.Parameters.EFFECT_POSTERIZE,
				Camera.Parameters.EFFECT_SOLARIZE,
				Camera.Parameters.EFFECT_BLACKBOARD,
				Camera.Parameters.EFFECT_WHITEBOARD};


 // ---------------------------------------------
 // ==== Encoder Listener Variables
 // ---------------------------------------------

 private final MediaEncoder.EncoderListener encoderListener = new MediaEncoder.EncoderListener()
	{
		// Only the video encoder is handed to cameraView, and it is cleared again in onStopped;
		// audio encoders pass through both callbacks unused.
		@Override 
  public void onPrepared(final MediaEncoder encoder)
		{
			if (encoder instanceof VideoEncoder) {
				cameraView.setVideoEncoder((VideoEncoder)encoder);
			}
		}
		
		@Override 
  public void onStopped(final MediaEncoder encoder) {
			if (encoder instanceof VideoEncoder) {
				cameraView.setVideoEncoder(null);
			}
		}
	};

 // ---------------------------------------------
 // ==== 録画を開始する
 // ---------------------------------------------
 private void startRecording()
	{
			// Recorded before the size check, so it is set even when the early return below skips
			// the recording.
			recordStartTime = System.currentTimeMillis();

			try
			{

							// With a zero width or height, this returns before the recorder is
							// made, so nothing is prepared or started and the timer stays at
							// zero.
							if (cameraView.getVideoWidth() == 0 || cameraView.getVideoHeight() == 0) return;

							// The recorder is assigned before the encoders and prepare, so the
							// catch block below can stop it if a later step throws.
							recorder = new VideoRecorder(".mp4");

							// Neither encoder is kept in a variable; each gets the recorder and
							// the listener, and the video encoder reaches cameraView only through
							// encoderListener.onPrepared.
							new VideoEncoder(recorder, encoderListener, cameraView.getVideoWidth(), cameraView.getVideoHeight());
							new AudioEncoder(recorder, encoderListener);

							// prepare must come before startRecording; an IOException from either
							// one jumps to the catch, which skips the timer, the count and the
							// stop icon.
							recorder.prepare();
							recorder.startRecording();

							// Reached only after the recorder started, so the elapsed timer and
							// the usage count reflect real recordings.
							startTimer();
							incrementRecordingCount();
							recordButton.setImageResource(R.drawable.shutter_stop);

							MessageToast toast = new MessageToast(activity);
							toast.show(R.string.rec_start, Gravity.CENTER, 0, toastYOffset);

			} catch (final IOException e) {
					// Ends an encoder that was already prepared, so the next press starts afresh.
					if (recorder != null) recorder.stopRecording();
					// Clearing the field lets the next shutter press try a new recording instead
					// of calling stopRecording.
					recorder = null;
					recordButton.setImageResource(R.drawable.shutter_start);
					new MessageToast(activity).show(R.string.rec_failed, Gravity.CENTER, 0, toastYOffset);
			}
	}

 // ---------------------------------------------
 // ==== 録画を停止する
 // ---------------------------------------------
 private void stopRecording() {

			// Measured even if nothing is recording; the value is used only in the branch below,
			// when a recorder exists.
			recordDuration = System.currentTimeMillis() - recordStartTime;

			// The start icon is restored in every case, including calls from onPause or a mode
			// switch when nothing was recording.
			recordButton.setImageResource(R.drawable.shutter_start);
			if (recorder != null)
			{

				// The recorder is stopped before its output path and recordDuration are written to
				// MediaStore, and the field is then cleared so the shutter starts fresh next time.
				recorder.stopRecording();
				addVideoToGallery(recorder.outputPath);
				recorder = null;

				MessageToast toast = new MessageToast(activity);
				toast.show(R.string.rec_stop, Gravity.CENTER, 0, toastYOffset);

				// 動画止まってからサムネイル更新
				delayHandler.postDelayed(new Runnable() {
						@Override
	  				public void run() {

							// Runs on the main-thread delayHandler 500 ms later;
							// updateGalleryThumbnail queries the newest video, so it picks up the
							// row just inserted.
							updateGalleryThumbnail();

	  				}
	 			}, 500);

			}

			// Safe when no timer is running because resetTimer checks for null; it also clears the
			// counter text and the blinking indicator.
			resetTimer();

 }

	// -------------------------------------------
	// ==== シャターモードを切替える (動画/写真)
	// -------------------------------------------
	void switchShootingMode(int direction)
	{
			// A positive direction switches photo (1) to video (0) and a negative direction
			// switches video to photo; any other pairing, e.g. a positive direction while already
			// in video mode, does nothing.
			int mode = preferences.getInt("shootingMode", 0);

			if (direction > 0 && mode == 1) {

				cancelCountdown();
				preferences.putInt("shootingMode", 0);
				updateShootingModeUi();

			} else if (direction < 0 && mode == 0) {

					// An active video is stopped and saved before the mode changes, so a recording
					// never keeps running in photo mode.
					stopRecording();
					cancelCountdown();
					preferences.putInt("shootingMode", 1);
					updateShootingModeUi();
			}
	}



 // --------------------------------------------
 // ==== 回数を記録する
 // 設定保存場所に count に保存
 // --------------------------------------------
public void incrementRecordingCount()
	{

	 // Once "isEvaluate" is true the count is frozen and never incremented again.
	 boolean isEvaluated = preferences.getBoolean("isEvaluate", false);
	 if (isEvaluated) return;

	 int count = preferences.getInt("count", 0);
	 // The guard keeps the stored count at Integer.MAX_VALUE instead of letting it wrap to a
	 // negative number.
	 if (count < Integer.MAX_VALUE)
	 {

			count += 1;
			preferences.putInt("count", count);

	 }

	}

 // --------------------------------------------
 // ==== タイマーを開始
 // --------------------------------------------
	void startTimer()
	{
		// A new Timer is made for each recording; resetTimer cancels it and sets the field back to
		// null.
		timer = new Timer();

		// Fires first after 1000 ms and then every 1000 ms on the Timer's background thread; each
		// tick posts to timerHandler, which was created on the main thread in onCreateView, so the
		// views are updated there.
		timer.schedule(new TimerTask() {

		 @Override
			public void run() {

				timerHandler.post(new Runnable() {
				@Override
				public void run() {

							elapsedSeconds++;

    				// Splits the seconds into hours, minutes and seconds, e.g. 3725 gives h=1,
    				// m=(3725-3600)/60=2, s=3725-3600-120=5.
    				int h = elapsedSeconds / 3600;
						int m = (elapsedSeconds - h * 3600) / 60;
    				int s = elapsedSeconds - h * 3600 - m * 60;

					// Under an hour only minutes and seconds are shown, e.g. 125 gives "02:05";
					// from 3600 on the hour is added, e.g. "01:02:05".
					String text = String.format(locale, "%02d:%02d", m, s);

					if (elapsedSeconds >= 3600)
					{
							text = String.format(locale, "%02d:%02d:%02d", h, m, s);
					}

							timerText.setText(text);

							// The recording indicator blinks: it is visible on odd seconds and
							// hidden on even ones.
							if (elapsedSeconds % 2 == 1) recSignalView.setVisibility(View.VISIBLE);
							else recSignalView.setVisibility(View.INVISIBLE);
				 }
				});
		 }

		}, 1000, 1000);
	}

	// ----------------------------------------
	// ==== タイマーをリセットする
	// ----------------------------------------
	void resetTimer() {

			// Cancelling stops further ticks, and nulling the field lets the null check here skip
			// a timer that is already gone.
			if (timer != null) { timer.cancel(); timer = null; }

			elapsedSeconds = 0;
			timerText.setText(R.string.zero_timer);
			recSignalView.setVisibility(View.INVISIBLE);

	}

	// ----------------------------------------
	// ==== ビデオをギャラリーに追加する
	// ----------------------------------------
 public void addVideoToGallery(String videoPath)
	{
			// Inserts a MediaStore video row with the MIME type, the file path in DATA and
			// recordDuration in milliseconds.
			ContentValues values = new ContentValues();
			ContentResolver contentResolver = activity.getContentResolver();

			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			values.put(MediaStore.Video.VideoColumns.DATA, videoPath);
			values.put(MediaStore.Video.VideoColumns.DURATION, recordDuration);
			contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

	} // addVideoToGallery


	// -------------------------------------------
	// ==== カウントダウンをキャンセルする
	// -------------------------------------------
	 void cancelCountdown() {

			// A non-null countdownHandler means a self-timer countdown is pending; onShutterClick
			// uses the same field to ignore presses while one runs.
			if (countdownHandler != null) {

					// Removing the pending task stops the countdown before it reaches zero, so no
					// recording or photo is triggered.
					countdownHandler.removeCallbacks(countdownTask);
					countdownHandler = null;
					timerCounterView.setVisibility(View.INVISIBLE);

			}

	}

	// -------------------------------------------
	// ==== シャッターモードのUI更新操作
	// -------------------------------------------
	void updateShootingModeUi() {

			// Any stored value other than 0 or 1 leaves the mode views as they are, but the
			// thumbnail is still refreshed below.
			int mode = preferences.getInt("shootingMode", 0);
	  if (mode == 0) {

					// Movie Mode
					shootingModeEnableView.setImageResource(R.drawable.ic_videocam_white_24dp);
					// The inactive mode's icon is shown at half opacity on one side; video mode
					// puts the photo icon on the right, and photo mode puts the video icon on the
					// left.
					shootingModeDisableRightView.setImageResource(R.drawable.ic_photo_camera_white_24dp);
					shootingModeDisableRightView.setAlpha(0.5f);
					shootingModeDisableRightView.setVisibility(View.VISIBLE);
					shootingModeDisableLeftView.setVisibility(View.GONE);
					recordButton.setImageResource(R.drawable.shutter_start);
					recSignalView.setVisibility(View.INVISIBLE);
					timerText.setVisibility(View.VISIBLE);
					playView.setVisibility(View.VISIBLE);

	  } else if (mode == 1) {

			    // Photo Mode
					shootingModeEnableView.setImageResource(R.drawable.ic_photo_camera_white_24dp);
					shootingModeDisableLeftView.setImageResource(R.drawable.ic_videocam_white_24dp);
					shootingModeDisableLeftView.setAlpha(0.5f);
					shootingModeDisableLeftView.setVisibility(View.VISIBLE);
					shootingModeDisableRightView.setVisibility(View.GONE);
					recordButton.setImageResource(R.drawable.shutter_photo);
					recSignalView.setVisibility(View.INVISIBLE);
					timerText.setVisibility(View.INVISIBLE);
					playView.setVisibility(View.INVISIBLE);
			}

			updateGalleryThumbnail();

	}

	// -------------------------------------------
	// ==== 動画/写真のサムネイルを更新する
	// -------------------------------------------
	void updateGalleryThumbnail()
	{
			// Any failure here, from the query to the bitmap work, is caught and ignored, and the
			// gallery button keeps its previous image.
			try {

			  int mode = preferences.getInt("shootingMode", 0);
					ContentResolver cr = activity.getContentResolver();
					Cursor c = null;
					Bitmap bitmap = null;

			  if (mode == 0) {

						// Rows are sorted by date added in ascending order, so moveToLast below
						// selects the newest video; the images query uses the same order.
						c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_ADDED + " ASC");

	  		} else if (mode == 1) {

						c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_added ASC");

				}

			  // An empty cursor is closed in the else branch at the end; a non-empty one is closed
			  // as soon as the newest id has been read.
			  if (c != null && c.getCount() > 0) {

							c.moveToLast();
							long id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
							c.close();

							if (mode == 0) {
								bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
							} else if (mode == 1) {
								bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
					}

	    		Matrix matrix = new Matrix();

					// If getThumbnail returns null, this line throws and the outer catch swallows
					// the error.
					int totalWidth = bitmap.getWidth();
					int totalHeight = bitmap.getHeight();

					int x = 0;
					int y = 0;
					int width = totalWidth;
					int height = totalHeight;

					// 中央を正方形に切り出す
					if (totalWidth < totalHeight) {

							y = (totalHeight - totalWidth) / 2;
							height = totalWidth;

					} else {

							x = (totalWidth - totalHeight) / 2;
							width = totalHeight;
					}

					float defSize = activity.getResources().getDimensionPixelSize(R.dimen.thumbnail_icon_size);
					// Scales the square's side to 86% of thumbnail_icon_size, e.g. a 100 px icon
					// and a 96 px square give a scale of 86/96 ≈ 0.896, about 86 px.
					float scale = defSize * 0.86f / width;

					matrix.postScale(scale, scale);

					// Crops and scales in one call using the matrix, with filtering enabled.
					bitmap = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
					galleryButton.setImageBitmap(bitmap);

 				} else if (c != null) c.close();

			} catch (Throwable e) { /* Ignore */ }

	} // updateGalleryThumbnail

	// ------------------------------------------
	// ==== 色空間のエフェクトメニューを表示する
	// ------------------------------------------
	void showColorEffectMenu()
	{
			// The dialog is kept in a field so the item listener can dismiss it; each menu
			// replaces the field with a new builder.
			dialog = new AlertDialogBuilder(activity);
			dialog.setTitle(R.string.color_effect);

			String [] labels = {
					getString(R.string.none),
					getString(R.string.sepia),
					getString(R.string.mono),
					getString(R.string.negative),
					getString(R.string.aqua),
					getString(R.string.posterize),
					getString(R.string.solarize),
					getString(R.string.blackboard),
					getString(R.string.whiteboard) };

			dialog.setItems(labels,
			new AdapterView.OnItemClickListener(){

	 @Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			// The tapped row's position indexes colorEffectModes directly, so the label array and
			// the mode array must stay the same length and order.
			String effect = colorEffectModes[position];
			cameraView.setColorEffect(effect);
			dialog.dismiss();

			}
		});

		dialog.show();

	} // showColorEffectMenu

	// --------------------------------------------
	// ==== タイマーの設定メニューを表示
	// --------------------------------------------
	void showTimerMenu()
	{
			dialog = new AlertDialogBuilder(activity);
			dialog.setTitleText(getString(R.string.timer));

			// Each label puts a number in front of the localized "seconds" string, e.g. "3" plus
			// that string.
			String n3 = "3" + getString(R.string.seconds);
			String n5 = "5" + getString(R.string.seconds);
			String n10 = "10" + getString(R.string.seconds);

			String [] labels = {
			  getString(R.string.none), n3, n5, n10
			};

			dialog.setItems(labels,
			new AdapterView.OnItemClickListener(){

	 				@Override
				 public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

							// Positions 0 to 3 map to 0, 3, 5 and 10 seconds; refreshUi maps these
							// same values back to the timer icons on resume.
							if (position == 0) {

								 preferences.putInt("timerSeconds", 0);
										timerButton.setImageResource(R.drawable.ic_timer_off_white_24dp);

							} else if (position == 1) {

								 preferences.putInt("timerSeconds", 3);
										timerButton.setImageResource(R.drawable.ic_timer_3s_white_24dp);

							} else if (position == 2) {

								 preferences.putInt("timerSeconds", 5);
										timerButton.setImageResource(R.drawable.ic_timer_5s_white_24dp);

							} else if (position == 3) {

								 preferences.putInt("timerSeconds", 10);
										timerButton.setImageResource(R.drawable.ic_timer_10s_white_24dp);

							}

							dialog.dismiss();
	     }
				}); // setItems

		dialog.show();
	}

	// --------------------------------------------
	// ==== ホワイトバランスのモードを設定
	// --------------------------------------------
	void showWhiteBalanceMenu()
	{
			dialog = new AlertDialogBuilder(activity);
			dialog.setTitle(R.string.white_balance);

			String [] labels = {
				getString(R.string.auto),
				getString(R.string.daylight),
				getString(R.string.cloudy_daylight),
				getString(R.string.shade),
				getString(R.string.twilight),
				getString(R.string.incandescent),
				getString(R.string.fluorescent),
				getString(R.string.warm_fluorescent) };

			dialog.setItems(labels,
			new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

					// Same position lookup as the color effect menu, here into the eight
					// whiteBalanceModes.
					String whiteBalance = whiteBalanceModes[position];
					cameraView.setWhiteBalance(whiteBalance);
					dialog.dismiss();

					}
		});

		dialog.show();
	}

	// --------------------------------------------
 // ==== シャッターエフェクトを表示する
	// --------------------------------------------
	public void playShutterEffect()
	{
			// Starts a 500 ms fade-in on the view, then a 500 ms fade-out on the same view, and
			// leaves the view INVISIBLE.
			shutterEffectView.setVisibility(View.VISIBLE);
			Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
			fadeIn.setDuration(500);
			shutterEffectView.startAnimation(fadeIn);

			Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
			fadeOut.setDuration(500);
			shutterEffectView.startAnimation(fadeOut);

			shutterEffectView.setVisibility(View.INVISIBLE);

	}

	// --------------------------------------------
	// ==== フラグメントの生成準備
	// --------------------------------------------
 @Override
 public View onCreateView(LayoutInflater inflater,
       ViewGroup container,
       Bundle savedInstanceState)
	{
			// The cast requires the host activity to be a CameraActivity and its application to be
			// an App; preferences comes from App.settings.
			activity = (CameraActivity) getActivity();
			app = (App) activity.getApplication();
			preferences = app.settings;

			// The device locale replaces the field's initial value and is used to format the timer
			// text.
			locale = Locale.getDefault();
			vibrator =  (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			screenSize = new Point();
			activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

			featureHelper = new BillingHelper2(activity);

 		 // Screens shorter than 1780 px put toasts 8% of the height down, taller ones 18%, e.g.
 		 // 1280 px gives 102 and 1920 px gives 345.
 		 if (screenSize.y < 1780) {

					toastYOffset = (int)(screenSize.y * 0.08);

			} else {

				toastYOffset = (int)(screenSize.y * 0.18);
			}

 		 rootView = inflater.inflate(R.layout.fragment_camera, container, false);
			cameraView = rootView.findViewById(R.id.cameraView);
			// Gives cameraView a reference back to this fragment.
			cameraView.setCameraFragment(CameraFragment.this);

			recordButton = rootView.findViewById(R.id.imageButtonRecord);
			recordButton.setOnClickListener(new View.OnClickListener() {

					@Override
		  	public void onClick(View view) {

						// RecordButton+Event
	    			onShutterClick();
						}
					});

			playView = rootView.findViewById(R.id.imageViewPlay);

			galleryButton = rootView.findViewById(R.id.imageButtonGallery);
			galleryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Gallery
	      int mode = preferences.getInt("shootingMode", 0);

						// Opens the video viewer in mode 0 and the photo viewer in mode 1; any
						// other value opens nothing.
						if (mode == 0) {

								 startActivity(new Intent(activity, VideoViewerActivity.class));

						} else if (mode == 1) {

								 startActivity(new Intent(activity, PhotoViewerActivity.class));

						}

			}
			});

	// A main-thread Handler that stopRecording uses for the delayed thumbnail refresh.
	delayHandler = new Handler();

	switchButton = rootView.findViewById(R.id.imageButtonSwitch);
	switchButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Switch
	    cameraView.switchCamera();
		}
	});

	flashButton = rootView.findViewById(R.id.imageButtonFlash);
	flashButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Flash
			cameraView.toggleFlash();
		}
	});

	ImageButton whiteBalanceButton = rootView.findViewById(R.id.imageButtonWhiteBalance);
	
	whiteBalanceButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// White Balance
			showWhiteBalanceMenu();
		}
	});

	ImageButton colorEffectButton = rootView.findViewById(R.id.imageButtonColorEffect);
	colorEffectButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Color Effect
			showColorEffectMenu();
					}
	});

	settingsLabel = rootView.findViewById(R.id.textViewNewLabelSettings);
	settingsButton = rootView.findViewById(R.id.imageButtonSettings);
	settingsButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Settings
			startActivity(new Intent(activity, SettingsActivity.class));
		}
	});

	headerLayout = rootView.findViewById(R.id.linearLayoutHeader);
	displayHeaderLabel = rootView.findViewById(R.id.textViewNewLabelDisplayHeader);
	displayHeaderButton = rootView.findViewById(R.id.imageButtonDisplayHeader);
	displayHeaderButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View view) {

	  // Toggles "headerState": a stored 0 becomes 1, and any other value becomes 0.
	  int state = 0;
	  if (preferences.getInt("headerState", 0) == 0) state = 1;
			preferences.putInt("headerState", state);

			updateHeaderVisibility();

		}
	});

	// Must exist before startTimer runs, because every timer tick posts to this handler.
	timerHandler = new Handler();

	timerText = rootView.findViewById(R.id.textViewCounter);
	recSignalView = rootView.findViewById(R.id.imageViewRecSignal);
	recSignalView.setVisibility(View.INVISIBLE);

	zoomSeekBar = rootView.findViewById(R.id.seekBarZoom);
	// Read once, so the zoom sent to cameraView runs from 0 to 1, e.g. progress 25 of 100 gives
	// 0.25.
	int zoomMax = zoomSeekBar.getMax();
	zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			float zoom = (float) progress / zoomMax;
			cameraView.setZoom(zoom);

			}

			public void onStartTrackingTouch(SeekBar seekBar) { /* Ignore */ }

			public void onStopTrackingTouch(SeekBar seekBar) { /* Ignore */ }
	});

	exposureSeekBar = rootView.findViewById(R.id.seekBarExposure);
 final int exposureMax = exposureSeekBar.getMax();
	exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Maps progress to a value from 0 to 1; refreshUi sets progress to max/2, e.g. 50
				// of 100 gives 0.5.
				float exposure = (float) progress / exposureMax;
					cameraView.setExposure(exposure);
			}

			public void onStartTrackingTouch(SeekBar seekBar) { /* Ignore */ }

			public void onStopTrackingTouch(SeekBar seekBar) { /* Ignore */ }

	});

	adLayout = rootView.findViewById(R.id.linearLayoutAdView);
	shutterEffectView = rootView.findViewById(R.id.imageViewShutterEffect);
	shootingModeEnableView = rootView.findViewById(R.id.imageViewShootingModeEnable);
	shootingModeDisableLeftView = rootView.findViewById(R.id.imageViewShootingModeDisableLeft);
	shootingModeDisableRightView = rootView.findViewById(R.id.imageViewShootingModeDisableRight);

	timerButton = rootView.findViewById(R.id.imageButtonTimer);
	timerButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Timer
			showTimerMenu();
		}
	});

	timerCounterView = rootView.findViewById(R.id.textViewTimerCounter);

	return rootView;

  }

	// --------------------------------------------
	// ==== フラグメント停止時の処理
	// --------------------------------------------
 @Override
	public void onPause()
	{
			// A recording is stopped and saved only in video mode; the countdown is cancelled in
			// both modes.
			int mode = preferences.getInt("shootingMode", 0);
			if (mode == 0) stopRecording();

			cancelCountdown();

			// The camera view is paused before the fragment's own onPause.
			cameraView.onPause();
			super.onPause();

	}

	// --------------------------------------------
	// ==== フラグメント復帰時の処理
	// --------------------------------------------
	@Override
	public void onResume()
	{
			super.onResume();
			cameraView.onResume();

			// Settings are reloaded first because SettingsActivity may have changed them while
			// this fragment was paused; refreshUi then redraws from the stored values.
			loadSettings();
			refreshUi();
	}

	// --------------------------------------------
	// ==== 一枚撮影する
	// --------------------------------------------
	void takePhoto()
	{
			// The shutter effect and the "save" toast follow immediately after takePicture is
			// called, without waiting for the picture.
			cameraView.takePicture();
			playShutterEffect();

			MessageToast toast = new MessageToast(activity);
			toast.show(R.string.save, Gravity.CENTER, 0, toastYOffset);

	}

	// ----------------------------------------------
	// ==== シャッターをクリック
	// ----------------------------------------------
 void onShutterClick()
	{
			// While a countdown is pending, any extra press is ignored, including one meant to
			// stop or restart it.
			if (countdownHandler != null) return; 	// Blocks multiple countdown.

			if (vibrationEnabled) {

				// Vibrates for 100 ms when the "vibration" setting loaded by loadSettings is on.
				vibrator.vibrate(100);

			}

			int seconds = preferences.getInt("timerSeconds", 0);
			int mode = preferences.getInt("shootingMode", 0);

 		if (mode == 0) {

					// Video Mode
					if (recorder == null){

							if (seconds == 0) {

	    				startRecording();

	    		} else {

									// The task is posted immediately and shows n, then reposts
									// itself every second; with 3 seconds it shows 3, 2 and 1, and
									// on the fourth run n is 0, so it hides the counter and starts
									// recording about 3 s after the press.
									countdownHandler = new Handler();
									countdownTask = new Runnable() {
	    								int n = seconds;

											@Override
		       public void run() {
							       if (n <= 0) {

	       				timerCounterView.setVisibility(View.INVISIBLE);
	       				startRecording();
	       				// Clearing the handler ends the countdown state, so later shutter presses
	       				// and cancelCountdown act normally again.
	       				countdownHandler = null;

												} else {

           		timerCounterView.setVisibility(View.VISIBLE);
													timerCounterView.setText(Integer.toString(n));
           		countdownHandler.postDelayed(this, 1000); // 1秒後に再実行

													}

					    		n--;
							}
						};

						countdownHandler.post(countdownTask);

					}

			} else { stopRecording(); }

	} else if (mode == 1) {

				// Photo Mode
				if (seconds == 0) {

    			takePhoto();

    	} else {

						// Same countdown as in video mode, ending with takePhoto; there is no stop
						// branch because photo mode has no running state.
						countdownHandler = new Handler();
						countdownTask = new Runnable() {
								int n = seconds;

							@Override
							public void run() {
								if (n <= 0) {

									timerCounterView.setVisibility(View.INVISIBLE);
	  					takePhoto();
	  					countdownHandler = null;

		  			} else {

									timerCounterView.setVisibility(View.VISIBLE);
									timerCounterView.setText(Integer.toString(n));
	    				countdownHandler.postDelayed(this, 1000); // 1秒後に再実行

	  					}

								n--;
			}
		};
	 	countdownHandler.post(countdownTask);

		}

 	}

 }

	// ---------------------------------------------
	// ==== ヘッダーの表示状態を更新
	// ---------------------------------------------
	void updateHeaderVisibility() {

			// State 0 shows the header and hides the new-item label; otherwise the header is
			// hidden and the label appears only when featureHelper reports something new after
			// refresh.
			if (preferences.getInt("headerState", 0) == 0) {

					headerLayout.setVisibility(View.VISIBLE);
					displayHeaderButton.setImageResource(R.drawable.ic_baseline_arrow_left_24);
					displayHeaderLabel.setVisibility(View.GONE);

	 			} else {

					headerLayout.setVisibility(View.GONE);
	 				displayHeaderButton.setImageResource(R.drawable.ic_baseline_arrow_right_24);
					featureHelper.refresh();
					boolean isEnabled = featureHelper.hasNew();
	 				if (isEnabled) displayHeaderLabel.setVisibility(View.VISIBLE);
	 				else displayHeaderLabel.setVisibility(View.GONE);

	 			}

	}

	// ----------------------------------------------------------
	// ==== SettingsActivityの設定をCameraFragmentに読み込み
	// ----------------------------------------------------------
	void loadSettings()
	{
			// Both values come from SettingsStore keys, with defaults of 0 and false when a key is
			// absent.
			volumeKeyAction = preferences.getInt("volumeKey", 0);
			vibrationEnabled = preferences.getBoolean("vibration", false);
	}

	// ------------------------------------------
	// ==== フラグメント画面を更新する
	// アイコンなど復元など含む
	// ------------------------------------------
	void refreshUi()
	{
			updateShootingModeUi();

			featureHelper.refresh();
			boolean isEnabled = featureHelper.hasNew();

			if (isEnabled) settingsLabel.setVisibility(View.VISIBLE);
			else settingsLabel.setVisibility(View.GONE);

			// Only 0, 3, 5 and 10, the values showTimerMenu stores, change the icon; any other
			// stored value leaves the current icon in place.
			int timerSeconds = preferences.getInt("timerSeconds", 0);

			if (timerSeconds == 0) {

				timerButton.setImageResource(R.drawable.ic_timer_off_white_24dp);

			} else if (timerSeconds == 3) {

				timerButton.setImageResource(R.drawable.ic_timer_3s_white_24dp);

			} else if (timerSeconds == 5) {

				timerButton.setImageResource(R.drawable.ic_timer_5s_white_24dp);

			} else if (timerSeconds == 10) {

				timerButton.setImageResource(R.drawable.ic_timer_10s_white_24dp);

			}

			updateHeaderVisibility();

			// Resets zoom to 0 and exposure to the midpoint on every resume; when a value differs
			// from the current progress, the seek bar listeners pass it on to cameraView.
			zoomSeekBar.setProgress(0);
  		exposureSeekBar.setProgress(exposureSeekBar.getMax() / 2);

			updateGalleryThumbnail();

	}

 } // Class
