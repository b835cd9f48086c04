/*
 * Reads one manifest meta-data value by key from the application, the current activity, a service
 * or a broadcast receiver, using PackageManager with GET_META_DATA. The activity, service and
 * receiver readers go through metaText, so integer values come back as decimal text, while the
 * application reader uses getString directly. A component that cannot be found throws
 * NameNotFoundException to the caller; errors while reading the bundle are handled inside each
 * method.
 */
package com.torvero.yst.api.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.torvero.yst.utils.Lg;

public class ApiKey {
	/**
	 * Only text values are read here. A missing key gives the text "null", because getString's
	 * null is appended to a string, and any exception is logged and its text becomes the result.
	 */
	public static String getApiKey_app(Context context,String metaDataStr) throws NameNotFoundException{
		String msg = "";
		ApplicationInfo appInfo = context.getPackageManager()
				.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
		try{
			msg += appInfo.metaData.getString(metaDataStr);
		}catch(Exception ex){
			Lg.error(ex);
			msg += ex;
		}
		return msg;
	}
	
	public static String getApiKey_act(Activity context,String metaDataStr) throws NameNotFoundException{
		String msg = "";
		ActivityInfo actInfo = context.getPackageManager().getActivityInfo(context.getComponentName(), PackageManager.GET_META_DATA);
		try{
			msg += metaText(actInfo.metaData, metaDataStr);
		}catch(Exception ex){
			// When metaText throws, the method falls back to a plain getString read of the same
			// bundle.
			msg = actInfo.metaData.getString(metaDataStr);
		}
		return msg;
	}

	public static String getApiKey_service(Context context,String metaDataStr,Class<?> className) throws NameNotFoundException{
		String msg = "";
		ComponentName componentName = new ComponentName(context, className);
		ServiceInfo serInfo = context.getPackageManager().getServiceInfo(componentName,PackageManager.GET_META_DATA);
		try{
			msg += metaText(serInfo.metaData, metaDataStr);
		}catch(Exception ex){
			msg = serInfo.metaData.getString(metaDataStr);
		}
		return msg;
	}	
	
	/**
	 * Returns "" unless the intent's action equals the expected one; TextUtils.equals counts two
	 * nulls as equal.
	 */
	public static String getApiKey_receive(Context context,String metaDataStr,Intent intent,Class<?> className,String action) throws NameNotFoundException{
		String msg = "";
		if(TextUtils.equals(action, intent.getAction())){
			ComponentName componentName = new ComponentName(context, className);
			ActivityInfo info = context.getPackageManager().getReceiverInfo(componentName,PackageManager.GET_META_DATA);
			try{
				msg = metaText(info.metaData, metaDataStr);
			}catch(Exception ex){
				msg = info.metaData.getString(metaDataStr);
			}
		}
		return msg;
	}	

	/**
	 * A text meta-data value as it is; any other value is read as an integer and turned into its
	 * decimal text (getInt gives 0 for a text value instead of throwing).
	 */
	private static String metaText(Bundle metaData, String key) {
		Object value = metaData.get(key);
		return value instanceof String ? (String) value : "" + metaData.getInt(key);
	}
	
}
