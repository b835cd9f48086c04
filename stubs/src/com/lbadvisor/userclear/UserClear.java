// Stand-in for the lbadvisor "UserClear" user-statistics SDK (com.lbadvisor.userclear.UserClear):
// no registry serves it. The SDK times each screen the user sees; this stand-in has no statistics
// server, so it measures the visit and logs it.
package com.lbadvisor.userclear;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UserClear {

	private static final String TAG = "UserClear";
	private static final Map<String, Long> sResumedAt = new HashMap<String, Long>();

	public static synchronized void onResume(Activity activity) {
		sResumedAt.put(activity.getClass().getName(), SystemClock.elapsedRealtime());
	}

	public static synchronized void onPause(Activity activity) {
		String name = activity.getClass().getName();
		Long start = sResumedAt.remove(name);
		if (start != null) {
			Log.d(TAG, name + " shown for " + (SystemClock.elapsedRealtime() - start) + " ms");
		}
	}
}
