package com.torvero.oneshow.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储（SharedPreferences），sp 为文件名
 */
public class LocalDao {
	public static final String SP_VERSIONS = "sp_versions";
	public static final String KEY_CURRENT_VERSIONS = "current_versions";

	private Context context;

	public LocalDao(Context context) {
		this.context = context;
	}

	private SharedPreferences getSp(String sp) {
		return context.getSharedPreferences(sp, Context.MODE_PRIVATE);
	}

	public String getString(String sp, String key, String defValue) {
		return getSp(sp).getString(key, defValue);
	}

	public void saveString(String sp, String key, String value) {
		getSp(sp).edit().putString(key, value).commit();
	}

	public boolean getBoolean(String sp, String key, boolean defValue) {
		return getSp(sp).getBoolean(key, defValue);
	}

	public void saveBoolean(String sp, String key, boolean value) {
		getSp(sp).edit().putBoolean(key, value).commit();
	}

	public void remove(String sp, String key) {
		getSp(sp).edit().remove(key).commit();
	}

	/**
	 * 保存当前安装的版本号
	 */
	public void saveCurrentVersions(int versionCode) {
		getSp(SP_VERSIONS).edit().putInt(KEY_CURRENT_VERSIONS, versionCode).commit();
	}
}
