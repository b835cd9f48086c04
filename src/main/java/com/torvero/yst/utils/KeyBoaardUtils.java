package com.torvero.yst.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘显示/隐藏.
 */
public class KeyBoaardUtils {

	/** 可见区域比根视图矮了1/4以上, 认为软键盘在显示 */
	public static boolean isShowKeyBoard(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Rect r = new Rect();
		root.getWindowVisibleDisplayFrame(r);
		int height = root.getRootView().getHeight();
		return height > 0 && (height - r.bottom) > height / 4;
	}

	public static void hideKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = activity.getCurrentFocus();
		if (v == null) {
			v = activity.getWindow().getDecorView();
		}
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public static void showKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = activity.getCurrentFocus();
		if (imm != null && v != null) {
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
