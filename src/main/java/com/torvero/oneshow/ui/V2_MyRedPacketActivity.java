/*
 * Shows the user's red packets in a pull-to-refresh list that is paged through getNetData. The
 * screen works in two modes. Opened plainly, tapping a packet of type 0 opens that shop's zone.
 * Opened for result with a shop id, tapping any packet returns it to the caller and closes. The
 * shop id is also sent with every page request.
 */
package com.torvero.oneshow.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.V2_RedPacketAdapter;
import com.torvero.oneshow.base.BaseNormalBackRefreshActivity;
import com.torvero.oneshow.bean.RedPacket;

import java.util.List;

public class V2_MyRedPacketActivity extends BaseNormalBackRefreshActivity {
	
	private V2_RedPacketAdapter packetAdapter;
	/**
	 * Next page to request: it starts at 1, is reset by pull-down, and advances only after a full
	 * page arrives.
	 */
	private int page = 1;
	private String shopid;
	
	@Override
	protected View setHeadView() {
		return null;
	}

	@Override
	protected View setFootView() {
		return null;
	}

	@Override
	protected BaseAdapter setAdapter() {
		// The empty view is added to the list's parent so it is part of the view hierarchy;
		// setEmptyView then shows it whenever the adapter holds no items.
		View empterView = getLayoutInflater().inflate(R.layout.include_empty_data, null);
		ViewGroup parent = (ViewGroup) refreshListView.getParent();
		parent.addView(empterView);
		refreshListView.setEmptyView(empterView);
		packetAdapter = new V2_RedPacketAdapter(context);
		return packetAdapter;
	}

	@Override
	protected void initData() {
		// shopid is present only when the screen is launched through startActivity(Activity,
		// String, int), and its presence switches what a tap does.
		shopid = getIntent().getStringExtra("shopid");
		ListView listView = getRefreshableListView();
		// The divider drawable is removed, so the spacing between items comes from twice the dp_5
		// dimension, the same value used for the padding.
		int dvider = (int) getResources().getDimension(R.dimen.dp_5);
		listView.setDivider(null);
		listView.setDividerHeight(dvider * 2);
		listView.setPadding(dvider*2, dvider*2, dvider*2, dvider*2);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RedPacket redPacket = (RedPacket) parent.getItemAtPosition(position);
				if (redPacket != null) {
					
					// Picker mode returns the tapped packet under "redPacket" with RESULT_OK;
					// putExtra accepts it, so RedPacket must be Parcelable or Serializable.
					if (shopid != null) {
						Intent intent = new Intent();
						intent.putExtra("redPacket", redPacket);
						setResult(RESULT_OK, intent);
						finish();
					} else if (redPacket.type == 0) {
						Intent intent = new Intent(context, F4_ShopZoneActivity.class);
						intent.putExtra("shop_id", redPacket.shopid);
						startActivity(intent);
					}
				}
			}
		});
		getNetData();
	}

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, V2_MyRedPacketActivity.class);
		context.startActivity(intent);
	}

	public static void startActivity(Activity context, String shopid, int requestCode) {
		Intent intent = new Intent(context, V2_MyRedPacketActivity.class);
		intent.putExtra("shopid", shopid);
		context.startActivityForResult(intent, requestCode);
	}
	
	private void getNetData() {
		serverDao.getMyRedPackets(page, shopid, new RequestCallBack<List<RedPacket>>() {
			
			@Override
			public void start() {
				
			}
			
			@Override
			public void finish(NetResponse<List<RedPacket>> result) {
				// The refresh indicator is stopped before the success check, so a failed request
				// does not leave it spinning.
				refreshListView.onRefreshComplete();
				if (result.netMsg.success) {
					List<RedPacket> dataList = result.content;
					// Page 1 replaces the adapter's data, and later pages are appended.
					if (page == 1) {
						packetAdapter.setData(result.content);
					} else {
						packetAdapter.addData(result.content);
					}
					
					// Exactly 10 items is taken to mean more may follow. For example, 10 items on
					// page 1 enable pull-up and set page to 2, while 7 items or null content leave
					// only pull-down and keep page unchanged.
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
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		getNetData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// No increment is needed here, because page already points past the last full page that
		// was loaded.
		getNetData();
	}

}
