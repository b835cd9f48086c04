package com.torvero.yst.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Bitmap / Drawable / 网络流 转换.
 */
public class BitDrawStreamTools {

	private static BitDrawStreamTools instance;

	public static synchronized BitDrawStreamTools getInstance() {
		if (instance == null) {
			instance = new BitDrawStreamTools();
		}
		return instance;
	}

	/**
	 * 下载网址的图片(或文件)保存到 file, timeout 为毫秒. 先写 .tmp 再改名, 失败时抛出异常.
	 */
	public static void saveBitmapToLocal(String url, String file, int timeout) throws Exception {
		File f = new File(file);
		if (f.getParentFile() != null && !f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		File tmp = new File(file + ".tmp");
		HttpURLConnection conn = HttpJsonUtils.openConnection(url);
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("下载失败, HTTP " + code + ":" + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			if (f.exists()) {
				f.delete();
			}
			if (!tmp.renameTo(f)) {
				throw new Exception("保存文件失败:" + file);
			}
		} catch (Exception e) {
			tmp.delete();
			throw e;
		} finally {
			conn.disconnect();
		}
	}

	/** 圆角图片, pixels 为圆角半径 */
	public Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}
}
