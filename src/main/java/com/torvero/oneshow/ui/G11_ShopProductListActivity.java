/*
 * Lists a shop's products in a swipeable pull-to-refresh list and lets the user add, edit or
 * delete them. The shop id from the launching intent goes into every server request and into each
 * launch of D4_SendProductActivity, which the right button starts for adding and a row's front
 * view starts for editing. The shared page field drives paging: it is reset to 1 on pull-down and
 * on a RESULT_OK return, and getData advances it only after a full page arrives. Tapping a row's
 * back view asks the server to delete that product and removes the row only on success.
 */
package com.torvero.oneshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.heiyue.base.BaseHolder;
import com.heiyue.base.BaseSimpleAdapter;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.ui.swipelist.BaseSwipeListViewListener;
import com.heiyue.ui.swipelist.RefreshSwipeListView;
import com.heiyue.ui.swipelist.SwipeListView;
import com.heiyue.util.LogOut;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.Product;

import java.util.List;

public class G11_ShopProductListActivity extends BaseNormalBackActivity {

	/**
	 * Intent extra key for the shop id; it is read in onCreate and forwarded under the same key to
	 * D4_SendProductActivity.
	 */
	public static final String SHOP_ID = "shop_id";
	/**
	 * One request code serves both the add and the edit launches, so onActivityResult handles them
	 * the same way.
	 */
	public static final int REQUEST_ADD_PRODUCT = 1;
	
	/**
	 * Next page to request. Refreshes set it back to 1, and getData increments it only after a
	 * page of exactly 10 items.
	 */
	private int page = 1;
	private String shopId;
	
	private ProductAdapter productAdapter;
	private RefreshSwipeListView refreshListView;
	private SwipeListView swipeListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g11_shop_product_manager_activity);
		
		shopId = getIntent().getStringExtra(SHOP_ID);
		
		rightBtnText.setText("添加");
		rightBtnText.setVisibility(View.VISIBLE);
		rightBtnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, D4_SendProductActivity.class);
				intent.putExtra(SHOP_ID, shopId);
				startActivityForResult(intent, REQUEST_ADD_PRODUCT);
			}
		});
		
		refreshListView = (RefreshSwipeListView) findViewById(R.id.listview_refresh);
		// The swipe listener and adapter go on the inner SwipeListView, not on the pull-to-refresh
		// wrapper.
		swipeListView = refreshListView.getRefreshableView();
		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				// A failed lookup is logged instead of thrown, so the base onClickFrontView below
				// still runs.
				try {
					Product item = productAdapter.getItem(position);
					if(item != null) {
						Intent intent = new Intent(context, D4_SendProductActivity.class);
						// Unlike the add button, this launch also carries the tapped product's
						// dsid under "product_id".
						intent.putExtra("product_id", item.dsid);
						intent.putExtra(SHOP_ID, shopId);
						startActivityForResult(intent, REQUEST_ADD_PRODUCT);
					}
				} catch (Exception e) {
					LogOut.e(TAG, e.toString());
				}
				super.onClickFrontView(position);
			}
			@Override
			public void onClickBackView(int position) {
				try {
					Product item = productAdapter.getItem(position);
					deleteProduct(item.dsid, position);
				} catch (Exception e) { }
				super.onClickBackView(position);
			}
			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				super.onDismiss(reverseSortedPositions);
			}
		});
		
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
				page = 1;
				getData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
			}
		});
		
		// The listeners above read productAdapter only when they fire, so creating it here is
		// early enough.
		productAdapter = new ProductAdapter(context);
		swipeListView.setAdapter(productAdapter);
		
		// The first load uses page 1, which is the field's initial value.
		getData();
	}

	/**
	 * 删除货物
	 * @param productId
	 * @param position
	 */
	private void deleteProduct(String productId, final int position) {
		// Sends the delete to the server and, only if it succeeds, dismisses the swiped row and
		// removes the item at the same position from the adapter. A failure leaves the list
		// unchanged.
		serverDao.deleteProduct(shopId, productId, new RequestCallBack<String>() {
			@Override
			public void start() {
				showProgressDialog();
			}
			@Override
			public void finish(NetResponse<String> result) {
				cancelProgressDialog();
				if(result.netMsg.success) {
					swipeListView.dismiss(position);
					productAdapter.remove(position);
				}
			}
		});
	}
	
	/**
	 * 获取数据
	 */
	private void getData() {
		serverDao.getShopProductList(shopId, page, new RequestCallBack<List<Product>>() {
			@Override
			public void start() {
				showProgressDialog();
			}
			@Override
			public void finish(NetResponse<List<Product>> result) {
				cancelProgressDialog();
				// Runs whether or not the request succeeded, so the pull header always resets.
				refreshListView.onRefreshComplete();
				if(result.netMsg.success) {
					List<Product> content = result.content;
					// Page 1 replaces the whole list and closes any swiped-open rows, while later
					// pages append to it.
					if(page == 1) {
						productAdapter.setData(content);
						swipeListView.closeOpenedItems();
					} else {
						productAdapter.addData(content);
					}
					// A result of exactly 10 items counts as a full page. For example, 10 items on
					// page 1 enable pulling from both ends and move page to 2, while 7 items allow
					// pull-down only and leave page unchanged.
					if(content != null && content.size() == 10) {
						refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						page ++;
					} else {
						refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return reloads the list from the first page, and any other result is
		// ignored.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ADD_PRODUCT:
				page = 1;
				getData();
				break;
			}
		}
	}

	/****
	 * 货物管理界面适配器
	 */
	class ProductAdapter extends BaseSimpleAdapter<Product> {

		public ProductAdapter(Context context) {
			super(context);
		}
		
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			View view = super.getView(position, contentView, parent);
			// Each row view, whether new or reused, is passed to swipeListView.recycle with its
			// position before it is returned.
			swipeListView.recycle(view, position);
			return view;
		}
		
		@Override
		protected int getLayoutResource() {
			return R.layout.g11_shop_product_manager_item;
		}

		@Override
		protected BaseHolder<Product> getHolder() {
			return new BaseHolder<Product>() {
				
				private TextView tvOrderNo,tvOrderUser,tvOrderProduct,tvOrderPrice,tvSellsCount;
				private TextView tvOrderEidt;
				
				@Override
				public void bindViews(View convertView) {
					tvOrderNo = (TextView) convertView.findViewById(R.id.tvOrderNo);
					tvOrderUser = (TextView) convertView.findViewById(R.id.tvOrderUser);
					tvOrderProduct = (TextView) convertView.findViewById(R.id.tvOrderProduct);
					tvOrderPrice = (TextView) convertView.findViewById(R.id.tvOrderPrice);
					tvSellsCount = (TextView) convertView.findViewById(R.id.tvSellsCount);
					tvOrderEidt = (TextView) convertView.findViewById(R.id.tvOrderEidt);
				}
				
				@Override
				public void bindData(Product item, int position) {
					// Only four of the holder's text views get values from the Product's dsid,
					// dsname, dsmos and dsnum fields.
					tvOrderNo.setText(item.dsid);
					tvOrderProduct.setText(item.dsname);
					tvOrderPrice.setText(item.dsmos);
					tvSellsCount.setText(item.dsnum);
				}
			};
		}
		
	}
	
}
