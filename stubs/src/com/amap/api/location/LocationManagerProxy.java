// Stand-in for the AMap (Gaode) location SDK 1.x's manager (com.amap.api.location.LocationManagerProxy):
// the 1.x API is served by no registry. A location stand-in with no AMap positioning service: a
// request delivers the Android LocationManager's newest last known fix, if there is one, to the
// listener on the main thread; otherwise nothing is delivered.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	private static final String TAG = "LocationManagerProxy";
	private static LocationManagerProxy sInstance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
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
		request(listener);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		request(listener);
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	/** Stops everything; the next getInstance makes a new manager. */
	public void destory() {
		listeners.clear();
		synchronized (LocationManagerProxy.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	private void request(final AMapLocationListener listener) {
		if (listener == null) {
			return;
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		final Location last = lastKnownLocation();
		if (last == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Skipped when the listener was removed in the meantime.
				if (listeners.contains(listener)) {
					listener.onLocationChanged(new AMapLocation(last));
				}
			}
		});
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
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
