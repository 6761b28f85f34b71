// Host stand-in for the codec's end of input in Surface mode. Robolectric's MediaCodec never
// yields an end-of-stream buffer after signalEndOfInputStream(); a device's codec does. This
// queues an empty end-of-stream input buffer, which the fake codec passes to its output.
package host;

import android.media.MediaCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaCodec.class)
public class ShadowSurfaceEncoder extends ShadowMediaCodec {
	@RealObject MediaCodec codec;

	/**
	 * Takes an input buffer, waiting without limit, where a real Surface-mode codec uses none.
	 */
	@Implementation
	protected void signalEndOfInputStream() {
		int index = codec.dequeueInputBuffer(-1);
		codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
	}
}
