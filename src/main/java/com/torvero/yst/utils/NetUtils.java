package com.torvero.yst.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	private static NetUtils instance;
	private Context context;

	private NetUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized NetUtils getInstance(Context context) {
		if (instance == null) {
			instance = new NetUtils(context);
		}
		return instance;
	}

	/** 当前是否有可用的网络连接 */
	public boolean isNetworkConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
			return info != null && info.isConnected();
		} catch (Exception e) {
			Lg.error(e);
			return false;
		}
	}
}
