package com.torvero.yst.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * SDK 后台服务的基类: 不绑定, context 为服务自身(onCreate 后可用).
 */
public abstract class Yst_BaseService extends Service {

	protected Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
