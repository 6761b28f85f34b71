package jp.co.cyberagent.android.gpuimage.f;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;

/** HDR look: lifts the shadows and holds back the highlights. */
public class p extends GPUImageHighlightShadowFilter {
	public p() {
		super(0.6f, 0.7f);
	}
}
