package com.torvero.ichat.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信消息监听：收到推送的私信后通知正在显示的界面
 */
public class ChatListenerManager {

	public interface IChatMsgListener {
		/**
		 * @param from 发送者
		 * @param msgId 消息id
		 * @param msg 消息体
		 * @param date 时间 yyyy-MM-dd HH:mm:ss
		 * @param ext 附加内容
		 */
		void onSingleChatMsg(String from, String msgId, String msg, String date, String ext);
	}

	private static ChatListenerManager instance;
	private final List<IChatMsgListener> listeners = new ArrayList<IChatMsgListener>();

	private ChatListenerManager() {
	}

	public static synchronized ChatListenerManager getInstance() {
		if (instance == null) {
			instance = new ChatListenerManager();
		}
		return instance;
	}

	public synchronized void addListener(IChatMsgListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(IChatMsgListener listener) {
		listeners.remove(listener);
	}

	public void onSingleChatMsg(String from, String msgId, String msg, String date, String ext) {
		List<IChatMsgListener> copy;
		synchronized (this) {
			copy = new ArrayList<IChatMsgListener>(listeners);
		}
		for (IChatMsgListener listener : copy) {
			listener.onSingleChatMsg(from, msgId, msg, date, ext);
		}
	}
}
