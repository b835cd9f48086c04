// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the server's times, which are Unix times in seconds sent as strings. A value that is not
 * a number is shown as it came.
 */
public class TimeUtil {

	/** yyyy-MM-dd */
	public static String getSimpleDate(String unixSeconds) {
		return format(unixSeconds, "yyyy-MM-dd");
	}

	/** yyyy-MM-dd HH:mm */
	public static String getSimpleTimeMini(String unixSeconds) {
		return format(unixSeconds, "yyyy-MM-dd HH:mm");
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getSimpleTimeSecond(String unixSeconds) {
		return format(unixSeconds, "yyyy-MM-dd HH:mm:ss");
	}

	private static String format(String unixSeconds, String pattern) {
		try {
			long seconds = Long.parseLong(unixSeconds.trim());
			return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
		} catch (Exception e) {
			return unixSeconds;
		}
	}
}
