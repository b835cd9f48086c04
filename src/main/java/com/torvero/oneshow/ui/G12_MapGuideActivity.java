package com.torvero.oneshow.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.heiyue.util.LogOut;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.Localtion;

/**
 * 到店路线：地图上标出用户位置和终点（end_longitude、end_latitude），并连出从我的位置到店的路线
 * （不向地图服务查询路线：只用本机的位置）
 */
public class G12_MapGuideActivity extends BaseNormalBackActivity {
	public static final String END_LONGITUDE = "end_longitude";
	public static final String END_LATITUDE = "end_latitude";

	private MapView mapView;
	private AMap aMap;
	private LatLng start;
	private LatLng end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g12_map_guide_activity);
		if (tvTitle != null) {
			tvTitle.setText("路线");
		}
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		aMap = mapView.getMap();
		end = toLatLng(getIntent().getStringExtra(END_LATITUDE), getIntent().getStringExtra(END_LONGITUDE));
		Localtion location = serverDao.getUserLocation();
		if (location != null) {
			start = toLatLng(location.latitude, location.longitude);
		}
		if (end == null) {
			showToast("没有目的地的位置");
			return;
		}
		aMap.addMarker(new MarkerOptions().position(end).title("终点")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.shop_mark_red)));
		if (start == null) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(end, 15));
			return;
		}
		aMap.addMarker(new MarkerOptions().position(start).title("我的位置")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
		showBounds();
		aMap.addPolyline(new PolylineOptions().add(start, end).width(6).color(Color.BLUE).setDottedLine(true));
	}

	private LatLng toLatLng(String lat, String lng) {
		if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
			return null;
		}
		try {
			return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
		} catch (NumberFormatException e) {
			LogOut.e(TAG, e.toString());
			return null;
		}
	}

	/** 起点终点都在视野内 */
	private void showBounds() {
		LatLngBounds bounds = new LatLngBounds.Builder().include(start).include(end).build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
