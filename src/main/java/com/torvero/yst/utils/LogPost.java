package com.torvero.yst.utils;

import android.content.Context;

import com.torvero.yst.api.Const;
import com.torvero.yst.dao.sys.AppConnDao;

import java.net.URLEncoder;

/**
 * Posts a short log line to a remote log service in the background and stops posting for a while
 * after a failed send.
 */
public class LogPost {

	public static final String mProjectName = "youke";

	private static boolean mLogSystemHasError = false;

	public static void postMsg(final Context context, final String type, final String msg) {
		// Skips posting only while an earlier send failed and isRecent is true. A null context
		// counts as not recent, so the flag is cleared and posting resumes.
		if (!mLogSystemHasError || !isRecent(context)) {
			mLogSystemHasError = false;
			try {
				new Thread() {
					public void run() {
						try {
							// Waits 3 seconds on the background thread before sending.
							Thread.sleep(3000);
						} catch (InterruptedException e) {
						}
						postMsgSync(type, msg);
					};
				}.start();
			} catch (Exception ex) {
				// If the thread cannot be started, sends on the calling thread instead.
				postMsgSync(type, msg);
			}
		}
	}

	private static boolean isRecent(Context context) {
		if (context == null) {
			return false;
		}
		return JustRunUtils.justHasRunMin(context, "recentHasErrorForLog", 10 * 60);
	}

	public static void postMsgSync(String type, String msg) {
		try {
			HttpJsonUtils.isDebug = false;
			HttpJsonUtils.getResultStr("http://203.0.113.10/log_system/log?projectName="
					+ encode(mProjectName) + "&projectType=" + encode(type) + "&url="
					+ encode("3.0.1_" + msg));
			HttpJsonUtils.isDebug = Const.debug;
		} catch (Exception ex) {
			mLogSystemHasError = true;
		}
	}

	/**
	 * 轨迹信息: 最近浏览的商品(GoodsUtils.visitGoods 保存的)和最后位置, 类型 track.
	 */
	public static void postTrackInfo(Context context) {
		postMsg(context, "track", "goodsId=" + XmlUtils.getFromXml(context, "GOODS_ID", "") + ",goodsTitle="
				+ XmlUtils.getFromXml(context, "GOODS_TITLE", "") + ", local:" + new AppConnDao(context).getLastLocation());
	}

	public static String encode(String val) {
		if (val == null) {
			// A null value becomes ""; if encoding fails, the value is used unencoded.
			val = "";
		} else {
			try {
				val = URLEncoder.encode(val, "UTF-8");
			} catch (Exception ex) {
			}
		}
		return val;
	}
}
