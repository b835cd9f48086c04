// Stand-in for the UMeng update SDK (com.umeng.update.UmengUpdateAgent): no registry serves it.
// No update service is reachable here, so a check never finds a newer version: the listener hears
// "no update" on the main thread, as the SDK answers after its network check.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	public static final int STATUS_YES = 0;
	public static final int STATUS_NO = 1;

	private static UmengUpdateListener sListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** Checks for a newer version now (the user asked for it). */
	public static void forceUpdate(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = sListener;
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO, new UpdateResponse(false));
				}
			}
		});
	}
}
