// Stand-in for the AMap (Gaode) location SDK 1.x's listener (com.amap.api.location.AMapLocationListener):
// the 1.x API is served by no registry. As in 1.x it extends android.location.LocationListener.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
