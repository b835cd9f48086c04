package com.torvero.yst.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕宽高(像素)和密度.
 */
public class ScreenUtils {

	private int mWidth;
	private int mHeight;
	private float mDensity;

	private ScreenUtils(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		mDensity = dm.density;
	}

	public static ScreenUtils getInstance(Activity activity) {
		return new ScreenUtils(activity);
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public float getDensity() {
		return mDensity;
	}
}
