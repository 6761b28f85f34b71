package jp.co.cyberagent.android.gpuimage.f;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;

/** Sketch: dark edges on white. */
public class o extends GPUImageSketchFilter {
}
