// Stand-in for the Yixia video-recording SDK's entry class (com.yixia.camera.VCamera): no registry serves it.
// It keeps the settings the app gives it (video cache folder, debug flag, application context).
package com.yixia.camera;

import android.content.Context;

import java.io.File;

public class VCamera {

	private static String sVideoCachePath;
	private static boolean sDebugMode;
	private static Context sContext;

	/** Folder where recorded videos and their cover images are written. */
	public static void setVideoCachePath(String path) {
		sVideoCachePath = path;
	}

	public static String getVideoCachePath() {
		return sVideoCachePath;
	}

	public static void setDebugMode(boolean debug) {
		sDebugMode = debug;
	}

	public static boolean isDebugMode() {
		return sDebugMode;
	}

	/** Keeps the application context and makes sure the cache folder exists. */
	public static void initialize(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sVideoCachePath != null) {
			new File(sVideoCachePath).mkdirs();
		}
	}

	/** The context given to initialize, or null before it. */
	public static Context getContext() {
		return sContext;
	}
}
