/*
 * Binds order rows that show the order number, product, price, status, and either the order date
 * or the buyer name. The isUserOrders flag picks which: true shows the date and hides the user,
 * and false does the reverse. The flag is read in bindViews, so views bound before setIsUserOrders
 * is called keep the old choice.
 */
package com.torvero.oneshow.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.util.ColorUtils;
import com.torvero.oneshow.R;
import com.torvero.oneshow.bean.Order;

public class OrderAdapter extends BaseSimpleAdapter<Order>{

	public OrderAdapter(Context context) {
		super(context);
	}

	private boolean isUserOrders;

	public void setIsUserOrders(boolean isUserOrders) {
		this.isUserOrders = isUserOrders;
	}

	@Override
	protected BaseHolder<Order> getHolder() {
		return new BaseHolder<Order>() {

			TextView tvOrderNo;
			TextView tvOrderDate;
			TextView tvOrderPrice;
			TextView tvOrderUser;
			TextView tvOrderStatus;
			TextView tvOrderProduct;

			@Override
			public void bindViews(View parentView) {

				tvOrderNo = (TextView)parentView.findViewById(R.id.tvOrderNo);
				tvOrderDate = (TextView)parentView.findViewById(R.id.tvOrderDate);
				// Visibility is fixed once per holder here, not per item, because it depends only
				// on the adapter-wide flag.
				if(isUserOrders)
					tvOrderDate.setVisibility(View.VISIBLE);
				else
					tvOrderDate.setVisibility(View.GONE);
				tvOrderPrice = (TextView)parentView.findViewById(R.id.tvOrderPrice);
				tvOrderUser = (TextView)parentView.findViewById(R.id.tvOrderUser);
				if(isUserOrders)
					tvOrderUser.setVisibility(View.GONE);
				else
					tvOrderUser.setVisibility(View.VISIBLE);
				tvOrderStatus = (TextView)parentView.findViewById(R.id.tvOrderStatus);
				tvOrderProduct = (TextView)parentView.findViewById(R.id.tvOrderProduct);
			}

			@Override
			public void bindData(Order item, int position) {

				tvOrderNo.setText(item.orders);
				tvOrderUser.setText(item.uname);
				tvOrderProduct.setText(item.dsname);
				tvOrderPrice.setText(item.dlgoujia);
				tvOrderDate.setText(item.dliktime);
				// dlikdeal holds the status text. When dealnum is anything other than 1, the text
				// goes through ColorUtils.addHtmlTag with colour #E62D30 before HTML parsing. So
				// dealnum 0 shows the tagged status, while dealnum 1 shows it plain.
				String state = item.dlikdeal;
				if(item.dealnum!=1)
					state = ColorUtils.addHtmlTag(state, "#E62D30");
				tvOrderStatus.setText(Html.fromHtml(state));
			}
		};
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.item_order;
	}

}
