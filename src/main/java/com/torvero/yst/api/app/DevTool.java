package com.torvero.yst.api.app;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.torvero.yst.utils.Lg;

/**
 * 设备信息
 */
public class DevTool {

	/**
	 * 手机IMEI; 没有权限或取不到时用ANDROID_ID, 都没有时为""
	 */
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (Exception e) {
			Lg.error("getDeviceId:" + e);
		}
		if (imei == null || imei.length() == 0) {
			try {
				imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				Lg.error("ANDROID_ID:" + e);
			}
		}
		return imei == null ? "" : imei;
	}
}
