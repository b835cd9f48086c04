package com.torvero.yst.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * "刚刚执行过"判断: 某个key在指定时间内执行过就返回true; 否则把当前时间记为这次执行, 返回false.
 * 时间保存在 SharedPreferences(yst_just_run) 里, 程序重启后仍有效. 用 setJustHasRun 记时间的key(事件)查询时不记.
 */
public class JustRunUtils {

	private static final String PREFS = "yst_just_run";

	/** key 为调用者的类名 */
	public static boolean justHasRunMin(Context context, int minute) {
		return justHasRunMin(context, context.getClass().getName(), minute);
	}

	public static boolean justHasRunMin(Context context, String key, int minute) {
		return justHasRunSec(context, key, minute * 60);
	}

	public static synchronized boolean justHasRunSec(Context context, String key, int second) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		long last = sp.getLong(key, 0);
		long now = System.currentTimeMillis();
		if (last > 0 && now >= last && now - last < second * 1000L) {
			return true;
		}
		// setJustHasRun 记下的事件(如 loginSucess: 登录成功的时间)只查不记, 查询不算一次执行
		if (!sp.getBoolean("event:" + key, false)) {
			sp.edit().putLong(key, now).commit();
		}
		return false;
	}

	public static synchronized void setJustHasRun(Context context, String key, Date date) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		sp.edit().putLong(key, date.getTime()).putBoolean("event:" + key, true).commit();
	}
}
