package com.torvero.oneshow.config;

/**
 * 本地缓存(SharedPreferences)用到的文件名和键
 */
public class CacheKeys {
	/** 首页数据缓存文件 */
	public static final String SP_KEY_HOME_DATA = "sp_home_data";
	/** 首页附近动态第一页 */
	public static final String KEY_HOME_DATA_NEAR = "home_data_near";
	/** 首页关注动态第一页 */
	public static final String KEY_HOME_DATA_FRIENDS = "home_data_friends";
}
