package jp.co.cyberagent.android.gpuimage.f;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/** Saturation, 0 (grey) to 2 (double), 1 leaves the image as it is. */
public class k extends GPUImageSaturationFilter {
	public k(float saturation) {
		super(saturation);
	}
}
