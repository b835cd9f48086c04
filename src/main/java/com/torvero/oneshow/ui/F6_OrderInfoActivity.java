/*
 * Shows the details of one order, identified by the ORDERS extra and fetched with
 * serverDao.getOrderDetail, as rows in a G1_SettingsAdapter. A QR code footer shows the order's
 * code. The base class's hooks supply the footer, the adapter and the initial load in initData.
 * Each successful response rebuilds all rows through bindData. Pull-down reloads the detail, and
 * pull-up does nothing.
 */
package com.torvero.oneshow.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.ColorUtils;
import com.heiyue.util.TimeUtil;
import com.heiyue.zxing.QrcodeUtil;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.G1_SettingsAdapter;
import com.torvero.oneshow.base.BaseNormalBackRefreshActivity;
import com.torvero.oneshow.bean.OrderDetail;
import com.torvero.oneshow.bean.SettingsItem;

import java.util.ArrayList;
import java.util.List;

public class F6_OrderInfoActivity extends BaseNormalBackRefreshActivity
{

	private View footView;
	private ImageView ivCode;
	private TextView tvCodeStr;

	@Override
	protected View setHeadView()
	{
		// No header view; the list shows only the detail rows and the code footer.
		return null;
	}

	@Override
	protected View setFootView()
	{
		// The footer starts hidden and is shown only once bindData has set a QR bitmap; ivCode and
		// tvCodeStr are kept for that step.
		footView = getLayoutInflater().inflate(R.layout.f6_order_info_footer_code,
				null);
		footView.setVisibility(View.GONE);

		ivCode = (ImageView) footView.findViewById(R.id.ivCode);
		tvCodeStr = (TextView) footView.findViewById(R.id.tvCodeStr);
		return footView;
	}

	@Override
	protected BaseAdapter setAdapter()
	{
		settingsAdapter = new G1_SettingsAdapter(context);
		return settingsAdapter;
	}

	@Override
	protected void initData()
	{
		// The order key sent to getOrderDetail; it is null when the extra is missing.
		orders = getIntent().getStringExtra(ORDERS);
		refreshListView.getRefreshableView().setDividerHeight(0);
		refreshListView.getRefreshableView().setSelector(R.color.transparent);
		refreshListView.setBackgroundColor(Color.WHITE);
		getNetData();

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Reloads the whole detail; bindData replaces every row rather than appending.
		getNetData();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{

	}

	private G1_SettingsAdapter settingsAdapter;

	private String orders;

	private void getNetData()
	{
		serverDao.getOrderDetail(orders, new RequestCallBack<OrderDetail>()
		{

			@Override
			public void start()
			{
				showProgressDialog();

			}

			@Override
			public void finish(NetResponse<OrderDetail> result)
			{
				// The refresh and dialog end on every response; a failure keeps the rows already
				// shown.
				refreshListView.onRefreshComplete();
				cancelProgressDialog();
				if (result.netMsg.success)
				{
					bindData(result.content);
				}
			}
		});
	}

	/**
	 * A null order leaves the screen unchanged, including the hidden footer.
	 */
	private void bindData(OrderDetail order)
	{
		if (order != null)
		{
			List<SettingsItem> list = new ArrayList<SettingsItem>();
			// Rows with a null value and "" as the seventh argument head each group; the rows
			// after them carry label and value pairs.
			list.add(new SettingsItem(0, null, "订单信息", null, false, null, "", 0));
			list.add(new SettingsItem(0, null, "订单号：", order.orders, false,
					null, null, 0));
			list.add(new SettingsItem(0, null, "认证码：", order.orders, false,
					null, null, 0));
			list.add(new SettingsItem(0, null, "时　间：", TimeUtil
					.getSimpleTimeSecond(order.dliktime), false, null, null, 0));
			list.add(new SettingsItem(0, null, "商　品：", order.dsname, false,
					null, null, 0));
			list.add(new SettingsItem(0, null, "商　家：", order.stname, false,
					null, null, 0));
			list.add(new SettingsItem(0, null, "联　系：", order.stphone, false,
					null, null, 0));
			list.add(new SettingsItem(0, null, "地　址：", order.staddr, false,
					null, null, 0));
			list.add(new SettingsItem(0, null, "说　明：", order.state, false,
					null, null, 0));
			list.add(new SettingsItem(0, null, "状　态：", ColorUtils
					.addHtmlTag(order.dlikdeal, "#E62D30"), false, null, null, 0));
			// The processing group is added whenever dealnum is not 1, for example 0 or 2.
			if (order.dealnum != 1)
			{
				list.add(new SettingsItem(0, null, "处理信息", null, false, null,
						"", 0));
				String useTime = "";
				// An empty dlcltime leaves the use time blank instead of formatting it.
				if (!TextUtils.isEmpty(order.dlcltime))
				{
					useTime = TimeUtil.getSimpleTimeSecond(order.dlcltime);
				}
				list.add(new SettingsItem(0, null, "使用时间：", useTime, false,
						null, null, 0));
				list.add(new SettingsItem(0, null, "处理店员：", order.dlname, false,
						null, null, 0));
				list.add(new SettingsItem(0, null, "备注信息：", order.dlremark, false,
						null, null, 0));
			}

			settingsAdapter.setData(list);

			tvCodeStr.setText("认证码：" + order.orders);
			try
			{
				// Encodes order.orders as a 200 by 200 QR bitmap; the footer becomes visible only
				// after the bitmap is set, so a thrown exception keeps it hidden.
				Bitmap bitmapCode = QrcodeUtil.create2DCodeBitmap(order.orders,
						200, 200);
				ivCode.setImageBitmap(bitmapCode);
				footView.setVisibility(View.VISIBLE);
			}
			catch (Exception e)
			{
				// the QR code footer stays hidden if the code cannot be created
			}
		}
	}

	/**
	 * Intent extra key for the order identifier read in initData.
	 */
	public static final String ORDERS = "orders";
}
