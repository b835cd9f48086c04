/*
 * Builds an add-friends screen in code: a vertical layout with a caption over a list of four fixed
 * entries. initData fills the list in the order the item click switch expects, so position 0 opens
 * phone contacts, 1 and 2 call shareAppToWx with false and true, and 3 opens the QR scanner. The
 * action bar's right button is a second way into the scanner.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.E4_AddFriendsItemAdapter;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.E4Item;
import com.torvero.oneshow.dao.IntentDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加朋友
 */
public class E4_AddFrendsActivity extends BaseNormalBackActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundResource(R.color.pub_bg);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);

		TextView textView = new TextView(context);
		textView.setText(R.string.person_you_know);
		textView.setTextColor(getResources().getColor(R.color.text_gray));
		// Padding is dp_5 on three sides and doubled on the left, e.g. a dp_5 of 10 px gives 20 px
		// on the left.
		int dp5 = (int) getResources().getDimension(R.dimen.dp_5);
		textView.setPadding(dp5 * 2, dp5, dp5, dp5);
		layout.addView(textView);

		ListView listView = (ListView) getLayoutInflater().inflate(
				R.layout.include_listview, null);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setDividerHeight(0);
		layout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// These positions must match the insertion order in initData, so adding or
				// reordering an entry there needs the same change here; any other position does
				// nothing.
				switch (position) {
				case 0:
					// 手机通讯录
					Intent intent = new Intent(context,
							E8_PhoneContactsActivity.class);
					startActivity(intent);
					break;
				case 1:
					IntentDao.shareAppToWx(context, false);
					break;
				case 2:
					IntentDao.shareAppToWx(context, true);
					break;
				case 3:// 扫二维码
					Intent scanIntent = new Intent(context,
							ScanQrcodeActivity.class);
					startActivity(scanIntent);
					break;

				default:
					break;
				}
			}
		});
		initData(listView);
		setActionBar();

	}

	private void setActionBar() {
		// rightBtn is shown with a scan icon and opens the same scanner as row 3.
		rightBtn.setImageResource(R.drawable.ic_scan_white);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ScanQrcodeActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initData(ListView listView) {
		List<E4Item> e4items = new ArrayList<E4Item>();
		// Each entry takes an icon, a title and a subtitle from resources, in the order that the
		// click switch depends on.
		e4items.add(new E4Item(R.drawable.ic_contacts_round, getResources()
				.getString(R.string.phone_contacts), getResources().getString(
				R.string.add_frends_from_contacts)));
		e4items.add(new E4Item(R.drawable.ic_wx, getResources().getString(
				R.string.wx), getResources().getString(
				R.string.add_frends_from_wx)));
		e4items.add(new E4Item(R.drawable.ic_wx_friend, getResources()
				.getString(R.string.wx_frends), getResources().getString(
				R.string.add_frends_from_wx_frends)));
		e4items.add(new E4Item(R.drawable.ic_scan_round, getResources()
				.getString(R.string.scan_frends), getResources().getString(
				R.string.add_frends_from_scan_frends)));
		E4_AddFriendsItemAdapter e4_AddFriendsItemAdapter = new E4_AddFriendsItemAdapter(
				context, e4items);
		listView.setAdapter(e4_AddFriendsItemAdapter);
	}
}
