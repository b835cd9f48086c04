package com.torvero.yst.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

	/** 在UI线程调用 */
	public static void show(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 任意线程调用, 转到主线程显示 */
	public static void showInThread(final Context context, final String msg) {
		if (context == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				show(context, msg);
			}
		});
	}
}
