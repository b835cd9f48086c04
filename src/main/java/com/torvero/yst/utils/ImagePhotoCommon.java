package com.torvero.yst.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 用系统相机录视频, 保存到调用者给的文件. 调用者在 Activity.onActivityResult 里转给 onActivityResult.
 */
public class ImagePhotoCommon {

	public interface PhoImgCallback {
		/**
		 * @param imageFullFile 文件的完整路径
		 * @param imageFile 文件名
		 */
		void exec(String imageFullFile, String imageFile);
	}

	/** 请求码(1 已被自定义视频录制使用) */
	public static final int REQ_VIDEO = 103;

	private Activity activity;
	private PhoImgCallback callback;
	private String mName;
	private File mFile;

	public ImagePhotoCommon(Activity activity, PhoImgCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void getVideo(String name, File file) {
		mName = name;
		mFile = file;
		try {
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			}
			activity.startActivityForResult(intent, REQ_VIDEO);
		} catch (Exception e) {
			Lg.error(e);
			ToastUtils.show(activity, "打开摄像头失败");
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQ_VIDEO || resultCode != Activity.RESULT_OK || mFile == null) {
			return;
		}
		try {
			// 相机没写到指定文件时, 从返回的地址复制过来
			if ((!mFile.exists() || mFile.length() == 0) && data != null && data.getData() != null) {
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				if (in != null) {
					OutputStream out = new FileOutputStream(mFile);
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
				}
			}
			if (mFile.exists() && mFile.length() > 0) {
				callback.exec(mFile.getAbsolutePath(), mName != null ? mName : mFile.getName());
			} else {
				Lg.error("没有录到视频:" + mFile);
			}
		} catch (Exception e) {
			Lg.error(e);
		}
	}
}
