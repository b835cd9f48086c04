package com.torvero.yst.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时提醒(打开APP提示/注册提示)交给界面层显示
 */
public class TipsListener {

	private static List<IActivityNotiCallback> mCallbacks = new ArrayList<IActivityNotiCallback>();

	public static synchronized void addActivityNotiCallback(IActivityNotiCallback callback) {
		if (callback != null && !mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	/** 提醒打开app */
	public static void showActivityNotiTips(String msg, String img) {
		for (IActivityNotiCallback callback : getCallbacks()) {
			callback.onShowTips(msg, img);
		}
	}

	/** 提示注册 */
	public static void showActivityNotiReg(String msg, String img) {
		for (IActivityNotiCallback callback : getCallbacks()) {
			callback.onShowRegAct(msg, img);
		}
	}

	private static synchronized List<IActivityNotiCallback> getCallbacks() {
		return new ArrayList<IActivityNotiCallback>(mCallbacks);
	}

	public interface IActivityNotiCallback {
		void onShowTips(String msg, String img);

		void onShowRegAct(String msg, String img);
	}
}
