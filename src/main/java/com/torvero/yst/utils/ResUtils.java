package com.torvero.yst.utils;

import android.content.Context;

/**
 * 按资源名查找资源id(SDK不直接引用R), 找不到时返回0.
 */
public class ResUtils {

	public static int getLayoutId(Context context, String name) {
		return getResId(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getResId(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getResId(context, name, "drawable");
	}

	public static int getStringId(Context context, String name) {
		return getResId(context, name, "string");
	}

	public static int getColorId(Context context, String name) {
		return getResId(context, name, "color");
	}

	private static int getResId(Context context, String name, String type) {
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		if (id == 0) {
			Lg.error("ResUtils: 没找到资源 " + type + "/" + name);
		}
		return id;
	}
}
