/*
 * Shows one shop order as a list of label and value rows and, while the order still awaits
 * handling, a footer form for submitting a handling remark. initData reads the order code and
 * calls getNetData. getNetData loads the detail, and bindData turns it into SettingsItem rows for
 * the shared adapter and decides whether the footer shows. Submitting sends the remark through
 * dealOrder, broadcasts a success action and reloads, so the rows then show the handling section.
 * The order field holds the last loaded detail and gates the submit button.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.ColorUtils;
import com.heiyue.util.TimeUtil;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.G1_SettingsAdapter;
import com.torvero.oneshow.base.BaseNormalBackRefreshActivity;
import com.torvero.oneshow.bean.OrderDetail;
import com.torvero.oneshow.bean.SettingsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 * 
 */
public class G8_ShopOrderInfoActivity extends
		BaseNormalBackRefreshActivity {
	/**
	 * Intent extra key under which callers pass the order code.
	 */
	public static final String ORDERS="orders";
	private String orders;
	private G1_SettingsAdapter settingsAdapter;
	private Button btnSubmit;
	private EditText etDesc;
	/**
	 * Stays null until the first successful load, so submit taps before then do nothing.
	 */
	private OrderDetail order;
	private View footView;
	private TextView tvSumitName;

	@Override
	protected View setHeadView() {
		return null;
	}

	@Override
	protected View setFootView() {
		// Hidden at first, because only bindData knows whether the order still needs handling.
		footView = getLayoutInflater().inflate(R.layout.g8_order_info_footer, null);
		footView.setVisibility(View.GONE);
		etDesc = (EditText) footView.findViewById(R.id.etDesc);
		tvSumitName = (TextView) footView
				.findViewById(R.id.tvSumitName);
		// Pre-fills the submitter label with the cached user's name.
		tvSumitName.setText(serverDao.getCacheUserInfo().uname);
		btnSubmit = (Button) footView.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(order!=null)
				{
					String desc = etDesc.getText().toString();
					// The request carries the typed remark plus the loaded order's dlikid and
					// shopid.
					serverDao.dealOrder(desc, order.dlikid, order.shopid, new RequestCallBack<String>() {

						@Override
						public void start() {
							showProgressDialog();
						}

						@Override
						public void finish(NetResponse<String> result) {
							cancelProgressDialog();
							if(result.netMsg.success)
							{
								// Other screens listening for this action can refresh; reloading
								// here then replaces the footer with the handling rows.
								sendBroadcast(new Intent("action_order_deal_success"));
								getNetData();
							}
						}
					});
				}
			}
		});
		return footView;
	}

	@Override
	protected BaseAdapter setAdapter() {
		settingsAdapter = new G1_SettingsAdapter(context);
		return settingsAdapter;
	}

	@Override
	protected void initData() {
		orders = getIntent().getStringExtra(ORDERS);
		if(orders==null)
		{
			// Fallback for launches from ScanQrcodeActivity, which forwards the scanned text under
			// the "code" extra.
			orders = getIntent().getStringExtra("code");
		}
		refreshListView.getRefreshableView().setDividerHeight(0);
		refreshListView.getRefreshableView().setBackgroundColor(0xffffffff);
		refreshListView.getRefreshableView().setSelector(R.color.Translate);
		getNetData();
	}

	private void getNetData() {
		serverDao.getOrderDetail(orders, new RequestCallBack<OrderDetail>() {

			@Override
			public void start() {
				showProgressDialog();
			}

			@Override
			public void finish(NetResponse<OrderDetail> result) {
				// Runs on every finish, including failures, so the pull-to-refresh indicator
				// always stops.
				refreshListView.onRefreshComplete();
				cancelProgressDialog();
				if (result.netMsg.success) {
					bindData(result.content);
				}
			}
		});
	}

	private void bindData(OrderDetail order) {
		// Null content keeps the previous rows and footer state unchanged.
		if (order == null)
			return;
		this.order = order;
		List<SettingsItem> items = new ArrayList<SettingsItem>();
		// Section header row, built with a null label and the title as its text.
		items.add(new SettingsItem(0, null, null, "订单信息", false, null, "", 0));
		items.add(new SettingsItem(0, null, "订单号：", order.orders, false, null, null,
				0));
		items.add(new SettingsItem(0, null, "时　间：",
				TimeUtil.getSimpleTimeSecond(order.dliktime),
				false, null, null, 0));
		items.add(new SettingsItem(0, null, "用　户：", order.uname, false, null, null,0));
		items.add(new SettingsItem(0, null, "联　系：", order.mbnumber, false, null, null,
				0));
		items.add(new SettingsItem(0, null, "商　品：", order.dsname, false, null, null,
				0));
		// The price gets the currency suffix; for example, dsmos "25" shows as "25元".
		items.add(new SettingsItem(0, null, "价　格：", order.dsmos + "元", false, null, null,
				0));
		// The status text is wrapped in a red colour tag by ColorUtils.
		items.add(new SettingsItem(0, null, "状　态：",
				ColorUtils.addHtmlTag(order.dlikdeal, "#E62D30"), false, null, null, 0));
		// dealnum 1 is treated as unhandled: the footer shows and no handling rows are added. Any
		// other value adds the three handling rows and hides the footer.
		if (order.dealnum != 1) {
			items.add(new SettingsItem(0, null, null, "处理信息", false, null, "", 0));
			items.add(new SettingsItem(0, null, "使用时间：",
					TimeUtil.getSimpleTimeSecond(order.dlcltime),
					false, null, null, 0));
			items.add(new SettingsItem(0, null, "处理店员：", order.dlname,
					false, null, null, 0));
			items.add(new SettingsItem(0, null, "备注信息：", order.dlremark,
					false, null, null, 0));
			footView.setVisibility(View.GONE);
		}
		else
		{
			footView.setVisibility(View.VISIBLE);
		}
		settingsAdapter.setData(items);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getNetData();
	}

	/**
	 * No paging, so pull-up does nothing.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
