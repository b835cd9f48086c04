package com.torvero.ichat.api;

/**
 * 私信模块的常量与当前用户
 */
public class ChatConst {
	/** App 接口服务器（与 ServerDao 相同） */
	public static final String API_BASE = "https://api.service.example/";
	/** 与 NetHttpClient 相同的设置：设置了系统属性 oneshow.api.base 时用它代替 API_BASE */
	public static final String API_BASE_PROPERTY = "oneshow.api.base";

	/** 私信接口地址，如 https://api.service.example/index.php */
	public static String m_url_root = getBase() + "index.php";

	/** 当前登录用户的 uid，登录时由 JPushRegTools 写入（并保存在 xml 的 my_head_no） */
	public static String sta_userNo;

	private static String getBase() {
		String base = System.getProperty(API_BASE_PROPERTY);
		if (base == null || base.length() == 0) {
			base = API_BASE;
		}
		return base.endsWith("/") ? base : base + "/";
	}
}
