// Stand-in for the DL dynamic-load framework's manager (com.ryg.dynamicload.internal.DLPluginManager):
// no registry serves it. The framework runs activities of an APK file without installing it, by
// loading its classes into this process. The stand-in reads the APK's package name and first
// activity with the PackageManager, and starts that activity only where the plug-in package is
// installed on the device; it loads no code from files.
package com.ryg.dynamicload.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class DLPluginManager {

	private static final String TAG = "DLPluginManager";
	private static DLPluginManager sInstance;

	private final Context context;

	private DLPluginManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized DLPluginManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DLPluginManager(context);
		}
		return sInstance;
	}

	/** Reads the plug-in APK at path; null when the file is not a readable APK. */
	public DLPluginPackage loadApk(String path) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path,
				PackageManager.GET_ACTIVITIES);
		if (info == null) {
			Log.e(TAG, "not a plug-in APK: " + path);
			return null;
		}
		String defaultActivity = info.activities != null && info.activities.length > 0
				? info.activities[0].name : null;
		return new DLPluginPackage(info.packageName, defaultActivity);
	}

	/** Starts the plug-in activity; the result goes to the calling activity under requestCode. */
	public void startPluginActivityForResult(Context context, DLIntent intent, int requestCode) {
		Intent target = new Intent(intent);
		target.setClassName(intent.getPluginPackage(), intent.getPluginClass());
		try {
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(target, requestCode);
			} else {
				target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(target);
			}
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "plug-in not installed: " + intent.getPluginPackage(), e);
		}
	}
}
