/*
 * Lists entries for one user name passed as AT_USER_NAME, ten per page, with pull-down to reload
 * and pull-up to fetch more. initData sets the title and the adapter's current name, then starts
 * getData. The shared page field decides whether a response replaces or extends the list. The pull
 * mode is switched after each response, so pull-up is only offered while full pages keep coming.
 */
package com.torvero.oneshow.ui;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.F3_UserAtAdapter;
import com.torvero.oneshow.base.BaseNormalBackRefreshActivity;
import com.torvero.oneshow.bean.UserAt;

import java.util.List;

public class F3_UserAtActivity extends BaseNormalBackRefreshActivity {
	private F3_UserAtAdapter mAdapter;
	private int page=1;
	private View rootView;
	public static final String AT_USER_NAME="user_name";
	private String atUserName;
	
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
		mAdapter = new F3_UserAtAdapter(context);
		return mAdapter;
	}

	@Override
	protected void initData() {
		refreshListView.getRefreshableView().setDividerHeight(0);
		atUserName=getIntent().getStringExtra(AT_USER_NAME);
		// Without a user name, no request is sent and the list stays empty.
		if (atUserName!=null) {
			tvTitle.setText("@"+atUserName);
			mAdapter.setCurrentUserName(atUserName);
			getData();
		}
	}

	private void getData() {
		serverDao.getUserAtList(atUserName, page, new RequestCallBack<List<UserAt>>() {

			@Override
			public void start() {
				// The blocking progress dialog appears only while the list shows no rows, so later
				// pages and refreshes load without it.
				if (adapter.getCount()==0)
					showProgressDialog();
			}

			@Override
			public void finish(NetResponse<List<UserAt>> result) {
				cancelProgressDialog();
				refreshListView.onRefreshComplete();
				List<UserAt> list = result.content;
				
				// Page 1 replaces the data and shows the empty-data footer when nothing came back;
				// later pages are appended.
				if (page==1) { //加载第一页
					mAdapter.setData(list);
					rootView.setVisibility(mAdapter.getCount()==0 ? View.VISIBLE : View.GONE);//显示空布局
				}
				else{
					mAdapter.addData(list);
				}
				
				//更新当前页
				if (list!=null&&list.size()==10) {
					refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					page++;//页码
				}
				else refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//显示没有数据
			}
			
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reset to the first page so the next response replaces the list instead of appending to
		// it.
		page=1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Uses the page already advanced by the last full response.
		getData();
	}

}
