package jp.co.cyberagent.android.gpuimage.f;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/** Colour grade from a 512x512 lookup image. */
public class j extends GPUImageLookupFilter {
	public void w(Bitmap lookup) {
		setBitmap(lookup);
	}
}
