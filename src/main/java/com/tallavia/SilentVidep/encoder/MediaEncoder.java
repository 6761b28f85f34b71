/*
 * Lifecycle: the constructor registers with the recorder, prepare() starts the codec and the drain
 * thread, startRecording() lets input flow, and stopRecording() makes run() leave its loop. The
 * drain thread sleeps on sync until frameAvailableSoon() or stopRecording() wakes it, and drains
 * once per request. After a stop it calls signalEndOfInput(), drains a final time and releases the
 * codec. Output goes through the recorder, which adds the track and holds samples back until the
 * muxer starts.
 */
package com.tallavia.SilentVidep.encoder;

import android.media.MediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * What the video and audio encoders share: each drains its MediaCodec into the recorder's muxer
 * on its own thread, stamps the presentation times and, once asked to stop, ends the input stream
 * and drains until the codec's end of stream.
 */
public abstract class MediaEncoder implements Runnable {
	public interface EncoderListener {
		void onPrepared(MediaEncoder encoder);

		void onStopped(MediaEncoder encoder);
	}

	/**
	 * A 10 ms wait for a codec buffer, used by both encode() and drain().
	 */
	static final int TIMEOUT_US = 10000;

	protected final VideoRecorder recorder;
	protected final EncoderListener listener;
	protected MediaCodec codec;
	protected volatile boolean capturing;
	private volatile boolean stopRequested;
	/**
	 * Counts pending wake-ups and is guarded by sync.
	 */
	private int drainRequests;
	/**
	 * Stays -1 until the codec reports its output format, and samples are not written before that.
	 */
	private int trackIndex = -1;
	private long previousPtsUs;
	private final Object sync = new Object();
	private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

	MediaEncoder(final VideoRecorder recorder, final EncoderListener listener) {
		this.recorder = recorder;
		this.listener = listener;
		// Because encoders register here, every encoder must exist before the recorder's prepare()
		// and before the first addTrack, since the track count is compared with encoders.size().
		recorder.addEncoder(this);
	}

	/** Sets up and starts the codec. */
	abstract void prepareCodec() throws IOException;

	/** Tells the codec that no more input comes. */
	abstract void signalEndOfInput();

	void prepare() throws IOException {
		prepareCodec();
		// The drain thread runs run(), and onPrepared fires after that thread has started.
		new Thread(this, getClass().getSimpleName()).start();
		if (listener != null) listener.onPrepared(this);
	}

	void startRecording() {
		capturing = true;
	}

	void stopRecording() {
		synchronized (sync) {
			capturing = false;
			stopRequested = true;
			sync.notifyAll();
		}
	}

	/** Asks the encoder thread to drain what the codec has made. */
	void frameAvailableSoon() {
		synchronized (sync) {
			drainRequests++;
			sync.notifyAll();
		}
	}

	@Override
	public void run() {
		while (true) {
			synchronized (sync) {
				while (drainRequests == 0 && !stopRequested) {
					try {
						sync.wait();
					} catch (final InterruptedException e) {
						return;
					}
				}
				// One request is used per pass. Three frames signalled during a drain give three
				// more passes, and each pass drains all the output that is ready.
				if (drainRequests > 0) drainRequests--;
			}
			// A stop wins over pending requests; any output left is taken by the final
			// drain(true).
			if (stopRequested) break;
			drain(false);
		}
		// The end of stream must reach the codec before drain(true), or the wait for it would
		// never finish.
		signalEndOfInput();
		drain(true);
		codec.stop();
		codec.release();
		// onStopped and the recorder hear of the stop only after the codec is released.
		if (listener != null) listener.onStopped(this);
		recorder.encoderStopped();
	}

	/**
	 * Queues raw input; a chunk is dropped when no input buffer is free. A null buffer queues the
	 * end of stream, which drains the output until an input buffer frees, so that it always arrives.
	 */
	void encode(final ByteBuffer buffer, final int length, final long ptsUs) {
		int index;
		// Example: an audio chunk that finds no free input buffer within 10 ms is lost. The
		// end-of-stream call instead keeps draining, which frees input buffers, until one is free.
		while ((index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
			if (buffer != null) return;
			drain(false);
		}
		final ByteBuffer input = codec.getInputBuffer(index);
		input.clear();
		if (buffer == null) {
			codec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		} else {
			input.put(buffer);
			codec.queueInputBuffer(index, 0, length, ptsUs, 0);
		}
	}

	/**
	 * Writes the codec's output to the muxer. Without untilEnd it returns as soon as the codec
	 * has nothing more; with it, it goes on until the end of stream.
	 */
	void drain(final boolean untilEnd) {
		while (true) {
			final int index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				// With untilEnd the loop keeps polling every 10 ms until the end of stream
				// arrives.
				if (!untilEnd) return;
			} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				trackIndex = recorder.addTrack(codec.getOutputFormat());
				// Blocks until every encoder has added its track, so no sample reaches the muxer
				// before it starts.
				recorder.awaitStart(this);
			} else if (index >= 0) {
				final ByteBuffer data = codec.getOutputBuffer(index);
				// Codec config data is not written as a sample; its size is zeroed so the next
				// check skips it.
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) bufferInfo.size = 0;
				if (bufferInfo.size != 0 && trackIndex >= 0) {
					// The stamp is the clock at drain time, not the time given when the input was
					// queued.
					bufferInfo.presentationTimeUs = getPtsUs();
					recorder.writeSampleData(trackIndex, data, bufferInfo);
				}
				codec.releaseOutputBuffer(index, false);
				// The buffer is released before returning, so the codec gets it back.
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
			}
		}
	}

	boolean isStopRequested() {
		return stopRequested;
	}

	/** The muxer needs times that never go back. */
	long getPtsUs() {
		long ptsUs = System.nanoTime() / 1000L;
		// Example: a previous stamp of 5,000,000 us and a clock reading of 4,999,990 us give
		// 5,000,000 again, so the sequence never decreases.
		if (ptsUs < previousPtsUs) ptsUs = previousPtsUs;
		previousPtsUs = ptsUs;
		return ptsUs;
	}
}
