// Stand-in for the AMap (Gaode) location SDK 1.x's manager (com.amap.api.location.LocationManagerProxy):
// the 1.x API is served by no registry. A location stand-in with no AMap positioning service: a
// request delivers the Android LocationManager's newest last known fix, if there is one, to the
// listener on the main thread; otherwise nothing is delivered.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	private static final String TAG = "LocationManagerProxy";
	private static LocationManagerProxy sInstance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();
	private final Geocoder geocoder;

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		geocoder = new Geocoder(this.context);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		// a new Application (a new process, or a new test) gets a manager of its own
		if (sInstance == null || (context.getApplicationContext() != null
				&& sInstance.context != context.getApplicationContext())) {
			sInstance = new LocationManagerProxy(context);
		}
		return sInstance;
	}

	/**
	 * Asks for fixes from the provider ("lbs" = network positioning) at most every minTime ms /
	 * minDistance m.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		request(minTime, minDistance, listener);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		request(minTime, minDistance, listener);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener updates = listeners.remove(listener);
		if (updates != null) {
			locationManager().removeUpdates(updates);
		}
	}

	/** Stops everything; the next getInstance makes a new manager. */
	public void destory() {
		for (LocationListener updates : listeners.values()) {
			locationManager().removeUpdates(updates);
		}
		listeners.clear();
		synchronized (LocationManagerProxy.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	private void request(long minTime, float minDistance, final AMapLocationListener listener) {
		if (listener == null || listeners.containsKey(listener)) {
			return;
		}
		LocationListener updates = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				deliver(listener, location);
			}
		};
		listeners.put(listener, updates);
		try {
			locationManager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, updates, Looper.getMainLooper());
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
		}
		final Location last = lastKnownLocation();
		if (last == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Skipped when the listener was removed in the meantime.
				if (listeners.containsKey(listener)) {
					deliver(listener, last);
				}
			}
		});
	}

	private void deliver(AMapLocationListener listener, Location location) {
		Address address = null;
		try {
			List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				address = found.get(0);
			}
		} catch (IOException e) {
			Log.w(TAG, "no geocoder answer", e);
		}
		listener.onLocationChanged(new AMapLocation(location, address));
	}

	private LocationManager locationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private Location lastKnownLocation() {
		LocationManager manager = locationManager();
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
		}
		return best;
	}
}
