// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: saving, blurring, watermarking, and telling the gallery about a saved picture.
 */
public class ImageTool {

	/** Saves the bitmap as a JPEG (quality 100) at path; false when it could not be written. */
	public static boolean saveJPGE_After(Bitmap bitmap, String path) {
		return save(bitmap, path, Bitmap.CompressFormat.JPEG, 100);
	}

	/** Saves the bitmap as a PNG at path; false when it could not be written. */
	public static boolean savePNG_After(Bitmap bitmap, String path) {
		return save(bitmap, path, Bitmap.CompressFormat.PNG, 100);
	}

	static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			boolean ok = bitmap.compress(format, quality, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			LogOut.e("ImageTool.save", e.toString());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Tells the media scanner about the picture at path, so the gallery shows it. */
	public static void scanPhotos(String path, Context context) {
		MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { path }, null, null);
	}

	/** A copy of src with the watermark drawn on it, its top left corner at (x, y). */
	public static Bitmap createBitmapForWatermark(Bitmap src, Bitmap watermark, int x, int y) {
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		if (watermark != null) {
			canvas.drawBitmap(watermark, x, y, null);
		}
		return result;
	}

	/**
	 * A blurred copy of the bitmap: a box blur of the given radius run across the rows and then
	 * down the columns. The source is left as it is.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		boxBlur(pix, tmp, w, h, radius, true);
		boxBlur(tmp, pix, w, h, radius, false);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** One pass of a box blur, along the rows (horizontal) or down the columns. */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			long sa = 0, sr = 0, sg = 0, sb = 0;
			int count = 0;
			// Window [i - r, i + r] clipped to the line.
			for (int k = 0; k <= r && k < len; k++) {
				int p = in[index(line, k, w, horizontal)];
				sa += (p >>> 24); sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
				count++;
			}
			for (int i = 0; i < len; i++) {
				out[index(line, i, w, horizontal)] = (int) ((sa / count) << 24 | (sr / count) << 16 | (sg / count) << 8 | (sb / count));
				int add = i + r + 1;
				if (add < len) {
					int p = in[index(line, add, w, horizontal)];
					sa += (p >>> 24); sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
					count++;
				}
				int sub = i - r;
				if (sub >= 0) {
					int p = in[index(line, sub, w, horizontal)];
					sa -= (p >>> 24); sr -= (p >> 16) & 0xff; sg -= (p >> 8) & 0xff; sb -= p & 0xff;
					count--;
				}
			}
		}
	}

	private static int index(int line, int i, int w, boolean horizontal) {
		return horizontal ? line * w + i : i * w + line;
	}
}
