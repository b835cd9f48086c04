package com.torvero.chat.impl.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.torvero.chat.impl.dao.PostJpushAliasDao;
import com.torvero.ichat.api.ChatConst;
import com.torvero.ichat.dao.Yst_BaseDao;
import com.torvero.ichat.utils.XmlUtils;

/**
 * 登录后把用户 uid 与本机的推送注册 id 报给服务器，私信由服务器按此推送
 */
public class JPushRegTools {
	private static JPushRegTools instance;
	private Context context;

	private JPushRegTools(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized JPushRegTools getInstance(Context context) {
		if (instance == null) {
			instance = new JPushRegTools(context);
		} else if (context.getApplicationContext() != null) {
			// 进程重建（换了 Application）后用新的
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	/**
	 * 记下当前用户，并上报推送注册 id；还没拿到注册 id 时不上报（拿到后 MyReceiver 会再调用）
	 * 
	 * @param callback 上报结果，可为 null
	 */
	public void regPush(final String uid, final Yst_BaseDao.IDaoCallback callback) {
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		ChatConst.sta_userNo = uid;
		XmlUtils.saveToXml(context, XmlUtils.KEY_MY_HEAD_NO, uid);
		final String regId = JPushInterface.getRegistrationID(context);
		if (TextUtils.isEmpty(regId)) {
			if (callback != null) {
				callback.exec(false, "regId is null");
			}
			return;
		}
		// loadData 要在有 Looper 的线程上调用（回调回到该线程），登录回调可能不在主线程
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				PostJpushAliasDao dao = new PostJpushAliasDao(context);
				dao.regId = regId;
				dao.uid = uid;
				dao.loadData(callback);
			}
		});
	}
}
