package com.torvero.android.yst.ui.chat.chatcs;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.audio.AudioRecordUtils;

/**
 * “按住 说话”按钮(yst_btn_audio_record)：按下开始录音并弹出录音提示，
 * 提示里按音量显示进度条和已录秒数；手指上滑超过按钮高度后松开为取消，否则松开结束录音。
 */
public class AudioRecordAnimal {

	private static final int REFRESH_MS = 200;

	Activity context;
	AudioRecordUtils audioRecord;
	View yst_btn_audio_record;
	PopupWindow mPop;
	TextView txt_record_tip;
	TextView txt_record_time;
	ProgressBar progress_record_level;

	boolean mCancel = false;
	long mStartTime;
	Handler mHandler = new Handler();

	public AudioRecordAnimal(Activity context) {
		this.context = context;
		yst_btn_audio_record = context.findViewById(getId("yst_btn_audio_record"));
		if (yst_btn_audio_record == null) {
			Lg.error("yst_btn_audio_record is not design!");
			return;
		}
		yst_btn_audio_record.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onRecordTouch(v, event);
			}
		});
	}

	public void setAudioRecord(AudioRecordUtils audioRecord) {
		this.audioRecord = audioRecord;
	}

	protected boolean onRecordTouch(View v, MotionEvent event) {
		if (audioRecord == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mCancel = false;
			audioRecord.startRecord();
			if (audioRecord.isRecording()) {
				mStartTime = System.currentTimeMillis();
				showPop();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			setCancel(event.getY() < -v.getHeight());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			hidePop();
			if (mCancel || event.getAction() == MotionEvent.ACTION_CANCEL) {
				audioRecord.cancelRecord();
			} else {
				audioRecord.stopRecord();
			}
			break;
		}
		return true;
	}

	private void setCancel(boolean cancel) {
		mCancel = cancel;
		if (txt_record_tip != null) {
			txt_record_tip.setText(cancel ? "松开手指,取消发送" : "手指上滑,取消发送");
		}
	}

	private void showPop() {
		if (mPop == null) {
			View popView = context.getLayoutInflater().inflate(ResUtils.getLayoutId(context, "yst_audio_record_animal"), null);
			txt_record_tip = (TextView) popView.findViewById(getId("txt_record_tip"));
			txt_record_time = (TextView) popView.findViewById(getId("txt_record_time"));
			progress_record_level = (ProgressBar) popView.findViewById(getId("progress_record_level"));
			mPop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		}
		setCancel(false);
		refresh.run();
		try {
			mPop.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			Lg.error(e);
		}
	}

	private void hidePop() {
		mHandler.removeCallbacks(refresh);
		if (mPop != null && mPop.isShowing()) {
			mPop.dismiss();
		}
	}

	/** 按音量和时长刷新提示 */
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			if (progress_record_level != null) {
				progress_record_level.setProgress(audioRecord.getMaxAmplitude() * 100 / 32767);
			}
			if (txt_record_time != null) {
				txt_record_time.setText((System.currentTimeMillis() - mStartTime) / 1000 + "''");
			}
			mHandler.postDelayed(this, REFRESH_MS);
		}
	};

	private int getId(String name) {
		return ResUtils.getId(context, name);
	}
}
