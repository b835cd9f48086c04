package com.torvero.yst.dao.beans;

import android.content.Context;

import com.torvero.yst.dao.sys.AppStartInfoDao;
import com.torvero.yst.utils.Lg;

/**
 * 隐藏消息用的数据(不显示在聊天界面): APP使用统计等
 */
public class SendHideChatTools {

	private static SendHideChatTools mSendHideChatTools;
	private Context context;

	public static synchronized SendHideChatTools getIntance(Context context) {
		if (mSendHideChatTools == null) {
			mSendHideChatTools = new SendHideChatTools(context);
		}
		return mSendHideChatTools;
	}

	private SendHideChatTools(Context context) {
		this.context = context;
	}

	/**
	 * APP每天的启动次数和使用秒数(json数组), 出错时为null
	 */
	public String getAppStartInfo() {
		try {
			return AppStartInfoDao.getInstance(context).getAppStartInfo();
		} catch (Exception e) {
			Lg.error(e);
			return null;
		}
	}
}
