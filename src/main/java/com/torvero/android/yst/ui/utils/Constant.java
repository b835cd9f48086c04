package com.torvero.android.yst.ui.utils;

import android.content.Context;
import android.os.Environment;

import com.torvero.yst.utils.Lg;

import java.io.File;

/**
 * 客服界面的常量。
 */
public class Constant {

	/** 保存图片/语音/视频的目录：系统图片目录下的 yst 文件夹（没有时创建） */
	public static String getImgRoot(Context context) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "yst");
		if (!dir.exists() && !dir.mkdirs()) {
			Lg.error("创建目录失败:" + dir.getAbsolutePath());
		}
		return dir.getAbsolutePath();
	}
}
