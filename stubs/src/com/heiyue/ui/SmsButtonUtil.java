// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.ui;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 短信验证码按钮倒计时：开始后按钮不可用并显示剩余秒数，结束后恢复原文字
 */
public class SmsButtonUtil {

	/** 倒计时秒数 */
	private static final int SECONDS = 60;

	private final Button button;
	private CharSequence textNormal;
	private CountDownTimer timer;

	public SmsButtonUtil(Button button) {
		this.button = button;
	}

	public void startCountDown() {
		if (timer != null) {
			timer.cancel();
		} else {
			textNormal = button.getText();
		}
		button.setEnabled(false);
		button.setText(SECONDS + "秒后重新获取");
		timer = new CountDownTimer(SECONDS * 1000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				button.setText(((millisUntilFinished + 999) / 1000) + "秒后重新获取");
			}

			@Override
			public void onFinish() {
				timer = null;
				button.setText(textNormal);
				button.setEnabled(true);
			}
		};
		timer.start();
	}
}
