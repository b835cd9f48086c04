/*
 * Drives an Activity's error banner from network and login events. Build it with the Activity,
 * call init, then regListener; unregListener removes the same listener and needs regListener to
 * have run first. setNetStatus shows or hides the banner views on the UI thread. Both setNetStatus
 * and showOpenfireError store the current time under err_diff_time, and this time limits
 * server-error toasts to one per 60 seconds.
 */
package com.torvero.android.yst.ui.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torvero.android.yst.YoukeApi;
import com.torvero.android.yst.ui.chat.chatcs.MsgSend;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.utils.DateUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.ToastUtils;
import com.torvero.yst.utils.XmlUtils;

import java.util.Date;

public class NetCheck {
	Activity context;
	INetCallback callback;
	MsgSend msgSend;
	/**
	 * Kept so unregListener can remove it; it is null until regListener runs.
	 */
	ListenerManager.ListenerNetworkStatus listener;
	
	final static String const_err_diff_time = "err_diff_time";
	
	public NetCheck(Activity context, INetCallback callback) {
		super();
		this.context = context;
		this.callback = callback;
		msgSend = new MsgSend(context);
	}
	/**
	 * 初始化
	 */
	public void init() {
		// Hides the banner first, then shows it only if the device is offline.
		setNetStatus(0, "");
		boolean isOpen = NetUtils.getInstance(context).isNetworkConnected();
		if(!isOpen){
			setNetStatus(1, "本地网络没有打开.");
		}
	}

	/**
	 * 连网监听
	 */
	public void regListener() {
		// Only network close and login success change the banner and reach the callback. Connect
		// and login failures go to showOpenfireError, and the other events are only logged.
		YoukeApi.getInstance(context).addListenerNetworkStatus(listener = new ListenerManager.ListenerNetworkStatus() {

			@Override
			public void onNetworkOpen() {
				debug("yst: open network");
			}

			@Override
			public void onNetworkClose() {
				debug("yst: close network");
				setNetStatus(1, "本地网络没有打开.");
				if(callback!=null){
					callback.onNetError();
				}
			}

			@Override
			public void onConnecting() {
				debug("Connecting");
			}

			@Override
			public void onConnectSucess() {
				debug("ConnectSucess");
			}

			@Override
			public void onConnectFailed() {
				debug("ConnectFailed");
				showOpenfireError();
			}

			@Override
			public void onLogining() {
				debug("Logining");
			}

			@Override
			public void onLoginSucess() {
				debug("LoginSucess");
				setNetStatus(0, "连接成功");
				if(callback!=null){
					callback.onLoginSucess();
				}
			}

			@Override
			public void onLoginFailed() {
				debug("LoginFailed");
				showOpenfireError();
			}

		});
	}

	/**
	 * 移除 regListener 加的监听
	 */
	public void unregListener() {
		ListenerManager.getInstance().removeListenerNetworkStatus(listener);
	}

	/**
	 * Toasts only if at least 60 s have passed since the saved time, and only then saves a new
	 * time. A failure 45 s after the last save is only logged.
	 */
	protected void showOpenfireError(){
		long diffSec = getErrDiffSecond();
		error("连接失败啦，估计后台of服务器关闭了，上次服务器连接异常时间到目前为[秒]：" + diffSec);
		if(diffSec>=60){
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.show(context, "服务器连接异常!");
				}
			});
			
			saveDiffTime();
		}
	}
	
	/**
	 * Shows an empty banner message on success and "连接失败!" on failure.
	 */
	public void connectAgain(){
		YoukeApi.getInstance(context).login(new BaseApi.LoginListener() {
			
			@Override
			public void onSucess() {
				setNetStatus(0, "");
			}
			
			@Override
			public void onFailed(int status, String errMsg) {
				setNetStatus(1, "连接失败!");
			}
		});
	}
	/**
	 * 设置网络异常状态并显示
	 * @param status 0:正常, 1:错误
	 */
	protected void setNetStatus(final int status, final String errMsg) {
		// Every status change resets the saved time, so a server failure within 60 s of, for
		// example, a login success shows no toast.
		saveDiffTime();
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (0 == status) {
					// Views are looked up by resource name. Any status other than 0 shows the
					// error layout and hides the wait layout; an empty errMsg leaves the earlier
					// text.
					findViewById(getId("yst_page_error")).setVisibility(View.GONE);
				} else {
					findViewById(getId("yst_page_error")).setVisibility(View.VISIBLE);
					findViewById(getId("layout_page_error")).setVisibility(View.VISIBLE);
					findViewById(getId("layout_page_wait")).setVisibility(View.GONE);

					if (errMsg != null && errMsg.length() > 0) {
						((TextView) findViewById(getId("yst_txt_error"))).setText(errMsg);
					}

				}
			}
		});
	}
	
	protected void saveDiffTime(){
		String snow = DateUtils.formatDateTime(new Date());
		XmlUtils.saveToXml(context, const_err_diff_time, snow);
		Lg.info("        const_err_diff_time=" + snow);
	}
	
	protected long getErrDiffSecond(){
		String snow = DateUtils.formatDateTime(new Date());
		Date preRunTime = null;
		// The default is the current time, so with no saved value the result is about 0. A value
		// that fails to parse also gives 0.
		String tmp = XmlUtils.getFromXml(context, const_err_diff_time, snow);
		Lg.info("       const_err_diff_time=" + tmp);
		if(tmp!=null&&tmp.length()>0){
			try {
				preRunTime = DateUtils.parseDateTime(tmp);
			} catch (Exception e) {
			} 
		}
		return preRunTime==null?0:DateUtils.getDiffSecond(DateUtils.now(), preRunTime);
	}
	public int getId(String id) {
		return ResUtils.getId(context, id);
	}
	
	private View findViewById(int id){
		return context.findViewById(id);
	}
	
	protected void showMsg(String text) {
		ToastUtils.show(context, text);
	}

	protected void debug(String msg) {
		Lg.debug(msg);
	}
	
	protected void error(String msg) {
		Lg.error(msg);
	}
	
	protected void error(Exception e) {
		Lg.error(e);
	}
	
	public interface INetCallback {
		public void onNetError();
		
		public void onLoginSucess();
	}
}
