/*
 * Loads tag categories from the server through getTagCategoryList and shows them in the
 * pull-to-refresh list set up by the base class. Tapping a row ends the screen and returns the
 * chosen TagCategory to the caller under SELECT_RESULT. setAdapter creates the adapter that
 * getData's callback later fills. initData attaches the click handler and starts the first load,
 * and each pull-down loads the list again; pull-up does nothing.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.adapter.TagCategoryAdapter;
import com.torvero.oneshow.base.BaseNormalBackRefreshActivity;
import com.torvero.oneshow.bean.TagCategory;

import java.util.List;

/**
 * 商铺分类
 *
 */
public class G5_ShopCategoryActivity extends BaseNormalBackRefreshActivity {
	public static final String SELECT_RESULT = "result";// 选中结果

	@Override
	protected View setHeadView() {
		return null;
	}

	@Override
	protected View setFootView() {
		return null;
	}
	
	private TagCategoryAdapter categoryAdapter;
	@Override
	protected BaseAdapter setAdapter() {
		// Kept in a field so that getData's callback fills the same adapter the list shows, which
		// means setAdapter must have run before any load finishes.
		categoryAdapter = new TagCategoryAdapter(context);
		return categoryAdapter;
	}

	@Override
	protected void initData() {
		ListView listView = refreshListView.getRefreshableView();
		refreshListView.setBackgroundColor(Color.GRAY);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a non-null item sets RESULT_OK and finishes; any other tap is ignored and
				// the screen stays open.
				TagCategory category = (TagCategory) parent.getItemAtPosition(position);
				if (category != null) {
					Intent intent = new Intent();
					intent.putExtra(SELECT_RESULT, category);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		getData();
	}
	/** 获取数据*/
	private void getData()
	{
		serverDao.getTagCategoryList(3, new RequestCallBack<List<TagCategory>>() {

			@Override
			public void start() {
			}

			@Override
			public void finish(NetResponse<List<TagCategory>> response) {
				// The refresh indicator is cleared before the success check so it stops on failure
				// too; a failed or null response leaves the current rows unchanged.
				refreshListView.onRefreshComplete();
				if (response.netMsg.success) {
					List<TagCategory> list = response.content;
					if (list != null) {
						categoryAdapter.setData(list);
					}
				}
			}
		});
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
	
}
