/*
 * Turns a colour cube read from a stream into the bitmap that GPUImage's lookup filter applies on
 * the GPU. setCube parses the cube into a flat float array, then fills each of the lookup image's
 * 262144 pixels by sampling that array with sample().
 */
package com.tallavia.SilentVidep;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * Colour cube. setCube reads a cube in the plain text .cube format: "LUT_3D_SIZE N", then N*N*N
 * lines "r g b" (0 to 1) with red changing fastest, then green, then blue; '#' comments and other
 * keywords are skipped. The cube is sampled into GPUImage's 512x512 lookup image (64 levels, blue
 * in 8x8 tiles, red across and green down each tile).
 */
public class CubeFilter extends GPUImageLookupFilter {
	public void setCube(InputStream stream) {
		int size = 0, count = 0;
		float[] cube = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			for (String line; (line = reader.readLine()) != null; ) {
				String[] parts = line.trim().split("\\s+");
				// An empty line is treated like a comment line.
				char first = parts[0].isEmpty() ? '#' : parts[0].charAt(0);
				if (parts[0].equals("LUT_3D_SIZE")) {
					size = Integer.parseInt(parts[1]);
					cube = new float[size * size * size * 3];
				} else if (Character.isDigit(first) || first == '-' || first == '.') {
					for (int c = 0; c < 3; c++) {
						// The three values of a line land at count, count+1 and count+2, so entry
						// i sits at cube[i*3] for red, +1 for green and +2 for blue.
						cube[count++] = Float.parseFloat(parts[c]);
					}
				}
			}
			stream.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		int[] pixels = new int[512 * 512];
		for (int b = 0; b < 64; b++) {
			for (int g = 0; g < 64; g++) {
				for (int r = 0; r < 64; r++) {
					// Blue picks the tile, green the row and red the column. Example: b = 10, g =
					// 5, r = 7 lies in tile row 1, tile column 2, at index (1*64+5)*512 + 2*64 + 7
					// = 35463.
					pixels[((b / 8) * 64 + g) * 512 + (b % 8) * 64 + r] = sample(cube, size, r / 63f, g / 63f, b / 63f);
				}
			}
		}
		setBitmap(Bitmap.createBitmap(pixels, 512, 512, Bitmap.Config.ARGB_8888));
	}

	/** The cube's colour at r, g, b (0 to 1), interpolated between its eight nearest entries. */
	static int sample(float[] cube, int size, float r, float g, float b) {
		float[] pos = {r * (size - 1), g * (size - 1), b * (size - 1)};
		int[] low = new int[3];
		for (int a = 0; a < 3; a++) {
			// Capping low at size-2 keeps low+1 inside the cube at the top edge. Example: with
			// size 33 and r = 1, pos is 32, low becomes 31, and the fraction 1 puts all the weight
			// on entry 32.
			low[a] = Math.min((int) pos[a], size - 2);
			pos[a] -= low[a];
		}
		int color = 0xff000000;
		for (int c = 0; c < 3; c++) {
			float value = 0;
			for (int corner = 0; corner < 8; corner++) {
				float weight = 1;
				int index = 0;
				for (int a = 2; a >= 0; a--) {
					int step = (corner >> a) & 1;
					weight *= step == 1 ? pos[a] : 1 - pos[a];
					// Bit a of corner picks the lower or upper entry on axis a. Going from blue
					// down to red builds index = blue*size*size + green*size + red, which matches
					// the red-fastest order of the file.
					index = index * size + low[a] + step;
				}
				value += weight * cube[index * 3 + c];
			}
			// Channel c = 0, 1, 2 goes to bits 16, 8 and 0 (red, green, blue) after it is clamped
			// to 0..1 and scaled to 255; alpha stays opaque.
			color |= Math.round(Math.max(0, Math.min(1, value)) * 255) << (16 - 8 * c);
		}
		return color;
	}
}
