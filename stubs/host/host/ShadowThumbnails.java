// Host stand-in for the media store's thumbnails. Robolectric answers getThumbnail with null
// (or one stub bitmap). A device decodes the item: a photo's thumbnail is its file scaled down;
// a video's is its first frame, and the host renderer draws frames black, so it is a black frame.
package host;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class ShadowThumbnails {
	static final int MICRO_SIZE = 96;

	@Implements(MediaStore.Images.Thumbnails.class)
	public static class Images {
		/**
		 * kind is ignored, so MINI_KIND also gets the 96-pixel micro size.
		 */
		@Implementation
		protected static Bitmap getThumbnail(ContentResolver cr, long id, int kind, BitmapFactory.Options options) {
			try (Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
				.appendPath(Long.toString(id)).build(), null, null, null, null)) {
				if (!c.moveToFirst()) return null;
				Bitmap full = BitmapFactory.decodeFile(c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
				if (full == null) return null;
				float scale = (float) MICRO_SIZE / Math.max(full.getWidth(), full.getHeight());
				return Bitmap.createScaledBitmap(full, Math.max(1, Math.round(full.getWidth() * scale)),
					Math.max(1, Math.round(full.getHeight() * scale)), true);
			}
		}
	}

	@Implements(MediaStore.Video.Thumbnails.class)
	public static class Video {
		/**
		 * Ignores id and kind: always 96x96 black, even for an unknown id.
		 */
		@Implementation
		protected static Bitmap getThumbnail(ContentResolver cr, long id, int kind, BitmapFactory.Options options) {
			Bitmap frame = Bitmap.createBitmap(MICRO_SIZE, MICRO_SIZE, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.BLACK);
			return frame;
		}
	}
}
