package com.torvero.ichat.api;

import android.content.Context;

import com.torvero.ichat.dao.Yst_BaseDao;
import com.torvero.ichat.utils.XmlUtils;
import com.torvero.yst.api.Const;

/**
 * 私信模块入口：初始化本地数据库和当前用户
 */
public class ChatApi {
	private static ChatApi instance;
	private Context mContext;

	private ChatApi(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized ChatApi getInstance(Context context) {
		if (instance == null) {
			instance = new ChatApi(context);
		} else if (context != null && context.getApplicationContext() != null) {
			instance.mContext = context.getApplicationContext();
		}
		return instance;
	}

	/**
	 * 日志开关（与客服模块共用 Lg）
	 */
	public void setDebugModel(boolean debug) {
		Const.debug = debug;
		Const.info = debug;
		Const.error = debug;
	}

	/**
	 * 打开数据库、建私信表，并取回当前用户
	 */
	public void onAppStart() {
		Yst_BaseDao.initDb(mContext);
		if (ChatConst.sta_userNo == null || ChatConst.sta_userNo.length() == 0) {
			ChatConst.sta_userNo = XmlUtils.getFromXml(mContext, XmlUtils.KEY_MY_HEAD_NO, "");
		}
	}
}
