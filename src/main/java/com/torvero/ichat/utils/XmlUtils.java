package com.torvero.ichat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torvero.yst.utils.Lg;

/**
 * 私信模块的简单配置（默认 SharedPreferences）
 */
public class XmlUtils {
	/** 当前登录用户的 uid */
	public static final String KEY_MY_HEAD_NO = "my_head_no";

	public static synchronized void saveToXml(Context context, String key, String val) {
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putString(key, val).commit();
		} catch (Exception e) {
			Lg.error(e);
		}
	}

	public static synchronized String getFromXml(Context context, String key, String defValue) {
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getString(key, defValue);
		} catch (Exception e) {
			Lg.error(e);
		}
		return defValue;
	}
}
