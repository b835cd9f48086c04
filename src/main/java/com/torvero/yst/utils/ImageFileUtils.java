package com.torvero.yst.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 从本地文件读图片. 失败时返回null.
 */
public class ImageFileUtils {

	public static Bitmap getBitmap(String file) {
		if (file == null || !new File(file).exists()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(file);
		} catch (OutOfMemoryError e) {
			Lg.error("图片太大:" + file);
			return null;
		}
	}

	/**
	 * 按宽度缩放: 先按2的倍数采样, 再缩放到 width 宽(原图更窄时不放大).
	 */
	public static Bitmap getBitmap(String file, int width) {
		if (file == null || !new File(file).exists()) {
			return null;
		}
		if (width <= 0) {
			return getBitmap(file);
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= width) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bmp = BitmapFactory.decodeFile(file, opts);
			if (bmp != null && bmp.getWidth() > width) {
				int height = Math.max(1, bmp.getHeight() * width / bmp.getWidth());
				Bitmap scaled = Bitmap.createScaledBitmap(bmp, width, height, true);
				if (scaled != bmp) {
					bmp.recycle();
				}
				bmp = scaled;
			}
			return bmp;
		} catch (OutOfMemoryError e) {
			Lg.error("图片太大:" + file);
			return null;
		}
	}
}
