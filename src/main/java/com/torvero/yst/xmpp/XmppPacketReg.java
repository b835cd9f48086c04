package com.torvero.yst.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvero.yst.api.Const;
import com.torvero.yst.dao.ChatMsgListDao;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.listener.NotiListener;
import com.torvero.yst.utils.DateUtils;
import com.torvero.yst.utils.Lg;

import org.json.JSONObject;

import java.util.Date;

/**
 * 注册/取消xmpp消息监听, 把收到的消息在主线程分发给 ListenerManager:
 * <ul>
 * <li>type=error: onFailed(msgId, json)</li>
 * <li>type=groupchat: onGroupChatMsg(发送人昵称, 群id, msgId, 内容, 时间, json)</li>
 * <li>内容为 [在线]/[离线], 或 type 不是 chat(normal/headline, 如回执): onOtherMsg(type, 发送人, msgId, 内容, 时间, json)</li>
 * <li>type=chat: 先存入本地消息表并弹通知(隐藏协议除外), 再 onSingleChatMsg(发送人, msgId, 内容, 时间, json)</li>
 * </ul>
 * 发送人为 from 的用户名部分(@ 之前). 时间为离线消息的发送时间, 没有时为收到的时间.
 */
public class XmppPacketReg {

	private static XmppPacketReg instance;

	private Context context;
	private XmppPacketListener mPacketListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private XmppPacketReg(Context context) {
		this.context = context;
	}

	public static synchronized XmppPacketReg getInstance(Context context) {
		if (instance == null) {
			instance = new XmppPacketReg(context);
		}
		return instance;
	}

	/** 在当前连接上注册消息监听(原有的先取消) */
	public synchronized void regMsgListener() {
		unRegListener();
		try {
			mPacketListener = new XmppPacketListener(context, new XmppPacketListener.IPacketIntf() {
				@Override
				public void exec(final JSONObject json) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								dispatch(json);
							} catch (Exception e) {
								error(e);
							}
						}
					});
				}
			});
		} catch (Exception e) {
			error(e);
		}
	}

	public synchronized void unRegListener() {
		if (mPacketListener != null) {
			mPacketListener.stop();
			mPacketListener = null;
		}
	}

	private void dispatch(JSONObject json) {
		if (!"message".equals(json.optString("packet"))) {
			return;
		}
		String type = json.optString("type");
		String msgId = json.optString("id");
		String from = json.optString("from");
		String body = json.optString("body");
		String time = json.optString("time");
		if (time.length() == 0) {
			time = DateUtils.formatDateTime(new Date());
		}
		String full = json.toString();
		ListenerManager manager = ListenerManager.getInstance();

		if ("error".equals(type)) {
			manager.onFailed(msgId, full);
			return;
		}
		if (body.length() == 0) {
			// 没有内容的(如输入状态)不处理
			return;
		}
		if ("groupchat".equals(type)) {
			manager.onGroupChatMsg(getResource(from), getUserName(from), msgId, body, time, full);
			return;
		}
		String sendUser = getUserName(from);
		if (!"chat".equals(type) || ChatProtocol.CHAT_PRO_ONLINE.equals(body) || ChatProtocol.CHAT_PRO_OFFLINE.equals(body)) {
			manager.onOtherMsg(type.length() == 0 ? "normal" : type, sendUser, msgId, body, time, full);
			return;
		}
		if (!ChatProtocol.isHideProtocol(body)) {
			// 接收人为 to 的用户名部分(即当前登录用户)
			String recUser = getUserName(json.optString("to"));
			if (recUser.length() == 0) {
				recUser = Const.sta_userNo;
			}
			new ChatMsgListDao(context).insertRecMsg(sendUser, recUser, body, msgId);
			NotiListener.showNotification(context, sendUser, body, false);
		}
		manager.onSingleChatMsg(sendUser, msgId, body, time, full);
	}

	/** "op1@server/res" 得到 "op1" */
	private static String getUserName(String jid) {
		int i = jid.indexOf('@');
		if (i >= 0) {
			return jid.substring(0, i);
		}
		int j = jid.indexOf('/');
		return j >= 0 ? jid.substring(0, j) : jid;
	}

	/** "room@conference/nick" 得到 "nick" */
	private static String getResource(String jid) {
		int i = jid.indexOf('/');
		return i >= 0 ? jid.substring(i + 1) : jid;
	}

	protected void error(Exception e) {
		if (Const.debug_xmpp) {
			Lg.error(e);
		}
	}
}
