/*
 * Stand-in for com.commit451:NativeStackBlur (not served on Maven Central; its blur runs in a
 * native library). This one blurs in plain Java: three passes of a box blur on a copy.
 */
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public class NativeStackBlur {

	/** Returns a blurred copy of the bitmap; the source is left as it was. */
	public static Bitmap process(Bitmap original, int radius) {
		Bitmap out = original.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return out;
		}
		int w = out.getWidth();
		int h = out.getHeight();
		int[] pix = new int[w * h];
		out.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	/** One box blur along rows (horizontal) or columns, from src into dst. */
	private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				long a = 0, red = 0, g = 0, b = 0;
				int from = Math.max(0, i - r);
				int to = Math.min(len - 1, i + r);
				for (int k = from; k <= to; k++) {
					int c = src[horizontal ? line * w + k : k * w + line];
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				int n = to - from + 1;
				dst[horizontal ? line * w + i : i * w + line] = (int) (a / n) << 24
						| (int) (red / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
			}
		}
	}
}
