package com.torvero.yst.utils;

public class StringUtils {

	/**
	 * null, 空白, 以及 "null" 文本都算空(与 Yst_BaseDao.isEmpty 一致).
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}
}
