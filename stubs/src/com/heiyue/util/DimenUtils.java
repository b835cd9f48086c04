// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes.
 */
public class DimenUtils {

	/** { width, height } of the screen in pixels. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
