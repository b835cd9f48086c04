package com.torvero.chat.impl.dao;

import com.torvero.oneshow.bean.UserInfo;

/**
 * 当前登录用户（App 启动、登录、退出时由 ServerDao 设置）
 */
public class ChatUser {
	public static UserInfo userInfo;

	/**
	 * 当前用户 uid，未登录时为 ""
	 */
	public static String getUserId() {
		if (userInfo == null || userInfo.uid == null) {
			return "";
		}
		return userInfo.uid;
	}
}
