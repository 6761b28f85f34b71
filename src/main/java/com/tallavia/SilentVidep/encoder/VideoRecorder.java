/*
 * Usage order: construct with the file extension, create the encoders (each registers itself),
 * then call prepare(), startRecording() and stopRecording(). addTrack, awaitStart, writeSampleData
 * and encoderStopped are called from the encoders' drain threads and synchronize on this recorder,
 * which keeps the track and stop counts consistent.
 */
package com.tallavia.SilentVidep.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One recording: an MPEG-4 file under SilentVideo, named like the photos, and the encoders that
 * feed it. The muxer starts once every encoder has added its track and stops after the last one
 * has ended.
 */
public class VideoRecorder {
	public final String outputPath;
	private final MediaMuxer muxer;
	private final List<MediaEncoder> encoders = new ArrayList<MediaEncoder>();
	private int trackCount;
	private int stoppedCount;
	private boolean started;

	public VideoRecorder(String extension) throws IOException {
		// The folder sits at the top of external storage, and mkdir makes only that one level.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/SilentVideo");
		if (!dir.exists()) {
			dir.mkdir();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
		// The name is the local time to the millisecond followed by the extension exactly as
		// passed, so the caller supplies the dot.
		outputPath = dir + "/" + format.format(new Date(System.currentTimeMillis())) + extension;
		muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
	}

	void addEncoder(MediaEncoder encoder) {
		encoders.add(encoder);
	}

	public void prepare() throws IOException {
		for (MediaEncoder encoder : encoders) encoder.prepare();
	}

	public void startRecording() {
		for (MediaEncoder encoder : encoders) encoder.startRecording();
	}

	public void stopRecording() {
		for (MediaEncoder encoder : encoders) encoder.stopRecording();
	}

	synchronized int addTrack(MediaFormat format) {
		int track = muxer.addTrack(format);
		// Example: with a video and an audio encoder, the second addTrack makes trackCount 2,
		// starts the muxer and wakes the encoder that is waiting.
		if (++trackCount == encoders.size()) {
			muxer.start();
			started = true;
			notifyAll();
		}
		return track;
	}

	/** Holds an encoder's first sample back until every track is in, unless it is stopping. */
	synchronized void awaitStart(MediaEncoder encoder) {
		while (!started && !encoder.isStopRequested()) {
			try {
				// Polls every 10 ms, so a stop request is seen even without a notify.
				wait(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
		// Samples that arrive before the start are dropped.
		if (started) muxer.writeSampleData(track, data, info);
	}

	synchronized void encoderStopped() {
		// Example: with two encoders, the first stop returns here and the second one stops and
		// releases the muxer.
		if (++stoppedCount < encoders.size()) return;
		// stop() is valid only on a started muxer, so a recording that never got all its tracks is
		// only released.
		if (started) muxer.stop();
		muxer.release();
	}
}
