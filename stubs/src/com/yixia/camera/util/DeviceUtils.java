// Stand-in for the Yixia video SDK's device helper (com.yixia.camera.util.DeviceUtils): no registry serves it.
package com.yixia.camera.util;

import android.os.Build;

public class DeviceUtils {

	/** True on ZTE phones, judged by the manufacturer or model name. */
	public static boolean isZte() {
		return contains(Build.MANUFACTURER, "zte") || contains(Build.MODEL, "zte");
	}

	private static boolean contains(String value, String part) {
		return value != null && value.toLowerCase(java.util.Locale.US).contains(part);
	}
}
