package com.torvero.android.yst.ui.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.torvero.yst.utils.ResUtils;

/**
 * 列表滑到底部时自动加载下一页：列表底部加一行提示(yst_include_load_more)，
 * 加载时回调 onLoadMore()；本页加载完调用 onEndCurent()，没有更多时调用 onEndAll()。
 */
public class ListViewLoadMoreUtils {

	public interface IListViewLoadMoreCallback {
		public void onLoadMore();
	}

	Activity context;
	ListView mListView;
	BaseAdapter mAdapter;
	IListViewLoadMoreCallback callback;

	View mFooter;
	TextView txt_load_more;
	View progress_load_more;

	boolean mIsLoading = false;
	boolean mIsEndAll = false;

	public ListViewLoadMoreUtils(Activity context, ListView listView, BaseAdapter adapter,
			IListViewLoadMoreCallback callback) {
		this.context = context;
		this.mListView = listView;
		this.mAdapter = adapter;
		this.callback = callback;

		mFooter = context.getLayoutInflater().inflate(ResUtils.getLayoutId(context, "yst_include_load_more"), null);
		txt_load_more = (TextView) mFooter.findViewById(ResUtils.getId(context, "txt_load_more"));
		progress_load_more = mFooter.findViewById(ResUtils.getId(context, "progress_load_more"));
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		listView.addFooterView(mFooter, null, false);
		showStatus();

		AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 最后一行(底部提示)出现时加载
				if (totalItemCount > 0 && mAdapter.getCount() > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadMore();
				}
			}
		};
		// 下拉刷新控件自己监听了内部列表的滚动，要挂在它上面
		PullToRefreshAdapterViewBase<?> refreshView = null;
		for (ViewParent p = listView.getParent(); p != null; p = p.getParent()) {
			if (p instanceof PullToRefreshAdapterViewBase) {
				refreshView = (PullToRefreshAdapterViewBase<?>) p;
				break;
			}
		}
		if (refreshView != null) {
			refreshView.setOnScrollListener(scrollListener);
		} else {
			listView.setOnScrollListener(scrollListener);
		}
	}

	private void loadMore() {
		if (mIsLoading || mIsEndAll) {
			return;
		}
		mIsLoading = true;
		showStatus();
		if (callback != null) {
			callback.onLoadMore();
		}
	}

	/** 当前页加载结束 */
	public void onEndCurent() {
		mIsLoading = false;
		showStatus();
	}

	/** 没有更多数据 */
	public void onEndAll() {
		mIsLoading = false;
		mIsEndAll = true;
		showStatus();
	}

	private void showStatus() {
		if (mIsEndAll) {
			txt_load_more.setText("已经没更多数据了");
			progress_load_more.setVisibility(View.GONE);
		} else if (mIsLoading) {
			txt_load_more.setText("加载中,请稍后...");
			progress_load_more.setVisibility(View.VISIBLE);
		} else {
			txt_load_more.setText("加载更多");
			progress_load_more.setVisibility(View.GONE);
		}
	}
}
