package com.torvero.oneshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.heiyue.util.InputTools;
import com.heiyue.util.LogOut;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.PoiItemAdapter;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.Localtion;

import java.util.ArrayList;
import java.util.List;

/**
 * 发动态时选择所在地点：列出用户位置附近的地点，可按关键字搜索，
 * 选中后以 result_select（PoiItem）返回
 */
public class D6_ChooseMapLocalActivity extends BaseNormalBackActivity implements PoiSearch.OnPoiSearchListener {
	public static final String RESULT_SELECT = "result_select";
	/** 附近搜索半径(米) */
	private static final int SEARCH_RANGE = 1000;

	private ListView listView;
	private View emptyView;
	private EditText etSearch;
	private PoiItemAdapter adapter;
	private Localtion location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d6_choose_map_local_activity);
		if (tvTitle != null) {
			tvTitle.setText("所在位置");
		}
		location = serverDao.getUserLocation();
		listView = (ListView) findViewById(R.id.listView);
		emptyView = findViewById(R.id.tvEmpty);
		adapter = new PoiItemAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PoiItem item = (PoiItem) parent.getItemAtPosition(position);
				if (item != null) {
					Intent intent = new Intent();
					intent.putExtra(RESULT_SELECT, item);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputTools.HideKeyboard(v);
					search(v.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
		search("");
	}

	/**
	 * 关键字为空时搜附近的地点；有用户位置时只搜位置附近，否则在所在城市里搜
	 */
	private void search(String keyword) {
		String city = location == null ? "" : location.cityName;
		PoiSearch.Query query = new PoiSearch.Query(keyword, "", city == null ? "" : city);
		query.setPageSize(20);
		query.setPageNum(0);
		PoiSearch poiSearch = new PoiSearch(this, query);
		LatLonPoint center = getCenter();
		if (center != null) {
			poiSearch.setBound(new PoiSearch.SearchBound(center, SEARCH_RANGE));
		} else if (TextUtils.isEmpty(keyword)) {
			// 既没有位置也没有关键字，无从搜索
			showResult(null);
			return;
		}
		poiSearch.setOnPoiSearchListener(this);
		showProgressDialog();
		poiSearch.searchPOIAsyn();
	}

	private LatLonPoint getCenter() {
		if (location == null || TextUtils.isEmpty(location.latitude) || TextUtils.isEmpty(location.longitude)) {
			return null;
		}
		try {
			return new LatLonPoint(Double.parseDouble(location.latitude), Double.parseDouble(location.longitude));
		} catch (NumberFormatException e) {
			LogOut.e(TAG, e.toString());
			return null;
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		cancelProgressDialog();
		if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null) {
			showResult(result.getPois());
		} else {
			LogOut.d(TAG, "onPoiSearched:" + rCode);
			showToast("没有搜索到地点");
			showResult(null);
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}

	private void showResult(List<PoiItem> pois) {
		adapter.setData(pois == null ? new ArrayList<PoiItem>() : pois);
		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
