/*
 * Lets the user pick a location by moving a map, and returns it as a Localtion result. With no
 * city extra, the map is centred by a single location fix; with a city, a district search centres
 * it instead. Each time the camera stops, mLocaltion gets the new coordinates and a
 * reverse-geocode request starts. Its result fills in the address, city name and label. The
 * confirm button returns mLocaltion only once it carries an address. Every lifecycle call is
 * forwarded to the MapView.
 */
package com.torvero.oneshow.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.heiyue.util.LogOut;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseActivity;
import com.torvero.oneshow.bean.Localtion;

import java.util.List;

/**
 * 地址选择,此处用于选择指定区域(城市名)的地位
 * 
 */
public class MapAddressChooseActivity extends BaseActivity implements AMap.OnCameraChangeListener, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, DistrictSearch.OnDistrictSearchListener{

	/**
	 * Result extra key holding the chosen Localtion.
	 */
	public static final String CHOOSE_RESULT = "choose_result";

	/**
	 * Optional city name; when absent, the screen locates the device instead.
	 */
	public static final String CITY = "city";
	public static final String IS_GPS = "is_gps";
	private boolean isGps;
	/**
	 * Shared by the location, camera, district and reverse-geocode callbacks, and created by
	 * whichever of them runs first.
	 */
	private Localtion mLocaltion;
	private TextView tvMyAddress;
	private MapView mapView;
	private AMap aMap;
	private String city;
	AMapLocation aMapLocation;
	private LocationManagerProxy aMapLocManager = null;
	private GeocodeSearch geocoderSearch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_address_choose_activity);
		city = getIntent().getStringExtra(CITY);
		isGps = getIntent().getBooleanExtra(IS_GPS, false);
		//头部按钮控制
		leftBtnText.setText("取消");
		leftBtnText.setVisibility(View.VISIBLE);
		leftBtnText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			finish();				
			}
		});
		rightBtnText.setText("确定");
		rightBtnText.setVisibility(View.VISIBLE);
		rightBtnText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//回传参数
				if(mLocaltion==null||TextUtils.isEmpty(mLocaltion.address))
				{
					Toast.makeText(context, "请再定位成功后选择", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent intent = new Intent();
					intent.putExtra(CHOOSE_RESULT, mLocaltion);
					setResult(RESULT_OK, intent);
					finish();			
				}
			}
		});
		tvMyAddress = (TextView) findViewById(R.id.tvMyAddress);

		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate with the saved state before getMap is used in init.
		mapView.onCreate(savedInstanceState);// 此方法必须调用

		init();	
	}
	
	
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The guard keeps map setup and listener registration to a single run.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.getUiSettings().setZoomControlsEnabled(false);
			setUpMap();
		}
		if(city==null)
		{
			//定位自己方法
			aMapLocManager = LocationManagerProxy.getInstance(this);
			// Asks the AMap provider for updates at most every 2000 ms or 10 metres; the first fix
			// stops them.
			aMapLocManager.requestLocationData("lbs", 2000, 10, this);
		}
		else
		{
			searchDistrict();
		}
		// Created in the same call that starts the location or district request, and used by the
		// callbacks those requests lead to.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}
	
	/**
	 * 区域检索
	 */
	private void searchDistrict() {
		DistrictSearch districtSearch = new DistrictSearch(this);
		districtSearch.setOnDistrictSearchListener(this);
		// Queries by the city name at city level, first page of results.
		DistrictSearchQuery query = new DistrictSearchQuery(city, "city", 0);
		districtSearch.setQuery(query);
		districtSearch.searchDistrictAnsy();// 异步搜索
	}
	
	
	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// The null check lets this run both after the first fix and on every pause; clearing the
		// field makes later calls do nothing.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnCameraChangeListener(this);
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
		// Location updates end when the screen leaves the foreground, and onResume does not
		// restart them.
		stopLocation();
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

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Fires after user pans and after the programmatic animateCamera moves alike, so every
		// settled position is reverse-geocoded.
		LatLng target = cameraPosition.target;
		if(mLocaltion==null)
		{
			mLocaltion = new Localtion();
		}
		mLocaltion.latitude = target.latitude+"";
		mLocaltion.longitude = target.longitude+"";
		// Searches within 200 metres of the centre, using the autonavi coordinate type.
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
				target.latitude, target.longitude), 200,
				"autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}
	
	


	@Override
	public void onLocationChanged(Location location) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			this.aMapLocation = aMapLocation;
			//地址经纬度
			if(mLocaltion==null)
			{
				mLocaltion = new Localtion();
			}
			mLocaltion.latitude = aMapLocation.getLatitude()+"";
			mLocaltion.longitude = aMapLocation.getLongitude()+"";
			
			// The fix's description is used as the address right away, so confirm works before
			// reverse geocoding returns.
			Bundle locBundle = aMapLocation.getExtras();
			if (locBundle != null) {
				String desc = locBundle.getString("desc");
				LogOut.d("onLocationChanged", desc);
				tvMyAddress.setText(desc);
				mLocaltion.address = desc;
			}
			stopLocation();// 获取一次定位结果：
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(aMapLocation
					.getLatitude(), aMapLocation.getLongitude()),
					// 设置地图的放大级别
					aMap.getMaxZoomLevel() - 5);
			aMap.animateCamera(cu, 1000, null);
		}
	}

	
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 is handled; other codes leave the previous address and label.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				LogOut.d("onRegeocodeSearched", result.getRegeocodeAddress()
						.getFormatAddress());
				tvMyAddress.setText(result.getRegeocodeAddress().getFormatAddress());
				// mLocaltion is non-null here, because both places that start reverse geocoding
				// create it first.
				mLocaltion.address = result.getRegeocodeAddress().getFormatAddress();
				mLocaltion.cityName = result.getRegeocodeAddress().getCity();
			}
		}
	}

	@Override
	public void onDistrictSearched(DistrictResult result) {
		// Only the first matching district is used; its centre drives the camera and the geocode.
		if (result != null && result.getAMapException().getErrorCode() == 0) {// 返回成功
			List<DistrictItem> districtItems = result.getDistrict();
			if (districtItems != null && districtItems.size() > 0) {
				DistrictItem item = districtItems.get(0);
				LatLonPoint centerLatLng = item.getCenter();
				CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(
						centerLatLng.getLatitude(), centerLatLng.getLongitude()),
						// 设置地图的放大级别
						aMap.getMaxZoomLevel() - 5);
				aMap.animateCamera(cu, 1000, null);
				// Coordinates from a camera stop or a fix that already exist are kept; the camera
				// stop after this animation overwrites them anyway.
				if(mLocaltion==null)
				{
					mLocaltion = new Localtion();
					mLocaltion.latitude = centerLatLng.getLatitude()+"";
					mLocaltion.longitude = centerLatLng.getLongitude()+"";
				}
				RegeocodeQuery query = new RegeocodeQuery(centerLatLng, 200,
						"autonavi");
				geocoderSearch.getFromLocationAsyn(query);
			} else {
				showToast("查询失败");
			}
		}
	}

}
