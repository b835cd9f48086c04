// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Hands work to other apps of the device.
 */
public class SystemAction {

	/**
	 * Opens the url in the device's browser; a non-empty title shows the choice of browsers under
	 * that title.
	 */
	public static void openInternetExplorer(Context context, String url, String title) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!TextUtils.isEmpty(title)) {
			intent = Intent.createChooser(intent, title);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogOut.e("openInternetExplorer", e.toString());
			Toast.makeText(context, "没有可以打开链接的浏览器", Toast.LENGTH_SHORT).show();
		}
	}
}
