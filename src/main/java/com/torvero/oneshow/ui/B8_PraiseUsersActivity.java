/*
 * Lists users for one of four request types: those who praised a feed, a user's follows, a user's
 * fans, or those who praised a product. initData takes the type from the Intent (praise by
 * default), sets the title, reads the matching id, makes row taps open that user's page and loads
 * page 1. getData picks the serverDao call by type, and every call reports to the shared callBack.
 * The callback replaces or appends rows by page, shows an empty-data footer when page 1 is empty,
 * and advances page only after a full page of 10.
 */
package com.torvero.oneshow.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.UserHeadNameAdapter;
import com.torvero.oneshow.base.BaseNormalBackRefreshActivity;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.dao.IntentDao;

import java.util.List;

/**
 * 点赞
 */
public class B8_PraiseUsersActivity extends BaseNormalBackRefreshActivity {
	public static final String REQUEST_TYPE = "request_type";
	public static final String USER_ID = "user_id";
	public static final int REQUEST_TYPE_PRAISE = 0;
	public static final int REQUEST_TYPE_FOLLOW = 1;
	public static final int REQUEST_TYPE_FANS = 2;
	public static final String FEED_ID = "feed_id";
	public static final String PRODUCT_ID = "product_id";
	public static final int REQUEST_TYPE_PRODUCT = 3;
	private String feed_id;
	private int request_type;
	private String user_id;
	private View rootView;
	private UserHeadNameAdapter mAdapter;
	private String productId;

	@Override
	protected void initData() {
		// An unrecognised type sets no title, and getData then sends no request.
		request_type = getIntent().getIntExtra(REQUEST_TYPE, REQUEST_TYPE_PRAISE);
		switch (request_type) {
		case REQUEST_TYPE_PRAISE:
			tvTitle.setText("点赞用户");
			feed_id = getIntent().getStringExtra(FEED_ID);
			break;
		case REQUEST_TYPE_FOLLOW:
			tvTitle.setText("我的关注");
			user_id = getIntent().getStringExtra(USER_ID);
			break;
		case REQUEST_TYPE_FANS:
			tvTitle.setText("我的粉丝");
			user_id = getIntent().getStringExtra(USER_ID);
			break;
		case REQUEST_TYPE_PRODUCT:
			tvTitle.setText("点赞用户");
			productId = getIntent().getStringExtra(PRODUCT_ID);
			break;
		}
		refreshListView.setBackgroundColor(getResources().getColor(R.color.white));
		refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the row through the parent, which maps the position past any list header
				// views; a null item is ignored.
				UserInfo item = (UserInfo) parent.getItemAtPosition(position);
				if (item != null) {
					IntentDao.openUserCenter(context, item.uid, null);
				}
			}
		});
		setDividerHeight(0);
		getData();
	}

	private void getData() {
		switch (request_type) {
		case REQUEST_TYPE_PRAISE:
			serverDao.getDiggUsers(feed_id, page, callBack);
			break;
		case REQUEST_TYPE_FOLLOW:
			// The third argument is 0 for follows and 1 for fans; the same endpoint serves both.
			serverDao.getUserFollowOrFansList(user_id, page, 0, callBack);
			break;
		case REQUEST_TYPE_FANS:
			serverDao.getUserFollowOrFansList(user_id, page, 1, callBack);
			break;
		case REQUEST_TYPE_PRODUCT:
			serverDao.getProductDiggUsers(productId, page, callBack);
			break;
		}
	}

	@Override
	protected View setHeadView() {
		return null;
	}

	@Override
	protected View setFootView() {
		// Empty-data view used as the footer; callBack shows it only when page 1 comes back empty.
		rootView = getLayoutInflater().inflate(R.layout.include_empty_data, null);
		return rootView;
	}

	@Override
	protected BaseAdapter setAdapter() {
		mAdapter = new UserHeadNameAdapter(this);
		return mAdapter;
	}

	private int page = 1;

	RequestCallBack<List<UserInfo>> callBack = new RequestCallBack<List<UserInfo>>() {

		@Override
		public void start() {
			// The progress dialog appears only while the list is empty, so pulls over existing
			// rows show just the pull indicator.
			if (mAdapter.getCount() <= 0) {
				showProgressDialog();
			}
		}

		@Override
		public void finish(NetResponse<List<UserInfo>> result) {
			refreshListView.onRefreshComplete();
			cancelProgressDialog();
			List<UserInfo> list = result.content;
			// Page 1 replaces the rows, and an empty first reply shows the footer; later pages
			// append without touching the footer.
			if (page == 1) {
				mAdapter.setData(list);
				if (mAdapter.getCount() == 0) {
					rootView.setVisibility(View.VISIBLE);
				} else {
					rootView.setVisibility(View.GONE);
				}
			} else {
				mAdapter.addData(list);
			}
			// 满页说明可能还有下一页
			if (list != null && list.size() == 10) {
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				page++;
			} else {
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reset so the callback replaces the rows and rechecks the empty footer.
		page = 1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData();
	}
}
