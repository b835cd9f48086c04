package com.torvero.yst.utils.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 视频相关工具.
 */
public class VideoRecordExUtils {

	/** 取视频的缩略图存成JPEG, 取不到时抛出异常 */
	public static void saveVideoThumbnail(String videoFile, String jpgFile) throws Exception {
		Bitmap bmp = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoFile);
			bmp = retriever.getFrameAtTime();
		} finally {
			retriever.release();
		}
		if (bmp == null) {
			throw new Exception("取视频缩略图失败:" + videoFile);
		}
		File f = new File(jpgFile);
		if (f.getParentFile() != null && !f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(f);
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
