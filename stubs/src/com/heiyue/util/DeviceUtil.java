// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app and the device.
 */
public class DeviceUtil {

	/** The PackageInfo of this app, or null when the package manager does not know it. */
	public static PackageInfo getMPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogOut.e("getMPackageInfo", e.toString());
			return null;
		}
	}
}
