package com.torvero.yst.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvero.yst.service.Yst_NetworkChangeService;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.xmpp.XmppLogin;

/**
 * 屏幕事件(代码注册, 见Yst_BaseTimeService): 亮屏/解锁时如果没登录聊天服务器, 检查网络并重新连接
 */
public class Yst_ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Lg.debug("Yst_ScreenReceiver>>>" + action);
		if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
			XmppLogin login = XmppLogin.getInstance(context);
			if (!login.hasLogin() && !login.isLogining() && NetUtils.getInstance(context).isNetworkConnected()) {
				try {
					context.startService(new Intent(context, Yst_NetworkChangeService.class));
				} catch (Exception e) {
					Lg.error(e);
				}
			}
		}
	}
}
