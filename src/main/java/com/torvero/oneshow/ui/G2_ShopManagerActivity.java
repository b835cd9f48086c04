/*
 * Menu screen for managing one shop, whose id, name and icon arrive as intent extras. A ListView
 * inflated from a layout becomes the whole content view, and a G1_SettingsAdapter fills it with a
 * fixed set of rows. A click switches on the row's mark and opens the matching screen, passing the
 * shop id and sometimes the name.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.G1_SettingsAdapter;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.SettingsItem;
import com.torvero.oneshow.dao.IntentDao;

import java.util.ArrayList;
import java.util.List;

public class G2_ShopManagerActivity extends BaseNormalBackActivity {

	/**
	 * Keys for reading the incoming extras; the intents sent below use the same string literals.
	 */
	public final static String SHOP_ID = "shop_id";
	public final static String SHOP_NAME = "shop_name";
	public final static String SHOP_ICON = "shop_icon";

	private ListView listView;
	private G1_SettingsAdapter adapter;

	private String shopId, shopName, shopIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra stays null and is put into the outgoing intents as it is.
		shopId = getIntent().getStringExtra(SHOP_ID);
		shopName = getIntent().getStringExtra(SHOP_NAME);
		shopIcon = getIntent().getStringExtra(SHOP_ICON);

		// 初始化ListView
		listView = (ListView) getLayoutInflater().inflate(R.layout.include_listview, null);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		// A divider height of zero removes the lines between rows.
		listView.setDividerHeight(0);
		// The inflated list has no parent, so its layout params are given here: full width and
		// wrap-content height.
		setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item at the tapped position is cast to SettingsItem; a null item
				// is ignored.
				SettingsItem item = (SettingsItem) parent.getItemAtPosition(position);
				if (item != null) {
					// The switch keys on mark, not on position, so rows can be reordered in
					// initData without changing it. Marks 0 and 1 start the same screen with the
					// same extras.
					switch (item.mark) {
						case 0:
							Intent intent0 = new Intent(context, G5_ShopRegistActivity.class);
							intent0.putExtra("shop_id", shopId);
							intent0.putExtra("shop_name", shopName);
							startActivity(intent0);
							break;
						case 1:
							Intent intent1 = new Intent(context, G5_ShopRegistActivity.class);
							intent1.putExtra("shop_id", shopId);
							intent1.putExtra("shop_name", shopName);
							startActivity(intent1);
							break;
						case 2:
							startActivity(new Intent(context, G11_ShopProductListActivity.class).putExtra("shop_id", shopId));
							break;
						case 3:
							IntentDao.openOrderList(context, null, shopId);
							break;
						case 9:
							V2_MyShanGouOrderListActivity.startActivity(context, shopId);
							break;
						case 4:
							startActivity(new Intent(context, G13_ShopIncomeActivity.class).putExtra("shop_id", shopId));
							break;
						case 5:
							startActivity(new Intent(context, G9_ShopAcountActivity.class).putExtra("shop_id", shopId));
							break;
						case 6:
							startActivity(new Intent(context, G14_ShopAdminManagerActivity.class).putExtra("shop_id", shopId).putExtra("shop_name", shopName));
							break;
						case 7:
							V2_FastShoppingManagerActivity.startActivity(context, shopId, shopName);
							break;
						case 8:
							V2_RedPacketManagerActivity.startActivity(context, shopId, shopName);
							break;
						default:
							break;
					}
				}
			}
		});

		adapter = new G1_SettingsAdapter(context);
		listView.setAdapter(adapter);

		initData();
	}

	private void initData() {
		// Rows appear in the order they are added. Each item's last argument lines up with a case
		// in the click switch; for example, the third row carries 7 and opens
		// V2_FastShoppingManagerActivity.
		List<SettingsItem> items = new ArrayList<>();
		// The first row passes the shop's icon string with a resource id of 0. The other rows pass
		// drawable resources and no string.
		items.add(new SettingsItem(0, shopIcon, getString(R.string.shop_manager_0), null, true, null, null, 0));
		items.add(new SettingsItem(R.drawable.ic_shop_manager_1, null, getString(R.string.shop_manager_1), null, true, null, null, 1));
		items.add(new SettingsItem(R.drawable.ic_shangou, null, getString(R.string.shop_manager_2_0), null, true, null, null, 7));
		items.add(new SettingsItem(R.drawable.ic_shangou, null, getString(R.string.shop_manager_2_3), null, true, null, null, 9));
		items.add(new SettingsItem(R.drawable.ic_shop_manager_2, null, getString(R.string.shop_manager_2), null, true, null, null, 2));
		items.add(new SettingsItem(R.drawable.ic_setting_hongbao, null, getString(R.string.shop_manager_2_1), null, true, null, null, 8));
		items.add(new SettingsItem(R.drawable.ic_shop_manager_3, null, getString(R.string.shop_manager_3), null, true, null, null, 3));
		items.add(new SettingsItem(R.drawable.ic_shop_manager_4, null, getString(R.string.shop_manager_4), null, true, null, null, 4));
		items.add(new SettingsItem(R.drawable.ic_shop_manager_5, null, getString(R.string.shop_manager_5), null, true, null, null, 5));
		items.add(new SettingsItem(R.drawable.ic_shop_manager_6, null, getString(R.string.shop_manager_6), null, true, null, null, 6));
		// The full list is handed to the adapter in one call, after the listener and the adapter
		// are already attached.
		adapter.setData(items);
	}

}
