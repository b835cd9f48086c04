/*
 * Shows a shop's account balances in the list header and opens the checkout screen for that shop.
 * initData reads the shop id and calls getData, which fetches a ShopMoney. bindData fills four
 * text views and keeps the object. The header button needs that object before it launches
 * G10_ShopCheckOutActivity with the shop id and the money data. Pull-down repeats the fetch.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.G1_SettingsAdapter;
import com.torvero.oneshow.base.BaseNormalBackRefreshActivity;
import com.torvero.oneshow.bean.ShopMoney;

/**
 * 账单查询
 * 
 */
public class G9_ShopAcountActivity extends
		BaseNormalBackRefreshActivity {
	/**
	 * Extra key read from the incoming intent and reused when passing the id on to checkout.
	 */
	public static final String SHOP_ID = "shop_id";
	private String shopId;
	private TextView tvAcountTotal;
	private TextView tvAcountSoon;
	private TextView tvLeijiPrice;
	private TextView tvLeijiTxPrice;
	private View headView;
	/**
	 * Null until the first successful fetch, so the checkout button ignores taps until data has
	 * arrived.
	 */
	private ShopMoney shopMoney;
	@Override
	protected View setHeadView() {
		headView = getLayoutInflater().inflate(
				R.layout.g9_shop_acount_activity, null);
		headView.findViewById(R.id.btnSubmit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both the shop id and the fetched money object are forwarded, so checkout
						// starts from the balances shown here.
						if(shopMoney!=null)
							startActivity(new Intent(context, G10_ShopCheckOutActivity.class).putExtra(SHOP_ID, shopId).putExtra("shop_money", shopMoney));
					}
				});
		bindViews(headView);
		return headView;
	}

	private void bindViews(View view) {
		tvAcountTotal = (TextView) view.findViewById(R.id.tvAcountTotal);
		tvAcountSoon = (TextView) view.findViewById(R.id.tvAcountSoon);
		tvLeijiPrice = (TextView) view.findViewById(R.id.tvLeijiPrice);
		tvLeijiTxPrice = (TextView) view.findViewById(R.id.tvLeijiTxPrice);
	}

	private void bindData(ShopMoney item) {
		if (item == null)
			return;
		shopMoney = item;
		// Each field is updated only when non-empty, so a blank value leaves the text from the
		// layout or an earlier load.
		if (!TextUtils.isEmpty(item.zhanghu))
			tvAcountTotal.setText(item.zhanghu);
		if (!TextUtils.isEmpty(item.jijiang))
			tvAcountSoon.setText("即将到账" + item.jijiang + "元");
		if (!TextUtils.isEmpty(item.leiji))
			tvLeijiPrice.setText(item.leiji);
		if (!TextUtils.isEmpty(item.tixian))
			tvLeijiTxPrice.setText(item.tixian);
	}

	@Override
	protected View setFootView() {
		return null;
	}

	@Override
	protected BaseAdapter setAdapter() {
		// The adapter never receives data; the list exists only to host the header and
		// pull-to-refresh.
		return new G1_SettingsAdapter(context);
	}

	@Override
	protected void initData() {
		refreshListView.getRefreshableView().setDividerHeight(0);
		refreshListView.getRefreshableView().setHeaderDividersEnabled(false);
		refreshListView.setBackgroundColor(getResources().getColor(R.color.pub_bg));
		shopId = getIntent().getStringExtra(SHOP_ID);
		getData();
	}

	private void getData() {
		serverDao.getShopAcountMoney(shopId,
				new RequestCallBack<ShopMoney>() {

					@Override
					public void start() {
						showProgressDialog();
					}

					@Override
					public void finish(NetResponse<ShopMoney> result) {
						cancelProgressDialog();
						// Called whether or not the fetch succeeded, so the refresh indicator
						// always stops.
						refreshListView.onRefreshComplete();
						if (result.netMsg.success) {
							bindData(result.content);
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
