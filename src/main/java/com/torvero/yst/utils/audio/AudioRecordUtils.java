package com.torvero.yst.utils.audio;

import android.app.Activity;
import android.media.MediaRecorder;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Lg;

import java.io.File;

/**
 * 录音(AMR格式), 文件保存在项目目录. startRecord 开始, stopRecord 结束并回调 onSucess(不足1秒算失败),
 * cancelRecord 放弃并删除文件.
 */
public class AudioRecordUtils {

	public interface AudioCallback {
		void onStart();

		/**
		 * @param url 服务器地址, 录音刚结束还没上传, 为null
		 * @param fileName 本地文件完整路径
		 * @param playTimes 时长(秒)
		 */
		void onSucess(String url, String fileName, int playTimes);

		void onFailed();
	}

	private Activity context;
	private AudioCallback callback;
	private MediaRecorder mRecorder;
	private String mFileName;
	private long mStartTime;

	public AudioRecordUtils(Activity context, AudioCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public boolean isRecording() {
		return mRecorder != null;
	}

	public void startRecord() {
		if (mRecorder != null) {
			return;
		}
		mFileName = Const.getProjectPath(context) + File.separator + System.currentTimeMillis() + ".amr";
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFileName);
			mRecorder.prepare();
			mRecorder.start();
			mStartTime = System.currentTimeMillis();
		} catch (Exception e) {
			Lg.error(e);
			release();
			new File(mFileName).delete();
			if (callback != null) {
				callback.onFailed();
			}
			return;
		}
		if (callback != null) {
			callback.onStart();
		}
	}

	public void stopRecord() {
		if (mRecorder == null) {
			return;
		}
		int playTimes = (int) ((System.currentTimeMillis() - mStartTime + 500) / 1000);
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 录音时间太短时 stop 会抛异常
			Lg.error(e);
			ok = false;
		}
		release();
		if (!ok || playTimes < 1) {
			new File(mFileName).delete();
			if (callback != null) {
				callback.onFailed();
			}
			return;
		}
		if (callback != null) {
			callback.onSucess(null, mFileName, playTimes);
		}
	}

	public void cancelRecord() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			Lg.error(e);
		}
		release();
		new File(mFileName).delete();
	}

	/** 录音音量(0-32767), 用于显示动画 */
	public int getMaxAmplitude() {
		try {
			return mRecorder != null ? mRecorder.getMaxAmplitude() : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	private void release() {
		if (mRecorder != null) {
			try {
				mRecorder.release();
			} catch (Exception e) {
				Lg.error(e);
			}
			mRecorder = null;
		}
	}
}
