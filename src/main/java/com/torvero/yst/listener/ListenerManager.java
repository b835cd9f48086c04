/*
 * Keeps one shared instance holding four listener lists: message-update, message, message-change
 * and network-status listeners. Senders call a noti* or on* method. That method walks the matching
 * list in the order listeners were added and calls each one synchronously on the sender's own
 * thread. Every list is a plain ArrayList with no locking and no duplicate check, so a listener
 * added twice is called twice.
 */
package com.torvero.yst.listener;

import com.torvero.yst.api.BaseApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Process-wide registry of listener lists. The lists are plain ArrayLists walked with foreach, so
 * a listener must not add, remove or clear from inside a callback, or the loop throws
 * ConcurrentModificationException.
 */
public class ListenerManager{

	/**
	 * Volatile so the double-checked lock in getInstance hands threads that skip the synchronized
	 * block a fully constructed instance.
	 */
	private static volatile ListenerManager instance = null;

	List<ListenerMsgUpdate> mList_MsgUpdate = new ArrayList<ListenerMsgUpdate>();
	List<BaseApi.MessageListener> msgListener = new ArrayList<BaseApi.MessageListener>();

	List<IListener_Noti> mListenerMsgChg = new ArrayList<IListener_Noti>();

	List<ListenerNetworkStatus> mListenerNetworkStatus = new ArrayList<ListenerNetworkStatus>();

	private ListenerManager(){
	}

	/**
	 * The first call creates the instance inside the class lock; the second null check stops two
	 * threads that both saw null from each creating one.
	 */
	public static ListenerManager getInstance(){
		if(instance == null){
			synchronized (ListenerManager.class) {
				if(instance == null){
					instance = new ListenerManager();
				}
			}
		}
		return instance;
	}

	//聊天 message 修改提醒-----------------------------------------------------------------------------------begin  
	public void notiChg_MsgUpdate(JSONObject messages, int size){
		// Converts both arguments by string concatenation. Each listener gets params[0] as the
		// JSON text ("null" for a null object) and params[1] as the count; for example, size 3
		// arrives as "3".
		for(ListenerMsgUpdate temp:mList_MsgUpdate){
			temp.notiChg(messages+"",size+"");
		}
	}
	public void addListenerMsgUpdate(ListenerMsgUpdate vListener){
		mList_MsgUpdate.add(vListener);
	}
	/**
	 * Clears every registered listener, not only the caller's; the other remove methods without an
	 * argument behave the same.
	 */
	public void removeListenerMsgUpdate(){
		mList_MsgUpdate.clear(); 
	}
	/**
	 * Adds no methods, so update listeners receive the same notiChg(String...) callback as
	 * message-change listeners and one object can serve both lists.
	 */
	public interface ListenerMsgUpdate extends IListener_Noti{

	}

	public void addMessageListener(BaseApi.MessageListener vListener){
		msgListener.add(vListener);
	}
	public void removeMessageListener(){
		msgListener.clear();
	}
	/** Removes only the given listener, for a screen whose own listener goes with it. */
	public void removeMessageListener(BaseApi.MessageListener vListener){
		// ArrayList.remove drops only the first entry equal to the argument, so a listener added
		// twice stays registered once.
		msgListener.remove(vListener);
	}
	public void onSingleChatMsg(String from, String id, String msg, String time, String ChatId) {
		// Forwards the arguments unchanged to every message listener in add order; the three
		// sibling methods below fan out the same way.
		for(BaseApi.MessageListener temp:msgListener){
			temp.onSingleChatMsg(from, id, msg, time,ChatId);
		}
	}

	public void onGroupChatMsg(String from, String groupname, String id, String msg, String time,String ChatId) {
		for(BaseApi.MessageListener temp:msgListener){
			temp.onGroupChatMsg(from, groupname, id, msg, time,ChatId);
		}
	}

	public void onOtherMsg(String from, String id, String fulljid, String mResult, String time,String data) {
		for(BaseApi.MessageListener temp:msgListener){
			temp.onOtherMsg(from, id, fulljid, mResult, time,data);
		}
	}
	
	public void onFailed(String from, String msg) {
		for(BaseApi.MessageListener temp:msgListener){
			temp.onFailed(from, msg);
		}
	}

	//聊天 message 修改提醒-----------------------------------------------------------------------------------end

	public interface IListener_Noti{
		public void notiChg(String... params);
	}

	public void addListenerMsgChg(IListener_Noti vListener){
		mListenerMsgChg.add(vListener);
	}
	public void removeListenerMsgChg(){
		mListenerMsgChg.clear();
	}
	public void notiChg_MsgChg(String... params){
		// The caller's varargs array is passed through as is, so every listener sees the same
		// array object.
		for(IListener_Noti temp:mListenerMsgChg){
			temp.notiChg(params);
		}
	}

	//网络状态变换提醒  common 			------------------------------------------------------------------
	/**
	 * 网络打开
	 */
	public void notiNetworkOpen(){
		// Each network-status method below calls the same-named callback on every listener in add
		// order, on the calling thread.
		for(ListenerNetworkStatus temp:mListenerNetworkStatus){
			temp.onNetworkOpen();
		}
	}

	/**
	 * 网络关闭
	 */
	public void notiNetworkClose(){
		for(ListenerNetworkStatus temp:mListenerNetworkStatus){
			temp.onNetworkClose();
		}
	}

	/**
	 * 正在连接服务器
	 */
	public void notiConnecting(){
		for(ListenerNetworkStatus temp:mListenerNetworkStatus){
			temp.onConnecting();
		}
	}
	/**
	 * 连接成功
	 */
	public void notiConnectSucess(){
		for(ListenerNetworkStatus temp:mListenerNetworkStatus){
			temp.onConnectSucess();
		}
	}

	/**
	 * 连接失败
	 */
	public void notiConnectFailed(){
		for(ListenerNetworkStatus temp:mListenerNetworkStatus){
			temp.onConnectFailed();
		}
	}

	/**
	 * 正在登录服务器
	 */
	public void notiLogining(){
		for(ListenerNetworkStatus temp:mListenerNetworkStatus){
			temp.onLogining();
		}
	}

	/**
	 * 登录成功
	 */
	public void notiLoginSucess(){
		for(ListenerNetworkStatus temp:mListenerNetworkStatus){
			temp.onLoginSucess();
		}
	}

	/**
	 * 登录失败
	 */
	public void notiLoginFailed(){
		for(ListenerNetworkStatus temp:mListenerNetworkStatus){
			temp.onLoginFailed();
		}
	}
	/**
	 * 将网络监听加入到list中(加入多个监听listener)
	 * @param vListener
	 */
	public void addListenerNetworkStatus(ListenerNetworkStatus vListener){
		mListenerNetworkStatus.add(vListener);
	}
	/**
	 * 移除当前已经添加的所有监听
	 */
	public void removeListenerNetworkStatus(){
		mListenerNetworkStatus.clear();
	}
	public void removeListenerNetworkStatus(ListenerNetworkStatus vListener){
		mListenerNetworkStatus.remove(vListener);
	}
	/**
	 * Implementers must supply all eight callbacks; each noti* method above fires exactly one of
	 * them.
	 */
	public interface ListenerNetworkStatus{
		void onNetworkOpen();
		void onNetworkClose();
		void onConnecting();
		void onConnectSucess();
		void onConnectFailed();
		void onLogining();
		void onLoginSucess();
		void onLoginFailed();
	}
	//网络状态变换提醒  common 			------------------------------------------------------------------
}
