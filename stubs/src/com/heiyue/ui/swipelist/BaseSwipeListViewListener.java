// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.ui.swipelist;

/**
 * SwipeListView的回调，默认什么都不做，按需覆写
 */
public class BaseSwipeListViewListener {

	/** 点击了某行的前视图 */
	public void onClickFrontView(int position) {
	}

	/** 点击了某行滑开后露出的后视图 */
	public void onClickBackView(int position) {
	}

	/** 这些行已被移除（位置从大到小） */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
