// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.util;

import java.util.regex.Pattern;

/**
 * String checks.
 */
public class StringUtil {

	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isValidPhone(String phone) {
		return phone != null && PHONE.matcher(phone.trim()).matches();
	}
}
