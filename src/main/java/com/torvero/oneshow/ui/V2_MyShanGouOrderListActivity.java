/*
 * Lists flash-sale orders in a pull-to-refresh list that loads pages through getNetData. With a
 * shop_id extra it acts as the shop's view and shows a search box whose text filters the requests.
 * Without one, the adapter is switched to the user's-own-orders mode. Every load is tagged with a
 * sequence number, so only the newest response changes the list. A page of exactly 10 orders
 * enables loading the next one.
 */
package com.torvero.oneshow.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.InputTools;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.V2_ShanGouOrderAdapter;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.ShangouOrder;

import java.util.List;

public class V2_MyShanGouOrderListActivity extends BaseNormalBackActivity {
	
	public static final String SHOP_ID = "shop_id";
	private PullToRefreshListView refreshListView;
	private V2_ShanGouOrderAdapter orderAdapter;
	private int page = 1;
	/**
	 * Incremented once per request so that stale responses can be dropped. For example, typing
	 * "ab" fires requests 1 and 2, and if reply 1 arrives after reply 2, it is ignored.
	 */
	private int requestSeq;
	private String shopId;
	/**
	 * The search key stays null until the user types; it is sent with every request, paging
	 * included, so later pages keep the same filter.
	 */
	private String searchKey;
	private View rootView;
	
	public static void startActivity(Context context, String shopid) {
		Intent intent = new Intent(context, V2_MyShanGouOrderListActivity.class);
		intent.putExtra(SHOP_ID, shopid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_shangou_orders_activity);
		shopId = getIntent().getStringExtra(SHOP_ID);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview_refresh);
		
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getNetData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getNetData();
			}
		});
		refreshListView.setBackgroundColor(Color.WHITE);
		refreshListView.getRefreshableView().setDividerHeight(0);
		refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShangouOrder order = (ShangouOrder) parent.getItemAtPosition(position);
				if (order != null) {
					V2_ShangouOrderDetailActivity.startActivity(context, order);
				}
			}
		});
		rootView = getLayoutInflater().inflate(R.layout.include_empty_data, null);
		// The empty-data layout is added as a list footer rather than as an empty view, so it
		// stays in the list whatever the item count.
		refreshListView.getRefreshableView().addFooterView(rootView);
		
		orderAdapter = new V2_ShanGouOrderAdapter(context);
		refreshListView.getRefreshableView().setAdapter(orderAdapter);
		
		// shopId不为null表示商家
		if (shopId != null) {
			findViewById(R.id.layoutSearch).setVisibility(View.VISIBLE);
			EditText etSearch = (EditText) findViewById(R.id.etSearch);
			etSearch.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Each edit resets to page 1 and fires a request, so fast typing can leave
					// several requests in flight; requestSeq decides which reply is kept.
					searchKey = s.toString();
					page = 1;
					getNetData();
				}
			});
			etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					String searchStr = v.getText().toString();
					boolean isOk = false;
					// Returning true marks the search action as handled; otherwise the editor's
					// default handling runs.
					if ((actionId == EditorInfo.IME_ACTION_SEARCH) && !TextUtils.isEmpty(searchKey)) {
						InputTools.HideKeyboard(v);
						searchKey = searchStr;
						page = 1;
						getNetData();
						isOk = true;
					}
					return isOk;
				}
			});
		} else {
			// Without a shop id, the list shows the user's own orders, and the search box stays
			// hidden.
			orderAdapter.setIsUserOrders(true);
		}
		getNetData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void getNetData() {
		final int seq = ++requestSeq;
		serverDao.getShangouOrders(page, shopId, searchKey,new RequestCallBack<List<ShangouOrder>>() {
			@Override
			public void start() {
			}
			@Override
			public void finish(NetResponse<List<ShangouOrder>> result) {
				// The progress dialog and refresh indicator are cleared before the sequence check,
				// so even a stale reply stops the spinner.
				cancelProgressDialog();
				refreshListView.onRefreshComplete();
				if (seq != requestSeq) {
					return;
				}
				if (result.netMsg.success) {
					List<ShangouOrder> dataList = result.content;
					// Page 1 replaces the list, and later pages are appended.
					if (page == 1) {
						orderAdapter.setData(dataList);
					} else {
						orderAdapter.addData(dataList);
					}
					// A full page of 10 turns on pull-up and moves page forward; anything shorter,
					// or null, leaves only pull-down.
					if (dataList != null && dataList.size() == 10) {
						refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						page++;
					} else {
						refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			}
		});
	}

}
