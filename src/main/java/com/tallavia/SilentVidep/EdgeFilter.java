/*
 * Runs one fragment shader over each frame. Every pixel is mixed with its eight neighbours, at a
 * distance set by how far the pixel lies from the vertical centre.
 */
package com.tallavia.SilentVidep;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Miniature (tilt-shift) look: a sharp band across the middle and a blur that grows toward the
 * top and bottom edges, so the scene looks like a small model.
 */
public class EdgeFilter extends GPUImageFilter {
	/**
	 * d is 0 within 0.1 of the centre and reaches its full 0.008 at about 0.433 from it. The
	 * centre weight of 0.2 plus eight weights of 0.1 sums to 1, so brightness is kept.
	 */
	static final String SHADER = ""
		+ "varying highp vec2 textureCoordinate;\n"
		+ "uniform sampler2D inputImageTexture;\n"
		+ "void main() {\n"
		+ "  highp float d = 0.008 * clamp(abs(textureCoordinate.y - 0.5) * 3.0 - 0.3, 0.0, 1.0);\n"
		+ "  lowp vec4 sum = texture2D(inputImageTexture, textureCoordinate) * 0.2;\n"
		+ "  for (int x = -1; x <= 1; x++) {\n"
		+ "    for (int y = -1; y <= 1; y++) {\n"
		+ "      if (x != 0 || y != 0) {\n"
		+ "        sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * d) * 0.1;\n"
		+ "      }\n"
		+ "    }\n"
		+ "  }\n"
		+ "  gl_FragColor = sum;\n"
		+ "}\n";

	public EdgeFilter() {
		super(NO_FILTER_VERTEX_SHADER, SHADER);
	}
}
