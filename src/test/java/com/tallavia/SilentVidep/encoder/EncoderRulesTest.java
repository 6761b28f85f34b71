/*
 * Tests the ordering rules between VideoRecorder and its encoders using tiny hand-made samples.
 * The first test shows that the muxer writes nothing until as many tracks as encoders created have
 * been added, and that it closes only after every encoder has reported its stop. The second fills
 * an AudioEncoder's input and checks that end-of-stream still lets drain finish.
 */
package com.tallavia.SilentVidep.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class EncoderRulesTest {
	static final MediaFormat AUDIO = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);

	static void write(VideoRecorder recorder, int track) {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		// Offset 0, size 4, time 0, no flags: every accepted write adds exactly 4 bytes, which the
		// file-length checks count.
		info.set(0, 4, 0, 0);
		recorder.writeSampleData(track, ByteBuffer.wrap(new byte[] {1, 2, 3, 4}), info);
	}

	@Test
	public void muxerStartsAfterEveryTrackAndStopsAfterEveryEncoder() throws Exception {
		VideoRecorder recorder = new VideoRecorder(".mp4");
		new AudioEncoder(recorder, null);
		new AudioEncoder(recorder, null);
		File file = new File(recorder.outputPath);

		int first = recorder.addTrack(AUDIO);
		write(recorder, first);
		// With one of two tracks added nothing reaches the file; after the second track, writes
		// land in it at 4 and then 8 bytes.
		assertEquals(0, file.length());
		recorder.addTrack(AUDIO);
		write(recorder, first);
		assertEquals(4, file.length());

		recorder.encoderStopped();
		write(recorder, first);
		assertEquals(8, file.length());
		// The second stop matches the two encoders created, so the recorder closes and any further
		// write throws IllegalStateException.
		recorder.encoderStopped();
		try {
			write(recorder, first);
			fail("the muxer is still open after the last encoder stopped");
		} catch (IllegalStateException expected) {
		}
	}

	/** The end of stream reaches the codec even when its input is full at the stop. */
	@Test
	public void endOfStreamEndsTheDrain() throws Exception {
		VideoRecorder recorder = new VideoRecorder(".mp4");
		AudioEncoder encoder = new AudioEncoder(recorder, null);
		encoder.prepareCodec();
		// One hundred three-byte inputs with no draining fill every input buffer, as the
		// dequeueInputBuffer check confirms.
		for (int i = 0; i < 100; i++) encoder.encode(ByteBuffer.wrap(new byte[] {5, 6, 7}), 3, i);
		assertTrue(encoder.codec.dequeueInputBuffer(0) < 0);
		// Runs on a daemon thread so a drain that never ends fails the ten-second join instead of
		// hanging the run.
		Thread stop = new Thread(() -> {
			encoder.encode(null, 0, 100);
			encoder.drain(true);
		});
		stop.setDaemon(true);
		stop.start();
		stop.join(10000);
		assertFalse("the drain never saw the end of stream", stop.isAlive());
		assertTrue(new File(recorder.outputPath).length() >= 3);
	}
}
