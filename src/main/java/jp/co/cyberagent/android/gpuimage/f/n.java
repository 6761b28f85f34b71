package jp.co.cyberagent.android.gpuimage.f;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/** Sharpen. */
public class n extends GPUImageSharpenFilter {
	/** Sharpness, -4 to 4. */
	public void u(float sharpness) {
		setSharpness(sharpness);
	}
}
