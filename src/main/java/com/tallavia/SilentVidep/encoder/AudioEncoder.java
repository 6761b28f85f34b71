/*
 * Adds the microphone to a recording. prepareCodec sets up a mono 44.1 kHz AAC-LC encoder at 64
 * kbps, and startRecording starts a reader thread that pushes chunks through encode() and wakes
 * the drain loop. signalEndOfInput waits for that thread before queueing the end of stream.
 */
package com.tallavia.SilentVidep.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC from the microphone: an AudioRecord is read on its own thread while recording and each
 * chunk is queued into the codec.
 */
public class AudioEncoder extends MediaEncoder {
	static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
	static final int SAMPLE_RATE = 44100;
	static final int BIT_RATE = 64000;
	/**
	 * 2048 bytes of 16-bit mono PCM is 1024 samples, about 23 ms at 44100 Hz.
	 */
	static final int CHUNK_SIZE = 2048;

	Thread audioThread;

	public AudioEncoder(VideoRecorder recorder, EncoderListener listener) {
		super(recorder, listener);
	}

	@Override
	void prepareCodec() throws IOException {
		MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
		format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
		codec = MediaCodec.createEncoderByType(MIME_TYPE);
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
	}

	@Override
	void startRecording() {
		super.startRecording();
		audioThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
				AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, CHUNK_SIZE * 4));
				ByteBuffer buffer = ByteBuffer.allocateDirect(CHUNK_SIZE);
				try {
					audioRecord.startRecording();
					// The loop stops after stopRecording clears capturing; the chunk being read at
					// that moment is still queued.
					while (capturing) {
						buffer.clear();
						int length = audioRecord.read(buffer, CHUNK_SIZE);
						if (length > 0) {
							// read does not move the position, so the limit is set to the bytes
							// read and the put() in encode copies only those.
							buffer.position(0).limit(length);
							encode(buffer, length, getPtsUs());
							// Each chunk asks the encoder thread for one drain.
							frameAvailableSoon();
						}
					}
					audioRecord.stop();
				} finally {
					audioRecord.release();
				}
			}
		}, "AudioRecord");
		audioThread.start();
	}

	@Override
	void signalEndOfInput() {
		try {
			// Joining first makes sure the reader has queued its last chunk before the end of
			// stream goes in.
			if (audioThread != null) audioThread.join();
		} catch (InterruptedException e) {
		}
		// Runs on the encoder thread from run(); the null buffer marks the end.
		encode(null, 0, getPtsUs());
	}
}
