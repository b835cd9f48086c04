// Stand-in for the AMap (Gaode) location SDK 1.x's fix (com.amap.api.location.AMapLocation): the 1.x
// API is served by no registry (the served 3.x has another one), so this package is written whole.
package com.amap.api.location;

import android.location.Location;

/** A location fix; getExtras() may carry "desc", a text description of the place. */
public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
