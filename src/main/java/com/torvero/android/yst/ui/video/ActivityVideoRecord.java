package com.torvero.android.yst.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ToastUtils;
import com.torvero.yst.utils.XmlUtils;

import java.io.File;

/**
 * 录视频：extra "path" 为保存的文件。交给系统相机录制，录好后返回
 * RESULT_OK 和 extras "fileName"(文件)、"times"(秒)。没有相机程序时
 * 记一次 recordErrorCnt（下次改用系统选择视频），返回 RESULT_CANCELED。
 */
public class ActivityVideoRecord extends Activity {

	public static final String CONST_PATH = "path";
	private static final int REQUEST_RECORD = 1;
	private static final int MAX_SECONDS = 10;

	private String mPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPath = getIntent().getStringExtra(CONST_PATH);
		if (mPath == null || mPath.length() == 0) {
			Lg.error("没定义视频保存路径:path");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		if (savedInstanceState != null) {
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPath)));
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
		try {
			startActivityForResult(intent, REQUEST_RECORD);
		} catch (Exception e) {
			// 没有相机程序，或系统不允许传文件地址
			Lg.error(e);
			addRecordError();
			ToastUtils.show(this, "没有可以录视频的程序");
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_RECORD) {
			return;
		}
		File file = new File(mPath);
		if (resultCode == RESULT_OK && file.exists() && file.length() > 0) {
			Intent result = new Intent();
			result.putExtra("fileName", file.getAbsolutePath());
			result.putExtra("times", getSeconds(file));
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** 视频时长(秒)，读不到时为 0 */
	private int getSeconds(File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
		} catch (Exception e) {
			Lg.error(e);
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	private void addRecordError() {
		int cnt = 0;
		try {
			cnt = Integer.valueOf(XmlUtils.getFromXml(this, "recordErrorCnt", "0"));
		} catch (Exception e) {
		}
		XmlUtils.saveToXml(this, "recordErrorCnt", "" + (cnt + 1));
	}
}
