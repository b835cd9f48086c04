package com.torvero.android.yst.libs.pullView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 下拉刷新的ListView。getRefreshableView() 返回内部的 ListView，
 * 下拉松开后回调 RefreshBase.OnRefreshListener，加载完成后调用 onRefreshComplete()。
 */
public class ListViewEx extends PullToRefreshListView implements RefreshBase {

	public ListViewEx(Context context) {
		super(context);
	}

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnRefreshListener(final RefreshBase.OnRefreshListener listener) {
		if (listener == null) {
			super.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) null);
			return;
		}
		super.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				listener.onRefresh();
			}
		});
	}
}
