/*
 * Shows shops in a pull-to-refresh list whose source is chosen from the launching intent: a ready
 * list passed in CHILD_SHOPS, the connect-shop list when IS_CONNECT_SHOP is true, the shops linked
 * to SHOP_ID, or else a paged shop list filtered by searchKey. onCreate builds the list, its empty
 * view and the adapter, then initData reads the extras, sets the title and tap handling, and calls
 * getData unless child shops were passed. A tap opens a place screen when a shop id or child shops
 * were given; otherwise the tapped shop is sent back under RESULT. The fields page and searchKey
 * are shared by getData, the refresh callbacks and the search box.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.torvero.oneshow.adapter.SimpleShopAdapter;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.Shop;
import com.torvero.oneshow.dao.IntentDao;

import java.util.List;

/**
 * 商铺列表
 */
public class G5_ShopListActivity extends BaseNormalBackActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView refreshListView;
	private SimpleShopAdapter simperShopAdapter;
	/**
	 * Next page to request in the paged mode; it is reset to 1 by pull-down or a new search and
	 * advanced only after a full page arrives.
	 */
	private int page = 1;
	public static final String RESULT = "result";//选择结果
	public static final String IS_CONNECT_SHOP = "is_connect_shop";//关联卖家秀
	public static final String SHOP_ID="shop_id";
	public static final String CHILD_SHOPS = "child_shops";
	
	public static final String M_SHOP_NAME = "mShopName";
	
	private String searchKey;

	private String shopId;
	
	private boolean isConnectShop;

	private String mShopName;
	
	private List<Shop> childShops;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_listview_refresh);
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview_refresh);
		// The empty view is added to the list's parent because setEmptyView only switches the
		// visibility of a view that is already attached.
		View emptyView = getLayoutInflater().inflate(R.layout.include_empty_data, null);
		ViewGroup viewGroup = (ViewGroup) refreshListView.getParent();
		viewGroup.addView(emptyView);
		refreshListView.getRefreshableView().setEmptyView(emptyView);
		refreshListView.setOnRefreshListener(this);
		simperShopAdapter = new SimpleShopAdapter(context);
		refreshListView.setAdapter(simperShopAdapter);
		initData();
	}

	protected void initData() {
		childShops = (List<Shop>) getIntent().getSerializableExtra(CHILD_SHOPS);
		if (childShops != null) {
			// A passed-in list is shown as given, and refresh is turned off because no request
			// backs it; getData is skipped below for the same reason.
			refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			simperShopAdapter.setData(childShops);
		}
		
		
		
		isConnectShop = getIntent().getBooleanExtra(IS_CONNECT_SHOP, false);
		shopId = getIntent().getStringExtra(SHOP_ID);
		if (shopId!=null||childShops!=null) {
			tvTitle.setText("店铺列表");
		}
		// Checked after the shop-list title, so the connect-shop title wins when both apply.
		if (isConnectShop) {
			tvTitle.setText("关联卖家秀");
		}
		mShopName = getIntent().getStringExtra(M_SHOP_NAME);
		refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Shop shop = (Shop) parent.getItemAtPosition(position);
				if (shop != null) {
					if (shopId!=null) {
						IntentDao.openPlace(context, null, null, shop.shopid);
					} else if (childShops != null) {
						// Child shops open by stid when it is present and by shopid otherwise.
						IntentDao.openPlace(context, null, null, shop.stid == null ? shop.shopid
								: shop.stid);
					} else {
						Intent intent = new Intent();
						intent.putExtra(RESULT, shop);
						setResult(RESULT_OK, intent);
						finish();
					}
					
				}
			}
		});
		
		if (childShops == null) {
			getData();
		}
	}
	
	/** 获取数据
	 * */
	private void getData()
	{
		// isConnectShop takes precedence over shopId; only the last branch uses page and
		// searchKey, so in the other two modes a pull-up reloads the same list.
		if (isConnectShop) {
			serverDao.getConnecShopList(new RequestCallBack<List<Shop>>() {

				@Override
				public void start() {
					showProgressDialog();
				}

				@Override
				public void finish(NetResponse<List<Shop>> response) {
					refreshListView.onRefreshComplete();
					cancelProgressDialog();
					simperShopAdapter.setData(response.content);
				}
			});
		}else if (shopId!=null){
			serverDao.getShopLinkList(shopId, new RequestCallBack<List<Shop>>() {

				@Override
				public void start() {
					showProgressDialog();
				}

				@Override
				public void finish(NetResponse<List<Shop>> response) {
					refreshListView.onRefreshComplete();
					cancelProgressDialog();
					simperShopAdapter.setData(response.content);
				}
			});
		}else{
			serverDao.getShopList(searchKey,page, new RequestCallBack<List<Shop>>() {
				
				@Override
				public void start() {
					showProgressDialog();
				}
				
				@Override
				public void finish(NetResponse<List<Shop>> response) {
					refreshListView.onRefreshComplete();
					cancelProgressDialog();
					if (response.netMsg.success) {
						List<Shop> list = response.content;
						// Page 1 replaces the rows and later pages append to them.
						if (page==1) {
							simperShopAdapter.setData(list);
						}else{
							simperShopAdapter.addData(list);
						}
						// 满页时才允许继续上拉加载
						if (list != null&&list.size() == 10) {
							refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							page++;
						}else{
							refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				}
			});
		}
	}

	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData();
	}
	
	/**
	 * Looks up etSearch in the current content view; each edit resets to page 1 and sends a new
	 * request.
	 */
	private void initSearch() {
		EditText etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed text becomes the filter, and page 1 makes the response replace the
				// list instead of appending to it.
				searchKey = s.toString().trim();
				page = 1;
				getData();
			}
		});
		
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 搜索按钮
				String key = v.getText().toString();
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// searchKey was already updated by afterTextChanged, so blank text returns
					// false and leaves the search action to default handling.
					if (TextUtils.isEmpty(searchKey))
						return false;
					InputTools.HideKeyboard(v);
					// Stores the untrimmed text, unlike afterTextChanged, which stores it trimmed.
					searchKey = key;
					page = 1;
					getData();
					flag = true;
				}
				return flag;
			}
		
		
		});
	}
}
