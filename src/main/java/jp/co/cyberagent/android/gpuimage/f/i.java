package jp.co.cyberagent.android.gpuimage.f;

import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;

/** Art look: the colours reduced to a few levels per channel. */
public class i extends GPUImagePosterizeFilter {
	/** Levels per channel. */
	public void u(int levels) {
		setColorLevels(levels);
	}
}
