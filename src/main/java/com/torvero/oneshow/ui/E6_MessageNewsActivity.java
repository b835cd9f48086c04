/*
 * Shows a paged list of message news items in a pull-to-refresh list, with the empty-data layout
 * as its footer. Pulling down sets page back to 1 and calls initData. Pulling up calls initData
 * with the current page. The callback replaces the adapter data on page 1 and appends on later
 * pages. It then advances page only after a full page, so the next pull-up fetches the page that
 * follows.
 */
package com.torvero.oneshow.ui;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.MessageNewsAdapter;
import com.torvero.oneshow.base.BaseNormalBackRefreshActivity;
import com.torvero.oneshow.bean.MessageNews;

import java.util.List;

//消息动态
public class E6_MessageNewsActivity extends BaseNormalBackRefreshActivity{

	private MessageNewsAdapter newsAdapter;
	/**
	 * Next page to request. It starts at 1, is reset by pull-down, and is incremented only after a
	 * full page arrives.
	 */
	private int page = 1;
	private View rootView;

	@Override
	protected View setHeadView() {
		return null;
	}

	@Override
	protected View setFootView() {
		rootView = getLayoutInflater().inflate(R.layout.include_empty_data, null);
		return rootView;
	}

	@Override
	protected BaseAdapter setAdapter() {
		refreshListView.getRefreshableView().setDividerHeight(0);
		newsAdapter = new MessageNewsAdapter(context);
		return newsAdapter;
	}

	@Override
	protected void initData() {
		serverDao.getMessageNews(page, new RequestCallBack<List<MessageNews>>() {

			@Override
			public void start() {
				// The dialog appears only while the list is empty, so a refresh or load-more over
				// items already shown does not raise it.
				if(newsAdapter.getCount() == 0){
					showProgressDialog();
				}
			}

			@Override
			public void finish(NetResponse<List<MessageNews>> result) {
				
				onRefreshComplete();
				cancelProgressDialog();
				
				List<MessageNews> content = result.content;
				
				// After a pull-down, page is 1, so the list is replaced rather than appended. For
				// example, with page 3 a response of 10 items is added after the 20 already shown.
				if(page == 1) {
					newsAdapter.setData(content);
				}else {
					newsAdapter.addData(content);
				}
				
				// a full page of 10 means more may follow
				if(content != null && content.size() == 10) {
					refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					page++;
				}else {
					// A short or null response turns off pull-up and leaves page unchanged, so no
					// further load-more can be triggered until a pull-down.
					refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		initData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		initData();
	}




}
