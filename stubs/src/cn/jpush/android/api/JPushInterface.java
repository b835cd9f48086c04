// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): no registry serves it.
// A push-service stand-in: there is no push server here, so init registers nothing and no
// registration id, message or notification ever arrives on its own. The action and extra names are
// the SDK's, so a receiver (jpush.MyReceiver) declared for these actions gets any broadcast that is
// sent with them (e.g. by a test).
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPush";

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static boolean sDebugMode;

	public static void setDebugMode(boolean debug) {
		sDebugMode = debug;
	}

	/** Starts the push service: none is reachable here, so nothing is registered. */
	public static void init(Context context) {
		if (sDebugMode) {
			Log.d(TAG, "init " + context.getPackageName() + ": no push service, not registered");
		}
	}

	/**
	 * Registration id given by the push server, as the SDK keeps it once registered (it stores the
	 * id in its preferences "jpush", key "registration_id", then sends ACTION_REGISTRATION_ID);
	 * empty while not registered. No push server registers this device here: whoever plays the
	 * SDK's part (a test) stores the id there and sends the broadcast.
	 */
	public static String getRegistrationID(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("registration_id", "");
	}

	/** Start of an activity's visible time (the SDK's usage statistics). */
	public static void onResume(Context context) {
		if (sDebugMode) {
			Log.d(TAG, "onResume " + context.getClass().getName());
		}
	}

	/** End of an activity's visible time (the SDK's usage statistics). */
	public static void onPause(Context context) {
		if (sDebugMode) {
			Log.d(TAG, "onPause " + context.getClass().getName());
		}
	}

	/** Removes the push notifications the SDK posted: it posts none here. */
	public static void clearAllNotifications(Context context) {
	}
}
