package com.torvero.chat.impl.tools;

/**
 * 收到新私信后需要刷新的界面（消息列表）登记在这里
 */
public class NotiRefreshViewTools {

	public interface IRefreshListener {
		void onRefresh();
	}

	private static NotiRefreshViewTools instance;
	private IRefreshListener listener_MsgList;

	public static synchronized NotiRefreshViewTools getInstance() {
		if (instance == null) {
			instance = new NotiRefreshViewTools();
		}
		return instance;
	}

	/**
	 * 消息列表的刷新监听，没有显示消息列表时为 null
	 */
	public IRefreshListener getListener_MsgList() {
		return listener_MsgList;
	}

	public void setListener_MsgList(IRefreshListener listener) {
		this.listener_MsgList = listener;
	}
}
