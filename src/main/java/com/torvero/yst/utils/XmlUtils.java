package com.torvero.yst.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torvero.yst.api.BaseApi;

/**
 * App 各种默认值
 */
public class XmlUtils {
	private static final String CONST_SHARE = "xml_tools";

	public static synchronized void saveToXml(Context context, String key, String val) {
		try {
			// Prefers the context held by BaseApi.instance and falls back to the argument, so both
			// methods use the same default preferences.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BaseApi.instance
					.getContext() != null ? BaseApi.instance.getContext() : context);
			settings.edit().putString(key, val).commit();
		} catch (Exception e) {
			Lg.error(e);
		}
	}

	public static synchronized String getFromXml(Context context, String key, String defValue) {
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BaseApi.instance
					.getContext() != null ? BaseApi.instance.getContext() : context);
			return settings.getString(key, defValue);
		} catch (Exception e) {
			Lg.error(e);
		}
		return defValue;
	}

}
