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
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.heiyue.util.LogOut;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.Localtion;

/**
 * 到店路线：地图上标出用户位置和终点（end_longitude、end_latitude），并画出驾车路线
 */
public class G12_MapGuideActivity extends BaseNormalBackActivity implements RouteSearch.OnRouteSearchListener {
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
		RouteSearch routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(start.latitude, start.longitude),
				new LatLonPoint(end.latitude, end.longitude));
		routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null,
				null, ""));
		showProgressDialog();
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
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		cancelProgressDialog();
		if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null || result.getPaths() == null
				|| result.getPaths().isEmpty()) {
			// 没有路线时连一条直线
			LogOut.d(TAG, "onDriveRouteSearched:" + rCode);
			showToast("没有找到路线");
			aMap.addPolyline(new PolylineOptions().add(start, end).width(6).color(Color.BLUE).setDottedLine(true));
			return;
		}
		DrivePath path = result.getPaths().get(0);
		PolylineOptions options = new PolylineOptions().width(10).color(Color.BLUE);
		options.add(start);
		for (DriveStep step : path.getSteps()) {
			for (LatLonPoint point : step.getPolyline()) {
				options.add(new LatLng(point.getLatitude(), point.getLongitude()));
			}
		}
		options.add(end);
		aMap.addPolyline(options);
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int rCode) {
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
