/*
 * Same template as the plain pull-to-refresh base, but the refreshable view is a sticky-header
 * list. Its final onCreate inflates that list as the content view, registers this activity for
 * pull down and pull up, and adds the subclass's header, footer and adapter in that order. It then
 * calls initData. Subclasses end each load with onRefreshComplete.
 */
package com.torvero.oneshow.base;

import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvero.oneshow.R;

import se.emilsjolander.stickylistheaders.MStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 带返回按钮的,下拉上拉刷新activity的基类
 * 
 */
public abstract class BaseNormalBackStikyRefreshActivity extends
		BaseNormalBackActivity implements PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView> {


	protected MStickyListHeadersListView refreshListView;
	protected StickyListHeadersAdapter adapter;

	/**
	 * Final to keep the hook order fixed; subclasses customize only through the abstract methods.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshListView = (MStickyListHeadersListView) getLayoutInflater().inflate(
				R.layout.include_listview_sticky_refresh, null);
		setContentView(refreshListView);
		refreshListView.setOnRefreshListener(this);
		setContentView(refreshListView);

		// 设置头部视图
		View headView = setHeadView();
		if (headView != null) {
			refreshListView.getRefreshableView().addHeaderView(headView);
		}

		// 设置尾部视图
		View footView = setFootView();
		// A null header or footer from the hooks is simply skipped.
		if (footView != null) {
			refreshListView.getRefreshableView().addFooterView(footView);
		}

		// 设置数据适配器
		adapter = setAdapter();
		if (adapter != null) {
			// The adapter is set on the inner sticky list rather than on the pull-to-refresh
			// wrapper, because it is a StickyListHeadersAdapter.
			StickyListHeadersListView refreshableView = refreshListView.getRefreshableView();
			refreshableView.setAdapter(adapter);
		}

		// Called once the list is fully wired, so loading code can fill the adapter directly.
		initData();
	}

	protected void setDividerHeight(int height) {
		refreshListView.getRefreshableView().setDividerHeight(height);
	}

	protected StickyListHeadersListView getRefreshableListView() {
		return refreshListView.getRefreshableView();
	}

	protected void onRefreshComplete() {
		refreshListView.onRefreshComplete();
	}

	protected abstract void initData();

	protected abstract View setFootView();

	protected abstract StickyListHeadersAdapter setAdapter();

	protected abstract View setHeadView();

	public abstract void onPullDownToRefresh(
			
			PullToRefreshBase<StickyListHeadersListView> refreshView);

	@Override
	public abstract void onPullUpToRefresh(
			
			PullToRefreshBase<StickyListHeadersListView> refreshView);

	

}
