package jp.co.cyberagent.android.gpuimage.f;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

/** Raised contrast for the monochrome effect. */
public class h extends GPUImageContrastFilter {
	public h() {
		super(1.5f);
	}
}
