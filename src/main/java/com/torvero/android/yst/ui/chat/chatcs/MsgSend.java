/*
 * Wraps the YoukeApi message send in a loading dialog. sendMsg shows the dialog, and each of the
 * three listener events hides it and then forwards to the caller's listener when one was given.
 */
package com.torvero.android.yst.ui.chat.chatcs;

import android.content.Context;
import android.widget.Toast;

import com.torvero.android.yst.YoukeApi;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.utils.DialogUtils;
import com.torvero.yst.utils.Lg;

public class MsgSend {
	Context context;
	DialogUtils dailog;

	public MsgSend(Context context) {
		this.context = context;
		dailog = new DialogUtils(context);
	}

	public void sendMsg(String msgId,String msg,String toUser,String subject,final BaseApi.SendMessageListener callback)
	{
		debug("发消息");
		showDailogLoading("正在发送...");
		// The parameter order differs: this method takes (msgId, msg, toUser), but the API
		// receives (msgId, toUser, msg).
		YoukeApi.getInstance(context).sendMsg(msgId, toUser, msg, subject, new BaseApi.SendMessageListener() {
			
			@Override
			public void onSucess(String msgId, String from, String msgBody) {
				hideDailogLoading();
				if(callback != null )
				{
					callback.onSucess(msgId, from, msgBody);
				}
			}
			
			@Override
			public void onFailed(String errMsg) {
				hideDailogLoading();
				if(callback != null )
				{
					callback.onFailed(errMsg);
				}
			}
			
			@Override
			public void onBeforeSend(String msgId, String toUser, String msgBody) {
				// The dialog is also hidden on onBeforeSend, so it can close before success or
				// failure arrives.
				hideDailogLoading();
				if(callback != null )
				{
					callback.onBeforeSend(msgId, toUser, msgBody);
				}
			}
		});
	}
	/**
	 * 显示加载
	 * 
	 * @param msg
	 */
	protected void showDailogLoading(String msg) {
		dailog.showDailogLoading(msg);
	}

	/**
	 * 隐藏 显示加载
	 */
	protected void hideDailogLoading() {
		dailog.hideDailogLoading();
	}
	
	protected void showMsg(String string) {
		Toast.makeText(context, string, Toast.LENGTH_LONG).show();
	}

	protected void debug(String msg) {
		Lg.debug(msg);
	}
	 
	protected void error(Exception e) {
		Lg.error(e);
	}
}
