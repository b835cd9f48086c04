package com.torvero.oneshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.heiyue.net.NetResponse;
import com.heiyue.net.RequestCallBack;
import com.heiyue.util.InputTools;
import com.heiyue.util.LogOut;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.PoiItemAdapter;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.Localtion;
import com.torvero.oneshow.bean.Tag;
import com.torvero.oneshow.bean.TagFeedCover;

import java.util.ArrayList;
import java.util.List;

/**
 * 发动态时选择所在地点：列出用户位置附近的地点（服务器上的地点标签），可按关键字搜索，
 * 选中后以 result_select（PoiItem）返回
 */
public class D6_ChooseMapLocalActivity extends BaseNormalBackActivity {
	public static final String RESULT_SELECT = "result_select";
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
	 * 地点来自服务器上的地点标签（发过动态的地点），有用户位置时由近到远；关键字为空时列出全部。
	 * 不调用地图引擎的检索服务。
	 */
	private void search(String keyword) {
		String lon = location == null ? null : location.longitude;
		String lat = location == null ? null : location.latitude;
		serverDao.findTagFeedCovers(1, "3", lon, lat, null, keyword, new RequestCallBack<List<TagFeedCover>>() {
			@Override
			public void start() {
				showProgressDialog();
			}

			@Override
			public void finish(NetResponse<List<TagFeedCover>> result) {
				cancelProgressDialog();
				List<PoiItem> pois = new ArrayList<PoiItem>();
				if (result.netMsg.success && result.content != null) {
					for (TagFeedCover cover : result.content) {
						Tag place = cover.topic;
						if (place != null) {
							pois.add(new PoiItem(place.topic_id, toPoint(place.plat, place.plong), place.topic_name,
									place.juli));
						}
					}
				}
				showResult(pois);
			}
		});
	}

	private LatLonPoint toPoint(String lat, String lon) {
		try {
			return new LatLonPoint(Double.parseDouble(lat), Double.parseDouble(lon));
		} catch (Exception e) {
			LogOut.e(TAG, e.toString());
			return new LatLonPoint(0, 0);
		}
	}

	private void showResult(List<PoiItem> pois) {
		adapter.setData(pois == null ? new ArrayList<PoiItem>() : pois);
		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
