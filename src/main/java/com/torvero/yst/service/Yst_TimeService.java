/*
 * Runs every three seconds, after a ten-second start delay, on the base class timer. While the
 * device has a network, it does three checks in order. First it starts Yst_NetworkChangeService if
 * XMPP stays logged out; then it shows the register tip, then the open-app tip, each once its
 * stored interval has passed. Work on the timer thread hands UI actions to a main-thread Handler
 * by message code.
 */
package com.torvero.yst.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.torvero.yst.dao.MarketingListDao;
import com.torvero.yst.listener.TipsListener;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.utils.XmlUtils;
import com.torvero.yst.xmpp.XmppLogin;

public class Yst_TimeService extends Yst_BaseTimeService {
	
	private static final int const_tips = 2;

	private static final int const_reg_tips = 1;
	
	private static final int const_net_change = 0;
	
	private static final int CONST_SECOND = 3;

	private static double mRunCnt = 1;

	XmppLogin login;
	

	/**
	 * Initialised while the service is constructed on the main thread, so the tip calls and
	 * startService run there. For the tip codes, msg.obj is a two-item array of text then image.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == const_net_change) {
				startConnServer();
				
			}else if(msg.what == const_tips) {
				String[] items = (String[]) msg.obj;
				TipsListener.showActivityNotiTips(items[0], items[1]);
				
			}else if(msg.what == const_reg_tips) {
				String[] items = (String[]) msg.obj;
				TipsListener.showActivityNotiReg(items[0], items[1]);
			}
		};
	};
	
	
	public void onCreate() {
		// Must come before super.onCreate, which schedules the timer with this period; the private
		// CONST_SECOND in this class does not affect the base class. login is also set before the
		// first timer run needs it.
		super.CONST_SECOND  = 3;
		login = XmppLogin.getInstance(this);
		super.onCreate();
	};

	public void exec() {
		// 1:检查网络
		boolean isNetOpen = NetUtils.getInstance(this).isNetworkConnected();
		if(isNetOpen) {
			try {
				// checkConnInfo sleeps on the timer thread; if it is interrupted, the error is
				// logged and the tip checks still run.
				checkConnInfo();
				
				
			} catch (InterruptedException e) {
				Lg.error(e);
			}
			
			//检查注册提示
			checkRegTips();
			
			//检查是否提醒打开app
			checkTips();	
		}
	}

	private void checkTips() {
		String tips_time = XmlUtils.getFromXml(getApplicationContext(), "tips_time", "0");
		if(tips_time != null && tips_time.length() > 0) {
			
			// A non-numeric setting throws here; the exception leaves exec, is logged by the base
			// task and skips the rest of this run.
			int time =  Integer.valueOf(tips_time);
			long lastRunDiffTime = MarketingListDao.getLastRunDiffTime_tips(getApplicationContext());
			debug("checkTips>>lastRunDiffTime="+lastRunDiffTime+",time="+time);
			if(time > 0) {
				// With tips_time "30" and a difference of 31 the tip fires. The run time is stored
				// before the content is read, so an empty tip still restarts the interval.
				if(lastRunDiffTime > time) {
					//提醒
					//设置成功上次运行时间
					MarketingListDao.storeOpTime_tips(getApplicationContext());
					debug("超过固定时间，需要提醒打开app!");
					String tips_msg = XmlUtils.getFromXml(getApplicationContext(), "tips_msg", "");
					String tips_img = XmlUtils.getFromXml(getApplicationContext(), "tips_img", "");
					if( (tips_msg != null && tips_msg.length() > 0) || (tips_img != null && tips_img.length() > 0) ) {
						handler.sendMessage(handler.obtainMessage(const_tips, new String[] {tips_msg,tips_img} ));
					}else {
						debug("提醒内容为空");
					}
				}
			}
		}
	}

	private void checkRegTips() {
		// Same rules as checkTips, using the registerTips_* settings.
		String reg_tips_time = XmlUtils.getFromXml(getApplicationContext(), "registerTips_time", "0");
		if(reg_tips_time != null && reg_tips_time.length() > 0) {
			int time =  Integer.valueOf(reg_tips_time);
			long lastRunDiffTime = MarketingListDao.getLastRunDiffTime_reg_tips(getApplicationContext());
			
			if(time > 0) {
				if(lastRunDiffTime > time) {
					//提醒
					//设置成功上次运行时间
					MarketingListDao.storeOpTime_reg_tips(getApplicationContext());
					debug("超过固定时间，需要提示注册!");
					String reg_tips_msg = XmlUtils.getFromXml(getApplicationContext(), "registerTips_msg", "");
					String reg_tips_img = XmlUtils.getFromXml(getApplicationContext(), "registerTips_img", "");
					if(  (reg_tips_msg != null && reg_tips_msg.length() > 0) || (reg_tips_img != null && reg_tips_img.length() > 0) ) {
						handler.sendMessage(handler.obtainMessage(const_reg_tips, new String[] {reg_tips_msg, reg_tips_img} ));
					}else {
						debug("超过固定时间，需要提示注册,但没提醒内容哦!");
					}
				}
			}
		}
	}

	private void checkConnInfo() throws InterruptedException {	
		// Requires four failed checks one second apart, about three seconds in total, so a login
		// that starts in between prevents the restart.
		boolean b = isDissConn();
		if(b) {
			Thread.sleep(1*1000);
			if(isDissConn()) {				
				Thread.sleep(1*1000);
				if(isDissConn()) {
					Thread.sleep(1*1000);
					if(isDissConn()) {
						Lg.debug("Timer:开始连接>>>>");
						handler.sendMessage(handler.obtainMessage(const_net_change, null));
					}
				}
			}
		}
	}
	
	
	private boolean isDissConn() {
		boolean res = false;
		
		
		// Counts as disconnected only when neither logged in nor in the middle of logging in.
		if(!login.hasLogin() && !login.isLogining()) {
			res = true;
			
		}
		
		
		return res;	
	}

	protected void startConnServer() {
		try {
			startService(new Intent(this, Yst_NetworkChangeService.class));
		} catch (Exception e) {
			Lg.error(e);
		} 
	}
}
