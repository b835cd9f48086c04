// Stand-in for the AMap (Gaode) location SDK 1.x's fix (com.amap.api.location.AMapLocation): the 1.x
// API is served by no registry (the served 3.x has another one), so this package is written whole.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;

/** A location fix; getExtras() may carry "desc", a text description of the place. */
public class AMapLocation extends Location {

	private String city;

	/** The fix with what the geocoder knows of its place: "desc" and the city, when it knows it. */
	AMapLocation(Location location, Address address) {
		super(location);
		if (address != null) {
			city = address.getLocality();
			Bundle extras = new Bundle();
			extras.putString("desc", address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
			setExtras(extras);
		}
	}

	public String getCity() {
		return city;
	}
}
