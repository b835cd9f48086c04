/*
 * Each onStart re-checks connectivity on a new worker thread, then acts through a Handler. When
 * the network is up, it may restart the XMPP login, broadcasts status 1 and tells network
 * listeners it opened. Otherwise it broadcasts 0, tells listeners it closed and disconnects.
 */
package com.torvero.yst.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.utils.XmlUtils;
import com.torvero.yst.xmpp.XmppLogin;

public class Yst_NetworkChangeService extends Yst_BaseService {

	public static boolean isNetRuning = false;
	public Yst_NetworkChangeService() {
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		checkNetworkInfo();
	}
	
	private void checkNetworkInfo() {
		// Created on the main thread, where onStart runs, so handleMessage runs there rather than
		// on the polling thread.
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what == 0) {
					//网络联通
					//如果设置为后台登录的话，那么自动登录
					String autoLogin = XmlUtils.getFromXml(context, "xmpp_run_inbackground", "1");
					// Background login defaults to on ("1"); disconnecting first makes
					// autoLoginServer start from a closed connection.
					if("1".equals(autoLogin)) {
						XmppLogin.getInstance(context).disconnect();
						XmppLogin.getInstance(context).autoLoginServer(null);
					}
					
					sendMsgToActivity(true);
					ListenerManager.getInstance().notiNetworkOpen();
				}else {
					sendMsgToActivity(false);
					//网络不通
					ListenerManager.getInstance().notiNetworkClose();
					
					XmppLogin.getInstance(context).disconnect();
				}
			};
		};
		
		new Thread() {	
			public void run() {				
				try {
					boolean flag = false;
					
					// Polls up to five times, one second apart. If the network connects on the
					// third try, polling ends after about two seconds; if it never connects,
					// polling takes about five seconds and reports closed.
					for (int i = 0; i < 5; i++) {
						boolean c = NetUtils.getInstance(context).isNetworkConnected();
						if(c) {
							flag = true;
							break;
						}
						
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {}
					}
				
					
					if (flag) {
						mHandler.sendMessage(mHandler.obtainMessage(0, "network open"));
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(1, "network close"));
					}
					
				} catch (Exception e) {
					Lg.error(e);
					// Any failure while polling is reported as a closed network.
					mHandler.sendMessage(mHandler.obtainMessage(1, e.toString()));
				}
				
			}
		}.start();
	}

	protected void sendMsgToActivity(boolean isOpen) {
		Intent vintent = new Intent();
		vintent.setAction("com.torvero.yst.NETWORK_STATUS");
		if(isOpen) {
			// Receivers read this extra as 1 for open and 0 for closed.
			vintent.putExtra("com.torvero.yst.NETWORK_STATUS_KEY", 1);
		}else {

			vintent.putExtra("com.torvero.yst.NETWORK_STATUS_KEY", 0);
		}
		
		sendBroadcast(vintent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
