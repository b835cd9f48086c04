/*
 * Shows a pull-to-refresh list of MyDiscount items, with a separate view displayed whenever the
 * list is empty. Pulling down resets page to 1 before getData, and pulling up calls getData with
 * page unchanged. The activity itself is the refresh listener, and DiscountAdapter supplies the
 * row layout and a holder for each row.
 */
package com.torvero.oneshow.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.MyDiscount;

public class G15_MyDiscountListActivity extends BaseNormalBackActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	/**
	 * Page counter shared by the two refresh callbacks. It is reset to 1 only on pull-down.
	 */
	private int page = 1;
	private PullToRefreshListView refreshListView;
	private DiscountAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_listview_refresh);
		
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview_refresh);
		// The empty view is added to the list's parent layout, then registered on the inner
		// ListView, which shows it whenever the adapter has no items.
		View emptyView = getLayoutInflater().inflate(R.layout.include_empty_data,null);
		((ViewGroup)refreshListView.getParent()).addView(emptyView);
		refreshListView.getRefreshableView().setEmptyView(emptyView);
		refreshListView.setOnRefreshListener(this);
		
		adapter = new DiscountAdapter(context);
		refreshListView.setAdapter(adapter);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		
	}
	
	protected void initData() {
		getData();
	}

	private void getData() {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Starting over from the first page before fetching.
		page = 1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up fetches with page as it stands.
		getData();
	}

	/**
	 * Rows use the v2_item_my_red_packet layout.
	 */
	class DiscountAdapter extends BaseSimpleAdapter<MyDiscount> {

		public DiscountAdapter(Context context) {
			super(context);
		}

		@Override
		protected int getLayoutResource() {
			return R.layout.v2_item_my_red_packet;
		}

		@Override
		protected BaseHolder<MyDiscount> getHolder() {
			return new BaseHolder<MyDiscount>() {
				
				// bindViews looks these seven views up once per holder so they can be filled when
				// a MyDiscount is bound.
				private TextView shopName, price, priceUnit, priceLimit,tvLimitDateStart, tvLimitDateEnd, tvUseState;
				
				@Override
				public void bindViews(View convertView) {
					shopName = (TextView) convertView.findViewById(R.id.shopName);
					price = (TextView) convertView.findViewById(R.id.price);
					priceUnit = (TextView) convertView.findViewById(R.id.priceUnit);
					priceLimit = (TextView) convertView.findViewById(R.id.priceLimit);
					tvLimitDateStart = (TextView) convertView.findViewById(R.id.tvLimitDateStart);
					tvLimitDateEnd = (TextView) convertView.findViewById(R.id.tvLimitDateEnd);
					tvUseState = (TextView) convertView.findViewById(R.id.tvUseState);
				}
				
				@Override
				public void bindData(MyDiscount item, int position) {
					
				}
			};
		}
		
	}
	
}
