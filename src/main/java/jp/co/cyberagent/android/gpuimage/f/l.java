package jp.co.cyberagent.android.gpuimage.f;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;

/** Lays the date-stamp overlay (transparent but for the date) over the image. */
public class l extends GPUImageNormalBlendFilter {
	public void w(Bitmap overlay) {
		setBitmap(overlay);
	}
}
