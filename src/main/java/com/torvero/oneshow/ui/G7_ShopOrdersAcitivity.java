/*
 * Shows the shop orders screen: sets its layout, puts a scan icon on the title bar's right button
 * and makes it visible, and looks up the pull-to-refresh list in that layout.
 */
package com.torvero.oneshow.ui;

import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;

public class G7_ShopOrdersAcitivity extends BaseNormalBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g7_shop_orders_activity);
		rightBtn.setImageResource(R.drawable.ic_scan_white);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		PullToRefreshListView listview_refresh = (PullToRefreshListView) findViewById(R.id.listview_refresh);
	}
	
}
