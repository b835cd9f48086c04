/*
 * Shows a paged list of orders loaded through serverDao.getOrderList, either one shop's orders
 * when a SHOP_ID extra is given or the user's own orders when it is not. The shared page field
 * ties the triggers together: pull-down, search edits, the search key action and the order
 * broadcast all reset it to 1. Pull-up leaves it unchanged. getNetData then replaces the adapter
 * data on page 1 and appends otherwise. It advances page only after a full page of 10, which also
 * turns on pull-up loading. Shop mode adds a scan button and a search box.
 */
package com.torvero.oneshow.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.torvero.oneshow.adapter.OrderAdapter;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.Order;
import com.torvero.oneshow.dao.IntentDao;

import java.util.List;

public class F5_MyOrderListActivity extends BaseNormalBackActivity
{

	/**
	 * Reloads from page 1 whenever the "action_order_deal_success" broadcast arrives; it is
	 * registered at the end of onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			page = 1;
			getNetData();

		}
	};
	/**
	 * The next page to request; getNetData increments it only after receiving a full page.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g7_shop_orders_activity);
		// A null shopId selects user mode; the id is also passed to getOrderList on every request.
		shopId = getIntent().getStringExtra(SHOP_ID);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview_refresh);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
				{

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView)
					{
						page = 1;
						getNetData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView)
					{
						// Page is not reset here, so the request fetches the next page and
						// getNetData appends it; this is reachable only while the mode is BOTH.
						getNetData();
					}

				});
		refreshListView.setBackgroundColor(Color.WHITE);
		refreshListView.getRefreshableView().setDividerHeight(0);
		refreshListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						// A tap on the empty-data footer has no adapter item, so the null check
						// skips it.
						Order item = (Order) parent.getItemAtPosition(position);
						if (item != null)
						{
							// The last argument is 1 in shop mode and 0 for the user's own orders.
							IntentDao.openOrderInfo(context, item,
									shopId == null ? 0 : 1);
						}
					}
				});
		// Footer that is visible only while the adapter is empty; getNetData toggles it after each
		// successful load.
		rootView = getLayoutInflater().inflate(R.layout.include_empty_data,
				null);
		refreshListView.getRefreshableView().addFooterView(rootView);

		orderAdapter = new OrderAdapter(context);
		refreshListView.getRefreshableView().setAdapter(orderAdapter);
		if (shopId != null)
		{
			rightBtn.setImageResource(R.drawable.ic_scan_white);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					IntentDao.openScan(context,
							G8_ShopOrderInfoActivity.class.getName());

				}
			});

			findViewById(R.id.layoutSearch).setVisibility(View.VISIBLE);
			EditText etSearch = (EditText) findViewById(R.id.etSearch);
			etSearch.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count)
				{

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after)
				{

				}

				// Every text change sends a fresh page-1 request with the whole current text as
				// searchKey.
				@Override
				public void afterTextChanged(Editable s)
				{
					searchKey = s.toString();
					page = 1;
					getNetData();
				}
			});
			etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event)
				{
					// Returns true only for the search action with a non-empty searchKey; any
					// other case is left to the editor's default handling.
					boolean handled = false;
					String content = v.getText().toString();
					if (actionId == EditorInfo.IME_ACTION_SEARCH
							&& !TextUtils.isEmpty(searchKey))
					{
						InputTools.HideKeyboard(v);
						searchKey = content;
						page = 1;
						getNetData();
						handled = true;
					}
					return handled;
				}
			});
			findViewById(R.id.tvUser).setVisibility(View.VISIBLE);
			findViewById(R.id.tvOrderDate).setVisibility(View.GONE);
		}
		else
		{
			// User mode hides the user column and shows the order date instead, the reverse of
			// shop mode.
			orderAdapter.setIsUserOrders(true);
			findViewById(R.id.tvUser).setVisibility(View.GONE);
			findViewById(R.id.tvOrderDate).setVisibility(View.VISIBLE);
		}
		// Initial load; page is still 1, so the result replaces the adapter's data.
		getNetData();

		registerReceiver(receiver, new IntentFilter(
				"action_order_deal_success"));
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private String shopId;
	private PullToRefreshListView refreshListView;
	private OrderAdapter orderAdapter;
	private View rootView;

	private String searchKey;

	/**
	 * Requests the current page with shopId and searchKey; searchKey stays null until the user
	 * types in shop mode.
	 */
	private void getNetData()
	{
		serverDao.getOrderList(shopId, page, searchKey,
				new RequestCallBack<List<Order>>()
				{

					@Override
					public void start()
					{
						showProgressDialog();
					}

					@Override
					public void finish(NetResponse<List<Order>> result)
					{
						// The dialog and refresh indicator are cleared on every response; a failed
						// response leaves the list and page untouched.
						cancelProgressDialog();
						refreshListView.onRefreshComplete();
						if (result.netMsg.success)
						{
							List<Order> list = result.content;
							if (page == 1)
							{
								orderAdapter.setData(list);
							}
							else
							{
								orderAdapter.addData(list);
							}
							rootView.setVisibility(orderAdapter.getCount() > 0
									? View.GONE : View.VISIBLE);
							// a full page of 10 means more orders may follow
							if (list != null && list.size() == 10)
							{
								// For example, 10 orders on page 1 enable pull-up and set page to
								// 2, so the next pull-up loads page 2. A page of 7 keeps pull-down
								// only and leaves page as it is.
								refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								page++;
							}
							else
							{
								refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
					}
				});
	}

	/**
	 * Intent extra key; its presence decides between shop mode and user mode.
	 */
	public static final String SHOP_ID = "shop_id";

}
