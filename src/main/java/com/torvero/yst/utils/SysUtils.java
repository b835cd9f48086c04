package com.torvero.yst.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SysUtils {

	/** 打开拨号界面, 号码已填好 */
	public static void call(Context context, String tel) {
		if (StringUtils.isEmpty(tel)) {
			ToastUtils.show(context, "电话号码为空");
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel.trim()));
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			Lg.error(e);
			ToastUtils.show(context, "无法拨打电话");
		}
	}
}
