/*
 * Registers the device with the server when no XMPP credentials are stored, then logs in and loads
 * the marketing message list. regToServer runs the stored-credential check and the registration on
 * a new thread. It passes the outcome to a Handler, which does the login work back on the thread
 * that called regToServer. After exec(), the registration result is read from daoRegDev's
 * ret_username and ret_password.
 */
package com.torvero.yst.api.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.dao.MarketingListDao;
import com.torvero.yst.dao.RegisterDeviceToServerDao;
import com.torvero.yst.dao.Yst_BaseDao;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.StringUtils;
import com.torvero.yst.utils.ToastUtils;
import com.torvero.yst.utils.XmlUtils;
import com.torvero.yst.xmpp.XmppLogin;

public class RegServer {
	Context context;
	RegisterDeviceToServerDao daoRegDev;
	private final static int HAS_REG = 0;
	private final static int NO_REG = 1;

	public RegServer(Context context) {
		this.context = context;
		daoRegDev = new RegisterDeviceToServerDao(context);
	}

	public void regToServer() {
		// The no-argument Handler binds to the calling thread's Looper, so regToServer must be
		// called from a thread that has one, such as the main thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Already registered: auto-login runs only when XMPP is neither logged in nor
				// logging in, so repeated calls do not start a second login.
				if (msg.what == HAS_REG) {
					if(!XmppLogin.getInstance(context).hasLogin() &&
							!XmppLogin.getInstance(context).isLogining()){
						XmppLogin.getInstance(context).autoLoginServer(null);
						//初始化消息列表
						MarketingListDao dao_mark = new MarketingListDao(context);
						dao_mark.loadData(new Yst_BaseDao.IDaoCallback() {
							public void exec(boolean sucess, Object msg) {
								if (Const.debug) {
									daoRegDev.saveLog("url", String.format(
											"action=marketingList&viIden=%s&comId=%s&guestId=%s,Result=%s",
											Const.vilden, Const.comId, Const.sta_userNo, ""));
								}
							}
						});							
						String userName = XmlUtils.getFromXml(context, "xmpp_loginUser", "");
						if (Const.debug) {
							daoRegDev.saveLog("login", userName);
						}
					}
				} else if (msg.what == NO_REG) {
					// Both credentials returned by registration must be non-empty; otherwise a
					// failure toast is shown and nothing else happens.
					if (!StringUtils.isEmpty(daoRegDev.ret_username)
							&& !StringUtils.isEmpty(daoRegDev.ret_password)) {
						login(daoRegDev.ret_username, daoRegDev.ret_password);
						//初始化消息列表
						MarketingListDao dao_mark = new MarketingListDao(context);
						dao_mark.loadData(new Yst_BaseDao.IDaoCallback() {
							public void exec(boolean sucess, Object msg) {
								if (Const.debug) {
									daoRegDev.saveLog("url", String.format(
											"action=marketingList&viIden=%s&comId=%s&guestId=%s,Result=%s",
											Const.vilden, Const.comId, Const.sta_userNo, ""));
								}
							}
						});							
						if (Const.debug) {
							daoRegDev.saveLog("reg", daoRegDev.ret_username);
						}
					} else {
						ToastUtils.show(context, "注册失败!");
					}
				}
			}
		};
		Thread t = new Thread() {
			public void run() {
				try {
					if (!hasReg()) {
						// 注册设备到服务器
						daoRegDev.exec();
						handler.sendEmptyMessage(NO_REG);
					} else {
						handler.sendEmptyMessage(HAS_REG);
					}
				} catch (Exception e) {
					Lg.error(e);
					// A failure also sends NO_REG. The error text travels in msg.obj, but the
					// handler decides only from the ret_ fields.
					handler.sendMessage(handler
							.obtainMessage(NO_REG, e.toString()));
				}
			}
		};
		t.start();
	}

	/**
	 * True only when both the stored XMPP user name and password are non-empty.
	 */
	public boolean hasReg() {
		boolean res = false;
		String userName = XmlUtils.getFromXml(context, "xmpp_loginUser", "");
		String userPassword = XmlUtils.getFromXml(context, "xmpp_loginPassword", "");
		if (!StringUtils.isEmpty(userName)
				&& !StringUtils.isEmpty(userPassword)) {
			res = true;
		}
		return res;
	}

	private void login(String username, String password) {
		// Does nothing when BaseApi.instance is null; the login result is only logged.
		if (BaseApi.instance != null)
			BaseApi.instance.login(username, password, null, new BaseApi.LoginListener() {
				public void onSucess() {
					Lg.debug("sucess login to server");
				}

				public void onFailed(int code, String msg) {
					Lg.debug( msg);
				}
			});
	}

}
