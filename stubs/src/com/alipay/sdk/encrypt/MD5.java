// Stand-in for the Alipay SDK's MD5 helper (com.alipay.sdk.encrypt.MD5): no registry serves this class.
// It does the real work with java.security.MessageDigest.
package com.alipay.sdk.encrypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * MD5 of the bytes as 32 lower-case hex digits, e.g. "abc" gives
	 * "900150983cd24fb0d6963f7d28e17f72".
	 */
	public static String a(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has MD5.
			throw new IllegalStateException(e);
		}
	}
}
