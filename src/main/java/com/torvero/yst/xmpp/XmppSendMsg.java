package com.torvero.yst.xmpp;

import android.content.Context;

import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Lg;

/**
 * 发送单聊消息. msgId 作为消息的 packet id, subject 放会话标识(点对点聊天), 空时不设.
 * 回调在调用线程: 没登录时只有 onFailed; 否则 onBeforeSend, 再 onSucess 或 onFailed.
 */
public class XmppSendMsg {

	private static XmppSendMsg instance;
	private Context context;

	private XmppSendMsg(Context context) {
		this.context = context;
	}

	public static synchronized XmppSendMsg getInstance(Context context) {
		if (instance == null) {
			instance = new XmppSendMsg(context);
		}
		return instance;
	}

	public void sendMsg(String msgId, String toUserId, String content, String subject,
			BaseApi.SendMessageListener listener) {
		if (toUserId == null || toUserId.length() == 0) {
			error("toUserId is null!");
			if (listener != null) {
				listener.onFailed("发送对象为空");
			}
			return;
		}
		if (!XmppLogin.getInstance(context).hasLogin()) {
			error("没有登录服务器,消息没发送:" + msgId);
			if (listener != null) {
				listener.onFailed("没有登录服务器");
			}
			return;
		}
		if (listener != null) {
			listener.onBeforeSend(msgId, toUserId, content);
		}
		try {
			XmppChatListener chat = new XmppChatListener(context, toUserId, null);
			chat.sendMsg(content, msgId, subject);
			if (listener != null) {
				listener.onSucess(msgId, Const.sta_userNo, content);
			}
		} catch (Exception e) {
			error("发送失败:" + e);
			if (listener != null) {
				listener.onFailed("发送失败:" + e.getMessage());
			}
		}
	}

	protected void error(String message) {
		if (Const.debug_xmpp) {
			Lg.error(message);
		}
	}
}
