package com.torvero.android.yst.ui.video;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torvero.yst.utils.FileUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ToastUtils;

import java.io.File;

/**
 * 用系统播放器播放视频：已下载到本地的优先，否则播放网络地址。
 */
public class VideoPlayerUtils {

	public static void play(Context context, String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		String localFile = FileUtils.getLocalFileName(context, url);
		if (localFile != null && new File(localFile).exists()) {
			try {
				startView(context, Uri.fromFile(new File(localFile)));
				return;
			} catch (Exception e) {
				// 系统不允许传本地文件地址时改放网络地址
				Lg.error(e);
			}
		}
		try {
			startView(context, Uri.parse(url));
		} catch (ActivityNotFoundException e) {
			Lg.error(e);
			ToastUtils.show(context, "没有可以播放视频的程序");
		}
	}

	private static void startView(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/*");
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
