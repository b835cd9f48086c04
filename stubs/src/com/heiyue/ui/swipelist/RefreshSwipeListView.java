// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
// Built on the served PullToRefresh library, the same way its PullToRefreshListView wraps a ListView.
package com.heiyue.ui.swipelist;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * 可下拉刷新的SwipeListView，getRefreshableView()得到里面的SwipeListView
 */
public class RefreshSwipeListView extends PullToRefreshAdapterViewBase<SwipeListView> {

	public RefreshSwipeListView(Context context) {
		super(context);
	}

	public RefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
		SwipeListView listView = new SwipeListView(context, attrs);
		// 和PullToRefreshListView一样，便于ListActivity/ListFragment使用
		listView.setId(android.R.id.list);
		return listView;
	}
}
