package jp.co.cyberagent.android.gpuimage.f;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

/** Sepia tone of the given strength, 0 to 1 (the sepia effect). */
public class m extends GPUImageSepiaToneFilter {
	public m(float intensity) {
		super(intensity);
	}
}
