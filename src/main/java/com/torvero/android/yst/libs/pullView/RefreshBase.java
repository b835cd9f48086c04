package com.torvero.android.yst.libs.pullView;

/**
 * 下拉刷新控件的公共接口：刷新回调与结束刷新。
 */
public interface RefreshBase {

	public static interface OnRefreshListener {
		public void onRefresh();
	}

	public void setOnRefreshListener(OnRefreshListener listener);

	public void onRefreshComplete();
}
