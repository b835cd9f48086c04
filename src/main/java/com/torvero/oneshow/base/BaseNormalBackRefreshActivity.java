/*
 * Template base for back-button screens with a pull-to-refresh list. Its final onCreate builds the
 * list as the content view and registers itself for pull down and pull up. It then asks the
 * subclass for a header, a footer and an adapter, and finally calls initData. Subclasses load data
 * in initData and the two pull callbacks, then call onRefreshComplete to stop the indicator.
 */
package com.torvero.oneshow.base;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvero.oneshow.R;

/**
 * 带返回按钮的,下拉上拉刷新activity的基类
 * 
 */
public abstract class BaseNormalBackRefreshActivity extends
		BaseNormalBackActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {


	protected PullToRefreshListView refreshListView;
	protected BaseAdapter adapter;

	/**
	 * Final, so subclasses cannot reorder these steps and customize only through the abstract
	 * hooks.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshListView = (PullToRefreshListView) getLayoutInflater().inflate(
				R.layout.include_listview_refresh, null);
		setContentView(refreshListView);
		refreshListView.setOnRefreshListener(this);
		setContentView(refreshListView);

		// 设置头部视图
		View headView = setHeadView();
		// Headers and footers are added before the adapter, as older ListView versions require; a
		// null result from a hook skips that part.
		if (headView != null) {
			refreshListView.getRefreshableView().addHeaderView(headView);
		}

		// 设置尾部视图
		View footView = setFootView();
		if (footView != null) {
			refreshListView.getRefreshableView().addFooterView(footView);
		}

		// 设置数据适配器
		adapter = setAdapter();
		if (adapter != null) {
			refreshListView.setAdapter(adapter);
		}

		// Runs last, so the list and adapter are ready when data loading begins.
		initData();
	}

	protected void setDividerHeight(int height) {
		refreshListView.getRefreshableView().setDividerHeight(height);
	}

	protected ListView getRefreshableListView() {
		return refreshListView.getRefreshableView();
	}

	protected void onRefreshComplete() {
		refreshListView.onRefreshComplete();
	}

	protected abstract void initData();

	protected abstract View setFootView();

	protected abstract BaseAdapter setAdapter();

	protected abstract View setHeadView();

	public abstract void onPullDownToRefresh(
			
			PullToRefreshBase<ListView> refreshView);

	@Override
	public abstract void onPullUpToRefresh(
			
			PullToRefreshBase<ListView> refreshView);

	

}
