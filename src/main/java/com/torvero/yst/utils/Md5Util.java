package com.torvero.yst.utils;

import java.security.MessageDigest;

public class Md5Util {

	/**
	 * 32位小写MD5, 按UTF-8编码; null 按 "null" 处理.
	 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(String.valueOf(str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			Lg.error(e);
			return "";
		}
	}
}
