package jp.co.cyberagent.android.gpuimage.f;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

/** Softens the date text's edges, like a date printed onto film by a camera. */
public class f_2 extends GPUImageGaussianBlurFilter {
	public f_2() {
		super(0.5f);
	}
}
