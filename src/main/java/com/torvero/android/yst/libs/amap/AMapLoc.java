package com.torvero.android.yst.libs.amap;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.torvero.yst.utils.Lg;

/**
 * 高德定位：创建即开始定位（网络定位，2000毫秒/10米），每次定位结果交给回调，
 * 不再需要时调用 unRegLocation() 停止。
 */
public class AMapLoc implements AMapLocationListener {

	public interface AACallback {
		public void exec(AMapLocation adds, double longitude, double latitude, String address);
	}

	private LocationManagerProxy mLocationManager;
	private AACallback callback;

	public AMapLoc(Context context, AACallback callback) {
		this.callback = callback;
		mLocationManager = LocationManagerProxy.getInstance(context);
		mLocationManager.requestLocationData("lbs", 2000, 10, this);
	}

	/** 停止定位 */
	public void unRegLocation() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
			mLocationManager.destory();
		}
		mLocationManager = null;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location == null) {
			return;
		}
		String address = "";
		Bundle bundle = location.getExtras();
		if (bundle != null && bundle.getString("desc") != null) {
			address = bundle.getString("desc");
		}
		Lg.debug("AMapLoc:" + location.getLatitude() + "," + location.getLongitude() + "," + address);
		if (callback != null) {
			callback.exec(location, location.getLongitude(), location.getLatitude(), address);
		}
	}

	public void onLocationChanged(Location location) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
