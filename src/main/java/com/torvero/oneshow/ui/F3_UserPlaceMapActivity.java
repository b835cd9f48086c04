/*
 * Shows the places passed in the intent as picture markers on an AMap 2D map, and opens a popup
 * with a place's pictures when its marker is tapped. onCreate gets the map once through init and
 * setUpMap, which register this activity as location source, marker-click listener and map-loaded
 * listener. When the map reports loaded, initMarkers fits the camera to all coordinates and adds
 * each marker only after its first picture has loaded, recording the place in userPlaces under its
 * name. onMarkerClick finds the place by marker title and fills the shared popup.
 */
package com.torvero.oneshow.ui;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvero.oneshow.R;
import com.torvero.oneshow.adapter.B_PictureWallAdapter;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.bean.ImageInfo;
import com.torvero.oneshow.bean.UserPlace;
import com.torvero.oneshow.config.CacheManager;
import com.torvero.oneshow.dao.IntentDao;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class F3_UserPlaceMapActivity extends BaseNormalBackActivity implements
		LocationSource, AMapLocationListener, AMap.OnMarkerClickListener,
		AMap.OnMapLoadedListener {

	private AMap aMap;
	private MapView mapView;
	private String title;
	public static final String TITLE = "title";
	public static final String PLACES_ARR = "places_arr";

	/**
	 * Stays null when the extra is missing or cannot be read; initMarkers then draws nothing.
	 */
	public List<UserPlace> places;// 多个地点的时候使用

	/**
	 * Set from the first location fix only; while it is non-null, further fixes are ignored.
	 */
	private LatLng myLatLng;// 当前位置的坐标
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.f3_user_place_map);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate and each later lifecycle call from the activity, so
		// the overrides below forward them.
		mapView.onCreate(savedInstanceState); // 此方法必须重写

		handler = new Handler();

		title = getIntent().getStringExtra(TITLE);
		if (title != null)
			tvTitle.setText(title);

		try {
			places = (List<UserPlace>) getIntent().getSerializableExtra(
					PLACES_ARR);
		} catch (Exception e) {
		}

		init();
	}

	/**
	 * Every place widens the camera bounds, but only places with at least one attachment get a
	 * marker, so places without pictures count for framing yet stay invisible.
	 */
	private void initMarkers() {
		if (places==null) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < places.size(); i++) {
			final UserPlace place = places.get(i);
			
			// plat and plong are parsed as decimal strings; a non-numeric value throws here and
			// stops the loop for the remaining places.
			final Double lat = Double.parseDouble(place.plat);
			final Double lng = Double.parseDouble(place.plong);
			final String title=place.place;
			
			LatLng latLng = new LatLng(lat, lng);
			builder.include(latLng);
			
			// A fresh marker view per place, because each one is rendered into its own marker
			// icon.
			final View markView = getLayoutInflater().inflate(R.layout.item_img_marker,
					null);
			markView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showToast(title);
				}
			});
			if (place.feed!=null) {
				TextView tvImgSize = (TextView) markView.findViewById(R.id.tvImgSize);
				tvImgSize.setText(place.feed.attachnum+"");
			}
			
			final ImageView image = (ImageView) markView.findViewById(R.id.imageView);
					
			if (place.feed!=null && place.feed.attach!=null&&place.feed.attach.size()>0) {
				ImageLoader.getInstance().displayImage(place.feed.attach.get(0).attach_small, image, CacheManager.getDefaultDisplay(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The marker is built only after the picture has loaded, so the icon
						// rendered from markView contains the image. The place is registered in
						// the same step, which lets onMarkerClick find it.
						LatLng latLng = new LatLng(lat, lng);
						MarkerOptions options = new MarkerOptions().position(latLng)
								.title(place.place)
								.icon(BitmapDescriptorFactory.fromView(markView));
						aMap.addMarker(options);
						// Keyed by place name: two places with the same name leave only the one
						// loaded last, and both markers then open that place's popup.
						userPlaces.put(place.place, place);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
			
		}
		// Fits all coordinates with 20 pixels of padding, then zooms out one level for extra
		// margin around the edge markers.
		LatLngBounds latLngBounds = builder.build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 20));
		aMap.moveCamera(CameraUpdateFactory.zoomOut());

	}

	// 地图控制器
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private Map<String, UserPlace> userPlaces = new LinkedHashMap<String, UserPlace>();

	private void init() {

		// Guards against setting up the map a second time if init runs again.
		if (aMap == null) {
			aMap = mapView.getMap(); // 获取地图控
			setUpMap();
		}
	}

	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// 设置小蓝点的图标
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));
		aMap.setMyLocationStyle(myLocationStyle);
		// Makes AMap call activate and deactivate below to start and stop the location updates
		// that feed the blue-dot layer.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setZoomControlsEnabled(false);// 隐藏缩放按钮
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapLoadedListener(this);
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触，false表示隐藏定位层并不可触，默认是false

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop whenever the activity leaves the foreground.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Only the first fix is passed to the map, after which updates stop; because myLatLng
		// stays set, a restarted request cannot move the dot again.
		if (mListener != null && aLocation != null && myLatLng == null) {
				myLatLng=new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
				mListener.onLocationChanged(aLocation);
				deactivate();
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 网络定位，最短间隔2000毫秒，距离间隔10米
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clearing the listener and nulling the proxy lets the next activate build a new proxy,
		// since activate only requests updates when mAMapLocationManager is null.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Centres the camera on the tapped marker before showing its details.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
		String markerTitle = marker.getTitle();
		// The marker title is the place name set in initMarkers, so this finds the place recorded
		// for it; with no match, no popup is shown.
		final UserPlace userPlace = userPlaces.get(markerTitle);
		if (userPlace!=null) {
			showPopuWindow(userPlace);
		}
		// Returning true marks the click handled by this listener.
		return true;
	}

	PoiOverlay poiOverlay;
	private TextView tvShopName;
	private TextView tvShopSale;
	private ViewGroup imgsLayoutParent;
	private PopupWindow popupWindow;

	private void showPopuWindow(final UserPlace userPlace) {
		// The popup and its inner views are created once and reused; later calls only refill the
		// text and pictures.
		if (popupWindow == null) {
			View contentView = getLayoutInflater().inflate(
					R.layout.f3_user_place_map_img_fram, null);
			contentView.findViewById(R.id.btnClose).setOnClickListener(
					new View.OnClickListener() {
						@Override public void onClick(View v) {
							popupWindow.dismiss();
						}
					});
			tvShopName = ((TextView) contentView.findViewById(R.id.tvShopName));
			tvShopSale = ((TextView) contentView.findViewById(R.id.tvShopSale));
			imgsLayoutParent = ((ViewGroup) contentView.findViewById(R.id.layoutPictureWall));

			popupWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_transparent_gray_bottom_bord));
			popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		}
		// Clears the previous place's picture wall, so a place without attachments shows none.
		imgsLayoutParent.removeAllViews();
		if (userPlace.feed!=null&& userPlace.feed.attach!=null) {
			int imgCout = userPlace.feed.attach.size();
			if (imgCout>0) {
				// The wall layout is chosen by image count, e.g. 3 attachments inflate res[2].
				View pictureView = getLayoutInflater().inflate(B_PictureWallAdapter.res[imgCout-1], null);
				imgsLayoutParent.addView(pictureView , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				loadImgs(pictureView, userPlace.feed.attach, userPlace.feed.feed_id);
			}
		}
		
		tvShopName.setText(userPlace.place);
		tvShopName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentDao.openPlace(context, userPlace.place, null, userPlace.stid);
				popupWindow.dismiss();
			}
		});
		
		// Status "1" marks a shop: the name gets the red shop icon, and sale text shows only when
		// it is non-empty. Other places get neither.
		if ("1".equals(userPlace.stauds)) {
			tvShopName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.shop_mark_red), null, null, null);
			if (!TextUtils.isEmpty(userPlace.sale)) {
				tvShopSale.setVisibility(View.VISIBLE);
				tvShopSale.setText(userPlace.sale);
			} else {
				tvShopSale.setVisibility(View.GONE);
			}
		}else{
			tvShopName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			tvShopSale.setVisibility(View.GONE);
		}
		
		// tvTitle serves only as the anchor view; the popup is centred in the window.
		popupWindow.showAtLocation(tvTitle, Gravity.CENTER, 0, 0);
	}

	private void loadImgs(View parentLayout,List<ImageInfo> attachs,final String feed_id) {
		if (attachs!=null) {
			int length=attachs.size();
			// At most 10 pictures are filled, whatever the attachment count.
			if (length>10) length=10;
			
			int j=0;
			// Walks view ids starting at pictureWallowTv1, so the wall layouts must give those
			// image views consecutive ids. j runs alongside as the index into attachs.
			for (int i = R.id.pictureWallowTv1; i < R.id.pictureWallowTv1+length; i++,j++) {
				ImageView imageView = ((ImageView) parentLayout.findViewById(i));
				// The tag keeps each picture's position within the attachment list.
				imageView.setTag(j);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
				params.setMargins(1, 1, 1, 1);
				
				ImageLoader.getInstance().displayImage(
						attachs.get(j).attach_middle,
						imageView,
						CacheManager.getDefaultDisplay());
						
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every picture opens the same feed, the one owning the attachments.
						IntentDao.openFeedInfo(context, feed_id, null); 
					}
				});
			}
		}
	}
	
	@Override
	public void onMapLoaded() {
		// Markers are built only after the map reports loaded, so the bounds-based camera move
		// runs against a ready map.
		initMarkers();
	}

}
