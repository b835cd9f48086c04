package com.torvero.yst.utils;

import android.util.Log;

import com.torvero.yst.api.Const;

/**
 * 日志输出, 只在 Const.debug / info / error 打开时输出(BaseApi.setDebugModel).
 */
public class Lg {

	public static final String TAG = "yst";

	public static void debug(String msg) {
		if (Const.debug) {
			Log.d(TAG, "" + msg);
		}
	}

	public static void info(String msg) {
		if (Const.info) {
			Log.i(TAG, "" + msg);
		}
	}

	public static void error(String msg) {
		if (Const.error) {
			Log.e(TAG, "" + msg);
		}
	}

	public static void error(Throwable e) {
		if (Const.error) {
			Log.e(TAG, "" + e, e);
		}
	}
}
