package jp.co.cyberagent.android.gpuimage.f;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;

/** Sphere: the image seen through a glass ball in the middle. */
public class g_2 extends GPUImageSphereRefractionFilter {
	/** Radius of the ball, a share of the image width. */
	public void w(float radius) {
		setRadius(radius);
	}
}
