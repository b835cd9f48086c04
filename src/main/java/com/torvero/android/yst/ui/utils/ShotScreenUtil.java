package com.torvero.android.yst.ui.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.torvero.android.yst.ui.tips.ActivityTips;
import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Lg;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截取当前页面保存为 Const.getProjectPath + ActivityTips.SCREEN_BMP，
 * ActivityTips 打开时用它做模糊背景。
 */
public class ShotScreenUtil {

	public static void shotScreenToBmp(Activity activity) {
		String fileName = Const.getProjectPath(activity) + ActivityTips.SCREEN_BMP;
		Bitmap bmp = null;
		try {
			View view = activity.getWindow().getDecorView();
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			Bitmap cache = view.getDrawingCache();
			if (cache != null) {
				bmp = Bitmap.createBitmap(cache);
			}
			view.destroyDrawingCache();
		} catch (Exception e) {
			Lg.error(e);
		}
		if (bmp == null) {
			Lg.error("截屏>>>>没办法窃取屏幕到图片!");
			// 旧截图不能再用
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}
			return;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			bmp.compress(Bitmap.CompressFormat.JPEG, 20, fos);
			fos.flush();
		} catch (Exception e) {
			Lg.error(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
