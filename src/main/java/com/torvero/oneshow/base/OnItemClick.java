/*
 * Callback for item clicks, giving the position, its data and the clicked view.
 */
package com.torvero.oneshow.base;

import android.view.View;

/**
 * Item 点击接口
 */
public  interface OnItemClick {
	public abstract void onItemClick(int position, Object data, View v);
}
