package com.torvero.yst.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 模糊处理(背景用): 缩小到1/4, 横竖各做两次半径为 radius 的均值模糊, 再放大回原尺寸.
 */
public class BlurUtil {

	public static Bitmap fastblur(Context context, Bitmap src, int radius) {
		if (src == null || radius < 1) {
			return src;
		}
		try {
			int w = Math.max(1, src.getWidth() / 4);
			int h = Math.max(1, src.getHeight() / 4);
			Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
			int r = Math.max(1, radius / 4);
			int[] pix = new int[w * h];
			small.getPixels(pix, 0, w, 0, 0, w, h);
			int[] tmp = new int[w * h];
			for (int pass = 0; pass < 2; pass++) {
				boxBlur(pix, tmp, w, h, r, true);
				boxBlur(tmp, pix, w, h, r, false);
			}
			Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			out.setPixels(pix, 0, w, 0, 0, w, h);
			return Bitmap.createScaledBitmap(out, src.getWidth(), src.getHeight(), true);
		} catch (OutOfMemoryError e) {
			Lg.error("模糊处理内存不足");
			return null;
		}
	}

	/** 一个方向的均值模糊, 边缘按最近像素取 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int div = r * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int c = in[index(line, clamp(i, len), w, horizontal)];
				a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[index(line, i, w, horizontal)] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
				int cOut = in[index(line, clamp(i - r, len), w, horizontal)];
				int cIn = in[index(line, clamp(i + r + 1, len), w, horizontal)];
				a += (cIn >>> 24) - (cOut >>> 24);
				red += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
				g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
				b += (cIn & 0xff) - (cOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}

	private static int index(int line, int i, int w, boolean horizontal) {
		return horizontal ? line * w + i : i * w + line;
	}
}
