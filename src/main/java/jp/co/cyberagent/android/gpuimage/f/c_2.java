package jp.co.cyberagent.android.gpuimage.f;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

/** Brightness, -1 (black) to 1 (white), 0 leaves the image as it is. */
public class c_2 extends GPUImageBrightnessFilter {
	public c_2(float brightness) {
		super(brightness);
	}
}
