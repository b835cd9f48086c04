package com.torvero.yst.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class ApkUtils {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** 取不到时返回0 */
	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	/** 取不到时返回"" */
	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null && info.versionName != null ? info.versionName : "";
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			Lg.error(e);
			return null;
		}
	}
}
